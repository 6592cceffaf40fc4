/*
 * Lists each thread of the dumped process with its ID in hex and decimal and its instruction
 * pointer, followed by a stack command that takes the decimal ID.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node6;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.osthread.IOSThread;
import com.ibm.j9ddr.node6.helpers.FormattingUtils;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;

@NativePlugin(version="6", pkg="node")
public class ThreadsCommand extends BaseNode6Command {
	
	private static final String CMD = "threads";
	private static final String HELP = "List all threads";
	
	/**
	 * @see com.ibm.java.diagnostics.idde.commands.ddr.node.node6.BaseNode6Command#BaseNode6Command()
	 */
	public ThreadsCommand() {
		super();
		addCommand(CMD, "", HELP);
	}

	@Override
	public void subrun(String command, String[] args) throws CommandException {

			try {
				// A CorruptDataException ends the listing: its message is printed after any
				// threads already shown, and no exception leaves the command.
				for (IOSThread thread : process.getThreads()) {
					out.println("Thread ID: 0x" + Long.toHexString(thread.getThreadId()) + " (" + thread.getThreadId() + ")" + 
							" IP: " + FormattingUtils.toHexStringAddr(thread.getInstructionPointer()) );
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
