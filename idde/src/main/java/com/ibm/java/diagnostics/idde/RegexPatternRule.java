package com.ibm.java.diagnostics.idde;

import com.ibm.java.diagnostics.idde.messages.MessageTypeGeneral;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * A rule which matches a regular expression against the rest of the current line.
 */
public class RegexPatternRule implements IPredicateRule {

	private final String	regex;
	private final IToken	token;
	private final Pattern	pattern;
	/**
	 * Line characters are collected here, so at most 4096 characters per line can be held; the
	 * buffer is reused between calls, so one instance is not safe to share across threads.
	 */
	private final char[]	buffer	= new char[4096];

	/**
	 * Creates a rule which, when detecting the specified pattern, will
	 * return the specified token.
	 *
	 * @param regex the regular expression to be detected
	 * @param token the token to be returned on success
	 */
	public RegexPatternRule(String regex, IToken token) {
		this.regex = new String(regex);
		this.pattern = Pattern.compile(regex);
		this.token = token;
	}

	/*
	 * @see IRule#evaluate(ICharacterScanner)
	 */
	@Override
	public IToken evaluate(ICharacterScanner scanner) {
		return evaluate(scanner, false);
	}

	/*
	 * @see IPredicateRule#getSuccessToken()
	 */
	@Override
	public IToken getSuccessToken() {
		// The token returned on a match is the one passed to the constructor, not this value.
		return Token.UNDEFINED;
	}

	/*
	 * @see IPredicateRule#evaluate(ICharacterScanner, boolean)
	 */
	@Override
	public IToken evaluate(ICharacterScanner scanner, boolean resume) {
		int index = -1;
		int data = 0;
		int rewindCount = 0;
		boolean terminate = false;
		IToken evaluatedToken = Token.UNDEFINED;

		// Reads to the end of the line or file, or until the buffer is full, and counts every
		// consumed character, including the line break, so it can be unread later.
		do {
			data = scanner.read();
			switch (data) {
			case ICharacterScanner.EOF:
				terminate = true;
				break;

			case '\n':
			case '\r':
				rewindCount++;
				terminate = true;
				break;

			default:
				rewindCount++;
				// Only non-newline characters are buffered; index is the last filled slot, so -1
				// means an empty line.
				buffer[++index] = (char) data;
				terminate = index == buffer.length - 1;
				break;
			}

		} while (!terminate);

		if (index != -1) {
			char[] line = new char[index + 1];
			System.arraycopy(buffer, 0, line, 0, line.length);

			final StringBuilder builder = new StringBuilder();
			builder.append(line);

			Matcher matcher = pattern.matcher(builder);
			// find() allows a match anywhere in the line, not just at the start.
			if (matcher.find()) {
				// move the scanner back to the end of the matched text
				rewindCount -= matcher.end();
				evaluatedToken = token;
			}
		}

		// With no match, every consumed character is pushed back, so the scanner position is
		// unchanged.
		for (; rewindCount > 0; rewindCount--) {
			scanner.unread();
		}

		return evaluatedToken;
	}

	@Override
	public String toString() {
		return MessageTypeGeneral.RULE_REGEX.getMessage(regex);
	}
}
