/*
 * Preference page for the thresholds used by the summarising post-processor's analysis.
 * createComposites builds five validating input fields on the parent and registers each one with
 * addComposite. Four of the fields take percentages and one takes a plain integer. Each field
 * pairs a preference key with a localised label. The page's values are handled by a
 * SummarisingPostProcessorPreferenceHelper from instantiatePreferenceHelper, and the page reports
 * that a change does not need the data to be reparsed.
 */
package com.ibm.java.diagnostics.healthcenter.gc.preferences;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.PreferencesHelper;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.Messages;
import com.ibm.java.diagnostics.healthcenter.gc.postprocessor.analysis.SummarisingPostProcessorPreferenceHelper;
import com.ibm.java.diagnostics.healthcenter.gui.preferences.HealthCenterPreferencePage;
import com.ibm.java.diagnostics.healthcenter.gui.preferences.composites.IntegerValidatingComposite;
import com.ibm.java.diagnostics.healthcenter.gui.preferences.composites.PercentValidatingComposite;

import org.eclipse.swt.widgets.Composite;

public class SummarisingPostProcessorPreferencePage extends HealthCenterPreferencePage {

	/**
	 * Looked up once from the message bundle when the class loads, and returned by getLabel as the
	 * page's description.
	 */
	private static final String LABEL = Messages.getString("SummarisingPostProcessorPreferencePage.description"); //$NON-NLS-1$

	
	@Override
	protected void createComposites(Composite parent) {
		// The first argument is the preference key this field edits and the second is the label
		// shown beside it; the key strings all share the helper's class name as a prefix.
		IntegerValidatingComposite highOccupancy = new PercentValidatingComposite(
				"SummarisingPostProcessorPreferenceHelper.classHighOccupancyThreshold", //$NON-NLS-1$
				Messages.getString("SummarisingPostProcessorPreferencePage.high.occupancy.threshold"), //$NON-NLS-1$
				parent);
		// A minimum of 1 rejects zero and negative entries; the same minimum is applied to every
		// field on this page.
		highOccupancy.setMinimumValue(1);
		addComposite(highOccupancy);
		
		IntegerValidatingComposite lowOccupancy = new PercentValidatingComposite(
				"SummarisingPostProcessorPreferenceHelper.classLowOccupancyThreshold", //$NON-NLS-1$
				Messages.getString("SummarisingPostProcessorPreferencePage.low.occupancy.threshold"), //$NON-NLS-1$
				parent);
		lowOccupancy.setMinimumValue(1);
		addComposite(lowOccupancy);
		
		// Unlike the other four fields, the pause threshold is a plain IntegerValidatingComposite
		// rather than a percentage field.
		IntegerValidatingComposite pauses = new IntegerValidatingComposite(
				"SummarisingPostProcessorPreferenceHelper.classPauseThreshold", //$NON-NLS-1$
				Messages.getString("SummarisingPostProcessorPreferencePage.pause.threshold"), //$NON-NLS-1$
				parent);
		pauses.setMinimumValue(1);
		addComposite(pauses);
		
		IntegerValidatingComposite compacts = new PercentValidatingComposite(
				"SummarisingPostProcessorPreferenceHelper.classCompactFractionThreshold", //$NON-NLS-1$
				Messages.getString("SummarisingPostProcessorPreferencePage.compaction.fraction.threshold"), //$NON-NLS-1$
				parent);
		compacts.setMinimumValue(1);
		addComposite(compacts);
		
		IntegerValidatingComposite systems = new PercentValidatingComposite(
				"SummarisingPostProcessorPreferenceHelper.classSystemGCFractionThreshold", //$NON-NLS-1$
				Messages.getString("SummarisingPostProcessorPreferencePage.system.gc.fraction.threshold"), //$NON-NLS-1$
				parent);
		systems.setMinimumValue(1);
		addComposite(systems);
		
		
	}

	@Override
	protected String getLabel() {
		return LABEL;
	}

	@Override
	protected boolean isReparsingRequired() {
		// Changes on this page are reported as not needing the collected data to be parsed again.
		return false;
	}

	@Override
	protected PreferencesHelper instantiatePreferenceHelper() {
		return new SummarisingPostProcessorPreferenceHelper();
	}
}
