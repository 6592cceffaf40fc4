/*
 * Implements the "objtype" command: it parses one address and checks that it holds a heap object.
 * It then prints a type name from the instance-type table, with fallbacks for string types that
 * have no entry. Lookup failures are logged and rethrown as a CommandException.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node12;

import com.ibm.j9ddr.node12.helpers.FormattingUtils;
import com.ibm.j9ddr.node12.helpers.HeapObject;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node12.structure.ras.ObjectConstants;
import com.ibm.j9ddr.node12.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.node12.structure.v8.internal.StringRepresentationTag;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.logging.Level;

@NativePlugin(version = "12", pkg = "node")
public class ObjTypeCommand extends BaseNode12Command {
	private static final String CMD = "objtype";

	private final String help;

	public ObjTypeCommand() {
		help = "Show the type of object on the heap for the specified address";
		addCommand(CMD, "<address>", help);
	}

	@Override
	public void subrun(String command, String[] args) throws CommandException {
		switch (args.length) {
		case 1:
			try {
				long address = NumberUtils.toLong(args[0]);
				showObject(address, out);
			} catch (NumberUtilsException e) {
				out.println("Error : the parameter " + args[0] + " is not a valid number.");
			}
			break;
		default:
			out.println("Invalid number of arguments");
			// With any argument count other than one, a message is printed and the command is run
			// again with "?" to show its usage.
			super.run(command, new String[] { "?" }, ctx, out);
		}
	}

	private void showObject(long address, PrintStream out) throws CommandException {
		try {
			HeapObjectPointer ptr = HeapObjectPointer.cast(address);
			/*
			 * Check that the address contains an object
			 */
			if (!HeapObject.isHeapObject(ptr)) {
				out.println(FormattingUtils.toHexStringAddr(address) + " is not a valid object address");
				return;
			}
			long type = HeapObject.getInstanceType(ptr);
			// The table maps numeric instance types to names. A type with no entry yields null,
			// which triggers the string checks below.
			String name = (String) HeapObject.getInstanceTypes().get(type);
			/* check for strings */
			if (name == null) {
				// The representation bits selected by the mask identify cons strings. Any other
				// unnamed type below FIRST_NONSTRING_TYPE is reported as a plain String.
				if ((type & ObjectConstants.kStringRepresentationMask) == StringRepresentationTag.kConsStringTag) {
					/* a cons string */
					name = "Concatenated String";
				} else if (type < InstanceType.FIRST_NONSTRING_TYPE) {
					name = "String";
					/* might not catch all types of string */
				}
			}
			if (name == null) {
				// A type that is still unnamed is printed in hex so it can be compared with the
				// objtypes summary.
				out.println("The object has type " + FormattingUtils.toHexStringAddr(type) + ", but this was not recognised");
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
