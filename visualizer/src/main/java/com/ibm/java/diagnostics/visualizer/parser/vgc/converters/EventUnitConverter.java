/*
 * Assigns compact event numbers (1, 2, 3 in first-seen order) to raw event constants and keeps
 * their labels. Axis values can then be shown as names, and names parsed back to numbers.
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.converters;

import com.ibm.java.diagnostics.visualizer.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.visualizer.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;

public class EventUnitConverter extends EnumerationUnitConverter {
	public static final String BASEUNITS = VGCAxes.EVENTCODE;
	public static final String LABEL = VGCAxes.EVENT;
	public static final String UNITS = VGCAxes.EVENTUNITS;
	private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(BASEUNITS, LABEL, UNITS, false);
	/**
	 * Indexed by raw constant, with null slots marking constants not yet seen. lastMapping holds
	 * the most recent number handed out.
	 */
	public Event[] mapping = new Event[0]; 
	public int lastMapping = 0;
	
	public static class Event {
		public final int value;
		public final String name;
		Event(int value, String name) {
			this.value = value;
			this.name = name;
		}
	}

	private void resizeMapping(int newLength) {
		// Grows to the largest of 10, the requested length and double the old length. From empty,
		// asking for 4 gives 10; from 10, asking for 26 gives 26.
		int newLen = Math.max(10, Math.max(newLength, mapping.length * 2));
		Event tmp[] = new Event[newLen];
		System.arraycopy(mapping, 0, tmp, 0, mapping.length);
		mapping = tmp;
	}
		
	/**
	 * The constant must be non-negative. A repeated constant returns its first number and keeps
	 * its first label.
	 */
	public int getValue(int constantValue, String label) {
		if (constantValue >= mapping.length) {
			resizeMapping(constantValue + 1);
		}
		if (mapping[constantValue] == null) {
			mapping[constantValue] = new Event(++lastMapping, label);
		}
		return mapping[constantValue].value;
	}

	
	public String formatUnconverted(double number) {
		int val = (int) Math.round(number);
		for (int i = 0; i < mapping.length; i++) {
			Event event = mapping[i];
			if (event != null) {
				if (event.value == val) {
					return mapping[i].name;
				}
			}
		}
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * Linear scan in which the first matching label wins and no match gives -1. formatUnconverted
	 * above gives "" for an unknown number instead.
	 */
	public double parseUnconverted(String region) {
		for (int i = 0; i < mapping.length; i++) {
			if( mapping[i] != null && mapping[i].name.equals(region))
				return mapping[i].value; 
		}
		return -1;
	}

	public UnitConverterDefinition getDefinition() {
		return definition;
	}
}
