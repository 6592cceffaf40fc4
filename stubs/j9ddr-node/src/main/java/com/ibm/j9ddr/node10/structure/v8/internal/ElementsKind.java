/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node10.structure.v8.internal;

public class ElementsKind extends com.ibm.j9ddr.v8.Layout.ElementsKinds {
	protected ElementsKind() {
	}
}
