/*
 * Implements jsconstructor, which takes one heap-object address and prints the debug name of its
 * constructor function. The constructor is read from the object's map, the map being taken from
 * the object's first field. An address that is not a heap object gets a suggestion to view it with
 * !hexdump instead. A zero address produces no output.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node10;

import com.ibm.j9ddr.node10.helpers.HeapObject;
import com.ibm.j9ddr.node10.helpers.JSFunction;
import com.ibm.j9ddr.node10.helpers.SMI;
import com.ibm.j9ddr.node10.helpers.SharedFunctionInfo;
import com.ibm.j9ddr.node10.helpers.StringHelper;
import com.ibm.j9ddr.node10.pointer.ObjectPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.JSFunctionPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.MapPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.StringPointer;
import com.ibm.j9ddr.node10.structure.ras.MapConstants;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;

/**
 * Implementation of the jsconstructor command
 */
@NativePlugin(version="10", pkg="node")
public class JSConstructorCommand extends BaseNode10Command {

private static final String HELP = "Display information about JavaScript constructor";

/**
 * Constructor
 */
	public JSConstructorCommand() {
		super();
		addCommand("jsconstructor", "<address>", HELP);
	}

	@Override
	public void printHelp(PrintStream out) {
		out.print(HELP);		
	}

	@Override
	public void subrun(String command, String[] args) throws CommandException {
		// Exactly one argument is accepted; zero or more than one prints an error followed by the
		// usage text.
		switch(args.length) {
		case 0 :
			out.println("Not enough arguments");
			super.run(command, new String[] {"?"}, ctx, out);
			break;
		case 1 :
			// Calls the private two-argument run, not the superclass run used for the usage text.
			run(command, args);
			break;
		default :
			out.println("Too many arguments");
			super.run(command, new String[] {"?"}, ctx, out);
			break;
		}
	}

	/**
	 * Prints the name of the constructor of the heap object at the given address
	 * 
	 * @param command the command invoked
	 * @param args the arguments, the first being the object address
	 * @throws CommandException
	 */
	private void run(String command, String[] args) throws CommandException {
		try {
			long address = NumberUtils.toLong(args[0]);
			// The parsed number is used directly as the object's address, with no search of the
			// heap.
			HeapObjectPointer ptr = HeapObjectPointer.cast(address);
			// A zero address skips all output silently.
			if(!ptr.isNull()) {
				if(HeapObject.isHeapObject(ptr)) {
					String constr =  "";
					// Field 0 of a heap object is read as its map pointer.
					MapPointer map = MapPointer.cast(SMI.READ_FIELD(ptr, 0));
					// The constructor is read from the map at the map's constructor offset.
					ObjectPointer constructor = ObjectPointer.cast(map).READ_FIELD((int) MapConstants.kConstructorOffset);
					if(constructor != null) {
						if(constructor.IsJSFunction()) {
							StringPointer name = SharedFunctionInfo.DebugName(JSFunction.shared(JSFunctionPointer.cast(constructor)));
							constr = StringHelper.toString(name).getData();
						}
					    // Any constructor that is not a JSFunction, or one with an empty debug
					    // name, prints "<anonymous>"; the empty default is kept only when
					    // READ_FIELD returns null.
					    if(constr.equals("")) {
					        constr = "<anonymous>";
					    }
					}
					out.println(constr);
				} else {
					// Non-heap addresses get a suggested !hexdump command for the same address.
					out.println("The specified address " + ptr.getHexAddress() + " does not represent an object on the heap");
					out.println("This address can be viewed with !hexdump " + ptr.getHexAddress());
				}
			}
		} catch (NumberUtilsException e) {
			out.println("Error : the parameter " + args[0] + " is not a valid number.");
		} catch (Exception e) {
			// Unparseable numbers get a plain message above, while every other failure is printed
			// and rethrown as CommandException.
			e.printStackTrace();
			throw new CommandException(e);
		}
	}
}
