/*
 * Builds the advice text shown when profiling data may be missing, by scanning the monitored JVM's
 * command-line options in the environment data for JIT-disabling, debugger-agent and probe-agent
 * options and choosing a matching message template. The option checks run in a fixed order, and
 * each match replaces the message, while the old-VM and trace-setup notes are appended to it. If
 * the profiling subsystem entry is controllable, its enabled state alone decides the returned text
 * and everything gathered before it is dropped. The three overrides at the end give the inherited
 * MissingTraceBasedDataPostProcessor the data label, recommendation label and capability id it
 * works with.
 */
package com.ibm.java.diagnostics.healthcenter.profiling.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.ControllableData;
import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.environment.EnvironmentData;
import com.ibm.java.diagnostics.healthcenter.postprocessor.MissingTraceBasedDataPostProcessor;
import com.ibm.java.diagnostics.healthcenter.postprocessor.VMLevelChecker;
import com.ibm.java.diagnostics.healthcenter.profiling.ProfilingLabels;

import java.text.MessageFormat;
import java.util.List;

/**
 * Post-processor that makes sure recommendation is presented if it is possible that some data might be missing.
 */

public class MissingProfilingDataPostProcessor extends MissingTraceBasedDataPostProcessor {

	private static final String BLANK = "";
	private static final String SPACE = " ";
	private static final String XNOJIT = "-Xnojit";
	private static final String XSAMPLING_EXPIRATION_TIME = "-XsamplingExpirationTime";
	private static final String XINT = "-Xint";
	private static final String XJIT_OFF = "-Xjit:off";

	@Override
	protected String getMissingDataAdvice(Data data){
		// Default text, which survives only if no option-specific template below replaces it.
		String message = Messages.getString("Profiling.no.data"); //$NON-NLS-1$
		String debugOption = getDebugOptionAffectingSamplingThread(data);
		String byteCodeOption = getByteCodeOptionAffectingSamplingThread(data);
		String jitOption = getJitOptionAffectingProfiling(data);
		
		boolean specialMessage = false;
		
		// Each of these three checks overwrites the message instead of appending to it, so if
		// several options are present the byte-code text wins over the debug text, which wins over
		// the JIT text.
		if(jitOption != null){
			String template = Messages.getString("MissingProfilingDataPostProcessor.jit.stops.profiling"); //$NON-NLS-1$
			message = MessageFormat.format(template, jitOption);
			specialMessage = true;
		}
		if(debugOption != null){
			String template = Messages.getString("MissingProfilingDataPostProcessor.debug.stops.profiling"); //$NON-NLS-1$
			message = MessageFormat.format(template, debugOption);
			// Adds the full speed debug workaround only for Java 6; for any other version an empty
			// string is appended.
			message += getFullSpeedDebugWorkaround(data);
			specialMessage = true;
		}
		if(byteCodeOption != null){
			String template = Messages.getString("MissingProfilingDataPostProcessor.bytecode.stops.profiling"); //$NON-NLS-1$
			message = MessageFormat.format(template, byteCodeOption);
			message += getFullSpeedDebugWorkaround(data);
			specialMessage = true;
		}
		// Appended with a leading space to whatever message was chosen above.
		if(isVMOlderThan(VMLevelChecker.PROFILING_VM, data)){
			message += SPACE + OLD_VM;
			specialMessage = true;
		}
		
		// Is profiling actually switched on?
		if(data != null){
			// When the capability entry is controllable, either return below discards every option
			// and old-VM note built so far and reports only that profiling is disabled or that it
			// is enabled but has no data.
			Data configData = data.getData("profiling_subsystem");
			if(configData instanceof ControllableData){
				if(!configData.isEnabled()){
					return Messages.getString("MissingProfilingDataPostProcessor.profiling.disabled"); //$NON-NLS-1$
				}
				return Messages.getString("MissingProfilingDataPostProcessor.profiling.enabledNoData"); //$NON-NLS-1$
			}
		}
		
		// The trace note is added only when neither a JVMTI trace subscriber nor -Xtrace output is
		// configured.
		if(!isJVMTITraceSubscriberAvailable(data) && !isXtraceOutputSpecified(data)){
			message += SPACE +TRACE_NOT_SET;
			specialMessage = true;
		}
		// Generic advice is appended only when none of the specific checks above said anything.
		if(!specialMessage){
			message += SPACE	+ Messages.getString("Profiling.advice"); //$NON-NLS-1$
		}
		return message;
	}

	/**
	 * Returns the full speed debug workaround text for Java 6, otherwise an empty string.
	 */
	private String getFullSpeedDebugWorkaround(Data data) {
		String message = BLANK;
		int javaVersion = getJavaVersion(data);
		if(javaVersion == 6){
			message = Messages.getString("MissingProfilingDataPostProcessor.fsd.workaround");
		}
		return message;
	}

	/**
	 * Returns the last matching option in command-line order, or null if there is no environment
	 * data or option list. Because && binds tighter than ||, any -Xdbg option matches, but -agent
	 * and -Xrun options match only if they contain "jdwp": "-agentlib:jdwp=transport=dt_socket"
	 * matches, "-agentpath:/x/y.so" does not.
	 */
	private String getDebugOptionAffectingSamplingThread(Data data){
		String debugOption = null;
		Data thing = data.getData(JVMLabels.ENVIRONMENT);
		if(thing instanceof EnvironmentData){
			EnvironmentData environmentData = (EnvironmentData) thing;
			List<String> options = environmentData.getCommandLineOptions();
			if(options != null){
				for(String option : options){
					if(option.startsWith("-Xdbg") || (option.startsWith("-agent")||option.startsWith("-Xrun"))&& option.contains("jdwp") ){
						debugOption = option;
					}
				}
			}
		}
		return debugOption;
	}
	/**
	 * Returns the last -javaagent option that names probeagent.jar, or null if there is none.
	 */
	private String getByteCodeOptionAffectingSamplingThread(Data data){
		String byteCodeOption = null;
		Data thing = data.getData(JVMLabels.ENVIRONMENT);
		if(thing instanceof EnvironmentData){
			EnvironmentData environmentData = (EnvironmentData) thing;
			List<String> options = environmentData.getCommandLineOptions();
			if(options != null){
				for(String option : options){
					if(option.startsWith("-javaagent") && option.contains("probeagent.jar")){
						byteCodeOption = option;
					}
				}
			}
		}
		return byteCodeOption;
	}
	/**
	 * Uses exact equality, so an option with extra text such as "-Xjit:off,verbose" does not
	 * match; the last match in command-line order is returned.
	 */
	private String getJitOptionAffectingProfiling(Data data){
		String jitOption = null;
		Data thing = data.getData(JVMLabels.ENVIRONMENT);
		if(thing instanceof EnvironmentData){
			EnvironmentData environmentData = (EnvironmentData) thing;
			List<String> options = environmentData.getCommandLineOptions();
			if(options != null){
				for(String option : options){
					if(XJIT_OFF.equals(option) ||XINT.equals(option) || XSAMPLING_EXPIRATION_TIME.equals(option) || XNOJIT.equals(option) ){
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
		return "profiling_subsystem";
	}
}
