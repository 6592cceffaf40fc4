package com.ibm.java.diagnostics.memory.analyzer.wesb.util;

import java.util.ArrayList;

/**
 * Object to represent a module, created from the SCA core api.
 *
 */
public class ModuleObject {

	/** Application name */
	public String appName = null;
	/** Object ID */
	public int objectId;
	/** Module name */
	public String moduleName = null;
	/** Name of the BO factory component */
	public String boImplementation;
	/** Name of the SCA container factory component */
	public String containerImplementation;

	/** List of this module's imports */
	public ArrayList<BindingObject> imports;
	/** List of this module's exports */
	public ArrayList<BindingObject> exports;
	/** Own native libraries */
	public ArrayList<String> libraries;
	/** List of components in this module */
	public ArrayList<ComponentObject> components;

	/**
	 * Constructor
	 */
	public ModuleObject() {
		// All lists start empty and the names start null, so getName() gives "null:null" until
		// setName is called.
		this.boImplementation = null;
		this.containerImplementation = null;
		imports = new ArrayList<BindingObject>();
		exports = new ArrayList<BindingObject>();
		components = new ArrayList<ComponentObject>();
		libraries = new ArrayList<String>();
	}

	/**
	 * Function to set the name of the BO factory component
	 * @param type - BOFactory classname
	 */
	public void setBOImpl(String type) {
		this.boImplementation = type;
	}

	/**
	 * Function to add a native library to the module.
	 * @param lib - Native library
	 */
	public void addLibrary(String lib) {
		// As with bindings, null or empty library names are not stored.
		if (lib != null && !lib.equals("")) {
			this.libraries.add(lib);
		}
	}

	/***
	 * Function used to add an imported binding to the list of imports
	 * @param binding - The imported binding
	 */
	public void addImport(BindingObject binding) {
		// No null or duplicate check: the same binding can be added more than once.
		imports.add(binding);
	}

	/***
	 * Function used to add an exported binding to the list of exports
	 * @param binding - The exported binding
	 */
	public void addExport(BindingObject binding) {
		exports.add(binding);
	}

	/**
	 * Function to add a component to the module
	 * @param comp - New component
	 */
	public void addComponent(ComponentObject comp) {
		components.add(comp);
	}

	/**
	 * Function used to set the name of the module
	 * @param appName - Application name
	 * @param moduleName - Module name
	 */
	public void setName(String appName, String moduleName) {
		this.appName = appName;
		this.moduleName = moduleName;
	}

	/**
	 * Function to return the module name (Application:Module)
	 * @return Full module name
	 */
	public String getName() {
		// The key has the form "App:Module"; a binding's name adds ":Binding" to it.
		return this.appName + ":" + this.moduleName;
	}

	/**
	 * Function to set the Id of the module
	 * @param objectId - new module ID
	 */
	public void setId(int objectId) {
		this.objectId = objectId;
	}
}
