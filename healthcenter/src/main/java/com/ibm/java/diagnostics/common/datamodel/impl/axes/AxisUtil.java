/*
 * Shared axis definitions built once from the DataFactory when the class loads. Each prepare
 * method then creates a fresh data axis from one of them for the given OutputProperties, naming
 * the base unit in which raw values are stored. The x axis and the amount axis also get extra unit
 * converters. A JavaDiagnosticsException while adding them is logged as a warning, and the partly
 * prepared axis is still returned.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.axes;

import java.util.logging.Logger;

import com.ibm.java.diagnostics.common.datamodel.data.axes.XAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsException;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.BytesToGigabytesUnitConverter;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.BytesToKilobytesUnitConverter;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.BytesToMegabytesUnitConverter;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.ClockTimeUnitConverter;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.DateUnitConverter;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.UnitLabels;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;

/**
 * The axes shared by the parsers: one time x axis (milliseconds since the epoch) and the common y
 * axes, each prepared with its unit converters.
 */
public class AxisUtil {

	private static final Logger TRACE = LogFactory.getTrace(AxisUtil.class);

	/**
	 * Must stay above the axis constants, because static initializers run in textual order and
	 * each constant below calls factory.
	 */
	protected static final DataFactory factory = DataFactory.getFactory();

	/**
	 * Label and units are both the TIME text.
	 */
	public static final XAxis X_AXIS = factory.createXAxis(UnitLabels.TIME, UnitLabels.TIME);

	public static final YAxis NUMBER_AXIS = factory.createYAxis(UnitLabels.NUMBER, UnitLabels.NUMBER_SIGN);

	/**
	 * Same label and units as NUMBER_AXIS; only the trailing argument 1 passed to createYAxis
	 * differs.
	 */
	public static final YAxis BINARY_AXIS = factory.createYAxis(UnitLabels.NUMBER, UnitLabels.NUMBER_SIGN, 1);

	public static final YAxis PERCENT_AXIS = factory.createYAxis(UnitLabels.PERCENT_SIGN, UnitLabels.PERCENT_SIGN);

	public static final YAxis TIME_AXIS = factory.createYAxis(UnitLabels.ELAPSED_TIME, UnitLabels.MILLISECONDS);

	public static final YAxis AMOUNT_AXIS = factory.createYAxis(UnitLabels.AMOUNT, UnitLabels.MB);

	/**
	 * Protected rather than private, so subclasses may extend this holder of statics; no method
	 * here needs an instance.
	 */
	protected AxisUtil() {
	}

	public static XDataAxis prepareXAxis(OutputProperties properties) {
		// Raw x values are kept in milliseconds since the epoch; the clock-time and date
		// converters are attached afterwards.
		XDataAxis xAxis = X_AXIS.createDataAxis(properties, UnitLabels.MILLISECONDS_SINCE_EPOCH);
		// Both additions share one try block, so if the clock-time converter throws, the date
		// converter is never added.
		try {
			xAxis.addUnitConverter(new ClockTimeUnitConverter(properties));
			xAxis.addUnitConverter(new DateUnitConverter(properties));
		} catch (JavaDiagnosticsException e) {
			// Logged, not rethrown: the caller still receives an axis, lacking any converters not
			// yet added.
			TRACE.warning(e.toString());
		}
		return xAxis;
	}

	public static YDataAxis prepareNumberAxis(OutputProperties properties) {
		// The base unit is the number sign, the same text as the axis's own units.
		return NUMBER_AXIS.createDataAxis(properties, UnitLabels.NUMBER_SIGN);
	}

	public static YDataAxis prepareBinaryAxis(OutputProperties properties) {
		// Built from BINARY_AXIS but given the same base unit as the number axis.
		return BINARY_AXIS.createDataAxis(properties, UnitLabels.NUMBER_SIGN);
	}

	public static YDataAxis prepareTimeAxis(OutputProperties properties) {
		return TIME_AXIS.createDataAxis(properties, UnitLabels.MILLISECONDS);
	}

	public static YDataAxis prepareAmountAxis(OutputProperties properties) {
		// Raw amounts are stored in bytes, while AMOUNT_AXIS's own units are MB.
		YDataAxis axis = AMOUNT_AXIS.createDataAxis(properties, UnitLabels.BYTES);
		// Converters are added in KB, MB, GB order inside one try; for example, if the KB
		// converter throws, neither MB nor GB is added.
		try {
			axis.addUnitConverter(new BytesToKilobytesUnitConverter());
			axis.addUnitConverter(new BytesToMegabytesUnitConverter());
			axis.addUnitConverter(new BytesToGigabytesUnitConverter());
		} catch (JavaDiagnosticsException e) {
			// Logged only; the axis is returned with whatever converters were added before the
			// failure.
			TRACE.warning(e.toString());
		}
		return axis;
	}
}
