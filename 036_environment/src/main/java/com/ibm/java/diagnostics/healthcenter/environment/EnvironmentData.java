package com.ibm.java.diagnostics.healthcenter.environment;

import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;

public interface EnvironmentData extends SubsystemDataBuilder {
}
