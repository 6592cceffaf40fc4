/*
 * Root page for postprocessor preferences with a description and no fields; its changes are
 * flagged as needing a reparse. instantiatePreferenceHelper returns null, and performDefaults is
 * overridden so the base class never calls initializeDefaultPreferences.
 */
package com.ibm.java.diagnostics.healthcenter.gui.preferences;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.PreferencesHelper;

import org.eclipse.swt.widgets.Composite;

public class PostprocessorRootPreferencePage extends HealthCenterPreferencePage
{
	private static final String LABEL = com.ibm.java.diagnostics.healthcenter.gui.util.Messages.getString("PostprocessorRootPreferencePage.label"); //$NON-NLS-1$

	@Override
	protected String getLabel() 
	{
		return LABEL;
	}
	
	@Override
	protected void createComposites(Composite parent) {}
	
	@Override
	protected boolean isReparsingRequired() 
	{
		return true;
	}
	
	@Override
	protected PreferencesHelper instantiatePreferenceHelper() 
	{
		return null;
	}
	
	@Override
	protected void performDefaults() 
	{
		//do nothing - this page has no preference helper
	}

}
