/*
 * Analyses the JIT subsystem after data is collected and turns what it finds into a
 * recommendations entry and a two-column summary table. postprocess clears the subsystem's value
 * and drops its old recommendations. It then runs a series of checks, each of which looks up one
 * labelled series under the JIT subsystem and adds a line when that series is present or
 * non-empty. calculateMethodStats counts compilations by hotness into the table, and
 * populateSCCInfo reports shared cache state from the last point of its series. The table and the
 * recommendations are then attached to the subsystem, the recommendations after the high-level
 * message is set from them.
 */
package com.ibm.java.diagnostics.healthcenter.jit.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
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

public class JITPostProcessor extends PostProcessorBase implements
		PostProcessor {
	private static final Logger TRACE = LogFactory.getTrace(JITPostProcessor.class);
	/**
	 * Used for both column headers of the summary table, whose rows are label and count pairs.
	 */
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	private static final String CLASS_NAME = JITPostProcessor.class.getName();

	@Override
	public void postprocess(DataBuilder data, OutputProperties properties) {
		
		TRACE.entering(CLASS_NAME, "postprocess"); //$NON-NLS-1$
		
		// The table is built before the null check but is attached only when JIT data exists.
		TableDataBuilder summary = new TableDataImpl(JITLabels.SUMMARY,
				new String[] { EMPTY_STRING, EMPTY_STRING });

		SubsystemDataBuilder jitTopLevel = (SubsystemDataBuilder) data.getTopLevelData(JVMLabels.JIT);
		if (jitTopLevel != null) {

			jitTopLevel.clearValue();

            jitTopLevel.removeData(JITLabels.RECOMMENDATION_LABEL);
            StructuredStringDataBuilder recommendations = new StructuredStringDataImpl(JITLabels.RECOMMENDATION_LABEL);

            // Every check appends to the same recommendations entry, so the order of these calls
            // is the order in which their lines are added.
            checkForMethodPrexInvalidatedEvents(jitTopLevel, recommendations);
            checkForCompilationFailureEvents(jitTopLevel, recommendations);
            checkForCacheFullEvents(jitTopLevel, recommendations);
            checkForDataCacheFullEvents(jitTopLevel, recommendations);
            checkForIProfilerCapReachedEvents(jitTopLevel, recommendations);
            checkForIncompatbleAOTHeaderEvents(jitTopLevel, recommendations);
            checkForLowUserVirtualMemoryEvents(jitTopLevel, recommendations);
            calculateMethodStats(jitTopLevel, summary, recommendations);
            populateSCCInfo(jitTopLevel, recommendations);
            // The table is attached even when calculateMethodStats added no rows, for example when
            // there is no compile-end series, so it can be empty.
            jitTopLevel.addData(summary);
            
			setHighLevelMessage(jitTopLevel, recommendations);

			(jitTopLevel).addData(recommendations);

		} 

		TRACE.exiting(CLASS_NAME, "postprocess"); //$NON-NLS-1$
		
	}

	/**
	 * Reads only the last point of the shared cache info series. If that point reports the cache
	 * as enabled, an information line with twelve of its fields is added, in the order passed
	 * below; otherwise a warning names the disabled reason's enum constant.
	 */
	private void populateSCCInfo(SubsystemDataBuilder jitTopLevel,
			StructuredStringDataBuilder recommendations) {
		DataBuilder sccInfoEvents = ((DataBuilder) jitTopLevel).getData(JITLabels.SCC_INFO);
		if (sccInfoEvents != null) {
			TwoDimensionalDataBuilder sccInfo = (TwoDimensionalDataBuilder) sccInfoEvents;
			DataPointBuilder[] dataPoints = sccInfo.getDataPoints();
			// An empty series adds nothing.
			if(dataPoints.length >= 1) {
				// Every point in this series is assumed to be a SharedCacheDataPointImpl; any
				// other type fails the cast.
				SharedCacheDataPointImpl info = (SharedCacheDataPointImpl)dataPoints[dataPoints.length -1];
				if (info.disabledReason.isEnabled()) {
					recommendations.addInformation(MessageFormat
							.format(Messages.getString("jit.recommendations.scc.info"),  //$NON-NLS-1$
								info.cacheName,
								info.cacheDir,
								info.cacheSize, 
								info.freeBytes,
								info.softMaxBytes,
								info.ROMClassBytes,
								info.AOTBytes,
								info.AOTDataBytes,
								info.JITHintDataBytes,
								info.JITProfileDataBytes,
								info.numROMClasses,
								info.numAOTMethods));
				} else {
					recommendations.addWarning(MessageFormat
							.format(Messages.getString("jit.recommendations.scc.disabled"),  //$NON-NLS-1$
								info.disabledReason.name()));
				}
			}
		}
	}

	/**
	 * Warns with the number of points in the series, one per event. It does not use the Y values,
	 * so an absent or empty series adds nothing.
	 */
	private void checkForMethodPrexInvalidatedEvents(
			SubsystemDataBuilder jitTopLevel,
			StructuredStringDataBuilder recommendations) {
		DataBuilder methodPrexEvents = ((DataBuilder) jitTopLevel).getData(JITLabels.METHOD_PREX_INVALIDATED);
		if (methodPrexEvents != null) {
			int prexTotal = ((TwoDimensionalDataBuilder) methodPrexEvents).getDataPoints().length;
			if (prexTotal > 0) {
				recommendations.addWarning(MessageFormat
						.format(Messages.getString("jit.recommendations.prex.events"), //$NON-NLS-1$
							prexTotal));
			}
		}
	}

	private void checkForCompilationFailureEvents(
			SubsystemDataBuilder jitTopLevel,
			StructuredStringDataBuilder recommendations) {
		DataBuilder compFailures = ((DataBuilder) jitTopLevel).getData(JITLabels.MANY_COMPILATION_FAILURES);
		if (compFailures != null) {
			// Unlike the event-count checks, this sums the raw Y values. The double total is
			// formatted by MessageFormat, so 3.0 is shown as 3.
			double total = ((TwoDimensionalDataBuilder) compFailures).getRawTotalY();
			if (total > 0) {
				recommendations.addWarning(MessageFormat
						.format(Messages.getString("jit.recommendations.comp.failures"),  //$NON-NLS-1$
								total));
			}
		}
	}

    /**
     * Only the presence of the series matters: a series that exists but holds no points still
     * triggers the warning.
     */
    private void checkForCacheFullEvents(SubsystemDataBuilder jitTopLevel,
    		StructuredStringDataBuilder recommendations) {
        DataBuilder compFailures = ((DataBuilder) jitTopLevel).getData(JITLabels.CACHE_FULL);
        if (compFailures != null) {
            recommendations.addWarning(Messages
                    .getString("jit.recommendations.cache.full")); //$NON-NLS-1$
        }
    }
    
    /**
     * Presence-only test, as in checkForCacheFullEvents, applied to the data cache series.
     */
    private void checkForDataCacheFullEvents(SubsystemDataBuilder jitTopLevel,
    		StructuredStringDataBuilder recommendations) {
        DataBuilder compFailures = ((DataBuilder) jitTopLevel).getData(JITLabels.DATA_CACHE_FULL);
        if (compFailures != null) {
            recommendations.addWarning(Messages
                    .getString("jit.recommendations.data.cache.full")); //$NON-NLS-1$
        }
    }

    /**
     * Presence-only test: any profiler-cap series, even an empty one, adds the warning.
     */
    private void checkForIProfilerCapReachedEvents(SubsystemDataBuilder jitTopLevel,
            StructuredStringDataBuilder recommendations) {
        DataBuilder jitData = ((DataBuilder) jitTopLevel).getData(JITLabels.PROFILER_CAP_REACHED);
        if (jitData != null) {
            recommendations.addWarning(Messages
                    .getString("jit.recommendations.profiler.cap.reached")); //$NON-NLS-1$
        }
    }

    /**
     * Presence-only test on the incompatible-header series.
     */
    private void checkForIncompatbleAOTHeaderEvents(SubsystemDataBuilder jitTopLevel,
            StructuredStringDataBuilder recommendations) {
        DataBuilder jitData = ((DataBuilder) jitTopLevel).getData(JITLabels.INCOMPATIBLE_HEADER);
        if (jitData != null) {
            recommendations.addWarning(Messages
                    .getString("jit.recommendations.incompatible.header")); //$NON-NLS-1$
        }
    }
    
    /**
     * Presence-only test on the low virtual memory series.
     */
    private void checkForLowUserVirtualMemoryEvents(SubsystemDataBuilder jitTopLevel,
            StructuredStringDataBuilder recommendations) {
        DataBuilder jitData = ((DataBuilder) jitTopLevel).getData(JITLabels.LOW_VIRTUAL_MEMORY);
        if (jitData != null) {
            recommendations.addWarning(Messages
                    .getString("jit.recommendations.low.virtual.memory")); //$NON-NLS-1$
        }
    }

    // Currently not called from postprocess.
    @SuppressWarnings("unused")
    private void checkForCodeCacheAllocatedEvents(SubsystemDataBuilder jitTopLevel,
            StructuredStringDataBuilder recommendations) {
        // Counts allocation events as the number of points; an absent or empty series adds no
        // information line.
        DataBuilder jitData = ((DataBuilder) jitTopLevel).getData(JITLabels.CODE_CACHE_ALLOCATED);

        int cacheTotal = 0;

        if (jitData != null) {

            TwoDimensionalDataBuilder cacheData = (TwoDimensionalDataBuilder) jitData;

            DataPointBuilder[] points = cacheData.getDataPoints();

            cacheTotal += points.length;
            if (cacheTotal > 0) {
                recommendations.addInformation(MessageFormat
                        .format(Messages
                                .getString("jit.recommendations.cache.allocated.events"), //$NON-NLS-1$
                                cacheTotal));
            }
        }
    }

    
	/**
	 * Counts compile-end points by hotness, adds one table row per hotness level, and adds an
	 * information line with the total and each count.
	 */
	private void calculateMethodStats(SubsystemDataBuilder data,
			TableDataBuilder summary, StructuredStringDataBuilder recommendations) {

		int displayHot = 0;
		int displayWarm = 0;
		int displayCold = 0;
		int displayScorching = 0;
		int displayVeryHot = 0;
		int displayNoOpt = 0;
		
		
		Data methods = ((DataBuilder) data).getData(JITLabels.COMPILE_END);
		if (methods != null) {
			TwoDimensionalDataBuilder methodsData = (TwoDimensionalDataBuilder) methods;
			// An empty series returns before any rows are added, so the summary table stays
			// without rows.
			if (methodsData == null || methodsData.isEmpty()) {
				return;
			}

			DataPointBuilder[] points = methodsData.getDataPoints();
			for (DataPointBuilder point : points) {
				// Hotness values:
				// 0 = NO_OPT
				// 1 = COLD
				// 2 = WARM
				// 3 = HOT
				// 4 = VERY_HOT
				// 5 = SCORCHING

				int hotness = ((JITCompileDataPointImpl) point).getHotness();

				switch (hotness) {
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
				// Hotness values outside 0 to 5 are not counted, so they appear in neither a row
				// nor the total.
				default:
					break;
				}

			}
			// Rows are added in the order no-opt, cold, hot, warm, very-hot, scorching, and each
			// holds its label and count.
			summary.addRow(new Object[] {
					"no-opt", displayNoOpt}); //$NON-NLS-1$
			summary.addRow(new Object[] {
					"cold", displayCold}); //$NON-NLS-1$
			summary.addRow(new Object[] {
					"hot", displayHot}); //$NON-NLS-1$
			summary.addRow(new Object[] {
					"warm", displayWarm}); //$NON-NLS-1$
			summary.addRow(new Object[] {
					"very-hot", displayVeryHot}); //$NON-NLS-1$
			summary.addRow(new Object[] {
					"scorching", displayScorching}); //$NON-NLS-1$
			
			// For example, 2 cold and 3 hot points give a total of 5. The message then receives 5,
			// 0, 2, 0, 3, 0, 0, because its count arguments follow hotness order.
			int total = displayCold + displayWarm + displayVeryHot + displayHot + displayScorching + displayNoOpt;
			// All six rows are still added when the total is 0, for example when every point has
			// an out-of-range hotness; only the information line is skipped.
			if (total > 0) {
				String compCount = MessageFormat
						.format(Messages.getString("jit.recommendations.jit.compilations"),  //$NON-NLS-1$
							total, displayNoOpt, displayCold, displayWarm, displayHot, displayVeryHot, displayScorching);
				recommendations.addInformation(compCount);
			}

		}
	}
}
