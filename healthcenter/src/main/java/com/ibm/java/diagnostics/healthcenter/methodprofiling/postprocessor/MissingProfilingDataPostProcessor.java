/*
 * Builds the explanation shown when no method-profiling data arrived. It checks the monitored
 * JVM's command-line options for debug, bytecode-agent and JIT-disabling flags, then the VM level,
 * the profiling subsystem's control and the availability of trace. getMissingDataAdvice starts
 * from a generic message, and each cause it detects either replaces that message or appends to it.
 * The three option scanners share one pattern: read the EnvironmentData command-line options and
 * keep the last match. The overrides supply the labels and the subsystem id that the base class
 * works with.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.ControllableData;
import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.environment.EnvironmentData;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.ProfilingLabels;
import com.ibm.java.diagnostics.healthcenter.postprocessor.MissingTraceBasedDataPostProcessor;
import com.ibm.java.diagnostics.healthcenter.postprocessor.VMLevelChecker;

import java.text.MessageFormat;
import java.util.List;

/**
 * Returns reasons for the lack of profiling data.
 */
public class MissingProfilingDataPostProcessor extends MissingTraceBasedDataPostProcessor {
	
	private static final String BLANK = "";
	private static final String SPACE = " ";
	private static final String XNOJIT = "-Xnojit"; 
	private static final String XSAMPLING_EXPIRATION_TIME = "-XsamplingExpirationTime"; 
	private static final String XINT = "-Xint";
	private static final String XJIT_OFF = "-Xjit:off";
	
	
	
	/**
	 * Option messages are assigned, not appended, so a later match wins: the bytecode message
	 * replaces the debug one, and the debug one replaces the JIT one. If data holds a
	 * ControllableData profiling subsystem, the method returns the enabled or disabled message
	 * straight away and drops everything built so far.
	 */
	protected String getMissingDataAdvice(Data data)
	{
	
		String advice = Messages.getString("Profiling.no.data");
		
		String optionAffectingProfiling = getDebugOptionAffectingSamplingThread(data);
		String byteCodeOptionAffectingProfiling = getByteCodeOptionAffectingSamplingThread(data);		
		String JitOptionAffectingProfiling = getJitOptionAffectingProfiling(data);
		
		// Records whether any specific cause was found; if none was, the generic profiling advice
		// is appended at the end.
		boolean someAdviceAddedBasedOnDiscoveredInformation = false;
		
		
		if(JitOptionAffectingProfiling!=null)
		{
			String formatString = Messages.getString("MissingProfilingDataPostProcessor.jit.stops.profiling"); //$NON-NLS-1$
			advice = MessageFormat.format(formatString, JitOptionAffectingProfiling);
			someAdviceAddedBasedOnDiscoveredInformation = true;
		}

		
		if(optionAffectingProfiling!=null)
		{
			String formatString = Messages.getString("MissingProfilingDataPostProcessor.debug.stops.profiling"); //$NON-NLS-1$
			advice = MessageFormat.format(formatString, optionAffectingProfiling);
			// Adds workaround text only for Java 6; for other versions it appends an empty string.
			advice += getFullSpeedDebugWorkaround(data);			
			someAdviceAddedBasedOnDiscoveredInformation = true;
		}

		if(byteCodeOptionAffectingProfiling!=null)
		{
			String formatString = Messages.getString("MissingProfilingDataPostProcessor.bytecode.stops.profiling"); //$NON-NLS-1$
			advice = MessageFormat.format(formatString, byteCodeOptionAffectingProfiling);
			advice += getFullSpeedDebugWorkaround(data);			
			someAdviceAddedBasedOnDiscoveredInformation = true;
		}
		
		// The old-VM note is appended, so it follows whichever option message was chosen above.
		if(isVMOlderThan(VMLevelChecker.PROFILING_VM, data))
		{
			advice += SPACE + OLD_VM;
			someAdviceAddedBasedOnDiscoveredInformation = true;
		}
		
		if(data != null) {
			Data profilingSubsystemData = data.getData("profiling_subsystem"); //$NON-NLS-1$
				
			// check for disable profiling control
			if(profilingSubsystemData instanceof ControllableData ) {
				if(!profilingSubsystemData.isEnabled()) {
					//the profiling capability in the settings page is disabled, tell the user to enable method profiling
					return Messages.getString("MissingProfilingDataPostProcessor.profiling.disabled");			
				} else {
					// the profiling capability is enabled but there is no data
					return Messages.getString("MissingProfilingDataPostProcessor.profiling.enabledNoData");
				}
			} 
		}
		
		
		// Trace advice is added only when there is neither a JVMTI trace subscriber nor Xtrace
		// output to carry the profiling data.
		if(!isJVMTITraceSubscriberAvailable(data) && !isXtraceOutputSpecified(data))
		{
			advice += " " + TRACE_NOT_SET;//$NON-NLS-1$
			someAdviceAddedBasedOnDiscoveredInformation = true;			
		}

		if(!someAdviceAddedBasedOnDiscoveredInformation)
		{
			advice += " " + Messages.getString("Profiling.advice"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return advice;
	}
	
	/**
	 * Returns the workaround message when the major Java version is exactly 6, and BLANK
	 * otherwise.
	 */
	private String getFullSpeedDebugWorkaround(Data data) {
		
		String workaround = BLANK;
		
		int majorVersion = getJavaVersion(data);
		
		if (majorVersion == 6) {
			workaround = Messages.getString("MissingProfilingDataPostProcessor.fsd.workaround");
		}
		
		return workaround;
	}
	
	/**
	 * Matches any option starting with -Xdbg, or an -agent or -Xrun option containing jdwp; for
	 * example, -agentlib:jdwp=transport=dt_socket matches. When several options match, the last
	 * one in list order is returned; null means no match or no environment data.
	 */
	private String getDebugOptionAffectingSamplingThread(Data jvmData)
	{
		
		String optionFound = null;
		Data environmentData = jvmData.getData(JVMLabels.ENVIRONMENT);
		
		if (environmentData instanceof EnvironmentData) {
			
			EnvironmentData env = (EnvironmentData) environmentData;
			List<String> commandLineOptions = env.getCommandLineOptions();
			
			if(commandLineOptions!=null)
			{
				for(String option: commandLineOptions)
				{
					// any -Xdbg option, or a jdwp agent
					if (option.startsWith("-Xdbg")
							|| ((option.startsWith("-agent") || option.startsWith("-Xrun")) && option.contains("jdwp"))) {
						optionFound = option;
					}
				}
			}
			
		}
		
		
		return optionFound;
	}
	
	/**
	 * Only -javaagent options whose text contains probeagent.jar count; the last match is
	 * returned, or null.
	 */
	private String getByteCodeOptionAffectingSamplingThread(Data jvmData)
	{
		String optionFound = null;
		
		Data environmentData = jvmData.getData(JVMLabels.ENVIRONMENT);
		
		if (environmentData instanceof EnvironmentData) {
			
			
			EnvironmentData env = (EnvironmentData) environmentData;
			List<String> commandLineOptions = env.getCommandLineOptions();
			
			if(commandLineOptions!=null)
			{
				for(String option: commandLineOptions)
				{
					if (option.startsWith("-javaagent")) {
						if (option.contains("probeagent.jar")) {
							optionFound = option;
						}
					}
				}
			}
		}
		return optionFound;
	}
	
	/**
	 * Uses exact equality, so -Xjit:off matches but -Xjit:off,verbose does not; the last matching
	 * option wins.
	 */
	private String getJitOptionAffectingProfiling(Data data) {
		String optionFound = null;
		
		Data environmentData = data.getData(JVMLabels.ENVIRONMENT);
		
		if (environmentData instanceof EnvironmentData) {
			
			
			EnvironmentData env = (EnvironmentData) environmentData;
			List<String> commandLineOptions = env.getCommandLineOptions();
			
			if(commandLineOptions!=null)
			{
				for(String option: commandLineOptions)
				{
					if ((XJIT_OFF.equals(option)) || (XINT.equals(option)) || (XSAMPLING_EXPIRATION_TIME.equals(option)) || (XNOJIT.equals((option)))) {
							optionFound = option;
						}
					}
			}
		}
		return optionFound;
	}

	@Override
	protected String getDataLabel() {
		return ProfilingLabels.DATA_LABEL;
	}

	@Override
	protected String getRecommendationLabel() {
		return ProfilingLabels.PROFILE_INTERPRETATION;
	}

	/**
	 * The same id that getMissingDataAdvice looks up to find the profiling subsystem's control.
	 */
	@Override
	protected String getSubsystemCapabilityId() {
		return "profiling_subsystem"; //$NON-NLS-1$
	}
}
