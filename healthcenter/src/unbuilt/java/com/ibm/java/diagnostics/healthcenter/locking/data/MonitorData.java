/*
 * Keeps the time series of lock statistics for one monitor and turns them into a single table row.
 * Each call to addMonitorMetrics takes cumulative readings and appends to each named series only
 * the change since that series' running total, creating the series on its first non-zero change.
 * toObject and toArray read the totals back, directly or as ratios, in columnTitles order, which
 * LockingTableRowImpl also uses to find columns. Series ids are the metric label followed by this
 * object's label, and the object removes itself from its parent once no series holds data.
 */
package com.ibm.java.diagnostics.healthcenter.locking.data;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisPairImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.locking.LockingLabels;

import java.text.MessageFormat;
import java.util.logging.Logger;

public class MonitorData extends DataImpl {
	private final static Logger TRACE = LogFactory.getTrace(MonitorData.class);
	private static final String MONITOR_NAME_LABEL = LockingLabels.MONITOR_NAME_LABEL;
	/**
	 * Order must match the case numbers in toObject, since toArray fills cell i from toObject(i)
	 * and table rows find cells by title position.
	 */
	private static final String[] columnTitles = new String[] {
		LockingLabels.PERCENT_MISS_LABEL,
		LockingLabels.GETS_LABEL,
		LockingLabels.NONRECURSIVE_LABEL,
		LockingLabels.SLOW_LABEL,
		LockingLabels.RECURSIVE_LABEL,
		LockingLabels.TIER2_LABEL,
		LockingLabels.TIER3_LABEL,
		LockingLabels.PERCENT_UTIL_LABEL,
		LockingLabels.AVERAGE_HOLD_TIME_LABEL,
		MONITOR_NAME_LABEL,
	};

	/**
	 * Time axis shared by every series; findOrCreateData puts the event counts on countAxis and
	 * the interval and hold times on cyclesAxis.
	 */
	private final XDataAxis xAxis;
	private YDataAxis countAxis;
	private final YDataAxis cyclesAxis;
	private final OutputProperties props;

	public MonitorData(String location, OutputProperties props,XDataAxis xAxis, YDataAxis countAxis,
			YDataAxis cyclesAxis) {
		super(location);
		this.xAxis = xAxis;
		this.countAxis = countAxis;
		this.cyclesAxis = cyclesAxis;
		this.props = props;
	}

	/**
	 * Tries the monitor-specific id (label plus this monitor's label) first and falls back to the
	 * id as given, so callers may pass either form.
	 */
	@Override
	public DataBuilder getData(String id) {
		DataBuilder found = super.getData(constructId(id));
		if (found == null) {
			return super.getData(id);
		}
		return found;
	}

	/**
	 * Age and target are not used: this monitor drops itself from its parent as soon as none of
	 * its series holds data.
	 */
	@Override
	protected void evaluateDataForDeletion(double suspectAge, String target) {
		if (isEmpty()) {
			getParent().removeData(id);
		}
	}

	/**
	 * Same rule as deletion; the timestamp plays no part, only emptiness decides.
	 */
	@Override
	protected void evaluateDataForTruncation(double oldestTimestamp) {

		if (isEmpty()) {
			getParent().removeData(id);
		}
	}

	/**
	 * Same two-step lookup as getData, applied to top-level data.
	 */
	@Override
	public DataBuilder getTopLevelData(String label) {
		DataBuilder found = super.getTopLevelData(constructId(label));
		if (found == null) {
			return super.getTopLevelData(label);
		}
		return found;
	}

	/**
	 * Empty with no children or when every child reports empty; one non-empty series is enough to
	 * keep the monitor.
	 */
	public boolean isEmpty() {
		Data[] data = getChildren();
		if (data == null || data.length == 0) {
			return true;
		}
		for (Data d : data) {
			if (!d.isEmpty())
				return false;
		}
		return true;
	}

	/**
	 * Returns a copy so callers cannot reorder or change the shared column titles.
	 */
	public static String[] getColumnTitles() {
		String[] tempColumnTitles = new String[columnTitles.length];
		System.arraycopy(columnTitles, 0, tempColumnTitles, 0,
				columnTitles.length);
		return tempColumnTitles;

	}

	/**
	 * Null for an empty monitor so callers can skip it; otherwise one cell per column title.
	 */
	public Object[] toArray() {
		if (isEmpty()) {
			return null;
		}
		int numberOfColumns = columnTitles.length;
		Object[] objectArray = new Object[numberOfColumns];
		for (int i = 0; i < numberOfColumns; i++) {
			objectArray[i] = toObject(i);
		}
		return objectArray;
	}

	public void addMonitorMetrics(MonitorMetrics metrics,
			int sequenceNumber) {
		/*
		 * The x-axis for all metrics is time (in milliseconds)
		 */
		double timeMillis = metrics.getTimeMillis();
		
		// Each reading is treated as a cumulative value; the subtractions below turn it into an
		// increment for this sample.
		double intervalTime = metrics.getIntervalTime();
		double getsCount = metrics.getGets();
		double nonRecursiveCount = metrics.getNonRecursive();
		double slowCount = metrics.getSlow();
		double recursiveCount = metrics.getRecursive();
		double tier2Count = metrics.getTier2();
		double tier3Count = metrics.getTier3();
			
		// Total hold time is the average hold time times the non-recursive count
		double holdTime = metrics.getAverageHoldTime()*nonRecursiveCount;
		// Each metric stores only the increase over the running total
		addMonitorMetric(LockingLabels.INTERVAL_TIME_LABEL, sequenceNumber, timeMillis, intervalTime - getTotalY(LockingLabels.INTERVAL_TIME_LABEL));
		// Example: with 100 gets already stored and a reading of 130, a point of 30 is added; a
		// repeat reading of 130 gives 0 and adds nothing. Each label's total is read before its
		// own point is added, so the order of these calls does not change any increment.
		addMonitorMetric(LockingLabels.GETS_LABEL, sequenceNumber, timeMillis, getsCount - getTotalY(LockingLabels.GETS_LABEL));
		addMonitorMetric(LockingLabels.NONRECURSIVE_LABEL, sequenceNumber, timeMillis, nonRecursiveCount - getTotalY(LockingLabels.NONRECURSIVE_LABEL));
		addMonitorMetric(LockingLabels.SLOW_LABEL, sequenceNumber, timeMillis, slowCount - getTotalY(LockingLabels.SLOW_LABEL));
		addMonitorMetric(LockingLabels.RECURSIVE_LABEL, sequenceNumber, timeMillis, recursiveCount - getTotalY(LockingLabels.RECURSIVE_LABEL));
		addMonitorMetric(LockingLabels.TIER2_LABEL, sequenceNumber, timeMillis, tier2Count - getTotalY(LockingLabels.TIER2_LABEL));
		addMonitorMetric(LockingLabels.TIER3_LABEL, sequenceNumber, timeMillis, tier3Count - getTotalY(LockingLabels.TIER3_LABEL));
		// Example: average hold time 2.5 with 40 non-recursive gets gives 100, and only the change
		// from the stored hold-time total is added.
		addMonitorMetric(LockingLabels.HOLD_TIME_LABEL, sequenceNumber, timeMillis, holdTime - getTotalY(LockingLabels.HOLD_TIME_LABEL));
	}

	/**
	 * Index must be 0 to 9, matching columnTitles; numeric cells are boxed Doubles, which
	 * LockingTableRowImpl casts back, and cell 9 is this monitor's label.
	 */
	public Object toObject(int index) {
		switch (index) {
		case 0: // % Missed
			// Example: 5 slow of 200 non-recursive gives 2.5; with no non-recursive total the
			// result is 0.
			double missPercentage = getTotalsRatio(LockingLabels.SLOW_LABEL, LockingLabels.NONRECURSIVE_LABEL) * 100;
			return missPercentage;
		case 1: // Gets
			double gets = getTotalY(LockingLabels.GETS_LABEL);
			return gets;
		case 2: // Non-recursive
			double nonrecursive = getTotalY(LockingLabels.NONRECURSIVE_LABEL);
			return nonrecursive;
		case 3: // Slow
			double slow = getTotalY(LockingLabels.SLOW_LABEL);
			return slow;
		case 4: // Recursive
			double recursive = getTotalY(LockingLabels.RECURSIVE_LABEL);
			return recursive;
		case 5: // Tier 2
			double tier2 = getTotalY(LockingLabels.TIER2_LABEL);
			return tier2;
		case 6: // Tier 3
			double tier3 = getTotalY(LockingLabels.TIER3_LABEL);
			return tier3;
		case 7: // % Utilisation
			// Share of the summed interval time spent holding the lock, e.g. hold total 50 over
			// interval total 1000 gives 5.
			double utilisationPercentage = getTotalsRatio(LockingLabels.HOLD_TIME_LABEL, LockingLabels.INTERVAL_TIME_LABEL) * 100;
			return utilisationPercentage;
		case 8: // Average Hold Time
			// Total hold time over total non-recursive gets gives the average across all samples,
			// not just the latest one.
			double averageHoldTime = getTotalsRatio(LockingLabels.HOLD_TIME_LABEL, LockingLabels.NONRECURSIVE_LABEL);
			return averageHoldTime;
		case 9: // Monitor Name
			return getLabel();
		default:
			throw new IndexOutOfBoundsException(Messages.getString("MonitorData.invalid.index")); //$NON-NLS-1$
		}
	}

	private void addMonitorMetric(String label,
			int sequenceNumber, double x, double y) {
		// A zero change adds no point, and since the lookup below creates missing series, this
		// also stops a series being made for a metric that has not moved.
		if (y == 0) {
			return;
		}
		TwoDimensionalData twoDimensionalData = getTwoDimensionalData(label);
		// Only a warning: with a null result neither branch below runs, so the point is dropped.
		if (twoDimensionalData == null) {
			String template = Messages.getString("MonitorData.could.not.find.monitoring.data"); //$NON-NLS-1$
			String message = MessageFormat.format(template, label);
			TRACE.warning(message);
		}
		if (twoDimensionalData instanceof TwoDimensionalDataBuilder) {
			TwoDimensionalDataBuilder builder = (TwoDimensionalDataBuilder) twoDimensionalData;
			builder.addDataPoint(sequenceNumber, x, y);
		} else if (twoDimensionalData != null) {
			String template = Messages.getString("MonitorData.non.two.dimensional.data"); //$NON-NLS-1$
			String message = MessageFormat.format(template, label, twoDimensionalData.getClass());
			TRACE.warning(message);
		}
	}

	/**
	 * Returns the existing series for the label if there is one, otherwise creates it on the axis
	 * that fits the metric; an unknown label gets null. The lookup goes through the overridden
	 * getTopLevelData, which falls back to the id passed here.
	 */
	private Data findOrCreateData(String label) {
		Data data = getTopLevelData(constructId(label));
		if (data != null) {
			return data;
		}
		if (LockingLabels.INTERVAL_TIME_LABEL.equals(label)) {
			return addTwoDimensionalData(constructId(LockingLabels.INTERVAL_TIME_LABEL), LockingLabels.INTERVAL_TIME_LABEL, xAxis, cyclesAxis, props);
		}
		if (LockingLabels.GETS_LABEL.equals(label)) {
			return addTwoDimensionalData(constructId(LockingLabels.GETS_LABEL), LockingLabels.GETS_LABEL, xAxis, countAxis, props);
		}
		if (LockingLabels.NONRECURSIVE_LABEL.equals(label)) {
			return addTwoDimensionalData(constructId(LockingLabels.NONRECURSIVE_LABEL), LockingLabels.NONRECURSIVE_LABEL, xAxis, countAxis, props);
		}
		if (LockingLabels.SLOW_LABEL.equals(label)) {
			return addTwoDimensionalData(constructId(LockingLabels.SLOW_LABEL), LockingLabels.SLOW_LABEL, xAxis, countAxis, props);
		}
		if (LockingLabels.RECURSIVE_LABEL.equals(label)) {
			return addTwoDimensionalData(constructId(LockingLabels.RECURSIVE_LABEL), LockingLabels.RECURSIVE_LABEL, xAxis, countAxis, props);
		}
		if (LockingLabels.TIER2_LABEL.equals(label)) {
			return addTwoDimensionalData(constructId(LockingLabels.TIER2_LABEL), LockingLabels.TIER2_LABEL, xAxis, countAxis, props);
		}
		if (LockingLabels.TIER3_LABEL.equals(label)) {
			return addTwoDimensionalData(constructId(LockingLabels.TIER3_LABEL), LockingLabels.TIER3_LABEL, xAxis, countAxis, props);
		}
		if (LockingLabels.HOLD_TIME_LABEL.equals(label)) {
			return addTwoDimensionalData(constructId(LockingLabels.HOLD_TIME_LABEL), LockingLabels.HOLD_TIME_LABEL, xAxis, cyclesAxis, props);
		}
		return null;
	}

	/**
	 * Builds a series stored under dataId and shown as label, plotted on the given time and value
	 * axes, and adds it as a child of this monitor.
	 */
	private TwoDimensionalDataBuilder addTwoDimensionalData(
			String dataId, String label, XDataAxis timeDataAxis, YDataAxis yAxis,
			OutputProperties props) {

		TwoDimensionalDataBuilder data = new TwoDimensionalDataImpl(
				dataId, label, new AxisPairImpl(timeDataAxis, yAxis));
		addData((DataBuilder) data);
		return data;
	}

	/**
	 * Appending this monitor's label to the metric label gives each monitor its own id for the
	 * same metric.
	 */
	private String constructId(String label) {
		return label + getLabel();
	}

	private TwoDimensionalData getTwoDimensionalData(String label) {
		Data data = findOrCreateData(label);
		if (data == null) {
			String template = Messages.getString("MonitorData.could.not.find.two.dimensional.data"); //$NON-NLS-1$
			String message = MessageFormat.format(template,
					label);
			TRACE.warning(message);
			return null;
		}
		if (data instanceof TwoDimensionalData) {
			TwoDimensionalData twoDimensionalData = (TwoDimensionalData) data;
			return twoDimensionalData;
		}
		String template = Messages.getString("MonitorData.not.two.dimensional.data"); //$NON-NLS-1$
		String message = MessageFormat.format(template, label);
		TRACE.warning(message);
		return null;
	}
	
	/**
	 * Returns 0 while the series does not exist yet, so a first reading is stored in full as its
	 * own increment.
	 */
	private double getTotalY(String label) {
		Data topLevelData = getTopLevelData(constructId(label));
		if ((topLevelData instanceof TwoDimensionalData) && topLevelData != null){
			TwoDimensionalData twoDimensionalData = (TwoDimensionalData) topLevelData;
			return twoDimensionalData.getTotalY();
		} else {
			return 0;
		}
	}
	
	/**
	 * Divides the total of label by the total of countLabel, giving 0 rather than dividing when
	 * the divisor total is zero or negative.
	 */
	private double getTotalsRatio(String label,
			String countLabel) {
		double totalY = getTotalY(countLabel);
		double value = 0;
			if (totalY > 0){
				double totalTime = getTotalY(label);
				value = totalTime / totalY;
			}
			return value;
	}

}
