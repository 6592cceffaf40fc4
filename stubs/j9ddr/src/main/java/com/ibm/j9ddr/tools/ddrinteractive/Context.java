/* Stand-in for the J9 DDR API (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.tools.ddrinteractive;

import com.ibm.j9ddr.corereaders.memory.IProcess;

/**
 * The process a DDR context reads. As in an interactive DDR session, the context made or switched to
 * last is the one whose process the structure pointers read.
 */
public class Context {
	private static Context current;

	public final IProcess process;

	public Context(IProcess process) {
		this.process = process;
		select();
	}

	/** Makes this the context the structure pointers read. */
	public void select() {
		current = this;
	}

	/** @return the context made or selected last, or null if there is none */
	public static Context current() {
		return current;
	}
}
