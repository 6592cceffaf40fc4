/*
 * Builds the JIT summary view: it blanks the JIT subsystem's value, drops earlier recommendations,
 * then fills a fresh recommendations set from a series of event checks, the compile-end hotness
 * counts and the latest shared class cache snapshot. The hotness counts also go into a two-column
 * summary table. Each check only reads data sets under the JIT top level and appends messages; the
 * table is added, the high-level message is set from the gathered recommendations, and only then
 * are the recommendations added. Nothing happens without JIT top-level data.
 */
package com.ibm.java.diagnostics.healthcenter.jit.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TableDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.StructuredStringDataImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TableDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.jit.JITCompileDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.jit.JITLabels;
import com.ibm.java.diagnostics.healthcenter.jit.Messages;
import com.ibm.java.diagnostics.healthcenter.jit.SharedCacheDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.postprocessor.PostProcessorBase;

import java.text.MessageFormat;
import java.util.logging.Logger;

/**
 * The PostProcessor class provides a method for post processing of the initially
 * loaded data, allowing any modifications to be made to the data prior to display
 * in the Health Center UI.
 */
public class JITPostProcessor extends PostProcessorBase implements PostProcessor {
	private static final Logger TRACE = LogFactory.getTrace(JITPostProcessor.class);

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	private static final String CLASS_NAME = JITPostProcessor.class.getName();

	/**
	 * Builds the JIT summary table and recommendations from the JIT data
	 * and adds them to the JIT top level data.
	 */
	@Override
	public void postprocess(DataBuilder data, OutputProperties props) {
		TRACE.entering(CLASS_NAME, "postprocess"); //$NON-NLS-1$

		// Created before the null check, so with no JIT data the table is just discarded; both
		// header cells are empty and each row pairs a hotness label with a count.
		TableDataBuilder summary = new TableDataImpl(JITLabels.SUMMARY, new String[] { EMPTY_STRING, EMPTY_STRING });

		// The JIT top-level data must be a SubsystemDataBuilder, or this cast throws
		// ClassCastException.
		SubsystemDataBuilder jitTopLevel = (SubsystemDataBuilder)data.getTopLevelData(JVMLabels.JIT);
		if (jitTopLevel != null) {
			// Blank the current summary
			jitTopLevel.clearValue();
			
			// Remove any recommendations
			jitTopLevel.removeData(JITLabels.RECOMMENDATION_LABEL);
			
			/* recommendations to be added to the data set */
			StructuredStringDataBuilder recommendations = new StructuredStringDataImpl(JITLabels.RECOMMENDATION_LABEL);

			// Each check looks up one data set by label and appends at most one warning or
			// information message; an absent data set adds nothing.
			checkForMethodPrexInvalidatedEvents(jitTopLevel, recommendations);
			checkForCompilationFailureEvents(jitTopLevel, recommendations);
			checkForCacheFullEvents(jitTopLevel, recommendations);
			checkForDataCacheFullEvents(jitTopLevel, recommendations);
			checkForIProfilerCapReachedEvents(jitTopLevel, recommendations);
			checkForIncompatbleAOTHeaderEvents(jitTopLevel, recommendations);
			checkForLowUserVirtualMemoryEvents(jitTopLevel, recommendations);
			
			// Fills the summary table and adds the compilation count message, but returns without
			// adding rows when compile-end data is absent or empty.
			calculateMethodStats(jitTopLevel, summary, recommendations);

			populateSCCInfo(jitTopLevel, recommendations);
			
			jitTopLevel.addData(summary);
			
			// Called once every message has been gathered, so the recommendations it is given are
			// complete; they join the JIT data only afterwards.
			setHighLevelMessage(jitTopLevel, recommendations);
			
			jitTopLevel.addData(recommendations);
			
		}

		TRACE.exiting(CLASS_NAME, "postprocess");
	}

	private void populateSCCInfo(SubsystemDataBuilder jitTopLevel, StructuredStringDataBuilder recommendations) {
		DataBuilder sccInfoEvents = jitTopLevel.getData(JITLabels.SCC_INFO);
		if (sccInfoEvents != null) {
			TwoDimensionalDataBuilder sccInfo = (TwoDimensionalDataBuilder) sccInfoEvents;
			
			DataPointBuilder[] dataPoints = sccInfo.getDataPoints();
			if (dataPoints.length >= 1) {
				// Only the most recent snapshot, the last point in the series, is reported; an
				// empty series adds no message.
				SharedCacheDataPointImpl info = (SharedCacheDataPointImpl) dataPoints[dataPoints.length - 1];
				if (info.disabledReason.isEnabled()) {
					// The arguments are positional, so their order must match the placeholders in
					// the localized message.
					recommendations.addInformation(MessageFormat.format(Messages.getString("jit.recommendations.scc.info"), info.cacheName, info.cacheDir, info.cacheSize, info.freeBytes, info.softMaxBytes, info.ROMClassBytes, info.AOTBytes, info.AOTDataBytes, info.JITHintDataBytes, info.JITProfileDataBytes, info.numROMClasses, info.numAOTMethods)); //$NON-NLS-1$
				} else {
					// Every reason except NOT_DISABLED, including UNINITIALIZED, takes this path
					// and shows the constant's name.
					recommendations.addWarning(MessageFormat.format(Messages.getString("jit.recommendations.scc.disabled"), info.disabledReason.name()));
				}
			}
		}
	}
	
	private void checkForMethodPrexInvalidatedEvents(SubsystemDataBuilder jitTopLevel, StructuredStringDataBuilder recommendations) {
		DataBuilder methodPrexEvents  = jitTopLevel.getData(JITLabels.METHOD_PREX_INVALIDATED);
		if (methodPrexEvents != null) {
			// Counts events, not Y values: three invalidation points report 3.
			int prexTotal = ((TwoDimensionalDataBuilder)methodPrexEvents).getDataPoints().length;
			if (prexTotal > 0) {
				recommendations.addWarning(MessageFormat.format(Messages.getString("jit.recommendations.prex.events"), prexTotal)); //$NON-NLS-1$
			}
		}
	}
	
	private void checkForCompilationFailureEvents(SubsystemDataBuilder jitTopLevel, StructuredStringDataBuilder recommendations) {
		DataBuilder compFailures = jitTopLevel.getData(JITLabels.MANY_COMPILATION_FAILURES);
		if (compFailures != null) {
			// Unlike the count above, this sums raw Y values, so two points with Y 4 and 6 report
			// 10; a zero total adds no warning.
			double total = ((TwoDimensionalDataBuilder)compFailures).getRawTotalY();
			if (total > 0) {
				recommendations.addWarning(MessageFormat.format(Messages.getString("jit.recommendations.comp.failures"), total)); //$NON-NLS-1$
			}
		}
	}
	
	private void checkForCacheFullEvents(SubsystemDataBuilder jitTopLevel, StructuredStringDataBuilder recommendations) {
		DataBuilder compFailures = jitTopLevel.getData(JITLabels.CACHE_FULL);
		if (compFailures != null) {
			// The data set's presence alone triggers the warning; the number of events in it is
			// not checked.
			recommendations.addWarning(Messages.getString("jit.recommendations.cache.full")); //$NON-NLS-1$
		}
	}
	
	private void checkForDataCacheFullEvents(SubsystemDataBuilder jitTopLevel, StructuredStringDataBuilder recommendations) {
		// Like the check above, this and the three checks after it warn on presence alone.
		DataBuilder compFailures = jitTopLevel.getData(JITLabels.DATA_CACHE_FULL);
		if (compFailures != null) {
			recommendations.addWarning(Messages.getString("jit.recommendations.data.cache.full")); //$NON-NLS-1$
		}
	}
	
	private void checkForIProfilerCapReachedEvents(SubsystemDataBuilder jitTopLevel, StructuredStringDataBuilder recommendations) {
		DataBuilder jitData = jitTopLevel.getData(JITLabels.PROFILER_CAP_REACHED);
		if (jitData != null) {
			recommendations.addWarning(Messages.getString("jit.recommendations.profiler.cap.reached")); //$NON-NLS-1$
		}
	}
	
	private void checkForIncompatbleAOTHeaderEvents(SubsystemDataBuilder jitTopLevel, StructuredStringDataBuilder recommendations) {
		DataBuilder jitData = jitTopLevel.getData(JITLabels.INCOMPATIBLE_HEADER);
		if (jitData != null) {
			recommendations.addWarning(Messages.getString("jit.recommendations.incompatible.header")); //$NON-NLS-1$
		}
	}
	
	private void checkForLowUserVirtualMemoryEvents(SubsystemDataBuilder jitTopLevel, StructuredStringDataBuilder recommendations) {
		DataBuilder jitData = jitTopLevel.getData(JITLabels.LOW_VIRTUAL_MEMORY);
		if (jitData != null) {
			recommendations.addWarning(Messages.getString("jit.recommendations.low.virtual.memory")); //$NON-NLS-1$
		}
	}
	
	@SuppressWarnings("unused")
	private void checkForCodeCacheAllocatedEvents(SubsystemDataBuilder jitTopLevel, StructuredStringDataBuilder recommendations) {
		DataBuilder jitData = jitTopLevel.getData(JITLabels.CODE_CACHE_ALLOCATED);
		if (jitData != null) {
			int cacheTotal =  ((TwoDimensionalDataBuilder)jitData).getDataPoints().length;
			if (cacheTotal > 0) {
				recommendations.addInformation(MessageFormat.format(Messages.getString("jit.recommendations.cache.allocated.events"), cacheTotal)); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Calculate method stats based on compiled events found in input data.
	 * @param data SubsystemData object
	 * @param summary table that receives a row per hotness level
	 * @param recommendations receives the compilation count message
	 */
	private void calculateMethodStats(SubsystemDataBuilder data, TableDataBuilder summary, StructuredStringDataBuilder recommendations) {
		
		DataBuilder compileEndData = data.getData(JITLabels.COMPILE_END);
		if (compileEndData == null) { 
			// Returning here leaves the summary table with no rows.
			return;
		}
			
		TwoDimensionalDataBuilder methodsData = (TwoDimensionalDataBuilder) compileEndData;
		if (methodsData == null || methodsData.isEmpty()) {
			return;
		}
		
		DataPointBuilder[] points = methodsData.getDataPoints();
		int displayCold = 0;
		int displayHot = 0;
		int displayWarm = 0;
		int displayVeryHot = 0;
		int displayScorching = 0;
		int displayNoOpt = 0;

		for (DataPointBuilder point : points) {
			// The cast needs every compile-end point to be a JITCompileDataPointImpl.
			switch (((JITCompileDataPointImpl) point).getHotness()) {
			case 0:
				displayNoOpt++;
				break;
			case 1:
				displayCold++;
				break;
			case 2:
				displayWarm++;
				break;
			case 3:
				displayHot++;
				break;
			case 4:
				displayVeryHot++;
				break;
			case 5:
				displayScorching++;
				break;
			default:
				// Hotness outside 0 to 5 is counted nowhere and so is left out of the total.
				break;
			}
		}

		// Rows go in the order no-opt, cold, hot, warm, very-hot, scorching, unlike the
		// warm-before-hot order of the message arguments below; each label is tied to its own
		// counter, so moving a row changes only display order.
		summary.addRow(new Object[] { "no-opt", displayNoOpt }); //$NON-NLS-1$
		summary.addRow(new Object[] { "cold", displayCold }); //$NON-NLS-1$
		summary.addRow(new Object[] { "hot", displayHot }); //$NON-NLS-1$
		summary.addRow(new Object[] { "warm", displayWarm }); //$NON-NLS-1$
		summary.addRow(new Object[] { "very-hot", displayVeryHot }); //$NON-NLS-1$
		summary.addRow(new Object[] { "scorching", displayScorching }); //$NON-NLS-1$
		
		// Example: hotness values 0, 2, 2 and 9 give no-opt 1, warm 2 and total 3; the 9 is
		// dropped.
		int total = displayCold + displayWarm + displayVeryHot + displayHot + displayScorching + displayNoOpt;
		if (total > 0) {
			// Arguments are positional: total, then no-opt, cold, warm, hot, very-hot and
			// scorching, matching the localized message's placeholders.
			String compCount = MessageFormat.format(Messages.getString("jit.recommendations.jit.compilations"), total, displayNoOpt, displayCold, displayWarm, displayHot, displayVeryHot, displayScorching); //$NON-NLS-1$
			
			recommendations.addInformation(compCount);
		}
	}

}
