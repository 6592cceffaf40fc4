/*
 * Maps one decade of values, rangeUpper/10 to rangeUpper, linearly onto pixel rows from bottom up
 * to top, where top is the smaller row. setLimits must run before any conversion, because it sets
 * the scale.
 */
package com.ibm.java.diagnostics.healthcenter.rt.displayers;

public class LogAxisSection {

	int bottom;
	int top;
	
	double rangeLower;
	double rangeUpper;
	
	double scale;
	
	public LogAxisSection(double rangeUpper) {
		this.rangeUpper = rangeUpper;
		this.rangeLower = rangeUpper/10d;
	}
	
	
	public int getPosition(double value) {
		if(!hasValue(value)) {
			return -1;
		}
		int ret = (int)(bottom-((value-rangeLower)/scale));
		return ret;
	}
	
	public double getValue(int position) {
		return (bottom-position)*scale+rangeLower;
	}


	public boolean hasPosition(int position) {
		if(position <= bottom && position >= top) {
			return true;
		} 
		return false;
	}


	public boolean hasValue(double value) {
		if(value <= rangeUpper && value >= rangeLower) {
			return true;
		} 
		return false;
	}


	public void setLimits(int bottom, int top) {
		this.bottom = bottom;
		this.top = top;
		double diff = bottom-top;
		double diff1 = rangeUpper-rangeLower;
		// For rangeUpper 100 and limits 200 and 100, scale is 90/100 = 0.9, so value 55 maps to
		// row 200 - 45/0.9 = 150.
		this.scale = diff1/diff;
	}
}
