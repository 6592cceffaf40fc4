/*
 * Builds a page of seven integer thresholds, each registered in turn so the base page loads it
 * from and stores it to the default extensions' preference scope. Five are confined to 0–100 by
 * minimum and maximum bounds, while the pause and finalizer fields get no bounds here. checkState
 * walks the fields in registration order, so the first invalid one is the field focused when the
 * page is shown again.
 */
package com.ibm.java.diagnostics.visualizer.gui.preferences;

import com.ibm.java.diagnostics.visualizer.gui.preferences.composites.IntegerValidatingComposite;
import com.ibm.java.diagnostics.visualizer.gui.preferences.composites.ValidatingComposite;
import com.ibm.java.diagnostics.visualizer.gui.util.Messages;

import org.eclipse.swt.widgets.Composite;

/**
 * Preference page for the recommendation thresholds.
 */
public class RecommendationPreferencePage extends DefaultExtensionsPreferencePage {
	
	private static final String LABEL = Messages.getString("RecommendationPreferencePage.description"); //$NON-NLS-1$

	@Override
	protected void createComposites(Composite parent) {
		
		IntegerValidatingComposite excessiveTenuringThresholdComposite = new IntegerValidatingComposite(
				"RecommendationPreferenceHelperExcessiveTenuringThreshold", 
				Messages.getString("RecommendationPreferencePage.excessive.tenuring.threshold"), //$NON-NLS-1$
				parent, 1);
		// A value outside 0–100 makes this field report invalid, which the base page turns into an
		// invalid page.
		excessiveTenuringThresholdComposite.setMinimumValue(0);
		excessiveTenuringThresholdComposite.setMaximumValue(100);
		
		addComposite(excessiveTenuringThresholdComposite);
		
		IntegerValidatingComposite hiOccThresholdComposite = new IntegerValidatingComposite(
				"RecommendationPreferenceHelperHighOccupancyThreshold", 
				Messages.getString("RecommendationPreferencePage.high.occupancy.threshold"), //$NON-NLS-1$
				parent, 70);
		hiOccThresholdComposite.setMinimumValue(0);
		hiOccThresholdComposite.setMaximumValue(100);
		
		addComposite(hiOccThresholdComposite);
		
		IntegerValidatingComposite loOccThresholdComposite = new IntegerValidatingComposite(
				"RecommendationPreferenceHelperLowOccupancyThreshold", 
				Messages.getString("RecommendationPreferencePage.low.occupancy.threshold"), //$NON-NLS-1$
				parent, 40);
		// Each occupancy field is checked against 0–100 on its own; the page does not compare the
		// low value with the high one.
		loOccThresholdComposite.setMinimumValue(0);
		loOccThresholdComposite.setMaximumValue(100);
		
		addComposite(loOccThresholdComposite);

		// Held as the base type because only addComposite is needed; with no bounds set here, any
		// value the composite accepts as an integer passes.
		ValidatingComposite pauseThresholdComposite = new IntegerValidatingComposite(
				"RecommendationPreferenceHelperPauseThreshold", 
				Messages.getString("RecommendationPreferencePage.pause.threshold"), //$NON-NLS-1$
				parent, 5000);
		
		addComposite(pauseThresholdComposite);

		ValidatingComposite finalizerThresholdComposite = new IntegerValidatingComposite(
				"RecommendationPreferenceHelperFinalizerThreshold", 
				Messages.getString("RecommendationPreferencePage.finalizer.threshold"), //$NON-NLS-1$
				parent, 750);
		
		addComposite(finalizerThresholdComposite);
		
		IntegerValidatingComposite compactionThresholdComposite = new IntegerValidatingComposite(
				"RecommendationPreferenceHelperCompactFractionThreshold", 
				Messages.getString("RecommendationPreferencePage.compaction.fraction.threshold"), //$NON-NLS-1$
				parent, 15);
		
		compactionThresholdComposite.setMinimumValue(0);
		compactionThresholdComposite.setMaximumValue(100);
		addComposite(compactionThresholdComposite);
		
		// Has the same 0–100 bounds as the compaction field; registered last, so checkState
		// reaches it only after every earlier field is valid.
		IntegerValidatingComposite systemGcFractionThresholdComposite = new IntegerValidatingComposite(
				"RecommendationPreferenceHelperSystemGCErrorThreshold", 
				Messages.getString("RecommendationPreferencePage.system.gc.fraction.threshold"), //$NON-NLS-1$
				parent, 5);
		
		systemGcFractionThresholdComposite.setMinimumValue(0);
		systemGcFractionThresholdComposite.setMaximumValue(100);
		
		addComposite(systemGcFractionThresholdComposite);
	}

	@Override
	protected String getLabel() {
		return LABEL;
	}

}
