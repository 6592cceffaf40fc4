package com.ibm.java.diagnostics.visualizer.impl.axes;

import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.data.axes.Axis;
import com.ibm.java.diagnostics.visualizer.data.axes.DataAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.UnitConverter;
import com.ibm.java.diagnostics.visualizer.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.impl.util.Messages;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Specific implementation for a DataAxis on a chart.
 * 
 * Extends the functionality of DataAxis to allow it to be comparable and have an equals() implementation.
 *
 */
public abstract class DataAxisImpl implements DataAxis, Comparable
{
	private static final String CLOSE_PARENTHESIS = ")";
	private static final String OPEN_PARENTHESIS = " (";

	private Map<String, UnitConverter> converters;
	private UnitConverterDefinition definition;
	
	private static final String[] UNIT_TEMPLATE_ARRAY = new String[0];
	  
	protected AxisImpl axis;
	
	// rawOffset is set when we normalise the axis...
	private double rawOffset = 0;

	private boolean supportsNormalisation;

	private static final Logger TRACE = LogFactory.getTrace(DataAxisImpl.class);

	public DataAxisImpl(Axis axis, OutputProperties outProps)
	{
		// Normalisation is on unless the caller asks otherwise.
		this(axis, true, outProps);
	}

	public DataAxisImpl(Axis axis, boolean supportsNormalisation, OutputProperties outProps)
	{
		// A cast failure here means the axis was not built as an AxisImpl.
		this.axis = (AxisImpl) axis;
		this.supportsNormalisation = supportsNormalisation;

		// With a null axis no converter map or definition is made, so the unit lookups and
		// getUnits() will fail on this instance.
		if(axis != null)
		{
			converters = new HashMap<String, UnitConverter>();
			// The identity converter is registered under the axis base unit name, so the base unit
			// is always one of the possible units.
			NormalisingIdentityConverter plainConverter = new NormalisingIdentityConverter(axis.getLabel(), axis.getBaseUnitName(), supportsNormalisation);
			definition = plainConverter.getDefinition();
			converters.put(definition.getUnitName(), plainConverter);
		}
	}
	
	public boolean supportsNormalisation()
	{
		return supportsNormalisation;
	}
	      
	/**
	 * @see com.ibm.java.diagnostics.visualizer.data.axes.DataAxis#getLabel()
	 */
	  public String getLabel() {
		  String label = null;
		  // Check for any explict renames of the label
		  if(definition != null && definition.getLabel() != null)
			  label = definition.getLabel();
		  
		  // If there's no explicit mapping, or a rename, use the default label for the axis
		  if(label == null)
			  label = axis.getLabel();
		  
		  return label;
	  }
	  
	  /**
	   * @see com.ibm.java.diagnostics.visualizer.data.axes.DataAxis#getUnits()
	   * Returns the units that are currently reported for this axis
	   */
	  public String getUnits() {
		  return definition.getUnitName();
	  }
	  
	  /**
	   * @see com.ibm.java.diagnostics.visualizer.data.axes.DataAxis#addUnitConverter(com.ibm.java.diagnostics.visualizer.data.axes.UnitConverter)
	   */
	  public void addUnitConverter(UnitConverter unitConverter) throws GCAndMemoryVisualizerException {
		  if(unitConverter != null && axis!= null) {
			  
			  UnitConverterDefinition newDefinition = unitConverter.getDefinition();
		
			  if(!axis.getBaseUnitName().equals(newDefinition.getBaseUnitName())) {
				  // Converters must share the axis base unit; a converter built for another base
				  // unit would turn raw values into the wrong numbers.
				  throw new GCAndMemoryVisualizerException(MessageFormat.format(Messages.getString("DataAxisImpl.units.warning"), axis.getBaseUnitName(), unitConverter.getDefinition().getBaseUnitName())); //$NON-NLS-1$
			  }
			  // A converter added after normalisation picks up the current offset, so it agrees
			  // with the converters already registered.
			  unitConverter.setOffset(rawOffset);
			  // A converter with the same unit name replaces the earlier one.
			  converters.put(newDefinition.getUnitName(), unitConverter);
		  }		  
	  }
	  
	  /**
	   * @see com.ibm.java.diagnostics.visualizer.data.axes.DataAxis#getPossibleUnits()
	   */
	  public String[] getPossibleUnits() {
		  // The zero-length template only fixes the array type; toArray allocates an array of the
		  // right size.
		  return converters.keySet().toArray(UNIT_TEMPLATE_ARRAY);
	  }
	  
	  /**
	   * @see com.ibm.java.diagnostics.visualizer.data.axes.DataAxis#isPossibleUnit(String)
	   */
	  public boolean isPossibleUnit(String units) {
		  return converters.containsKey(units);
	  }
	  
	  /*
	   * (non-Javadoc)
	   * @see com.ibm.java.diagnostics.visualizer.data.axes.DataAxis#getConverterDefinition(java.lang.String)
	   */
	  public UnitConverterDefinition getConverterDefinition(String unitName) {
		  UnitConverterDefinition definition = null;
		
		  UnitConverter possibleConverter = converters.get(unitName);
		  if(possibleConverter != null) {
			  definition = possibleConverter.getDefinition();
		  }

		  return definition;
	  }

	  /**
	   * @see com.ibm.java.diagnostics.visualizer.data.axes.DataAxis#convert(com.ibm.java.diagnostics.visualizer.data.DataPoint, java.lang.String)
	   */
	  public final double convert(DataPoint dataPoint, String units) 
	  {
		  double answer;
		  // Non-linear converters need the whole data point, while linear ones take only this
		  // axis's raw value.
		  UnitConverter possibleConverter = getUnitConverter(units);
		  if(possibleConverter != null) { 
			  if(possibleConverter instanceof NonLinearConverter)
				  answer = ((NonLinearConverter)possibleConverter).convert(dataPoint);
			  else
				  answer = possibleConverter.convert(getRawValue(dataPoint));
		  } else {
			  // An unknown unit gives NaN rather than an exception, so callers must check for NaN.
			  answer = Double.NaN; // be 'lenient' by not throwing an exception
		  }
		  return answer;
	  }
	  
	  /**
	   * Returns the raw value for this axis from the dataPoint.
	   * 
	   * @param dataPoint
	   * @return
	   */
	  protected abstract double getRawValue(DataPoint dataPoint);
	  
	  private UnitConverter getUnitConverter(String units) 
	  {
		  // The lookup is synchronized on the converter map
		  synchronized(converters) {
			  return converters.get(units);
		  }
	  }


	  /**
	   * @see com.ibm.java.diagnostics.visualizer.data.axes.DataAxis#format(com.ibm.java.diagnostics.visualizer.data.DataPoint, java.lang.String)
	   */
	  public final String format(DataPoint dataPoint, String units) 
	  {
		  String answer;
		  UnitConverter possibleConverter =  getUnitConverter(units);
		  if(possibleConverter != null) { 
			  if(possibleConverter instanceof NonLinearConverter)
				  answer = ((NonLinearConverter)possibleConverter).format(dataPoint);
			  else
				  answer = possibleConverter.format(getRawValue(dataPoint));
		  } else {
			  // With no converter for the unit, the raw value is shown without conversion or
			  // normalisation.
			  answer = NumberFormatter.prettyString(getRawValue(dataPoint));
		  }
		  return answer;
	  }

	  /**
	   * @see com.ibm.java.diagnostics.visualizer.data.axes.DataAxis#formatWithUnits(com.ibm.java.diagnostics.visualizer.data.DataPoint, java.lang.String)
	   */
	  public final String formatWithUnits(DataPoint dataPoint, String units) 
	  {
		  String answer;
		  UnitConverter possibleConverter = getUnitConverter(units);
		  if(possibleConverter != null) { 
			  if(possibleConverter instanceof NonLinearConverter)
				  answer = ((NonLinearConverter)possibleConverter).formatWithUnits(dataPoint);
			  else
			  answer = possibleConverter.formatWithUnits(getRawValue(dataPoint));
		  } else {
			  String formattedNumber = NumberFormatter.prettyString(getRawValue(dataPoint));
			  // The caller's unit name is appended as given, e.g. "12.5 MB" for 12.5 and "MB".
			  answer = MessageFormat.format("{0} {1}", formattedNumber, units); //$NON-NLS-1$
		  }
		  return answer;
	  }

	  /**
	   * Format an unconverted value with units
	   * @param value
	   * @param units
	   * @return
	   */
	  public final String formatUnconvertedWithUnits(double value , String units) 
	  {
		  String answer;
		  UnitConverter possibleConverter = getUnitConverter(units);
		  if(possibleConverter != null) { 
			  answer = possibleConverter.formatUnconvertedWithUnits(value);
		  } else {
			  String formattedNumber = NumberFormatter.prettyString(value);
			  answer = MessageFormat.format("{0} {1}", formattedNumber, units); //$NON-NLS-1$
		  }
		  return answer;
	  }
	  
	  /**
	   * @see com.ibm.java.diagnostics.visualizer.data.axes.DataAxis#formatUnconverted(double, java.lang.String)
	   */
	  public String formatUnconverted(double n, String units) 
	  {
		  String answer;
		  UnitConverter possibleConverter = getUnitConverter(units);
		  if(possibleConverter != null) { 
			  answer = possibleConverter.formatUnconverted(n);
		  } else {
			  answer = NumberFormatter.prettyString(n);
		  }
		  return answer;
 	  }
	  
	  public String formatUnconverted(double n, int fractionalDigits,String units) 
	  {
		  String answer;
		  UnitConverter possibleConverter = getUnitConverter(units);
		  if(possibleConverter != null) { 
			  answer = possibleConverter.formatUnconverted(n,fractionalDigits);
		  } else {
			  answer = NumberFormatter.prettyString(n);
		  }
		  return answer;
 	  }
	  
	  /**
	   * @see com.ibm.java.diagnostics.visualizer.data.axes.DataAxis#parse(java.lang.String, java.lang.String)
	   */
	  public final double parse(String number, String units) {
		
		  double answer;
		  UnitConverter possibleConverter = getUnitConverter(units);
		  if(possibleConverter != null) { 
			  answer = possibleConverter.parseUnconverted(number);
		  } else {
			  // An unknown unit parses the text as a plain double, so badly formed text throws
			  // NumberFormatException.
			  answer = Double.parseDouble(number);
		  }
		  return answer;
	  }

	  /**
	   * @see java.lang.Object#toString()
	   */
	  public String toString() {
		  String string;
		  if(definition != null) {
			  String label = definition.getLabel();
			  if(label == null)
				  label = axis.getLabel();
			  // Get the label for this item and append the units without the base unit name
			  if(axis.getType() != 1) {
				  string = label + OPEN_PARENTHESIS + definition.getUnitName() + CLOSE_PARENTHESIS;
			  } else {
				  string = label;
			  }
		  } else {
			  string = axis.toString();
		  }
		  return string;
	  }
	  
	  /**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object object)
	{
		// Equality is identity, so two axes with the same label and units are still different
		// keys.
		if(this == object)
			return true;
		
		return false;
	}
	
	/**
	 * @see java.lang.Comparable#compareTo(T)
	 */
	public int compareTo(Object o)
	{
		if(this == o)
			return 0;
		
		// Axes are ordered by label; any other kind of object sorts before this one.
		if(o instanceof DataAxisImpl)
		{
			// Compare using labels
			return getLabel().compareTo(((DataAxisImpl)o).getLabel());
		}
		else
		{
			return 1;
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// We have to return the same hashcode for all equal objects
		return toString().hashCode();
	}

	// Normalisation stuff

	/**
	 * Set the current offset for this axis. Converters added later are given this offset.
	 * 
	 * @param offset
	 */
	  private void setOffset(double offset) {
		  if(TRACE.isLoggable(Level.FINER)) {
			  TRACE.finer(getLabel() + " updating normalisation offset to " + offset + "."); //$NON-NLS-1$ //$NON-NLS-2$
		  }
		  
	 	 this.rawOffset = offset;
	  }
  
	  /**
	   * Get the current axis normalisation offset for this axis
	   * 
	   * @return The current normalisation offset. The value returned is the
	   *         original unconverted raw value for this axis.
	   */
	  public double getNormalisationOffset() {
		  return rawOffset;
	  }
  
	  /**
	   * Update the normalisation offsets for this axis, given a new source of data.
	   * 
	   * @param data The new source of data. The appropriate data will be extracted from the
	   *             given SourceData object.
	   */  
	  public void updateNormalisation(SourceData data)
	  {
		  // Work out the new offset
		  double offset = NormalisationMinimumFinder.findMinimum(data, this);

		  // The offset must be set on this axis's data axis, and on each of its converters
		  setOffset(offset);

		  // Every registered converter must get the same offset, or units would disagree on where
		  // zero lies.
		  for (UnitConverter converter : converters.values()) {
			  converter.setOffset(offset);
		  }
	  }
	  
	  /*
	   * @see com.ibm.java.diagnostics.visualizer.data.axes.DataAxis#getAxis()
	   */
	  public Axis getAxis() {
	    return axis;
	  }

}
