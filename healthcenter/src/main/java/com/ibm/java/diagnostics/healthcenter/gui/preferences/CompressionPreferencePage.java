/*
 * Preference page for data storage with two groups: a sliding-window group (job run interval,
 * whether to use a sliding window, minutes of data to keep) and a backing-file group (how many
 * files to keep). Each field is a validating composite registered through addComposite, so the
 * base page loads, validates and stores it. The minutes field is enabled only while the
 * sliding-window checkbox is on. Both a selection listener and adjustEnablements keep it in step,
 * the latter after each validity check. Changes here need no reparse.
 */
package com.ibm.java.diagnostics.healthcenter.gui.preferences;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.PreferencesHelper;
import com.ibm.java.diagnostics.healthcenter.gui.preferences.composites.BooleanValidatingComposite;
import com.ibm.java.diagnostics.healthcenter.gui.preferences.composites.IntegerValidatingComposite;
import com.ibm.java.diagnostics.healthcenter.impl.datatruncation.DataStoragePreferenceHelper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class CompressionPreferencePage extends HealthCenterPreferencePage 
{
	/**
	 * Lower bounds passed to setMinimumValue: at least one backing file, at least one minute of
	 * data, and a job interval of at least five.
	 */
	private static final int MINIMUM_HCD_COUNT = 1;
	private static final int MINIMUM_TIME = 1;
	private static final int JOB_MINIMUM_TIME = 5;

	private static final String LABEL = com.ibm.java.diagnostics.healthcenter.gui.util.Messages.getString("CompressionPreferencePage.0"); //$NON-NLS-1$

	protected IntegerValidatingComposite minutesToKeep;
	protected BooleanValidatingComposite useSlidingWindow;


	@Override
	protected String getLabel() {
		return LABEL;
	}

	@Override
	protected void createComposites(Composite parent) 
	{	
		// Both groups are created on the page body, whose single-column grid stacks them
		// vertically.
		Group truncationGroup = new Group(parent, SWT.SHADOW_OUT);
		createSlidingWindowGroup(truncationGroup);

		Group backingFileGroup = new Group(parent, SWT.SHADOW_OUT);
		createBackingFileGroup(backingFileGroup);

		String generalGroupDescription = LABEL + com.ibm.java.diagnostics.healthcenter.gui.util.Messages.getString("CompressionPreferencePage.job.interval"); //$NON-NLS-1$
	}
	
	/**
	 * Fields are added to the group in display order; the first constructor argument of each is
	 * the key the composite is bound to.
	 */
	private void createSlidingWindowGroup(Group truncationGroup)
	{
		GridLayout layout = new GridLayout();
		truncationGroup.setLayout(layout);
		truncationGroup.setText(com.ibm.java.diagnostics.healthcenter.gui.util.Messages.getString("CompressionPreferencePage.sliding.window.label")); //$NON-NLS-1$
		
		//job run interval
		String halfFineGrainedTimeLabel = com.ibm.java.diagnostics.healthcenter.gui.util.Messages.getString("CompressionPreferencePage.job.interval"); //$NON-NLS-1$
		IntegerValidatingComposite jobInterval = new IntegerValidatingComposite("DataStoragePreferenceHelper.classTruncationJobRunInterval", halfFineGrainedTimeLabel, truncationGroup); //$NON-NLS-1$
		jobInterval.setMinimumValue(JOB_MINIMUM_TIME);
		addComposite(jobInterval);
		
		//sliding window
		String useSlidingWindowLabel = com.ibm.java.diagnostics.healthcenter.gui.util.Messages.getString("CompressionPreferencePage.use.sliding.window"); //$NON-NLS-1$
		useSlidingWindow = new BooleanValidatingComposite("DataStoragePreferenceHelper.classUseSlidingWindow", useSlidingWindowLabel, truncationGroup); //$NON-NLS-1$
		addComposite(useSlidingWindow);
		//minutes of data to keep
		String minutesToKeepLabel = com.ibm.java.diagnostics.healthcenter.gui.util.Messages.getString("CompressionPreferencePage.data.to.keep"); //$NON-NLS-1$
		minutesToKeep = new IntegerValidatingComposite("DataStoragePreferenceHelper.classMinutesToKeep", minutesToKeepLabel, truncationGroup); //$NON-NLS-1$
		minutesToKeep.setMinimumValue(MINIMUM_TIME);
		addComposite(minutesToKeep);
		
		// Toggling the checkbox immediately enables or disables the minutes field, without waiting
		// for the page to be revalidated.
		SelectionListener windowListener = 	new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent event) 
			{
				minutesToKeep.setEnabled(useSlidingWindow.getBooleanValue());
			}
		};
		useSlidingWindow.addSelectionListener(windowListener);
	}
	
	/**
	 * Runs from checkState after every validation pass, so reloading or restoring defaults also
	 * brings the minutes field's enablement in line with the checkbox. The null check covers calls
	 * made before the sliding-window widgets exist.
	 */
	protected void adjustEnablements() 
	{
		super.adjustEnablements();
		if (null != minutesToKeep && null != useSlidingWindow )
		{
			minutesToKeep.setEnabled(useSlidingWindow.getBooleanValue());
		}
	}
	
	private void createBackingFileGroup(Group backingFileGroup)
	{
		backingFileGroup.setText(com.ibm.java.diagnostics.healthcenter.gui.util.Messages.getString("CompressionPreferencePage.backingFile.label")); //$NON-NLS-1$
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		backingFileGroup.setLayout(layout);

		//backing file count
		String tempFileCountLabel = com.ibm.java.diagnostics.healthcenter.gui.util.Messages.getString("CompressionPreferencePage.backingFile.count"); //$NON-NLS-1$
		IntegerValidatingComposite backingFileCount = new IntegerValidatingComposite("DataStoragePreferenceHelper.classmaxHCDToKeep", tempFileCountLabel, backingFileGroup); //$NON-NLS-1$
		backingFileCount.setMinimumValue(MINIMUM_HCD_COUNT);
		addComposite(backingFileCount);
		// Unlike the minutes field, the count field has no controlling checkbox and stays enabled.
		backingFileCount.setEnabled(true);
	}
	
	@Override
	protected boolean isReparsingRequired() 
	{
		return false;
	}
	
	@Override
	protected PreferencesHelper instantiatePreferenceHelper() 
	{
		return new DataStoragePreferenceHelper();
	}

}
