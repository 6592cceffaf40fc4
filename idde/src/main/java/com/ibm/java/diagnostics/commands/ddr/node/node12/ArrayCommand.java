/*
 * Implements the array command, which takes exactly one address, checks that a heap object lives
 * there, and prints what FixedArrayBase.print renders for it. subrun validates the argument count
 * and parses the number. showArray does the heap lookup and turns failures into either a message
 * or a CommandException.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node12;

import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.node12.helpers.FixedArrayBase;
import com.ibm.j9ddr.node12.helpers.FormattingUtils;
import com.ibm.j9ddr.node12.helpers.HeapObject;
import com.ibm.j9ddr.node12.helpers.StringHelper;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.logging.Level;

@NativePlugin (version="12", pkg="node")
public class ArrayCommand extends BaseNode12Command {
	private static final String CMD = "array";
	private final String help = "Display the elements of a fixed array at the specified address";
	
	public ArrayCommand() {
		super();
		addCommand(CMD,"<address>", help);
	}

	@Override
	public void subrun(String verb, String[] args) throws CommandException {
		// Zero or several arguments print a message followed by the usage, obtained by calling the
		// base run with "?".
		switch (args.length) {
			case 0:
				out.println("Not enough arguments");
				super.run(verb, new String[]{"?"}, ctx, out);
				break;
			case 1:
				try {
					long address = NumberUtils.toLong(args[0]);
					showArray(address, out);
				} catch (NumberUtilsException e) {
					out.println("Error : the parameter " + args[0] + " is not a valid number.");
				}
				break;
			default: 
				out.println("Too many arguments");
				super.run(verb, new String[]{"?"}, ctx, out);
				break;
		}
	}

	private void showArray(long address, PrintStream out) throws CommandException {
		try {
			HeapObjectPointer ptr = HeapObjectPointer.cast(address);
			if (! HeapObject.isHeapObject(ptr)) {
				out.println(FormattingUtils.toHexStringAddr(address) + " is not a valid object address");
				return;
			} else {
				// The pointer passed to print is the one returned by getObjectType, not the
				// address as given.
				ptr = HeapObject.getObjectType(ptr);
			}
			
			StringHelper.StringResult result = FixedArrayBase.print(ptr);
			out.print(result);
    	} catch (MemoryFault mf) {
    		out.print(new StringHelper.StringResult("Unable to print array at " + NumberUtils.toHexString(address)) + " as it is located at a memory address not available in the core file.");
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CommandException(e);
		}
	}

	public void printHelp(PrintStream out) {
		out.println(help);
	}
}
