/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node4.helpers;

/** Instance types the commands compare by value. */
public enum InstanceType {
	JS_ARRAY_TYPE(com.ibm.j9ddr.node4.structure.v8.internal.InstanceType.JS_ARRAY_TYPE),
	JS_ARRAY_BUFFER_TYPE(com.ibm.j9ddr.node4.structure.v8.internal.InstanceType.JS_ARRAY_BUFFER_TYPE),
	JS_TYPED_ARRAY_TYPE(com.ibm.j9ddr.node4.structure.v8.internal.InstanceType.JS_TYPED_ARRAY_TYPE);

	private final long value;

	InstanceType(long value) {
		this.value = value;
	}

	public long getValue() {
		return value;
	}
}
