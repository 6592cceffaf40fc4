/*
 * Localized display strings for method profiling, each read once from this package's message
 * bundle when the class first loads. Each key is the class name, a dot and the field name. One
 * label is borrowed from JVMLabels instead.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling;

import com.ibm.java.diagnostics.healthcenter.JVMLabels;

public class ProfilingLabels {
	public static final String CAPABILITY_SUBSYSTEM_DESCRIPTION = Messages.getString("ProfilingLabels.CAPABILITY_SUBSYSTEM_DESCRIPTION"); //$NON-NLS-1$
	public static final String CAPABILITY_SUBSYSTEM_LABEL = Messages.getString("ProfilingLabels.CAPABILITY_SUBSYSTEM_LABEL"); //$NON-NLS-1$
	public static final String CUMULATIVE_METHOD_COUNTS = Messages.getString("ProfilingLabels.CUMULATIVE_METHOD_COUNTS"); //$NON-NLS-1$
	/**
	 * Reuses the JVM-wide profiling label and does not read this package's bundle.
	 */
	public static final String DATA_LABEL = JVMLabels.PROFILING;
	/**
	 * Captions for the two tree directions, matching the forward and reverse views of the profile.
	 */
	public static final String FORWARD_CALL_HIERARCHY = Messages.getString("ProfilingLabels.FORWARD_CALL_HIERARCHY"); //$NON-NLS-1$
	/**
	 * Paired with LOW_OVERHEAD_MODE_DESCRIPTION below, a short caption plus its longer text.
	 */
	public static final String LOW_OVERHEAD_MODE = Messages.getString("ProfilingLabels.LOW_OVERHEAD_MODE"); //$NON-NLS-1$
	public static final String LOW_OVERHEAD_MODE_DESCRIPTION = Messages.getString("ProfilingLabels.LOW_OVERHEAD_MODE_DESCRIPTION"); //$NON-NLS-1$
	public static final String METHOD_COUNTS = Messages.getString("ProfilingLabels.METHOD_COUNTS"); //$NON-NLS-1$
	public static final String METHOD_DICTIONARY = Messages.getString("ProfilingLabels.METHOD_DICTIONARY"); //$NON-NLS-1$
	public static final String METHOD_SNAPSHOT = Messages.getString("ProfilingLabels.METHOD_SNAPSHOT"); //$NON-NLS-1$
	public static final String PROFILE_DATA = Messages.getString("ProfilingLabels.PROFILE_DATA"); //$NON-NLS-1$
	public static final String PROFILE_INTERPRETATION = Messages.getString("ProfilingLabels.PROFILE_INTERPRETATION"); //$NON-NLS-1$
	public static final String PROFILE_TABLE = Messages.getString("ProfilingLabels.PROFILE_TABLE"); //$NON-NLS-1$
	public static final String REVERSE_CALL_HIERARCHY = Messages.getString("ProfilingLabels.REVERSE_CALL_HIERARCHY"); //$NON-NLS-1$
}
