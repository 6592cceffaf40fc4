/*
 * Labels for the threads subsystem and its views: the capability description, the monitor and
 * deadlock texts, and the thread table's column headings with their tooltips. Each value is looked
 * up in the package messages once, when the class initializes, using a key prefixed with the class
 * name.
 */
package com.ibm.java.diagnostics.healthcenter.threads;

import com.ibm.java.diagnostics.healthcenter.JVMLabels;

public class ThreadLabels {
	/**
	 * The capability pair describes the threads subsystem wherever the subsystem is listed.
	 */
	public static final String CAPABILITY_SUBSYSTEM_DESCRIPTION = Messages.getString("ThreadLabels.CAPABILITY_SUBSYSTEM_DESCRIPTION"); //$NON-NLS-1$
	public static final String CAPABILITY_SUBSYSTEM_LABEL = Messages.getString("ThreadLabels.CAPABILITY_SUBSYSTEM_LABEL"); //$NON-NLS-1$
	public static final String CONTENDED_MONITOR = Messages.getString("ThreadLabels.CONTENDED_MONITOR"); //$NON-NLS-1$
	public static final String CONTENDED_MONITOR_OWNER = Messages.getString("ThreadLabels.CONTENDED_MONITOR_OWNER"); //$NON-NLS-1$
	/**
	 * Not a message lookup: it reuses JVMLabels.THREADS, so it always names the same top-level
	 * data as that constant.
	 */
	public static final String DATA_LABEL = JVMLabels.THREADS;
	public static final String DEADLOCK_DETECTED = Messages.getString("ThreadLabels.DEADLOCK_DETECTED"); //$NON-NLS-1$
	public static final String MONITOR_NAMES = Messages.getString("ThreadLabels.MONITOR_NAMES"); //$NON-NLS-1$
	public static final String MONITOR_TOOLTIP = Messages.getString("ThreadLabels.MONITOR_TOOLTIP"); //$NON-NLS-1$
	public static final String RECOMMENDATION_LABEL = Messages.getString("ThreadLabels.RECOMMENDATION_LABEL"); //$NON-NLS-1$
	public static final String THREADS = Messages.getString("ThreadLabels.THREADS"); //$NON-NLS-1$
	public static final String THREAD_DETAILS = Messages.getString("ThreadLabels.THREAD_DETAILS"); //$NON-NLS-1$
	public static final String THREAD_NAME = Messages.getString("ThreadLabels.THREAD_NAME"); //$NON-NLS-1$
	/**
	 * Each _TIP constant is the tooltip for the column label of the same name.
	 */
	public static final String THREAD_NAME_TIP = Messages.getString("ThreadLabels.THREAD_NAME_TIP"); //$NON-NLS-1$
	public static final String THREAD_NUMBER = Messages.getString("ThreadLabels.THREAD_NUMBER"); //$NON-NLS-1$
	public static final String THREAD_STATE = Messages.getString("ThreadLabels.THREAD_STATE"); //$NON-NLS-1$
	public static final String THREAD_STATE_TIP = Messages.getString("ThreadLabels.THREAD_STATE_TIP"); //$NON-NLS-1$
}
