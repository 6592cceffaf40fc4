/*
 * Implements the threads command, which lists every thread the process reports with its id in hex
 * and decimal, its instruction pointer, and a ready-to-type !stack line for that id.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node10;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.osthread.IOSThread;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;

@NativePlugin(version = "10", pkg = "node")
public class ThreadsCommand extends BaseNode10Command {
	private final static String CMD = "threads";
	private static final String HELP = "List all threads";
	
	public ThreadsCommand() {
		addCommand(CMD, "", HELP);
	}
	
	@Override
	public void subrun(String verb, String[] args) throws CommandException {
		try {
			for (IOSThread t : process.getThreads()) {
				out.println("Thread ID: 0x" + Long.toHexString(t.getThreadId()) + " (" + t.getThreadId() + ")" + " IP: "
						+ NumberUtils.toHexString(t.getInstructionPointer()));
				out.println("    !stack " + t.getThreadId());
			}
		} catch (CorruptDataException e) {
			out.println(e.getMessage());
		}
	}

	@Override
	public void printHelp(PrintStream out) {
		out.println(HELP);
	};
}
