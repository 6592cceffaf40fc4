package com.ibm.java.diagnostics.healthcenter.gc.parser.converters;

import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.NumberFormatter;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCAxes;

/**
 * Expresses a byte value as a percentage of the heap size stored as the Y value in another data
 * set.
 */
public class HeapPercentConverter extends TwoDimensionalDataConverter{

	private final UnitConverterDefinition definition;
	
	public HeapPercentConverter(String label, TwoDimensionalDataBuilder convertToData)
	{
		super(convertToData);
		definition =  new UnitConverterDefinitionImpl(GCAxes.BYTES, label, GCAxes.PERCENT_SIGN);

	}
	
	@Override
	public double convert(double number, int sequenceNumber) {
		
		// Position can refer either to the sequence number or to the index in the original data
		// We search the original data first, for the answer
		DataPointBuilder tempDP = convertToData.getDataPointFromUncroppedData(sequenceNumber);
		// Holds the position in the uncropped data whose Y is used as the heap size.
		int index;
		
		// If it isn't there, then we try a more complex method
		if(tempDP == null){
			// try to get the sequence UID of the point
			index = getIndexOfSequenceUID(sequenceNumber);
		} else {
			index = sequenceNumber;
		}
		
		// UNSET is -1.0, so this compares against index -1, the value returned when no point was
		// found.
		if (index != (int) UNSET)
		{
			double heapSize = convertToData.getDataPointFromUncroppedData(index).getRawY();
			// With 256 bytes and a heap of 1024 the result is 25.0; a zero heap gives infinity or
			// NaN.
			double answer = (number/heapSize) * 100;
			
			return answer;

		}
		else
		{
			return UNSET;
		}
	}
	
	private int getIndexOfSequenceUID(int sequenceUID){
		DataPointBuilder[] dpArray = binaryChop(convertToData.getDataPoints(), sequenceUID);
		
		if(dpArray.length < 1){
			return -1;
		}else{
			int index = dpArray[0].getSequenceUID();
			return index;
		}
	}

	@Override
	public String unconvertedFormat(double number) {
		// Casting truncates toward zero, so 25.9 formats as 25.
		return String.valueOf((int) number);
	}
	
	@Override
	public String unconvertedFormat(double number, int digits) {
		return NumberFormatter.prettyString(number, digits);
	}

	@Override
	public UnitConverterDefinition getDefinition() {
		return definition;
	}

	
}
