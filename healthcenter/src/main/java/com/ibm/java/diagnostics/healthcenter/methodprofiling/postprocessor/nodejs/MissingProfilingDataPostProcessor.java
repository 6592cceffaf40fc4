/*
 * Builds the advice shown when no method-profiling data exists. getMissingDataAdvice runs three
 * scanners over the command-line options held in the environment data, looking for JIT, debug and
 * bytecode-agent options, then adds notes about the VM level and trace setup. Each scanner walks
 * the whole option list and keeps the last match. If the profiling subsystem's configuration data
 * is controllable, a fixed enabled or disabled message is returned instead of the assembled
 * advice.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling.postprocessor.nodejs;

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
 * This class gives advice when there is no method profiling
 * data at all.
 */
public class MissingProfilingDataPostProcessor extends MissingTraceBasedDataPostProcessor{

	private static final String SPACE = " ";
	private static final String XNOJIT = "-Xnojit";
	private static final String XSAMPLING_EXPIRATION_TIME = "-XsamplingExpirationTime";
	private static final String XINT = "-Xint";
	private static final String XJIT_OFF = "-Xjit:off";
	
	@Override
	protected String getMissingDataAdvice(Data data) {

		String message = Messages.getString("Profiling.no.data"); //$NON-NLS-1$

		String debugOption = getDebugOptionAffectingSamplingThread(data);
		String byteCodeOption = getByteCodeOptionAffectingSamplingThread(data);
		String jitOption = getJitOptionAffectingProfiling(data);
		
		boolean specialMessage = false;
		
		// Each option branch replaces message rather than appending to it, so the last matching
		// branch wins; for example, -Xint together with a jdwp agent yields only the debug message
		// plus any workaround.
		if (jitOption !=null){
			String template = Messages.getString("MissingProfilingDataPostProcessor.jit.stops.profiling");
			message = MessageFormat.format(template,jitOption);
			specialMessage = true;
		}
		
		if (debugOption !=null){
			String template = Messages.getString("MissingProfilingDataPostProcessor.debug.stops.profiling");
			message = MessageFormat.format(template,debugOption);
			message +=getFullSpeedDebugWorkaround(data);
			specialMessage = true;
		}
		
		if (byteCodeOption !=null){
			String template = Messages.getString("MissingProfilingDataPostProcessor.bytecode.stops.profiling");
			message = MessageFormat.format(template,byteCodeOption);
			message +=getFullSpeedDebugWorkaround(data);
			specialMessage = true;
		}
		
		// The old-VM note is appended to whichever message was chosen above, including the generic
		// one.
		if (isVMOlderThan(VMLevelChecker.PROFILING_VM, data)){
			message+=SPACE+OLD_VM;
			specialMessage = true;
		}

		//Check whether the profiling subsystem is enabled
		if(data != null){
			Data configData = data.getData("profiling_node_subsystem"); 
			if(configData instanceof ControllableData){
				if (!configData.isEnabled()){
					return Messages.getString("MissingProfilingDataPostProcessor.profiling.disabled");
				}
				else{
					return Messages.getString("MissingProfilingDataPostProcessor.profiling.enabledNoData");
				}
			}
		}
		
		// The trace note is added only when both the trace-subscriber check and the trace-output
		// check fail.
		if ((!isJVMTITraceSubscriberAvailable(data) && (!isXtraceOutputSpecified(data)))){
			
			message+=SPACE+TRACE_NOT_SET;
			specialMessage = true;
		}
		// The generic advice is added only when no option, VM or trace branch has set the flag.
		if(!specialMessage){
			message+=SPACE+Messages.getString("Profiling.advice");	
		}

		return message;


	}
	
	
	
	private String getFullSpeedDebugWorkaround(Data data) {
		String message = "";
		int javaVersion = getJavaVersion(data);
		
		//A full speed debug workaround message is only given for Java 6
		if (javaVersion == 6){
			message = Messages.getString("MissingProfilingDataPostProcessor.fsd.workaround");
		}
		return message;
	}

	/**
	 * Returns the last option that starts with -Xdbg, or that starts with -agent or -Xrun and
	 * contains jdwp. Returns null when there is no environment data, no option list or no match.
	 */
	private String getDebugOptionAffectingSamplingThread(Data data){
				
		String debugOption = null;
		Data thing = data.getData(JVMLabels.ENVIRONMENT);
		if (thing instanceof EnvironmentData){
			EnvironmentData environmentData = (EnvironmentData)thing;
			List<String> options = environmentData.getCommandLineOptions();
			if (options!=null){
				for (String option: options){
					if(option.startsWith("-Xdbg")) {
						debugOption = option;
					}
					else if(option.startsWith("-agent") || option.startsWith("-Xrun")){
						//check for indication that this is the jdwp agent
						if(option.contains("jdwp")){
							debugOption = option;
						}
					}
				}

				return debugOption; //fall out of here with last option found
			}
			
			
		}
		return debugOption;
	}
	
	/**
	 * Returns the last -javaagent option that names probeagent.jar, or null when there is no such
	 * option.
	 */
	private String getByteCodeOptionAffectingSamplingThread(Data data){
		
		String byteCodeOption = null;
		
		Data thing = data.getData(JVMLabels.ENVIRONMENT);
		if (thing instanceof EnvironmentData){
			EnvironmentData environmentData = (EnvironmentData)thing;
			List<String> options = environmentData.getCommandLineOptions();
			if (options!=null){
				for (String option: options){
					if(option.startsWith("-javaagent")){
						//check for indication that this is the probeagent jar file
						if(option.contains("probeagent.jar")){
							byteCodeOption = option;
						}
					}
				}

				return byteCodeOption; //fall out of here with last option found
			}
		}

		return byteCodeOption;
	}
	
	/**
	 * Only exact matches count, so -Xint is found but a variant such as -Xjit:count=0 is not. The
	 * last matching option is returned.
	 */
	private String getJitOptionAffectingProfiling(Data data){
		
		String jitOption = null;
		Data thing = data.getData(JVMLabels.ENVIRONMENT);
		if (thing instanceof EnvironmentData){
			EnvironmentData environmentData = (EnvironmentData)thing;
			List<String> options = environmentData.getCommandLineOptions();
			if (options!=null){
				for (String option: options){
					if (     XJIT_OFF.equals(option) 
						  || XINT.equals(option)
						  || XSAMPLING_EXPIRATION_TIME.equals(option)
						  || XNOJIT.equals(option)
					   ){
						jitOption = option;
					}
					
				}
			}
		}
		
		return jitOption;
	}
	
	@Override
	protected String getDataLabel() {
		return ProfilingLabels.DATA_LABEL;
	}


	@Override
	protected String getRecommendationLabel() {
		return ProfilingLabels.PROFILE_INTERPRETATION;
	}


	@Override
	protected String getSubsystemCapabilityId() {
		// Same identifier that getMissingDataAdvice uses to look up the subsystem's configuration
		// data.
		return "profiling_node_subsystem";
	}



}
