/*
 * Implements objtype, which parses one address argument, checks that it points to a heap object
 * and prints the name of its instance type. Types missing from the known-type table fall back to
 * string tag tests.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node10;

import com.ibm.j9ddr.node10.helpers.FormattingUtils;
import com.ibm.j9ddr.node10.helpers.HeapObject;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node10.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.node10.structure.v8.internal.StringRepresentationTag;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.logging.Level;

/**
 * Show the type of the heap object at a given address
 *
 */
@NativePlugin(version="10", pkg="node")
public class ObjTypeCommand extends BaseNode10Command {
	private static final String CMD = "objtype";
	
	private final String help;
	
	public ObjTypeCommand() {
		help =
			  "Show the type of object on the heap for the specified address";
		addCommand(CMD, "<address>", help);
	}

	@Override
	public void subrun(String command, String[] args) throws CommandException {
		// Exactly one argument is accepted. Any other count prints an error and then the command's
		// usage, by rerunning it with "?".
		switch (args.length) {
		case 1:
			try {
				// A string that NumberUtils cannot parse produces an error message instead of an
				// exception.
				long address = NumberUtils.toLong(args[0]);
				showObject(address, out);
				
			} catch (NumberUtilsException e) {
				out.println("Error : the parameter " + args[0] + " is not a valid number.");
			}
			break;
		default:
			out.println("Invalid number of arguments");
			super.run(command, new String[] { "?" }, ctx, out);
			break;		
		}
	}	
	
	private void showObject(long address, PrintStream out) throws CommandException {
		try {
			HeapObjectPointer ptr = HeapObjectPointer.cast(address);
			if (!HeapObject.isHeapObject(ptr)) {
				out.println(FormattingUtils.toHexStringAddr(address) + " is not a valid object address");
				return;
			}
			
			long type = HeapObject.getInstanceType(ptr);
			String name = (String) HeapObject.getInstanceTypes().get(type);
			if (name == null) {
				// When the table has no name, the low two bits of the type are compared with the
				// cons-string tag, and a match gives "Concatenated String". Otherwise any value
				// below FIRST_NONSTRING_TYPE counts as a plain string.
				if ((type & 3L) == StringRepresentationTag.kConsStringTag) {
					name = "Concatenated String";
				} else if (type < InstanceType.FIRST_NONSTRING_TYPE) {
					name = "String";
				}
			}
			if (name == null) {
				// An unrecognised type is still reported, with its raw value in hex.
				out.println("The object has type " + NumberUtils.toHexString(type) + ", but this was not recognised");
			} else {
				out.println("The type of object at " + FormattingUtils.toHexStringAddr(address) + " is " + name);
			}
			out.println("\nTo see all the known object types : !objtypes summary");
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
