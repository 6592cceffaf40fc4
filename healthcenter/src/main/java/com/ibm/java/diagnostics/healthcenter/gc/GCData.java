package com.ibm.java.diagnostics.healthcenter.gc;

import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;

/**
 * The garbage collection subsystem's data.
 */
public interface GCData extends SubsystemDataBuilder {
}
