/*
 * Labels for the VM control data: stack trigger, trace and verbose GC control, and the control
 * root. Each is resolved from the messages once, at class initialization.
 */
package com.ibm.java.diagnostics.healthcenter.vmControl.data;

public class VmControlLabels {
	public static final String STACKTRIGGERCONTROL = Messages.getString("VmControlLabels.STACKTRIGGERCONTROL"); //$NON-NLS-1$
	public static final String TRACECONTROL = Messages.getString("VmControlLabels.TRACECONTROL"); //$NON-NLS-1$
	public static final String VERBOSEGC_CONTROL = Messages.getString("VmControlLabels.VERBOSEGC_CONTROL"); //$NON-NLS-1$
	public static final String VMCONTROL = Messages.getString("VmControlLabels.VMCONTROL"); //$NON-NLS-1$
}
