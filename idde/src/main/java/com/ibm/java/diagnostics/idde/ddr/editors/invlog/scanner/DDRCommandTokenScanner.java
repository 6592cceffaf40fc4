/*
 * Syntax colouring for DDR commands in the investigation log. It gives one rule that matches words
 * from the session's DDR command dictionary, with a token whose text attribute uses the DDR
 * command colour. The colour is created lazily on the current display and kept until dispose is
 * called.
 */
package com.ibm.java.diagnostics.idde.ddr.editors.invlog.scanner;

import com.ibm.java.diagnostics.idde.editors.invlog.IInvestigationLogTokenScanner;
import com.ibm.java.diagnostics.idde.editors.invlog.SessionAdapter;
import com.ibm.java.diagnostics.idde.editors.invlog.scanner.DictionaryPatternRule;
import com.ibm.java.diagnostics.idde.utils.CommandDictionary;
import com.ibm.java.diagnostics.idde.utils.DDRCommandDictionary;
import com.ibm.java.diagnostics.idde.utils.Library;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class DDRCommandTokenScanner implements IInvestigationLogTokenScanner {
	
	/**
	 * Each constant supplies its RGB value and keeps one lazily created Color.
	 */
	private enum TokenColours {
		DDR_COMMAND {
			public RGB getRGB() {
				return new RGB(0,128,0);
			}
		};
		
		/**
		 * Created on the first getColour call outside high-contrast mode. Freed and cleared by
		 * dispose.
		 */
		private Color colour = null;
		
		abstract public RGB getRGB();
		public Color getColour() {
			// In high-contrast mode, the system widget foreground colour is returned. That colour
			// is owned by the display, so nothing here needs freeing.
			Boolean highContrast = Display.getDefault().getHighContrast();
			if (highContrast) {
				// System colour for high contrast mode
				return Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
			}
			// Created with Display.getCurrent, so the first call must run on the UI thread.
			if (colour == null) {
				colour = new Color(Display.getCurrent(), getRGB());
			}
			return colour;
		}
		
		/**
		 * Clearing the field lets a later getColour call make a fresh Color after disposal.
		 */
		public void dispose() {
			if (colour != null) {
				colour.dispose();
				colour = null;
			}
		}
	}
	
	/**
	 * Frees the cached colour. Token attributes built earlier still refer to it.
	 */
	public void dispose() {
		TokenColours.DDR_COMMAND.dispose();
	}

	/**
	 * Builds a new token and rule on each call. The colour is fixed when the token is made, so a
	 * later switch to or from high contrast affects only rules built after it.
	 */
	public List<IPredicateRule> getRules(SessionAdapter session) {
		List<IPredicateRule> rules = new ArrayList<IPredicateRule>();
		IToken command = new Token(new TextAttribute(TokenColours.DDR_COMMAND.getColour()));

		Library lib = Library.getInstance(session);
		CommandDictionary dictionary = lib.getDictionary(DDRCommandDictionary.class);

		rules.add(new DictionaryPatternRule(dictionary, command));
		
		return rules;
	}

}
