package com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server;

/**
 * Identifies the names of path segments and arguments that DDR understands
 * @interface
 */
public interface ISegmentNames {

	/**
	 * These are plain constants, as interface fields are implicitly public static final.
	 */
	public String PATH_SESSION = "session";
	public String ARG_ARTIFACT = "artifact";
}
