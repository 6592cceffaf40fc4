/*
 * Builds the memory subsystem's recommendation list by running a fixed chain of checks over the
 * collected data model. postprocess first wipes the subsystem value and any earlier
 * recommendations, then, only when a usable virtual-memory series exists, compares the -Xmx heap
 * size with physical memory, realigns the memory time axis to the GC data, reports the largest
 * native counter, runs the native-leak analysis and checks the VM and agent levels.
 * findLargestCounter and findChildren share the label, units and value fields as scratch state,
 * which is why both are synchronized. Without virtual-memory data, only a single advice message is
 * recorded.
 */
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
 * This post processor builds the memory recommendations, including checks for
 * the maximum heap size, the largest memory counter and likely native leaks.
 */
public class MemoryAnalyserPostProcessor extends PostProcessorBase implements PostProcessor {

	private static final Logger TRACE = LogFactory.getTrace(MemoryAnalyserPostProcessor.class);
	private static final String CLASS_NAME = MemoryAnalyserPostProcessor.class.getName();
    private static final Pattern AGENT_VERSION_REGEX = Pattern.compile("(\\d+)\\.(\\d+).(\\d+).(\\d+)"); //$NON-NLS-1$
	/**
	 * Scratch state for the largest-counter search; findLargestCounter resets label and value
	 * before each walk, but units keeps its previous value until a new maximum is found.
	 */
	String label = null;
	String units = null;
	double value = 0;
	
	@Override
	public void postprocess(DataBuilder data, OutputProperties properties) {

		TRACE.entering(CLASS_NAME, "postprocess"); //$NON-NLS-1$
		
		SubsystemDataBuilder memoryTopLevel = (SubsystemDataBuilder) data.getTopLevelData(JVMLabels.MEMORY);
		if (memoryTopLevel != null) {
			// reset the value and the recommendations of the sub system
			memoryTopLevel.clearValue();
			memoryTopLevel.removeData(MemoryLabels.RECOMMENDATION_LABEL);
			StructuredStringDataBuilder recommendations = new StructuredStringDataImpl(MemoryLabels.RECOMMENDATION_LABEL);
			memoryTopLevel.addData(recommendations);
			
			Data checkTwoDimData = getTwoDimensionalData(data, MemoryLabels.VIRTUAL_MEMORY_SIZE);
			
			// A missing series, a missing maximum or a negative maximum Y all count as "no virtual
			// memory data", and none of the other checks run in that case.
			if (checkTwoDimData == null || ((TwoDimensionalData)checkTwoDimData).getMaxY() == null || 
					((TwoDimensionalData)checkTwoDimData).getMaxY().getRawY() < 0) {
				// Virtual memory data is not available
				recommendations.addInformation(Messages.getString("Memory.advice")); //$NON-NLS-1$
				memoryTopLevel.addValue(Messages.getString("Memory.advice")); //$NON-NLS-1$

			} else {
				try {
					// Long.parseLong inside getMaxHeapSize can throw NumberFormatException (for
					// example, a digit run too long for a long), which the catch below absorbs so
					// that the remaining checks still run.
					long maxHeapSize = getMaxHeapSize(data);
					TwoDimensionalDataImpl physicalMemorySizeData = (TwoDimensionalDataImpl) getTwoDimensionalData(data, MemoryLabels.TOTAL_PHYSICAL_MEMORY_SIZE);
					if (physicalMemorySizeData != null && physicalMemorySizeData.getLastDataPoint() != null) {
						long physicalMemorySize = (long)physicalMemorySizeData.getLastDataPoint().getRawY();
						// Both sizes use negative values to mean unknown. For example, -Xmx4g
						// gives 4294967296, and with 2147483648 bytes of physical memory the
						// heap-larger-than-physical warning is added.
						if (maxHeapSize < 0) {
							TRACE.fine(Messages.getString("invalid.max.heap.size")); //$NON-NLS-1$ 
						} else if (physicalMemorySize < 0) {
							TRACE.fine(Messages.getString("invalid.physical.memory.size")); //$NON-NLS-1$ 
						} else if (maxHeapSize > physicalMemorySize) {
							recommendations.addWarning(Messages.getString("Memory.heap.larger.than.physical")); //$NON-NLS-1$
							memoryTopLevel.addValue(Messages.getString("Memory.heap.larger.than.physical")); //$NON-NLS-1$
						}
					}
				} catch (NumberFormatException e) {
					System.err.print(new StringBuilder("NumberFormatException in MemoryAnalyserPostProcessor: ").append(e.getMessage()).toString());
				}
				fixNormalisationToMatchGC(data);
				findLargestCounter(recommendations, data);
				LookForNativeLeaks lookForNativeLeaks = new LookForNativeLeaks();
				lookForNativeLeaks.recommend(data, recommendations);
				checkForVMLevelNativeCounter(recommendations, data);
				isAppropriateAgentLevel(recommendations, data);
				
				// This runs after every check, so the good-thing message appears only when none of
				// them left a recommendation.
				if (hasNoRecommendation(recommendations)) {
					recommendations.addGoodThing(Messages.getString("Memory.no.problem.detected")); //$NON-NLS-1$
				}
				setHighLevelMessage(memoryTopLevel, recommendations);
			}
		}
		TRACE.exiting(CLASS_NAME, "postprocess"); //$NON-NLS-1$
	
	}

	/**
	 * Scans the bytes-shallow series, and depth-first through findChildren their descendants, for
	 * the highest latest Y value, skipping any series labelled "Java Heap". Because the comparison
	 * is strict, ties keep the first series seen. For counters whose latest values are 10 and 30,
	 * the 30 one is reported as the largest counter.
	 */
	private synchronized void findLargestCounter(StructuredStringDataBuilder recommendations, DataBuilder data) {
		label = null;
		value = 0;
		Data memoryTopLevel = data.getTopLevelData(JVMLabels.MEMORY);
		if (memoryTopLevel != null) {
			Data bytesShallowData = memoryTopLevel.getData(MemoryLabels.BYTES_SHALLOW_LABEL);
			if (bytesShallowData != null) {
				Data[] children = bytesShallowData.getChildren();
				if (children != null) {
					for (Data child: children) {
						if (child instanceof TwoDimensionalDataImpl) {
							TwoDimensionalDataImpl bsd = (TwoDimensionalDataImpl) child;
							if (bsd != null) {
								if (bsd.getLastDataPoint() != null && bsd.getLabel() != null) {									
									if (value < bsd.getLastDataPoint().getY() && !bsd.getLabel().equals("Java Heap")) {
										label = bsd.getLabel();
										value = bsd.getLastDataPoint().getY();
										units = bsd.getYAxis().getUnits();
									}
									if (bsd.hasChildren()) {
										findChildren(bsd);
									}
								}
							}
						}
					}
					// label stays null when no series has a latest value above zero, so no message
					// is added.
					if (label != null) {
						recommendations.addInformation(MessageFormat.format(Messages.getString("MemoryCounters.largest.counter"), label, new StringBuilder(String.valueOf(NumberFormatter.prettyString(value))).append(" ").append(units).toString())); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		}
	}

	/**
	 * Applies the same maximum test as findLargestCounter one level further down, then recurses,
	 * updating the shared label, value and units fields in place.
	 */
	private synchronized void findChildren(TwoDimensionalDataImpl bsd) {
		Data[] children = bsd.getChildren();
		if (children != null) {
			for (Data child: children) {
				if (child instanceof TwoDimensionalDataImpl) {
					TwoDimensionalDataImpl bsD = (TwoDimensionalDataImpl) child;
					if (bsD.getLastDataPoint() != null && bsD.getLabel() != null) {
						if (value < bsD.getLastDataPoint().getY() && !bsD.getLabel().equals("Java Heap")) {
							value = bsD.getLastDataPoint().getY();
							label = bsD.getLabel();
							units = bsd.getYAxis().getUnits();
						}
						if (bsD.hasChildren()) {
							findChildren(bsD);
						}
					}
				}
			}
		}
	}

	/**
	 * The VM version string is parsed as a double. A value such as 2.4 is below 2.6, so an
	 * information note says the memory counters are unavailable. A null or empty version adds
	 * nothing.
	 */
	private void checkForVMLevelNativeCounter(
			StructuredStringDataBuilder recommendations, DataBuilder data) {
		Data environmentData = data.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);
		String vmVersion = null;
		if (environmentData instanceof EnvironmentData) {
			EnvironmentData environment = (EnvironmentData) environmentData;
			VMLevelChecker checker = environment.getVMLevelChecker();
			if (checker != null) {
				vmVersion = checker.getVMVersion();
				if (vmVersion != null && vmVersion.length() > 0) {
					double vmversion = Double.parseDouble(vmVersion);
					if (vmversion < 2.6) {
						recommendations.addInformation(Messages.getString("MemoryCounters.unavailable")); //$NON-NLS-1$
					}
				}
			}
		}
	}
	
	private void isAppropriateAgentLevel(StructuredStringDataBuilder recommendations, DataBuilder data){
		EnvironmentData environmentData = (EnvironmentData) data.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);
		if(environmentData != null){
			String agentLevel = environmentData.getAgentVersion();
			Matcher m = AGENT_VERSION_REGEX.matcher(agentLevel);
			// We are only concerned if the regex match
			if(m.matches() && m.groupCount() == 4){
				int major = -1;
				try{
					major = Integer.valueOf(m.group(1));
				}catch (NumberFormatException e){
					TRACE.log(Level.WARNING, e.getLocalizedMessage(), e);
				}
				
				if(major < 2){
					recommendations.addInformation(Messages.getString("MemoryCounters.unavailable.old.agent")); //$NON-NLS-1$
				}
			}
		}
	}
	
	/**
	 * Resets the x-axis normalisation of the virtual-memory series to the earliest DATE value of
	 * the GC flat heap size series, so that both time axes start from the same point. Nothing
	 * changes if either subsystem or either series is missing.
	 */
	private void fixNormalisationToMatchGC(DataBuilder data) {
		SubsystemDataBuilder memoryTopLevel = (SubsystemDataBuilder) data.getTopLevelData(JVMLabels.MEMORY);
		SubsystemDataBuilder gcTopLevel = (SubsystemDataBuilder) data.getTopLevelData(JVMLabels.GARBAGE_COLLECTION);
		if(memoryTopLevel != null && gcTopLevel != null) {
			TwoDimensionalData processSize = (TwoDimensionalData) getTwoDimensionalData(data, MemoryLabels.VIRTUAL_MEMORY_SIZE);	 // NOTE Data should always be an instance of TwoDimensionalDataBuilder
			TwoDimensionalDataBuilder flatHeapSize = (TwoDimensionalDataBuilder) ((DataBuilder) gcTopLevel).getData(GCLabels.FLAT_HEAP_SIZE);	 // NOTE Data should always be an instance of TwoDimensionalDataBuilder
			if(processSize != null && flatHeapSize != null && flatHeapSize.getMinX() != null) {
				double minTime = flatHeapSize.getMinX().getX(GCAxes.DATE);
				AxisPair memoryAxisPair = processSize.getAxisPair();
				memoryAxisPair.getXAxis().updateNormalisation(minTime);
			}
		}
	}
	
	/**
	 * Returns null both when the label is absent and when the child is some other kind of data, so
	 * callers only need a null check.
	 */
	private TwoDimensionalDataBuilder getTwoDimensionalData(Data data, String label) {
		Data twodddata = data.getData(label);
		if(twodddata instanceof TwoDimensionalDataBuilder) {
			return (TwoDimensionalDataBuilder) twodddata;
		}
		return null;
	}
	
	/**
	 * Get the maximum heap size of the running JVM from the command line. If the value cannot be retrieved the default value of -1 is returned.
	 * If there is no -Xmx option returned then -1 indicates that no max heap option was supplied.
	 */
	private long getMaxHeapSize(DataBuilder data) throws NumberFormatException {
		// Worked example: "-Xmx512m". The first digit is found at index 4 and endPosition settles
		// at 7 (the 'm'). The substring "512" is then scaled by the 'm' to 536870912 bytes.
		String parameter = "-Xmx"; //$NON-NLS-1$
		long maxHeapSizeScaled = -1; 
		Data environmentData = data.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);
		if (environmentData instanceof EnvironmentDataImpl) {
			String maxHeapSizeArg = ((EnvironmentDataImpl)environmentData).getJavaParameter(parameter);	
			int startPosition = -1;
			int endPosition = -1;
			if (maxHeapSizeArg == null) {
				return -1;
			}
			maxHeapSizeArg = maxHeapSizeArg.trim();
			// Ignore option specific characters at the start of the value by looking for the first digit
			for (int i = 1; i < maxHeapSizeArg.length(); i++) {
				if (Character.isDigit(maxHeapSizeArg.charAt(i))) {
					startPosition = i;
					break;
				}
			}
			if (startPosition == -1) {
				// There is no numeric value to parse
				return -1;
			}
			// Now locate the scaler character if any
			for (int i = startPosition; i < maxHeapSizeArg.length(); i++) {
				if (!Character.isDigit(maxHeapSizeArg.charAt(i))) {
					endPosition = i;
				}
				if (endPosition == -1) {
					endPosition = maxHeapSizeArg.length();
				}
			}
			long maxHeapSize = Long.parseLong(maxHeapSizeArg.substring(startPosition, endPosition));
			// Only an unscaled number or exactly one trailing k, m or g (either case) is scaled.
			// Any other suffix leaves the result at -1.
			if (endPosition == maxHeapSizeArg.length()) {
				// No scaling factor character - so fully scaled already
				maxHeapSizeScaled =  maxHeapSize;
			} else if (endPosition == maxHeapSizeArg.length() - 1) {
				char scaler = maxHeapSizeArg.charAt(endPosition);
				if (scaler == 'm' || scaler == 'M') {
					maxHeapSizeScaled = maxHeapSize * 1024 * 1024;
				}
				else if (scaler == 'k' || scaler == 'K') {
					maxHeapSizeScaled = maxHeapSize * 1024;
				}
				else if (scaler == 'g' || scaler == 'G') {
					maxHeapSizeScaled = maxHeapSize * 1024 * 1024 * 1024;
				} else {
					maxHeapSizeScaled = -1;
				}
			}
		}
		return maxHeapSizeScaled;
	}
}
