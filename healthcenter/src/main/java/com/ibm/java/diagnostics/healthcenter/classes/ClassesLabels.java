/*
 * Localized strings for the classes subsystem, each fixed when the class is first initialized.
 * DATA_LABEL reuses JVMLabels.CLASSES instead of a key of its own, so it always shows the same
 * text as that constant.
 */
package com.ibm.java.diagnostics.healthcenter.classes;

import com.ibm.java.diagnostics.healthcenter.JVMLabels;

public class ClassesLabels {
	public static final String DATA_LABEL = JVMLabels.CLASSES;
	public static final String LOADED_CLASSES = Messages.getString("ClassesLabels.LOADED_CLASSES"); //$NON-NLS-1$
	public static final String RECOMMENDATION_LABEL = Messages.getString("ClassesLabels.RECOMMENDATION_LABEL"); //$NON-NLS-1$
	public static final String CAPABILITY_SUBSYSTEM_LABEL = Messages.getString("ClassesLabels.CAPABILITY_SUBSYSTEM_LABEL"); //$NON-NLS-1$
	public static final String CAPABILITY_SUBSYSTEM_DESCRIPTION = Messages.getString("ClassesLabels.CAPABILITY_SUBSYSTEM_DESCRIPTION"); //$NON-NLS-1$
}
