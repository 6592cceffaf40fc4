/*
 * Localized strings for the class histogram subsystem. Each is looked up once through Messages
 * when the class is first initialized, so later bundle changes are not seen.
 */
package com.ibm.java.diagnostics.healthcenter.classes;

public class ClassHistogramLabels {
	public static final String CLASS_LIST = Messages.getString("ClassHistogramLabels.CLASS_LIST"); //$NON-NLS-1$
	public static final String RECOMMENDATION_LABEL = Messages.getString("ClassHistogramLabels.RECOMMENDATION_LABEL"); //$NON-NLS-1$
	public static final String CAPABILITY_SUBSYSTEM_LABEL = Messages.getString("ClassHistogramLabels.CAPABILITY_SUBSYSTEM_LABEL"); //$NON-NLS-1$
	public static final String CAPABILITY_SUBSYSTEM_DESCRIPTION = Messages.getString("ClassHistogramLabels.CAPABILITY_SUBSYSTEM_DESCRIPTION"); //$NON-NLS-1$
}
