/*
 * Splits the investigation log into DDR command and DDR structure partitions. The constructor
 * makes one partition token for each content type. Only the command token is marked as an outline
 * entry. getRules records the session and returns one command dictionary rule and one structure
 * rule. getHoverForContentType later uses that stored session to build the matching hover control.
 */
package com.ibm.java.diagnostics.idde.ddr.editors.invlog.scanner;

import com.ibm.java.diagnostics.idde.editors.invlog.SessionAdapter;
import com.ibm.java.diagnostics.idde.editors.invlog.hover.DDRCommandHoverControl;
import com.ibm.java.diagnostics.idde.editors.invlog.hover.DDRStructureHoverControl;
import com.ibm.java.diagnostics.idde.editors.invlog.scanner.DictionaryPatternRule;
import com.ibm.java.diagnostics.idde.editors.invlog.scanner.IInvestigationLogPartitionScanner;
import com.ibm.java.diagnostics.idde.editors.invlog.scanner.PartitionToken;
import com.ibm.java.diagnostics.idde.editors.invlog.scanner.StructurePatternRule;
import com.ibm.java.diagnostics.idde.utils.DDRCommandDictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;

public class DDRPartitionScanner implements IInvestigationLogPartitionScanner {
	
	/**
	 * Keyed by content type name. The same token objects are handed to the rules and returned by
	 * getTokens.
	 */
	private final Map<String, PartitionToken> tokens = new HashMap<String, PartitionToken>();
	private static final String COMMAND  = "idde.command.internal";
	private static final String STRUCTURE = "idde.structure.internal";
	
	public DDRPartitionScanner() {
		PartitionToken command = new PartitionToken(COMMAND);
		// Only command partitions are flagged for the outline. Structure partitions are not.
		command.setOutlineEntry(true);
		tokens.put(COMMAND, command);
		
		PartitionToken structure = new PartitionToken(STRUCTURE);
		tokens.put(STRUCTURE, structure);
	}
	
	/**
	 * Null until getRules runs, so hover controls made before then get a null session.
	 */
	private SessionAdapter session;

	/**
	 * Each call stores the given session, replacing the one kept before, and builds new rule
	 * objects.
	 */
	public List<IPredicateRule> getRules(SessionAdapter session) {
		this.session = session;
		List<IPredicateRule> rules = new ArrayList<IPredicateRule>();
		
		// The command rule comes before the structure rule in the list. A scanner that tries rules
		// in list order will check commands first.
		rules.add(new DictionaryPatternRule(session, DDRCommandDictionary.class, (IToken) tokens.get(COMMAND)));
		rules.add(new StructurePatternRule(session, (IToken) tokens.get(STRUCTURE)));

		return rules;
	}

	/**
	 * Builds a new hover control on each call. Content types other than the two defined here get
	 * null.
	 */
	public ITextHover getHoverForContentType(String contentType) {
		if (contentType.equals(COMMAND)) {
			return new DDRCommandHoverControl(session);
		} else if (contentType.equals(STRUCTURE)) {
			return new DDRStructureHoverControl(session);
		}
		return null;
	}
	/**
	 * Returns the live map, not a copy, so callers share the tokens stored here.
	 */
	public Map<String, PartitionToken> getTokens() {
		return tokens;
	}
	
}
