/*
 * Holds the garbage collection parser's subsystem capability label and description, each looked up
 * once at class initialization through this package's Messages.
 */
package com.ibm.java.diagnostics.healthcenter.gc.parser.constants;

public class GCPrivateLabels {
	public static final String CAPABILITY_SUBSYSTEM_DESCRIPTION = Messages.getString("GCPrivateLabels.CAPABILITY_SUBSYSTEM_DESCRIPTION"); //$NON-NLS-1$
	public static final String CAPABILITY_SUBSYSTEM_LABEL = Messages.getString("GCPrivateLabels.CAPABILITY_SUBSYSTEM_LABEL"); //$NON-NLS-1$
}
