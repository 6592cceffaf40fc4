/*
 * Holds the labels and y-axis templates for garbage-collection charts and builds per-chart data
 * axes from them. Labels come from Messages, and the YAxis templates are made once by factory when
 * the class loads. Each prepare method takes OutputProperties, creates a data axis from one
 * template and attaches unit converters, either for byte sizes or for action, reason and scope
 * codes. A converter that fails to attach is reported, and the axis is still returned.
 */
package com.ibm.java.diagnostics.healthcenter.gc.parser.constants;

import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsException;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.BytesToGigabytesUnitConverter;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.BytesToKilobytesUnitConverter;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.BytesToMegabytesUnitConverter;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.UnitLabels;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.gc.parser.converters.ActionUnitConverter;
import com.ibm.java.diagnostics.healthcenter.gc.parser.converters.GCNumberConverter;
import com.ibm.java.diagnostics.healthcenter.gc.parser.converters.GCReasonUnitConverter;
import com.ibm.java.diagnostics.healthcenter.gc.parser.converters.GCScopeUnitConverter;

import java.util.logging.Logger;

public class GCAxes extends AxisUtil implements UnitLabels {

	/**
	 * Every member is static, so no instance is needed; the constructor stays protected so
	 * subclasses can still be made.
	 */
	protected GCAxes() {
	}

	/**
	 * Receives the warning when a prepare method cannot attach a converter.
	 */
	public static final Logger TRACE = LogFactory.getTrace(GCAxes.class);

	// Labels
	//
	public static final String OBJECTS_FREED = Messages
	.getString("VGCAxes.objects.freed"); //$NON-NLS-1$

	public static final String LIVE_OBJECTS_AFTER_GC = Messages
	.getString("VGCAxes.live.objects.after.gc"); //$NON-NLS-1$

	public static final String KB = Messages
	.getString("VGCAxes.kb"); //$NON-NLS-1$

	public static final String MB = Messages
	.getString("VGCAxes.mb"); //$NON-NLS-1$

	public static final String GB = Messages
	.getString("VGCAxes.gb"); //$NON-NLS-1$

	public static final String BYTES = Messages
	.getString("VGCAxes.bytes"); //$NON-NLS-1$

	public static final String DATA = Messages
	.getString("VGCAxes.data"); //$NON-NLS-1$

	public static final String HEAP = Messages
	.getString("VGCAxes.heap"); //$NON-NLS-1$

	public static final String NUMBER_OF_FLIPS = Messages
	.getString("VGCAxes.number.of.flips"); //$NON-NLS-1$

	public static final String AGE = Messages
	.getString("VGCAxes.age"); //$NON-NLS-1$

	public static final String OBJECTS = Messages
	.getString("VGCAxes.objects"); //$NON-NLS-1$

	public static final String NUMBER_FLIPPED = Messages
	.getString("VGCAxes.number.flipped"); //$NON-NLS-1$

	public static final String COLLECTION = Messages
	.getString("VGCAxes.collection"); //$NON-NLS-1$

	public static final String TIMESTAMP = Messages
	.getString("VGCAxes.timestamp"); //$NON-NLS-1$

	public static final String GC_NUMBER = Messages
	.getString("VGCAxes.gc.number"); //$NON-NLS-1$

	/**
	 * These three labels reuse StrictJ950VGCParser message keys and PERMANENT_HEAP a VGCLabels
	 * key, so editing those keys changes the text here too.
	 */
	public static final String TOTAL_HEAP = Messages
	.getString("StrictJ950VGCParser.total.heap"); //$NON-NLS-1$

	public static final String TENURED_HEAP = Messages
	.getString("StrictJ950VGCParser.tenured.heap"); //$NON-NLS-1$

	public static final String NURSERY_HEAP = Messages
	.getString("StrictJ950VGCParser.nursery.heap"); //$NON-NLS-1$

	public static final String PERMANENT_HEAP = Messages
	.getString("VGCLabels.permanent.heap"); //$NON-NLS-1$

	public static final String DATE = Messages
	.getString("VGCAxes.date"); //$NON-NLS-1$

	public static final String DAYS = Messages
	.getString("VGCAxes.days"); //$NON-NLS-1$

	public static final String ACTION = Messages
	.getString("VGCAxes.action"); //$NON-NLS-1$

	/**
	 * ACTIONCODE, REASONCODE and SCOPECODE are passed as the units of the action, reason and scope
	 * data axes built below.
	 */
	public static final String ACTIONCODE = Messages
	.getString("VGCAxes.actioncode"); //$NON-NLS-1$

	public static final String REASONCODE = Messages
	.getString("VGCAxes.reasoncode"); //$NON-NLS-1$

	public static final String SCOPECODE = Messages
	.getString("VGCAxes.scopecode"); //$NON-NLS-1$

	// Axes
	//
	public static final YAxis MB_AXIS = factory.createYAxis(DATA, MB);

	/**
	 * Labelled DATA with KB units; prepareBytesAxis and prepareObjectsMovedAxis both build from
	 * this template.
	 */
	public static final YAxis BYTES_AXIS = factory.createYAxis(DATA,
			KB);

	public static final YAxis OBJECTS_MOVED_AXIS = factory.createYAxis(
			Messages.getString("VGCAxes.moved"), MB); //$NON-NLS-1$

	/**
	 * ACTION_AXIS, TYPE_AXIS and SCOPE_AXIS take their units text from the UNITS constant of the
	 * converter that the matching prepare method attaches.
	 */
	public static final YAxis ACTION_AXIS = factory.createYAxis(ACTION,
			ActionUnitConverter.UNITS, 2);

	public static final YAxis HEAP_AXIS = factory.createYAxis(HEAP,
			MB);

	public static final YAxis AGE_AXIS = factory.createYAxis(AGE,
			NUMBER_OF_FLIPS);

	public static final YAxis TYPE_AXIS = factory.createYAxis(
			Messages.getString("VGCAxes.gc.type"), GCReasonUnitConverter.UNITS, 2); //$NON-NLS-1$

	/**
	 * Being private, this template is reached from outside only through prepareGCScopeAxis.
	 */
	private static final YAxis SCOPE_AXIS = factory.createYAxis(Messages.getString("VGCAxes.gc.scope"), GCScopeUnitConverter.UNITS, 2); //$NON-NLS-1$
	
	public static final YAxis RESTART_AXIS = factory.createYAxis(
			Messages.getString("VGCAxes.restart"), //$NON-NLS-1$
			Messages.getString("VGCAxes.restart.units"), 1); //$NON-NLS-1$

	/**
	 * Creates a data axis with BYTES as its unit, then adds the kilobyte, megabyte and gigabyte
	 * converters in that order; if one throws, the later ones are skipped, a warning is traced and
	 * the axis is returned with the converters added so far.
	 */
	public static YDataAxis prepareBytesAxis(OutputProperties properties) {
		YDataAxis bytesAxis = BYTES_AXIS.createDataAxis(properties, BYTES);
		try {
			bytesAxis.addUnitConverter(new BytesToKilobytesUnitConverter());
			bytesAxis.addUnitConverter(new BytesToMegabytesUnitConverter());
			bytesAxis.addUnitConverter(new BytesToGigabytesUnitConverter());
		} catch (JavaDiagnosticsException e) {
			TRACE.warning(e.toString());
		}
		return bytesAxis;
	}

	/**
	 * Same steps as prepareBytesAxis, but from HEAP_AXIS, so the axis carries the HEAP label.
	 */
	public static YDataAxis prepareHeapAxis(OutputProperties properties) {
		YDataAxis heapAxis = HEAP_AXIS.createDataAxis(properties, BYTES);
		try {
			heapAxis.addUnitConverter(new BytesToKilobytesUnitConverter());
			heapAxis.addUnitConverter(new BytesToMegabytesUnitConverter());
			heapAxis.addUnitConverter(new BytesToGigabytesUnitConverter());
		} catch (JavaDiagnosticsException e) {
			TRACE.warning(e.toString());
		}
		return heapAxis;
	}

	/**
	 * Starts from the one-argument prepareXAxis and adds the GC-number converter only when one is
	 * given; with null, the plain axis is returned.
	 */
	public static XDataAxis prepareXAxis(GCNumberConverter gcNumberConverter, OutputProperties properties){
		XDataAxis xAxis = prepareXAxis(properties);
		try {
			if(gcNumberConverter != null)
				xAxis.addUnitConverter(gcNumberConverter);
		} catch (JavaDiagnosticsException e) {
			TRACE.warning(e.toString());	    
		}
		return xAxis;
	}

	/**
	 * Built exactly like prepareBytesAxis from BYTES_AXIS, except that a failure to add a
	 * converter prints a stack trace rather than a TRACE warning.
	 */
	public static YDataAxis prepareObjectsMovedAxis(OutputProperties properties) {
		YDataAxis axis = BYTES_AXIS.createDataAxis(properties, BYTES);
		try {
			axis.addUnitConverter(new BytesToKilobytesUnitConverter());
			axis.addUnitConverter(new BytesToMegabytesUnitConverter());
			axis.addUnitConverter(new BytesToGigabytesUnitConverter());
		} catch (JavaDiagnosticsException e) {
			e.printStackTrace();
		}
		return axis;
	}

	/**
	 * Uses SCOPECODE as the unit and attaches a new GCScopeUnitConverter on each call, so axes
	 * from separate calls never share a converter.
	 */
	public static YDataAxis prepareGCScopeAxis(OutputProperties properties) {
		YDataAxis axis = SCOPE_AXIS.createDataAxis(properties, SCOPECODE);
		try {
			GCScopeUnitConverter scopeUnitConverter = new GCScopeUnitConverter();
			axis.addUnitConverter(scopeUnitConverter);
		} catch (JavaDiagnosticsException e) {
			TRACE.warning(e.toString());
		}
		return axis;
	}

	/**
	 * Same pattern as prepareGCScopeAxis, with the TYPE_AXIS template, the REASONCODE unit and a
	 * new GCReasonUnitConverter.
	 */
	public static YDataAxis prepareGCReasonsAxis(OutputProperties properties) {
		YDataAxis axis = TYPE_AXIS.createDataAxis(properties, REASONCODE);
		try {
			GCReasonUnitConverter reasonUnitConverter = new GCReasonUnitConverter();
			axis.addUnitConverter(reasonUnitConverter);
		} catch (JavaDiagnosticsException e) {
			TRACE.warning(e.toString());
		}
		return axis;
	}

	/**
	 * Same pattern again, with ACTION_AXIS, the ACTIONCODE unit and a new ActionUnitConverter.
	 */
	public static YDataAxis prepareActionAxis(OutputProperties properties) {
		YDataAxis axis = ACTION_AXIS.createDataAxis(properties, ACTIONCODE);
		try {
			ActionUnitConverter unitConverter = new ActionUnitConverter();
			axis.addUnitConverter(unitConverter);
		} catch (JavaDiagnosticsException e) {
			TRACE.warning(e.toString());
		}
		return axis;
	}

}
