/*
 * Top-level preference page that shows only a label and has no fields or preference helper of its
 * own.
 */
package com.ibm.java.diagnostics.healthcenter.rt.ui.preferences;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.PreferencesHelper;
import com.ibm.java.diagnostics.healthcenter.gui.preferences.HealthCenterPreferencePage;
import com.ibm.java.diagnostics.healthcenter.rt.Messages;

import org.eclipse.swt.widgets.Composite;

public class RTRootPreferencePage extends HealthCenterPreferencePage {
	
	/**
	 * Read once when the class loads, so a change of message bundle afterwards is not picked up.
	 */
	private static final String LABEL = Messages.getString("rt.RootPreferencePage.label");
	
	public RTRootPreferencePage() {
		super();

	}
	@Override
	protected String getLabel() {
		return LABEL;
	}
	@Override
	protected void createComposites(Composite parent) {
	
		
	}

	@Override
	protected boolean isReparsingRequired() {
		return true;
	}
	@Override
	protected PreferencesHelper instantiatePreferenceHelper() {
		// No helper is returned because this page stores no preferences.
		return null;
	}
	
	/**
	 * Left empty so the base page's restore-defaults logic is not run for a page with no helper.
	 */
	@Override
	protected void performDefaults() {
	}



}
