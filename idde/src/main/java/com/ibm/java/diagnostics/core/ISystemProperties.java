package com.ibm.java.diagnostics.core;

/**
 * List of system property names used by IDDE.
 * 
 *
 */
public interface ISystemProperties {

	/** System property that disables host name verification. */
	public static final String SYSPROP_NO_HOST_VERIFICATION = "com.ibm.java.diagnostics.idde.noHostVerification";
	
	/**
	 * Unlike the other names here this one carries no package prefix, so it can clash with any
	 * other property called plugins.
	 */
	public static final String SYSPROP_DDR_PLUGINS = "plugins";

	public static final String ISA4_PROPERTY = "com.ibm.java.diagnostics.idde.isa4";
	
	public static final String SYSPROP_PACKAGED_PLUGIN_OVERRIDE = "com.ibm.java.diagnostics.idde.plugins.override";
	
	/**
	 * Name of the property that holds the root location for the cache.
	 */
	public static final String SYSPROP_CACHE_ROOT = "com.ibm.java.diagnostics.idde.core.cache.root";	

	public static final String SYSPROP_LOCAL_PRIORITY_BASE = "com.ibm.java.diagnostics.idde.localPriorityBase";

	/** system property that specifies if record IO implementations should be used for zOS */
	public static final String SYSTEM_PROPERTY_RECORDIO = "com.ibm.dtfj.zos.recordio";

}
