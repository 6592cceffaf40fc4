/*
 * Turns CPU sample lines into two percentage-over-time series, one for the process and one for the
 * whole system, kept under the CPU subsystem node of the data model. parse builds a shared axis
 * pair on its first call, then hands the lines to populateCpuData, which picks out marked lines,
 * scales their fractions to percentages and adds each value through the two create...DataPoint
 * methods. Those find, or create on first use, the CPU subsystem node and the named series, so
 * later batches keep appending to the same series.
 */
package com.ibm.java.diagnostics.healthcenter.cpu.parser;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.UnitLabels;
import com.ibm.java.diagnostics.common.datamodel.impl.data.DataPointImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.progress.ProgressIndicatorImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.parsers.LineParser;
import com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.cpu.CpuLabels;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.util.logging.Logger;

public class CpuParser implements LineParser {

	private static final String CLASSNAME = CpuParser.class.getName();
	private static final Logger  TRACE     = LogFactory.getTrace(CpuParser.class);   
	private static final DataFactory factory = DataFactory.getFactory();
	
	/**
	 * Splits the fields of a sample line; split treats it as a regex, and neither character is
	 * special there, so it matches literally.
	 */
	private static final String DELIMITER = "@#"; //$NON-NLS-1$
	/**
	 * Only lines starting with this prefix are samples; every other line in a batch is ignored.
	 */
	private static final String EYECATCHER = "startCPU";
	
	/**
	 * Created once per parser and reused, so all series and points share the axes built from the
	 * properties of the first parse call.
	 */
	private AxisPair numberAxisPair = null;

	/**
	 * Reports the whole batch as consumed when at least one point was added, otherwise signals
	 * that the lines were of no interest to this parser.
	 */
	public ProgressIndicator parse(final DynamicSource dynamicSource, final String[] lines, final DataBuilder dataBuilder, final OutputProperties props) {
		TRACE.entering(CLASSNAME, "parse");
		if (this.numberAxisPair == null) {
			final XDataAxis xAxis = AxisUtil.prepareXAxis(props);
			final YDataAxis yAxis = AxisUtil.PERCENT_AXIS.createDataAxis(props, UnitLabels.PERCENT_SIGN);
			this.numberAxisPair = factory.createAxisPair(xAxis, yAxis);
		}
		boolean data = populateCpuData(dataBuilder, lines);

		if (data == true) {
			TRACE.exiting(CLASSNAME, "parse");
			return new ProgressIndicatorImpl(lines.length, lines.length);
		} else {
			TRACE.exiting(CLASSNAME, "parse");
			return ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
		}
	}

	/**
	 * An absent CPU label, or one holding another kind of node, gets a new subsystem node added to
	 * the builder.
	 */
	private SubsystemDataBuilder getCpuSubsystemData(DataBuilder dataBuilder) {
		DataBuilder dataByLabel = dataBuilder.getTopLevelData(JVMLabels.CPU);

		SubsystemDataBuilder cpuSubsystemData;
		if (dataByLabel instanceof SubsystemDataBuilder) {
			cpuSubsystemData = (SubsystemDataBuilder) dataByLabel;
		} else {
			cpuSubsystemData = createCpuSubsystemData();
			dataBuilder.addData(cpuSubsystemData);
		}

		return cpuSubsystemData;
	}

	private SubsystemDataBuilder createCpuSubsystemData() {
		String perspective = "com.ibm.java.diagnostics.healthcenter.cpu.perspective.CpuPerspective"; //$NON-NLS-1$
		return factory.createSubsystemData(JVMLabels.CPU, perspective);
	}

	/**
	 * Creates the labelled series on its first point; an existing entry under this label must be a
	 * TwoDimensionalDataBuilder for the cast below.
	 */
	private void createCpuProcessDataPoint(DataBuilder dataBuilder, double timeCollected, double value) {
		DataBuilder cpuSubsystemData = getCpuSubsystemData(dataBuilder);

		String label = CpuLabels.CPU_PROCESS;
		DataBuilder cpuProcessData = cpuSubsystemData.getData(label);

		if (cpuProcessData == null) {
			cpuProcessData = new TwoDimensionalDataImpl(label, this.numberAxisPair);
			cpuSubsystemData.addData(cpuProcessData);
		}

		DataPointImpl cpuPoint = new DataPointImpl(0, timeCollected, value, this.numberAxisPair);

		((TwoDimensionalDataBuilder) cpuProcessData).addDataPointBuilder(cpuPoint);
	}

	private void createCpuSystemDataPoint(DataBuilder dataBuilder, double timeCollected, double value) {
		DataBuilder cpuSubsystemData = getCpuSubsystemData(dataBuilder);

		String label = CpuLabels.CPU_SYSTEM;
		DataBuilder cpuProcessData = cpuSubsystemData.getData(label);

		if (cpuProcessData == null) {
			cpuProcessData = new TwoDimensionalDataImpl(label, this.numberAxisPair);
			cpuSubsystemData.addData(cpuProcessData);
		}

		DataPointImpl cpuPoint = new DataPointImpl(0, timeCollected, value, this.numberAxisPair);
		((TwoDimensionalDataBuilder) cpuProcessData).addDataPointBuilder(cpuPoint);
	}

	/**
	 * Each marked line holds prefix, timestamp, process fraction and system fraction, so it needs
	 * at least four fields, with fields 1 to 3 numeric. Example: startCPU@#1000@#0.25@#0.1 gives a
	 * process point of 25 and a system point of 10 raised to 25 at time 1000.
	 */
	private boolean populateCpuData(final DataBuilder dataBuilder, final String[] lines) {
		boolean dataAdded = false;
		for (String line : lines) {
			if (line.startsWith(EYECATCHER)) {
				
				String[] parts = line.split(DELIMITER);
				
				double date = new Double(parts[1]);

				double intervalcpu = new Double(parts[2]);
				double gcLoad = new Double(parts[3]);

				// A negative fraction adds no point, but its raw value is still compared below,
				// where any non-negative system value already exceeds it.
				if (intervalcpu >= 0) {
					intervalcpu = intervalcpu * 100.0;
					createCpuProcessDataPoint(dataBuilder, date, intervalcpu);
					dataAdded = true;
				}

				if (gcLoad >= 0) {
					double val = gcLoad * 100.0;
					// System usage is never shown below the process usage
					if (val < intervalcpu) {
						val = intervalcpu;
					}
					dataAdded = true;
					createCpuSystemDataPoint(dataBuilder, date, val);
				}
			}
		}
		return dataAdded;
	}

}
