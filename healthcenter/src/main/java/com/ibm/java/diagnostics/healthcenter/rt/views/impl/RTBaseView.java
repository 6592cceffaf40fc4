/*
 * Abstract base for real-time views that turn JVM trace points into plot, histogram, summary and
 * outlier data. A view is built from a properties set or from explicit values, then initialize()
 * attaches the axes, the shared outlier builder and the session preferences and marks it enabled.
 * The base class only ever clears dataInitialized, so a subclass must set it and supply generators
 * through setDataGenerators before the data getters return anything. getSummary asks every
 * registered view, through getThreadActivityDuring, to explain each outlier. resetView returns the
 * view to the disabled, uninitialised state.
 */
package com.ibm.java.diagnostics.healthcenter.rt.views.impl;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringData;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TableDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TableDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.healthcenter.environment.EnvironmentData;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetaData;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracedThread;
import com.ibm.java.diagnostics.healthcenter.rt.RTViewController;
import com.ibm.java.diagnostics.healthcenter.rt.SessionPreferences;
import com.ibm.java.diagnostics.healthcenter.rt.data.HistogramDataGenerator;
import com.ibm.java.diagnostics.healthcenter.rt.data.PlotData;
import com.ibm.java.diagnostics.healthcenter.rt.data.PlotDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.rt.data.SummaryDataGenerator;
import com.ibm.java.diagnostics.healthcenter.rt.util.ThreadActivityData;
import com.ibm.java.diagnostics.healthcenter.rt.views.Messages;
import com.ibm.java.diagnostics.healthcenter.rt.views.RTView;
import com.ibm.java.diagnostics.healthcenter.rt.views.RTViewRegistry;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * See RTView interface for method Javadoc.
 * See subclasses for view specific details.
 *
 */
public abstract class RTBaseView implements RTView {

	/**
	 * Appended to an outlier line when no thread activity, blockage or processor saturation
	 * explains it.
	 */
	private static final String noReason = Messages.getString("BaseView.reason.not.found"); //$NON-NLS-1$
	/**
	 * MessageFormat pattern that getSummary fills with the activity lists of the other threads.
	 */
	private static final String processorsBusy = Messages.getString("all.processors.occupied"); //$NON-NLS-1$
	protected static final String badParam = Messages.getString("rt.ViewParse.error"); //$NON-NLS-1$
	protected static final String nullParam = Messages.getString("rt.NullParam.error"); //$NON-NLS-1$
	protected static final String invalidParam = Messages.getString("rt.InvalidParam.error"); //$NON-NLS-1$
	protected static final String idAttribute = Messages.getString("rt.view.attribute.id"); //$NON-NLS-1$
	protected static final String nameAttribute = Messages.getString("rt.view.attribute.name"); //$NON-NLS-1$
	protected static final String entryAttribute = Messages.getString("rt.view.attribute.entry"); //$NON-NLS-1$
	protected static final String exitAttribute = Messages.getString("rt.view.attribute.exit"); //$NON-NLS-1$
	protected static final String infoAttribute = Messages.getString("rt.view.attribute.info"); //$NON-NLS-1$
	protected static final String attributesAttribute = Messages.getString("rt.view.attributes"); //$NON-NLS-1$
	/**
	 * Column headings for getTabularSummary, where each row is a measure name and its value.
	 */
	private static final String [] TABLE_HEADINGS = new String [] {Messages.getString("rt.measure"), Messages.getString("rt.value") };	 //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * True only between initialize() and resetView(); most getters return null while false.
	 */
	protected boolean enabled = false;
	protected String viewId;
	private HistogramDataGenerator histogramDataGenerator;
	protected PlotData plotData = null;
	private SummaryDataGenerator summaryDataGenerator;
	protected String displayName;
	private String description; 
	protected DataBuilder outlierData;
	protected String infoPrefix;
	protected String infoSuffix;
	protected AxisPair axisPair;
	protected AxisPair histogramAxis;
	/**
	 * Never set to true in this class; a subclass sets it once its generators and plot data exist.
	 */
	protected boolean dataInitialized;
	protected SessionPreferences sessionPrefs;
	private boolean isSystem;
	/**
	 * Changed only through alterUseCount, which adds the given delta.
	 */
	protected int useCount;
	
	
	/**
	 * @param viewId
	 *            the id string for this view
	 * @param properties
	 *            the properties which define this view
	 * @throws BadViewException
	 *             if the viewId or properties parameter is null, or the
	 *             properties are missing the name attribute
	 */
	protected RTBaseView(String viewId, Properties properties, boolean isSystem)
			throws BadViewException {
		// The id prefixes every property key read below, so an id of "gc" reads "gc.name",
		// "gc.description", "gc.infoprefix" and "gc.infosuffix".
		this.viewId = viewId;
		if (this.viewId == null)
			throw new BadViewException(MessageFormat.format(nullParam, idAttribute));
		if (properties == null) {
			throw new BadViewException(MessageFormat.format(nullParam, attributesAttribute));
		}
		this.isSystem = isSystem;
		// The name is the one required property; a missing name aborts construction with
		// BadViewException.
		displayName = properties.getProperty(viewId + ".name"); //$NON-NLS-1$
		if (displayName == null) {
			throw new BadViewException(MessageFormat.format(badParam, nameAttribute));
		}
		// A missing description becomes an empty string, while the info prefix and suffix may stay
		// null.
		description = properties.getProperty(viewId + ".description"); //$NON-NLS-1$
		if (description == null) {
			description = ""; //$NON-NLS-1$
		}
		infoPrefix = properties.getProperty(viewId + ".infoprefix"); //$NON-NLS-1$
		infoSuffix = properties.getProperty(viewId + ".infosuffix"); //$NON-NLS-1$
		useCount = 0;
	}

	/**
	 * Initialises protected variables. Should only be
	 * called by subclasses.
	 * 
	 * @param displayName
	 * @param viewId
	 * @param description
	 * @throws BadViewException
	 */
	protected RTBaseView(String viewId, String displayName, String description,
			boolean isSystem) throws BadViewException {
		// Same id and name checks as the properties constructor, but the info prefix and suffix
		// always start as null.
		if (viewId == null)
			throw new BadViewException(MessageFormat.format(nullParam, idAttribute));
		if (displayName == null)
			throw new BadViewException(MessageFormat.format(nullParam, nameAttribute));

		this.viewId = viewId;
		this.displayName = displayName;
		this.description = description;
		if (this.description == null) {
			this.description = ""; //$NON-NLS-1$
		}
		this.infoPrefix = null;
		this.infoSuffix = null;
		this.isSystem = isSystem;
		this.useCount = 0;
	}
	
	public boolean enabled() {
		return enabled;
	}

	public abstract int getType();

	public String getDescription() {
		return description;
	}
	
	public String getDisplayName() {
		return displayName;
	}	
	
	/**
	 * Requires setDataGenerators to have supplied a histogram generator before dataInitialized was
	 * set.
	 */
	public TwoDimensionalData getHistogramPlotData() {
		if (enabled && dataInitialized) {
			return histogramDataGenerator.getPlotData();
		}
		return null;
	}	
	
	public String getId() {
		return viewId;
	}
	
	
	
	public String getInfoPrefix() {
		return infoPrefix;
	}

	public String getInfoSuffix() {
		return infoSuffix;
	}	
	
	/**
	 * Always returns three slots, and unused slots stay null. Slot 0 holds the general message,
	 * slot 1 the VM support or reset hint, and slot 2 the trace options advice. An unsupported VM
	 * returns early, so slot 2 is only filled for a supported VM and a non-system view.
	 */
	public String[] getMissingDataAdvice() {
		String [] messages = new String[3];
		
		messages[0] = Messages.getString("rt.nodata");			 //$NON-NLS-1$
		
		if (enabled && !dataInitialized) {
			RTViewController controller = RTViewController
					.getInstance();
			if (!controller.isSupportedVM()) {
				messages[1] = Messages.getString("rt.support.statement"); //$NON-NLS-1$
				return messages;
			}
			
			if (!this.isSystemView()) {
			messages[2] = MessageFormat.format(Messages.getString("rt.command.options.advice"), getTraceSpecificationString());	 //$NON-NLS-1$
			}
		} else if (enabled && dataInitialized) {
			// The data exists but none of it falls inside the current x-axis bounds, so the
			// message names whichever bounds are set.
			XDataAxis emptyAxis = axisPair.getXAxis();
			DataPoint maxX = emptyAxis.getMaximumBound();
			DataPoint minX = emptyAxis.getMinimumBound();
			if (minX != null && maxX != null){
				String maxStr = maxX.formatXWithUnits();
				// The minimum is formatted without units because the maximum that follows it in
				// the message carries them.
				String minStr = minX.formatX();
				messages[0] = MessageFormat.format(Messages.getString("rt.no.data.found.from.to"), minStr, maxStr);		 //$NON-NLS-1$
			} else if (minX != null) {
				String minStr = minX.formatXWithUnits();
				messages[0] = MessageFormat.format(Messages.getString("rt.no.data.found.after"), minStr); //$NON-NLS-1$
			} else if (maxX != null) {
				String maxStr = maxX.formatXWithUnits();
				messages[0] = MessageFormat.format(Messages.getString("rt.no.data.found.before"), maxStr); //$NON-NLS-1$
			}
			messages[1] = Messages.getString("rt.double.click.to.reset"); //$NON-NLS-1$
		}
		
		return messages;
	}
	
	public PlotData getPlotData() {
		if (enabled && dataInitialized) {
			// Plot data that exists but holds no points is reported as null, just like
			// uninitialised data.
			if (plotData.isEmpty())
				return null;
			return plotData;
		} else {
			return null;
			
		}
	}
	
	/**
	 * Returns null unless the view is enabled and initialised, has a summary generator, and that
	 * generator yields a detailed summary.
	 */
	public StructuredStringData getSummary(EnvironmentData edata, boolean includeOutliers) {
		if (enabled && dataInitialized) {
			if (summaryDataGenerator != null) {
				StructuredStringDataBuilder detailedSummary = summaryDataGenerator.getDetailedSummary();
				if (detailedSummary != null) {
					// Recommendations are added only when the last determinism score is below 80:
					// a score of 75 adds them, while 80 does not.
					if (summaryDataGenerator.getLastDeterminismScore() < 80) {
						String [] reccos = getRecommendations(edata);
						if (reccos != null) {
							for (int i = 0 ; i < reccos.length ; i++) {
								detailedSummary.addInformation(reccos[i]);
							}
						}
					}	
					if (!includeOutliers) {
						return detailedSummary;
					}
					DataPointBuilder[] outliers = summaryDataGenerator.getOutliers();
					if (outliers != null) {
						RTViewRegistry  registry = RTViewRegistry.getInstance();
						List<RTView> list = registry.getViewList();
						// The counter advances for null entries too, so numbering follows array
						// positions. Entries 0, 1 and 2 with entry 1 null produce lines "Outlier
						// 1" and "Outlier 3".
						int outlierNo = 1;
						for (int i = 0 ; i < outliers.length; i++){
							StringBuilder head = new StringBuilder(512); 
							head.append("Outlier " + outlierNo + " : "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							if (outliers[i] != null){
								boolean addComma = false;
								boolean foundReason = false;
								// Every view in the registry, this one included, contributes what
								// its own trace data shows during the outlier's time span.
								ThreadActivityData activityData = new ThreadActivityData((PlotDataPointImpl)outliers[i]);
								for (Iterator<RTView> it = list.iterator(); it.hasNext();) {
									RTView view = it.next();
									view.getThreadActivityDuring(activityData);
								}
								
								
								if (activityData.wasActive()) {
									List<String> currentThreadsActivity = activityData.getCurrentThreadActivity();
									head.append(currentThreadsActivity.toString());
									addComma = true;
									foundReason = true;
								}
									
								if (activityData.wasBlocked()) {
									List<String> blockages = activityData.getBlockages();
									if (addComma) {
										head.append(","); //$NON-NLS-1$
									}
									head.append(blockages.toString());
									foundReason = true;
								}
									
								if (activityData.otherThreadsActive()) {
									Map<String, LinkedList<String>> otherThreadActivity = activityData.getOtherThreadActivity();
									// Other threads count as a reason only when at least as many
									// threads were active as there are processors; for example, 4
									// active threads on 4 processors qualifies, and 3 does not.
									if (otherThreadActivity.size() >= RTViewController.getInstance().getNumberOfProcessors()) {
										head.append(MessageFormat.format(processorsBusy, otherThreadActivity.values().toString()));								
										foundReason = true;
									}
								} 
								if (!foundReason) {
									head.append(noReason);
								} 
									
								detailedSummary.addInformation(head.toString());
							}
							outlierNo++;
						}
					}					
					return detailedSummary;
				}
				return null;
			}
		}
		
		
		return null;
	}

	/**
	 * @return the tracepoint specification string for this view
	 */
	protected abstract String getTraceSpecificationString();

	public abstract void handleTracePoint(DynamicSource source, TraceMetaData metaData, TracePoint tracePoint, DataBuilder outlierData, OutputProperties outputProperties);

	/**
	 * Must be called before the view produces data. A null argument throws before any field
	 * changes, so a failed call leaves the earlier state intact.
	 */
	public void initialize(AxisPair axisPair, AxisPair histogramAxis, DataBuilder outlierData, SessionPreferences prefs) throws NullPointerException{
		if (axisPair == null || histogramAxis == null || outlierData == null || prefs == null) {
			throw new NullPointerException("Null arguments"); //$NON-NLS-1$
		}
		this.axisPair = axisPair;
		this.histogramAxis = histogramAxis;
		this.outlierData = outlierData;
		this.sessionPrefs = prefs;
		enabled = true;
		// Re-initialising discards the initialised state until the subclass builds data again
		// against the new axes.
		dataInitialized = false;
	}
	
	public final boolean isSystemView() {
		return isSystem;
	}

	public void setAsSystemView(boolean isSystem) {
		this.isSystem = isSystem;
	}
	
	public void setInfoPrefix(String infoPrefix) {
		this.infoPrefix = infoPrefix;
	}
	
	public void setInfoSuffix(String infoSuffix) {
		this.infoSuffix = infoSuffix;
	}
	
	public void destroy() {
		// Cleanup runs only when data was built. It removes this view's outlier series, which is
		// keyed by display name.
		if (enabled && dataInitialized) {	
			histogramDataGenerator.destroy();
			outlierData.removeData(displayName);
		}
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public TableDataBuilder getTabularSummary() {
		if (enabled && dataInitialized) {
			// Rows are added in HashMap iteration order, so their order is not fixed.
			HashMap<String, String> map = summaryDataGenerator.getTableData();
			if (map == null)
				return null;
			TableDataBuilder td = new TableDataImpl(getDisplayName() + " Summary", TABLE_HEADINGS); //$NON-NLS-1$
			
			for (Iterator<Map.Entry<String, String>> j = map.entrySet().iterator(); j.hasNext();) {
				Map.Entry<String, String> e = j.next();
				String measure = e.getKey();
				String value = e.getValue();
				td.addRow(new Object [] {measure, value});				
			}	 
			return td;
		}
		return null;
	}

	/**
	 * Unlike getTabularSummary, this does not check enabled or dataInitialized; it relies only on
	 * a generator being present.
	 */
	public HashMap<String, String> getSummaryMap() {
		if (summaryDataGenerator != null) {
			return summaryDataGenerator.getTableData();
		}
		return null;
	}

	/**
	 * Drops every generator and reference supplied by initialize or setDataGenerators. Identity
	 * fields such as the id, name and use count are kept, so the view can be initialised again.
	 */
	public void resetView() {
		plotData  = null;
		histogramDataGenerator = null;
		summaryDataGenerator = null;
		axisPair = null;
		histogramAxis = null;
		outlierData = null;
		sessionPrefs = null;
		enabled = false;
		dataInitialized = false;	
	}
	
	public double getDeterminismScore() {
		if (summaryDataGenerator != null) {
			return summaryDataGenerator.getDeterminismScore();
		}
		// A value of -1.0 signals that no summary generator exists.
		return -1.0;
	}
	
	public String toString() {
		return displayName;
	}
	
	public abstract void handleMissingData(DynamicSource source, TraceMetaData metaData, TracedThread thread, 
			double missingBy, int totalTracepoints, DataBuilder outlierData, OutputProperties outputProperties);

	/**
	 * Writes the same keys that the properties constructor reads, prefixed with useId, plus the
	 * type. This lets a view be rebuilt from the result. The null prefix and suffix are skipped
	 * because Properties rejects null values.
	 */
	public void addViewAttributes(String useId, Properties properties) {
		properties.put(useId + ".name", displayName ); //$NON-NLS-1$
		properties.put(useId + ".description", description ); //$NON-NLS-1$
		properties.put(useId + ".type", Integer.toString(getType()) ); //$NON-NLS-1$
		if (infoPrefix != null) {
			properties.put(useId + ".infoprefix", infoPrefix ); //$NON-NLS-1$
		}
		if (infoSuffix != null) {
			properties.put(useId + ".infosuffix", infoSuffix ); //$NON-NLS-1$
		}
	}

	public abstract String[] getRecommendations(EnvironmentData edata);
	public abstract void getThreadActivityDuring(ThreadActivityData activityData);
	
	public String getTitle() {
		return displayName;
	}

	/**
	 * Pass a negative delta to decrement; the count is not kept from going below zero.
	 */
	public void alterUseCount(int i) {
		useCount += i;
	}

	public int getUseCount() {
		return useCount;
	}

	public void setViewId(String newId) {
		this.viewId = newId;
	}

	/**
	 * Like getSummaryMap, this depends only on a summary generator being present, not on the
	 * enabled state.
	 */
	public PlotDataPointImpl[] getOutliers() {
		if (summaryDataGenerator != null) {
			return summaryDataGenerator.getOutliers();
		}
		return null;
	}

	public void refreshData() {
		// Both generators are refreshed together, so both must have been set before
		// dataInitialized became true.
		if (enabled && dataInitialized) {
			this.histogramDataGenerator.refresh();
			this.summaryDataGenerator.refresh();
		}
	}

	/**
	 * Subclasses call this before setting dataInitialized, because the histogram, summary, refresh
	 * and destroy paths dereference these generators without a null check.
	 */
	protected void setDataGenerators(HistogramDataGenerator hDataGen,
			SummaryDataGenerator sDataGen) {
		histogramDataGenerator = hDataGen;
		summaryDataGenerator = sDataGen;
	}
}
