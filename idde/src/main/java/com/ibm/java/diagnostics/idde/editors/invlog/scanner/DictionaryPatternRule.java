package com.ibm.java.diagnostics.idde.editors.invlog.scanner;

import com.ibm.java.diagnostics.idde.editors.invlog.SessionAdapter;
import com.ibm.java.diagnostics.idde.utils.Command;
import com.ibm.java.diagnostics.idde.utils.CommandDictionary;
import com.ibm.java.diagnostics.idde.utils.Library;

import java.util.Collection;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Marks "!" followed by a command name that the dictionary recognises. On a match the token covers
 * the "!" plus the matched name, and any parameters are left for other rules.
 */
public class DictionaryPatternRule implements IPredicateRule {
	private final CommandDictionary dictionary;
	private final IToken successToken;
	
	public DictionaryPatternRule(CommandDictionary dictionary, IToken token) {
		this.dictionary = dictionary;
		this. successToken = token;
	}
	
	/**
	 * Takes the dictionary of the given class from the session's Library.
	 */
	public DictionaryPatternRule(SessionAdapter session, Class<? extends CommandDictionary> clazz, IToken token) {
		Library lib = Library.getInstance(session);
		this.dictionary = (CommandDictionary) lib.getDictionary(clazz);
		this.successToken = token;
	}
	
	@Override
	public IToken evaluate(ICharacterScanner scanner) {
		return evaluate(scanner, false);
	}

	@Override
	public IToken getSuccessToken() {
		return successToken;
	}

	@Override
	public IToken evaluate(ICharacterScanner scanner, boolean resume) {
		//Trigger search for the command
		if (scanner.read()!='!') {
			scanner.unread();
			return Token.UNDEFINED; //no trigger
		}
		
		//If the dictionary is empty we've nothing to match.
		Collection<Command> commands = dictionary.getCommands();
		if (commands.isEmpty()) {
			// Pushes back the "!" so that the scanner is left unchanged.
			scanner.unread();
			return Token.UNDEFINED;
		}
	
		
		//Read until flag or line end
		StringBuilder candidate = new StringBuilder();
		// Starts at 1 to count the "!" already read. The loop also counts the terminating read,
		// including the read at end of input.
		int readThisSessoin = 1;
		int data = -1;
		while (true) {
			data=scanner.read();
			readThisSessoin++;
			
			if (data=='\r' || data=='\n'   //EOL
			|| data=='!' || data=='{' || data==-1) {	// command end or command output.  
				break;	//escape
			}
			
			candidate.append((char) data);
		}
		String searchString = candidate.toString();
	
		// A null result means no match. On a match the returned string may be shorter than the
		// text read, and its length decides how much is kept.
		String found = dictionary.findCommand(searchString);
		
		if (found==null) {
			//Convert offset back to trigger point.
			for (int i=0; i<readThisSessoin;i++) {
				scanner.unread();
			}
			return Token.UNDEFINED;
		}
		
		//Match good found string
		
		//Convert offset back to start of parameters point.
		for (int i=found.length()+1; i<readThisSessoin;i++) {
			scanner.unread();
		}
		
		return successToken;
	}
}
