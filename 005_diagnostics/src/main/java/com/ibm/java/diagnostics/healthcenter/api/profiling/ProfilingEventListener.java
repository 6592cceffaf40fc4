package com.ibm.java.diagnostics.healthcenter.api.profiling;

public interface ProfilingEventListener {
}
