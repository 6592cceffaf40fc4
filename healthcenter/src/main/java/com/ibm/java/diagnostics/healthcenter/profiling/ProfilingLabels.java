/*
 * Gathers the profiling view's display text and fixed identifiers as interface constants, so any
 * class can import them. Most values come from Messages.getString with a key. They are resolved
 * once, when the interface is first initialized, and are then final, so a later change of locale
 * does not update them. A few values are literal identifiers that are never translated.
 */
package com.ibm.java.diagnostics.healthcenter.profiling;

import com.ibm.java.diagnostics.healthcenter.JVMLabels;

public interface ProfilingLabels {

	public static final String PROFILE_DATA = Messages.getString("ProfilingLabels.methodProfile"); //$NON-NLS-1$
	public static final String PROFILE_TABLE = Messages.getString("ProfilingLabels.methodTable"); //$NON-NLS-1$
	public static final String METHOD_COUNTS = Messages.getString("ProfilingLabels.methodCounts"); //$NON-NLS-1$
	public static final String CUMULATIVE_METHOD_COUNTS = Messages.getString("ProfilingLabels.cumulativeMethodCounts"); //$NON-NLS-1$
	public static final String METHOD_DICTIONARY = Messages.getString("ProfilingLabels.methodDictionary"); //$NON-NLS-1$
	/**
	 * Takes its value from JVMLabels.PROFILING rather than from a message key of its own.
	 */
	public static final String DATA_LABEL = JVMLabels.PROFILING;
	public static final String FORWARD_CALL_HIERARCHY = Messages.getString("ProfilingLabels.methodsThatCallLabel"); //$NON-NLS-1$
	public static final String REVERSE_CALL_HIERARCHY = Messages.getString("ProfilingLabels.methodsCalledByLabel"); //$NON-NLS-1$
	/**
	 * A literal platform plug-in URI rather than text, so it must match the gui plug-in's id and
	 * icon path exactly.
	 */
	public static final String ICON = "platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/threadglobal.gif"; //$NON-NLS-1$
	public static final String METHOD_SNAPSHOT = Messages.getString("ProfilingLabels.method.snapshot"); //$NON-NLS-1$
	public static final String LOW_OVERHEAD_MODE = Messages.getString("ProfilingLabels.lowOverHeadMode.label"); //$NON-NLS-1$
	public static final String LOW_OVERHEAD_MODE_DESCRIPTION = Messages.getString("ProfilingLabels.lowOverHeadMode.description"); //$NON-NLS-1$
	/**
	 * A fixed id rather than message text, so it stays identical in every locale, unlike the label
	 * and description below.
	 */
	public static final String CAPABILITY_SUBSYSTEM_ID = "profiling_subsystem"; //$NON-NLS-1$
	public static final String CAPABILITY_SUBSYSTEM_LABEL = Messages.getString("ProfilingLabels.capability.subsystem.label"); //$NON-NLS-1$
	public static final String CAPABILITY_SUBSYSTEM_DESCRIPTION = Messages.getString("ProfilingLabels.capability.subsystem.description"); //$NON-NLS-1$
	/**
	 * Its key is under the PercentProfilingDataPostProcessor prefix, not ProfilingLabels, so any
	 * renaming of either set of keys has to account for it.
	 */
	public static final String PROFILE_INTERPRETATION = Messages.getString("PercentProfilingDataPostProcessor.0"); //$NON-NLS-1$
	
	/**
	 * An untranslated id string that stays the same regardless of locale.
	 */
	public static final String PERSPECTIVE_ID  = "com.ibm.java.diagnostics.healthcenter.profiling.perspective"; //$NON-NLS-1$
}
