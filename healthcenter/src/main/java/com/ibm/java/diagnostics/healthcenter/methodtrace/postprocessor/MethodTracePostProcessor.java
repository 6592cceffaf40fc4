/*
 * Builds a per-method summary table from method trace data and attaches it, with recommendation
 * messages, to the method trace subsystem. postprocess creates a fresh recommendations holder and
 * then calls addSummaryData. That method finds the subsystem, lets calculateMethodStatistics fill
 * one table row per method child from the exit points of its thread series, and then counts the
 * traced methods. The recommendations field is shared between these methods, so it must be set
 * before addSummaryData runs.
 */
package com.ibm.java.diagnostics.healthcenter.methodtrace.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TableDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.NumberFormatter;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.UnitLabels;
import com.ibm.java.diagnostics.common.datamodel.impl.data.StructuredStringDataImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TableDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.methodtrace.Messages;
import com.ibm.java.diagnostics.healthcenter.methodtrace.MethodTraceLabels;
import com.ibm.java.diagnostics.healthcenter.methodtrace.data.MethodTraceExitDataPoint;
import com.ibm.java.diagnostics.healthcenter.postprocessor.PostProcessorBase;

import java.text.MessageFormat;
import java.util.logging.Logger;

public class MethodTracePostProcessor extends PostProcessorBase implements PostProcessor {

	private final static Logger TRACE = LogFactory.getTrace(MethodTracePostProcessor.class);
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	private final String className = this.getClass().getName();

	private StructuredStringDataBuilder recommendations;

	@Override
	public void postprocess(DataBuilder dataSet, OutputProperties properties) {
		TRACE.entering(className, "postprocess"); //$NON-NLS-1$

		// Recreated on each run so messages from an earlier data set do not carry over;
		// calculateMethodStatistics writes to it, so this must come first.
		recommendations = new StructuredStringDataImpl(MethodTraceLabels.RECOMMENDATION_LABEL);
		
		addSummaryData(dataSet);
		
		TRACE.exiting(className, "postprocess"); //$NON-NLS-1$
	}

	private void addSummaryData(DataBuilder data) {
		SubsystemDataBuilder mtData = (SubsystemDataBuilder) data.getTopLevelData(JVMLabels.METHODTRACE);

		// With no method trace subsystem there is nothing to summarise, and no table or messages
		// are added.
		if (mtData == null) {
			return;
		}
		TableDataBuilder summary = new TableDataImpl(MethodTraceLabels.METHOD_SUMMARY, new String[] {
				Messages.getString("MethodTrace.summary.table.column.name"), //$NON-NLS-1$
				Messages.getString("MethodTrace.summary.table.column.count"), //$NON-NLS-1$
				Messages.getString("MethodTrace.summary.table.column.max"), //$NON-NLS-1$
				Messages.getString("MethodTrace.summary.table.column.min"), //$NON-NLS-1$
				Messages.getString("MethodTrace.summary.table.column.mean"), //$NON-NLS-1$
				Messages.getString("MethodTrace.summary.table.column.total") //$NON-NLS-1$
		});
		calculateMethodStatistics(mtData, summary);
		mtData.addData(summary);
		Data[] methods = ((DataBuilder)mtData).getChildren();
		int numberOfTracedMethods = 0;
		if (methods != null) {
			for(Data method : methods) {
				// Counts method children only: StructuredStringDataImpl children, such as the
				// recommendations object that calculateMethodStatistics adds to this subsystem,
				// are excluded.
				if (method instanceof StringDataBuilder && !(method instanceof StructuredStringDataImpl)) {
					numberOfTracedMethods++;
				} 
			}
		}
		// The count is reported as a good thing, and the collected messages then become the
		// subsystem's high-level message.
		String msg = MessageFormat.format(Messages.getString("MethodTrace.postprocessor.number.methods"), numberOfTracedMethods); //$NON-NLS-1$
		recommendations.addGoodThing(msg);
		setHighLevelMessage(mtData, recommendations);

	}

	private void calculateMethodStatistics(Data data, TableDataBuilder summary) {
		Data[] methods = data.getChildren();
		if (methods != null) {
			for (Data method : methods) {
				// Each StringDataBuilder child is treated as a method whose children are
				// per-thread series; only MethodTraceExitDataPoint entries in
				// TwoDimensionalDataBuilder series contribute durations.
				if (method instanceof StringDataBuilder) {					
					Data[] threads = method.getChildren();
					double maxDuration = 0.0D;
					// Double.MAX_VALUE acts as a sentinel so the first exit always becomes the
					// minimum; if no exit is seen, the minimum is reported as 0 below.
					double minDuration = Double.MAX_VALUE;
					double totalTime = 0.0D;
					int numberOfExits = 0;
					String threadName = null;
					if (threads != null) {
						for (Data thread : threads) {
							if (thread instanceof TwoDimensionalDataBuilder) {
								DataPointBuilder[] points = ((TwoDimensionalDataBuilder)thread).getDataPoints();
								for (DataPointBuilder point : points) {
									if (point instanceof MethodTraceExitDataPoint) {
										MethodTraceExitDataPoint exitPoint = (MethodTraceExitDataPoint) point;
										double exitPointDurationTime = exitPoint.getDurationTime();
										// Only a strictly longer duration moves the maximum, so on
										// ties the thread seen first keeps the credit for the
										// longest run.
										if (exitPointDurationTime > maxDuration) {
											maxDuration = exitPointDurationTime;
											//record thread name
											threadName = thread.getLabel();
										}
										if (exitPointDurationTime <= minDuration) {
											minDuration = exitPointDurationTime;
										}
										// Example: exits of 2, 5 and 3 ms across two threads give
										// a max of 5, a min of 2, a total of 10, a mean of 10/3
										// and a count of 3.
										totalTime += exitPointDurationTime;
										numberOfExits++;

									}
								}
							}
							
						}
						// The units are always shown as milliseconds, whatever kind of data the
						// children hold.
						String xUnits;
						// With a factor of 1 the divisions below leave the values unchanged.
						int conversionFactor = 1;
						xUnits = UnitLabels.MILLISECONDS;
						minDuration = minDuration == Double.MAX_VALUE ? 0.0D : minDuration / conversionFactor;

						summary.addRow(new Object[] {
								method.getLabel(),
								numberOfExits,
								NumberFormatter.prettyString(maxDuration / conversionFactor) + " " //$NON-NLS-1$ 
										+ xUnits,
								NumberFormatter.prettyString(minDuration) + " " //$NON-NLS-1$ 
										+ xUnits,
								NumberFormatter.prettyString(totalTime / numberOfExits / conversionFactor)
										+ " " + xUnits,//$NON-NLS-1$ 
								NumberFormatter.prettyString(totalTime / conversionFactor) + " " //$NON-NLS-1$ 
										+ xUnits
						});	

						// Names the thread that produced the maximum duration for this method.
						String msg = MessageFormat.format(Messages.getString("MethodTrace.postprocessor.longest.run"), method.getLabel(), threadName); //$NON-NLS-1$
						recommendations.addInformation(msg);
						((SubsystemDataBuilder)data).addData(recommendations);
					}
				}
			}
		}
	}
}
