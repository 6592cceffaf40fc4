/*
 * Implements the "threads" command, which lists each thread in the dumped process with its ID in
 * hex and decimal and its instruction pointer, followed by a ready-made !stack command for that
 * thread.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node4;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.osthread.IOSThread;
import com.ibm.j9ddr.node4.helpers.FormattingUtils;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;

@NativePlugin(version = "4", pkg = "node")
public class ThreadsCommand extends BaseNode4Command {
	private final static String CMD = "threads";
	private static final String HELP = "List all threads";

	public ThreadsCommand() {
		addCommand(CMD, "", HELP);
	}

	@Override
	public void subrun(String command, String[] args) throws CommandException {
		try {
			for (IOSThread t : process.getThreads()) {
				out.println("Thread ID: 0x"
						+ Long.toHexString(t.getThreadId()) + " ("
						+ t.getThreadId() + ")" + " IP: "
						+ FormattingUtils.toHexStringAddr(t.getInstructionPointer()));
				out.println("    !stack " + t.getThreadId());
			}
		} catch (CorruptDataException e) {
			out.println(e.getMessage());
		}
	}

	@Override
	public void printHelp(PrintStream out) {
		out.println(HELP);
	}
}
