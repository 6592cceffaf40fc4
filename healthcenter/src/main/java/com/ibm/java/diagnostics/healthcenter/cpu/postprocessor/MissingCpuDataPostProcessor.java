/*
 * Supplies the CPU-specific values that the shared missing-data post-processor needs: the CPU data
 * label, the recommendation label, the capability id and the advice text. The advice depends on
 * the platform. z/OS gets its own message, which is decided by reading the os.name system property
 * from the environment of the marshaller's current JVM data.
 */
package com.ibm.java.diagnostics.healthcenter.cpu.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.TableData;
import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;
import com.ibm.java.diagnostics.healthcenter.JVMData;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.cpu.CpuLabels;
import com.ibm.java.diagnostics.healthcenter.cpu.Messages;
import com.ibm.java.diagnostics.healthcenter.environment.EnvironmentData;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.postprocessor.HealthCenterMissingDataPostProcessor;

/**
 * Postprocessor which adds information about missing cpu data.
 */
public class MissingCpuDataPostProcessor extends HealthCenterMissingDataPostProcessor {

	private static final String DATA_LABEL = JVMLabels.CPU;
	private static final String ZOS = "z/OS"; //$NON-NLS-1$

	public MissingCpuDataPostProcessor(){
		// do nothing
	}

	@Override
	protected String getDataLabel() {
		return DATA_LABEL;
	}

	@Override
	protected String getMissingDataAdvice(Data data) {
		String message;
		// The z/OS test is redone on every call, so the advice follows the data the marshaller
		// holds at that moment.
		if (isZOS()){
			message = Messages.getString("CPU.advice.zos"); //$NON-NLS-1$
		} else {
			message = Messages.getString("CPU.advice"); //$NON-NLS-1$
		}
		return message;
	}
	
	@Override
	protected String getRecommendationLabel() {
		return CpuLabels.RECOMMENDATION_LABEL;
	}

	@Override
	protected String getSubsystemCapabilityId() {
		return "cpu_subsystem";
	}

	private boolean isZOS(){
		boolean result = false;
		// If the marshaller's data is not JVMData or has no environment, isZOS stays false and the
		// general advice is used.
		Data data = MarshallerImpl.getMarshaller().getData(null);
		if (data != null && data instanceof JVMData){
			JVMData jvmData = (JVMData) data;
			EnvironmentData environment = jvmData.getEnvironmentData();
			if (environment != null){
				TableData systemProperties = environment.getSystemProperties();
				TableDataRow osNameProperty = systemProperties.get("os.name"); //$NON-NLS-1$
				// A row is used only if it has exactly two cells, read as name then value. The
				// value at index 1 is the operating system name.
				if (osNameProperty != null && osNameProperty.getRowData().length == 2){
					String name = (String) osNameProperty.getRowData()[1];
					// The match is a case-sensitive substring test, so any name that contains
					// "z/OS" counts.
					if (name.contains(ZOS)) {
						result = true;
					}
				}
			}
		}
		return result;
	}
}
