/*
 * Colours investigation log text: comments, "#" instructions, hex addresses and dictionary
 * commands each get a token holding a text attribute with its own colour. The constructor counts
 * itself among live scanners and builds the rule list from the built-in rules followed by rules
 * from extensions registered under the editor's extension point. Colours are created lazily per
 * enum constant and shared by every instance, so dispose frees them only when the live count
 * reaches zero.
 */
package com.ibm.java.diagnostics.idde.editors.invlog.scanner;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.editors.invlog.IInvestigationLogTokenScanner;
import com.ibm.java.diagnostics.idde.editors.invlog.SessionAdapter;
import com.ibm.java.diagnostics.idde.messages.MessageTypeInvlog;
import com.ibm.java.diagnostics.idde.utils.CommandDictionary;
import com.ibm.java.diagnostics.idde.utils.DTFJCommandDictionary;
import com.ibm.java.diagnostics.idde.utils.Library;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.PatternRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class TokenScanner extends RuleBasedPartitionScanner implements IInvestigationLogTokenScanner {

	/**
	 * Each constant supplies its RGB; getColour turns it into a Color on first use and caches it
	 * on the constant, which is static state shared across scanners.
	 */
	private static enum TokenColours {
		COMMENT {
			@Override
			public RGB getRGB() {
				return new RGB(128, 0, 0); // dark red
			}
		},
		COMMAND {
			@Override
			public RGB getRGB() {
				return new RGB(0, 128, 0); // green
			}
		},
		DEFAULT {
			@Override
			public RGB getRGB() {
				return new RGB(0, 0, 0); // black
			}
		},
		TAG {
			@Override
			public RGB getRGB() {
				return new RGB(0, 0, 128); // dark blue
			}
		},
		PI {
			@Override
			public RGB getRGB() {
				return new RGB(204, 204, 204); // light grey
			}}, 
		ADDRESS {
			@Override
			public RGB getRGB() {
				return new RGB(0, 0, 99); // navy blue
			}};

		private Color colour = null;

		public abstract RGB getRGB();

		public Color getColour() {
			// In high-contrast mode every token gets the system widget foreground colour, which is
			// not cached here, so dispose has nothing of ours to free for it.
			Boolean highContrast = Display.getDefault().getHighContrast();

			if (highContrast) {
				return Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
			} else {
				if (colour == null)
					colour = new Color(Display.getCurrent(), getRGB());
				return colour;
			}
		}

		public void dispose() {
			if (colour != null) {
				colour.dispose();
				// Cleared so a later getColour, e.g. from a scanner opened after the last one
				// closed, builds a fresh Color instead of returning a disposed one.
				colour = null;
			}
		}
	}

	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.EDITORS);

	private final SessionAdapter session;

	/**
	 * Counts constructed, not yet disposed scanners; e.g. with two open, the first dispose drops
	 * it to 1 and returns, the second drops it to 0 and frees the colours.
	 */
	private static int liveScanners = 0;

	private boolean disposed = false;

	public TokenScanner(SessionAdapter session) {
		this.session = session;
		liveScanners++;
		initialiseRules();
	}

	private void initialiseRules() {
		List<IPredicateRule> masterRuleList = new ArrayList<IPredicateRule>();
		List<IPredicateRule> rules = getRules(session);
		masterRuleList.addAll(rules);

		// Appended after the built-in rules so that, at the same offset, built-in rules are tried
		// first.
		addTokenExtensions(masterRuleList);
		setPredicateRules(masterRuleList.toArray(new IPredicateRule[masterRuleList.size()]));
	}
	
	/**
	 * DEFAULT and TAG are never used for tokens here, so only the four colours that can be
	 * allocated are released. These Colors are shared statically, so they are released only when
	 * the last open TokenScanner is disposed.
	 */
	public void dispose() {
		// Stops a second dispose of the same scanner from decrementing the shared count again.
		if (disposed)
			return;
		disposed = true;
		if (--liveScanners > 0)
			return;
		TokenColours.COMMENT.dispose();
		TokenColours.COMMAND.dispose();
		TokenColours.PI.dispose();
		TokenColours.ADDRESS.dispose();
	}

	private void addTokenExtensions(List<IPredicateRule> masterRuleList) {
		IConfigurationElement[] extensions = Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.ibm.java.diagnostics.idde.editors.invlog");

		for (IConfigurationElement ext : extensions) {
			if (ext.getName().equals("TokenScannerConfiguration")) {
				ExtensionRunner runner = new ExtensionRunner(ext, masterRuleList);
				// SafeRunner routes any exception, including a failed cast, to handleException;
				// that extension's rules are then absent but the others still load.
				SafeRunner.run(runner);
			}
		}
	}

	private class ExtensionRunner implements ISafeRunnable {
		private final IConfigurationElement ext;
		private final List<IPredicateRule> rules;

		public ExtensionRunner(IConfigurationElement extension, List<IPredicateRule> masterRuleList) {
			this.ext = extension;
			rules = masterRuleList;
		}

		@Override
		public void handleException(Throwable exception) {
			logger.log(Level.WARNING,
					MessageTypeInvlog.ERROR_SCANNER_EXT.getMessage(ext.getClass().getName()), exception);
		}

		@Override
		public void run() throws Exception {
			Object obj = ext.createExecutableExtension("class");

			IInvestigationLogTokenScanner scanner = (IInvestigationLogTokenScanner) obj;

			// Extension rules are built with this scanner's session.
			rules.addAll(scanner.getRules(session));
		}
	}

	@Override
	public List<IPredicateRule> getRules(SessionAdapter session) {
		IToken comment = new Token(new TextAttribute(TokenColours.COMMENT.getColour()));
		IToken command = new Token(new TextAttribute(TokenColours.COMMAND.getColour()));
		IToken pi = new Token(new TextAttribute(TokenColours.PI.getColour()));
		IToken address = new Token(new TextAttribute(TokenColours.ADDRESS.getColour()));
		
		ArrayList<IPredicateRule> rules = new ArrayList<IPredicateRule>();
		MultiLineRule rule = new MultiLineRule("/*", "*/", comment);
		rule.setColumnConstraint(0);
		rules.add(rule);
		rules.add(new PatternRule("//", null, comment, '\\', true));
		rules.add(new PatternRule("#", null, pi, '\\', true, true));
		// An address runs from "0x" to the next space or the end of the line, e.g. "0x1f00 rest"
		// colours "0x1f00 " including the space.
		rules.add(new PatternRule("0x", " ", address, '\\', true));
		
		
		Library lib = Library.getInstance(session);
		CommandDictionary dictionary = (CommandDictionary) lib.getDictionary(DTFJCommandDictionary.class);
		rules.add(new DictionaryPatternRule(dictionary, command));
		return rules;
	}

}
