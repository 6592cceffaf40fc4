package com.ibm.java.diagnostics.visualizer.impl.axes;

import com.ibm.java.diagnostics.visualizer.data.axes.UnitConverterDefinition;

/**
 * A unit converter that may optionally normalise the data for a chart.
 * 
 * This does not convert units.
 * 
 */
public class NormalisingIdentityConverter extends AbstractUnitConverter
{
	/**
	 * Starts normalised, so convert() subtracts the offset unless a subclass clears this flag.
	 */
	protected boolean normalised = true;

	private UnitConverterDefinition definition;

	/**
	 * The offset subtracted from values before displaying them when
	 * normalisation is enabled.
	 */
	private double normalisationOffset;

	/**
	 * Set up the NormalisingIdentityConverter. Values are normalised by subtracting the
	 * current offset while the normalised flag is set.
	 * 
	 * @param label
	 *            Human readable label, e.g NAME_OF_AXIS
	 * @param units
	 *            The units displayed for this axis, e.g. Bytes.
	 * @param supportsNormalisation
	 *            Whether the definition reports support for normalisation.
	 * @see AbstractUnitConverter
	 */
	public NormalisingIdentityConverter(String label, String units, boolean supportsNormalisation)
	{
		// The base unit and the display unit are the same, since no scaling is done.
		definition = new UnitConverterDefinitionImpl(units, label, units, supportsNormalisation);
		normalisationOffset = 0;
	}

	@Override
	public void setOffset(double offset)
	{
		normalisationOffset = offset;
	}

	/*
	 * @see AbstractUnitConverter#convert(double)
	 *
	 */
	public double convert(double number)
	{
		// With an offset of 1000, a raw value of 1500 is shown as 500.
		return (normalised ? number - normalisationOffset : number);
	}

	/*
	 * @see AbstractUnitConverter#formatUnconverted(double)
	 */
	public String formatUnconverted(double number)
	{
		// Unconverted values are only formatted; no offset is subtracted.
		return NumberFormatter.prettyString(number);
	}

	/* 
	 * @see com.ibm.java.diagnostics.visualizer.data.axes.UnitConverter#getDefinition()
	 */
	public UnitConverterDefinition getDefinition()
	{
		return definition;
	}
}
