package com.ibm.java.diagnostics.healthcenter.profiling.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.ControlledData;
import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.Status;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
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
import com.ibm.java.diagnostics.healthcenter.postprocessor.PostProcessorBase;
import com.ibm.java.diagnostics.healthcenter.profiling.MethodDictionaryDataImpl;
import com.ibm.java.diagnostics.healthcenter.profiling.MethodTwoDimensionalDataImpl;
import com.ibm.java.diagnostics.healthcenter.profiling.ProfilingLabels;
import com.ibm.java.diagnostics.healthcenter.profiling.ProfilingTableDataImpl;
import com.ibm.java.diagnostics.healthcenter.profiling.ProfilingTableDataRowImpl;
import com.ibm.java.diagnostics.healthcenter.profiling.ProfilingTableRow;
import com.ibm.java.diagnostics.healthcenter.profiling.SampleCounter;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * For the profiling data, fill the Structured String data for the warnings to go into
 *
 */
public class PercentProfilingDataPostProcessor extends PostProcessorBase implements PostProcessor {
	private static final String L_BRACKET = "("; //$NON-NLS-1$
	private static final String DOT = "."; //$NON-NLS-1$
	private static final String F_SLASH = "/"; //$NON-NLS-1$
	private static final String EQUALS = "="; //$NON-NLS-1$
	/**
	 * This is a yyyymmdd build date compared against the VM's date.
	 */
	private static final int DATE_METHOD_DICTIONARY_AVAILABLE = 20090330; // date of j9 build

	private static final int MINIMUM_SAMPLES_FOR_RECOMMENDATION = 200;

	private static final String[] EMPTY_STRING_ARRAY = new String[0];

	private static final int LARGE_PERCENT_THRESHOLD = 15;
	
	private static final Logger TRACE = LogFactory.getTrace(PercentProfilingDataPostProcessor.class);
	
	private static final String CLASS_NAME = PercentProfilingDataPostProcessor.class.getName();
	
	private static final String POSSIBLE_MISSING_METHODS = Messages.getString("Profiling.droppedData.short"); //$NON-NLS-1$

	private static final double DEFAULT_MINOR_THRESHOLD = 0.1;
	private static final double DEFAULT_MODERATE_THRESHOLD = 0.3;
	private static final double DEFAULT_MAJOR_THRESHOLD = 0.6;

	private boolean lowOverheadMode = false;
	private EnvironmentData environmentData;
	private SampleCounter totalSamplesObject = new SampleCounter();
	
	public void postprocess(DataBuilder builder, OutputProperties properties) {
		/*
		 * Parse out the controlled data, retrieve the method dictionary and set the overhead mode
		 * Call analyse profiling data
		 */
		
		TRACE.entering(CLASS_NAME, "postprocess"); //$NON-NLS-1$
		
		DataBuilder topLevelData = builder.getTopLevelData(JVMLabels.PROFILING);
		if( topLevelData != null ) {
			SubsystemDataBuilder subsystemBuilder = (SubsystemDataBuilder)topLevelData;
			
			for ( ControlledData checkData : subsystemBuilder.getControllableData() ) {
				// lowOverheadMode is only assigned when this option is present, so otherwise the
				// value from an earlier run stays in effect.
				if ("j9jit.16".equals(checkData.getID())) { //$NON-NLS-1$
					//low overhead mode follows whether this option is enabled
					lowOverheadMode = checkData.isEnabled();
				}
			}
			
			DataBuilder environment = builder.getTopLevelData(JVMLabels.ENVIRONMENT);
			if (environment instanceof EnvironmentData) {
				environmentData = (EnvironmentData)environment;
			}

			MethodDictionaryDataImpl methodDict = 
				(MethodDictionaryDataImpl)builder.getData(ProfilingLabels.METHOD_DICTIONARY);
			
			// The previous summary and interpretation are discarded on each run so warnings do not
			// pile up. The new builder must be registered before analysis, which fetches it by
			// label.
			subsystemBuilder.clearValue();
			subsystemBuilder.removeData(ProfilingLabels.PROFILE_INTERPRETATION);
			StructuredStringDataBuilder warningBuilder = new StructuredStringDataImpl(ProfilingLabels.PROFILE_INTERPRETATION);
			subsystemBuilder.addData(warningBuilder);

			analyseProfilingData(subsystemBuilder, methodDict, builder);
			
			double missingDataAmount = TraceMetricsUtil.getMissingDataRatio(builder);
			// The ratio bands are: above 0.6 major, above 0.3 moderate, above 0.1 minor. For
			// example, 0.45 is moderate; 0.1 or less gives no dropped-data message.
			if (missingDataAmount > DEFAULT_MINOR_THRESHOLD) {
				String interpretation = null;

				//we only want to show this once, so only add the value if there are no warnings
				if (warningBuilder.getStatus() == Status.BLANK) {
					subsystemBuilder.addValue(POSSIBLE_MISSING_METHODS);
				}

				if (missingDataAmount > DEFAULT_MAJOR_THRESHOLD) {
					interpretation = Messages.getString("Profiling.major.dropped"); //$NON-NLS-1$
				} else if (missingDataAmount > DEFAULT_MODERATE_THRESHOLD) {
					interpretation = Messages.getString("Profiling.moderate.dropped"); //$NON-NLS-1$
				} else {
					interpretation = Messages.getString("Profiling.minor.dropped"); //$NON-NLS-1$
				}
				
				warningBuilder.addInformation(interpretation);
			}
			else if (warningBuilder.getStatus() == Status.BLANK) {
				// no errors or warnings
				final String evenlyBalanced = Messages.getString("PercentProfilingDataPostProcessor.evenly.balanced"); //$NON-NLS-1$
				subsystemBuilder.addValue(evenlyBalanced);
				warningBuilder.addGoodThing(evenlyBalanced);
			}
			
			setHighLevelMessage(subsystemBuilder, warningBuilder);
		}

		TRACE.exiting(CLASS_NAME, "postprocess"); //$NON-NLS-1$
	}

	@SuppressWarnings("boxing")
	private void analyseProfilingData(
		SubsystemDataBuilder builder, 
		MethodDictionaryDataImpl methodDict,
		DataBuilder mainBuilder) {
		
		// get the method counts and cumulative method counts from the profiling data
		DataBuilder profilingData = ((DataBuilder)builder).getData(ProfilingLabels.PROFILE_DATA);
		
		if( profilingData != null ) {
			Data methodCounts = profilingData.getData(ProfilingLabels.METHOD_COUNTS);
			Data cumulativeMethodCounts = profilingData.getData(ProfilingLabels.CUMULATIVE_METHOD_COUNTS);
			
			Set<String> methodIds = new HashSet<String>();
			
			// list of all method IDs for any methods that we don't know about
			Set<String> nullMethods = new HashSet<String>();
			
			long totalCount = 0;
			
			// populate the totalCount, nullMethods and methodIds variables
			for ( Data child : methodCounts.getChildren() ) {
				if( child instanceof MethodTwoDimensionalDataImpl ) {
					MethodTwoDimensionalDataImpl methodCount = (MethodTwoDimensionalDataImpl)child;
					
					// The sample total is truncated to int.
					int count = (int)methodCount.getTotalY();
					
					if(count == 0) {
						// we have no samples for this method, don't bother checking it
						continue;
					}
					
					String methodId = methodCount.getID();
	
					if( !methodCount.isMethodNameKnown() ) {
						nullMethods.add(methodId);
					}
					
					methodIds.add(methodId);
						
					totalCount += count;
				}
			}
			
			if( !lowOverheadMode ) {
				// Cumulative counts are skipped in low overhead mode, so cumulativeMethodCounts is
				// only dereferenced when that mode is off.
				for ( Data cumulativeMethodCount : cumulativeMethodCounts.getChildren() ) {
					if( cumulativeMethodCount instanceof MethodTwoDimensionalDataImpl ) {
						MethodTwoDimensionalDataImpl methodCount = (MethodTwoDimensionalDataImpl)cumulativeMethodCount;
	
						String methodId = methodCount.getID();
	
						int count = (int)methodCount.getTotalY();
					
						if(count == 0) {
							// we have no samples for this method, don't bother checking it
							continue;
						}
						
						if( !methodCount.isMethodNameKnown() ) {
							nullMethods.add(methodId);
						}
					
						methodIds.add(methodId);
					}
				}
			}

			// set the total samples object with the new totalCount
			totalSamplesObject.setSampleCount(totalCount);
			
			// if a dictionary exists, do lookups for all the unknown method IDs
			if( methodDict != null ) {
				// Lookups are requested only for IDs that have samples but no known name.
				methodDict.lookup( nullMethods.toArray(EMPTY_STRING_ARRAY) );				
			}
			
			// get the WarningBuilder
			StructuredStringDataBuilder warningBuilder = (StructuredStringDataBuilder)((DataBuilder)builder).getData(ProfilingLabels.PROFILE_INTERPRETATION);
			
			ProfilingTableDataImpl methodTable = getMethodTable(profilingData);
			
			// Rows must be pruned before the loop. Rows for IDs that still have samples are reused
			// rather than rebuilt.
			clearObsoleteMethods(methodTable, methodIds);
			
			boolean expensiveMethod = false;
			double maxTotalTicks = 0;
			double maxCumulativeTotalTicks = 0;
			
			// populate a ProfilingTableDataRow for each method ID
			for ( String methodId : methodIds ) {
				ProfilingTableDataRowImpl row = (ProfilingTableDataRowImpl)methodTable.get(methodId);
				
				if( row == null ) {
					// create a new ProfilingTableDataRowImpl
					MethodTwoDimensionalDataImpl methodCount = 
						(MethodTwoDimensionalDataImpl)methodCounts.getTopLevelData(methodId);
					
					MethodTwoDimensionalDataImpl cumulativeMethodCount = null;
					if( !lowOverheadMode ) {
						cumulativeMethodCount = 
							(MethodTwoDimensionalDataImpl)cumulativeMethodCounts.getTopLevelData(methodId);
					}
					
					row = new ProfilingTableDataRowImpl( methodCount, cumulativeMethodCount, totalSamplesObject );
					
					methodTable.addRow(methodId, row);
				}
				
				double totalPercentage = row.getPercentage();
				double totalCumulativePercentage = row.getCumulativePercentage();
			
				maxTotalTicks = Math.max(totalPercentage, maxTotalTicks);
				maxCumulativeTotalTicks = Math.max(totalCumulativePercentage, maxCumulativeTotalTicks);
				
				expensiveMethod |= checkForExpensiveMethod(warningBuilder, totalPercentage, row.getSampleCount(), row.getMethodName());
				
				// check for how many times this particular method was JIT Compiled
				SubsystemDataBuilder jitBuilder = (SubsystemDataBuilder)mainBuilder.getTopLevelData(JVMLabels.JIT);
				if( jitBuilder != null ) {
					TwoDimensionalDataBuilder compileEndData = 
						(TwoDimensionalDataBuilder)((DataBuilder)jitBuilder).getData(JITLabels.COMPILE_END);
					Method method = methodDict != null ? methodDict.get(row.getMethodId()) : null;
					String methodName = method != null ? method.getName() : null;
					
					// The JIT count is reset and recounted on every run. Hotness ends up as that
					// of the last matching compile. When there is no JIT data, the row keeps its
					// earlier count.
					row.setJITCount(0);
					
					if( methodName != null && compileEndData != null && !compileEndData.isEmpty() ) {
						for ( DataPointBuilder compileEndPoint : compileEndData.getDataPoints() ) {
							if( methodName.equals(((JITCompileDataPointImpl)compileEndPoint).getComment()) ) {
								row.setJITCount(row.getJITCount() + 1);
								row.setHotness(((JITCompileDataPointImpl)compileEndPoint).getHotness());
							}
						}
					}
				}
			}
				
			if( expensiveMethod ) {
				// warningBuilder was created empty just before this analysis. The missing-names
				// warning is added only after this point, so the first warning here is an
				// expensive-method one.
				String firstWarning = warningBuilder.getWarnings()[0];
					
				// there is an expensive method here, so add a dummy value to the subsystem data
				// builder so that the expansion icon can appear next to the toc.
				builder.addValue(firstWarning);
			}

			int methodCountLength = methodCounts.getChildren().length;
			
			if( methodCountLength > 0 ) {
				// This is integer percent, truncated. Unnamed IDs may include cumulative-only
				// ones, while the divisor counts all method-count children, including those with
				// zero samples. For example, 41 of 100 gives 41 and warns; 40 of 100 does not.
				int methodsWithoutNames = (nullMethods.size() * 100) / methodCountLength;
				
				// if 40% of the programs methods have no names, put up a warning
				if( methodsWithoutNames > 40 ) {
					// method names don't appear to be known - this could indicate that the user's agent doesn't use the method dictionary
					addWarningExplainingMissingMethodNames(warningBuilder);
				}				
			}
						
			// if expensive methods aren't found and too few samples were found for a recommendation, show the
			// information message saying so
			if( !expensiveMethod && totalCount < MINIMUM_SAMPLES_FOR_RECOMMENDATION ) {
				String message = Messages.getString("PercentProfilingDataPostProcessor.too.few.samples"); //$NON-NLS-1$
				warningBuilder.addInformation(message);
				builder.addValue(message);
			}
		}
	}

	private void addWarningExplainingMissingMethodNames(StructuredStringDataBuilder warningBuilder) {

		String missingMethodNamesError;

		if (environmentData != null) {
			// Older VMs get only the plain missing-names warning. Newer ones also get workaround
			// information. An unknown environment gets the version-unknown message.
			if (environmentData.isVMOlderThan(DATE_METHOD_DICTIONARY_AVAILABLE)) {
				missingMethodNamesError = Messages.getString("PercentProfilingDataPostProcessor.missing.method.names"); //$NON-NLS-1$
			} 
			else {
				missingMethodNamesError = Messages.getString("PercentProfilingDataPostProcessor.missing.method.names.but.should.be.there"); //$NON-NLS-1$
				
				// add workaround info
				String workaroundInfo = Messages.getString("PercentProfilingDataPostProcessor.missing.method.names.workaround"); //$NON-NLS-1$
				warningBuilder.addInformation(workaroundInfo);
			}			
		}
		else {
			missingMethodNamesError = Messages.getString("PercentProfilingDataPostProcessor.missing.method.names.version.unknown"); //$NON-NLS-1$
		}
		
		warningBuilder.addWarning(missingMethodNamesError);
	}

	private ProfilingTableDataImpl getMethodTable(DataBuilder builder) {
		ProfilingTableDataImpl table = (ProfilingTableDataImpl)builder.getData(ProfilingLabels.PROFILE_TABLE);
		
		if( table == null ) {
			table = new ProfilingTableDataImpl(ProfilingLabels.PROFILE_TABLE);
			
			builder.addData(table);
		}
		
		return table;
	}

	@SuppressWarnings("nls")
	private boolean checkForExpensiveMethod(StructuredStringDataBuilder warningBuilder,
			double totalPercent, int methodTotal, String methodName) {
		
	    boolean expensive = false;
	    
		// If these statements are true then the method concerned is particularly expensive
		if ( (totalPercent > LARGE_PERCENT_THRESHOLD ) && (methodTotal > MINIMUM_SAMPLES_FOR_RECOMMENDATION) ) {
			expensive = true;
			
			if( warningBuilder != null ) {
				// The value is rounded to a whole percent before formatting, e.g. 15.6 shows as
				// 16.
				double pc = Math.round(totalPercent);
				String message = Messages.getString("PercentProfilingDataPostProcessor.expensive.method");
				String methodDisplayName = Method.getShortName(methodName);
				String warning = MessageFormat.format(message, methodDisplayName, pc);
				warningBuilder.addWarning(warning);
			}
		}
		
		return expensive;
	}

	private void clearObsoleteMethods( ProfilingTableDataImpl table, Collection<String> methodsWithSamples ) {
		ProfilingTableRow[] rows = table.getContents();
		
		for ( ProfilingTableRow row : rows ) {
			Object methodId = row.get(0);
			
			// Column 0 is compared with the IDs that have samples. Rows whose ID had none this run
			// are removed.
			if( !methodsWithSamples.contains(methodId) ) {
				table.removeRow(methodId.toString());
			}
		}
	}
}
