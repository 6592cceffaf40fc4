/* Stand-in for the J9 DDR API (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.corereaders;

import java.util.Properties;

public interface ICore {
	/** Facts about the machine, for example "cpu.type". */
	Properties getProperties();
}
