/*
 * Localized display strings for the locking subsystem, each read once from this package's message
 * bundle when the class first loads. Keys are the class name, a dot and the field name. The table
 * captions line up by name with the counters kept in MonitorMetrics and shown through
 * LockingTableRow.
 */
package com.ibm.java.diagnostics.healthcenter.locking;

import com.ibm.java.diagnostics.healthcenter.JVMLabels;

public class LockingLabels {
	/**
	 * Seven captions come with a matching _TOOLTIP: average hold time, gets, monitor name, percent
	 * miss, percent utilisation, recursive and slow; a column with a tooltip needs both keys in
	 * the bundle.
	 */
	public static final String AVERAGE_HOLD_TIME_LABEL = Messages.getString("LockingLabels.AVERAGE_HOLD_TIME_LABEL"); //$NON-NLS-1$
	public static final String AVERAGE_HOLD_TIME_TOOLTIP = Messages.getString("LockingLabels.AVERAGE_HOLD_TIME_TOOLTIP"); //$NON-NLS-1$
	public static final String CAPABILITY_SUBSYSTEM_DESCRIPTION = Messages.getString("LockingLabels.CAPABILITY_SUBSYSTEM_DESCRIPTION"); //$NON-NLS-1$
	public static final String CAPABILITY_SUBSYSTEM_LABEL = Messages.getString("LockingLabels.CAPABILITY_SUBSYSTEM_LABEL"); //$NON-NLS-1$
	/**
	 * Unit names (clock cycles, number, percent) are kept apart from the column captions they
	 * qualify.
	 */
	public static final String CLOCK_CYCLES_UNIT_LABEL = Messages.getString("LockingLabels.CLOCK_CYCLES_UNIT_LABEL"); //$NON-NLS-1$
	public static final String COUNT_LABEL = Messages.getString("LockingLabels.COUNT_LABEL"); //$NON-NLS-1$
	public static final String GETS_LABEL = Messages.getString("LockingLabels.GETS_LABEL"); //$NON-NLS-1$
	public static final String GETS_TOOLTIP = Messages.getString("LockingLabels.GETS_TOOLTIP"); //$NON-NLS-1$
	public static final String HOLD_TIME_LABEL = Messages.getString("LockingLabels.HOLD_TIME_LABEL"); //$NON-NLS-1$
	public static final String INTERVAL_TIME_LABEL = Messages.getString("LockingLabels.INTERVAL_TIME_LABEL"); //$NON-NLS-1$
	public static final String JAVA_MONITORS_LABEL = Messages.getString("LockingLabels.JAVA_MONITORS_LABEL"); //$NON-NLS-1$
	/**
	 * The one label not read from this package's bundle: it reuses JVMLabels.LOCKING.
	 */
	public static final String LOCKING_SUBSYSTEM_DATA_LABEL = JVMLabels.LOCKING;
	public static final String MONITOR_NAME_LABEL = Messages.getString("LockingLabels.MONITOR_NAME_LABEL"); //$NON-NLS-1$
	public static final String MONITOR_NAME_TOOLTIP = Messages.getString("LockingLabels.MONITOR_NAME_TOOLTIP"); //$NON-NLS-1$
	/**
	 * Has no tooltip partner, unlike RECURSIVE_LABEL.
	 */
	public static final String NONRECURSIVE_LABEL = Messages.getString("LockingLabels.NONRECURSIVE_LABEL"); //$NON-NLS-1$
	public static final String NUMBER_UNIT_LABEL = Messages.getString("LockingLabels.NUMBER_UNIT_LABEL"); //$NON-NLS-1$
	public static final String PERCENT_MISS_LABEL = Messages.getString("LockingLabels.PERCENT_MISS_LABEL"); //$NON-NLS-1$
	public static final String PERCENT_MISS_TOOLTIP = Messages.getString("LockingLabels.PERCENT_MISS_TOOLTIP"); //$NON-NLS-1$
	public static final String PERCENT_UNIT_LABEL = Messages.getString("LockingLabels.PERCENT_UNIT_LABEL"); //$NON-NLS-1$
	public static final String PERCENT_UTIL_LABEL = Messages.getString("LockingLabels.PERCENT_UTIL_LABEL"); //$NON-NLS-1$
	public static final String PERCENT_UTIL_TOOLTIP = Messages.getString("LockingLabels.PERCENT_UTIL_TOOLTIP"); //$NON-NLS-1$
	public static final String RECOMMENDATION_LABEL = Messages.getString("LockingLabels.RECOMMENDATION_LABEL"); //$NON-NLS-1$
	public static final String RECURSIVE_LABEL = Messages.getString("LockingLabels.RECURSIVE_LABEL"); //$NON-NLS-1$
	public static final String RECURSIVE_TOOLTIP = Messages.getString("LockingLabels.RECURSIVE_TOOLTIP"); //$NON-NLS-1$
	public static final String SLOW_LABEL = Messages.getString("LockingLabels.SLOW_LABEL"); //$NON-NLS-1$
	public static final String SLOW_TOOLTIP = Messages.getString("LockingLabels.SLOW_TOOLTIP"); //$NON-NLS-1$
	public static final String SYSTEM_MONITORS_LABEL = Messages.getString("LockingLabels.SYSTEM_MONITORS_LABEL"); //$NON-NLS-1$
	/**
	 * TIER2 and TIER3 captions have no tooltips either.
	 */
	public static final String TIER2_LABEL = Messages.getString("LockingLabels.TIER2_LABEL"); //$NON-NLS-1$
	public static final String TIER3_LABEL = Messages.getString("LockingLabels.TIER3_LABEL"); //$NON-NLS-1$
	public static final String TIME_LABEL = Messages.getString("LockingLabels.TIME_LABEL"); //$NON-NLS-1$
}
