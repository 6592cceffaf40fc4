/*
 * Rebuilds the profiling subsystem's summary and recommendations from per-method sample counts.
 * postprocess first stores the low-overhead control flag and the environment data in fields, then
 * replaces the recommendations entry and calls analyseProfilingData, which reads those fields and
 * that entry, so the order of these steps matters. The analysis keeps the method table in step
 * with the methods that have samples, reusing existing rows, warns about methods taking a large
 * share, counts each method's JIT compilations and flags missing method names. Afterwards
 * postprocess adds a note on dropped trace data or, if nothing was reported, a balanced-profile
 * note, and sets the top-level message.
 */
package com.ibm.java.diagnostics.healthcenter.profiling.postprocessor;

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

public class PercentProfilingDataPostProcessor extends PostProcessorBase implements PostProcessor {   

	private static final String L_BRACKET = "("; //$NON-NLS-1$
	private static final String DOT = "."; //$NON-NLS-1$
	private static final String F_SLASH = "/"; //$NON-NLS-1$
	private static final String EQUALS = "="; //$NON-NLS-1$
	/**
	 * Level passed to isVMOlderThan; older VMs get the warning that method names are expectedly
	 * missing.
	 */
	private static final int DATE_METHOD_DICTIONARY_AVAILABLE = 20090330;
	/**
	 * Used twice: a method must have more than this many samples to be flagged, and a total below
	 * it triggers the too-few-samples note.
	 */
	private static final int MINIMUM_SAMPLES_FOR_RECOMMENDATION = 200;
    private static final String[] EMPTY_STRING_ARRAY = new String[0];
    private static final int LARGE_PERCENT_THRESHOLD = 15;
	private static final Logger TRACE = LogFactory.getTrace(PercentProfilingDataPostProcessor.class);
	private static final String CLASS_NAME = PercentProfilingDataPostProcessor.class.getName();
    private static final String POSSIBLE_MISSING_METHODS = Messages.getString("Profiling.droppedData.short");
	/**
	 * Dropped-data ratio bands: above 0.1 gives the minor note, above 0.3 moderate, above 0.6
	 * major.
	 */
	private static final double DEFAULT_MINOR_THRESHOLD = 0.1;
	private static final double DEFAULT_MODERATE_THRESHOLD = 0.3;
	private static final double DEFAULT_MAJOR_THRESHOLD = 0.6;
	/**
	 * These fields persist between calls: if no "j9jit.16" control or no environment data is
	 * found, the value from an earlier call stays.
	 */
	private boolean lowOverheadMode = false;
	private EnvironmentData environmentData;
	/**
	 * One counter shared by every row created here; its count is set to this run's total before
	 * any row is built or read.
	 */
	private SampleCounter totalSamplesObject = new SampleCounter();

	

    public void postprocess(DataBuilder data, OutputProperties properties) {
        TRACE.entering(CLASS_NAME, "postprocess");
        
        SubsystemDataBuilder profilingTopLevel = (SubsystemDataBuilder) data.getTopLevelData(JVMLabels.PROFILING);

        if (profilingTopLevel != null) {
        	Collection<ControlledData> controllables = profilingTopLevel.getControllableData();
        	
        	for(ControlledData controllableData:controllables){
        		if("j9jit.16".equals(controllableData.getID())){
        			lowOverheadMode = controllableData.isEnabled();
        		}
        	}
        	Data environment = data.getTopLevelData(JVMLabels.ENVIRONMENT);
        	
        	if(environment instanceof EnvironmentData){
        		environmentData = (EnvironmentData)environment;
        	}

        	MethodDictionaryDataImpl methodDictionary = (MethodDictionaryDataImpl) data.getData(ProfilingLabels.METHOD_DICTIONARY);

        	// start with an empty state
        	profilingTopLevel.clearValue();
        	// Removing and re-adding a fresh recommendations entry keeps warnings from an earlier
        	// run from piling up; analyseProfilingData fetches this same entry by its label.
        	profilingTopLevel.removeData(ProfilingLabels.PROFILE_INTERPRETATION);
        	StructuredStringDataBuilder recommendations = new StructuredStringDataImpl(ProfilingLabels.PROFILE_INTERPRETATION);
        	profilingTopLevel.addData((DataBuilder) recommendations);
        	
        	analyseProfilingData(profilingTopLevel, methodDictionary, data);
        	
        	// add the message about dropped data
        	double missingDataRate = TraceMetricsUtil.getMissingDataRatio(data);
			// Example: a ratio of 0.45 is above 0.3 but not 0.6, so the moderate note is added.
			// The short top-level text is added only when analysis left the recommendations blank.
			if(missingDataRate >DEFAULT_MINOR_THRESHOLD ){
     		   if(recommendations.getStatus() == Status.BLANK){
     			   profilingTopLevel.addValue(POSSIBLE_MISSING_METHODS);
     		   }
				String message;
				if(missingDataRate> DEFAULT_MAJOR_THRESHOLD){
					message = Messages.getString("Profiling.major.dropped");
				}else
				if(missingDataRate > DEFAULT_MODERATE_THRESHOLD){
					message = Messages.getString("Profiling.moderate.dropped");
				}else{
					message = Messages.getString("Profiling.minor.dropped");
				}
				recommendations.addInformation(message);
			} else  if (recommendations.getStatus() == Status.BLANK) {
				String message = Messages.getString("PercentProfilingDataPostProcessor.evenly.balanced");
				// add text to the top level to say something even if there are no warnings or infos
				profilingTopLevel.addValue(message);
				recommendations.addGoodThing(message);
			}

			// add text to the top level either from a warning, an information or a note that there are no issues
			setHighLevelMessage(profilingTopLevel, recommendations);
        }

        TRACE.exiting(CLASS_NAME, "postprocess");
    }

	/**
	 * Expects the PROFILE_DATA holder to hold METHOD_COUNTS and, unless in low-overhead mode,
	 * CUMULATIVE_METHOD_COUNTS, since their children are read without null checks.
	 */
	private void analyseProfilingData(SubsystemDataBuilder profilingTopLevel,
	                                  MethodDictionaryDataImpl methodDictionary, DataBuilder data) {
		DataBuilder countsAndTableHolderData = profilingTopLevel.getData(ProfilingLabels.PROFILE_DATA);
		
		if(countsAndTableHolderData != null){
			Data individualCounts = countsAndTableHolderData.getData(ProfilingLabels.METHOD_COUNTS);
			Data cumulativeCounts = countsAndTableHolderData.getData(ProfilingLabels.CUMULATIVE_METHOD_COUNTS);
			Set<String> thingsThatShouldBeInTheTable = new HashSet<String>();
			Set<String> unknownMethods = new HashSet<String>();
			
			// The total counts individual samples only; cumulative counts below only add method
			// ids to the table set.
			long totalSampleCount = 0;
			for(Data child:individualCounts.getChildren()){
				if(child instanceof MethodTwoDimensionalDataImpl){
					MethodTwoDimensionalDataImpl method = (MethodTwoDimensionalDataImpl) child;
					int samples = (int) method.getTotalY();
					// Methods with zero samples are left out of the set, so clearObsoleteMethods
					// removes any row they had.
					if(samples != 0){
						String id = method.getID();
						if(!method.isMethodNameKnown()){
						    unknownMethods.add(id);
						}
						thingsThatShouldBeInTheTable.add(id);
						totalSampleCount+=samples;
					}
				}
			}
			// In low-overhead mode cumulative counts are skipped and new rows get a null
			// cumulative method.
			if(!lowOverheadMode){
				for(Data child:cumulativeCounts.getChildren()){
					if(child instanceof MethodTwoDimensionalDataImpl){
						MethodTwoDimensionalDataImpl cumulativeMethod = (MethodTwoDimensionalDataImpl) child;
						String id = cumulativeMethod.getID();
						int cumulativeSamples = (int) cumulativeMethod.getTotalY();
						if(cumulativeSamples != 0){
						    if(!cumulativeMethod.isMethodNameKnown()) {
								unknownMethods.add(id);
							}
							thingsThatShouldBeInTheTable.add(id);
						}
					}
				}
			}				
			
			totalSamplesObject.setSampleCount(totalSampleCount);
			
            if (methodDictionary != null) {
                // Names for unknown ids are looked up before rows are used, so new rows can show
                // resolved names.
                methodDictionary.lookup(unknownMethods.toArray(EMPTY_STRING_ARRAY));
            }
			
			StructuredStringDataBuilder recommendations = (StructuredStringDataBuilder) profilingTopLevel.getData(ProfilingLabels.PROFILE_INTERPRETATION);
			
			ProfilingTableDataImpl methodData = getMethodTable(countsAndTableHolderData);
			
			// Stale rows are removed before the loop so the table ends up with exactly the ids in
			// the set.
			clearObsoleteMethods(methodData, thingsThatShouldBeInTheTable);
			boolean foundLargePercent = false;
			double highestPercent = 0;
			double highestCumulativePercent = 0;
			for(String methodID:thingsThatShouldBeInTheTable){
				// Existing rows are reused; a row is built only for an id that has none yet.
				ProfilingTableDataRowImpl row = (ProfilingTableDataRowImpl) methodData.get(methodID);
				if(row == null){
					
					MethodTwoDimensionalDataImpl method = (MethodTwoDimensionalDataImpl) individualCounts.getTopLevelData(methodID);
					MethodTwoDimensionalDataImpl cumulativeMethod = null; 
					if(!lowOverheadMode){
						cumulativeMethod = (MethodTwoDimensionalDataImpl) cumulativeCounts.getTopLevelData(methodID);
					}
					row = new ProfilingTableDataRowImpl(method, cumulativeMethod, totalSamplesObject);
					methodData.addRow(methodID,row);
				}
				
				double percent = row.getPercentage();
				double cumulativePercent = row.getCumulativePercentage();
				
				highestPercent = Math.max(percent,highestPercent);
				highestCumulativePercent = Math.max(cumulativePercent,highestCumulativePercent);
				
				// The |= keeps the flag true once any method is flagged, while every row is still
				// checked so each expensive method gets its own warning.
				foundLargePercent |= checkForExpensiveMethod(recommendations,percent, row.getSampleCount(), row.getProfiledMethod());
				
				// For each row, counts JIT compile-end points whose comment equals the method name
				// from the dictionary; the count restarts at zero each run and hotness comes from
				// the last matching point.
				SubsystemDataBuilder JITTopLevel = (SubsystemDataBuilder) data.getTopLevelData(JVMLabels.JIT);
				if (JITTopLevel != null && methodDictionary != null){
				  
	                Data methods = JITTopLevel.getData(JITLabels.COMPILE_END);               
	                TwoDimensionalDataBuilder methodsData = (TwoDimensionalDataBuilder) methods ;   
	                String tempMethod = ((JavaMethod)methodDictionary.get(row.getMethodId())).getName();
	                row.setJITCount(0);
	          
	                if (methodsData != null && !methodsData.isEmpty()) {// count JIT compilations of this method
	                
                        for(DataPointBuilder point:methodsData.getDataPoints()){

                        	String temp = ((JITCompileDataPointImpl)(Object)point).getComment();

                        	if(tempMethod.equals(temp)){
                        		row.setJITCount(row.getJITCount() + 1);
                        		row.setHotness(((JITCompileDataPointImpl)(Object)point).getHotness());
                        	}
                        }
                    }
				}
			}

			if(foundLargePercent){
				// The recommendations entry is new in this run and the missing-names warning is
				// added only later, so the first warning is an expensive-method warning.
				profilingTopLevel.addValue(recommendations.getWarnings()[0]);
			}
			// Integer division: 5 unknown of 10 children gives 50, above 40, so a warning is
			// added; 4 of 10 gives exactly 40 and adds none. The divisor counts every child,
			// including zero-sample ones.
			int numberOfMethods = individualCounts.getChildren().length;
			if(numberOfMethods>0){
				int percentMethodNamesMissing = (unknownMethods.size()*100)/numberOfMethods;
				if(percentMethodNamesMissing > 40 ){	
					addWarningExplainingMissingMethodNames(recommendations);
				}
			}
			// Example: a total of 150 samples with no flagged method adds the too-few-samples note
			// both to recommendations and to the top level.
			if(!foundLargePercent && totalSampleCount < MINIMUM_SAMPLES_FOR_RECOMMENDATION){
				String lowSampleRecommendation = Messages.getString("PercentProfilingDataPostProcessor.too.few.samples");
				recommendations.addInformation(lowSampleRecommendation);
				profilingTopLevel.addValue(lowSampleRecommendation);
			}
		}
	}
	
	/**
	 * Chooses among three warnings: VM level unknown, VM older than the dictionary level (names
	 * expected missing), or newer (names should be present, plus workaround information).
	 */
	private void addWarningExplainingMissingMethodNames(StructuredStringDataBuilder recommendations) {
		String warning;
		if(environmentData != null){
			if(environmentData.isVMOlderThan(DATE_METHOD_DICTIONARY_AVAILABLE)){
				warning = Messages.getString("PercentProfilingDataPostProcessor.missing.method.names");
			}else{
				warning = Messages.getString("PercentProfilingDataPostProcessor.missing.method.names.but.should.be.there");	
			    String info = Messages.getString("PercentProfilingDataPostProcessor.missing.method.names.workaround");
	            recommendations.addInformation(info);
			}
		}else{
			warning = Messages.getString("PercentProfilingDataPostProcessor.missing.method.names.version.unknown");
		}
		recommendations.addWarning(warning);
	}

	/**
	 * Creates and attaches the table on first use, so later runs find it again and keep their
	 * rows.
	 */
	private ProfilingTableDataImpl getMethodTable(DataBuilder profileParentData) {
		ProfilingTableDataImpl methodData = (ProfilingTableDataImpl) profileParentData.getData(ProfilingLabels.PROFILE_TABLE);
		if(methodData == null){
			methodData = new ProfilingTableDataImpl(ProfilingLabels.PROFILE_TABLE);
			profileParentData.addData(methodData);
		}
		return methodData;
	}

	/**
	 * Both limits are strict: 20% with 250 samples is flagged, 20% with exactly 200 is not. With
	 * null recommendations it still returns true but adds no warning.
	 */
	private boolean checkForExpensiveMethod(
			StructuredStringDataBuilder recommendations, double percent,int samples, Method method) {
		boolean foundLargePercent = false;
		if(percent> LARGE_PERCENT_THRESHOLD && samples>MINIMUM_SAMPLES_FOR_RECOMMENDATION){
		        foundLargePercent = true;
		        if(recommendations != null ){
		            // Example: 23.6 is rounded to 24 before it is formatted into the warning.
		            double roundedPercent = Math.round(percent);
		            String methodName = method.getShortName();
		            String template = Messages.getString("PercentProfilingDataPostProcessor.expensive.method");
		           	String message = MessageFormat.format(template, methodName, roundedPercent);
		            recommendations.addWarning(message);
		        }
		    }
		return foundLargePercent;
	}
	
	/**
	 * Column 0 of each row holds the method id, which is compared against the ids to keep.
	 */
	private void clearObsoleteMethods(ProfilingTableDataImpl methodData, Collection<String> methodIdsToKeep){
		for(TableDataRow tableDataRow:methodData.getContents()){
			Object id = tableDataRow.get(0);
			if(!methodIdsToKeep.contains(id)){
				methodData.removeRow(id.toString());
			}
		}
	}
}
