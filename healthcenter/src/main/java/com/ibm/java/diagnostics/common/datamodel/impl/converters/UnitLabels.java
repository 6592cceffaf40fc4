/*
 * Unit and axis label texts, each read from the converters bundle through Messages when the
 * interface is first initialized. A missing key yields the text !UnitLabels.NAME! instead of an
 * error, so a bad key shows on screen rather than in a stack trace. The values are computed at run
 * time, so they are not compile-time constants and are not inlined into code that uses them. They
 * follow the default locale, so any code treating them as identifiers sees localized text.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.converters;

public interface UnitLabels {
	/**
	 * AxisUtil uses this as the amount axis label, and MemoryUnitConverter uses it as its LABEL.
	 */
	public static final String AMOUNT = Messages.getString("UnitLabels.AMOUNT"); //$NON-NLS-1$
	/**
	 * Base unit of AxisUtil's amount axis, in which raw amounts are recorded.
	 */
	public static final String BYTES = Messages.getString("UnitLabels.BYTES"); //$NON-NLS-1$
	public static final String CLOCKCYCLES = Messages.getString("UnitLabels.CLOCKCYCLES"); //$NON-NLS-1$
	public static final String CLOCK_TIME = Messages.getString("UnitLabels.CLOCK_TIME"); //$NON-NLS-1$
	public static final String DATE = Messages.getString("UnitLabels.DATE"); //$NON-NLS-1$
	public static final String DAY = Messages.getString("UnitLabels.DAY"); //$NON-NLS-1$
	public static final String DAYS = Messages.getString("UnitLabels.DAYS"); //$NON-NLS-1$
	public static final String ELAPSED_TIME = Messages.getString("UnitLabels.ELAPSED_TIME"); //$NON-NLS-1$
	public static final String GB = Messages.getString("UnitLabels.GB"); //$NON-NLS-1$
	public static final String HASH_SIGN = Messages.getString("UnitLabels.HASH_SIGN"); //$NON-NLS-1$
	public static final String HOUR = Messages.getString("UnitLabels.HOUR"); //$NON-NLS-1$
	public static final String HOURS = Messages.getString("UnitLabels.HOURS"); //$NON-NLS-1$
	public static final String KB = Messages.getString("UnitLabels.KB"); //$NON-NLS-1$
	public static final String MB = Messages.getString("UnitLabels.MB"); //$NON-NLS-1$
	public static final String MILLISECONDS = Messages.getString("UnitLabels.MILLISECONDS"); //$NON-NLS-1$
	/**
	 * Base unit of the x axis prepared by AxisUtil and of NormalisedTimeUnitConverter.
	 */
	public static final String MILLISECONDS_SINCE_EPOCH = Messages.getString("UnitLabels.MILLISECONDS_SINCE_EPOCH"); //$NON-NLS-1$
	public static final String MINUTE = Messages.getString("UnitLabels.MINUTE"); //$NON-NLS-1$
	public static final String MINUTES = Messages.getString("UnitLabels.MINUTES"); //$NON-NLS-1$
	public static final String NUMBER = Messages.getString("UnitLabels.NUMBER"); //$NON-NLS-1$
	/**
	 * AxisUtil uses this both as the unit of the number axes and as their base unit.
	 */
	public static final String NUMBER_SIGN = Messages.getString("UnitLabels.NUMBER_SIGN"); //$NON-NLS-1$
	public static final String PERCENT_SIGN = Messages.getString("UnitLabels.PERCENT_SIGN"); //$NON-NLS-1$
	public static final String SECONDS = Messages.getString("UnitLabels.SECONDS"); //$NON-NLS-1$
	public static final String TIME = Messages.getString("UnitLabels.TIME"); //$NON-NLS-1$
	public static final String TIMESTAMP = Messages.getString("UnitLabels.TIMESTAMP"); //$NON-NLS-1$
	public static final String VERSION = Messages.getString("UnitLabels.VERSION"); //$NON-NLS-1$
}
