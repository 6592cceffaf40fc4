/* Stand-in for the J9 DDR node.js support (not served by any registry). */
package com.ibm.j9ddr.v8;

/** The pointer classes a version provides for what the shared reader finds. */
public enum Kind {
	OBJECT, HEAP_OBJECT, FIXED_ARRAY, STRING, MAP, JS_OBJECT, JS_FUNCTION, SHARED_FUNCTION_INFO, SCRIPT, CODE,
	ISOLATE, HEAP
}
