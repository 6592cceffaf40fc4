/*
 * Makes the Node commands bundle discoverable to the plugin manager. On start, it looks up the
 * bundle through the Eclipse platform, resolves its file with FileLocator, and adds that file's
 * absolute path to the PluginManager search path. initialize, stop and dispose do nothing, so
 * start is the only call that has an effect.
 */
package com.ibm.java.diagnostics.commands.ddr.node;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.core.server.plugins.PluginManager;
import com.ibm.java.diagnostics.idde.services.plugins.IPluginServiceExtension;
import com.ibm.java.diagnostics.idde.services.plugins.PluginMonitorService;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class NodePluginService implements IPluginServiceExtension {
	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.PLUGINMGR);
	private static final String NODE_CMDS_BUNDLE = "com.ibm.java.diagnostics.idde.commands.node";

	public NodePluginService() {
	}
	
	public void initialize(PluginMonitorService svc) {
	}

	public void start() {
		File location = resolveBundledJar(NODE_CMDS_BUNDLE);
		
		if (location != null) {
			PluginManager.addToPluginSearchPath(location.getAbsolutePath());
		}
	}
	
	public void stop() {
    }

    public void dispose() {
    }

	/**
	 * Returns null when the bundle is not installed or its file cannot be resolved; the I/O
	 * failure is logged as a warning, and start then leaves the search path unchanged.
	 */
	private File resolveBundledJar(String bundleName) {
        Bundle bundle = Platform.getBundle(bundleName);
        if (bundle == null) {
            return null;
        }
        
        try {
        	File bundleFile = FileLocator.getBundleFile(bundle);
        	return bundleFile;
        } catch (IOException e) {
        	logger.log(Level.WARNING, e.getMessage(), e);
        	return null;
        }        
	}
}
