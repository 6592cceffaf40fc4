package com.ibm.java.diagnostics.common.datamodel.properties;

/**
 * Tells the listeners of the output properties that they changed, and whether the data must be
 * parsed again to reflect the change.
 */
public class OutputPropertiesChangedEvent {

	/**
	 * False when listeners need only redraw. Every bound setter and clear method in
	 * OutputPropertiesImpl passes true.
	 */
	private final boolean reparsingRequired;

	public OutputPropertiesChangedEvent(boolean reparsingRequired) {
		this.reparsingRequired = reparsingRequired;
	}

	public boolean isReparsingRequired() {
		return reparsingRequired;
	}
}
