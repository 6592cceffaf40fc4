/*
 * Holds display labels for the top-level data categories, plus integer optimization levels with
 * matching lowercase label strings. The labels are fetched through Messages once, when the class
 * loads. The post-processors also use them as lookup keys for top-level nodes, for example to
 * fetch the environment and connection nodes.
 */
package com.ibm.java.diagnostics.healthcenter;

public class JVMLabels {
	
	// Top level category labels
	public static final String ENVIRONMENT = Messages.getString("JVMLabels.environment"); //$NON-NLS-1$
	/**
	 * Used to fetch the connection node. It is also compared with child labels to leave that node
	 * out when deciding whether any subsystem received data.
	 */
	public static final String CONNECTION = Messages.getString("JVMLabels.connection"); //$NON-NLS-1$
	
	public static final String GARBAGE_COLLECTION = Messages.getString("JVMLabels.garbage.collection"); //$NON-NLS-1$
	public static final String PROFILING = Messages.getString("JVMLabels.profiling"); //$NON-NLS-1$
	public static final String CLASSES = Messages.getString("JVMLabels.classes"); //$NON-NLS-1$
	public static final String LOCKING = Messages.getString("JVMLabels.locking"); //$NON-NLS-1$
	public static final String IO = Messages.getString("JVMLabels.io"); //$NON-NLS-1$
	public static final String MEMORY = Messages.getString("JVMLabels.memory"); //$NON-NLS-1$
	public static final String METHODTRACE = Messages.getString("JVMLabels.mt"); //$NON-NLS-1$
	public static final String THREADS = Messages.getString("JVMLabels.threads"); //$NON-NLS-1$
	public static final String JIT = Messages.getString("JVMLabels.jit"); //$NON-NLS-1$
	public static final String REALTIME = Messages.getString("JVMLabels.realtime"); //$NON-NLS-1$
	public static final String CPU = Messages.getString("JVMLabels.cpu"); //$NON-NLS-1$
	public static final String EVENTS = Messages.getString("JVMLabels.events"); //$NON-NLS-1$
	public static final String NETWORK = Messages.getString("JVMLabels.network"); //$NON-NLS-1$
	public static final String TPROF = Messages.getString("JVMLabels.tprof"); //$NON-NLS-1$

	// Optimization levels and their labels
	
	public static final int COLD = 1 ;
	/**
	 * Levels rise from NO_OPT = 0 to SCORCHING = 5. HOT = 3 is declared out of sequence, so rely
	 * on the values, not the line order.
	 */
	public static final int WARM = 2 ;
	public static final int VERY_HOT = 4 ;
	public static final int SCORCHING = 5 ;
	public static final int HOT = 3 ;
	public static final int NO_OPT = 0 ;
	
	/**
	 * Each LABEL_ string goes with the level of the same name, for example LABEL_VERY_HOT with
	 * VERY_HOT = 4. Nothing here maps one to the other.
	 */
	public static final String LABEL_COLD = "cold" ; //$NON-NLS-1$
	public static final String LABEL_WARM = "warm" ; //$NON-NLS-1$
	public static final String LABEL_VERY_HOT = "very-hot" ; //$NON-NLS-1$
	public static final String LABEL_SCORCHING = "scorching" ; //$NON-NLS-1$
	public static final String LABEL_HOT = "hot" ; //$NON-NLS-1$
	public static final String LABEL_NO_OPT = "no-opt" ; //$NON-NLS-1$

}
