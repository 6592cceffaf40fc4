package com.ibm.java.diagnostics.idde.editors.invlog.scanner;

import com.ibm.java.diagnostics.idde.editors.invlog.SessionAdapter;
import com.ibm.java.diagnostics.idde.utils.DDRStructureDictionary;
import com.ibm.java.diagnostics.idde.utils.Library;

import java.util.Map;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/** Tokenises embedded structure names */
public class StructurePatternRule implements IPredicateRule {

	private final DDRStructureDictionary dictionary;
	private final IToken successToken;

	public StructurePatternRule(DDRStructureDictionary dictionary, IToken successToken) {
		this.dictionary = dictionary;
		this.successToken = successToken;
	}
	
	public StructurePatternRule(SessionAdapter session, IToken token) {
		Library lib = Library.getInstance(session);
		this.dictionary = lib.getDictionary(DDRStructureDictionary.class);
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
		Map<String, String> commands = dictionary.getStructures();
		if (commands.isEmpty()) {
			scanner.unread();
			return Token.UNDEFINED;
		}
		
		//Read until flag or end of token
		StringBuilder candidate = new StringBuilder();
		// Starts at 1 to count the "!". The loop also counts the terminating whitespace or
		// end-of-input read.
		int readThisSessoin = 1;
		int data = -1;
		while (true) {
			data=scanner.read();
			readThisSessoin++;
			
			if (Character.isWhitespace(data) || data==-1) {	// token end 
				break;	//escape
			}
			
			candidate.append((char) data);
		}
		// The text is lowercased before lookup, so the map keys must be lowercase to match.
		String searchString = candidate.toString().toLowerCase();
	
		if (commands.containsKey(searchString)) {
			//Match good found string
			
			//Convert offset back to start of parameters point.
			for (int i=searchString.length()+1; i<readThisSessoin;i++) {
				scanner.unread();
			}
			
			return successToken;
		}
		
		//Convert offset back to trigger point.
		for (int i=0; i<readThisSessoin;i++) {
			scanner.unread();
		}
		return Token.UNDEFINED;
	}
	
}
