package com.ibm.java.diagnostics.healthcenter.gc.parser.converters;

import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.NonLinearUnitConverter;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AbstractUnitConverter;

/**
 * A utility for converting {@link TwoDimensionalDataBuilder} data to allow convenient re-usability of non-trivial
 * conversions for displays.
 */
public abstract class TwoDimensionalDataConverter extends AbstractUnitConverter implements NonLinearUnitConverter {

	protected TwoDimensionalDataBuilder convertToData;

	/**
	 * Sentinel for no result, returned as a double.
	 */
	protected double UNSET = -1;

	protected TwoDimensionalDataConverter(TwoDimensionalDataBuilder convertToData) {
		this.convertToData = convertToData;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.axes.NonLinearUnitConverter#convert(double, int)
	 */
	@Override
	public double convert(double number, int sequenceNumber) {

		// Uses the stored Y value when a point exists exactly at this sequence number.
		DataPointBuilder tempDP = convertToData.getDataPoint(sequenceNumber);

		if (tempDP != null) {
			return convertToData.getDataPoint(sequenceNumber).getRawY();
		}

		return getClosestMatch(sequenceNumber);
	}

	/**
	 * Use a binary chop to get a small set of DPs
	 * 
	 * @param dpArray
	 * @param seqID
	 * @return
	 */
	protected DataPointBuilder[] binaryChop(DataPointBuilder[] dpArray, int seqID) {

		int numElements = dpArray.length;
		// This array is allocated before the size check; it is half the length, rounded down.
		DataPointBuilder[] tempDP = new DataPointBuilder[numElements / 2];
		if (numElements <= 2) { return dpArray; }

		// The half holding seqID, with the middle point as its bound, is copied and then searched.
		if (dpArray[numElements / 2].getSequenceUID() > seqID) {
			tempDP = new DataPointBuilder[numElements / 2 + 1];
			for (int i = 0; i <= numElements / 2; i++) {
				tempDP[i] = dpArray[i];
			}
		}

		else if (dpArray[numElements / 2].getSequenceUID() < seqID) {
			tempDP = new DataPointBuilder[numElements - numElements / 2];
			for (int i = 0; i < numElements - numElements / 2; i++) {
				tempDP[i] = dpArray[i + numElements / 2];
			}
		}

		// When the middle UID equals seqID, neither branch runs and the array holds only nulls
		// when it is searched again.
		return binaryChop(tempDP, seqID);
	}

	/**
	 * @param sequenceNumber
	 * @return UNSET if there is no closest match, otherwise the interpolated value
	 */
	private double getClosestMatch(int sequenceNumber) {
		DataPointBuilder[] tempDP = binaryChop(convertToData.getDataPoints(), sequenceNumber);

		// Interpolation needs two bracketing points; a result of 0 or 1 points yields UNSET.
		if (tempDP.length != 2) { return UNSET; }

		return interpolateValue(sequenceNumber, tempDP[0].getSequenceUID(), tempDP[1].getSequenceUID());
	}

	/**
	 * Navigate between the boundaries of two sequence values (one above and one below the input)
	 * 
	 * @param sequenceNumber
	 */
	protected double interpolateValue(int sequenceNumber, int previousID, int nextID) {
		double value;
		double previousValue = convertToData.getDataPoint(previousID).getRawY();
		double nextValue = convertToData.getDataPoint(nextID).getRawY();
		double delta;
		double floorDelta, ceilingDelta;

		// Equal end values give that value directly, whatever the position.
		if (previousValue == nextValue) { return previousValue; }

		else if (sequenceNumber < nextID && sequenceNumber > previousID) {
			// A linear blend between the two points: with IDs 10 and 20, values 100 and 200 and
			// sequence 15, delta is 0.5 and the result is 150.
			delta = ((double) sequenceNumber - previousID) / ((double) nextID - previousID);
			value = (delta * (nextValue - previousValue)) + previousValue;
			return value;

		}
		else if (sequenceNumber > nextID) {
			// Past nextID the line is extended from nextValue: with IDs 10 and 20 and sequence 25,
			// delta is 0.5, giving 250 for the values above.
			delta = ((double) sequenceNumber - nextID) / ((double) nextID - previousID);
			value = (delta * (nextValue - previousValue)) + nextValue;
			return value;

		}
		else {
			// Covers sequence numbers at or below previousID and equal to nextID. Each weight is 1
			// minus the fraction of distance to the other end, which extends the same straight
			// line.
			ceilingDelta = 1 - (((double) nextID - sequenceNumber) / (nextID - previousID));
			floorDelta = 1 - (((double) sequenceNumber - previousID) / (nextID - previousID));
			value = previousValue * floorDelta + nextValue * ceilingDelta;
			return value;
		}

	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverter#setOffset(double)
	 */
	@Override
	public void setOffset(double offset) {
	}
	
	public double getOffset() {
		return -1;
	}

}
