/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node10.helpers;

public class SMI extends com.ibm.j9ddr.v8.Smis {
	protected SMI() {
	}
}
