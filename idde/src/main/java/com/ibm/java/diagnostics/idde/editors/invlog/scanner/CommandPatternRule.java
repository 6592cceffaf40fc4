package com.ibm.java.diagnostics.idde.editors.invlog.scanner;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Pattern rule for detecting commands.
 */
public class CommandPatternRule implements IPredicateRule {
	private final IToken successToken;
	
	public CommandPatternRule(IToken successToken) {
		this.successToken = successToken;
	}

	@Override
	public IToken evaluate(ICharacterScanner c) {
		return evaluate(c, false);
	}

	@Override
	public IToken getSuccessToken() {
		return successToken;
	}

	@Override
	public IToken evaluate(ICharacterScanner c, boolean resume) {
		//Trigger search for the command
		if (c.read()!='!') {
			c.unread();
			return Token.UNDEFINED; //no trigger
		}
		
		//Read until flag or line end
		StringBuilder command = new StringBuilder();
		int readThisSessoin = 0;
		int data = -1;
		while ((data=c.read())!=-1) {
			readThisSessoin++;
			
			if (data=='\r' || data=='\n'   //EOL
			|| data=='!' || data=='{') {	// command end or command output.  
				break;	//escape
			}
			
			command.append((char) data);
		}
		
		//Convert offset back to trigger point.
		int unreadCount = readThisSessoin-command.length();
		while (unreadCount>0) {
			unreadCount--;
			c.unread();
		}
		
		return successToken;
	}

}
