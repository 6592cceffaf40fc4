package com.ibm.java.diagnostics.healthcenter.methodprofiling;

public interface ProfilingData {
}
