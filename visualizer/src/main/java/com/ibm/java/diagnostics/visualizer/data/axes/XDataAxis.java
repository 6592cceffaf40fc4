/*
 * Data axis that also tracks a current x value and sequence ID, with nesting state cleared by
 * resetNesting.
 */
package com.ibm.java.diagnostics.visualizer.data.axes;

public interface XDataAxis extends DataAxis {

	public void setX(double xValue);

	public double getX();
	
	public int getSequenceUID();

	public void rollXForward();

	public void rollXBackwards();

	public boolean isNested();

	public void resetNesting();

}
