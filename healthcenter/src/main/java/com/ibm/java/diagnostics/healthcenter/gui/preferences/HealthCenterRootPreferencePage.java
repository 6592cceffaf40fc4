/*
 * Top-level preference page that shows a localised description above an empty composite and stores
 * no preferences. It extends the JFace page directly, without the validating-field base.
 */
package com.ibm.java.diagnostics.healthcenter.gui.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class HealthCenterRootPreferencePage extends PreferencePage implements IWorkbenchPreferencePage 
{
	private static final String LABEL = Messages.getString("HealthCenterRootPreferencePage.label"); //$NON-NLS-1$

	public HealthCenterRootPreferencePage()
	{
		setDescription(LABEL);
	}

	@Override
	protected Control createContents(Composite parent)
	{
		Composite root = new Composite(parent, SWT.NONE);
		return root;
	}

	@Override
	public void init(IWorkbench workbench) {
	}
}
