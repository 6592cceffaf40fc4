package com.ibm.java.diagnostics.healthcenter.profiling.postprocessor.nodejs;

import com.ibm.java.diagnostics.common.datamodel.data.ControlledData;
import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.Status;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.JavaMethod;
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
import com.ibm.java.diagnostics.healthcenter.profiling.SampleCounter;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Rebuilds the profiling interpretation on each run: it refreshes the method table, flags methods
 * that take a large share of samples, and reports dropped data.
 */
public class PercentProfilingDataPostProcessor extends PostProcessorBase implements PostProcessor {
	private static final String L_BRACKET = "("; //$NON-NLS-N$
	private static final String DOT = "."; //$NON-NLS-N$
	private static final String F_SLASH = "/"; //$NON-NLS-N$
	private static final String EQUALS = "="; //$NON-NLS-N$
	private static final int DATE_METHOD_DICTIONARY_AVAILABLE = 20090330;
	// There is little point in saying anything below 200 samples 
	// the confidence is too low for the report to be relied on in any way
	private static final int MINIMUM_SAMPLES_FOR_RECOMMENDATION = 200;
	private static final String[] EMPTY_STRING_ARRAY = new String[0];
	
	// When a single method exceeds this percentage of the total samples, add a warning
	private static final int LARGE_PERCENT_THRESHOLD = 15;
	// the logger used for this plugin
	private static final Logger TRACE = LogFactory.getTrace(PercentProfilingDataPostProcessor.class);
	// the fully-qualified name of this class
	private static final String CLASS_NAME = PercentProfilingDataPostProcessor.class.getName();
	
	private static final String POSSIBLE_MISSING_METHODS = Messages.getString("Profiling.droppedData.short");
	
	private static final double DEFAULT_MINOR_THRESHOLD = 0.1;
	private static final double DEFAULT_MODERATE_THRESHOLD = 0.3;
	private static final double DEFAULT_MAJOR_THRESHOLD = 0.6;
			
	private boolean lowOverheadMode = false;
	private EnvironmentData environmentData;
	
	/**
	 * Shared by every table row as the denominator for its percentages, so resetting it rescales
	 * all rows.
	 */
	private SampleCounter totalSamplesObject = new SampleCounter();


	/**
	 * Clears the previous value and interpretation before analysing, so repeated runs do not stack
	 * messages.
	 */
	@Override
	public void postprocess(DataBuilder data, OutputProperties properties) {
		TRACE.entering(CLASS_NAME, "postprocess");
		
		SubsystemDataBuilder profilingTopLevel = (SubsystemDataBuilder) data.getTopLevelData(JVMLabels.PROFILING);
		if (profilingTopLevel!=null){
			Collection<ControlledData> controllables = profilingTopLevel.getControllableData();
			for (ControlledData controllableData : controllables) {
				// When this control is enabled, low-overhead mode is on and cumulative counts are
				// ignored. If no such control is present, the value from the previous run is kept.
				if ("j9jit.16".equals(controllableData.getID())) {
					lowOverheadMode = controllableData.isEnabled();
				}
			}
			
			Data environment = data.getTopLevelData(JVMLabels.ENVIRONMENT);
			if (environment instanceof EnvironmentData){
				environmentData = (EnvironmentData) environment;
			} 
			
			MethodDictionaryDataImpl methodDictionary = (MethodDictionaryDataImpl) data.getData(ProfilingLabels.METHOD_DICTIONARY);
			profilingTopLevel.clearValue();
			// remove any existing analysis
			profilingTopLevel.removeData(ProfilingLabels.PROFILE_INTERPRETATION);
			// create a new section to hold the interpretation (if needed)
			StructuredStringDataBuilder recommendations = new StructuredStringDataImpl(ProfilingLabels.PROFILE_INTERPRETATION);
			profilingTopLevel.addData(recommendations);
			// analyse this run generating messages in profilingTopLevel
			analyseProfilingData(profilingTopLevel, methodDictionary, data);
			//*****************
			// Dropped ticks analysis
			//***************
			double missingDataRate = TraceMetricsUtil.getMissingDataRatio(data);
			// Ratios above 0.1 report dropped data at three levels. For example, 0.45 exceeds the
			// moderate threshold of 0.3 but not the major threshold of 0.6, so it is reported as
			// moderate.
			if (missingDataRate > DEFAULT_MINOR_THRESHOLD) {
				// This is checked after the analysis, so the short dropped-data note reaches the
				// top line only when the analysis raised no warnings or information.
				if (recommendations.getStatus()==Status.BLANK) {
					// Add a message to the top level but only if there are no other concerns
					profilingTopLevel.addValue(POSSIBLE_MISSING_METHODS);
				}
				String message;			
				if (missingDataRate > DEFAULT_MAJOR_THRESHOLD) {
					message = Messages.getString("Profiling.major.dropped");					
				} else if (missingDataRate > DEFAULT_MODERATE_THRESHOLD) {
					message = Messages.getString("Profiling.moderate.dropped");					
				} else {
					message = Messages.getString("Profiling.minor.dropped");					
				}
				recommendations.addInformation(message);
				

			}else if (recommendations.getStatus()==Status.BLANK) {
				String message = Messages.getString("PercentProfilingDataPostProcessor.evenly.balanced");
				profilingTopLevel.addValue(message);
				recommendations.addGoodThing(message);
			}
			
			// set value of profiling subsystem 
			setHighLevelMessage(profilingTopLevel, recommendations);
		}
		TRACE.exiting(CLASS_NAME, "postprocess");
	}


	/**
	 * Builds the set of method IDs with samples, drops stale rows, and adds rows for new IDs. It
	 * also computes JIT compile counts and adds warnings for expensive methods, missing names and
	 * low sample counts.
	 */
	private void analyseProfilingData(SubsystemDataBuilder profilingTopLevel, MethodDictionaryDataImpl methodDictionary, DataBuilder data) {
		DataBuilder countsAndTableHolderData = profilingTopLevel.getData(ProfilingLabels.PROFILE_DATA);
		if (countsAndTableHolderData != null) {
			// Find out if methods names are available 
			Data individualCounts = countsAndTableHolderData.getData(ProfilingLabels.METHOD_COUNTS);
			Data cumulativeCounts = countsAndTableHolderData.getData(ProfilingLabels.CUMULATIVE_METHOD_COUNTS);
			
			// Populate a set of method IDs including the ones that don't have the name cached
			Set<String> thingsThatShouldBeInTheTable = new HashSet<String>();
			Set<String> unknownMethods = new HashSet<String>();
			long totalSampleCount = 0;

			// get the individual times from the data
			for (Data child : individualCounts.getChildren()) {
				if (child instanceof MethodTwoDimensionalDataImpl){
					MethodTwoDimensionalDataImpl method = ((MethodTwoDimensionalDataImpl) child);
					// The total is truncated to int, and only individual counts add to the total.
					// Cumulative counts add IDs but no samples, so the same method is never
					// counted twice.
					int samples = (int) method.getTotalY();
					// skip empty samples 
					if (samples != 0) { // skip anything with no samples FIXME: perhaps this shouldn't happen?
						String id = method.getID();
						if (!method.isMethodNameKnown()){
							// If any method IDs did not exist in the dictionary
							unknownMethods.add(id);
						}
						thingsThatShouldBeInTheTable.add(id);
						totalSampleCount += samples;
					}
				}
			}

			// include the cumulative data
			if (!lowOverheadMode) {
				for (Data child : cumulativeCounts.getChildren()) {
					if (child instanceof MethodTwoDimensionalDataImpl){
						MethodTwoDimensionalDataImpl cumulativeMethod = (MethodTwoDimensionalDataImpl) child;
						String id = cumulativeMethod.getID();
						int cumulativeSamples = (int) cumulativeMethod.getTotalY();
						//			skip empty samples 
						if (cumulativeSamples != 0) { // skip anything with no samples FIXME: perhaps this shouldn't happen?
							if (!cumulativeMethod.isMethodNameKnown()){
								unknownMethods.add(id);
							}
							thingsThatShouldBeInTheTable.add(id);
						}
					}
				}
			}
			//FIXME: do we need +1 here?
			totalSamplesObject.setSampleCount(totalSampleCount);


			// After all the IDs we are interested in have been put in Set1 
			// Include the method names in the file 
			// *** Only necessary for old VMs ***
			if (methodDictionary!=null){
				// as each name is tracked down it should be put into the data at this point
				methodDictionary.lookup(unknownMethods.toArray(EMPTY_STRING_ARRAY));
			}

			StructuredStringDataBuilder recommendations = (StructuredStringDataBuilder)profilingTopLevel.getData(ProfilingLabels.PROFILE_INTERPRETATION);
			ProfilingTableDataImpl methodData = getMethodTable(countsAndTableHolderData);

			// Step 1 remove all the methods that aren't hot any more
			clearObsoleteMethods(methodData, thingsThatShouldBeInTheTable);


			boolean foundLargePercent = false;
			double highestPercent = 0;
			double highestCumulativePercent = 0;
			// step 2 Process methods which might be new
			for (String methodID : thingsThatShouldBeInTheTable) {
				// we would like to use the table entry if there is one
				ProfilingTableDataRowImpl row = (ProfilingTableDataRowImpl) methodData.get(methodID);
				// Existing rows are reused, so counts and percentages from earlier runs depend on
				// the row keeping its method references and the shared counter.
				if (row==null){
					//create table entry
					//get method data
					MethodTwoDimensionalDataImpl method = (MethodTwoDimensionalDataImpl) individualCounts.getTopLevelData(methodID);
					MethodTwoDimensionalDataImpl cumulativeMethod = null;
					if (!lowOverheadMode) {
						cumulativeMethod = (MethodTwoDimensionalDataImpl) cumulativeCounts.getTopLevelData(methodID);
					}
					// interpret method data
					row = new ProfilingTableDataRowImpl(method, cumulativeMethod, totalSamplesObject);
					// add it to table
					methodData.addRow(methodID, row);
				}
				// get percentage
				double percent = row.getPercentage();
				double cumulativePercent = row.getCumulativePercentage();
				// keep track of the extremes in case a single method is particularly high
				highestPercent = Math.max(percent, highestPercent);
				highestCumulativePercent = Math.max(cumulativePercent, highestCumulativePercent);
				// produce recommendation if method is expensive
				foundLargePercent |= checkForExpensiveMethod(recommendations, percent, row.getSampleCount(), row.getProfiledMethod());
				
				 //calculate JIT compile numbers
				SubsystemDataBuilder JITTopLevel = (SubsystemDataBuilder) data.getTopLevelData(JVMLabels.JIT);
				if(JITTopLevel!=null) {
		            Data methods = JITTopLevel.getData(JITLabels.COMPILE_END);
		            
		            TwoDimensionalDataBuilder methodsData = (TwoDimensionalDataBuilder) methods;

		            //if method is in the list of profile table then I check number of times was compiled
		            JavaMethod javaMethod = methodDictionary != null ? (JavaMethod) methodDictionary.get(row.getMethodId()) : null;
		            String tempMethod = javaMethod != null ? javaMethod.getName() : null;
		            
		            // Reset before counting, so a rerun does not add to the previous count.
		            row.setJITCount(0);
		            if (!(methodsData == null || methodsData.isEmpty())){
		            
		            DataPointBuilder[] points = methodsData.getDataPoints();
		            DataPointBuilder[] builders = points;
		            for (int i = 0, pointCount = points.length; i < pointCount; i++) {
		                DataPointBuilder point = builders[i];
		                String temp =((JITCompileDataPointImpl)point).getComment(); 
		                if (tempMethod != null && tempMethod.equals(temp)) {
		                	row.setJITCount(row.getJITCount()+1);
		                	row.setHotness(((JITCompileDataPointImpl)point).getHotness());
		                }
		            }
		            }
				}                                                    
				
			}
			// add the highest percentage value to the top line
			if (foundLargePercent) {
				// Only the first warning is promoted. This is assumed to be an expensive-method
				// warning, although the missing-names warning added below could also be present
				// from earlier checks.
				profilingTopLevel.addValue(recommendations.getWarnings()[0]);
			}
			// do we have any number of methods we haven't got the names for but should be in the file?
			int numberOfMethods = individualCounts.getChildren().length;
			if (numberOfMethods >0){
				// are more than 40% of methods missing the name?
				int percentMethodNamesMissing = (unknownMethods.size() * 100) / numberOfMethods;
				if (percentMethodNamesMissing >40) {
					addWarningExplainingMissingMethodNames(recommendations);
				}
			}
			
			// If there have been no major issues and too few profiling samples have been collected
			// then we can't provide a recommendation since the confidence is too low
			if (!foundLargePercent && (totalSampleCount < MINIMUM_SAMPLES_FOR_RECOMMENDATION)) {
				String lowSampleRecommendation = Messages.getString("PercentProfilingDataPostProcessor.too.few.samples");
				recommendations.addInformation(lowSampleRecommendation);
				profilingTopLevel.addValue(lowSampleRecommendation);
			}
		}
	}

	/**
	 * Chooses the wording by VM age: older VMs predate the method dictionary, and newer ones also
	 * get a workaround note. When the environment is unknown, a version-neutral warning is used.
	 */
	private void addWarningExplainingMissingMethodNames(StructuredStringDataBuilder recommendations) {
		String warning;
		if (environmentData!=null) {
			if (environmentData.isVMOlderThan(DATE_METHOD_DICTIONARY_AVAILABLE)) {
				warning =  Messages.getString("PercentProfilingDataPostProcessor.missing.method.names");
			} else {
				warning =  Messages.getString("PercentProfilingDataPostProcessor.missing.method.names.but.should.be.there");
				String  info = Messages.getString("PercentProfilingDataPostProcessor.missing.method.names.workaround");
				recommendations.addInformation(info);
			}
		} else {
			warning = Messages.getString("PercentProfilingDataPostProcessor.missing.method.names.version.unknown");
		}
		recommendations.addWarning(warning);
	}


	/**
	 * Creates and attaches an empty table the first time, so later runs reuse the same table.
	 */
	private ProfilingTableDataImpl getMethodTable(DataBuilder profileParentData) {
		ProfilingTableDataImpl methodData = (ProfilingTableDataImpl) profileParentData.getData(ProfilingLabels.PROFILE_TABLE);
		if (methodData==null){
			methodData = new ProfilingTableDataImpl(ProfilingLabels.PROFILE_TABLE);
			profileParentData.addData(methodData);
		}
		return methodData;
	}



	/**
	 * Check whether a single method took an unusually large amount of time
	 * @param percent the percentage taken by the method
	 * @return true if there was an unusually large amount of time
	 */
	private boolean checkForExpensiveMethod(StructuredStringDataBuilder recommendations, double percent, int samples, Method method) {
		boolean foundLargePercent = false;
		// Both limits must be exceeded: more than 15 percent and more than 200 samples.
		if ( (percent > LARGE_PERCENT_THRESHOLD) && (samples > MINIMUM_SAMPLES_FOR_RECOMMENDATION) ){
			foundLargePercent = true;
			if (recommendations != null) {
				double roundedPercent = java.lang.Math.round(percent);
				String methodName = method.getShortName();
				String template = Messages.getString("PercentProfilingDataPostProcessor.expensive.method");
				// The value is rounded before formatting, so 17.6 percent is shown as 18.
				String message  = MessageFormat.format(template, methodName,roundedPercent);
				recommendations.addWarning(message);
			}	
		}
		return foundLargePercent;
	}

	/**
	 * Removes any methods in the method table which are not about to be displayed on this iteration
	 * @param methodData method table
	 * @param methodIdsToKeep IDs being displayed
	 */
	private void clearObsoleteMethods(ProfilingTableDataImpl methodData, Collection<String> methodIdsToKeep) {
		// Removes rows while iterating over getContents(), so this relies on getContents()
		// returning a collection separate from the table's storage.
		for (TableDataRow tableDataRow : methodData.getContents()) {
			Object id = tableDataRow.get(0);
			if (!methodIdsToKeep.contains(id)){
				methodData.removeRow(id.toString());
			}
		}
	}
	
}
