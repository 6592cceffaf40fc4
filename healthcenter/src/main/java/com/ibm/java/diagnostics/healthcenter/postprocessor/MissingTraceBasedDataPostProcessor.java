package com.ibm.java.diagnostics.healthcenter.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Data;

public abstract class MissingTraceBasedDataPostProcessor extends HealthCenterMissingDataPostProcessor {

	/**
	 * We use an intrinsic for jvmti trace record subscription which doesn't get
	 * turned on until Java5SR10 and Java6SR5.
	 */
	protected boolean isJVMTITraceSubscriberAvailable(Data data) {
		// Only Java 5 before SR10 and Java 6 before SR5 lack the subscriber. Other versions,
		// including an unknown -1, count as available.
		int javaVersion = getJavaVersion(data);
		boolean isJava5SR9OrOlder = javaVersion == 5 && isVMOlderThan(VMLevelChecker.JAVA5_SR10VM, data);
		boolean isJava6SR4OrOlder = javaVersion == 6 && isVMOlderThan(VMLevelChecker.JAVA6_SR5VM, data);
		return !(isJava5SR9OrOlder || isJava6SR4OrOlder);
	}

}
