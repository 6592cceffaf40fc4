/*
 * Accumulates one monitor's lock statistics as a set of time series and turns them into a table
 * row. addMonitorMetrics receives cumulative counters, converts each to its increase since the
 * last report and appends that as a point, creating series lazily through findOrCreateData.
 * toArray and toObject read the series totals back, directly or as ratios, in the column order of
 * columnTitles. Each series is a child stored under the metric label joined with this monitor's
 * label, which the getData and getTopLevelData overrides try before the bare label.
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

/**
 * Class to represent a monitor from a MonitorTable.
 */
public class MonitorData extends DataImpl {
	
	private static final Logger TRACE = LogFactory.getTrace(MonitorData.class);
	
	private static final String MONITOR_NAME_LABEL = LockingLabels.MONITOR_NAME_LABEL;
	/**
	 * Column order of a row; toObject's case numbers and LockingTableRowImpl's index lookups both
	 * depend on it, so reordering here means changing toObject to match.
	 */
	private static final String[] columnTitles = {
		LockingLabels.PERCENT_MISS_LABEL,
		LockingLabels.GETS_LABEL,
		LockingLabels.NONRECURSIVE_LABEL,
		LockingLabels.SLOW_LABEL,
		LockingLabels.RECURSIVE_LABEL,
		LockingLabels.TIER2_LABEL,
		LockingLabels.TIER3_LABEL,
		LockingLabels.PERCENT_UTIL_LABEL,
		LockingLabels.AVERAGE_HOLD_TIME_LABEL,
		MONITOR_NAME_LABEL
	};
	
	private final XDataAxis xAxis;
	private YDataAxis countAxis;
	private final YDataAxis cyclesAxis; 
	private final OutputProperties props;

	/**
	 * The axes and properties are kept so every series created later for this monitor uses them.
	 */
	public MonitorData(String label,
			OutputProperties props, XDataAxis xAxis, YDataAxis countAxis, YDataAxis cyclesAxis) {
		super(label);
		this.xAxis = xAxis;
		this.countAxis = countAxis;
		this.cyclesAxis = cyclesAxis;
		this.props = props;
	}

	@Override
	public DataBuilder getData(String label) {
		// Series are stored under the label plus this monitor's label, so that id is tried first
		// and the bare label only as a fallback.
		DataBuilder withId = super.getData(constructId(label));
		if (withId == null) {
			return super.getData(label);
		}
		return withId;
	}

	@Override
	protected void evaluateDataForDeletion(double time, String units) {
		// Time and units are not used; the monitor removes itself from its parent only when no
		// series holds data.
		if (isEmpty()) {
			getParent().removeData(id);
		}
	}

	protected void evaluateDataForTruncation(double time) {
		if (isEmpty()) {
			getParent().removeData(id);
		}
	}

	@Override
	public DataBuilder getTopLevelData(String label) {
		DataBuilder withId = super.getTopLevelData(constructId(label));
		if (withId == null) {
			return super.getTopLevelData(label);
		}
		return withId;
	}
	
	@Override
	public boolean isEmpty() {
		// A monitor with no series, or whose series are all empty, counts as empty; series appear
		// only after a non-zero delta.
		Data[] children = getChildren();
		if (children == null || children.length == 0) {
			return true;
		}
		for (Data d : children) {
			if (!d.isEmpty()) {
				return false;
			}
		}
		return true;
	}
	
	public static String[] getColumnTitles() {
		// Returns a copy so callers cannot reorder the shared static array that toObject's indexes
		// rely on.
		String[] tempColumnTitles = new String[columnTitles.length];
		System.arraycopy(columnTitles, 0, tempColumnTitles, 0, columnTitles.length );
		return tempColumnTitles;
	}
	
	public Object[] toArray() {
		// Returns null rather than a row of zeros when no series holds data.
		if (isEmpty()) {
			return null;
		}
		
		int numberOfColumns = columnTitles.length;
		Object[] objectArray = new Object[numberOfColumns];
		for (int i=0; i < numberOfColumns; i++) {
			objectArray[i] = toObject(i);
		}
		return objectArray;
	}

	/**
	 * Add a MonitorMetrics object
	 * @param metrics the new data set
	 * @param sequenceNumber the sequence number of the new data points
	 */
	public void addMonitorMetrics(MonitorMetrics metrics, int sequenceNumber) {
		double timeMillis =  metrics.getTimeMillis();
		
		double intervalTime = metrics.getIntervalTime();
		double getsCount = metrics.getGets();		
		double nonRecursiveCount = metrics.getNonRecursive();
		double slowCount = metrics.getSlow();
		double recursiveCount = metrics.getRecursive();
		double tier2Count = metrics.getTier2();
		double tier3Count = metrics.getTier3();
		
		// The source reports an average, so multiplying by the non-recursive count gives a total
		// that can be differenced like the counters; toObject case 8 divides it back out, e.g. an
		// average of 200 cycles over 50 acquisitions gives 10000.
		double holdTime = metrics.getAverageHoldTime() * nonRecursiveCount;
		
		// Each reported value is cumulative, so only the increase over the series' current total
		// is stored: gets of 10 then 25 add points of 10 and 15, leaving the total at 25 to match
		// the source.
		addMonitorMetric(LockingLabels.INTERVAL_TIME_LABEL, 
				sequenceNumber, timeMillis, intervalTime - getTotalY(LockingLabels.INTERVAL_TIME_LABEL));
		addMonitorMetric(LockingLabels.GETS_LABEL, 
				sequenceNumber, timeMillis, getsCount - getTotalY(LockingLabels.GETS_LABEL));
		addMonitorMetric(LockingLabels.NONRECURSIVE_LABEL, 
				sequenceNumber, timeMillis, nonRecursiveCount - getTotalY(LockingLabels.NONRECURSIVE_LABEL));
		addMonitorMetric(LockingLabels.SLOW_LABEL, 
				sequenceNumber, timeMillis, slowCount - getTotalY(LockingLabels.SLOW_LABEL));
		addMonitorMetric(LockingLabels.RECURSIVE_LABEL, 
				sequenceNumber, timeMillis, recursiveCount - getTotalY(LockingLabels.RECURSIVE_LABEL));
		addMonitorMetric(LockingLabels.TIER2_LABEL, 
				sequenceNumber, timeMillis, tier2Count - getTotalY(LockingLabels.TIER2_LABEL));
		addMonitorMetric(LockingLabels.TIER3_LABEL, 
				sequenceNumber, timeMillis, tier3Count - getTotalY(LockingLabels.TIER3_LABEL));
		addMonitorMetric(LockingLabels.HOLD_TIME_LABEL, 
				sequenceNumber, timeMillis, holdTime - getTotalY(LockingLabels.HOLD_TIME_LABEL));
	}
	
	public Object toObject(int index) {
		// Case numbers follow columnTitles. Percentages come from totals rather than averaged
		// per-interval values: 5 slow acquisitions out of 50 non-recursive gives 10.0 in case 0.
		switch (index) {
		case 0:
			double missPercentage = getTotalsRatio(
					LockingLabels.SLOW_LABEL, LockingLabels.NONRECURSIVE_LABEL) * 100;
			return missPercentage;
		case 1:
			double gets = getTotalY(LockingLabels.GETS_LABEL);
			return gets;
		case 2:
			double nonrecursive = getTotalY(LockingLabels.NONRECURSIVE_LABEL);
			return nonrecursive;
		case 3:
			double slow = getTotalY(LockingLabels.SLOW_LABEL);
			return slow;
		case 4:
			double recursive = getTotalY(LockingLabels.RECURSIVE_LABEL);
			return recursive;
		case 5:
			double tier2 = getTotalY(LockingLabels.TIER2_LABEL);
			return tier2;
		case 6:
			double tier3 = getTotalY(LockingLabels.TIER3_LABEL);
			return tier3;
		case 7:
			// Share of the elapsed interval time during which the monitor was held, as the
			// hold-time total over the interval-time total, times 100.
			double utilisationPercentage = getTotalsRatio(
					LockingLabels.HOLD_TIME_LABEL, LockingLabels.INTERVAL_TIME_LABEL) * 100;
			return utilisationPercentage;
		case 8:
			double averageHoldTime = getTotalsRatio(
					LockingLabels.HOLD_TIME_LABEL, LockingLabels.NONRECURSIVE_LABEL);
			return averageHoldTime;
		case 9:
			return getLabel();
		default:
			throw new IndexOutOfBoundsException(Messages.getString("MonitorData.invalid.index")); //$NON-NLS-1$
		}
	}
	
	private void addMonitorMetric(String label, int sequenceNumber, double x, double y) {
		// Zero deltas are dropped before any lookup, so a series is not created until its counter
		// first changes.
		if (y == 0) {
			return;
		}
		// Finds or creates the series; when the result is null or not a builder, a warning is
		// logged and the point is not stored.
		Data data = getTwoDimensionalData(label);
		if (data == null) {
			String template = Messages.getString("MonitorData.could.not.find.monitoring.data"); //$NON-NLS-1$
			String formattedMessage = MessageFormat.format(template, label);
			TRACE.warning(formattedMessage);
		}
		if (data instanceof TwoDimensionalDataBuilder) {
			TwoDimensionalDataBuilder twoDimensionalData = (TwoDimensionalDataBuilder) data;
			twoDimensionalData.addDataPoint(sequenceNumber, x, y);
		} else if (data != null) {
			String template = Messages.getString("MonitorData.non.two.dimensional.data"); //$NON-NLS-1$
			String formattedMessage = MessageFormat.format(template, label, data.getClass());
			TRACE.warning(formattedMessage);
		}
	}

	private Data findOrCreateData(String label) {
		// Returns the existing series if present, otherwise creates one for the eight known metric
		// labels and null for any other. Interval and hold time use the clock-cycles axis, the
		// counters use the count axis.
		Data data = getTopLevelData(constructId(label));
		if (data != null) {
			return data;
		}
		if (LockingLabels.INTERVAL_TIME_LABEL.equals(label)) {
			return addTwoDimensionalData(constructId(LockingLabels.INTERVAL_TIME_LABEL), 
					LockingLabels.INTERVAL_TIME_LABEL, xAxis, cyclesAxis, props);
		} else if (LockingLabels.GETS_LABEL.equals(label)) {
			return addTwoDimensionalData(constructId(LockingLabels.GETS_LABEL), 
					LockingLabels.GETS_LABEL, xAxis, countAxis, props);
		} else if (LockingLabels.NONRECURSIVE_LABEL.equals(label)) {
			return addTwoDimensionalData(constructId(LockingLabels.NONRECURSIVE_LABEL), 
					LockingLabels.NONRECURSIVE_LABEL, xAxis, countAxis, props);
		} else if (LockingLabels.SLOW_LABEL.equals(label)) {
			return addTwoDimensionalData(constructId(LockingLabels.SLOW_LABEL), 
					LockingLabels.SLOW_LABEL, xAxis, countAxis, props);
		} else if (LockingLabels.RECURSIVE_LABEL.equals(label)) {
			return addTwoDimensionalData(constructId(LockingLabels.RECURSIVE_LABEL), 
					LockingLabels.RECURSIVE_LABEL, xAxis, countAxis, props);
		} else if (LockingLabels.TIER2_LABEL.equals(label)) {
			return addTwoDimensionalData(constructId(LockingLabels.TIER2_LABEL), 
					LockingLabels.TIER2_LABEL, xAxis, countAxis, props);
		} else if (LockingLabels.TIER3_LABEL.equals(label)) {
			return addTwoDimensionalData(constructId(LockingLabels.TIER3_LABEL), 
					LockingLabels.TIER3_LABEL, xAxis, countAxis, props);
		} else if (LockingLabels.HOLD_TIME_LABEL.equals(label)) {
			return addTwoDimensionalData(constructId(LockingLabels.HOLD_TIME_LABEL), 
					LockingLabels.HOLD_TIME_LABEL, xAxis, cyclesAxis, props);
		} else {
			return null;
		}
	}
	
	private TwoDimensionalDataBuilder addTwoDimensionalData(String dataId, String label,
			XDataAxis timeDataAxis, YDataAxis yAxis, OutputProperties props) {
		// The id carries the monitor suffix for lookups, while the plain label is given as the
		// series label.
		TwoDimensionalDataBuilder data = new TwoDimensionalDataImpl(dataId, label, new AxisPairImpl(
				timeDataAxis, yAxis));
		addData(data);
		return data;
	}

	private String constructId(String label) {
		// Makes series ids distinct per monitor: the gets label followed by this monitor's label,
		// for example.
		return label + getLabel();
	}
	
	private TwoDimensionalData getTwoDimensionalData(String label) {
		Data data = findOrCreateData(label);
		if (data == null) {
			String template = Messages.getString("MonitorData.could.not.find.two.dimensional.data"); //$NON-NLS-1$
			String formattedMessage = MessageFormat.format(template, label);
			TRACE.warning(formattedMessage);
			return null;
		}
		if (data instanceof TwoDimensionalData) {
			TwoDimensionalData twoDimensionalData = (TwoDimensionalData)data;
			return twoDimensionalData;
		}
		String template = Messages.getString("MonitorData.not.two.dimensional.data"); //$NON-NLS-1$
		String formattedMessage = MessageFormat.format(template, label);
		TRACE.warning(formattedMessage);
		return null;
	}

	private double getTotalY(String label) {
		double sum = 0;
		// Returns 0 when the series does not exist yet, which is the case until its first non-zero
		// delta.
		Data data = getTopLevelData(constructId(label));
		if (!(data instanceof TwoDimensionalData)) {
			return 0;
		}
		if (data != null) {
			TwoDimensionalData twoDimensionalData = (TwoDimensionalData)data;
			sum = twoDimensionalData.getTotalY();
			return sum;
		}
		return 0;
	}

	private double getTotalsRatio(String label1, String label2) {
		double denominator = getTotalY(label2);
		double ratio = 0.0;
		// A zero denominator, such as no non-recursive acquisitions yet, yields 0 instead of
		// dividing.
		if (denominator > 0.0) {
			double numerator = getTotalY(label1);
			ratio = numerator / denominator;
		}
		return ratio;
	}

}
