/*
 * Root page for general preferences with a description and no fields of its own. Unlike the
 * displayer root, it reports that changes need a reparse. It also inherits the base
 * restore-defaults, which resets the displayer helper's defaults.
 */
package com.ibm.java.diagnostics.healthcenter.gui.preferences;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.PreferencesHelper;
import com.ibm.java.diagnostics.healthcenter.gui.viewers.DisplayerPreferenceHelper;

import org.eclipse.swt.widgets.Composite;

public class GeneralRootPreferencePage extends HealthCenterPreferencePage
{
	private static final String LABEL = com.ibm.java.diagnostics.healthcenter.gui.util.Messages.getString("GeneralRootPreferencePage.label"); //$NON-NLS-1$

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
		return new DisplayerPreferenceHelper();
	}
	

}
