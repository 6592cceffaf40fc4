/*
 * Builds a page holding a single boolean setting under the key
 * HTMLReportPreferencesHelperShowStats, which the base page loads from and stores to the core
 * displayers' preference scope.
 */
package com.ibm.java.diagnostics.visualizer.gui.preferences;

import com.ibm.java.diagnostics.visualizer.gui.preferences.composites.BooleanValidatingComposite;
import com.ibm.java.diagnostics.visualizer.gui.util.Messages;

import org.eclipse.swt.widgets.Composite;

public class HTMLDataDisplayerPreferencePage extends CoreDisplayersPreferencePage {
	
	private static final String LABEL = Messages.getString("HTMLDataDisplayerPreferencePage.label");
	
	@Override
	protected void createComposites(Composite parent) {

		BooleanValidatingComposite enabledComposite = new BooleanValidatingComposite(
				"HTMLReportPreferencesHelperShowStats", Messages.getString("HTMLDataDisplayerPreferencePage.show.stats"), 
				parent, true);

		addComposite(enabledComposite);
	}

	@Override
	protected String getLabel() {
		return LABEL;
	}

}
