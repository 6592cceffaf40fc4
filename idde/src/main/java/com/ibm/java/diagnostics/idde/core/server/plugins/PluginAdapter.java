/*
 * Builds the plugin listing for a REST request and passes reload requests to the session manager.
 * listPlugins refreshes the shared plugin manager's search path and class scan, then tries to
 * instantiate every plugin through a class loader over that manager's classpath, sorting each one
 * into the group that instantiated or the group that threw. The two groups, followed by the search
 * paths, are nested inside "plugins" and "exts" containers and returned as an OK result, while a
 * CommandException is logged and returned as an error result.
 */
package com.ibm.java.diagnostics.idde.core.server.plugins;

import com.ibm.dtfj.plugins.DTFJPluginManager;
import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.core.messages.MessageTypeServer;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.session.LocalPriorityClassloader;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.session.SessionManager;
import com.ibm.java.diagnostics.healthcenter.coredisplayers.builder.OutputBuilder;
import com.ibm.java.diagnostics.utils.commands.CommandException;
import com.ibm.java.diagnostics.utils.plugins.PluginConfig;
import com.ibm.java.diagnostics.utils.plugins.PluginManagerLocator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Adapter for listing the plugins
 */
public class PluginAdapter implements IPluginAdapter {
	
	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.SERVICES);
	
	public PluginAdapter() {
	}

	/**
	 * List the plugins and details of how they are loaded
	 */
	public OpResult listPlugins() {
		try {
			//Get the plugin mgr
			com.ibm.java.diagnostics.utils.plugins.PluginManager mgr = PluginManagerLocator.getManager();
						
			//Get the dtfj plugin manager
			DTFJPluginManager dtfjMgr = new DTFJPluginManager(mgr);
			
			//Get any extra jars we might need to fill out the absolute path
			mgr.refreshSearchPath();
			// Both calls run before getClasspath and getPlugins below, so the loader and the
			// plugin list are read after the refresh.
			mgr.scanForClassFiles();
						
			//Get the classpath for config instances
			LocalPriorityClassloader cl = new LocalPriorityClassloader(mgr.getClasspath(),mgr.getClass().getClassLoader());
			
			Collection<PluginConfig> loaded = new ArrayList<PluginConfig>();
			Collection<PluginConfig> failed = new ArrayList<PluginConfig>();
			
			//Check loadability of all plugins
			for (PluginConfig plugin: dtfjMgr.getPlugins("1.0",true,true)) {
				try
				{
					// The instance is thrown away; the call only tests whether construction
					// succeeds, and any Throwable, including linkage errors, puts the plugin in
					// the failed group.
					plugin.newInstance(cl);
					loaded.add(plugin);
				}
				catch(Throwable ex)
				{
					failed.add(plugin);
				}
			}
			
			//Generate details
			OutputBuilder ob = new OutputBuilder();
			
			ob.startContainer("plugins");
			ob.startContainer("exts");
			
			ob.addData(PluginAdapterUtils.getPluginInfo(loaded));
			// Loaded plugins are written before failed ones, and the search paths come last within
			// the same "exts" container.
			ob.addData(PluginAdapterUtils.getPluginInfo(failed));
			ob.addData(PluginAdapterUtils.getSearchPaths());
			
			ob.endContainer("exts");
			ob.endContainer("plugins");
			return new OpResult(ob,OpResult.ResultType.OK);
		} catch (CommandException e) {
			logger.log(Level.WARNING, MessageTypeServer.ERROR_PLUGINS_LIST.getMessage(), e);
			return new OpResult(MessageTypeServer.ERROR_PLUGINS_LIST.getMessage(),e);
		}
	}
	
	public OpResult reloadPlugins()
	{
		SessionManager mgr = SessionManager.getManager();
		// The result comes entirely from the session manager singleton; no plugin state in this
		// adapter is touched.
		return mgr.reloadPlugins();
	}
}
