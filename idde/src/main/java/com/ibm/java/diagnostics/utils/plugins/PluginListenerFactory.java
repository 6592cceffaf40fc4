package com.ibm.java.diagnostics.utils.plugins;

import java.util.Set;

/**
 * Supplies class listeners to the plugin manager. Factories are found through
 * java.util.ServiceLoader (META-INF/services/com.ibm.java.diagnostics.utils.plugins.PluginListenerFactory).
 */
public interface PluginListenerFactory {

	/**
	 * Implementations need a public no-argument constructor so that ServiceLoader can create them.
	 */
	public Set<ClassListener> getListeners();
}
