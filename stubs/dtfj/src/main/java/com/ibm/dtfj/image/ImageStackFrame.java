/* Stand-in for the DTFJ API (not served by any registry): only the members the project calls. */
package com.ibm.dtfj.image;

/** A native stack frame. */
public interface ImageStackFrame {
	String getProcedureName() throws CorruptDataException;
}
