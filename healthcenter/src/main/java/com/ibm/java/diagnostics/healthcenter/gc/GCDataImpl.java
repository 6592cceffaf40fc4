package com.ibm.java.diagnostics.healthcenter.gc;

import com.ibm.java.diagnostics.common.datamodel.impl.data.SubsystemDataImpl;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;

/**
 * The garbage collection subsystem's data, shown by the GC perspective.
 */
public class GCDataImpl extends SubsystemDataImpl implements GCData {

	public GCDataImpl() {
		super(JVMLabels.GARBAGE_COLLECTION, "com.ibm.java.diagnostics.healthcenter.gc.perspective"); //$NON-NLS-1$
	}
}
