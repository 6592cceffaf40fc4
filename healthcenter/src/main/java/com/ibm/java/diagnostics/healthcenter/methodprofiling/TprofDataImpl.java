/*
 * Tprof subsystem data, registered under the tprof label with a perspective identifier. It exposes
 * whatever is stored under the recommendation label, but only as a Recommendations instance.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.Recommendations;
import com.ibm.java.diagnostics.common.datamodel.impl.data.SubsystemDataImpl;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;

import java.util.logging.Logger;

public class TprofDataImpl extends SubsystemDataImpl {

	private static final Logger TRACE = LogFactory.getTrace(TprofDataImpl.class);
	
	public TprofDataImpl() {
		super(JVMLabels.TPROF, "com.ibm.java.diagnostics.healthcenter.tprof.perspective.TprofPerspective"); //$NON-NLS-1$
	}
	
	public Recommendations getRecommendations(){
		Data data = getData(TprofLabels.RECOMMENDATION_LABEL);
		if (data instanceof Recommendations) {
			return (Recommendations) data;
		} else {
			// Both a missing entry and an entry of another type return null. Only the wrong-type
			// case is logged as a warning, with the actual class.
			if (data != null) {
				TRACE.warning(Messages.getString("ThreadDataImpl.not.recommendations") + data.getClass()); //$NON-NLS-1$
			}
			return null;
		}
	}
}
