/*
 * String constant for the method profiling recommendation label, read from the package's messages
 * when the class initializes.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling;

public class TprofLabels {
	public static final String RECOMMENDATION_LABEL = Messages.getString("TprofLabels.RECOMMENDATION_LABEL"); //$NON-NLS-1$
}
