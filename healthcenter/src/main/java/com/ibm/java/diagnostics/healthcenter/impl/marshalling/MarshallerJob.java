package com.ibm.java.diagnostics.healthcenter.impl.marshalling;

import com.ibm.java.diagnostics.common.datamodel.impl.data.RootDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.healthcenter.marshaller.HealthCenterJob;

/**
 * A job of the marshaller's work queue that works on the root data with the output properties.
 */
public abstract class MarshallerJob implements HealthCenterJob {

	private final String name;

	protected final RootDataImpl data;

	protected final OutputProperties properties;

	/**
	 * The fields are final, so a job always works on the data and properties it was created with.
	 */
	protected MarshallerJob(String name, RootDataImpl data, OutputProperties properties) {
		this.name = name;
		this.data = data;
		this.properties = properties;
	}

	public String getName() {
		return name;
	}

	/**
	 * Tells the listeners of the data that it changed.
	 */
	protected void notifyDataListeners() {
		// A job created without data skips the notification rather than failing.
		if (data != null) {
			data.forceNotifyListeners();
		}
	}
}
