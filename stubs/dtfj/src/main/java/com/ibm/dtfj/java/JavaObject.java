/* Stand-in for the DTFJ API (not served by any registry): only the members the project calls. */
package com.ibm.dtfj.java;

import com.ibm.dtfj.image.CorruptDataException;
import com.ibm.dtfj.image.ImagePointer;

public interface JavaObject {
	JavaClass getJavaClass() throws CorruptDataException;

	long getSize() throws CorruptDataException;

	ImagePointer getID();
}
