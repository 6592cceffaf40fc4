/*
 * Prints the name of the constructor for a single V8 heap object given by its address. subrun
 * checks the argument count and passes exactly one argument to the private run overload. That
 * method parses the address, confirms it is a heap object, reads the object's map, and reads the
 * constructor slot from the map. When the constructor is a JS function, its debug name is printed;
 * an empty name is printed as <anonymous>.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node12;

import com.ibm.j9ddr.node12.helpers.HeapObject;
import com.ibm.j9ddr.node12.helpers.JSFunction;
import com.ibm.j9ddr.node12.helpers.SMI;
import com.ibm.j9ddr.node12.helpers.SharedFunctionInfo;
import com.ibm.j9ddr.node12.helpers.StringHelper;
import com.ibm.j9ddr.node12.pointer.ObjectPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.JSFunctionPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.MapPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.StringPointer;
import com.ibm.j9ddr.node12.structure.ras.HeapObjectConstants;
import com.ibm.j9ddr.node12.structure.ras.MapConstants;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;

@NativePlugin(version = "12", pkg= "node")
public class JSConstructorCommand extends BaseNode12Command {

	private static final String HELP = "Display information about JavaScript constructor";

	public JSConstructorCommand() {
		addCommand("jsconstructor", "<address>", HELP);
	}

	@Override
	public void printHelp(PrintStream out) {
		out.print(HELP);
	}

	@Override
	public void subrun(String command, String[] args) throws CommandException {
		// Zero arguments or more than one argument print a message and then the command syntax, by
		// running the base command with "?".
		switch(args.length)
		{
			case 0: out.println("Not enough arguments");
			super.run(command, new String[]{"?"}, ctx, out);
			break;
			// Calls the private two-argument overload below, not the base class run.
			case 1: run(command, args);
			break;
			default:
				out.println("Too many arguments");
				super.run(command, new String[]{"?"}, ctx, out);
				break;
			}
	}
	
	private void run(String command, String[] args) throws CommandException {
		
		try {
			//retrieve the address of the object
			long address = NumberUtils.toLong(args[0]);
			
			//get the pointer for this heap address
			HeapObjectPointer ptr = HeapObjectPointer.cast(address);
			
			// An address of zero prints nothing at all.
			if (!ptr.isNull()) {
				// 1) verify that it really is an object
				if (!HeapObject.isHeapObject(ptr))
				{	
					out.println(new StringBuilder("The specified address ").append(ptr.getHexAddress()).append(" does not represent an object on the heap").toString());
					out.println(new StringBuilder("This address can be viewed with !hexdump ").append(ptr.getHexAddress()).toString());
				}
				else
				{
					// 2) get the MapPointer of the object
					MapPointer map = MapPointer.cast(SMI.READ_FIELD(ptr, HeapObjectConstants.kMapOffset));
					// The constructor is read from the object's map, not from the object itself.
					ObjectPointer constructor = ObjectPointer.cast(map).READ_FIELD((int) MapConstants.kConstructorOffset);
					String constr = "";
					if (constructor != null) {
						// A constructor that is not a JS function leaves the name empty, so it is
						// printed as <anonymous>.
						if (constructor.IsJSFunction()) {
							StringPointer name = SharedFunctionInfo.DebugName(JSFunction.shared(JSFunctionPointer.cast(constructor)));
							constr = StringHelper.toString(name).getData();
						}
						if (constr.equals("")) constr = "<anonymous>";
					}
					out.println(constr);
				}
			}
		} catch (NumberUtilsException e) {
			// Only the number parse failure is reported as plain output; any other exception is
			// printed and rethrown as a CommandException.
			out.println(new StringBuilder("Error : the parameter ").append(args[0]).append(" is not a valid number.").toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException(e);
		}
	}
}
