/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node6.structure;

/** The node.js release these classes describe. */
public class NodeVersionConstants {
	public static final long NODE_MAJOR_VERSION = 6;
	public static final long NODE_MINOR_VERSION = 17;
	public static final long NODE_PATCH_VERSION = 1;
}
