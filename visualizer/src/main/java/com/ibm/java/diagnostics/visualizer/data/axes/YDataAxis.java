/*
 * Subtype of DataAxis that adds no methods and only types y axes.
 */
package com.ibm.java.diagnostics.visualizer.data.axes;

public interface YDataAxis extends DataAxis {

}
