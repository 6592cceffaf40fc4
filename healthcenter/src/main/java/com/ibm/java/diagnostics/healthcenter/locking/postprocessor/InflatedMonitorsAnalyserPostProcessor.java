package com.ibm.java.diagnostics.healthcenter.locking.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StringData;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.locking.LockingLabels;
import com.ibm.java.diagnostics.healthcenter.locking.Messages;
import com.ibm.java.diagnostics.healthcenter.locking.data.MonitorData;
import com.ibm.java.diagnostics.healthcenter.locking.data.MonitorTableData;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;

public class InflatedMonitorsAnalyserPostProcessor implements PostProcessor {

	private static final Logger TRACE = LogFactory.getTrace(InflatedMonitorsAnalyserPostProcessor.class);
	private static final String CLASS_NAME = InflatedMonitorsAnalyserPostProcessor.class.getName();
	
	private static final DataFactory dataFactory = DataFactory.getFactory();
	
	private static final String NO_JAVA_MONITORS = Messages.getString("Locking.noInflatedJavaMonitors"); //$NON-NLS-1$
	private static final String NO_PROBLEMS_DETECTED = Messages.getString("Locking.noProblemsDetected"); //$NON-NLS-1$
	private static final String HIGH_MISS_TEMPLATE = Messages.getString("Locking.highMissPercentageTemplate"); //$NON-NLS-1$
	private static final String HIGH_HOLD_AND_UTIL_TEMPLATE = Messages.getString("Locking.highAverageHoldAndUtilTemplate"); //$NON-NLS-1$
	private static final String LOW_HOLD_HIGH_UTIL_TEMPLATE = Messages.getString("Locking.lowAverageHoldHighUtilTemplate"); //$NON-NLS-1$
	private static final String HIGH_MISS_LOW_UTIL = Messages.getString("Locking.highMissLowUtil"); //$NON-NLS-1$
	private static final String WARNING_DETECTED = Messages.getString("Locking.warningDetected"); //$NON-NLS-1$
	private static final String WARNINGS_DETECTED = Messages.getString("Locking.warningsDetected"); //$NON-NLS-1$
	

	// thresholds at or above which a warning is considered
	private static final double MISS_PERCENTAGE_WARNING = 30;
	private static final double UTIL_PERCENTAGE_WARNING = 30;
	private static final double AVG_HOLD_MS_WARNING = 30;

	
	/**
	 * Adds any relevant inflated Java monitor warnings to the command line summary Data object.
	 * 
	 * If no problems are detected, an appropriate message is added.
	 * 
	 * Only locks with a miss percentage >= {@link InflatedMonitorsAnalyserPostProcessor#MISS_PERCENTAGE_WARNING}% 
	 * will be reported on.
	 * 
	 * Locks are analysed in descending order of miss percentage and if more than 20 are deemed necessary to warn
	 * on, only 20 will be added to the command line summary.
	 * 
	 * @see com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor#postprocess(com.ibm.java.diagnostics.common.datamodel.data.DataBuilder, com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties)
	 */
	@Override
	public void postprocess(DataBuilder data, OutputProperties properties) {

		TRACE.entering(CLASS_NAME, "postprocess"); //$NON-NLS-1$
		// Get the locking subsystem
		Data lockingData = data.getTopLevelData(LockingLabels.LOCKING_SUBSYSTEM_DATA_LABEL);
		// Abort if locking data can not be found
		if(lockingData == null || !(lockingData instanceof SubsystemDataBuilder)) {
			TRACE.exiting(CLASS_NAME, "postprocess"); //$NON-NLS-1$
			return;
		}

		SubsystemDataBuilder lockingSubsystem = (SubsystemDataBuilder)lockingData;
		// Get the java monitors table
		MonitorTableData javaMonitorsTable = (MonitorTableData)lockingSubsystem.getTopLevelData(LockingLabels.JAVA_MONITORS_LABEL);
		
		// create structured string for use in command line summary and replace the subsystem summary
		StructuredStringDataBuilder recommendationStructuredString = dataFactory.createStructuredStringData(LockingLabels.RECOMMENDATION_LABEL);
		// The subsystem's previous summary value is dropped before any branch runs, so every path
		// below must add exactly one replacement value.
		lockingSubsystem.clearValue();
		lockingSubsystem.addData(recommendationStructuredString);

		// If there are no monitors, then we shouldn't attempt any diagnosis
		if (javaMonitorsTable == null) {
			lockingSubsystem.addValue(NO_JAVA_MONITORS);
			recommendationStructuredString.addGoodThing(NO_JAVA_MONITORS);			
			TRACE.exiting(CLASS_NAME, "postprocess"); //$NON-NLS-1$
			return;
		}		
	
		// Keeps a list of locks we'd like to tell the user to analyse
		List<StringData> recommendationList = new ArrayList<StringData>();
		// Get java monitors and iterate through them
		MonitorData[] monitors = javaMonitorsTable.getMonitors();
		try
		{
			// The comparator recomputes each miss percentage on every comparison; a monitor
			// lacking slow or non-recursive data sorts as -1, so it lands after every monitor that
			// has both.
			Arrays.sort(monitors, DESCENDING_MISS_PERCENTAGE_COMPARATOR);
		}
		catch(ArrayIndexOutOfBoundsException aioobe)
		{
			// if the monitors can't be sorted, give no recommendations
			return;
		}
		for (MonitorData javaMonitorData: monitors) {
			StructuredStringDataBuilder recommendation = getRecommendation(javaMonitorData);

			// if a recommendation was given, add it to the list
			if (recommendation != null) {
				recommendationList.add(recommendation);
			}
		}

		if (recommendationList.size() != 0) {
			
			int recommendedLocks = recommendationList.size(); 
		
			// only add the top 20 recommendations to the command line summary
			int count = 0;
			for (StringData recommendation : recommendationList) {
				// Every recommendation is still iterated, but only the first 20 (the highest miss
				// percentages, given the sort) become warnings; the headline count still reports
				// the full total, e.g. 35 flagged locks give "35" with 20 warnings listed.
				if (count < 20) {
					recommendationStructuredString.addWarning(recommendation.getValue());
					count++;
				}
			}
		
			// Cleared again so the headline replaces, rather than joins, anything added since the
			// first clear.
			lockingSubsystem.clearValue();
			if (recommendedLocks == 1) {
				lockingSubsystem.addValue(WARNING_DETECTED);
			}
			else {
				lockingSubsystem.addValue(MessageFormat.format(WARNINGS_DETECTED, recommendedLocks));
			}
			
		} else {
			lockingSubsystem.addValue(NO_PROBLEMS_DETECTED);
			recommendationStructuredString.addGoodThing(NO_PROBLEMS_DETECTED);
		}
		TRACE.exiting(CLASS_NAME, "postprocess"); //$NON-NLS-1$
	}

	/**
	 * Takes in a particular Java monitor, and looks at its miss rate, utilisation, and hold time.
	 * A recommendation is only given if the monitor has a high miss rate.
	 * 
	 * The possible recommendations are:
	 * 
	 * High miss rate, high utilisation, high hold time:
	 *   - Lock shows a high miss rate alongside high utilisation and a high average hold time
	 *   
	 * High miss rate, high utilisation, low hold time : 
	 *	 - The relatively high utilisation is not necessarily of major concern due to the fact that the lock is being
	 *   - held for very short periods of time
	 *	
	 * High miss rate, low or unknown utilisation : 
	 * 	 - Lock shows high miss rate but not one which is necessarily influencing performance
	 * 
	 * @param monitorData The monitor to analyse
	 * @return A structured string containing recommendation advice, or null if none are necessary
	 */
	private static StructuredStringDataBuilder getRecommendation(MonitorData monitorData) {
		

		double missPercentage = -1;
		double utilPercentage = -1;
		double avgHoldTime = -1;
		double avgHoldInMs = -1;
		
		// boolean warnings
		boolean highMissRate = false;
		boolean highUtilRate = false;
		boolean highAvgHold = false;
		
		missPercentage = getMissPercentage(monitorData);
		// A missing slow or non-recursive series yields -1, which is below the threshold, so such
		// monitors never produce a recommendation.
		highMissRate = (missPercentage >= MISS_PERCENTAGE_WARNING);

		utilPercentage = getUtilisationPercentage(monitorData);
		highUtilRate = (utilPercentage >= UTIL_PERCENTAGE_WARNING);
		
		// Get holding time.. clock cycles by default
		avgHoldTime = getAverageHoldTime(monitorData);
		
		// Get the cycles to ms conversion factor.. since the average holding time is in clock cycles (default)
		double cyclesToMs = getCyclesToMsConversion(monitorData);
		// When the conversion factor is 0 (no usable interval data), the hold time becomes 0 ms
		// and highAvgHold is false; a -1 hold time gives a negative value, also below the
		// threshold.
		avgHoldInMs = cyclesToMs * avgHoldTime;
		highAvgHold = (avgHoldInMs >= AVG_HOLD_MS_WARNING);

		
		// Get the monitor label
		String monitorLabel = monitorData.getLabel().trim();
		
		StructuredStringDataBuilder recommendationToReturn = null;
		
		if (highMissRate) {
			StringBuilder recStr = new StringBuilder();
			recommendationToReturn = dataFactory.createStructuredStringData(LockingLabels.RECOMMENDATION_LABEL);
			
			// start with high contention statement
			recStr.append(MessageFormat.format(HIGH_MISS_TEMPLATE, monitorLabel, Math.round(missPercentage)));
			
			// Missing hold or interval data gives a utilisation of -1, which takes the
			// low-utilisation branch.
			if (highUtilRate) {
				if (highAvgHold) {
					// high utilisation and high average hold
					recStr.append(MessageFormat.format(HIGH_HOLD_AND_UTIL_TEMPLATE, Math.round(utilPercentage), avgHoldInMs));
				} else {
					// otherwise advise the contention may not be of worry due to short hold times
					recStr.append(MessageFormat.format(LOW_HOLD_HIGH_UTIL_TEMPLATE, Math.round(utilPercentage), avgHoldInMs));
				}
			}
			else {
				// utilisation is low or not available for this high-miss lock
				recStr.append(HIGH_MISS_LOW_UTIL);
			}
			recommendationToReturn.addWarning(recStr.toString());
		}

		// finally, return the recommendation
		return recommendationToReturn;
		
	}
	
	private static double getCyclesToMsConversion(MonitorData monitorData) {

		// get interval time chart
		TwoDimensionalData intervals = (TwoDimensionalData)monitorData.getData(LockingLabels.INTERVAL_TIME_LABEL);
		if (intervals == null) {
			return 0;
		}
		
		DataPointBuilder[] dataPoints = intervals.getDataPoints();
		
		// Index 0 is excluded from the cycle total and index 1 supplies the start time, so at
		// least two points are required.
		if (dataPoints.length < 2) {
			// too few data points to compute the conversion
			return 0;
		}
			
		// get helpful counters
		double absoluteStartTime = -1;
		double totalMs = -1;
		double totalClockCycles = -1;

		// The first point's cycles are subtracted because timing starts at the second point's x
		// value; e.g. total 1,000,000 cycles with 100,000 at point 0 and x from 50 to 950 gives
		// 900/900,000 = 0.001 ms per cycle.
		totalClockCycles = intervals.getRawTotalY() - dataPoints[0].getRawY();
			
		absoluteStartTime = dataPoints[1].getRawX();
						
		// the last data point in this series is the end time
		totalMs = dataPoints[dataPoints.length - 1].getRawX() - absoluteStartTime;
		
		// Milliseconds per clock cycle; callers multiply a cycle count by this to get
		// milliseconds.
		return (totalMs/totalClockCycles);
	}

	
	/**
	 * Calculates the average hold time for the specified java monitor.
	 * If a monitor does not have either a hold time or a non-recursive count, then
	 * -1 will be returned.
	 * 
	 * @param monitorData The monitor to analyse
	 * @return average hold time for the monitor
	 */
	private static double getAverageHoldTime(MonitorData monitorData) {

		TwoDimensionalData holdTimes = (TwoDimensionalData)monitorData.getTopLevelData(LockingLabels.HOLD_TIME_LABEL);
		TwoDimensionalData nonRecCounts = (TwoDimensionalData)monitorData.getTopLevelData(LockingLabels.NONRECURSIVE_LABEL);
		if (holdTimes == null || nonRecCounts == null) {
			return -1;
		}
		
		double total = holdTimes.getRawTotalY();
		double count = nonRecCounts.getRawTotalY();
		
		// The average is taken over non-recursive acquisitions only, so recursive re-entries do
		// not dilute it.
		return total / count;
	}
	
	/**
	 * Calculates the utilisation percentage for the specified java monitor.
	 * If a monitor does not have either a hold time or an interval time, then
	 * -1 will be returned.
	 * 
	 * @param monitorData The monitor to analyse
	 * @return utilisation percentage for the monitor
	 */
	private static double getUtilisationPercentage(MonitorData monitorData) {
		
		TwoDimensionalData holdTimeData = (TwoDimensionalData)monitorData.getTopLevelData(LockingLabels.HOLD_TIME_LABEL);
		TwoDimensionalData intTimeData = (TwoDimensionalData)monitorData.getTopLevelData(LockingLabels.INTERVAL_TIME_LABEL);
		if (holdTimeData == null || intTimeData == null) {			
			return -1;
		}
		
		double holdTimeTotal = holdTimeData.getRawTotalY();
		double intervalTotal = intTimeData.getRawTotalY();

		// Hold time over the total interval time, as a percentage; e.g. 300 held out of 1000 gives
		// 30, exactly the warning threshold.
		return ((holdTimeTotal / intervalTotal) * 100);
	}
	
	/**
	 * Calculates the miss percentage for the specified java monitor.
	 * If a monitor does not have either a slow count or a non-recursive count,
	 * then -1 will be returned.
	 * 
	 * @param monitorData The monitor to analyse
	 * @return miss percentage for the monitor
	 */
	private static double getMissPercentage(MonitorData monitorData) {
		
		TwoDimensionalData slowData = (TwoDimensionalData)monitorData.getTopLevelData(LockingLabels.SLOW_LABEL);
		TwoDimensionalData nonRecData = (TwoDimensionalData)monitorData.getTopLevelData(LockingLabels.NONRECURSIVE_LABEL);
		if (slowData == null || nonRecData == null) {			
			return -1;
		}
		
		double missTotal = slowData.getRawTotalY();
		double contributorsTotal = nonRecData.getRawTotalY();

		// Slow (missed) acquisitions as a share of non-recursive acquisitions; e.g. 45 slow out of
		// 150 gives 30.
		return ((missTotal / contributorsTotal) * 100);
	}
	
	
	private static final Comparator<MonitorData> DESCENDING_MISS_PERCENTAGE_COMPARATOR = new Comparator<MonitorData>() {
		@Override
		public int compare(MonitorData object1, MonitorData object2) {
			double md1MissPercent = getMissPercentage(object1);
			double md2MissPercent = getMissPercentage(object2);
			// Equal percentages compare as 0, so Arrays.sort, being stable, keeps their original
			// order.
			if(Double.compare(md1MissPercent, md2MissPercent) == 0)
			{
				return 0;
			}
			if(Double.compare(md1MissPercent, md2MissPercent) < 0)
			{
				return 1;
			}
			else
			{
				return -1;
			}
		};
	};
}
