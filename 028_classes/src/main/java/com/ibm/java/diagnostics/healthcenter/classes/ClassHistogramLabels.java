package com.ibm.java.diagnostics.healthcenter.classes;

public class ClassHistogramLabels {
	public static final String CLASS_LIST = Messages.getString("ClassHistogramLabels.CLASS_LIST"); //$NON-NLS-1$
	public static final String RECOMMENDATION_LABEL = Messages.getString("ClassHistogramLabels.RECOMMENDATION_LABEL"); //$NON-NLS-1$
}
