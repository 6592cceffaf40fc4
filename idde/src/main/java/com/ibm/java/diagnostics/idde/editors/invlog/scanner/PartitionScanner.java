/*
 * Splits an investigation log into comment, processing-instruction, command and command-end
 * partitions, extended by scanners registered under the editor's extension point. The constructor
 * fills the token map with four built-in tokens, then loads extensions, which register themselves
 * and may add or replace tokens by key, and only then builds the rule list, so extension rules are
 * included. Built-in rules come first, so they win over extension rules at the same offset. Hovers
 * are resolved the same way: the built-in command hover first, then each extension in load order.
 */
package com.ibm.java.diagnostics.idde.editors.invlog.scanner;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.editors.invlog.SessionAdapter;
import com.ibm.java.diagnostics.idde.editors.invlog.hover.DTFJCommandHoverControl;
import com.ibm.java.diagnostics.idde.messages.MessageTypeInvlog;
import com.ibm.java.diagnostics.idde.utils.DTFJCommandDictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.PatternRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;

public class PartitionScanner extends RuleBasedPartitionScanner implements
		IInvestigationLogPartitionScanner {
	private static final Logger logger = LoggerFactory
			.getLoggerFor(LoggerFactory.loggers.EDITORS);

	/**
	 * Keyed by content type and shared with extensions through getTokens; a later put with the
	 * same key replaces the earlier token.
	 */
	private final Map<String, PartitionToken> tokens = new HashMap<String, PartitionToken>();

	private static final String COMMENT = "idde.comment";
	private static final String COMMAND = "idde.command";
	private static final String PROCESSING_INSTRUCTION = "idde.pi";
	private static final String COMMAND_END = "idde.command.terminate";
	private final SessionAdapter session;
	private final List<IInvestigationLogPartitionScanner> scanners = new ArrayList<IInvestigationLogPartitionScanner>();

	public PartitionScanner(SessionAdapter session) {
		PartitionToken comment = new PartitionToken(COMMENT);
		tokens.put(COMMENT, comment);

		PartitionToken command = new PartitionToken(COMMAND);
		// Commands and command ends are flagged for the outline; comments and instructions are
		// not.
		command.setOutlineEntry(true);
		command.setImageID("icons/ui_repository/applic_dgm16.gif");

		tokens.put(COMMAND, command);

		PartitionToken pi = new PartitionToken(PROCESSING_INSTRUCTION);
		tokens.put(PROCESSING_INSTRUCTION, pi);

		PartitionToken commandend = new PartitionToken(COMMAND_END);
		commandend.setOutlineEntry(true);
		tokens.put(COMMAND_END, commandend);

		this.session = session;
		// Must run before initialiseRules, which reads the scanners list this call fills.
		addPartitionExtensions();
		initialiseRules();
	}

	private void initialiseRules() {
		List<IPredicateRule> masterRuleList = new ArrayList<IPredicateRule>();
		masterRuleList.addAll(getRules(session));

		for (IInvestigationLogPartitionScanner scanner : scanners)
			masterRuleList.addAll(scanner.getRules(session));
		setPredicateRules(masterRuleList.toArray(new IPredicateRule[masterRuleList.size()]));
	}

	private void addPartitionExtensions() {
		IConfigurationElement[] extensions = Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.ibm.java.diagnostics.idde.editors.invlog");

		for (IConfigurationElement ext : extensions) {
			if (ext.getName().equals("PartitionScannerConfiguration")) {
				ExtensionRunner runner = new ExtensionRunner(ext);
				// SafeRunner routes any exception from the extension, including a failed cast, to
				// handleException, so one broken extension is logged and skipped while the rest
				// still load.
				SafeRunner.run(runner);
			}
		}
	}

	private class ExtensionRunner implements ISafeRunnable {
		private final IConfigurationElement ext;

		public ExtensionRunner(IConfigurationElement extension) {
			this.ext = extension;
		}

		@Override
		public void handleException(Throwable exception) {
			logger.log(Level.WARNING,
					MessageTypeInvlog.ERROR_SCANNER_EXT.getMessage(ext
							.getClass().getName()), exception);
		}

		@Override
		public void run() throws Exception {
			Object obj = ext.createExecutableExtension("class");

			IInvestigationLogPartitionScanner scanner = (IInvestigationLogPartitionScanner) obj;

			scanners.add(scanner);

			for (String key : scanner.getTokens().keySet()) {
				tokens.put(key, scanner.getTokens().get(key));
			}
		}
	}

	@Override
	public List<IPredicateRule> getRules(SessionAdapter session) {

		ArrayList<IPredicateRule> rules = new ArrayList<IPredicateRule>();
		rules.add(new MultiLineRule("/*", "*/", tokens.get(COMMENT)));
		rules.add(new PatternRule("//", null, tokens.get(COMMENT), '\\', true));
		// The sixth argument lets end of file also close a "#" span that has no final line break.
		rules.add(new PatternRule("#", null, tokens.get(PROCESSING_INSTRUCTION), '\\', true, true));
		// A "}" opens a command-end partition that runs to the end of its line.
		rules.add(new PatternRule("}", null, tokens.get(COMMAND_END), '\\', true));
		rules.add(new DictionaryPatternRule(session, DTFJCommandDictionary.class, tokens.get(COMMAND)));
		return rules;
	}

	@Override
	public Map<String, PartitionToken> getTokens() {
		return tokens;
	}

	@Override
	public ITextHover getHoverForContentType(String contentType) {
		// Requires a non-null contentType; returns null when neither the built-in command type nor
		// any extension supplies a hover.
		if (contentType.equals(COMMAND)) {
			return new DTFJCommandHoverControl(session);
		}
		
		for (IInvestigationLogPartitionScanner scanner : scanners) {
			ITextHover hover = scanner.getHoverForContentType(contentType);
			if (hover!=null) return hover;
		}
		return null;
	}

}
