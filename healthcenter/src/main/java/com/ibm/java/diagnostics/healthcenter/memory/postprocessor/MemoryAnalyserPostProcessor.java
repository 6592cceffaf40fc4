package com.ibm.java.diagnostics.healthcenter.memory.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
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

/**
 * Runs the memory recommendations, resetting the recommendation list and summary value on each
 * call so repeated runs do not accumulate messages.
 */
public class MemoryAnalyserPostProcessor extends PostProcessorBase implements PostProcessor {

	private static final Logger TRACE = LogFactory.getTrace(MemoryAnalyserPostProcessor.class);
	private static final String CLASS_NAME = MemoryAnalyserPostProcessor.class.getName();
    private static final Pattern AGENT_VERSION_REGEX = Pattern.compile("(\\d+)\\.(\\d+).(\\d+).(\\d+)");
    /**
     * Scratch state for the largest-counter search, shared between findLargestCounter and
     * findChildren; both are synchronized so concurrent calls do not interleave it.
     */
    String label = null;
    String units = null;
    double value = 0;

    @Override
    public void	postprocess(DataBuilder data, OutputProperties properties) {

	TRACE.entering(CLASS_NAME, "postprocess"); //$NON-NLS-1$
	SubsystemDataBuilder memoryTopLevel = (SubsystemDataBuilder) data.getTopLevelData(JVMLabels.MEMORY);
	if (memoryTopLevel != null ) {  
	    // The summary value and recommendation list are cleared and rebuilt on every run.
	    memoryTopLevel.clearValue();
	    memoryTopLevel.removeData(MemoryLabels.RECOMMENDATION_LABEL);
	    StructuredStringDataBuilder recommendations = new StructuredStringDataImpl(MemoryLabels.RECOMMENDATION_LABEL);
	    memoryTopLevel.addData(recommendations);
	    TwoDimensionalData processSize = getTwoDimensionalData(data, MemoryLabels.VIRTUAL_MEMORY_SIZE);
	    // A negative maximum process size marks invalid data; then only the general advice is
	    // shown.
	    if ((processSize != null) && (processSize.getMaxY() != null) && !(processSize.getMaxY().getRawY() < 0)) {

		try {
		    // Heap Size check.
		    long maxHeapSize = getMaxHeapSize(data);

		    // Check Heap size vs Physical Memory size by
		    // looking for the most recent sample value in data file
		    TwoDimensionalDataImpl physicalMemorySizeData = (TwoDimensionalDataImpl)getTwoDimensionalData(data, MemoryLabels.TOTAL_PHYSICAL_MEMORY_SIZE);
		    // The most recent physical memory sample is compared with -Xmx; with no samples the
		    // heap-size check is skipped.
		    if (physicalMemorySizeData != null && physicalMemorySizeData.getLastDataPoint() != null) {

			long physicalMemorySize = (long)(physicalMemorySizeData.getLastDataPoint().getRawY());
			// Check for error conditions and report them back.
			if (maxHeapSize < 0) {
			    // -1 reported, could not be parsed.
			    TRACE.fine(Messages.getString("invalid.max.heap.size"));
			} else if (physicalMemorySize < 0) {
			    TRACE.fine(Messages.getString("invalid.physical.memory.size"));

			} else if (maxHeapSize > physicalMemorySize){

			    recommendations.addWarning( Messages.getString("Memory.heap.larger.than.physical"));
			    memoryTopLevel.addValue(Messages.getString("Memory.heap.larger.than.physical"));
			}
		    }
		} catch (NumberFormatException e) {

		    // Only the heap-size check is abandoned on an unparsable -Xmx; the remaining checks
		    // still run.
		    System.err.print( "NumberFormatException in MemoryAnalyserPostProcessor: " + e.getMessage());//$NON-NLS-1$
		}


		// Now we must fix the normalisation of the memory time axis to be that of the GC data
		// as the GC horizontal slider will effectively normalise all the graphs on the GC axis
		fixNormalisationToMatchGC(data);

		// Must run after the list is reset, since it appends to the same recommendations.
		findLargestCounter(recommendations, data);


		// Check if data looks like a native leak
		LookForNativeLeaks lookForNativeLeaks = new LookForNativeLeaks();
		// Leak checks go before the no-problem check so their messages suppress the "no problem
		// detected" entry.
		lookForNativeLeaks.recommend(data, recommendations);




		// Check the Native Counters to ensure that they're available
		checkForVMLevelNativeCounter(recommendations, data);

		// Check the agent to see if the current version supports the memory counters
		isAppropriateAgentLevel(recommendations, data);

		// Nothing detected - report this to the user
		if (hasNoRecommendation(recommendations)) {
		    // No problems found, so report a 'Good Thing' on the Recommendations page
		    recommendations.addGoodThing(Messages.getString("Memory.no.problem.detected")); //$NON-NLS-1$
		}

		// Now put the highest priority message out as value for summary view 
		setHighLevelMessage(memoryTopLevel, recommendations);
	    } else {

		recommendations.addInformation(Messages.getString("Memory.advice"));
		memoryTopLevel.addValue(Messages.getString("Memory.advice"));
	    }
	}
	TRACE.exiting(CLASS_NAME, "postprocess");//$NON-NLS-1$
    }

    /**
     * Reports the shallow counter with the largest latest value, excluding the Java heap,
     * descending into nested counters. Nothing is reported if every value is 0 or below.
     */
    private synchronized void findLargestCounter(StructuredStringDataBuilder recommendations, DataBuilder data){


	label = null;
	value =  0;
	Data memoryTopLevel = data.getTopLevelData(JVMLabels.MEMORY);
	if(memoryTopLevel != null){

	    Data bytesShallowData = memoryTopLevel.getData(MemoryLabels.BYTES_SHALLOW_LABEL);
	    if(bytesShallowData != null){
		Data[] children = bytesShallowData.getChildren();
		if(children != null){
		    for(Data child: children){
			if(child instanceof TwoDimensionalDataImpl){
			    TwoDimensionalDataImpl bsd = (TwoDimensionalDataImpl)child;
			    if((bsd != null) && (bsd.getLastDataPoint() != null) && (bsd.getLabel() != null)){
				// Strict comparison keeps the first counter on a tie.
				if(value < bsd.getLastDataPoint().getY() && !bsd.getLabel().equals("Java Heap")){
				    label = bsd.getLabel();
				    value = bsd.getLastDataPoint().getY();
				    units = bsd.getYAxis().getUnits();
				}
				if(bsd.hasChildren()){
				    findChildren(bsd);
				}
			    }
			}
		    }
		    if(label != null){
			recommendations.addInformation(MessageFormat.format(Messages.getString("MemoryCounters.largest.counter"), 
				label, NumberFormatter.prettyString(value) + " " + units));
		    }
		}
	    }
	}
    }

    private synchronized void findChildren(TwoDimensionalDataImpl bsd){


	Data[] children = bsd.getChildren();
	if(children != null){
	    for(Data child: children){
		if(child instanceof TwoDimensionalDataImpl){
		    TwoDimensionalDataImpl bsD = (TwoDimensionalDataImpl)child;
		    if((bsD.getLastDataPoint() != null) && (bsD.getLabel() != null)){
			if(value < bsD.getLastDataPoint().getY() && !bsD.getLabel().equals("Java Heap")){
			    value = bsD.getLastDataPoint().getY();
			    label = bsD.getLabel();
			    // Units come from the parent node's axis, not from the child that set the value.
			    this.units = bsd.getYAxis().getUnits();
			}
			if(bsD.hasChildren()){
			    findChildren(bsD);
			}
		    }
		}
	    }
	}
    }


    /**
     * Check the JVM command line to determine if the KBs, MBs or GBs prefix was applied to the
     * maximum heap size.
     * 
     * @param data the {@link DataBuilder} containing the object to search
     * 
     * @return the maximum size of the Java heap in bytes, or -1 if an error was encountered
     * 
     * @throws NumberFormatException should the system be unable to convert the String representation
     * read on Xmx to a long number.
     */
    private long getMaxHeapSize(DataBuilder data) throws NumberFormatException {

	// Returns bytes, or -1 when -Xmx is absent, has no digits, or carries more than one trailing
	// character or an unknown suffix.
	final String parameter = "-Xmx";

	long maxHeapSizeScaled = -1;

	Data environmentData = data.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);

	if (environmentData instanceof EnvironmentDataImpl) {

	    String maxHeapSizeArg = ((EnvironmentDataImpl) environmentData).getJavaParameter(parameter);
	    int startPosition = -1;
	    int endPosition = -1;

	    if (maxHeapSizeArg == null) {
		return -1;
	    }

	    maxHeapSizeArg = maxHeapSizeArg.trim();

	    // Read through the direct characters from beyond the '-Xmx' and record the start point for the digit string
	    // of the heap size
	    for (int i=1; i < maxHeapSizeArg.length() ; i++){
		if(Character.isDigit(maxHeapSizeArg.charAt(i))){
		    startPosition = i;
		    break;
		}
	    }

	    if (startPosition == -1) {

		return -1;
	    }

	    // Read through the numeric characters for the digit only string and pick out the unit 
	    for (int i=startPosition ; i < maxHeapSizeArg.length() ; i++){
		// Overwrites endPosition at every non-digit, so it ends at the last non-digit in the
		// string, not the first after the number. Example: "-Xmx512m" gives start 4, end 7, value
		// 512 and suffix 'm', so 536870912 bytes.
		if(!Character.isDigit(maxHeapSizeArg.charAt(i))){
		    endPosition = i;
		}

		// If this is true this string ends with digits only, so use the full length    
		if (endPosition == -1) {
		    endPosition = maxHeapSizeArg.length();
		}
	    }

	    // The substring may hold non-digits when several letters follow the number; parseLong then
	    // throws NumberFormatException, which the caller catches.
	    long maxHeapSize = Long.parseLong(maxHeapSizeArg.substring(startPosition,endPosition));

	    // If the end point is the same as the length (0 index therefore i+1) then no scalar postfix found
	    if (endPosition == maxHeapSizeArg.length()) {
		maxHeapSizeScaled =  maxHeapSize;
	    } else if (endPosition == maxHeapSizeArg.length() - 1) {

		char scaler = maxHeapSizeArg.charAt(endPosition);

		if (scaler == 'm' || scaler == 'M') {
		    maxHeapSizeScaled =  maxHeapSize * 1024 * 1024;
		} else if (scaler == 'k' || scaler == 'K') {
		    maxHeapSizeScaled =  maxHeapSize * 1024;
		} else if (scaler == 'g' || scaler == 'G') {
		    maxHeapSizeScaled =  maxHeapSize * 1024 * 1024 * 1024;
		} else {
		    return -1;
		}
	    } else {
		return -1;
	    }
	}

	return maxHeapSizeScaled;
    }
    
    /**
	 * This method normalises the TwoDimensionalData memory times axis according to
	 * the GC timing axis if available. If not, then the timestamps are assumed to be
	 * correct.<p>
	 * If the data doesn't have a GC section, then nothing is done
	 *
	 * @param data The stored data in the Health Centre data object
	 */
	private void fixNormalisationToMatchGC(DataBuilder data) {

		SubsystemDataBuilder memoryTopLevel = (SubsystemDataBuilder) data.getTopLevelData(JVMLabels.MEMORY);
		SubsystemDataBuilder gcTopLevel = (SubsystemDataBuilder) data.getTopLevelData(JVMLabels.GARBAGE_COLLECTION);

		if(memoryTopLevel != null && gcTopLevel != null){
			// We have both pieces of data, so now fix the normalisation so that each graph will
			// snap to the other's presentation

			TwoDimensionalData processSize = getTwoDimensionalData(data, MemoryLabels.VIRTUAL_MEMORY_SIZE);
			TwoDimensionalDataBuilder flatHeapSize = (TwoDimensionalDataBuilder) gcTopLevel.getData(GCLabels.FLAT_HEAP_SIZE);
			if (processSize != null && flatHeapSize != null && flatHeapSize.getMinX() != null) {

				// Get the GC Axis starting time (mininum time of GC timestamp value)
				// This figure is now used to normalise the memoryData data
				double minTime = flatHeapSize.getMinX().getX(GCAxes.DATE);

				AxisPair memoryAxisPair = processSize.getAxisPair();

				//Need to change the normalization to match the GC normalisation
				memoryAxisPair.getXAxis().updateNormalisation(minTime);
			}
		}
	}

	private TwoDimensionalDataBuilder getTwoDimensionalData(Data data, String label) {
		Data twodddata = data.getData(label);
		if (twodddata instanceof TwoDimensionalDataBuilder) {
			return (TwoDimensionalDataBuilder) twodddata;
		} else {
			return null;
		}
	}

	// Checks whether the VM level supports Native Counters
	private void checkForVMLevelNativeCounter(StructuredStringDataBuilder recommendations, DataBuilder data) {
		Data environmentData = data.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);

		String vmVersion = null;
		if (environmentData instanceof EnvironmentData) {
			EnvironmentData environment = (EnvironmentData)environmentData;
			VMLevelChecker checker = environment.getVMLevelChecker();
			if (checker != null) {
				// VM Level checker has a method for getting the Level of the Java Environment
				vmVersion = checker.getVMVersion();
				// Get the VM Version
				double vmversion = Double.parseDouble(vmVersion);
				// Is this a VM Version that implements Native Counters
				if (vmversion < 2.6) {
					// VM does not support native memory counters
					recommendations.addInformation(Messages.getString("MemoryCounters.unavailable"));
				}
			}
		}
	}

	// Checks whether the current Agent is appropriate
	private void isAppropriateAgentLevel(StructuredStringDataBuilder recommendations, DataBuilder data) {
		
		// The cast fails if the environment entry exists but is not EnvironmentData.
		EnvironmentData environmentData = (EnvironmentData) data.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);
		if (environmentData != null ) {

		    String agentLevel = environmentData.getAgentVersion();

		    // The unescaped dots between the last three groups match any character. A null agent
		    // version would throw here.
		    Matcher m = AGENT_VERSION_REGEX.matcher(agentLevel);

		    if (m.matches()) {
			// Always 4 for this pattern; kept as a guard before reading group 1.
			if(m.groupCount() == 4) {

			    int major = -1;

			    try {
				major = Integer.valueOf(m.group(1));
			    } catch (NumberFormatException e) {
				TRACE.log(Level.WARNING, e.getLocalizedMessage(), e);
			    }
			    // If the first group (the major version number) is below the supported level
			    if(major < 2) {
				// Agent version does not support memory counters.
				recommendations.addInformation(Messages.getString("MemoryCounters.unavailable.old.agent"));
			    }
			}
		    }
		}
	}
}
