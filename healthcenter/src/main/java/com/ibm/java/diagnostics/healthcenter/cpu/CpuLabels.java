/*
 * Localized strings for the CPU subsystem, each resolved through Messages once, when the class
 * initializes, and fixed after that.
 */
package com.ibm.java.diagnostics.healthcenter.cpu;

public class CpuLabels {
	public static final String CAPABILITY_SUBSYSTEM_DESCRIPTION = Messages.getString("CpuLabels.CAPABILITY_SUBSYSTEM_DESCRIPTION"); //$NON-NLS-1$
	public static final String CAPABILITY_SUBSYSTEM_LABEL = Messages.getString("CpuLabels.CAPABILITY_SUBSYSTEM_LABEL"); //$NON-NLS-1$
	public static final String CPU_PROCESS = Messages.getString("CpuLabels.CPU_PROCESS"); //$NON-NLS-1$
	public static final String CPU_SYSTEM = Messages.getString("CpuLabels.CPU_SYSTEM"); //$NON-NLS-1$
	public static final String RECOMMENDATION_LABEL = Messages.getString("CpuLabels.RECOMMENDATION_LABEL"); //$NON-NLS-1$
}
