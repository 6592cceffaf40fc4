package com.ibm.java.diagnostics.idde.core.server.plugins;

import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;

/**
 * Interface for adapters for listing plugins
 */
public interface IPluginAdapter {

	/**
	 * List the loaded plugins and the search paths that are (or could be) used
	 * @return The list of plugins and search paths
	 */
	public OpResult listPlugins();
	
	/**
	 * Reload any plugins...
	 * @return The operation result
	 */
	public OpResult reloadPlugins();
}
