/*
 * Labels for the method trace views, looked up once when the class initializes.
 */
package com.ibm.java.diagnostics.healthcenter.methodtrace;

import com.ibm.java.diagnostics.healthcenter.JVMLabels;

public class MethodTraceLabels {
	/**
	 * Taken from JVMLabels.METHODTRACE rather than from the messages, so it always equals that
	 * shared constant. The other keys are prefixed with the class name.
	 */
	public static final String DATA_LABEL = JVMLabels.METHODTRACE;
	public static final String METHOD_SUMMARY = Messages.getString("MethodTraceLabels.METHOD_SUMMARY"); //$NON-NLS-1$
	public static final String METHOD_SUMMARY_VIEW = Messages.getString("MethodTraceLabels.METHOD_SUMMARY_VIEW"); //$NON-NLS-1$
	public static final String RECOMMENDATION_LABEL = Messages.getString("MethodTraceLabels.RECOMMENDATION_LABEL"); //$NON-NLS-1$
	public static final String THREAD_SUMMARY_VIEW = Messages.getString("MethodTraceLabels.THREAD_SUMMARY_VIEW"); //$NON-NLS-1$
}
