/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node12.structure.v8.internal;

public class StringRepresentationTag extends com.ibm.j9ddr.v8.Layout.StringTags {
	protected StringRepresentationTag() {
	}
}
