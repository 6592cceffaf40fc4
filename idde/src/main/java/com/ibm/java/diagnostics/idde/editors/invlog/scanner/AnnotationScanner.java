/*
 * Partitions text into two content types: spans from a "#" to the end of the line, with backslash
 * as escape, and command-result blocks matched by CommandResultRule. getContentTypes reports both
 * type names.
 */
package com.ibm.java.diagnostics.idde.editors.invlog.scanner;

import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.PatternRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;

public class AnnotationScanner extends RuleBasedPartitionScanner {
	public final static String CONTENT_TYPE_PI = "annotation.pi";
	public final static String CONTENT_TYPE_CMD_RESULT = "annotation.command.results";
	
	private static final String contentTypes[] = new String[2];
	static {
		contentTypes[0] = CONTENT_TYPE_PI;
		contentTypes[1] = CONTENT_TYPE_CMD_RESULT;
	}
	
	public AnnotationScanner() {
		super();
		IPredicateRule rules[] = new IPredicateRule[2];
		
		IToken pi = new Token(CONTENT_TYPE_PI);
		rules[0] = new PatternRule("#",null,pi,'\\',true);
		
		IToken cmdres = new Token(CONTENT_TYPE_CMD_RESULT);
		IPredicateRule cmdResRule = new CommandResultRule(cmdres);
		rules[1] = cmdResRule;
		
		// Rules are tried in array order at each offset, so a "#" span is claimed before the
		// command-result rule is consulted.
		setPredicateRules(rules);
	}
	
	public String[] getContentTypes() {
		return contentTypes;
	}
}
