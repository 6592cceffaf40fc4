package com.ibm.java.diagnostics.utils.plugins;

import java.net.URL;

/**
 * One item found while scanning the plugin search path: a class file in a folder or in a jar,
 * with the data the scan gathered about it.
 */
public class Entry {

	private final String name;
	private final URL url;
	/**
	 * Typed as Object, but PluginConfig casts it to ClassInfo, so a plugin's entry must carry one.
	 */
	private final Object data;

	public Entry(String name, URL url, Object data) {
		this.name = name;
		this.url = url;
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public URL getURL() {
		return url;
	}

	public Object getData() {
		return data;
	}
}
