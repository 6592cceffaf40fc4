/* Stand-in for the DTFJ API (not served by any registry): only the members the project calls. */
package com.ibm.dtfj.java;

import com.ibm.dtfj.image.CorruptDataException;

public interface JavaThread {
	String getName() throws CorruptDataException;
}
