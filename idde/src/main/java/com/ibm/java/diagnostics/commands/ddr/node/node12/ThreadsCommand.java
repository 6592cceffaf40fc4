/*
 * Implements the node 12 "threads" command. It lists every OS thread of the examined process with
 * its ID in hex and decimal, its instruction pointer, and a ready-to-type !stack command for that
 * thread.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node12;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.osthread.IOSThread;
import com.ibm.j9ddr.node12.helpers.FormattingUtils;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;

@NativePlugin(version="12", pkg="node")
public class ThreadsCommand extends BaseNode12Command {

	private static final String CMD = "threads";
	private static final String HELP = "List all threads";
	
	public ThreadsCommand() {
		super();
		addCommand(CMD, "", HELP);
	}
	
	public void subrun(String command, String[] args) throws CommandException {
		try {
			for (IOSThread thread : process.getThreads()) {
				out.println("Thread ID: 0x" + Long.toHexString(thread.getThreadId()) + " (" + thread.getThreadId() + ")" + " IP: " + FormattingUtils.toHexStringAddr(thread.getInstructionPointer()));
				out.println("    !stack " + thread.getThreadId());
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
