/*
 * Thread subsystem node of the data model, registered under the threads label with the thread
 * perspective id, giving typed access to its recommendations.
 */
package com.ibm.java.diagnostics.healthcenter.threads;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.Recommendations;
import com.ibm.java.diagnostics.common.datamodel.impl.data.SubsystemDataImpl;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;

import java.util.logging.Logger;

public class ThreadDataImpl extends SubsystemDataImpl {
	
	//Set up a logger for debugging purposes
	private static final  Logger TRACE = LogFactory.getTrace(ThreadDataImpl.class);
	
	public ThreadDataImpl(){
		super(JVMLabels.THREADS, "com.ibm.java.diagnostics.healthcenter.threads.perspective.ThreadPerspective"); //$NON-NLS-1$
	}

	/**
	 * Returns the child under the recommendation label only if it is a Recommendations. An absent
	 * child gives null silently; a child of another type gives null after a warning naming its
	 * class.
	 */
	public Recommendations getRecommendations() {
		Data data = getData(ThreadLabels.RECOMMENDATION_LABEL);
		if (data instanceof Recommendations)
			return (Recommendations)data;
		
		if (data != null)
			//Data under the recommendation label is of an unexpected type
			TRACE.warning(Messages.getString("ThreadDataImpl.not.recommendations") + data.getClass()); //$NON-NLS-1$
		
		return null;
	}
	
}
