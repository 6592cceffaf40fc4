/*
 * Implements the node6 "array" command, which takes one numeric address, checks that it is a V8
 * heap object, and prints the fixed array there using FixedArrayBase.print. Argument and number
 * errors print a message, and an address outside the core's memory prints a notice. Other failures
 * are logged and rethrown as CommandException.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node6;

import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.node6.helpers.FixedArrayBase;
import com.ibm.j9ddr.node6.helpers.FormattingUtils;
import com.ibm.j9ddr.node6.helpers.HeapObject;
import com.ibm.j9ddr.node6.helpers.StringHelper;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.logging.Level;

@NativePlugin(version = "6", pkg = "node")
public class ArrayCommand extends BaseNode6Command {
	private final static String CMD = "array";
	private final String help;

	public ArrayCommand() {
		help = "Display the elements of a fixed array at the specified address";
		addCommand(CMD, "<address>", help);
	}

	public void subrun(String command, String[] args) throws CommandException {

		// Exactly one argument is accepted; zero or more than one prints a message and then the
		// help, through the "?" argument.
		switch (args.length) {
		case 0:
			out.println("Not enough arguments");
			super.run(command, new String[] { "?" }, ctx, out);
			return;
		case 1:
			try {
				long address = NumberUtils.toLong(args[0]);
				showArray(address, this.out);
			}
			catch(NumberUtilsException nfe) {
				out.println("Error : the parameter " + args[0] + " is not a valid number.");
			}
			return;
		default:
			out.println("Too many arguments");
			super.run(command, new String[] { "?" }, ctx, out);
			return;
		}
	}

	private void showArray(long address, PrintStream out)
			throws CommandException {
		try {
			HeapObjectPointer ptr = HeapObjectPointer.cast(address);

			if ( ! HeapObject.isHeapObject(ptr)) {
				out.println(FormattingUtils.toHexStringAddr(address) + " is not a valid object address");
				return;
			}
			
			// The print routine gets the pointer returned by getObjectType, not the address as
			// given.
			ptr = HeapObject.getObjectType(ptr);
			

			StringHelper.StringResult str = FixedArrayBase.print(ptr);

			out.print(str);

		} catch (MemoryFault t) {
			out.print( new StringHelper.StringResult("Unable to print array at " + NumberUtils.toHexString(address))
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
