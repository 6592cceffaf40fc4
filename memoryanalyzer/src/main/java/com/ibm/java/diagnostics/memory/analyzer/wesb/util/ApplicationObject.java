package com.ibm.java.diagnostics.memory.analyzer.wesb.util;

import java.util.HashMap;

/**
 * Object to represent Application (EAR) details
 *
 */
public class ApplicationObject {

	/** HashMap of modules */
	public HashMap<String, ModuleObject> modules;
	/** Application name */
	public String appName;
	/** Application context root */
	public String contextRoot;
	/** Classloader id */
	public int classLoader;

	/**
	 * Constructor
	 */
	public ApplicationObject() {
		// The map is created empty here and filled from outside, so callers can add modules
		// without a null check; the class itself never adds entries.
		modules = new HashMap<String, ModuleObject>();
	}

	/**
	 * Function to set context root
	 * @param contextRoot - Context root
	 */
	public void setContext(String contextRoot) {
		this.contextRoot = contextRoot;

	}

	/**
	 * Function to set classloader id
	 * @param classLoader - classloader id
	 */
	public void setClassLoader(int classLoader) {
		this.classLoader = classLoader;
	}

	/**
	 * Function to set application name
	 * @param appName - Application name
	 */
	public void setName(String appName) {
		this.appName = appName;

	}

}
