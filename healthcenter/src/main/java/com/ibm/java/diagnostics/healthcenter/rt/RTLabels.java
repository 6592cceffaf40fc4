/*
 * Central table of strings for the RT views. Most constants are looked up once through
 * Messages.getString when the class is first initialized, and each field then keeps the text
 * resolved at that moment. The PREFERENCE_ constants differ: they are fixed literals used as
 * preference keys, not translated text. ICON_URL is likewise a fixed resource location. Callers
 * read the fields directly, because the class has no methods.
 */
package com.ibm.java.diagnostics.healthcenter.rt;

/**
 * Class to hold all the labels used in the UI
 *
 */
public class RTLabels {
	
	/**
	 * Fixed platform resource location rather than a message key, so it is never translated.
	 */
	public static final String ICON_URL = "platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/realtime.gif"; //$NON-NLS-1$

	/**
	 * Every Messages.getString call below runs during class initialization in declaration order.
	 * If any lookup throws, RTLabels fails to initialize, and every later use of the class fails
	 * too.
	 */
	public static final String LABEL_NO_DATA = Messages.getString("rt.nodata"); //$NON-NLS-1$
	/**
	 * Confirmation dialog texts for the Controller view; the MESSAGE_CONFIRMER_ group further down
	 * supplies the dialog bodies.
	 */
	public static final String LABEL_CONFIRMER_NO = Messages.getString("rt.ControllerView.confirmer.no"); //$NON-NLS-1$
	public static final String LABEL_CONFIRMER_TITLE = Messages.getString("rt.ControllerView.confirmer.title"); //$NON-NLS-1$
	public static final String LABEL_CONFIRMER_YES = Messages.getString("rt.ControllerView.confirmer.yes"); //$NON-NLS-1$
	/**
	 * Labels for the add, delete and edit actions on custom views in the Controller view.
	 */
	public static final String LABEL_CONTROLLER_ADDCUSTOM = Messages.getString("rt.ControllerView.addcustom.label"); //$NON-NLS-1$
	public static final String LABEL_CONTROLLER_DELETECUSTOM = Messages.getString("rt.ControllerView.deletecustom.label"); //$NON-NLS-1$
	public static final String LABEL_CONTROLLER_EDITCUSTOM = Messages.getString("rt.ControllerView.editcustom.label"); //$NON-NLS-1$
	/**
	 * Error label and its prefix text, both read from the addcustom keys.
	 */
	public static final String LABEL_CONTROLLER_ERROR = Messages.getString("rt.ControllerView.addcustom.errorlabel"); //$NON-NLS-1$
	public static final String LABEL_CONTROLLER_ERRORPREFIX = Messages.getString("rt.ControllerView.addcustom.errorprefix"); //$NON-NLS-1$
	public static final String LABEL_CONTROLLER_FILESELECT = Messages.getString("rt.ControllerView.file.select"); //$NON-NLS-1$
	public static final String LABEL_CONTROLLER_SELECTVIEW = Messages.getString("rt.ControllerView.selectview.label"); //$NON-NLS-1$
	/**
	 * Names for the three kinds of view the Controller view offers: custom, system and composite.
	 */
	public static final String LABEL_CONTROLLER_CUSTOM = Messages.getString("rt.ControllerView.customview.label"); //$NON-NLS-1$
	public static final String LABEL_CONTROLLER_SYSTEM = Messages.getString("rt.ControllerView.systemview.label"); //$NON-NLS-1$
	public static final String LABEL_CONTROLLER_COMPOSITE = Messages.getString("rt.ControllerView.compositeview.label"); //$NON-NLS-1$
	/**
	 * Titles of the diagnostics and displayer preference pages.
	 */
	public static final String LABEL_DIAGNOSTIC_PREFERENCES_TITLE = Messages.getString("rt.DiagnosticsPreferencePage.label"); //$NON-NLS-1$
	public static final String LABEL_DISAPLAYER_PREFERENCES_TITLE = Messages.getString("rt.DisplayerPreferencePage.label"); //$NON-NLS-1$

	/**
	 * Histogram view axis and control labels; LABEL_LOGARITHMIC is read from a PlotView key even
	 * though its name has no view prefix.
	 */
	public static final String LABEL_HISTOGRAM_OMIT_EMPTY = Messages.getString("rt.HistogramView.omitempty.label"); //$NON-NLS-1$
	public static final String LABEL_HISTOGRAM_XAXIS = Messages.getString("rt.HistogramView.xlabel"); //$NON-NLS-1$
	public static final String LABEL_HISTOGRAM_YAXIS = Messages.getString("rt.HistogramView.ylabel"); //$NON-NLS-1$
	public static final String LABEL_HISTOGRAMVIEW_APPLY = Messages.getString("rt.HistogramView.apply.label"); //$NON-NLS-1$
	public static final String LABEL_HISTOGRAMVIEW_BUCKETS = Messages.getString("rt.HistogramView.buckets.label"); //$NON-NLS-1$
	public static final String LABEL_LOGARITHMIC = Messages.getString("rt.PlotView.logarithmic.label"); //$NON-NLS-1$
	/**
	 * Plot view axis labels.
	 */
	public static final String LABEL_PLOTVIEW_XAXIS = Messages.getString("rt.PlotView.xlabel"); //$NON-NLS-1$
	public static final String LABEL_PLOTVIEW_YAXIS = Messages.getString("rt.PlotView.ylabel"); //$NON-NLS-1$
	/**
	 * Labels for the preference page controls, whose names match the PREFERENCE_ keys further
	 * down; for example, LABEL_PREFERENCE_HISTOGRAM_BUCKETS matches PREFERENCE_HISTOGRAM_BUCKETS.
	 */
	public static final String LABEL_PREFERENCE_CUSTOMSTORE = Messages.getString("rt.DiagnosticsPreferencePage.custom.filelocation"); //$NON-NLS-1$
	public static final String LABEL_PREFERENCE_CUSTOMSTORE_BROWSE = Messages.getString("rt.DiagnosticsPreferencePage.browse.label"); //$NON-NLS-1$
	public static final String LABEL_PREFERENCE_HISTOGRAM_BUCKETS = Messages.getString("rt.DisplayerPreferencePage.histogram.divisions"); //$NON-NLS-1$
	public static final String LABEL_PREFERENCE_OUTLIERS_TO_SHOW = Messages.getString("rt.DisplayerPreferencePage.plot.outliers"); //$NON-NLS-1$
	public static final String LABEL_PREFERENCE_HISTOGRAM_LOGARITHMIC = Messages.getString("rt.DisplayerPreferencePage.histogram.showlogarithmic"); //$NON-NLS-1$
	public static final String LABEL_PREFERENCE_HISTOGRAM_OMITEMPTY = Messages.getString("rt.DisplayerPreferencePage.histogram.omitemptybars"); //$NON-NLS-1$
	public static final String LABEL_PREFERENCE_PLOT_LOGARITHMIC = Messages.getString("rt.DisplayerPreferencePage.plot.showlogarithmic"); //$NON-NLS-1$

	/**
	 * Confirmation message bodies for the action, badfile, nofile and directory cases.
	 */
	public static final String MESSAGE_CONFIRMER_ACTION = Messages.getString("rt.ControllerView.confirmer.action.message"); //$NON-NLS-1$
	public static final String MESSAGE_CONFIRMER_BADFILE = Messages.getString("rt.ControllerView.confirmer.badfile.message"); //$NON-NLS-1$
	public static final String MESSAGE_CONFIRMER_NOFILE = Messages.getString("rt.ControllerView.confirmer.nofile.message"); //$NON-NLS-1$
	public static final String MESSAGE_CONFIRMER_DIRECTORY = Messages.getString("rt.ControllerView.confirmer.directory.message"); //$NON-NLS-1$

	/**
	 * Summary view labels for the determinism score and the basic statistics of the sample.
	 */
	public static final String LABEL_SUMMARY_DETERMINISM = Messages.getString("rt.SummaryView.label.score");	 //$NON-NLS-1$
	public static final String LABEL_SUMMARY_MAX = Messages.getString("rt.SummaryView.label.max");	 //$NON-NLS-1$
	public static final String LABEL_SUMMARY_MEAN = Messages.getString("rt.SummaryView.label.mean");	 //$NON-NLS-1$
	public static final String LABEL_SUMMARY_MEDIAN = Messages.getString("rt.SummaryView.label.median");	 //$NON-NLS-1$
	public static final String LABEL_SUMMARY_MIN = Messages.getString("rt.SummaryView.label.min");	 //$NON-NLS-1$
	public static final String LABEL_SUMMARY_STDDEV = Messages.getString("rt.SummaryView.label.stddev");	 //$NON-NLS-1$
	public static final String LABEL_SUMMARY_TOTAL = Messages.getString("rt.SummaryView.label.total");	 //$NON-NLS-1$
	/**
	 * Labels read from the moremethodmatches and lowsample keys of the summary view.
	 */
	public static final String LABEL_SUMMARY_MULTIPLE_MATCHED = Messages.getString("rt.SummaryView.label.moremethodmatches");	 //$NON-NLS-1$
	public static final String LABEL_SUMMARY_LOW_SAMPLE = Messages.getString("rt.SummaryView.label.lowsample");	 //$NON-NLS-1$
	/**
	 * Four score wordings, declared from best to worst.
	 */
	public static final String LABEL_SUMMARY_SCORE_VERY_GOOD = Messages.getString("rt.SummaryView.score.verygood");	 //$NON-NLS-1$
	public static final String LABEL_SUMMARY_SCORE_GOOD = Messages.getString("rt.SummaryView.score.good");	 //$NON-NLS-1$
	public static final String LABEL_SUMMARY_SCORE_BAD = Messages.getString("rt.SummaryView.score.bad");	 //$NON-NLS-1$
	public static final String LABEL_SUMMARY_SCORE_VERY_BAD = Messages.getString("rt.SummaryView.score.verybad");	 //$NON-NLS-1$

	public static final String PREFERENCE_CUSTOM_STORE = ""; //$NON-NLS-1$
	/**
	 * Preference keys are literal, case-sensitive strings. Histogram.divisions and
	 * histogram.showlogarithmic differ in their first letter, so any code must copy a key exactly
	 * as written here to reach the same stored value.
	 */
	public static final String PREFERENCE_HISTOGRAM_BUCKETS = "Histogram.divisions"; //$NON-NLS-1$
	public static final String PREFERENCE_HISTOGRAM_LOGARITHMIC = "histogram.showlogarithmic"; //$NON-NLS-1$
	public static final String PREFERENCE_HISTOGRAM_OMITEMPTY = "Histogram.omitempty"; //$NON-NLS-1$
	public static final String PREFERENCE_PLOT_LOGARITHMIC = "Plotview.showlogarithmic"; //$NON-NLS-1$
	/**
	 * Key for the outlier count; unlike the other display keys, it has no matching default in
	 * RTDefaults.
	 */
	public static final String PREFERENCE_OUTLIERS_TO_SHOW = "Plotview.outliers"; //$NON-NLS-1$

	/**
	 * Texts for the outlier analysis output: the data and recommendation headings, then the
	 * summary and threads texts.
	 */
	public static final String RTOA_DATA_LABEL = Messages.getString("rt.data.label"); //$NON-NLS-1$
	public static final String RTOA_RECOMMENDATION_LABEL = Messages.getString("rt.recommendation.label"); //$NON-NLS-1$
	public static final String RTOA_SUMMARY = Messages.getString("rt.outlier.summary");
	public static final String RTOA_THREADS = Messages.getString("rt.outlier.threads");

	/**
	 * Unit names for time values, from clock cycles to milliseconds, plus a generic time label.
	 */
	public static final String UNIT_CLOCKCYCLES = Messages.getString("Units.clockcycles"); //$NON-NLS-1$
	public static final String UNIT_MICROSECONDS = Messages.getString("Units.micros"); //$NON-NLS-1$
	public static final String UNIT_MILLISECONDS = Messages.getString("Units.milliseconds"); //$NON-NLS-1$
	public static final String UNIT_NANOSECONDS = Messages.getString("Units.nanos"); //$NON-NLS-1$
	public static final String UNIT_TIME = Messages.getString("Units.time"); //$NON-NLS-1$

	/**
	 * Read from the rt.missing key; this is a separate field from LABEL_NO_DATA, so the two texts
	 * can differ.
	 */
	public static final String MISSING_DATA = Messages.getString("rt.missing"); //$NON-NLS-1$
}
