package com.ibm.java.diagnostics.utils.plugins;

/**
 * Hands out the one plugin manager of this process.
 */
public class PluginManagerLocator {

	/**
	 * Built once, when this class is first used, and shared by every caller after that.
	 */
	private static final PluginManager manager = new PluginManager();

	public static PluginManager getManager() {
		return manager;
	}
}
