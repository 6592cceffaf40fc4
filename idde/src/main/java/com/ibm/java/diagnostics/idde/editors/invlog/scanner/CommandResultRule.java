package com.ibm.java.diagnostics.idde.editors.invlog.scanner;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Matches a whole recorded result block: a "!" in column 1, command text, a "{" that ends its
 * line, then lines up to a "}" in column 1.
 */
public class CommandResultRule implements IPredicateRule {
	private final IToken successToken;
	
	private enum RuleState {
		SEARCHING, //searching for the start of a command
		READING_CMD, //Reading the test of the command
		LOCATED_RESULT_START, //on the first character of the rseults
		READING_RESULTS, //processing the body of the results
		LOCATED_RESULT_END; //Found the end of the results
	}
	
	private RuleState state = RuleState.SEARCHING;
	
	public CommandResultRule(IToken token) {
		successToken = token;	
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
		// The state is reset on every call, so nothing carries over from an earlier evaluation and
		// resume has no effect.
		state = RuleState.SEARCHING; //resync
		int readThisSession = 0;
		int data=-1;
		IToken result = null;
		
		while (result==null) {
			data = c.read();
			readThisSession++;
			
			// Reaching end of input before the closing "}" means there is no complete block, so
			// nothing is consumed.
			if (data==-1) {
				result = Token.UNDEFINED;
				continue;
			}
			
			// getColumn is read after the character was consumed, so a column of 1 here means the
			// character just read sat in column 0.
			result = processCharacter( (char) (data), c.getColumn() );
		}
		
		// On failure every character read is pushed back, including the end-of-input read, so the
		// scanner is left exactly where it started.
		if (result.equals(Token.UNDEFINED)) {
			int unreadCount = 0;
			while (unreadCount<readThisSession) {
				unreadCount++;
				c.unread();
			}
		}
	
		return result;
	}

	/**
	 * Process the inputs
	 * 
	 * @param data the character being processed.
	 * @param column The column number of this character
	 * @return a token if one is valid here, or null if one is expected but not found yet.
	 */
	private IToken processCharacter(char data, int column) {
		switch (state) {
		case SEARCHING:
			// Column 1 after reading means the "!" was the first character of a line.
			if (data=='!' && column==1) {
				state = RuleState.READING_CMD;
				return null;
			}
			return Token.UNDEFINED;
		case READING_CMD:
			if (data=='{') {
				state = RuleState.LOCATED_RESULT_START; //next char will start a results block
			} else if (column==1) {
				state = RuleState.SEARCHING; //End of line we're probably in someones copy and paste results, carry on looking.
				return Token.UNDEFINED; 
			}
			break;
		case LOCATED_RESULT_START:
			// The "{" must be followed straight away by a line break; anything else on that line
			// makes the match fail.
			if(!(data=='\n' || data == '\r')) {
				return Token.UNDEFINED; //results were not escaped properly
			}
			state = RuleState.READING_RESULTS;
			break;
		case READING_RESULTS:
			// Only a "}" at the start of a line closes the block, so a "}" inside a result line
			// does not end it.
			if (data=='}' && column==1) {
				return successToken; // end of recorded results found.
			}
			break;
		case LOCATED_RESULT_END:
			//Leave this step here in case we want to gobble any additional stuff after the results block
			break;
		}
		
		return null;
	}
}
