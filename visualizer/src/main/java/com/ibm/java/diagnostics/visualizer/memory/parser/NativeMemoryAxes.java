package com.ibm.java.diagnostics.visualizer.memory.parser;

import com.ibm.java.diagnostics.visualizer.data.axes.XDataAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.YAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.YDataAxis;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.factory.DataFactory;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.memory.util.Messages;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.BytesToGigabytesUnitConverter;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.BytesToKilobytesUnitConverter;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.BytesToMegabytesUnitConverter;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.DateUnitConverter;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.DaysUnitConverter;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.HoursUnitConverter;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.MinutesUnitConverter;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.SecondsUnitConverter;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.util.logging.Logger;

public class NativeMemoryAxes extends VGCAxes {
	
	private static final Logger TRACE = LogFactory.getTrace(NativeMemoryAxes.class);
	private static final DataFactory factory = DataFactory.getFactory(NativeMemoryParser.CATEGORY);
	
	public static final String PAGES = Messages.getString("NativeMemoryAxes.pages"); //$NON-NLS-1$
	/**
	 * The base unit is bytes. The pages view comes from the PageSizeUnitConverter the parser adds
	 * to this axis.
	 */
	public static final YAxis PAGES_AXIS = factory.createYAxis("VGCAxes.data", DATA, BYTES); //$NON-NLS-1$
	
	private NativeMemoryAxes() {
		//so nobody can instantiate it
	}
	
	/**
	 * Sets up and prepares the X axis for presentation data.
	 * @param source Data source from which axes and property information should be taken.
	 * @param properties Output properties to be used.
	 * @return The prepared axis.
	 */
	public static XDataAxis prepareXAxis(final Source source, final OutputProperties properties) {
		XDataAxis xAxis = VGCAxes.getXAxis(properties).createDataAxis(source, properties);
		// If adding a converter fails, the failure is logged and the axis is returned with only
		// the converters added before it. Time values can then no longer be shown in every unit.
		try {
			xAxis.addUnitConverter(new HoursUnitConverter());
			xAxis.addUnitConverter(new MinutesUnitConverter());
			xAxis.addUnitConverter(new SecondsUnitConverter());
			xAxis.addUnitConverter(new DateUnitConverter());
			xAxis.addUnitConverter(new DaysUnitConverter());
		} catch (GCAndMemoryVisualizerException e) {
			TRACE.warning(e.toString());
		}
		return xAxis;
	}

	/**
	 * Sets up and prepares the data axis for presentation data.
	 * @param properties Output properties to be used.
	 * @return The prepared axis.
	 */
	public static YDataAxis preparePagesMemoryAxis(final OutputProperties properties) {
		YDataAxis heapAxis = PAGES_AXIS.createDataAxis(false, properties);
		// If adding a converter fails, the failure is logged and the axis is returned with only
		// the converters added before it, so some byte units may be missing.
		try {
			heapAxis.addUnitConverter(new BytesToKilobytesUnitConverter());
			heapAxis.addUnitConverter(new BytesToMegabytesUnitConverter());
			heapAxis.addUnitConverter(new BytesToGigabytesUnitConverter());
		} catch (GCAndMemoryVisualizerException e) {
			TRACE.warning(e.toString());
		}
		return heapAxis;
	}

}
