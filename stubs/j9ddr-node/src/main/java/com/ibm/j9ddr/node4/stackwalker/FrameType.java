/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node4.stackwalker;

public enum FrameType {
	NONE, ENTRY, ENTRY_CONSTRUCT, EXIT, OPTIMIZED, INTERNAL, CONSTRUCT, ARGUMENTS_ADAPTOR, JAVA_SCRIPT
}
