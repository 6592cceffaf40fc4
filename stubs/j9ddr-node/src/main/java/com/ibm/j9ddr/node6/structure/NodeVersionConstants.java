/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node6.structure;

/** The node.js release of the core read (see com.ibm.j9ddr.v8.NodeVersion). */
public class NodeVersionConstants extends com.ibm.j9ddr.v8.NodeVersion {
	protected NodeVersionConstants() {
	}
}
