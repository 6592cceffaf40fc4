package com.ibm.java.diagnostics.idde.services.plugins;

/**
 * Interface used by plugin services. See
 * com.ibm.java.diagnostics.idde.services.plugins for more information on plugin
 * monitoring.
 */
public interface IPluginServiceExtension
{
    /**
     * Inject the plugin monitor service so methods available on the
     * PluginMonitorService can be used.
     * 
     * @param pluginService
     *        plugin monitor service
     */
    public void initialize(PluginMonitorService pluginService);

    /**
     * Start the service. Most functionality should be enabled when this is
     * called.
     */
    public void start();

    /**
     * Stop the service. When this method returns, all expensive resources
     * collected by the service should be release. However, new events can be
     * processed by stop(). These events should be ignored. If you monitor
     * resource for events, release this monitoring.
     */
    public void stop();

    /**
     * Dispose method, just before the extension is killed. If you have stored
     * any non permanent data on the disk, this should be removed.
     * 
     */
    public void dispose();
}
