/*
 * Defines the fixed set of environment capabilities, each pairing a command string with a display
 * label and description taken from EnvironmentLabels, for the configuration model in
 * ConfigurableElement. Every constant passes false as the reversed flag. The constructor only
 * forwards its arguments, and because it is protected, same-package code such as the configuration
 * parser can create further elements.
 */
package com.ibm.java.diagnostics.healthcenter.environment.configuration;

import com.ibm.java.diagnostics.common.datamodel.impl.data.ConfigurableElement;
import com.ibm.java.diagnostics.healthcenter.environment.labels.EnvironmentLabels;

public class EnvironmentConfigurableElement extends ConfigurableElement {

	/**
	 * The command string "environment_subsystem" is also the capability id returned by
	 * MissingEnvironmentDataPostProcessor, so changing one means changing the other.
	 */
	public static final EnvironmentConfigurableElement SUBSYSTEM = new EnvironmentConfigurableElement("environment_subsystem",
			EnvironmentLabels.CAPABILITY_SUBSYSTEM_LABEL,
			EnvironmentLabels.CAPABILITY_SUBSYSTEM_DESCRIPTION,
			false);

	public static final EnvironmentConfigurableElement ULIMITS = new EnvironmentConfigurableElement("ulimits",
			EnvironmentLabels.CAPABILITY_ULIMIT_LABEL,
			EnvironmentLabels.CAPABILITY_ULIMIT_DESCRIPTION,
			false);

	public static final EnvironmentConfigurableElement GENERAL = new EnvironmentConfigurableElement("general_properties",
			EnvironmentLabels.CAPABILITY_GENERAL_LABEL,
			EnvironmentLabels.CAPABILITY_GENERAL_DESCRIPTION,
			false);

	public static final EnvironmentConfigurableElement SYSTEM_PROPERTIES = new EnvironmentConfigurableElement("system_properties",
			EnvironmentLabels.CAPABILITY_SYSTEM_PROPERTIES_LABEL,
			EnvironmentLabels.CAPABILITY_SYSTEM_PROPERTIES_DESCRIPTION,
			false);

	public static final EnvironmentConfigurableElement ENVIRONMENT_VARIABLES = new EnvironmentConfigurableElement("environment_variables",
			EnvironmentLabels.CAPABILITY_ENVIRONMENT_VARIABLES_LABEL,
			EnvironmentLabels.CAPABILITY_ENVIRONMENT_VARIABLES_DESCRIPTION,
			false);

	public static final EnvironmentConfigurableElement COMMAND_LINE = new EnvironmentConfigurableElement("command_line",
			EnvironmentLabels.CAPABILITY_COMMAND_LINE_LABEL,
			EnvironmentLabels.CAPABILITY_COMMAND_LINE_DESCRIPTION,
			false);

	protected EnvironmentConfigurableElement(String command, String label,
			String description, boolean isReversed) {
		super(command, label, description, isReversed);
	}

}
