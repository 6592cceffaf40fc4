/* Stand-in for the J9 DDR API (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.tools.ddrinteractive;

import java.io.PrintStream;

/**
 * An interactive DDR session over a dump image, printing to a stream. This stand-in reads no J9
 * structures: each command line is answered with the image it would run on.
 */
public class DDRInteractive {
	private final Object image;
	private final PrintStream out;

	public DDRInteractive(Object image, PrintStream out) {
		this.image = image;
		this.out = out;
	}

	/** Runs one command line ("!command args"). */
	public void processLine(String line) {
		String command = line.trim();
		if (command.isEmpty()) return;
		out.println(image == null ? "DDR: no J9 dump image to run " + command + " on"
		                          : "DDR: " + command + " is not available for " + image);
	}
}
