package com.ibm.java.diagnostics.healthcenter.methodtrace.parser;

/**
 * Constants of the method trace points.
 */
public interface MethodTracePointConstants {
}
