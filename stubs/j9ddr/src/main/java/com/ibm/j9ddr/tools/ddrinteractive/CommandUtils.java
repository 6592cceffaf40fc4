/* Stand-in for the J9 DDR API (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.tools.ddrinteractive;

import java.util.logging.Logger;

public class CommandUtils {
	private static final Logger LOGGER = Logger.getLogger("j9ddr.commands");

	public static Logger getLogger() {
		return LOGGER;
	}
}
