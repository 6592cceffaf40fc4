/*
 * Turns raw method-profiling samples into a per-method table and a list of recommendations.
 * postprocess reads the profiling subsystem, works out low-overhead mode from one controllable,
 * remembers the environment data and swaps in a fresh interpretation node. It then calls
 * analyseProfilingData, which collects method IDs with samples, looks up unknown names, prunes and
 * fills the table, counts JIT compiles per row and adds warnings. Back in postprocess,
 * dropped-sample advice is added from the missing-data ratio before the high-level message is set.
 * The instance fields carry state between these steps and across calls, and the sample counter is
 * handed to every row the table creates.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling.postprocessor.nodejs;

import com.ibm.java.diagnostics.common.datamodel.data.ControlledData;
import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.Status;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.Method;
import com.ibm.java.diagnostics.common.datamodel.impl.data.StructuredStringDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.environment.EnvironmentData;
import com.ibm.java.diagnostics.healthcenter.jit.JITCompileDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.jit.JITLabels;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetricsUtil;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.MethodDictionaryDataImpl;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.MethodTwoDimensionalDataImpl;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.ProfilingLabels;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.ProfilingTableDataImpl;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.ProfilingTableDataRowImpl;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.SampleCounter;
import com.ibm.java.diagnostics.healthcenter.postprocessor.PostProcessorBase;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

public class PercentProfilingDataPostProcessor extends PostProcessorBase implements PostProcessor {
		
	private static final String L_BRACKET = "(";//$NON-NLS-1$
	private static final String DOT = "."; //$NON-NLS-1$
	private static final String F_SLASH = "/"; //$NON-NLS-1$
	private static final String EQUALS  = "="; //$NON-NLS-1$
	
	/**
	 * Compared through environmentData.isVMOlderThan to choose which missing-method-names warning
	 * to give.
	 */
	private static final int DATE_METHOD_DICTIONARY_AVAILABLE = 20090330;
	
	/**
	 * Used twice: a method needs more than this many samples to be flagged as expensive, and a
	 * total below it leads to the too-few-samples notice when nothing was flagged.
	 */
	private static final int MINIMUM_SAMPLES_FOR_RECOMMENDATION = 200;
	
	private static final String[] EMPTY_STRING_ARRAY = new String[0];
	
	/**
	 * A method's percentage must be strictly above this, so exactly 15 is not flagged.
	 */
	private static final int LARGE_PERCENT_THRESHOLD = 15;
	
	private static final Logger TRACE = LogFactory.getTrace(PercentProfilingDataPostProcessor.class);
	private static final String CLASS_NAME= PercentProfilingDataPostProcessor.class.getName();
	
	// Information message if there appear to have been some dropped samples
	private final static String POSSIBLE_MISSING_METHODS = Messages.getString("Profiling.droppedData.short");  //$NON-NLS-1$
	
	// Minor dropped samples advice should be shown if more than 10% of samples were dropped
	private static final double DEFAULT_MINOR_THRESHOLD = 0.1;
	
	// Moderate dropped samples advice should be shown if more than 30% of samples were dropped
	private static final double DEFAULT_MODERATE_THRESHOLD = 0.3;
	
	// Major dropped samples advice should be shown if more than 60% of samples were dropped
	private static final double DEFAULT_MAJOR_THRESHOLD = 0.6;

	/**
	 * Only assigned when a controllable with the matching ID exists, so otherwise it keeps its
	 * value from an earlier call. When true, cumulative counts are ignored and new rows get a null
	 * cumulative method.
	 */
	private boolean lowOverheadMode = false;

	/**
	 * Stays null, or keeps an earlier value, when the environment node is not EnvironmentData.
	 * Null leads to the version-unknown warning.
	 */
	private EnvironmentData environmentData;
	
	/**
	 * One counter shared by every row ever added to the table, so resetting its count in
	 * analyseProfilingData also updates rows kept from earlier runs.
	 */
	private SampleCounter totalSamplesObject = new SampleCounter();
	
	@Override
	public void postprocess(DataBuilder data, OutputProperties properties) {
		TRACE.entering(CLASS_NAME, "postprocess");
		@SuppressWarnings("unchecked") SubsystemDataBuilder profilingTopLevel = (SubsystemDataBuilder) data.getTopLevelData(JVMLabels.PROFILING);
		if (profilingTopLevel != null) {
			Collection<ControlledData> controllables = profilingTopLevel.getControllableData();
			for (ControlledData controllableData : controllables) {
				// If several controllables match, the last one's enabled flag wins.
				if ("j9jit.16".equals(controllableData.getID())){
					lowOverheadMode =  controllableData.isEnabled();
				}
			}
			Data environment = data.getTopLevelData(JVMLabels.ENVIRONMENT);
			if (environment instanceof EnvironmentData) {
				environmentData = (EnvironmentData) environment;
			}
			// May be null, in which case unknown names are not looked up and JIT counts stay at
			// zero.
			MethodDictionaryDataImpl methodDictionary = (MethodDictionaryDataImpl) data.getData(ProfilingLabels.METHOD_DICTIONARY);
			// The value and the interpretation node are rebuilt on every call so messages from a
			// previous run do not pile up. The node must be added before analysis, because
			// analyseProfilingData fetches it again by its label.
			profilingTopLevel.clearValue();
			profilingTopLevel.removeData(ProfilingLabels.PROFILE_INTERPRETATION);
			StructuredStringDataBuilder recommendations = new StructuredStringDataImpl(ProfilingLabels.PROFILE_INTERPRETATION);
			profilingTopLevel.addData(recommendations);
			analyseProfilingData(profilingTopLevel, methodDictionary, data);

			// Check for dropped samples
			double ratio = TraceMetricsUtil.getMissingDataRatio(data);

			// Only give advice if more than 10% of the samples were dropped.
			if (ratio > DEFAULT_MINOR_THRESHOLD) {

				// If we haven't yet given any advice (ie. there's no warning or information
				// or good thing present) then give the information message
				if(recommendations.getStatus() == Status.BLANK) {
					// Status is read before any dropped-sample text is added, so BLANK here means
					// the analysis itself found nothing to say.
					profilingTopLevel.addValue(POSSIBLE_MISSING_METHODS);
				}

				String message;

				// Bands are strict: a ratio of 0.45 gives moderate advice, exactly 0.3 gives minor
				// advice, and exactly 0.1 never reaches this block.
				if(ratio > DEFAULT_MAJOR_THRESHOLD) {
					// Major advice - more than 60% dropped
					message = Messages.getString("Profiling.major.dropped");
				} else if (ratio > DEFAULT_MODERATE_THRESHOLD) {
					// Moderate advice - 30% to 60% dropped
					message = Messages.getString("Profiling.moderate.dropped");
				} else {
					// Minor advice - 10% to 30% dropped
					message = Messages.getString("Profiling.minor.dropped");
				}

				recommendations.addInformation(message);
			} else if(recommendations.getStatus() == Status.BLANK) {
				// No advice currently given and few dropped samples, so the data is probably pretty ok
				// Good thing and add a nice message
				String message = Messages.getString("PercentProfilingDataPostProcessor.evenly.balanced");
				// Reached only when at most 10% of samples were dropped and the analysis added
				// nothing.
				profilingTopLevel.addValue(message);
				recommendations.addGoodThing(message);
			}
			// Runs last, so it sees every recommendation added above.
			setHighLevelMessage(profilingTopLevel, recommendations);
		}
		TRACE.exiting(CLASS_NAME, "postprocess");
	}


	private void analyseProfilingData(SubsystemDataBuilder profilingTopLevel,MethodDictionaryDataImpl methodDictionary, DataBuilder data) {
		DataBuilder countsAndTableHolderData = ((DataBuilder) profilingTopLevel).getData(ProfilingLabels.PROFILE_DATA);
		// Without a PROFILE_DATA node nothing is analysed and the recommendations stay empty.
		if (countsAndTableHolderData!=null) {
			Data individualCounts = countsAndTableHolderData.getData(ProfilingLabels.METHOD_COUNTS);
			Data cumulativeCounts = countsAndTableHolderData.getData(ProfilingLabels.CUMULATIVE_METHOD_COUNTS);
			
			Set<String> thingsThatShouldBeInTheTable = new HashSet<String>();
			Set<String> unknownMethods = new HashSet<String>();
			
			long totalSampleCount = 0;
			
			// Methods whose individual total is zero get no row. Each total is cast to int, but
			// the running sum is kept as a long.
			for (Data child : individualCounts.getChildren()) {
				if (child instanceof MethodTwoDimensionalDataImpl) {
					MethodTwoDimensionalDataImpl method = (MethodTwoDimensionalDataImpl) child;
					int samples = (int) method.getTotalY();
					if (samples!=0) {
						String id = method.getID();
						if (!method.isMethodNameKnown()) {
							unknownMethods.add(id);
						}
						thingsThatShouldBeInTheTable.add(id);
						totalSampleCount = (totalSampleCount + samples); 
					}
				}
			}
			
			// Cumulative counts only add IDs, never samples, so the total reflects individual
			// samples alone. A method seen only in cumulative counts still gets a row.
			if (!this.lowOverheadMode){
				for (Data child : cumulativeCounts.getChildren()) {
					if (child instanceof MethodTwoDimensionalDataImpl) {
						MethodTwoDimensionalDataImpl cumulativeMethod = (MethodTwoDimensionalDataImpl) child;
						String id = cumulativeMethod.getID();
						int cumulativeSamples = (int) cumulativeMethod.getTotalY();
						if (cumulativeSamples!=0) {
							if (!cumulativeMethod.isMethodNameKnown()) {
								unknownMethods.add(id);
							}
							thingsThatShouldBeInTheTable.add(id);
						}
					}
				}
			}
			// Set before any row is created or read below.
			totalSamplesObject.setSampleCount(totalSampleCount);
			
			if (methodDictionary!=null) {
				// All unknown IDs are resolved in a single call before rows read method names.
				methodDictionary.lookup(unknownMethods.toArray(EMPTY_STRING_ARRAY));
			}
			StructuredStringDataBuilder recommendations = (StructuredStringDataBuilder) ((DataBuilder) profilingTopLevel).getData(ProfilingLabels.PROFILE_INTERPRETATION);
			ProfilingTableDataImpl methodData = getMethodTable(countsAndTableHolderData);
			// Clear out any methods that aren't present in the part of 
			// the profile currently being considered
			clearObsoleteMethods(methodData, thingsThatShouldBeInTheTable);
			
			boolean foundLargePercent = false;
			double highestPercent = 0;
			double highestCumulativePercent = 0;
			// Rows already in the table are reused. Only missing IDs get a new row, built from the
			// individual and, unless in low-overhead mode, cumulative nodes.
			for (String methodID : thingsThatShouldBeInTheTable) {
				ProfilingTableDataRowImpl row = (ProfilingTableDataRowImpl) methodData.get(methodID);
				if (row == null) {
					MethodTwoDimensionalDataImpl method = (MethodTwoDimensionalDataImpl) individualCounts.getTopLevelData(methodID);
					MethodTwoDimensionalDataImpl cumulativeMethod = null;
					if (!this.lowOverheadMode){
						cumulativeMethod = (MethodTwoDimensionalDataImpl) cumulativeCounts.getTopLevelData(methodID);
					}
					row = new ProfilingTableDataRowImpl(method, cumulativeMethod, totalSamplesObject);
					methodData.addRow(methodID, row);
				}
				double percent = row.getPercentage();
				double cumulativePercent = row.getCumulativePercentage();
				
				highestPercent = Math.max(percent, highestPercent);
				highestCumulativePercent = Math.max(cumulativePercent, highestCumulativePercent); 
				
				// OR-ing keeps the flag set once any method qualifies.
				foundLargePercent |= checkForExpensiveMethod(recommendations, percent, row.getSampleCount(), row.getProfiledMethod());

				// JIT data analysis
				@SuppressWarnings("unchecked") SubsystemDataBuilder JITTopLevel = (SubsystemDataBuilder) data.getTopLevelData(JVMLabels.JIT);
				
				if (JITTopLevel != null) {
					Data methods = ((DataBuilder) JITTopLevel).getData(JITLabels.COMPILE_END);
					TwoDimensionalDataBuilder methodsData = (TwoDimensionalDataBuilder) methods;
					
					// The method name comes from methodDictionary when it has an entry for the row's
					// id. JIT compile points are matched to the row by their
					// comment equalling this method name.
					String tempMethod = null;
					// JIT compile points are matched by method name, not ID. Without a dictionary
					// entry the name stays null and no points match.
					if (methodDictionary != null && methodDictionary.get(row.getMethodId()) != null) {
						tempMethod = methodDictionary.get(row.getMethodId()).getName();
					}
					// Reset on every pass so reused rows do not add to counts from earlier runs.
					// If several points match, hotness ends up as that of the last one in array
					// order.
					row.setJITCount(0);
					if (methodsData != null && tempMethod != null) {
						if (!methodsData.isEmpty()) {
							
							DataPointBuilder[] points = methodsData.getDataPoints();
							
							for (DataPointBuilder point : points) {
								String temp = ((JITCompileDataPointImpl) point).getComment();
								if (tempMethod.equals(temp)) {
									row.setJITCount(row.getJITCount() + 1);
									row.setHotness(((JITCompileDataPointImpl) point).getHotness());
								}
							}
						}
					}
				}
				
			}

			// The interpretation node was created empty in postprocess and only expensive-method
			// warnings are added before this point, so the first warning is the first expensive
			// method found.
			if (foundLargePercent) {
				// use the first warning as an overall recommendation
				profilingTopLevel.addValue(recommendations.getWarnings()[0]);
			}

			// The denominator counts every child, including zero-sample methods, while
			// unknownMethods can include cumulative-only IDs. Integer division truncates: 3
			// unknown of 5 gives 60 and a warning, 2 of 5 gives exactly 40 and none.
			int numberOfMethods = individualCounts.getChildren().length;
			if (numberOfMethods > 0) {
				// avoid division by zero


				int percentMethodNamesMissing = unknownMethods.size()*100 / numberOfMethods;

				if (percentMethodNamesMissing > 40) {
					addWarningExplainingMissingMethodNames(recommendations);
				}
			}
				
			// For example, a total of 150 samples with no expensive method gives the notice, while
			// 150 samples with a flagged method does not.
			if (!foundLargePercent && totalSampleCount < MINIMUM_SAMPLES_FOR_RECOMMENDATION) {
				String lowSampleRecommendation = Messages.getString("PercentProfilingDataPostProcessor.too.few.samples"); //$NON-NLS-1$
				recommendations.addInformation(lowSampleRecommendation);
				profilingTopLevel.addValue(lowSampleRecommendation);
			}
		}
	}

	
	/**
	 * Only the branch for a VM new enough to have names also adds workaround information, and it
	 * adds this before the warning.
	 */
	private void addWarningExplainingMissingMethodNames(StructuredStringDataBuilder recommendations) {
		String warning;
		if (environmentData != null) {
			if (environmentData.isVMOlderThan(DATE_METHOD_DICTIONARY_AVAILABLE)) {
				// method names really are missing
				warning = Messages.getString("PercentProfilingDataPostProcessor.missing.method.names"); //$NON-NLS-1$
			} else {
				// method names should be available
				warning = Messages.getString("PercentProfilingDataPostProcessor.missing.method.names.but.should.be.there"); //$NON-NLS-1$
				String info = Messages.getString("PercentProfilingDataPostProcessor.missing.method.names.workaround"); //$NON-NLS-1$
				recommendations.addInformation(info);
			}
		} else {
			// don't know what version they're on
			warning = Messages.getString("PercentProfilingDataPostProcessor.missing.method.names.version.unknown"); //$NON-NLS-1$
		
		}
		recommendations.addWarning(warning);
	}
	
	/**
	 * Creates the table on first use and attaches it under the profile data node, so later runs
	 * find and reuse the same table and its rows.
	 */
	private ProfilingTableDataImpl getMethodTable(
			DataBuilder profileParentData) {
		ProfilingTableDataImpl methodData = (ProfilingTableDataImpl) profileParentData.getData(ProfilingLabels.PROFILE_TABLE);
		if (methodData == null) {
			// no table yet, so create one
			methodData = new ProfilingTableDataImpl(ProfilingLabels.PROFILE_TABLE);
			profileParentData.addData(methodData);
		}
		return methodData;
	}


	/**
	 * Both limits are strict: 16% with 250 samples yields a warning showing 16, but 16% with
	 * exactly 200 samples does not. The method is still reported as expensive when recommendations
	 * is null.
	 */
	private boolean checkForExpensiveMethod(
			StructuredStringDataBuilder recommendations, double percent, int samples, Method method) {
		boolean foundLargePercent = false;
		if (percent > LARGE_PERCENT_THRESHOLD && samples > MINIMUM_SAMPLES_FOR_RECOMMENDATION) {
			foundLargePercent = true; // to ensure the generic recommendation is added
			if (recommendations!=null) {
				double roundedPercent = Math.round(percent);
				String methodName = method.getShortName();
				String template = Messages.getString("PercentProfilingDataPostProcessor.expensive.method"); //$NON-NLS-1$
				String message = MessageFormat.format(template, methodName, roundedPercent);
				recommendations.addWarning(message);
			}
		}
		return foundLargePercent;
	}


	/**
	 * Column 0 of each row holds the method ID. Any row whose ID is not in the kept set is removed
	 * by that ID.
	 */
	private void clearObsoleteMethods(
			ProfilingTableDataImpl methodData, Collection<String> methodIdsToKeep) {
		
		TableDataRow[] contents = methodData.getContents();
		for (TableDataRow tableDataRow : contents) {
			Object id = tableDataRow.get(0);
			if (! methodIdsToKeep.contains(id)) {
				// this method isn't present in the section of the data we're considering.
				methodData.removeRow(id.toString());
			}
		}
	}

}
