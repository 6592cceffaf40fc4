package com.ibm.java.diagnostics.idde.dabridge.dtfj;

import com.ibm.java.diagnostics.utils.plugins.ClassListener;
import com.ibm.java.diagnostics.utils.plugins.PluginListenerFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * {@link PluginListenerFactory} that extracts information from DA classes and
 * provides that information in a format that the IDDE may use.
 */
public class DAListenerFactory implements PluginListenerFactory {

	public DAListenerFactory() {
		// The factory always holds exactly this one listener, created fresh per factory instance.
		listeners.add(new DAPluginListener());

	}

	/* The set of listeners used to scan class files */
	private final Set<ClassListener> listeners = new HashSet<ClassListener>();

	/**
	 * Get this factory's listeners.
	 * 
	 * @return Set of {@link ClassListener}
	 */
	public Set<ClassListener> getListeners() {
		// The live set is returned, so callers can add or remove listeners from it.
		return listeners;
	}

}
