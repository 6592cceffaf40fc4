/*
 * Root page for displayer preferences that shows only its description and adds no fields. Its
 * changes need no reparse, and its performDefaults is empty so the base class never calls the
 * helper's initializeDefaultPreferences from here.
 */
package com.ibm.java.diagnostics.healthcenter.gui.preferences;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.PreferencesHelper;
import com.ibm.java.diagnostics.healthcenter.gui.viewers.DisplayerPreferenceHelper;

import org.eclipse.swt.widgets.Composite;

public class DisplayerRootPreferencePage extends HealthCenterPreferencePage
{
	private static final String LABEL = com.ibm.java.diagnostics.healthcenter.gui.util.Messages.getString("DisplayerRootPreferencePage.label"); //$NON-NLS-1$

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
		return false;
	}
	
	@Override
	protected PreferencesHelper instantiatePreferenceHelper() 
	{
		return new DisplayerPreferenceHelper();
	}
	
	@Override
	protected void performDefaults() 
	{
		//do nothing - defaults are not restored from this page
	}
}
