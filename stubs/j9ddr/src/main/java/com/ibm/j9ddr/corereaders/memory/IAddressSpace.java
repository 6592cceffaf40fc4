/* Stand-in for the J9 DDR API (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.corereaders.memory;

import com.ibm.j9ddr.corereaders.ICore;

public interface IAddressSpace {
	ICore getCore();
}
