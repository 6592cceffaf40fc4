package com.ibm.java.diagnostics.memory.analyzer.wesb.util;

/**
 * Object representing a component of a SCA module (e.g. a mediation flow component).
 *
 */
public class ComponentObject {

	/** Application name */
	public String appName;
	/** Module name */
	public String moduleName;
	/** Name of the component */
	public String componentName;
	/** Type of the component e.g. Mediation Flow Component */
	public String type;

	/**
	 * Function to set application name
	 * @param appName - Application name
	 */
	public void setAppName(String appName) {
		// The fields are public, so these setters are not the only way to change them; none of
		// them checks for null or empty values.
		this.appName = appName;
	}

	/**
	 * Function to set module name
	 * @param moduleName - Module name
	 */
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	/**
	 * Function to set component name
	 * @param componentName - Component name
	 */
	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	/**
	 * Function to set the type of the component
	 * @param type - Component type
	 */
	public void setType(String type) {
		this.type = type;
	}
}
