/*
 * Picks a default display unit for each axis from the spread of values plotted on it. A first pass
 * walks every tuple of every variant. It records, per axis, the smallest and largest x and y
 * values in the axis's base unit, and the union of units those tuples offer. A second pass visits
 * each axis the user has not set preferred units for and chooses a unit from its base unit and
 * range. It then stores the choice as the default units in the output properties. The whole run is
 * skipped when auto-scaling is off, or when it is limited to the first variant and more than one
 * variant exists.
 */
package com.ibm.java.diagnostics.visualizer.postprocessor.vgc.analysis;

import com.ibm.java.diagnostics.visualizer.data.DataSet;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.Variant;
import com.ibm.java.diagnostics.visualizer.data.axes.Axis;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.ActionUnitConverter;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.EventUnitConverter;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.GCReasonUnitConverter;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.GCScopeUnitConverter;
import com.ibm.java.diagnostics.visualizer.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class will automatically pick suitable display units for each axis by examining the maximum and minimum values stored in any of its tuples.
 */
public class UnitSelectingPostProcessor implements PostProcessor {
	/**
	 * Per-axis minimum in base units; the three maps are filled together, so they always share the
	 * same keys.
	 */
	private Map<Axis, Double> axesToMinValues = new HashMap<Axis, Double>();
	private Map<Axis, Double> axesToMaxValues = new HashMap<Axis, Double>();
	/**
	 * Per-axis union of the units offered by every tuple drawn on that axis.
	 */
	private Map<Axis, Set<String>> axesToAvailableUnits = new HashMap<Axis, Set<String>>();
	private boolean autoScaleUnitsEnabled = true;
	private boolean autoScaleUnitsOnlyForFirstVariant = false;
	
	@Override
	public void postprocess(DataSet dataSet, OutputProperties properties) {
		// Don't run if features are disabled.
		if(autoScaleUnitsEnabled == false) { return; }
		// With the first-variant-only flag set, any data set holding two or more variants is left
		// untouched.
		if(autoScaleUnitsOnlyForFirstVariant == true && dataSet.getVariants().length > 1) { return; }
		
		// Notifications on the properties are disabled before any default units are written.
		properties.disableNotifications();
		
		// Check all tuples to find min and max values for each axis.
		for(Variant v : dataSet.getVariants()) {
			for(TupleData tuple : v.getTupleData()) {
				Axis xAxis = tuple.getXAxis().getAxis();
				Axis yAxis = tuple.getYAxis().getAxis();
				
				// The sentinels MAX_VALUE for minimums and -MAX_VALUE for maximums ensure the
				// first tuple's real values replace them through Math.min and Math.max.
				if(axesToMinValues.containsKey(xAxis) == false) {
					axesToMinValues.put(xAxis, Double.MAX_VALUE);
				}
				
				if(axesToMinValues.containsKey(yAxis) == false) {
					axesToMinValues.put(yAxis, Double.MAX_VALUE);
				}
				
				if(axesToMaxValues.containsKey(xAxis) == false) {
					axesToMaxValues.put(xAxis, -Double.MAX_VALUE);
				}
				
				if(axesToMaxValues.containsKey(yAxis) == false) {
					axesToMaxValues.put(yAxis, -Double.MAX_VALUE);
				}

				if(axesToAvailableUnits.containsKey(xAxis) == false) {
					axesToAvailableUnits.put(xAxis, new HashSet<String>());
				}
				
				if(axesToAvailableUnits.containsKey(yAxis) == false) {
					axesToAvailableUnits.put(yAxis, new HashSet<String>());
				}
				
				// Values are read in the base unit so that tuples on one axis compare on the same
				// scale whatever their own display units.
				double minX = tuple.getMinX(xAxis.getBaseUnitName());
				double maxX = tuple.getMaxX(xAxis.getBaseUnitName());
				double minY = tuple.getMinY(yAxis.getBaseUnitName());
				double maxY = tuple.getMaxY(yAxis.getBaseUnitName());
				
				axesToMinValues.put(xAxis, Math.min(axesToMinValues.get(xAxis), minX));
				axesToMinValues.put(yAxis, Math.min(axesToMinValues.get(yAxis), minY));

				axesToMaxValues.put(xAxis, Math.max(axesToMaxValues.get(xAxis), maxX));
				axesToMaxValues.put(yAxis, Math.max(axesToMaxValues.get(yAxis), maxY));

				Set<String> allPossibleXUnits = axesToAvailableUnits.get(xAxis);
				Set<String> allPossibleYUnits = axesToAvailableUnits.get(yAxis);
				
				// Units from all tuples on the axis are merged, so a unit offered by any one of
				// them can be chosen.
				allPossibleXUnits.addAll(Arrays.asList(tuple.getXAxis().getPossibleUnits()));
				allPossibleYUnits.addAll(Arrays.asList(tuple.getYAxis().getPossibleUnits()));
			}
		}

		// Axes come from the first pass, so only axes with at least one tuple are considered.
		for(Axis axis : axesToMinValues.keySet()) {
			// if the user has already elected to change the units, don't change it.
			String units = properties.getPreferredUnits(axis);
			// An empty preferred-unit string means no user choice. A non-empty one is written back
			// as the default unchanged.
			if(units.length() <= 0) {
				double min = axesToMinValues.get(axis);
				double max = axesToMaxValues.get(axis);
				Set<String> possibleUnits = axesToAvailableUnits.get(axis);
				
				// get the name of the base units.
				String baseUnitName = axis.getBaseUnitName();
				
				// find a suitable display unit based on range and the base units
				units = this.findSuitableDisplayUnit(baseUnitName, min, max, possibleUnits); 
			}
			
			// A null result means no suitable unit was found, and the axis keeps its current
			// default.
			if(units != null) {
				properties.setDefaultUnits(axis, units);
			}
		}
	}
	
	/**
	 * The choice depends on range (max minus min), not on magnitude, and is limited to units in
	 * possibleUnits.
	 */
	private String findSuitableDisplayUnit(String baseUnitName, double min, double max, Set<String> possibleUnits) {
		double range = max - min;
		
		if(VGCAxes.MILLISECONDS.equals(baseUnitName)) {
			double SECOND = 1000;
			double MINUTE = 60 * SECOND;
			double HOUR = 60 * MINUTE;
			double DAY = 24 * HOUR;

			String selectedUnits = null;
			
			// Default to whatever the base units are.
			if(possibleUnits.contains(VGCAxes.MILLISECONDS)) {
				selectedUnits = VGCAxes.MILLISECONDS;
			}
			
			// Checks run from small to large units with no early return, so the largest matching
			// unit wins. For example, a range of 400000 ms exceeds 5 minutes (300000 ms) but not 5
			// hours, so MINUTES is chosen if offered, else SECONDS.
			if(range > 5 * SECOND && possibleUnits.contains(VGCAxes.SECONDS)) {
				selectedUnits = VGCAxes.SECONDS;
			}
			
			if(range > 5 * MINUTE && possibleUnits.contains(VGCAxes.MINUTES)) {
				selectedUnits = VGCAxes.MINUTES;
			}
			
			if(range > 5 * HOUR && possibleUnits.contains(VGCAxes.HOURS)) {
				selectedUnits = VGCAxes.HOURS;
			}
			
			if(range > 5 * DAY && possibleUnits.contains(VGCAxes.DAYS)) {
				selectedUnits = VGCAxes.DAYS;
			}
			
			return selectedUnits;
		}
		
		if(VGCAxes.BYTES.equals(baseUnitName)) {
			double BYTE_THRESHOLD = 1;
			double KILOBYTE_THRESHOLD = 1024 * BYTE_THRESHOLD;
			double MEGABYTE_THRESHOLD = 1024 * KILOBYTE_THRESHOLD;
			double GIGABYTE_THRESHOLD = 1024 * MEGABYTE_THRESHOLD;
			
			// Unlike time, bytes return the smallest unit whose threshold exceeds the range. For
			// example, a range of 3000000 is not below 1048576 but is below 1073741824, so MB is
			// chosen.
			if(range < KILOBYTE_THRESHOLD && possibleUnits.contains(VGCAxes.BYTES)) {
				return VGCAxes.BYTES;
			}
			
			if(range < MEGABYTE_THRESHOLD && possibleUnits.contains(VGCAxes.KB)) {
				return VGCAxes.KB;
			}
			
			if(range < GIGABYTE_THRESHOLD && possibleUnits.contains(VGCAxes.MB)) {
				return VGCAxes.MB;
			}
			
			// If GB is not offered either, control falls through the remaining checks, none of
			// which match a byte base unit, and null is returned.
			if(possibleUnits.contains(VGCAxes.GB)) {
				return VGCAxes.GB;
			}
		}

		if(VGCAxes.HASH_SIGN.equals(baseUnitName)) {
			// Ranges under 500 stay as plain counts; anything wider uses hundreds if that unit is
			// offered.
			if(range < 5 * 100 && possibleUnits.contains(VGCAxes.HASH_SIGN)) {
				return VGCAxes.HASH_SIGN;
			}
			
			if(possibleUnits.contains(VGCAxes.HUNDREDS)) {
				return VGCAxes.HUNDREDS;
			}
		}
		
		// Code axes use their converter's unit whenever it is offered, regardless of range.
		if(VGCAxes.ACTIONCODE.equals(baseUnitName)) {
			if(possibleUnits.contains(ActionUnitConverter.UNITS)) {
				return ActionUnitConverter.UNITS;
			}
		}

		if(VGCAxes.SCOPECODE.equals(baseUnitName)) {
			if(possibleUnits.contains(GCScopeUnitConverter.UNITS)) {
				return GCScopeUnitConverter.UNITS;
			}
		}
		
		if(VGCAxes.REASONCODE.equals(baseUnitName)) {
			if(possibleUnits.contains(GCReasonUnitConverter.UNITS)) {
				return GCReasonUnitConverter.UNITS;
			}
		}
		
		if(VGCAxes.EVENTCODE.equals(baseUnitName)) {
			if(possibleUnits.contains(EventUnitConverter.UNITS)) {
				return EventUnitConverter.UNITS;
			}
		}
		
		// Reached for unknown base units, or when no candidate unit was offered.
		return null;
	}
}
