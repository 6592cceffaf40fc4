/*
 * Preference page editing the five graph display settings, with integer fields limited to set
 * ranges. Each field composite is keyed by the same string the display helper reads. On OK, after
 * the base page saves, a fresh helper reads the stored values and each one is compared with the
 * session copy. Every difference is recorded as old and new text in a single change event, copied
 * into the session, and the event goes to the view controller only if at least one value changed.
 */
package com.ibm.java.diagnostics.healthcenter.rt.ui.preferences;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.PreferencesHelper;
import com.ibm.java.diagnostics.healthcenter.gui.preferences.HealthCenterPreferencePage;
import com.ibm.java.diagnostics.healthcenter.gui.preferences.composites.BooleanValidatingComposite;
import com.ibm.java.diagnostics.healthcenter.gui.preferences.composites.IntegerValidatingComposite;
import com.ibm.java.diagnostics.healthcenter.rt.RTLabels;
import com.ibm.java.diagnostics.healthcenter.rt.RTViewController;
import com.ibm.java.diagnostics.healthcenter.rt.SessionPreferences;

import org.eclipse.swt.widgets.Composite;

/**
 * 
 * This is a simple page for the display preferences of the graphs:
 * logarithmic scales, histogram buckets and the number of outliers shown.
 */
public class RTDisplayPreferencePage extends HealthCenterPreferencePage {

	public RTDisplayPreferencePage() {
		super();
		
	}
	
	/**
	 * Each composite's key must match the helper's key exactly, including case, or the field edits
	 * a value the helper never reads.
	 */
	protected void createComposites(Composite parent) {
		BooleanValidatingComposite plotShowLogarithmic = new BooleanValidatingComposite("Plotview.showlogarithmic", RTLabels.LABEL_PREFERENCE_PLOT_LOGARITHMIC, parent);
		this.addComposite(plotShowLogarithmic);
		BooleanValidatingComposite histogramShowLogarithmic = new BooleanValidatingComposite("histogram.showlogarithmic", RTLabels.LABEL_PREFERENCE_HISTOGRAM_LOGARITHMIC, parent);
		this.addComposite(histogramShowLogarithmic);
		IntegerValidatingComposite histogramDivisions = new IntegerValidatingComposite("Histogram.divisions", RTLabels.LABEL_PREFERENCE_HISTOGRAM_BUCKETS, parent);
		// Bucket count is limited to 10 through 100; the default of 50 lies inside this range.
		histogramDivisions.setMinimumValue(10);
		histogramDivisions.setMaximumValue(100);
		this.addComposite(histogramDivisions);
		BooleanValidatingComposite histogramOmitEmpty = new BooleanValidatingComposite("Histogram.omitempty", RTLabels.LABEL_PREFERENCE_HISTOGRAM_OMITEMPTY, parent);
		this.addComposite(histogramOmitEmpty);
		IntegerValidatingComposite nOutliers = new IntegerValidatingComposite("Plotview.outliers", RTLabels.LABEL_PREFERENCE_OUTLIERS_TO_SHOW, parent);
		// Zero outliers is allowed, up to twenty.
		nOutliers.setMinimumValue(0);
		nOutliers.setMaximumValue(20);
		this.addComposite(nOutliers);
	}

	@Override
	protected String getLabel() {
		return RTLabels.LABEL_DISAPLAYER_PREFERENCES_TITLE;
	}

	@Override
	protected PreferencesHelper instantiatePreferenceHelper() {
		return new RTDisplayPreferenceHelper();
	}

	@Override
	protected boolean isReparsingRequired() {
		return false;
	}
	
	@Override
	public boolean performOk() {
		boolean retValue = super.performOk();
		if (retValue) {
			SessionPreferences sPrefs = RTViewController.getInstance().getSessionPreferences();
			// A new helper is created after super.performOk so it reads the values just saved
			// rather than anything held by the page.
			RTDisplayPreferenceHelper helper = new RTDisplayPreferenceHelper();
			
			RTPreferenceChangeEvent pce = new RTPreferenceChangeEvent();
			boolean changed = false;
			
			if (helper.getHistogramBuckets() != sPrefs.getHistogramBuckets()) {
				// The old value is taken from the session before the setter below replaces it;
				// swapping these lines would record the new value as both old and new.
				pce.addChangedPreference("Histogram.divisions", Integer.toString(sPrefs.getHistogramBuckets()), Integer.toString(helper.getHistogramBuckets()));
				sPrefs.setHistogramBuckets(helper.getHistogramBuckets());
				changed = true;
			}

			if (helper.isHistogramViewLogarithmic() != sPrefs.logarithmicHistogramView()) {
				pce.addChangedPreference("histogram.showlogarithmic", Boolean.toString(sPrefs.logarithmicHistogramView()), Boolean.toString(helper.isHistogramViewLogarithmic()));
				sPrefs.setShowLogarithmicHistogramView(helper.isHistogramViewLogarithmic());
				changed = true;
			}
			
			if (helper.isPlotviewLogarithmic() != sPrefs.logarithmicPlotView()) {
				pce.addChangedPreference("Plotview.showlogarithmic", Boolean.toString(sPrefs.logarithmicPlotView()), Boolean.toString(helper.isPlotviewLogarithmic()));
				sPrefs.setShowLogarithmicPlotView(helper.isPlotviewLogarithmic());
				changed = true;
			}
			
			if (helper.omitEmptyBucketsInHistogram() != sPrefs.omitEmptyBuckets()) {
				pce.addChangedPreference("Histogram.omitempty", Boolean.toString(sPrefs.omitEmptyBuckets()), Boolean.toString(helper.omitEmptyBucketsInHistogram()));
				sPrefs.setOmitEmptyBars(helper.omitEmptyBucketsInHistogram());
				changed = true;
			}

			// For example, if the session holds 5 and 8 was saved, the event records "5" to "8"
			// and the session becomes 8.
			if (helper.numberOfOutliers() != sPrefs.getNumberOfOutlierToAnalyze()) {
				pce.addChangedPreference("Plotview.outliers", Integer.toString(sPrefs.getNumberOfOutlierToAnalyze()), Integer.toString(helper.numberOfOutliers()));
				sPrefs.setNumberOfOutlierToAnalyze(helper.numberOfOutliers());
				changed = true;
			}
			
			// Unchanged settings send no event, so pressing OK without edits leaves listeners
			// untouched.
			if (changed) {
				RTViewController.getInstance().preferencesChanged(pce);
			}
		}
		return retValue;
	}
}
