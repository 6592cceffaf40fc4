/*
 * Syntax colouring for DDR structures in the investigation log. It gives one rule, matching names
 * from the session's structure dictionary, with a token that uses the DDR structure colour. The
 * colour is made lazily on the current display and freed by dispose.
 */
package com.ibm.java.diagnostics.idde.ddr.editors.invlog.scanner;

import com.ibm.java.diagnostics.idde.editors.invlog.IInvestigationLogTokenScanner;
import com.ibm.java.diagnostics.idde.editors.invlog.SessionAdapter;
import com.ibm.java.diagnostics.idde.editors.invlog.scanner.StructurePatternRule;
import com.ibm.java.diagnostics.idde.utils.DDRStructureDictionary;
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

public class DDRStructureTokenScanner implements IInvestigationLogTokenScanner {
	
	/**
	 * Each constant gives its RGB value and caches one Color built from it.
	 */
	private enum TokenColours {
		DDR_STRUCTURE {
			public RGB getRGB() {
				// Dark blue: full-scale 128 in blue only.
				return new RGB(0,0,128);
			}
		};

		/**
		 * Stays null until first needed outside high-contrast mode. Cleared again by dispose.
		 */
		private Color colour = null;
		
		abstract public RGB getRGB();
		public Color getColour() {
			Boolean highContrast = Display.getDefault().getHighContrast();
			// High-contrast mode uses the display-owned widget foreground colour, and that colour
			// is never cached or disposed here.
			if (highContrast) {
				// System colour for high contrast mode
				return Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
			}
			if (colour == null) {
				// Uses Display.getCurrent, so this must run on the UI thread.
				colour = new Color(Display.getCurrent(), getRGB());
			}
			return colour;
		}
		
		public void dispose() {
			if (colour != null) {
				colour.dispose();
				colour = null;
			}
		}
	}

	/**
	 * Frees the cached structure colour, so the next getColour call makes a new one.
	 */
	public void dispose() {
		TokenColours.DDR_STRUCTURE.dispose();
	}

	/**
	 * Makes a fresh token on each call, picking the colour for the current contrast mode. Rules
	 * built earlier keep the colour they were given.
	 */
	public List<IPredicateRule> getRules(SessionAdapter session) {
		List<IPredicateRule> rules = new ArrayList<IPredicateRule>();
		IToken structure = new Token(new TextAttribute(TokenColours.DDR_STRUCTURE.getColour()));

		Library lib = Library.getInstance(session);
		DDRStructureDictionary dictionary = lib.getDictionary(DDRStructureDictionary.class);

		rules.add(new StructurePatternRule(dictionary, structure));

		return rules;
	}

}
