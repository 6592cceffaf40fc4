/*
 * Handles the objtype command, which takes one address, checks that it points to a heap object and
 * prints the name of the object's V8 instance type. The name comes from the helper's type table
 * first. When the table has no entry, the string representation bits and the first non-string type
 * bound are used to name string kinds. Exceptions during the lookup are logged and rethrown as a
 * CommandException.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node4;

import com.ibm.j9ddr.node4.helpers.FormattingUtils;
import com.ibm.j9ddr.node4.helpers.HeapObject;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node4.structure.ras.ObjectConstants;
import com.ibm.j9ddr.node4.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.node4.structure.v8.internal.StringRepresentationTag;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.logging.Level;

@NativePlugin(version = "4", pkg = "node")
public class ObjTypeCommand extends BaseNode4Command {
	private final String help;
	private final static String CMD = "objtype";
	
	public ObjTypeCommand()
	{
		help="Show the type of object on the heap for the specified address";
		addCommand(CMD, "<address>", help);
	}
	
	@Override
	public void subrun(String cmd, String[] args) throws CommandException {				
		// Any argument count other than one prints an error and reruns the command with "?" to
		// show its usage.
		switch (args.length) {
			case 1:
				try {
					// A value that NumberUtils cannot parse gives an error message rather than an
					// exception.
					long address = NumberUtils.toLong(args[0]);
						showObject(address, out);
				} catch (NumberUtilsException e) {
					out.println("Error : the parameter " + args[0] + " is not a valid number.");
				}
				break;

			default:
				out.println("Invalid number of arguments");
				super.run(cmd, new String[] {"?"}, ctx, out);
				break;
		}
	}
	
	private void showObject(long address, PrintStream out)
			throws CommandException {		
		try {
			HeapObjectPointer ptr = HeapObjectPointer.cast(address);
			if (!HeapObject.isHeapObject(ptr)) {
				out.println(FormattingUtils.toHexStringAddr(address) + " is not a valid object address");
				return;
			}
				
			long type = HeapObject.getInstanceType(ptr);
			String name = (String) HeapObject.getInstanceTypes().get(type);
			if (name == null) {
				// The representation bits are masked out; the cons tag marks a concatenated
				// string.
				if ((type & ObjectConstants.kStringRepresentationMask) == StringRepresentationTag.kConsStringTag) {
					name ="Concatenated String";
				} else if (type < InstanceType.FIRST_NONSTRING_TYPE) {
					name = "String"; // this could be wrong - it could be an external string
				}
			}
			
			if (name == null) {
				// The type is printed in hex so that an unknown value can be checked by hand.
				out.println("The object has type " + FormattingUtils.toHexStringAddr(type) + ", but this was not recognised");
			} 
			else {
				out.println("The type of object at " + FormattingUtils.toHexStringAddr(address) + " is " + name);
				}
			out.println("\nTo see all the known object types : !objtypes summary");
			}
		catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CommandException(e);
		}
	}
  	
	public void printHelp(PrintStream out) {
		out.println(help);
	}
	
}
