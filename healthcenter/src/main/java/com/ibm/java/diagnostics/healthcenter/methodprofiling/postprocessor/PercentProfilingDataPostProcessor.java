/*
 * Turns per-method sample counts into the profiling table and its recommendations. postprocess
 * reads the low-overhead control and the environment, then clears the subsystem's value and
 * replaces its recommendations object. It then calls analyseProfilingData, which gathers every
 * method id with non-zero self or cumulative samples and asks the method dictionary for unknown
 * names. The same pass prunes stale table rows, adds rows for new ids, flags expensive methods and
 * counts each method's JIT compilations. Back in postprocess, the missing-data ratio adds a minor,
 * moderate or major data-loss note; if analysis said nothing, it reports a balanced profile
 * instead. The fields carry state from postprocess into the analysis and the warning helper.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling.postprocessor;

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

	
	
	private static final String L_BRACKET = "("; //$NON-NLS-1$

	private static final String DOT = "."; //$NON-NLS-1$

	
	private static final String F_SLASH = "/"; //$NON-NLS-1$

	
	private static final String EQUALS = "="; //$NON-NLS-1$

	/** VM build date from which the method dictionary is available */
	private static final int DATE_METHOD_DICTIONARY_AVAILABLE = 20090330;
	
	/**
	 * Used twice: a method needs more samples than this to be called expensive, and a total below
	 * this with no expensive method produces the low-confidence note.
	 */
	private static final int MINIMUM_SAMPLES_FOR_RECOMMENDATION = 200;
	
	private static final String[] EMPTY_STRING_ARRAY = new String[0];

	/**
	 * Compared against row percentages; a method must be strictly above it to be flagged.
	 */
	private static final int LARGE_PERCENT_THRESHOLD = 15;
	
   
	private static final Logger TRACE = LogFactory.getTrace(PercentProfilingDataPostProcessor.class);
	
	/**
	 * Fully qualified class name of this class
	 */
	private static final String CLASS_NAME = PercentProfilingDataPostProcessor.class.getName();
  
    /** Possible missing methods message */
	private static final String POSSIBLE_MISSING_METHODS = Messages.getString("Profiling.droppedData.short"); //$NON-NLS-1$
	  
	/**
	 * Missing-data ratios above 0.1, 0.3 and 0.6 select the minor, moderate and major notes; a
	 * ratio of 0.45, for example, gives moderate.
	 */
	private static final double DEFAULT_MINOR_THRESHOLD = .1;
	private static final double DEFAULT_MODERATE_THRESHOLD = .3;
	private static final double DEFAULT_MAJOR_THRESHOLD = .6;
	
	/**
	 * Set from the j9jit.16 control; when true, cumulative counts are ignored and rows are built
	 * without cumulative data.
	 */
	private boolean lowOverheadMode = false;

	private EnvironmentData environmentData;
	
	/**
	 * One counter instance is handed to every row this processor creates, and its count is updated
	 * on each pass before rows are built or read.
	 */
	private SampleCounter totalSamplesObject = new SampleCounter();

	/**
	 * Does nothing when there is no profiling top-level data. Recommendations must exist before
	 * analysis, because analyseProfilingData fetches them by label.
	 */
	public void postprocess(DataBuilder data, OutputProperties properties) {		

		TRACE.entering(CLASS_NAME, "postprocess"); //$NON-NLS-1$
      
      // get overarching structured data	
        
      SubsystemDataBuilder profilingTopLevel = (SubsystemDataBuilder) data.getTopLevelData(JVMLabels.PROFILING); // should be top level
        
      if (profilingTopLevel != null) {
      	
      	Collection<ControlledData> controllableData =  profilingTopLevel.getControllableData();
      	
      	for(ControlledData controllable : controllableData) {
      		if("j9jit.16".equals(controllable.getID())) { //$NON-NLS-1$
      			lowOverheadMode = controllable.isEnabled(); 
      		}
      	}
      	
      	Data environment = data.getTopLevelData(JVMLabels.ENVIRONMENT);
      	
      	if(environment instanceof EnvironmentData) {
      		environmentData = (EnvironmentData)environment;
      	}
      	
      	
      	MethodDictionaryDataImpl methodDictionary = (MethodDictionaryDataImpl) data.getData(ProfilingLabels.METHOD_DICTIONARY);
      	
      	
      	
      	// Clears the value first so that messages from an earlier run are not kept alongside new
      	// ones.
      	profilingTopLevel.clearValue();
      	
        // remove old recommendations
      	profilingTopLevel.removeData(ProfilingLabels.PROFILE_INTERPRETATION); 
         // add new object for recommendations
         StructuredStringDataBuilder recommendations = new StructuredStringDataImpl(ProfilingLabels.PROFILE_INTERPRETATION);
         // Added before analysis so the lookup by PROFILE_INTERPRETATION inside
         // analyseProfilingData finds this fresh object.
         profilingTopLevel.addData(recommendations);       
         
         analyseProfilingData(profilingTopLevel, methodDictionary, data);
           	        
         double missingDataRate = TraceMetricsUtil.getMissingDataRatio(data);
         
         if(missingDataRate > DEFAULT_MINOR_THRESHOLD)
         {
        	 
        	//the recommendations are the PROFILE INTERPRETATION_ID
             //ensure that the recommendation remains the first child so that the Overview can show it
             // so add the data drop explanation afterwards
        	 
        	 if(recommendations.getStatus() == Status.BLANK)
        	 {
        		 // The short missing-methods text becomes the value only when the analysis
        		 // produced no recommendations.
        		 profilingTopLevel.addValue(POSSIBLE_MISSING_METHODS);
        	 }

        	 String degreeOfDataLossExplanation;
        	 if(missingDataRate > DEFAULT_MAJOR_THRESHOLD)
        	 {
        		 degreeOfDataLossExplanation = Messages.getString("Profiling.major.dropped"); //$NON-NLS-1$
        	 }
        	 else if(missingDataRate > DEFAULT_MODERATE_THRESHOLD)
        	 {
        		 degreeOfDataLossExplanation = Messages.getString("Profiling.moderate.dropped"); //$NON-NLS-1$
        	 }
        	 else
        	 {
        		 degreeOfDataLossExplanation = Messages.getString("Profiling.minor.dropped"); //$NON-NLS-1$
        	 }
        	 
        	
        	recommendations.addInformation(degreeOfDataLossExplanation);
        	
         } else if(recommendations.getStatus() == Status.BLANK) {
        	 // Reached only when data loss is at or below 0.1 and the analysis added nothing; the
        	 // balanced message is then both the value and a good thing.
        	 String evenlyBalanced = Messages.getString("PercentProfilingDataPostProcessor.evenly.balanced");  //$NON-NLS-1$
        	 
        	 profilingTopLevel.addValue(evenlyBalanced);
        	 recommendations.addGoodThing(evenlyBalanced); 
         }

         // Runs last so that it sees every recommendation added above.
         setHighLevelMessage(profilingTopLevel, recommendations);
        
      }    
      
      TRACE.exiting(CLASS_NAME, "postprocess"); //$NON-NLS-1$
	}


	/**
	 * Works only when PROFILE_DATA exists under the profiling data. Self counts supply both the
	 * ids and the total; cumulative counts supply ids only.
	 */
	private void analyseProfilingData(SubsystemDataBuilder profilingTopLevel, MethodDictionaryDataImpl methodDictionary, DataBuilder data)
	{
		
		
   	  DataBuilder countsAndTableHolderData = ((DataBuilder) profilingTopLevel).getData(ProfilingLabels.PROFILE_DATA);
      
      if(countsAndTableHolderData!=null)
      {
		  
		  Data individualCounts = countsAndTableHolderData.getData(ProfilingLabels.METHOD_COUNTS);
		  Data cumulativeCounts = countsAndTableHolderData.getData(ProfilingLabels.CUMULATIVE_METHOD_COUNTS);
		 
		  	      	  
      	  // The union of ids with non-zero samples; it decides which table rows survive and which
      	  // get created.
      	  Set<String> thingsThatShouldBeInTheTable = new HashSet<String>();
      	  
      	  Set<String> unknownMethods = new HashSet<String>();
	      long totalSampleCount = 0;
	      
	      for(Data child : individualCounts.getChildren())
	      {
	    	  if(child instanceof MethodTwoDimensionalDataImpl )
	    	  {
	    		  MethodTwoDimensionalDataImpl method = (MethodTwoDimensionalDataImpl) child;
	    		  int samples = (int)(method.getTotalY());
		          
		          if(samples != 0)
		          {
		        	  String id = method.getID();
		        	  
		        	  if (!method.isMethodNameKnown()) {
		        		  unknownMethods.add(id);
		        	  }	        	  
		        	           	  
		        	  thingsThatShouldBeInTheTable.add(id);
		        	  
		        	  // Only self samples add to the total, so cumulative counts never affect the
		        	  // denominator.
		        	  totalSampleCount += samples;
		          }
		      }
	      }
	      
	      // cumulative counts are skipped in low overhead mode
	      if(!lowOverheadMode)
	      {
		      for(Data child : cumulativeCounts.getChildren())
		      {
		    	  if(child instanceof MethodTwoDimensionalDataImpl )
		    	  {
		    		  MethodTwoDimensionalDataImpl cumulativeMethod = (MethodTwoDimensionalDataImpl) child;
			          String id = cumulativeMethod.getID();
			          
			          int cumulativeSamples = (int)(cumulativeMethod.getTotalY());
			          
			          if(cumulativeSamples != 0)
			          {
			        	  
			        	  if (!cumulativeMethod.isMethodNameKnown()) {
			        		  unknownMethods.add(id);
			        	  }
			        	  thingsThatShouldBeInTheTable.add(id);
			          }
			      }
		      }  
	      }

	      
	      // Stores the total before any row percentage is read below.
	      totalSamplesObject.setSampleCount(totalSampleCount);
	      
	      // look up the names of unknown methods in the method dictionary, if there is one
	      if(methodDictionary != null)
	      {
	    	  // Asks the dictionary to look up every id whose name was unknown in either count
	    	  // set.
	    	  methodDictionary.lookup(unknownMethods.toArray(EMPTY_STRING_ARRAY));	
	      }

	      	      
	      StructuredStringDataBuilder recommendations = (StructuredStringDataBuilder)profilingTopLevel.getData(ProfilingLabels.PROFILE_INTERPRETATION);
	    	  
      	  ProfilingTableDataImpl methodData = getMethodTable(countsAndTableHolderData);
	      // delete obsolete methods from table
      	 	       
  		  clearObsoleteMethods(methodData,thingsThatShouldBeInTheTable); 
  		  
  		  boolean foundLargePercent = false;
  		  
  		  double highestPercent = 0;
  		  double highestCumulativePercent = 0;
  		  
	      // Reuses an existing row for the id, or builds one from the self and cumulative series;
	      // in low-overhead mode cumulativeMethod stays null.
	      for(String methodID : thingsThatShouldBeInTheTable)
	      {
	    	  
	    	  ProfilingTableDataRowImpl row = (ProfilingTableDataRowImpl)methodData.get(methodID);
	    	  
	    	  if(row == null)
	    	  {
	    		  MethodTwoDimensionalDataImpl method = (MethodTwoDimensionalDataImpl)individualCounts.getTopLevelData(methodID);
	    		  MethodTwoDimensionalDataImpl cumulativeMethod = null;
	    		  
	    		  if(!this.lowOverheadMode) {
	    			  cumulativeMethod = (MethodTwoDimensionalDataImpl)cumulativeCounts.getTopLevelData(methodID);			    	
	    		  }
	    		    	    		  
	    		  row = new ProfilingTableDataRowImpl(method, cumulativeMethod, totalSamplesObject);
	    		  
	    		  methodData.addRow(methodID, row);
	    	  }
	    	  
		  	double percent = row.getPercentage();
		  	double cumulativePercent = row.getCumulativePercentage();
		  	
		  	highestPercent = Math.max(percent, highestPercent);
		  	highestCumulativePercent = Math.max(cumulativePercent, highestCumulativePercent);
		  	
		  	// The |= keeps the flag true once any method qualifies; the helper also records a
		  	// warning for that method.
		  	foundLargePercent |= checkForExpensiveMethod(recommendations, percent, row.getSampleCount(), row.getProfiledMethod());    	
			
			// if jita is enabled, jitTopLevel will be non-null
			SubsystemDataBuilder jitTopLevel = (SubsystemDataBuilder) data.getTopLevelData(JVMLabels.JIT); 

			// count how many JIT compilations there are for this method; there may be many recompilations
			if(jitTopLevel != null && methodDictionary != null) {
				
				Data next;
				TwoDimensionalDataBuilder methods;
				next = jitTopLevel.getData(JITLabels.COMPILE_END);				
				methods = (TwoDimensionalDataBuilder)next;
				
				
				// Resolves the row's name through the dictionary and compares it with each
				// compile-end point's comment. The count is reset to 0 on each pass, then
				// incremented once per matching compile. Hotness is overwritten on each match, so
				// the last matching compile's value remains.
				String tempMethod = methodDictionary.get(row.getMethodId()).getName();
				row.setJITCount(0);
				
				if(methods != null && !methods.isEmpty()) {				
					for(DataPointBuilder temp : methods.getDataPoints()) 
					{						
						String temp2 = ((JITCompileDataPointImpl)temp).getComment();
						if(tempMethod.equals(temp2)) {							
							row.setJITCount(row.getJITCount() + 1);
							
							row.setHotness(((JITCompileDataPointImpl)temp).getHotness());
						}						
					}
				}
			
			}
		}
	      
	      if(foundLargePercent)
	      {
	    	  // The recommendations object is new on this pass, and only checkForExpensiveMethod
	    	  // has added warnings so far, so the first warning is an expensive-method message.
	    	  profilingTopLevel.addValue(recommendations.getWarnings()[0]);
	      }
	      
	      int numberOfMethods = individualCounts.getChildren().length;
	      if(numberOfMethods > 0)
	      {
	    	  
	    	  // Integer percentage over all self-count children, including those with zero
	    	  // samples. For example, 3 unknown names among 7 children gives 300/7 = 42, which is
	    	  // above 40 and triggers the warning.
	    	  int percentMethodNamesMissing = (unknownMethods.size() * 100) / numberOfMethods;

	    	  
	    	  if(percentMethodNamesMissing > 40)
	    	  {
	    		  addWarningExplainingMissingMethodNames(recommendations);		    		  
	    	  }
	      }
	      
	      // The low-confidence note appears only when no method was flagged and fewer than 200
	      // samples were counted.
	      if(!foundLargePercent && (totalSampleCount < MINIMUM_SAMPLES_FOR_RECOMMENDATION))
	      {
	    	  String lowConfidence = Messages.getString("PercentProfilingDataPostProcessor.too.few.samples"); //$NON-NLS-1$
	    	  recommendations.addInformation(lowConfidence);
	    	  profilingTopLevel.addValue(lowConfidence);
	    	      	  
	      }
      }
	}
	
	
	/**
	 * With no environment data, the version-unknown warning is used. Otherwise the VM build date
	 * picks the warning, and newer VMs also get the workaround as information.
	 */
	private void addWarningExplainingMissingMethodNames(StructuredStringDataBuilder recommendations)
	{
		String warning;
		
		if(environmentData != null)
		  {
			  if(environmentData.isVMOlderThan(DATE_METHOD_DICTIONARY_AVAILABLE))
			  {
				  warning = Messages.getString("PercentProfilingDataPostProcessor.missing.method.names"); //$NON-NLS-1$
			  }
			  else
			  {
				  warning = Messages.getString("PercentProfilingDataPostProcessor.missing.method.names.but.should.be.there"); //$NON-NLS-1$
				  
				  String workAround = Messages.getString("PercentProfilingDataPostProcessor.missing.method.names.workaround"); //$NON-NLS-1$
				  recommendations.addInformation(workAround);
				 
			  }

		  }
		  else
		  {
			  warning = Messages.getString("PercentProfilingDataPostProcessor.missing.method.names.version.unknown"); //$NON-NLS-1$
		  }
		
		recommendations.addWarning(warning);
	}
	  
	/**
	 * Returns the existing PROFILE_TABLE, creating and attaching an empty one on first use.
	 */
	private ProfilingTableDataImpl getMethodTable(DataBuilder profileParentData)
	{
		ProfilingTableDataImpl methodData = (ProfilingTableDataImpl)profileParentData.getData(ProfilingLabels.PROFILE_TABLE);
  	  
	  	if(methodData == null)
	  	{

	  		methodData = new ProfilingTableDataImpl(ProfilingLabels.PROFILE_TABLE);
		 
	  		profileParentData.addData(methodData);
	  	  }	
	  	return methodData;
	}

	
	/**
	 * Both limits are strict, so 20% with 250 samples is flagged but 20% with exactly 200 is not.
	 * The percent is rounded for the message, so 17.6 is shown as 18. The method returns true even
	 * when recommendations is null.
	 */
	private boolean checkForExpensiveMethod(StructuredStringDataBuilder recommendations, double percent, int samples, Method method)
	{
		boolean foundLargePercent = false;
		  
		// a large percentage appearing once might indicate a suspicious method
		if((percent > LARGE_PERCENT_THRESHOLD) && (samples > MINIMUM_SAMPLES_FOR_RECOMMENDATION))
		{		
			foundLargePercent = true;
	
			if(recommendations != null)
			{				
				
				double roundedPercent = Math.round(percent);
				
				String methodName = method.getShortName();
		
				String formatString = Messages.getString("PercentProfilingDataPostProcessor.expensive.method"); //$NON-NLS-1$
			    String message = MessageFormat.format(formatString, methodName, roundedPercent);	 

	
				recommendations.addWarning(message);
			}
		}
		
		return foundLargePercent;
		  
		  
	  }
	  
	  
	/**
	 * Column 0 of each row holds the method id; rows whose id is not in the keep set are removed
	 * by that id's string form.
	 */
	private void clearObsoleteMethods(ProfilingTableDataImpl methodData, Collection<String> methodIdsToKeep)
	{	  
		TableDataRow[] contents = methodData.getContents();
		
		
		for(TableDataRow tableDataRow : contents)
		{
			Object id = tableDataRow.get(0);
			
			if(!methodIdsToKeep.contains(id))
			{

				methodData.removeRow(id.toString());				
			}				 
		}			
	}
	  

}
