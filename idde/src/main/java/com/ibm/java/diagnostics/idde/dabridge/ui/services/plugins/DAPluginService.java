/*
 * When started, finds the commands bundle, adds its file location to the plugin manager's search
 * path, and publishes the URL of its /commands/ folder as a system property. Only start does work;
 * initialize, stop and dispose are empty. Any exception from that lookup is caught in start and
 * logged with the same warning used when the bundle is absent.
 */
package com.ibm.java.diagnostics.idde.dabridge.ui.services.plugins;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.core.server.plugins.PluginManager;
import com.ibm.java.diagnostics.idde.dabridge.ui.messages.MessageTypeDABridgeUI;
import com.ibm.java.diagnostics.idde.services.plugins.IPluginServiceExtension;
import com.ibm.java.diagnostics.idde.services.plugins.PluginMonitorService;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Register the user interface with the core
 *
 */
public class DAPluginService implements IPluginServiceExtension {
	
	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.PLUGINMGR);

	private static final String DA_BRIDGE_BUNDLE = "com.ibm.java.diagnostics.idde.da.commands";

	public DAPluginService() {
		/* Do Nothing */
	}

	@Override
	public void initialize(PluginMonitorService svc) {
		// Nothing to do
	}
	
	@Override
	public void start() {
		try {
			addCommands();
		} catch (Exception e) {
			logger.log(Level.WARNING, MessageTypeDABridgeUI.DABRIDGE_SERVICE_LOCATION_ERROR.getMessage());
		}
	}

	/**
	 * Creates a URL string to the commands, and adds it to the system
	 * properties
	 */
	private void addCommands() throws URISyntaxException, IOException {
		Bundle bundle = Platform.getBundle(DA_BRIDGE_BUNDLE);
		if (bundle == null) {
			logger.log(Level.WARNING, MessageTypeDABridgeUI.DABRIDGE_SERVICE_LOCATION_ERROR.getMessage());
			return;
		}
		
		File location = FileLocator.getBundleFile(bundle);
		// If the bundle file cannot be resolved, the search path is left alone but the URL is
		// still published.
		if (location != null) {
			PluginManager.addToPluginSearchPath(location.getAbsolutePath());
		}

		// Bundle.getResource returns null when the folder is missing, so the next line throws and
		// start logs the warning.
		URL path = bundle.getResource("/commands/");
		String pathString = path.toURI().toString();
		
		// add "/" to the end of path if needed
		if (!pathString.endsWith("/")) {
			// For example, .../commands becomes .../commands/, so the property always ends with a
			// slash.
			pathString = pathString + "/";
		}
		
		path = new URL(pathString);

		System.setProperty("com.ibm.java.diagnostics.plugins.url.da.commands",
				path.toString());
	}

	@Override
	public void stop() {
		//nothing to do
	}

	@Override
	public void dispose() {
		//nothing to do
	}

}
