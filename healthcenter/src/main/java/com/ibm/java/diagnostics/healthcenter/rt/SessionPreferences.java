/*
 * Holds the RT display and custom-view settings for a session in two fixed objects. The defaults
 * object is filled from RTDefaults, and the instance object is filled through the preference
 * helpers; RTViewController hands instance out through getSessionPreferences. Getters read plain
 * fields, and setters only change those fields in memory.
 */
package com.ibm.java.diagnostics.healthcenter.rt;

import com.ibm.java.diagnostics.healthcenter.rt.ui.preferences.RTCustomViewPreferenceHelper;
import com.ibm.java.diagnostics.healthcenter.rt.ui.preferences.RTDisplayPreferenceHelper;

public class SessionPreferences {

	/**
	 * Both objects are built once in the static block, defaults first; the private constructor
	 * allows no other instances.
	 */
	public static final SessionPreferences defaults;
	static final SessionPreferences instance;
	
	static {
		defaults = new SessionPreferences(true);
		instance = new SessionPreferences(false);
	}

	String customStore;
	int histogramBuckets;
	boolean omitEmptyBuckets;
	boolean showLogarithmicHistogramView;
	boolean showLogarithmicPlotView;
	int numberOfOutliers;

	/**
	 * The flag picks the source: true copies the RTDefaults values, and false reads each value
	 * through the display and custom-view helpers.
	 */
	private SessionPreferences(boolean defaults){
		if (defaults){
			setDefaults();
		} else {
			// Both helpers are created fresh here and are used only for these reads.
			RTDisplayPreferenceHelper displayerPrefs = new RTDisplayPreferenceHelper();
			RTCustomViewPreferenceHelper diagnosticPrefs = new RTCustomViewPreferenceHelper();
			this.histogramBuckets = displayerPrefs.getHistogramBuckets();
			this.omitEmptyBuckets = displayerPrefs.omitEmptyBucketsInHistogram();
			this.showLogarithmicPlotView = displayerPrefs.isPlotviewLogarithmic();
			this.showLogarithmicHistogramView = displayerPrefs.isHistogramViewLogarithmic();
			this.customStore = diagnosticPrefs.getCustomStore();
			this.numberOfOutliers = displayerPrefs.numberOfOutliers();		
		}
	}

	public String getCustomViewStore(){
		return this.customStore;
	}
	
	public int getHistogramBuckets(){
		return this.histogramBuckets;
	}
	
	public boolean logarithmicHistogramView (){
		return this.showLogarithmicHistogramView;
	}
	
	public boolean logarithmicPlotView (){
		return this.showLogarithmicPlotView;
	}
	
	public boolean omitEmptyBuckets (){
		return this.omitEmptyBuckets;
	}
	
	public int getNumberOfOutlierToAnalyze(){
		return this.numberOfOutliers;
	}

	/**
	 * Setters change only this object; nothing here writes the value back through the preference
	 * helpers.
	 */
	public void setNumberOfOutlierToAnalyze(int numberOfOutliers) {
		this.numberOfOutliers = numberOfOutliers;
	}
	
	public void setCustomViewStore(String customStore) {
		this.customStore = customStore;
	}
	
	/**
	 * The outlier count of 5 is a literal because RTDefaults has no constant for it; the other
	 * five values come from RTDefaults.
	 */
	private void setDefaults() {
		this.histogramBuckets = RTDefaults.DEFAULT_HISTOGRAM_BUCKETS;
		this.omitEmptyBuckets = RTDefaults.DEFAULT_HISTOGRAM_OMIT_EMPTY;
		this.showLogarithmicPlotView = RTDefaults.DEFAULT_PLOTVIEW_LOGARITHMIC;
		this.showLogarithmicHistogramView = RTDefaults.DEFAULT_HISTOGRAM_LOGARITHMIC;
		this.customStore = RTDefaults.DEFAULT_CUSTOM_PAIR_FILE_STORE;
		this.numberOfOutliers = 5;		
	}

	public void setHistogramBuckets(int buckets) {
		this.histogramBuckets = buckets;
	}

	public void setOmitEmptyBars(boolean omitEmptyBars) {
		this.omitEmptyBuckets = omitEmptyBars;
	}
	
	public void setShowLogarithmicPlotView(boolean showLogarithmicPlotView) {
		this.showLogarithmicPlotView = showLogarithmicPlotView;
	}

	public void setShowLogarithmicHistogramView(boolean showLogarithmicHistogramView) {
		this.showLogarithmicHistogramView = showLogarithmicHistogramView;
	}
	
}
