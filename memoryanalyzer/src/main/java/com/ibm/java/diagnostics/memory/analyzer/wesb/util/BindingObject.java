package com.ibm.java.diagnostics.memory.analyzer.wesb.util;

import java.util.ArrayList;

/**
 * Object representing a binding, exported or imported from a SCA module.
 *
 */
public class BindingObject {

	/** Application name */
	public String appName;
	/** Module name */
	public String moduleName;
	/** Object identifier */
	public int objectId;
	/** Endpoints (where applicable) */
	public ArrayList<String> endpoints;
	/** Resources (where applicable) */
	public ArrayList<String> resources;
	/** Name of the binding */
	public String bindingName;
	/** Type of the binding e.g. EISBinding */
	public String type;

	/**
	 * Constructor
	 * @param type - Type of binding
	 * @param objectId - Object ID
	 */
	public BindingObject(String type, int objectId) {
		// Lists start empty, so the add methods never see a null list; the names stay null until
		// setName is called.
		this.type = type;
		this.objectId = objectId;
		this.appName = null;
		this.moduleName = null;
		this.bindingName = null;
		this.endpoints = new ArrayList<String>();
		this.resources = new ArrayList<String>();
	}

	/**
	 * Add endpoint to endpoint list
	 * @param endpoint - endpoint to append
	 */
	public void addEndpoint(String endpoint) {
		// Null and empty endpoints are dropped silently, so the list only ever holds non-empty
		// strings.
		if (endpoint != null && !endpoint.equals("")) {
			this.endpoints.add(endpoint);
		}
	}

	/**
	 * Function to set the names of the binding
	 * @param appName - Application name
	 * @param moduleName - Module name
	 * @param bindingName - Binding name (EJBBinding3)
	 */
	public void setName(String appName, String moduleName, String bindingName) {
		this.appName = appName;
		this.moduleName = moduleName;
		this.bindingName = bindingName;
	}

	/**
	 * Function to return binding name (Application:Module:Binding)
	 * @return Full binding name
	 */
	public String getName() {
		// Unset parts print as "null", e.g. only setName(null, "M", "B") gives "null:M:B".
		return appName + ":" + moduleName + ":" + bindingName;
	}

	/**
	 * Function to add resource to resources list
	 * @param resource - Resource name
	 */
	public void addResource(String resource) {
		// Same filter as endpoints: null or "" is ignored rather than stored.
		if (resource != null && !resource.equals("")) {
			this.resources.add(resource);
		}
	}
}
