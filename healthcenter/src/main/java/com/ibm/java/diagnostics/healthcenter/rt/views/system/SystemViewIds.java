/*
 * Holds the trace point names that the system views pass to their superclass, so other code can
 * refer to each view by the same string.
 */
package com.ibm.java.diagnostics.healthcenter.rt.views.system;

public class SystemViewIds {
	public static final String CLASS_LOAD = "CREATE_RAM_CLASS"; //$NON-NLS-1$
	public static final String COMPILATION = "COMPILATION"; //$NON-NLS-1$
	public static final String SYSTEM_GC = "SYSTEM_GC"; //$NON-NLS-1$
	public static final String SYNC_GC = "SYNC_GC"; //$NON-NLS-1$
	public static final String INCREMENTAL_GC = "INCREMENTAL_GC"; //$NON-NLS-1$
	public static final String INCREMENTAL_GC7 = "INCREMENTAL_GC7"; //$NON-NLS-1$
}
