/* Stand-in for the J9 DDR node.js support (not served by any registry): the node.js release of the process
 * the pointers read (Mem.process), from the core's "node.version" property (e.g. 12.22.12-qa gives 12, 22
 * and 12; a part the core leaves out is 0). The NodeVersionConstants of each version give these values. */
package com.ibm.j9ddr.v8;

import com.ibm.j9ddr.corereaders.memory.IProcess;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NodeVersion {
	protected NodeVersion() {
	}

	public static long NODE_MAJOR_VERSION;
	public static long NODE_MINOR_VERSION;
	public static long NODE_PATCH_VERSION;

	private static final Pattern VERSION = Pattern.compile("(\\d+)\\.?(\\d*)\\.?(\\d*)");

	static void read(IProcess process) {
		Matcher m = VERSION.matcher(process.getProperties().getProperty("node.version", ""));
		boolean found = m.find();
		NODE_MAJOR_VERSION = found ? number(m.group(1)) : 0;
		NODE_MINOR_VERSION = found ? number(m.group(2)) : 0;
		NODE_PATCH_VERSION = found ? number(m.group(3)) : 0;
	}

	private static long number(String digits) {
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}
}
