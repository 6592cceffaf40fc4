package com.ibm.java.diagnostics.common.datamodel.impl.data;

import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoFactorTwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;

/**
 * Implementation of the {@link TwoFactorTwoDimensionalData} interface
 * 
 */

public class TwoFactorTwoDimensionalDataImpl extends DataImpl implements TwoDimensionalData, TwoFactorTwoDimensionalData {
	
	/**
	 * The two dimensional data
	 */
	private final TwoDimensionalDataBuilder primaryTwoDimensionalData;
	
	/**
	 * The extra value associated with this data
	 */
	private final double secondaryValue;
	
	/**
	 * The label for the extra value associated with this data
	 */
	private final String secondaryLabel;
	
	/**
	 * The units for the extra value associated with this data
	 */
	private final String secondaryUnits;

	/**
	 * Constructor
	 * 
	 * @param label the label associated with the data
	 * @param primaryData the two dimensional data
	 * @param secondaryLabel the label associated with the secondary value
	 * @param secondaryUnits the units associated with the secondary value
	 * @param secondaryValue the secondary value
	 */
	public TwoFactorTwoDimensionalDataImpl(String label, TwoDimensionalDataBuilder primaryData, String secondaryLabel, String secondaryUnits, double secondaryValue) {
		
		// The builder is kept by reference, not copied, so points added to it later show up
		// through this object. None of the arguments are checked for null; a null primaryData only
		// fails once a delegating method is called.
		super(label);
		this.primaryTwoDimensionalData = primaryData;
		this.secondaryLabel = secondaryLabel;
		this.secondaryUnits = secondaryUnits;
		// The secondary value is a single fixed number per instance. It is stored as given, with
		// no conversion to secondaryUnits.
		this.secondaryValue = secondaryValue;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public TwoDimensionalDataBuilder getPrimaryTwoDimensionalData() {
		
		return primaryTwoDimensionalData;
	}
	
	/**
	 * {@inheritDoc}
	 */	
	public String getSecondaryLabel() {
		
		return secondaryLabel;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getSecondaryUnits() {
		
		return secondaryUnits;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public double getSecondaryValue() {
		
		return secondaryValue;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean isEmpty() {
		// Emptiness depends only on the wrapped points. An instance with a secondary value but no
		// points still reports empty.
		return primaryTwoDimensionalData.isEmpty();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public AxisPair getAxisPair() {
		// From here on, every two-dimensional query is passed straight to the wrapped builder.
		// Changing the builder changes what this object reports.
		return primaryTwoDimensionalData.getAxisPair();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public DataPointBuilder getDataPoint(int sequenceUID) {
		// How an unknown sequenceUID is handled is decided by the wrapped builder, not here.
		return primaryTwoDimensionalData.getDataPoint(sequenceUID);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public DataPointBuilder[] getDataPoints() {
		return primaryTwoDimensionalData.getDataPoints();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public DataPointBuilder getLastDataPoint() {
		return primaryTwoDimensionalData.getLastDataPoint();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public DataPointBuilder getMaxX() {
		// Minimum, maximum, mean and total values are computed over the wrapped points alone. The
		// secondary value never enters them.
		return primaryTwoDimensionalData.getMaxX();
	}

	/**
	 * {@inheritDoc}
	 */
	public DataPointBuilder getMaxY() {
		return primaryTwoDimensionalData.getMaxY();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public double getMeanX() {
		return primaryTwoDimensionalData.getMeanX();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public double getMeanY() {
		return primaryTwoDimensionalData.getMeanY();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public DataPointBuilder getMinX() {
		return primaryTwoDimensionalData.getMinX();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public DataPointBuilder getMinY() {
		return primaryTwoDimensionalData.getMinY();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public double getRawMeanX() {
		return primaryTwoDimensionalData.getRawMeanX();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public double getRawMeanY() {
		return primaryTwoDimensionalData.getRawMeanY();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public double getRawTotalX() {
		return primaryTwoDimensionalData.getRawTotalX();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public double getRawTotalY() {
		return primaryTwoDimensionalData.getRawTotalY();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public double getTotalX() {
		return primaryTwoDimensionalData.getTotalX();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public double getTotalY() {
		return primaryTwoDimensionalData.getTotalY();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public XDataAxis getXAxis() {
		return primaryTwoDimensionalData.getXAxis();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public YDataAxis getYAxis() {
		return primaryTwoDimensionalData.getYAxis();
	}

	/**
	 * Does nothing for this data type.
	 */
	public void deleteOldData(double timeInMinutes) {
	}
}
