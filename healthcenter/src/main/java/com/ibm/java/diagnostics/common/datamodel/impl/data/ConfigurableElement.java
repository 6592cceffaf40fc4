package com.ibm.java.diagnostics.common.datamodel.impl.data;

/**
 * One item of a subsystem's configuration: the command that switches it, its label and
 * description, and whether switching it on turns the feature off (reversed).
 */
public class ConfigurableElement {

	private final String command;
	private final String label;
	private final String description;
	private final boolean reversed;

	/**
	 * Protected, so only subclasses and classes in this package can create elements. All fields
	 * are final and never change afterwards.
	 */
	protected ConfigurableElement(String command, String label, String description, boolean isReversed) {
		this.command = command;
		this.label = label;
		this.description = description;
		this.reversed = isReversed;
	}

	public String getCommand() {
		return command;
	}

	public String getLabel() {
		return label;
	}

	public String getDescription() {
		return description;
	}

	public boolean isReversed() {
		return reversed;
	}
}
