package com.ibm.java.diagnostics.healthcenter.cpu.parser;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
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
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.CpuInternalObject;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.util.logging.Logger;

/**
 * Turns "startCPU@#time@#process@#system" lines into process and system percentage series and also
 * forwards each sample to the marshaller.
 */
public class CpuParser implements LineParser {

	private static final String CLASSNAME = CpuParser.class.getName();
	private static final Logger TRACE = LogFactory.getTrace(CpuParser.class);
	private static final DataFactory factory = DataFactory.getFactory();
	
	private static final String DELIMITER = "@#"; //$NON-NLS-1$
	private static final String EYECATCHER = "startCPU"; //$NON-NLS-1$
	
	/**
	 * Built once per parser instance from the first call's properties, so later property changes
	 * do not alter the axes.
	 */
	private AxisPair numberAxisPair = null;
	

	@Override
	public ProgressIndicator parse(DynamicSource source, String[] lines, DataBuilder data, OutputProperties props) {

		TRACE.entering(CLASSNAME, "parse"); //$NON-NLS-1$
		
		/* The axis pair is created once, on the first call, and reused afterwards. */
		if(numberAxisPair == null) {
			XDataAxis xAxis = AxisUtil.prepareXAxis(props);
			YDataAxis percentAxis = AxisUtil.PERCENT_AXIS.createDataAxis(props, UnitLabels.PERCENT_SIGN);
			numberAxisPair = factory.createAxisPair(xAxis, percentAxis);
		}
		
		if (populateCpuData(data, lines)) {		
			TRACE.exiting(CLASSNAME, "parse"); //$NON-NLS-1$
			// Reports all lines consumed only when at least one usable sample was seen; otherwise
			// the caller is told this parser had no interest in the batch.
			return new ProgressIndicatorImpl(lines.length, lines.length);			
		}

		TRACE.exiting(CLASSNAME, "parse"); //$NON-NLS-1$
		return ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
	}

	/**
	 * Gets the CPU SubsystemData. If none exists creates a new SubsystemData and adds it to the top level data for later polling.
	 * TopLevelData is returned.
	 * @return cpu data
	 */
	private SubsystemDataBuilder getCpuSubsystemData(DataBuilder parentData) {	
		// Reuses the CPU node if present so that repeated parse calls add to one tree instead of
		// creating duplicates.
		DataBuilder existingData = parentData.getTopLevelData(JVMLabels.CPU);
		SubsystemDataBuilder cpuData;
		if(existingData instanceof SubsystemDataBuilder) {
			cpuData = (SubsystemDataBuilder) existingData;
		}
		else {			
			cpuData = createCpuSubsystemData();
			parentData.addData(cpuData);
		}
		return cpuData;
	}

	/**
	 * Creates a new CPU SubsystemData.
	 */
	private SubsystemDataBuilder createCpuSubsystemData() {
		SubsystemDataBuilder cpuData = factory.createSubsystemData(JVMLabels.CPU, "com.ibm.java.diagnostics.healthcenter.cpu.perspective.CpuPerspective"); //$NON-NLS-1$
		return cpuData;
	}
	
	/**
	 * Adds a process CPU data point, creating the process data series if needed.
	 * @param timestamp
	 * @param cpuProcessPercentage
	 */
	private void createCpuProcessDataPoint(DataBuilder data, double timestamp, double cpuProcessPercentage) {
		/* If we are marshalling, just get out unless we are actually collecting that data */
		if(MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}

		DataBuilder cpuData = getCpuSubsystemData(data);		
		
		String cpuDataLabel = CpuLabels.CPU_PROCESS;		
		DataBuilder dataSeries = cpuData.getData(cpuDataLabel);
		
		// Lazy creation
		if(dataSeries == null) {
			// The series shares numberAxisPair, so parse must have set it before this runs.
			dataSeries = new TwoDimensionalDataImpl(cpuDataLabel, numberAxisPair);			
			cpuData.addData(dataSeries);
		}
	
		DataPointBuilder dataPointBuilder = new DataPointImpl(0, timestamp, cpuProcessPercentage, numberAxisPair);
		((TwoDimensionalDataBuilder)dataSeries).addDataPointBuilder(dataPointBuilder);
	}

	/**
	 * Adds a system CPU data point, creating the system data series if needed.
	 * @param timestamp
	 * @param cpuProcessPercentage
	 */
	private void createCpuSystemDataPoint(DataBuilder data, double timestamp, double cpuProcessPercentage) {
		/* If we are marshalling, just get out unless we are actually collecting that data */
		if(MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}

		DataBuilder cpuData = getCpuSubsystemData(data);		
		
		String cpuDataLabel = CpuLabels.CPU_SYSTEM;		
		DataBuilder dataSeries = cpuData.getData(cpuDataLabel);
		
		// Lazy creation
		if(dataSeries == null) {
			dataSeries = new TwoDimensionalDataImpl(cpuDataLabel, numberAxisPair);			
			cpuData.addData(dataSeries);
		}
	
		DataPointBuilder dataPointBuilder = new DataPointImpl(0, timestamp, cpuProcessPercentage, numberAxisPair);
		((TwoDimensionalDataBuilder)dataSeries).addDataPointBuilder(dataPointBuilder);
	}
	
	/**
	 * @param data
	 * @return whether any useful CPU data was detected outside the nominal
	 */
	private boolean populateCpuData(DataBuilder data, String[] lines) {
		// Only samples with a non-negative process or system value count; lines made up entirely
		// of -1 values yield false.
		boolean gotGoodData = false;
		
		for (String line : lines) {
			
			// Lines without the eyecatcher are skipped silently; a matching line with fewer than
			// four fields throws ArrayIndexOutOfBoundsException, and a non-numeric field throws
			// NumberFormatException.
			if (line.startsWith(EYECATCHER)) {
				String[] items = line.split(DELIMITER);
				double timestamp = new Double(items[1]);
				double cpuProcessPercentage = new Double(items[2]);
				double cpuSystemPercentage = new Double(items[3]);	
				
				if(cpuProcessPercentage >= 0) { // -1 signifies data not available
					// Incoming values are fractions, so 0.25 becomes 25 on the percent axis.
					cpuProcessPercentage = cpuProcessPercentage * 100;
					createCpuProcessDataPoint(data, timestamp, cpuProcessPercentage);
					gotGoodData = true;
				}
				
				if(cpuSystemPercentage >= 0) { // -1 signifies data not available
					cpuSystemPercentage = cpuSystemPercentage * 100;
					// System usage is raised to at least process usage, since the process is part
					// of the system; e.g. process 0.30 and system 0.25 both plot as 30. If process
					// was -1, the comparison never lifts system.
					if (cpuSystemPercentage < cpuProcessPercentage) {
						cpuSystemPercentage = cpuProcessPercentage;
					}
					gotGoodData = true;
					createCpuSystemDataPoint(data, timestamp, cpuSystemPercentage);
				}

				/* send to marshaller */
				CpuInternalObject cpu = new CpuInternalObject((long)timestamp, cpuSystemPercentage, cpuProcessPercentage);
				MarshallerImpl.getMarshaller().getCpuEventHandler().addEvent(cpu);
			}
		}
		return gotGoodData;
	}

}
