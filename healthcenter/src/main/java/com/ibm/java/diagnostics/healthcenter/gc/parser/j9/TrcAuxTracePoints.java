package com.ibm.java.diagnostics.healthcenter.gc.parser.j9;

/**
 * Trace point ids of the TrcAux component that the memory management handler reads.
 */
public interface TrcAuxTracePoints {
}
