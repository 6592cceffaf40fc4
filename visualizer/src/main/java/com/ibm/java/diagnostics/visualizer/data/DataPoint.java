/*
 * One x/y sample with raw values, values converted and formatted for a requested unit, an editable
 * comment and a sequence identifier.
 */
package com.ibm.java.diagnostics.visualizer.data;

public interface DataPoint {

	public double getX(String xUnit);

	public double getY(String yUnit);

	public String formatX(String units);

	public String formatY(String units);
	
	public String formatXWithUnits(String units);
	
	public String formatYWithUnits(String units);
	
	public String getComment();

	public void setComment(String comment);
	
	/**
	 * Unlike getX and getY, these take no unit argument.
	 */
	public double getRawX();
	
	public double getRawY();
	
	public int getSequenceUID();
	
}
