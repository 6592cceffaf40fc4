/*
 * Implements the node 4 "array" command. It takes a single numeric address, confirms that the
 * address points at a V8 heap object, and prints the fixed array's elements as formatted by
 * FixedArrayBase.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node4;

import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.node4.helpers.FixedArrayBase;
import com.ibm.j9ddr.node4.helpers.FormattingUtils;
import com.ibm.j9ddr.node4.helpers.HeapObject;
import com.ibm.j9ddr.node4.helpers.StringHelper;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.logging.Level;

@NativePlugin(version="4", pkg="node")
public class ArrayCommand extends BaseNode4Command {
	private static final String CMD = "array";
	private final String help;
	
	public ArrayCommand() {
		super();
		help = "Display the elements of a fixed array at the specified address";
		addCommand(CMD, "<address>", help);
	}

	/**
	 * Exactly one argument is accepted, and a non-numeric value prints an error instead of
	 * throwing. Zero or several arguments print the usage through the base "?" handling.
	 */
	public void subrun(String command, String[] args) throws CommandException {
		switch (args.length) {
		case 0:
			out.println("Not enough arguments"); 
			super.run(command, new String[] { "?" }, ctx, out);
			break;
		case 1 :
			try {
				long address = NumberUtils.toLong(args[0]);
				showArray(address, out);
			} catch (NumberUtilsException e) {
				out.println("Error : the parameter " + args[0] + " is not a valid number.");
			}
			break;
		default :
			out.println("Too many arguments");
			super.run(command, new String[] { "?" }, ctx, out);
		}
	}

	private void showArray(long address, PrintStream out) throws CommandException {
		try {	
			HeapObjectPointer ptr = HeapObjectPointer.cast(address);
			if (!HeapObject.isHeapObject(ptr)) {
				out.println(FormattingUtils.toHexStringAddr(address) + " is not a valid object address");
				return;
			}
			// The pointer is replaced by HeapObject.getObjectType's result before printing, so
			// FixedArrayBase.print receives that value rather than the raw cast of the address.
			ptr = HeapObject.getObjectType(ptr);
			StringHelper.StringResult result = FixedArrayBase.print(ptr);
			out.print(result);
		} catch( MemoryFault fault ) {
			out.print(new StringHelper.StringResult("Unable to print array at " + NumberUtils.toHexString(address))
					+ " as it is located at a memory address not available in the core file.");
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CommandException(e);
		}
	}

	@Override
	public void printHelp(PrintStream out) {
		out.println(help);
	}
}
