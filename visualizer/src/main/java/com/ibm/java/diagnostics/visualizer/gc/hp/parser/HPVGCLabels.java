package com.ibm.java.diagnostics.visualizer.gc.hp.parser;

/**
 * This interface contains no constants.
 */
public interface HPVGCLabels {
}
