/* Stand-in for the DTFJ API (not served by any registry): only the members the project calls. */
package com.ibm.dtfj.java;

import java.util.Iterator;

public interface JavaHeap {
	String getName();

	Iterator<?> getObjects();
}
