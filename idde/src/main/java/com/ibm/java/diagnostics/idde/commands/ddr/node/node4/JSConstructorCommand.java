/*
 * Implements the "jsconstructor" command, which prints the constructor name of the heap object at
 * a given address. The command reads the object's map, then the map's constructor-or-back-pointer
 * field. When that field holds a JSFunction, the function's debug name is printed. subrun only
 * checks the argument count and then delegates to the private run.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node4;

import com.ibm.j9ddr.node4.helpers.HeapObject;
import com.ibm.j9ddr.node4.helpers.JSFunction;
import com.ibm.j9ddr.node4.helpers.SMI;
import com.ibm.j9ddr.node4.helpers.SharedFunctionInfo;
import com.ibm.j9ddr.node4.helpers.StringHelper;
import com.ibm.j9ddr.node4.pointer.ObjectPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.JSFunctionPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.MapPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.StringPointer;
import com.ibm.j9ddr.node4.structure.ras.HeapObjectConstants;
import com.ibm.j9ddr.node4.structure.ras.MapConstants;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;

/**
 * Print the constructor name of a JavaScript object on the heap
 */
@NativePlugin(version = "4", pkg = "node")
public class JSConstructorCommand extends BaseNode4Command {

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
		// Exactly one address is accepted; zero or several arguments print usage via "?".
		switch (args.length) {
			case 0:
				out.println("Not enough arguments");
				super.run(command, new String[] { "?" }, ctx, out);
				break;
			case 1:
				run(command,args);
				break;
			default:
				out.println("Too many arguments");
				super.run(command, new String[] { "?" }, ctx, out);
				break;
		}
	}

	private void run(String command, String[] args) throws CommandException {
		try {
			long address = NumberUtils.toLong(args[0]);
			HeapObjectPointer ptr = HeapObjectPointer.cast(address);
				// A null address produces no output at all.
				if (!ptr.isNull()) {
					if (HeapObject.isHeapObject(ptr)) {

						/* Extract the constructor information */
						
						String constr = "";
	
						// The map pointer is read from the object's kMapOffset field.
						MapPointer map = MapPointer.cast(SMI.READ_FIELD(ptr, HeapObjectConstants.kMapOffset));
	
						// This field may hold a constructor or a back pointer; only a JSFunction
						// yields a name.
						ObjectPointer constructor = ObjectPointer.cast(map).READ_FIELD((int) MapConstants.kConstructorOrBackPointerOffset);
				
						if (constructor != null) {
							if(constructor.IsJSFunction()) {
								StringPointer name = SharedFunctionInfo.DebugName(JSFunction.shared(JSFunctionPointer.cast(constructor)));
								constr=StringHelper.toString(name).getData();
							}
							// A non-function value, or a function whose debug name is empty,
							// prints "<anonymous>".
							if(constr.equals("")){
								constr="<anonymous>";
							}
						} 
						// When the field read is null, constr is still "", so an empty line is
						// printed.
						out.println(constr);
						
					} else {
						out.println("The specified address " + ptr.getHexAddress() + " does not represent an object on the heap");
						// Addresses outside the heap are pointed to !hexdump for raw inspection.
						out.println("This address can be viewed with !hexdump " + ptr.getHexAddress());
					}
				}
		}  catch (NumberUtilsException e) {
			out.println("Error : the parameter " + args[0] + " is not a valid number.");
		} catch (Exception e) {
			e.printStackTrace();
			// Failures other than a bad number are wrapped in a CommandException.
			throw new CommandException(e);
		}
	}
}
