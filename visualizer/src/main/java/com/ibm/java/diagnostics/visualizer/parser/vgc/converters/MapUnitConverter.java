package com.ibm.java.diagnostics.visualizer.parser.vgc.converters;

import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.impl.axes.AbstractUnitConverter;
import com.ibm.java.diagnostics.visualizer.impl.axes.NonLinearConverter;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Unit Converter that uses a map (e.g. to have different maximums to the graph for different kinds of units)
 *
 */
public abstract class MapUnitConverter extends AbstractUnitConverter implements NonLinearConverter {
	
	/**
	 * Sorted by sequence number, stored as Double keys; all reads and writes lock on this map.
	 */
	private SortedMap mappings;
	/**
	 * Cached sorted key array for binary search; addPoint sets it to null so the next lookup
	 * rebuilds it.
	 */
	private Double[]keyArray = null;
	protected double UNSET = -1;
	
	
	
	protected MapUnitConverter()	{
		this.mappings = new TreeMap();
	}
	
	
	/**
	 * Add a new entry - a new Y for the given X
	 * @param sequenceNumber
	 * @param entry
	 */
	public void addPoint(int sequenceNumber, double entry) {
		synchronized (mappings) {
			this.mappings.put(new Double(sequenceNumber), new Double(entry));
			keyArray = null;
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.converters.UnitConverter#convert(double)
	 */
	public double convert(double number) {
		//Map units should have override of addPoint, format etc
		return UNSET;
	}
	
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.converters.UnitConverter#convert(com.ibm.java.diagnostics.visualizer.data.DataPoint)
	 */
	public double convert(DataPoint dataPoint) {
		synchronized (mappings) {
			return getFromMap(mappings, dataPoint.getSequenceUID());
		}
		
		
	}
	
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.converters.UnitConverter#format(com.ibm.java.diagnostics.visualizer.data.DataPoint)
	 */
	public String format(DataPoint dataPoint) {
		synchronized (mappings) {
			return formatUnconverted(getFromMap(mappings, dataPoint.getSequenceUID()));
			}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.converters.UnitConverter#formatWithUnits(com.ibm.java.diagnostics.visualizer.data.DataPoint)
	 */
	public final String formatWithUnits(DataPoint dataPoint) {
		return MessageFormat.format(getFormatWithUnitsPattern(), 
				new Object[] { format(dataPoint), getUnitName() });
	}
	
	
	private double getFromMap (SortedMap map, int key)	{
		// Reads the mappings field, not the map parameter; every caller passes mappings, so the
		// two are the same.
		Object obj = mappings.get(new Double(key));
		if (obj != null)	{
			return ((Double) obj).doubleValue();
		} else	{
			/*
			 * This key isn't in the map exactly, do a binary search
			 */
			return binarySearch(key, map);
		}
	}
	
	private double binarySearch(int key, SortedMap map)	{

		if (keyArray == null)	{
			/*
			 * Make a sorted array of the keys for binary searching
			 */
			Double[] temp = new Double[0];
			keyArray = (Double[]) map.keySet().toArray(temp);
		}
		
		int index;
       	Double dd = new Double(key);
        index = Arrays.binarySearch(keyArray, dd);
        // For a missing key, binarySearch returns -(insertion point) - 1, so this gives the
        // insertion point. For keys {10, 20} and key 15 the result is -2, giving index 1, which
        // points at key 20.
        index =  Math.abs(index) - 1;

        /*
         * If the index is off the end of the map, just return the last value
         */
       	if (index >= map.size()) {
       		// Keys beyond the last point take the last value unchanged rather than extrapolating.
       		return ((Double)map.get(map.lastKey())).doubleValue();
       	}
       	
       
       	double check = keyArray[index];
       	Double d2 = null;

       	/*
       	 * Always have a temp sub-map with the two boundary values of interest so that the interpolation
       	 * method can tell the difference between the imaged point being off the bounds
       	 * of the submap and being precisely on the edge.
       	 */
       	SortedMap newMap = new TreeMap();
       	newMap.put(check, (Double) map.get(check));
       	// Pairs the bracketing key with its neighbour below, or above, so the two keys span the
       	// requested key.
       	if (key > check)	{
       		double check2 = keyArray[index + 1];
       		d2 = (Double) map.get(check2);
       		newMap.put(check2, d2);
       	} else {
       		if (index == 0) {
       			// Keys before the first point take the first value unchanged.
       			return ((Double) map.get(map.firstKey())).doubleValue();
       		}
       		double check2 = keyArray[index - 1];
       		d2 = (Double) map.get(check2);
       		newMap.put(check2, d2);
       	}
       	
       	/*
       	 * Just go with result now
       	 */
       return interpolateInSmallMap(newMap, key);       	

	}
	
	/**
	 * Interpolate the value for a key in a small sub-map of two distinct points
	 * @param map
	 * @param key
	 * @return
	 */
	protected double interpolateInSmallMap(SortedMap map, int key)	{
		double floor = ((Double)map.firstKey()).doubleValue();
		double ceiling = ((Double)map.lastKey()).doubleValue();
		
		
        if (ceiling == floor) {
        	/*
        	 * The interval bounds are identical, just return any value as it will be constant
        	 */
        	return ((Double) map.get(new Double(floor))).doubleValue();
        } else if (key < ceiling && key > floor)	{
        	/*
        	 * In the actual interval, interpolate
        	 */
        	double f1 = ((Double)map.get(new Double(floor))).doubleValue();
        	double f2 = ((Double)map.get(new Double(ceiling))).doubleValue();
        	// Linear interpolation between the two neighbours. Floor 10 with value 100 and ceiling
        	// 20 with value 200 give 150 at key 15.
        	double fraction = (key - floor)/(ceiling-floor);
        	double ret = (fraction * (f2 - f1)) + f1;
        	return ret;
       	} else if (key > ceiling)	{
       		/*
       		 * This is actually off the end of the map, extrapolate the value (though this shouldn't happen)
       		 */
          	double f1 = ((Double)map.get(new Double(floor))).doubleValue();
        	double f2 = ((Double)map.get(new Double(ceiling))).doubleValue();
        	double fraction = (key - ceiling)/(ceiling-floor);
        	double ret = (fraction * (f2 - f1)) + f2;
        	return ret;
       	}
       	/*
       	 * On one of the bounds or before the start of the map, weight the two values
       	 */
      	double f1 = ((Double)map.get(new Double(floor))).doubleValue();
      	double f2 = ((Double)map.get(new Double(ceiling))).doubleValue();
      	// At key equal to floor the weights are 0 and 1, returning f1; at ceiling they are 1 and
      	// 0, returning f2.
      	double fraction = 1.0 - ((ceiling - key)/((ceiling-floor)));
      	double fraction2 = 1.0 - ((key - floor)/((ceiling-floor)));
      	double ret = (f1 * fraction2) + (f2 * fraction);
      	return ret;

	}
	
}
