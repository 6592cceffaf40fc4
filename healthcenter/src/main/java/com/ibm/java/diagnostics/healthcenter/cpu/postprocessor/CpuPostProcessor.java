/*
 * Rebuilds the CPU subsystem's recommendations each time post-processing runs. postprocess finds
 * the CPU top-level data, clears its value and removes the old recommendations. It then fills a
 * new collection in a fixed order: agent version check, VM level check, mean and maximum usage
 * lines, and finally setHighLevelMessage over what was gathered. Only after that is the collection
 * attached. When there is no CPU data, nothing is produced. The VM level checker sits in a static
 * field that is shared by all instances and refreshed whenever environment data is present.
 */
package com.ibm.java.diagnostics.healthcenter.cpu.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.NumberFormatter;
import com.ibm.java.diagnostics.common.datamodel.impl.data.StructuredStringDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.cpu.CpuLabels;
import com.ibm.java.diagnostics.healthcenter.cpu.Messages;
import com.ibm.java.diagnostics.healthcenter.environment.EnvironmentData;
import com.ibm.java.diagnostics.healthcenter.environment.labels.EnvironmentLabels;
import com.ibm.java.diagnostics.healthcenter.postprocessor.PostProcessorBase;
import com.ibm.java.diagnostics.healthcenter.postprocessor.VMLevelChecker;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CpuPostProcessor extends PostProcessorBase implements PostProcessor {

	private static final Logger TRACE = LogFactory.getTrace(CpuPostProcessor.class);
	private static final String CLASS_NAME = CpuPostProcessor.class.getName();

	/**
	 * Expects four numeric groups. Only group 1 (major) and group 2 (minor) are read.
	 */
	private static final Pattern AGENT_VERSION_REGEX = Pattern.compile("(\\d+)\\.(\\d+).(\\d+).(\\d+)"); //$NON-NLS-1$

	/**
	 * Because this field is static, a checker taken from environment data stays set for later
	 * calls. If a later run has no environment data, checkForVMLevel tests the previous checker.
	 */
	private static VMLevelChecker checker = null;

	@Override
	public void postprocess(DataBuilder data, OutputProperties properties) {
		TRACE.entering(CLASS_NAME, "postprocess"); //$NON-NLS-1$

		// Null when no CPU data has been gathered. In that case no recommendations are made.
		SubsystemDataBuilder cpuTopLevel = (SubsystemDataBuilder) data.getTopLevelData(JVMLabels.CPU);
		if (cpuTopLevel != null) {
			// clear the value and the old recommendations so that they are re-generated
			cpuTopLevel.clearValue();
			// Removing the old child before adding the new one keeps a single recommendations
			// child, even after repeated runs.
			cpuTopLevel.removeData(CpuLabels.RECOMMENDATION_LABEL);

			// create
			StructuredStringDataBuilder recommendations = new StructuredStringDataImpl(CpuLabels.RECOMMENDATION_LABEL);

			/* Check for too old agent */
			isAppropriateAgentLevel(data, recommendations);
			
			/* Check for too old vm */
			checkForVMLevel(data, recommendations);

			/* calculate the mean usage. */
			calculateMeanUsage(cpuTopLevel, recommendations);

			/* sort out the overall health */
			setHighLevelMessage(cpuTopLevel, recommendations);
			
			/* add the newly generated recommendations */
			cpuTopLevel.addData(recommendations);
		}

		TRACE.exiting(CLASS_NAME, "postprocess"); //$NON-NLS-1$
	}

	private void calculateMeanUsage(DataBuilder cpuTopLevel, StructuredStringDataBuilder recommendations) {

		// Each series is reported only if it exists and has points. Its mean and maximum Y are
		// already percentages, because the parser scales a raw 0.25 to 25.
		TwoDimensionalData cpuProcessData = getTwoDimensionalData(cpuTopLevel, CpuLabels.CPU_PROCESS);
		if (cpuProcessData != null && !(cpuProcessData.isEmpty())) {
			String comment = MessageFormat.format (
					Messages.getString("cpu.mean.process"), //$NON-NLS-1$
					NumberFormatter.prettyString(cpuProcessData.getRawMeanY()),  NumberFormatter.prettyString(cpuProcessData.getMaxY().getRawY()));
			recommendations.addInformation(comment);
		}
		TwoDimensionalData cpuSystemData = getTwoDimensionalData(cpuTopLevel, CpuLabels.CPU_SYSTEM);
		if (cpuSystemData != null && !(cpuSystemData.isEmpty())) {
			String comment = MessageFormat.format (
					Messages.getString("cpu.mean.system"), //$NON-NLS-1$
					NumberFormatter.prettyString(cpuSystemData.getRawMeanY()), NumberFormatter.prettyString(cpuSystemData.getMaxY().getRawY()));
			recommendations.addInformation(comment);
		}
	}

	/**
	 * @param data
	 * @param recommendations
	 */
	private void isAppropriateAgentLevel(DataBuilder data, StructuredStringDataBuilder recommendations) {
		Data environmentData = data.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);
		if (environmentData instanceof EnvironmentData){
			EnvironmentData environment = (EnvironmentData) environmentData;
			if (environment != null){
				String agentLevel = environment.getAgentVersion();
				// parse the agent level to determine if it's too old
				Matcher matcher = AGENT_VERSION_REGEX.matcher(agentLevel);
				if (matcher.matches() && matcher.groupCount() == 4){
					int major = -1;
					int minor = -1;
					try {
						major = Integer.valueOf(matcher.group(1));
						minor = Integer.valueOf(matcher.group(2));
					} catch (NumberFormatException e) {
						TRACE.log(Level.WARNING, e.getLocalizedMessage(), e);
					}
					if (major < 2 || (major == 2 && minor < 2)){
						String recommendation = Messages.getString("cpu.old.agent"); //$NON-NLS-1$
						recommendations.addInformation(recommendation);
					}
				}
			}
		}
	}

	/**
	 * @param data
	 * @param recommendations
	 */
	private void checkForVMLevel(DataBuilder data, StructuredStringDataBuilder recommendations) {
		Data environmentData = data.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);
		if (environmentData instanceof EnvironmentData){
			EnvironmentData environment = (EnvironmentData) environmentData;
			// always update the reference to our vm checker.
			checker = environment.getVMLevelChecker();
			// A VM that cannot report system CPU gets the old-Java notice.
			if (checker != null && !checker.isSystemCPUAvailable()){
				String recommendation = Messages.getString("cpu.old.java"); //$NON-NLS-1$
				recommendations.addInformation(recommendation);
			}
		}

		/* havent seen any cpu samples coming in */
		SubsystemDataBuilder cpuTopLevel = (SubsystemDataBuilder) data.getTopLevelData(JVMLabels.CPU);
		// getTwoDimensionalData accepts a null cpuTopLevel and returns null for it. That null is
		// treated the same as having no process samples.
		TwoDimensionalData cpuProcessData = getTwoDimensionalData(cpuTopLevel, CpuLabels.CPU_PROCESS);
		// no point adding this warning if we've already warned about java level
		if (checker != null && checker.isSystemCPUAvailable() && cpuProcessData == null){
			// This is reached only when a checker exists, the VM supports system CPU, and no
			// process series has been created. With a null checker, neither VM notice is added.
			String recommendation = Messages.getString("cpu.minimum.process"); //$NON-NLS-1$
			recommendations.addInformation(recommendation);
		}
	}

	/**
	 * Returns the labelled child only when it is a TwoDimensionalDataBuilder. A null parent, a
	 * missing child or a child of another type each give null.
	 */
	private TwoDimensionalDataBuilder  getTwoDimensionalData(Data data, String label){
		if (data != null){
			Data child = data.getData(label);
			if (child instanceof TwoDimensionalDataBuilder ){
				return (TwoDimensionalDataBuilder ) child;
			}
		} 
		return null;
	}
}
