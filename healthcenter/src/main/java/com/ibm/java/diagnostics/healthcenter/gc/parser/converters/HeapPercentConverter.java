/*
 * Expresses a byte amount as a percentage of the heap size found in convertToData at the same
 * sequence number. convert first looks the point up in the uncropped data. When it is not there, a
 * binary chop over the data points narrows to a small range, and the sequence UID of that range's
 * first point is used instead. UNSET (-1) is returned when nothing is found.
 */
package com.ibm.java.diagnostics.healthcenter.gc.parser.converters;

import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.NumberFormatter;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCAxes;

/**
 * Units Bytes -> %
 */
public class HeapPercentConverter extends TwoDimensionalDataConverter {

	private final UnitConverterDefinition definition;
	
	/**
	 * @param label the label that is shown on any view using this
	 * @param convertToData
	 */
	public HeapPercentConverter(String label, TwoDimensionalDataBuilder convertToData) {
		super(convertToData);
		this.definition = new UnitConverterDefinitionImpl(GCAxes.BYTES, label, GCAxes.PERCENT_SIGN);
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverter#convert(double, int)
	 */
	@Override
	public double convert(double number, int sequenceNumber) {
		DataPointBuilder tempDP = convertToData.getDataPointFromUncroppedData(sequenceNumber);
		int index;
		double heapSize, answer;
		
		if (tempDP == null) {
			index = getIndexOfSequenceUID(sequenceNumber);
		} else {
			index = sequenceNumber;
		}

		if (index != UNSET) {
			heapSize = convertToData.getDataPointFromUncroppedData(index).getRawY();
			// For example, 256 MB against a 1024 MB heap gives 256 / 1024 * 100 = 25, and a heap
			// size of 0 gives an infinite or NaN result.
			answer = number / heapSize * 100;
			return answer;
		}

		return UNSET;
	}

	private int getIndexOfSequenceUID(int sequenceUID) {
		int index;
		DataPointBuilder[] dpArray = binaryChop(convertToData.getDataPoints(), sequenceUID);

		// An empty chop result maps to -1, which equals UNSET, so convert returns UNSET.
		if (dpArray.length < 1) { return -1; }

		index = dpArray[0].getSequenceUID();
		return index;
	}

	@Override
	public String unconvertedFormat(double number) {
		// Casting truncates toward zero, so 1536.9 is shown as 1536.
		return String.valueOf((int)number);
	}

	@Override
	public String unconvertedFormat(double number, int digits) {
		return NumberFormatter.prettyString(number, digits);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.java.diagnostics.common.datamodel.impl.axes.AbstractUnitConverter#getDefinition()
	 */
	@Override
	public UnitConverterDefinition getDefinition() {
		return definition;
	}

}
