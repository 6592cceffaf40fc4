package com.ibm.java.diagnostics.visualizer.impl.axes;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.axes.DataAxis;
import com.ibm.java.diagnostics.visualizer.impl.data.TupleDataImpl;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is responsible for finding the minimum value within a set of data for a
 * given axis. 
 *
 * <p/>You give the minimum finder a SourceData object and the axis you are interested in,
 * and it returns the smallest non-negative value it finds for that axis.
 *
 */
public class NormalisationMinimumFinder
{
	private static final Logger TRACE = LogFactory.getTrace(NormalisationMinimumFinder.class);

	/**
	 * Serves as "nothing found yet"; any real non-negative minimum is smaller.
	 */
	private static final double BIG_NUMBER = Long.MAX_VALUE; 

	/**
	 * Find the minimum value, if any, in the data set level and variant level tuple data
	 * of the given source data.
	 *
	 * @param data The data from which to find the minimum.
	 *
	 * @param dataAxis Which axis (X or Y) are we interested in.
	 *
	 * @return The minimum value found. If no actual data was found, the min value will be
	 *         0.
	 */	   
	public static double findMinimum(SourceData data, DataAxis dataAxis)
	{
		double minimum = BIG_NUMBER;
		
		if (data != null)
		{
			// Both the data set level and the variant level data are searched, and the smaller
			// minimum wins.
			AggregateData dataSetData = data.getDataSetLevelData();
			TupleData[] tupleDatas = dataSetData.getTupleData();
			minimum = findMinimum(tupleDatas, dataAxis, minimum);

			AggregateData variant = data.getVariantLevelData();
			minimum = findMinimum(variant.getTupleData(), dataAxis, minimum);
		}
		
		// No non-empty tuple on this axis had a non-negative minimum.
		if(minimum == BIG_NUMBER)
			minimum = 0;

		return minimum;
	}
	
	private static double findMinimum(final TupleData[] tupleDatas, DataAxis axis, double existingMinimum)
	{
		double minimum = existingMinimum;

		for(int i = 0 ; i < tupleDatas.length ; i++)
		{
			TupleDataImpl tuple = (TupleDataImpl)tupleDatas[i];
			// A tuple counts for the X minimum when its X axis is this one, else for the Y
			// minimum; the comparison is by identity.
			if(!tuple.isEmpty() && tuple.getXAxis() == axis)
			{
				double xValue = tuple.getRawMinX();
				// Negative values are ignored, so the offset is never below zero.
				if(xValue < minimum && xValue >= 0)
				{
					if(TRACE.isLoggable(Level.FINER)) {
						TRACE.finer("Normalisation finder found new minimum on " + tupleDatas[i].getLabel() + " of " + xValue); //$NON-NLS-1$ //$NON-NLS-2$
					}

					minimum = xValue;
				}
			}
			else if(!tuple.isEmpty() && tuple.getYAxis() == axis)
			{
				double yValue = tuple.getRawMinY();
				if(yValue < minimum && yValue >= 0)
				{
					minimum = yValue;
				}
			}
		}
		
		return minimum;
	}
}
