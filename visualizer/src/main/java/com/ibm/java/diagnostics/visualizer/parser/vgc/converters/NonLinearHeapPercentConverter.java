/*
 * Expresses each data point's raw Y value as a percentage of the Y value that the denominator
 * series holds at the same sequence UID, so the base it divides by can change from point to point.
 * Conversion only works per data point, and plain numbers and offsets are not supported. format
 * and formatWithUnits build their text from convert(DataPoint).
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.converters;

import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.visualizer.impl.axes.AbstractUnitConverter;
import com.ibm.java.diagnostics.visualizer.impl.axes.NonLinearConverter;
import com.ibm.java.diagnostics.visualizer.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;

import java.text.MessageFormat;

/**
 * Converts a value in bytes to a percentage based on a variable heap size
 * 
 */
public class NonLinearHeapPercentConverter extends AbstractUnitConverter implements NonLinearConverter {

	private TupleData denominator;
	private final UnitConverterDefinition definition;
	/**
	 * @param denominator
	 */
	public NonLinearHeapPercentConverter(TupleData denominator) {
		
		// Units and label come from the denominator's Y axis, so a null denominator throws here.
		this.definition = new UnitConverterDefinitionImpl(denominator.getYAxis().getAxis().getBaseUnitName(), 
				denominator.getYAxis().getLabel(),
				VGCAxes.PERCENT_SIGN, false);
		this.denominator = denominator;
	}
    

	/**
	 * A plain number carries no sequence UID, so no denominator can be found for it.
	 */
	public double convert(double number) {
		return Double.NaN;
	}

	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.converters.UnitConverter#formatUnconverted(double)
	 */
	public String formatUnconverted(double number) {
		// base units should really be "###%"
		return String.valueOf((int)(number));
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.converters.UnitConverter#setOffset(double)
	 */
	public void setOffset(double value) {
		/*
		 * can't handle offsets
		 */
		return;
	}

	public UnitConverterDefinition getDefinition() {
		return definition;
	}


	public double convert(DataPoint dataPoint) {
		
		// A zero value is 0% before any lookup, even where the denominator is missing or zero.
		if (dataPoint.getRawY()==0.0){
			return 0.0;
		}
		
		DataPoint denominatorPoint = denominator.getDataPoint(dataPoint.getSequenceUID());
		// A missing or zero denominator yields NaN instead of dividing; for example, 256 over 1024
		// gives 25.0.
		if(denominatorPoint!=null&&denominatorPoint.getRawY()!=0.0){
			double fraction = dataPoint.getRawY()/denominatorPoint.getRawY();
			double result = fraction * 100;
			return result;
		}
		return Double.NaN;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.converters.UnitConverter#format(com.ibm.java.diagnostics.visualizer.data.DataPoint)
	 */
	public String format(DataPoint dataPoint) {
		// The int cast truncates, so 33.9 shows as "33" and NaN shows as "0".
		return formatUnconverted(convert(dataPoint));
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.converters.UnitConverter#formatWithUnits(com.ibm.java.diagnostics.visualizer.data.DataPoint)
	 */
	public final String formatWithUnits(DataPoint dataPoint) {
		return MessageFormat.format(getFormatWithUnitsPattern(), 
				new Object[] { format(dataPoint), getUnitName() });
	}

}
