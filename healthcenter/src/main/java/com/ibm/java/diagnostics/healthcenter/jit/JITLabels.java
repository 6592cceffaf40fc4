/*
 * Localized display strings for the JIT subsystem, each read once through this package's Messages
 * class when JITLabels first loads and then held as a constant. Each key is the class name, a dot
 * and the field name, so a renamed field and its bundle key have to change together.
 */
package com.ibm.java.diagnostics.healthcenter.jit;

public class JITLabels {
	public static final String CACHE_FULL = Messages.getString("JITLabels.CACHE_FULL"); //$NON-NLS-1$
	public static final String CODE_CACHE_ALLOCATED = Messages.getString("JITLabels.CODE_CACHE_ALLOCATED"); //$NON-NLS-1$
	public static final String COMPILED_METHODS = Messages.getString("JITLabels.COMPILED_METHODS"); //$NON-NLS-1$
	public static final String COMPILE_END = Messages.getString("JITLabels.COMPILE_END"); //$NON-NLS-1$
	public static final String COMPILE_END_SUMMARY = Messages.getString("JITLabels.COMPILE_END_SUMMARY"); //$NON-NLS-1$
	public static final String COMP_CPU = Messages.getString("JITLabels.COMP_CPU"); //$NON-NLS-1$
	public static final String DATA_CACHE_FULL = Messages.getString("JITLabels.DATA_CACHE_FULL"); //$NON-NLS-1$
	public static final String INCOMPATIBLE_HEADER = Messages.getString("JITLabels.INCOMPATIBLE_HEADER"); //$NON-NLS-1$
	public static final String LOW_VIRTUAL_MEMORY = Messages.getString("JITLabels.LOW_VIRTUAL_MEMORY"); //$NON-NLS-1$
	public static final String MANY_COMPILATION_FAILURES = Messages.getString("JITLabels.MANY_COMPILATION_FAILURES"); //$NON-NLS-1$
	public static final String METHOD_PREX_INVALIDATED = Messages.getString("JITLabels.METHOD_PREX_INVALIDATED"); //$NON-NLS-1$
	public static final String PROFILER_CAP_REACHED = Messages.getString("JITLabels.PROFILER_CAP_REACHED"); //$NON-NLS-1$
	public static final String QUEUE_SIZE = Messages.getString("JITLabels.QUEUE_SIZE"); //$NON-NLS-1$
	/**
	 * MissingJITDataPostProcessor returns this as the heading for its missing-data advice.
	 */
	public static final String RECOMMENDATION_LABEL = Messages.getString("JITLabels.RECOMMENDATION_LABEL"); //$NON-NLS-1$
	public static final String SCC_INFO = Messages.getString("JITLabels.SCC_INFO"); //$NON-NLS-1$
	public static final String SUMMARY = Messages.getString("JITLabels.SUMMARY"); //$NON-NLS-1$
}
