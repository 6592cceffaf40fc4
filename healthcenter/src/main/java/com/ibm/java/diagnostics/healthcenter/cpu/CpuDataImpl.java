/*
 * Holds the CPU subsystem's data under the CPU label and gives the perspective class that shows
 * it. getRecommendations returns the recommendations child only when it is a Recommendations
 * object. A child of any other type is traced as a warning and gives null, as does a missing
 * child.
 */
package com.ibm.java.diagnostics.healthcenter.cpu;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.Recommendations;
import com.ibm.java.diagnostics.common.datamodel.impl.data.SubsystemDataImpl;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;

import java.util.logging.Logger;

public class CpuDataImpl extends SubsystemDataImpl {

	private static final Logger TRACE = LogFactory.getTrace(CpuDataImpl.class);
	
	/**
	 * Constructor.
	 */
	public CpuDataImpl() {
		// The perspective class is passed by its full name as a plain string.
		super(JVMLabels.CPU, "com.ibm.java.diagnostics.healthcenter.cpu.perspective.CpuPerspective"); //$NON-NLS-1$
	}
	
	/**
	 * 
	 * @return class recommendations
	 */
	public Recommendations getRecommendations() {
		Data data = getData(CpuLabels.RECOMMENDATION_LABEL);
		if(data instanceof Recommendations) {
			return (Recommendations) data;
		}
		else if (data != null){
			TRACE.warning(Messages.getString("ThreadDataImpl.not.recommendations") + data.getClass()); //$NON-NLS-1$
		}
		return null;
	}
}
