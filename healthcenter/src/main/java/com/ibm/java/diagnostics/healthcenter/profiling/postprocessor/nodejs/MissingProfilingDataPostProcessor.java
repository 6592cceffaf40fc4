/*
 * Builds the advice text shown when no profiling data arrived for the profiling_node_subsystem
 * capability. getMissingDataAdvice scans the recorded JVM command-line options for JIT-disabling,
 * debug-agent and bytecode-agent options, and each match replaces the message built so far. It
 * then adds old-VM and trace-setup notes. Version checks, trace checks and the shared advice
 * strings come from the inherited base class, and the three getter overrides return the labels and
 * capability ID this subclass supplies to it.
 */
package com.ibm.java.diagnostics.healthcenter.profiling.postprocessor.nodejs;

import com.ibm.java.diagnostics.common.datamodel.data.ControllableData;
import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.environment.EnvironmentData;
import com.ibm.java.diagnostics.healthcenter.postprocessor.MissingTraceBasedDataPostProcessor;
import com.ibm.java.diagnostics.healthcenter.postprocessor.VMLevelChecker;
import com.ibm.java.diagnostics.healthcenter.profiling.ProfilingLabels;

import java.text.MessageFormat;
import java.util.List;

public class MissingProfilingDataPostProcessor extends MissingTraceBasedDataPostProcessor {
	
	private static final String BLANK = "";
	private static final String SPACE = " ";
	private static final String XNOJIT = "-Xnojit";
	private static final String XSAMPLING_EXPIRATION_TIME = "-XsamplingExpirationTime";
   	private static final String XINT = "-Xint";  
	private static final String XJIT_OFF = "-Xjit:off";

	@Override
	protected String getMissingDataAdvice(Data data) {
		String message = Messages.getString("Profiling.no.data");
		
		// Check order matters because a later match overwrites the message, so bytecode advice
		// wins over debug advice, which wins over JIT advice.
		String debugOption = getDebugOptionAffectingSamplingThread(data);
		String byteCodeOption = getByteCodeOptionAffectingSamplingThread(data);
		String jitOption = getJitOptionAffectingProfiling(data);
		boolean specialMessage = false;
		if (jitOption!=null) {
			String template = Messages.getString("MissingProfilingDataPostProcessor.jit.stops.profiling");
			message = MessageFormat.format(template, jitOption);
			specialMessage = true;
		}
		if (debugOption!=null) {
			String template = Messages.getString("MissingProfilingDataPostProcessor.debug.stops.profiling");
			message = MessageFormat.format(template, debugOption);
			message = message + getFullSpeedDebugWorkaround(data);
			specialMessage = true;
		}
		if (byteCodeOption!=null) {
			String template = Messages.getString("MissingProfilingDataPostProcessor.bytecode.stops.profiling");
			message = MessageFormat.format(template, byteCodeOption);
			message = message + getFullSpeedDebugWorkaround(data);
			specialMessage = true;
		}
		// The old-VM note is appended to whichever message was chosen rather than replacing it.
		if (isVMOlderThan(VMLevelChecker.PROFILING_VM, data)) {
			message +=  SPACE + OLD_VM;
			specialMessage = true;
		}
		// When the capability data is controllable, its enabled state alone decides the message
		// and returns early, which discards all option-based advice built above.
		if (data!=null) {
			Data configData = data.getData("profiling_node_subsystem");
			if (configData instanceof ControllableData) {
				if (!configData.isEnabled()) {
					message = Messages.getString("MissingProfilingDataPostProcessor.profiling.disabled");
				}else {
					message = Messages.getString("MissingProfilingDataPostProcessor.profiling.enabledNoData");
				}
				return message;
			}
		}
		// The trace note applies only when neither a JVMTI trace subscriber nor trace output is
		// available.
		if (!isJVMTITraceSubscriberAvailable(data) && !isXtraceOutputSpecified(data)) {
			message = message += SPACE + TRACE_NOT_SET;
			specialMessage = true;
		}
		// Generic advice is added only when no specific cause was found, for example with no
		// matching options on a current VM that has trace set up.
		if (!specialMessage) {
			message = message + SPACE + Messages.getString("Profiling.advice");
		}
		return message;
	}
	
	
	/**
	 * Returns the workaround text only for Java 6 and an empty string otherwise, so callers can
	 * append it unconditionally.
	 */
	private String getFullSpeedDebugWorkaround(Data data) {
		String message = BLANK;
		int javaVersion = getJavaVersion(data);
		if (javaVersion==6) {
			message = Messages.getString("MissingProfilingDataPostProcessor.fsd.workaround");
		}
		return message;
	}

	
	/**
	 * Returns the last -Xdbg option, or the last -agent or -Xrun option containing jdwp, in
	 * command-line order; for [-Xdbg, -agentlib:jdwp=x] it returns the jdwp option.
	 */
	private String getDebugOptionAffectingSamplingThread(Data data) {
		String debugOption = null;
		Data environment = data.getData(JVMLabels.ENVIRONMENT);
		if (environment instanceof EnvironmentData) {
			EnvironmentData environmentData = (EnvironmentData) environment;
			List<String> options = environmentData.getCommandLineOptions();
			if (options!=null) {
				for (String option: options) {
					if (option.startsWith("-Xdbg")) {
						debugOption = option;
					} else if (option.startsWith("-agent") || option.startsWith("-Xrun")){
						if (option.contains("jdwp")){
							debugOption = option;
						}
					}
				}
			}
		}
		return debugOption;
	}
	
	/**
	 * Matches only -javaagent options that mention probeagent.jar, and the last such option wins.
	 */
	private String getByteCodeOptionAffectingSamplingThread(Data data) {
		String byteCodeOption = null;
		Data environment = data.getData(JVMLabels.ENVIRONMENT);
		if (environment instanceof EnvironmentData) {
			EnvironmentData environmentData = (EnvironmentData) environment;
			List<String> options = environmentData.getCommandLineOptions();
			if (options!=null) {
				for (String option: options) {
					if (option.startsWith("-javaagent")) {
						if (option.contains("probeagent.jar")) {
							byteCodeOption = option;
						}
					}
				}
			}
		}
		return byteCodeOption;
	}
	
	
	/**
	 * Needs exact equality with one of the four options, so -Xjit:count=0 does not match; the last
	 * match is returned.
	 */
	private String getJitOptionAffectingProfiling(Data data) {
		String jitOption = null;
		Data environment = data.getData(JVMLabels.ENVIRONMENT);
		if (environment instanceof EnvironmentData) {
			EnvironmentData environmentData = (EnvironmentData) environment;
			List<String> options = environmentData.getCommandLineOptions();
			if (options!=null) {
				for (String option: options) {
					if (XJIT_OFF.equals(option) || XINT.equals(option) || XSAMPLING_EXPIRATION_TIME.equals(option) || XNOJIT.equals(option)) {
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
	
	/**
	 * This is the same ID that getMissingDataAdvice reads to choose between the enabled and
	 * disabled messages.
	 */
	@Override
	protected String getSubsystemCapabilityId() {
		return "profiling_node_subsystem";
	}

}
