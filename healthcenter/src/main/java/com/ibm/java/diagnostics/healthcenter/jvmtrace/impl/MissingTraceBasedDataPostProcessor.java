package com.ibm.java.diagnostics.healthcenter.jvmtrace.impl;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.postprocessor.HealthCenterMissingDataPostProcessor;

public abstract class MissingTraceBasedDataPostProcessor extends HealthCenterMissingDataPostProcessor {
	//Checks whether the JVMTI trace subscriber is available by checking the version of the VM.
	protected boolean isJVMTITraceSubscriberAvailable(Data data){
		int javaVersion = getJavaVersion(data);
		boolean isJava5SR9OrOlder = (javaVersion == 5) && isVMOlderThan(20090430, data);
		boolean isJava6SR4OrOlder = (javaVersion == 6) && isVMOlderThan(20090330, data);
		// Only version 5 or 6 VMs older than their own cutoff lack the subscriber; every other
		// version counts as available.
		return !isJava5SR9OrOlder && !isJava6SR4OrOlder;
	}
	
}
