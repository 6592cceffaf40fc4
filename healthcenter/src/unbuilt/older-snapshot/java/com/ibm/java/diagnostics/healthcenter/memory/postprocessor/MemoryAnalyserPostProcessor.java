/*
 * Checks the memory subsystem of a data package and fills a structured recommendation node, plus a
 * summary value on the memory node. postprocess clears earlier warnings and replaces the
 * recommendation node. When a non-negative virtual memory size is present, it compares the -Xmx
 * heap size with the last physical memory reading, aligns the virtual memory time axis with the GC
 * flat heap size data, reports the largest native counter, runs a native leak check and adds notes
 * for old VM and agent levels. Otherwise it only adds general advice. The fields label, units and
 * value hold the running best during the counter search.
 */
package com.ibm.java.diagnostics.healthcenter.memory.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.NumberFormatter;
import com.ibm.java.diagnostics.common.datamodel.impl.data.StructuredStringDataImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.environment.EnvironmentData;
import com.ibm.java.diagnostics.healthcenter.environment.data.EnvironmentDataImpl;
import com.ibm.java.diagnostics.healthcenter.environment.labels.EnvironmentLabels;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCAxes;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCLabels;
import com.ibm.java.diagnostics.healthcenter.memory.MemoryLabels;
import com.ibm.java.diagnostics.healthcenter.memory.Messages;
import com.ibm.java.diagnostics.healthcenter.postprocessor.PostProcessorBase;
import com.ibm.java.diagnostics.healthcenter.postprocessor.VMLevelChecker;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemoryAnalyserPostProcessor extends PostProcessorBase implements PostProcessor {
	
	private static final Logger TRACE = LogFactory.getTrace(MemoryAnalyserPostProcessor.class);
	private static final String CLASS_NAME = MemoryAnalyserPostProcessor.class.getName();
	/*
	 * Agent version number format:
	 * <major>.<minor>.<micro>.<number>
	 */
	private static final Pattern AGENT_VERSION_REGEX = Pattern.compile("(\\d+)\\.(\\d+).(\\d+).(\\d+)"); //$NON-NLS-1$

	/**
	 * Shared state for findLargestCounter and findChildren: the label, axis units and last y-value
	 * of the largest counter seen so far. Only label and value are reset at the start of each
	 * search.
	 */
	String label = null;
	String units = null;
	double value = 0;
	
	@Override
	public void postprocess(DataBuilder dataPackage, OutputProperties properties) {
		TRACE.entering(CLASS_NAME,"postprocess"); //$NON-NLS-1$
		
		SubsystemDataBuilder memoryNode = (SubsystemDataBuilder)dataPackage.getTopLevelData(JVMLabels.MEMORY);
		
		if (memoryNode != null){
		
			/*
			 * Clear the warnings value and make sure there's only one recommendation node
			 */
			memoryNode.clearValue();
			// Removing the old node before adding a fresh one keeps exactly one recommendation
			// node when postprocess runs again on the same package.
			memoryNode.removeData(MemoryLabels.RECOMMENDATION_LABEL);
			
			StructuredStringDataBuilder recommendation = new StructuredStringDataImpl(MemoryLabels.RECOMMENDATION_LABEL);		
			memoryNode.addData(recommendation);
			
			TwoDimensionalData vmSize = getTwoDimensionalData(dataPackage, MemoryLabels.VIRTUAL_MEMORY_SIZE);
			
			// A missing maximum, or a negative one, counts as no usable virtual memory data and
			// leads to the advice branch instead.
			if ((vmSize!=null) && (vmSize.getMaxY()!=null) && (!(vmSize.getMaxY().getRawY() < 0))){
				
				// flag1 becomes true only once a physical memory point has been read. A
				// NumberFormatException thrown while parsing -Xmx skips that read, so no heap
				// comparison is made.
				boolean flag1 = false;
		
				long maxHeapSize = -1;
				long physicalMemorySize = -1;
				
				try {
					maxHeapSize = getMaxHeapSize(dataPackage);
					
					TwoDimensionalDataImpl physicalSize = (TwoDimensionalDataImpl)getTwoDimensionalData(dataPackage, MemoryLabels.TOTAL_PHYSICAL_MEMORY_SIZE);
					
					if ((physicalSize != null) && (physicalSize.getLastDataPoint() != null)){				
						// The latest sample is taken as the current physical memory size, with its
						// raw y-value truncated to a long.
						physicalMemorySize = (long)(physicalSize.getLastDataPoint().getRawY());
						flag1 = true;
					}
					
				} catch (NumberFormatException e) {
					System.err.print("NumberFormatException: " + e.getMessage()); //$NON-NLS-1$
				}
			
				if (flag1) {
					// A value of -1 from getMaxHeapSize means no usable -Xmx. For example, -Xmx2g
					// gives 2147483648, which triggers the warning when physical memory reads
					// 1073741824.
					if (maxHeapSize < 0){
						TRACE.fine(Messages.getString("invalid.max.heap.size"));	 //$NON-NLS-1$
					}else if (physicalMemorySize < 0){
						TRACE.fine(Messages.getString("invalid.physical.memory.size")); //$NON-NLS-1$
					}else if (maxHeapSize > physicalMemorySize){
						recommendation.addWarning(Messages.getString("Memory.heap.larger.than.physical")); //$NON-NLS-1$
						memoryNode.addValue(Messages.getString("Memory.heap.larger.than.physical")); //$NON-NLS-1$
					}
				}
				
				/*
				 * Fix the virtual memory normalisation to match the GC time, if possible
				 */
				fixNormalisationToMatchGC(dataPackage);		
				
				/*
				 * Report the largest memory counter
				 */
				findLargestCounter(recommendation, dataPackage);
		
				/*
				 * Look for a native memory leak
				 */
				LookForNativeLeaks lookForNativeLeaks = new LookForNativeLeaks();
				lookForNativeLeaks.recommend(dataPackage, recommendation);
				
				checkForVMLevelNativeCounter(recommendation,dataPackage);
				isAppropriateAgentLevel(recommendation,dataPackage);
			
				if (hasNoRecommendation(recommendation)) {
					recommendation.addGoodThing(Messages.getString("Memory.no.problem.detected")); //$NON-NLS-1$
				}
				
				// Runs after every check above, so it sees all entries added to the
				// recommendation.
				setHighLevelMessage(memoryNode, recommendation);
			}else{
				recommendation.addInformation(Messages.getString("Memory.advice")); //$NON-NLS-1$
				memoryNode.addValue(Messages.getString("Memory.advice")); //$NON-NLS-1$
			}
		}	

		TRACE.exiting(CLASS_NAME,"postprocess"); //$NON-NLS-1$
	}
	
	/**
	 * Walks the children of the shallow bytes node, and their descendants through findChildren,
	 * keeping the counter with the largest last y-value and skipping any labelled "Java Heap".
	 * Because value starts at 0 and the comparison is strict, counters at zero or below never win,
	 * and ties keep the first one found. With no winner, label stays null and nothing is reported.
	 */
	private synchronized void findLargestCounter(StructuredStringDataBuilder recommendation, DataBuilder dataPackage) {
		label = null;
		value = 0;
		// The memory node is non-null here because postprocess only calls this inside its
		// memoryNode null check.
		Data dataSet = dataPackage.getTopLevelData(JVMLabels.MEMORY).getData(MemoryLabels.BYTES_SHALLOW_LABEL);
		if (dataSet == null)
			return;
		Data[] children = dataSet.getChildren();
		if (children != null) {
			for (Data d : children) {
				if (d instanceof TwoDimensionalDataImpl) {
					TwoDimensionalDataImpl counter = (TwoDimensionalDataImpl) d;
					if (counter != null && counter.getLastDataPoint() != null && counter.getLabel() != null ) {
						if ((value < counter.getLastDataPoint().getY()) && (!counter.getLabel().equals("Java Heap"))) {
							label = counter.getLabel(); 
							value = counter.getLastDataPoint().getY();
							// Top-level counters take units from their own y-axis, whereas
							// findChildren takes them from the parent's axis.
							units = counter.getYAxis().getUnits();
						}
						if (counter.hasChildren())
							findChildren(counter);
					}
				}
			}
			// The message joins the label with the pretty-printed value and its units.
			if (label != null)
				recommendation.addInformation(MessageFormat.format(Messages.getString("MemoryCounters.largest.counter"), label, NumberFormatter.prettyString(value)+" "+units));
		}
	}
	
	/**
	 * Depth-first recursion that applies the same comparison and updates the same shared fields as
	 * findLargestCounter.
	 */
	private synchronized void findChildren(TwoDimensionalDataImpl parent) {
		DataBuilder[] children = parent.getChildren();
		if (children != null) {
			for (Data d : children) {
				if (d instanceof TwoDimensionalDataImpl) {
					TwoDimensionalDataImpl counter = (TwoDimensionalDataImpl) d;
					if (counter.getLastDataPoint() != null && counter.getLabel() != null ) {
						if ((value < counter.getLastDataPoint().getY())  && (!counter.getLabel().equals("Java Heap"))) {
							value = counter.getLastDataPoint().getY();
							label = counter.getLabel();
							// Units here come from the parent's y-axis, not from the child
							// counter.
							units = parent.getYAxis().getUnits();
						} 
						if (counter.hasChildren())
							findChildren(counter);
					}
				}
			}
		}
	}
	
	private void checkForVMLevelNativeCounter(StructuredStringDataBuilder recommendation, DataBuilder dataPackage){
		DataBuilder envDataBuilder = dataPackage.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);
		
		VMLevelChecker vmLevelChecker = null;
		if (envDataBuilder instanceof EnvironmentData) {
			vmLevelChecker = ((EnvironmentData)envDataBuilder).getVMLevelChecker();
		}
		
		// Handle potential null values where the agent cannot report level
		if (vmLevelChecker != null) {
			// The version string is compared numerically. For example, "2.5" parses to 2.5, which
			// is below 2.6, so the unavailable note is added, while "2.6" adds nothing.
			double vmLevel = Double.parseDouble(vmLevelChecker.getVMVersion());
			if (vmLevel < 2.6){
				recommendation.addInformation(Messages.getString("MemoryCounters.unavailable"));
			}	
		}	
	}
	
	private void isAppropriateAgentLevel(StructuredStringDataBuilder recommendation, DataBuilder dataPackage){
		EnvironmentData envDataBuilder = (EnvironmentData)dataPackage.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);

		if (envDataBuilder != null){
			String agentLevel = envDataBuilder.getAgentVersion();
			
			Matcher m = AGENT_VERSION_REGEX.matcher(agentLevel);
			if (m.matches() && m.groupCount() == 4){
				int major = -1;
				try {
					// The group is all digits, so parsing fails only on overflow. major then stays
					// -1, which is below 2, so the note is still added.
					major = Integer.valueOf(m.group(1));
				} catch (NumberFormatException ex) {
					TRACE.log(Level.WARNING, ex.getLocalizedMessage(), ex);
				}
				
				if (major < 2){
					recommendation.addInformation(Messages.getString("MemoryCounters.unavailable.old.agent")); //$NON-NLS-1$
				}
			}
		}
	}

	/*
	 * Aligns the virtual memory x-axis normalisation with the earliest point
	 * of the GC flat heap size data.
	 */
	private void fixNormalisationToMatchGC(DataBuilder dataPackage){
		SubsystemDataBuilder memory = (SubsystemDataBuilder)dataPackage.getTopLevelData(JVMLabels.MEMORY);
		SubsystemDataBuilder gc = (SubsystemDataBuilder)dataPackage.getTopLevelData(JVMLabels.GARBAGE_COLLECTION);
		
		if ((memory != null) && (gc != null)){
			TwoDimensionalData virtualMemorySize = getTwoDimensionalData(dataPackage, MemoryLabels.VIRTUAL_MEMORY_SIZE);
			TwoDimensionalDataBuilder gcd = (TwoDimensionalDataBuilder) gc.getData(GCLabels.FLAT_HEAP_SIZE);
			
			if ((virtualMemorySize != null) && (gcd != null) && (gcd.getMinX() != null)){
				
				// The earliest GC flat heap size point, read on the date axis, becomes the
				// normalisation base of the virtual memory x-axis, so both series measure time
				// from the same start.
				double timeKeeper = gcd.getMinX().getX(GCAxes.DATE);
				virtualMemorySize.getAxisPair().getXAxis().updateNormalisation(timeKeeper);
			}
		}
	}

	/**
	 * Returns null both for a missing child and for one that is not two-dimensional. Callers
	 * null-check the result.
	 */
	private TwoDimensionalDataBuilder getTwoDimensionalData(Data parent, String memorySub) {
		Data data = parent.getData(memorySub);
		if (data instanceof TwoDimensionalDataBuilder)
			return (TwoDimensionalDataBuilder)data;
		else
			return null;
	}
	
	/*
	 * Retrieves the maximum heap size from the -Xmx parameter in the environment data.
	 * If the max heap size cannot be found, will return -1;
	 */
	private long getMaxHeapSize(DataBuilder dataPackage) throws NumberFormatException {
		String maxHeapTag = "-Xmx"; //$NON-NLS-1$
		
		long maxHeapSize = -1;
		
		DataBuilder envDataBuilder = dataPackage.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);
		
		EnvironmentDataImpl environmentData = null;
		if(envDataBuilder instanceof EnvironmentDataImpl){
			environmentData = (EnvironmentDataImpl)envDataBuilder;
		}else{
			return maxHeapSize;
		}
		
		String maxHeapParameter = environmentData.getJavaParameter(maxHeapTag);
		
		int startNumber = -1;
		int finishNumber = -1;
		
		if (maxHeapParameter == null)
			return -1;
		
		String mhp = maxHeapParameter.trim();

		
		// The scan starts at index 1 and takes the first digit found as the start of the number.
		// For a string such as "-Xmx512m", startNumber becomes 4.
		for (int i = 1 ; i < mhp.length() ; i++){
			if (Character.isDigit(mhp.charAt(i))){
				startNumber = i;
				break;
			}
		}
	
		if (startNumber == -1){
			return -1;
		}
		
		// finishNumber is first set to the length, then overwritten by any later non-digit. For
		// "-Xmx512m", i=4 sets it to 8, then the 'm' at index 7 sets it to 7. For "-Xmx512" it
		// stays 8.
		for (int i = startNumber ; i < mhp.length() ; i++){
			if (!Character.isDigit(mhp.charAt(i))){
				finishNumber = i;
			}
			if (finishNumber==-1)
				finishNumber = mhp.length();
		}

		long number = Integer.parseInt(mhp.substring(startNumber, finishNumber));
		
		// With no suffix, the number is taken as bytes. A single trailing k, m or g, in either
		// case, scales by powers of 1024, so 512 with m gives 536870912. Any other suffix or
		// trailing text returns -1.
		if (finishNumber == mhp.length()){
			maxHeapSize = number;
		} else if (finishNumber == mhp.length()-1) {
			char magnitude = mhp.charAt(finishNumber);
		
			if ((magnitude == 'm') || (magnitude == 'M')){
				// number is a long, so these products are computed in long arithmetic.
				maxHeapSize = number * 1024 * 1024 ;
			}else if ((magnitude == 'g') || (magnitude == 'G')){
				maxHeapSize = number * 1024 * 1024 * 1024 ;
			}else if ((magnitude == 'k') || (magnitude == 'K')){
				maxHeapSize = number * 1024 ; 
			}else{
				return -1;
			}
		}else{
			return -1;
		}				
			
		return maxHeapSize;
	}	
}
