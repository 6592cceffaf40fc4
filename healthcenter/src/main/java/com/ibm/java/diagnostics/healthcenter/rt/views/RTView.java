package com.ibm.java.diagnostics.healthcenter.rt.views;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringData;
import com.ibm.java.diagnostics.common.datamodel.data.TableDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.healthcenter.environment.EnvironmentData;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetaData;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracedThread;
import com.ibm.java.diagnostics.healthcenter.rt.SessionPreferences;
import com.ibm.java.diagnostics.healthcenter.rt.data.PlotData;
import com.ibm.java.diagnostics.healthcenter.rt.data.PlotDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.rt.util.ThreadActivityData;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.util.Properties;

/**
 * A view over trace data that turns trace points into plot data, summaries and outliers; getType
 * returns one of the TYPE_ constants.
 */
public interface RTView {
	/*
	 * Attribute name suffixes for each subview
	 */
	public static final String ATTR_TYPE = ".type";
	/**
	 * These suffixes are appended to a view id to form property keys, e.g. "id" plus ".name" gives
	 * "id.name".
	 */
	public static final String ATTR_DESCRIPTION=".description";
	public static final String ATTR_INFOPREFIX= ".infoprefix";
	public static final String ATTR_INFOSUFFIX=".infosuffix";
	public static final String ATTR_NAME = ".name";
	
	/**
	 * Values returned by getType; they match the numbers listed in its documentation, so keep both
	 * in step.
	 */
	public static final int TYPE_METHOD = 1;
	public static final int TYPE_TP = 2;
	public static final int TYPE_COMPOSITE = 3;
  
	/**
	 * @return Indicates whether this view has been enabled/selected
	 */
	public boolean enabled();
	
	/**
	 * @return 1: View represents method entries and exits, 2: View represents user tracepoint data, 3: View is a composite of multiple tracepoint types
	 */
	public int getType();
	
	/**
	 * @return Internal string description for viewing in the console or debugger
	 */
	public String getDescription();
	
	/**
	 * @return User presentable string for this view
	 */
	public String getDisplayName();
	
	/**
	 * @return Data describing the histogram plot for this view
	 */
	public TwoDimensionalData getHistogramPlotData();
	
	/**
	 * @return The id of this view. This normally equates to the method name of user tracepoint handled by this view.
	 */
	public String getId();
	
	/**
	 * @return A prefix, for user visible labels/descriptions, that will indicate specific nature of data handled by this view
	 */
	public String getInfoPrefix();
	
	/**
	 * @return A suffix, for user visible labels/descriptions, that will indicate specific nature of data handled by this view
	 */
	public String getInfoSuffix();
	
	/**
	 * @return Advice to show when data is missing for this view
	 */
	public String[] getMissingDataAdvice();
	
	/**
	 * @return A structure describing the plot data of this view
	 */
	public PlotData getPlotData();
	
	/**
	 * @return A structured summary of this view
	 */
	public StructuredStringData getSummary(EnvironmentData environmentData, boolean flag);
	
  /**
   * Handle a single tracepoint for this view
   */
	public void handleTracePoint(DynamicSource ds, TraceMetaData metadata, TracePoint tp, DataBuilder plotData, OutputProperties outputProperties);
	
	/**
	 * Called for a thread with no trace points in a period; samplesSinceLastReport tells how many
	 * samples passed without a report.
	 */
	public void handleMissingData(DynamicSource ds, TraceMetaData metadata, TracedThread tt, double startTime, int samplesSinceLastReport, DataBuilder plotData, OutputProperties outputProperties);
	
	/**
	 * Sets up the axes, outlier sink and preferences before trace points are handled.
	 */
	public void initialize(AxisPair plotAxisPair, AxisPair outlierAxisPair, DataBuilder outliers, SessionPreferences preferences);
	
	public boolean isSystemView();
	
	public void setDescription(String shortDescription);
	
	public void destroy();
	
	public TableDataBuilder getTabularSummary();
	
	public void resetView();
	
	public double getDeterminismScore();
	
	/**
	 * Adds this view's attributes to mainProperties under keys built from id and the ATTR_
	 * suffixes.
	 */
	public void addViewAttributes(String id, Properties mainProperties);
	
	/**
	 * Fill in the activity of the thread of interest during its data point
	 * @param threadActivity A structure that describes the thread of interest and collects its activity
	 */
	public void getThreadActivityDuring(ThreadActivityData threadActivity);
	
	/**
	 * Adjusts the use count by n, which may be negative to release a use.
	 */
	public void alterUseCount(int n);
	
	public int getUseCount();
	
	public PlotDataPointImpl[] getOutliers();
	
	public void refreshData();

	public String getTitle();
}
