/*
 * Routes REST requests whose path begins with "/plugins" to a plugin adapter, and edits the plugin
 * search-path system properties. The adapter is created from its class name through ServiceLocator
 * on first use and kept for later requests. A request carrying a "reload" argument reloads
 * plugins, while any other request lists them. The static helpers apply each change to two system
 * properties, "com.ibm.java.diagnostics.plugins" and "plugins", which hold separator-delimited
 * path lists.
 */
package com.ibm.java.diagnostics.idde.core.server.plugins;

import com.ibm.java.diagnostics.idde.core.server.ServiceLocator;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.IRESTProcessor;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.Request;

import java.io.File;

/**
 * Plugin manager for the SUT web service
 */
public class PluginManager implements IRESTProcessor {

	/**
	 * The plugin adapter to be returned
	 */
	private static final String ADAPTER_CLASS = "com.ibm.java.diagnostics.idde.core.server.plugins.PluginAdapter";

	/**
	 * The adapter to handle plugin management
	 */
	private IPluginAdapter adapter = null;
	
	public PluginManager() {
	}
	
	public OpResult executeREST(Request request) {
		// Only the presence of the argument matters; its value is never read.
		if (request.getArg("reload") != null) {
			return getAdapter().reloadPlugins();
		}
		else {
			return getAdapter().listPlugins();
		}
	}

	/**
	 * Get the plugin adapter (creating one if necessary using the default adapter
	 */
	private IPluginAdapter getAdapter() {
		// Created on the first request and reused for every later one.
		if (adapter == null) {
			ServiceLocator<IPluginAdapter> sLoc = new ServiceLocator<IPluginAdapter>();
			adapter = sLoc.getInstance(ADAPTER_CLASS);
		}
		return adapter;
	}
	
	public static void addToPluginSearchPath(String path) {
		// Both properties get the same change; getSearchPaths reads the first.
		addToSysProp("com.ibm.java.diagnostics.plugins", path);
		addToSysProp("plugins", path);

	}
	
	public static void removeFromPluginSearchPath(String path) {
		removeFromSysProp("com.ibm.java.diagnostics.plugins", path);
		removeFromSysProp("plugins", path);

	}
	
	private static void addToSysProp(String key, String path) {
		String value = System.getProperty(key);
		if (value == null) {
			System.setProperty(key, path);
			return;
		}
		
		// Entries are compared whole and exactly, and a path already present leaves the property
		// unchanged. New paths are prepended, e.g. value "a:b" plus "c" gives "c:a:b".
		String[] values = value.split(File.pathSeparator);
		for(int i = 0; i < values.length; i++)
		{
			if(values[i].equals(path))
				return;
		}
		value = path + File.pathSeparator + value;
		System.setProperty(key, value);

	}
	
	private static void removeFromSysProp(String key, String path) {
		String value = System.getProperty(key);
		if (value == null || value.length() == 0) {
			return;
		}
		
		// Drops every entry equal to path and rejoins the rest, e.g. "a:b:a" minus "a" gives "b".
		// If nothing remains, the property is set to an empty string rather than cleared.
		String[] values = value.split(File.pathSeparator);
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < values.length; i++)
		{
			if(!values[i].equals(path)) {
				if (sb.length() > 0) {
					sb.append(File.pathSeparator);
				}
				sb.append(values[i]);
			}
		}
		System.setProperty(key, sb.toString());		
	}

 	public boolean canHandleRequest(Request request) {
		// The match is a case-insensitive prefix, so "/Plugins/x" and "/pluginsx" are also
		// accepted.
		return request.getPath().toLowerCase().startsWith("/plugins");
	}
 	
 	public void shutdown() {
 		
 	}
}
