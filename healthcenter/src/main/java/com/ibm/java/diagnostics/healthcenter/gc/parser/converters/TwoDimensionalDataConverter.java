/*
 * Derives an axis value from a second series. For a sequence number it returns that series' Y
 * value, or estimates one from neighbouring points. convert tries an exact lookup first. On a
 * miss, getClosestMatch narrows the points with binaryChop to the pair around the number, and
 * interpolateValue blends their Y values. Subclasses supply the definition and formatting.
 */
package com.ibm.java.diagnostics.healthcenter.gc.parser.converters;

import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.NonLinearUnitConverter;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AbstractUnitConverter;

public abstract class TwoDimensionalDataConverter extends AbstractUnitConverter implements NonLinearUnitConverter 
{
	
	protected TwoDimensionalDataBuilder convertToData;
	/**
	 * Returned when the chop does not leave exactly two points, as on an empty or one-point
	 * series.
	 */
	protected double UNSET = -1.0;
	
	protected TwoDimensionalDataConverter(TwoDimensionalDataBuilder convertToData)
	{
		this.convertToData = convertToData;
	}
	
	
	/**
	 * The number argument is not used; the result comes only from convertToData.
	 */
	public double convert(double number, int sequenceNumber)
	{
		DataPointBuilder tempDP = convertToData.getDataPoint(sequenceNumber);

		
		if (tempDP != null)
		{

			return convertToData.getDataPoint(sequenceNumber).getRawY();

		}
		else
		{
			return getClosestMatch(sequenceNumber);
		}
	}
	
	/**
	 * Each step compares the middle point's UID with seqID and keeps the half holding it, middle
	 * point included, until at most two points remain, so the points must be sorted by UID.
	 * Example: for UIDs 0,2,4,6,8 and seqID 5, the first step keeps 4,6,8 and the next keeps 4,6.
	 */
	protected DataPointBuilder[] binaryChop(DataPointBuilder[] dpArray, int seqID)
	{	
		int numElements = dpArray.length;
		DataPointBuilder[] tempDP = new DataPointBuilder[numElements / 2];
		
		//Recursion
		if (numElements <= 2)
		{
			return dpArray;
		}
		else
		{
			if (dpArray[numElements / 2].getSequenceUID() > seqID)
			{
				tempDP = new DataPointBuilder[numElements / 2 + 1];
				for (int i = 0; i <= numElements / 2; i++)
				{
					tempDP[i] = dpArray[i];
				}
			}
			else if (dpArray[numElements / 2].getSequenceUID() < seqID)
			{
				tempDP = new DataPointBuilder[numElements - numElements / 2];
				for (int i = 0; i < numElements - numElements / 2; i++)
				{
					tempDP[i] = dpArray[i + (numElements / 2)];
				}
			}
			
			return binaryChop(tempDP, seqID);

		}

	}
	
	private double getClosestMatch(int sequenceNumber)
	{
		DataPointBuilder[] tempDP = binaryChop(convertToData.getDataPoints(),
				sequenceNumber);
		
		if (tempDP.length != 2)
		{
				return UNSET;
		}
		else
		{
			return interpolateValue(sequenceNumber, tempDP[0].getSequenceUID(), tempDP[1].getSequenceUID());
		}
	}

	protected double interpolateValue(int sequenceNumber, int previousID, int nextID) {
		double previousValue = convertToData.getDataPoint(previousID).getRawY();
		double nextValue = convertToData.getDataPoint(nextID).getRawY();
		double value;

		// Equal neighbours give that value outright. Example with 4→10 and 6→20: sequence 5 gives
		// fraction 0.5 and the value 15. Sequence 8 extrapolates past nextID with fraction 1,
		// giving 30.
		if(previousValue == nextValue){
			return previousValue;
		} else if(sequenceNumber < nextID && sequenceNumber > previousID){
			
			double fraction = ((double) sequenceNumber - (double) previousID)/((double) nextID - (double) previousID);
			
			value = previousValue + (fraction * (nextValue - previousValue));
			return value;
			
		} else if(sequenceNumber > nextID){

			double fraction = ((double) sequenceNumber - (double) nextID)/((double) nextID - (double) previousID);
			
			value = nextValue + (fraction * (nextValue - previousValue));
			return value;
		}
		
		// Reached when the sequence equals nextID or lies at or below previousID. The weights then
		// give nextValue or previousValue at those ends.
		double ceilingDelta = (1 - ((double) (nextID - sequenceNumber)/(double) (nextID - previousID)));
		double floorDelta = (1 - ((double) (sequenceNumber - previousID)/(double) (nextID - previousID)));
		value = (previousValue * floorDelta) + (nextValue * ceilingDelta);
		return value;
	}
	
	@Override
	public void setOffset(double offset) {
		// Not needed
	}

	@Override
	public double getOffset() {
		return -1;
	}

}
