package com.ibm.java.diagnostics.core;

/**
 * Class to define plugin preference constants.
 * 
 *
 */
public class PluginPreferenceConstants {

	/** The URL to be used for the Plugin feed */
	public static final String PREF_URL_FEED = "prefURLFeed"; //$NON-NLS-1$
	
	/** The URL to be used for the Plugin login form */
	public static final String PREF_URL_LOGINFORM = "prefURLLoginForm"; //$NON-NLS-1$

	/** The URL to be used for the Plugin authentication */
	public static final String PREF_URL_AUTHENTICATE = "prefURLAuthenticate"; //$NON-NLS-1$

	/** Indicates how remote plugins should be monitored for changes */
	public static final String PREF_MONITOR_REMOTE = "prfMonitorRemote"; //$NON-NLS-1$
	
	/** The destination for the community plugin Sandbox (download directory) */
	public static final String PREF_COMMUNITY_SANDBOX = "prfCommunityPluginSandbox"; //$NON-NLS-1$
	
	/** Indicates how the master project directory should be monitored for changes */
	public static final String PREF_WORKSPACE_AUTOREFRESH = "prfMPluginsWorkspaceAutoRefresh";//$NON-NLS-1$
	
	/** Community plugins preference */
	public static final String PREF_COMMUNITY = "prfCommunity";//$NON-NLS-1$
	
	/** The local master plugin project location */
	public static final String PREF_WORKSPACE_PROJECTS = "prfPluginsWorkspaceProjects";//$NON-NLS-1$
}
