package com.ibm.java.diagnostics.utils.plugins;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Class loader for plugin classes found on the plugin search path.
 */
public class PluginLoader extends URLClassLoader {

	/**
	 * The parent loader is asked first, so plugin jars never replace a class the parent already
	 * provides.
	 */
	public PluginLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}
}
