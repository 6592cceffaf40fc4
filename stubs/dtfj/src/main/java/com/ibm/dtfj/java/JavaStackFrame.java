/* Stand-in for the DTFJ API (not served by any registry): only the members the project calls. */
package com.ibm.dtfj.java;

import com.ibm.dtfj.image.CorruptDataException;

/** A Java stack frame; its toString names the method. */
public interface JavaStackFrame {
	JavaLocation getLocation() throws CorruptDataException;
}
