/*
 * Preference page for method-profiling detail: three checkboxes in one group control whether class
 * names, package names and parameters are shown. Showing package names forces class names on and
 * disables that checkbox. The class checkbox's enabled state therefore tracks the package setting
 * at three points: when the page is built (from the stored preference), when the package checkbox
 * is clicked, and when adjustEnablements runs (from the current widget value).
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling.preferences;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.PreferencesHelper;
import com.ibm.java.diagnostics.healthcenter.gui.preferences.HealthCenterPreferencePage;
import com.ibm.java.diagnostics.healthcenter.gui.preferences.composites.BooleanValidatingComposite;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.ProfilingLabels;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.ProfilingPreferencesHelper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class ProfilingPreferencePage extends HealthCenterPreferencePage {

	private BooleanValidatingComposite showClassName;
	private BooleanValidatingComposite showPackageName;

	protected void createComposites(Composite parent) {
		Group group = new Group(parent, SWT.SHADOW_OUT);

		group.setLayout(new GridLayout());

		group.setText(Messages.getString("ProfilingPreferencePage.detail.level")); //$NON-NLS-1$

		showClassName = new BooleanValidatingComposite(
				"ProfilingPreferencesHelper.class ShowClassName", Messages.getString("ProfilingPreferencePage.show.classes"), group); //$NON-NLS-1$ //$NON-NLS-2$
		addComposite(showClassName);
		
		showPackageName = new BooleanValidatingComposite(
				"ProfilingPreferencesHelper.class ShowPackageName", Messages.getString("ProfilingPreferencePage.show.packages"), group); //$NON-NLS-1$ //$NON-NLS-2$
		addComposite(showPackageName);
		
		BooleanValidatingComposite showParameters = new BooleanValidatingComposite(
				"ProfilingPreferencesHelper.class ShowParameters", Messages.getString("ProfilingPreferencePage.show.parameters"), group); //$NON-NLS-1$ //$NON-NLS-2$
		addComposite(showParameters);

		// The initial lock state is read from the saved preference through a fresh helper, not
		// from the widget.
		boolean isShowPackageName = new ProfilingPreferencesHelper().getShowPackageName();
		showClassName.setEnabled(!isShowPackageName);

		showPackageName.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent arg0) {
				widgetSelected(arg0);
			}

			// Ticking package names also ticks and disables class names; unticking only re-enables
			// the class checkbox and leaves it ticked.
			public void widgetSelected(SelectionEvent arg0) {
				if(showPackageName.getBooleanValue()){
					showClassName.setBooleanValue(true);
					showClassName.setEnabled(false);
				}else{
					showClassName.setEnabled(true);
				}
				
			}
			
		});
	}
	
	/**
	 * Recomputes the lock from the package checkbox's current value rather than the saved
	 * preference.
	 */
	protected void adjustEnablements() {
		boolean isShowPackageName = showPackageName.getBooleanValue();
		showClassName.setEnabled(!isShowPackageName);
	}

	@Override
	protected String getLabel() {
		return ProfilingLabels.PROFILE_DATA;
	}

	@Override
	protected PreferencesHelper instantiatePreferenceHelper() {
		return new ProfilingPreferencesHelper();
	}

	@Override
	protected boolean isReparsingRequired() {
		return false;
	}
}
