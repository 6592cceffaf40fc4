/*
 * Implements the jsobjectsmatching command. Given the address of a JavaScript object, it walks the
 * Node 12 heap and prints a !jsobject line for every JS object whose Map address equals that
 * object's. run parses the address and the optional -v and -full flags into fields and builds a
 * new HeapIterator over the isolate's heap on each call. Output stops after 100 matches unless
 * -full is given. The -v flag adds the map address, the object's properties and, when readable,
 * its constructor's name.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node12;

import com.ibm.j9ddr.node12.helpers.FormattingUtils;
import com.ibm.j9ddr.node12.helpers.HeapObject;
import com.ibm.j9ddr.node12.helpers.JSObject;
import com.ibm.j9ddr.node12.iterators.HeapIterator;
import com.ibm.j9ddr.node12.pointer.ObjectPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.JSObjectPointer;
import com.ibm.j9ddr.node12.structure.ras.JSFunctionConstants;
import com.ibm.j9ddr.node12.structure.ras.MapConstants;
import com.ibm.j9ddr.node12.structure.ras.SharedFunctionInfoConstants;
import com.ibm.j9ddr.node12.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;

@NativePlugin(version = "12", pkg = "node")
public class JSObjectsMatchingCommand extends BaseNode12Command {

	private static final String HELP = "Print JavaScript objects that share the same Map as the object supplied.";

	public JSObjectsMatchingCommand() {
		addCommand("jsobjectsmatching", "<address> [-v] [-full]",
				"Print JavaScript objects that share the same Map as the object supplied.");
	}

	private boolean verbose = false;
	private boolean full = false;
	/**
	 * Recreated and initialised in run for each invocation.
	 */
	private HeapIterator walker;

	/**
	 * Accepts one to three arguments; any other count prints usage through the base run with "?".
	 */
	public void subrun(String command, String[] args) throws CommandException {
		switch (args.length) {
		case 0:
			out.println("Not enough arguments");
			super.run(command, new String[] { "?" }, ctx, out);
			break;
		case 1:
		case 2:
		case 3:
			run(command, args);
			break;
		default:
			out.println("Too many arguments");
			super.run(command, new String[] { "?" }, ctx, out);
		}
	}

	private void run(String command, String[] args) throws CommandException {
		try {
			// Flags may appear in either order in the second and third positions, and unrecognised
			// words are ignored. For example, "addr -full -v" sets both flags.
			if (args.length == 2) {
				verbose = args[1].equalsIgnoreCase("-v");
				full = args[1].equalsIgnoreCase("-full");
			} else if (args.length == 3) {
				verbose = args[1].equalsIgnoreCase("-v") || args[2].equalsIgnoreCase("-v");
				full = args[1].equalsIgnoreCase("-full") || args[2].equalsIgnoreCase("-full");
			} else {
				full = false;
				verbose = false;
			}
			
			long address = NumberUtils.toLong(args[0]);
			HeapObjectPointer ptr = HeapObjectPointer.cast(address);
			int count = 0;
			if (HeapObject.isHeapObject(ptr) && HeapObject.IsJSObject(ptr)) {
				Long mapAddress = HeapObject.getMapAddress(ptr);
				IsolatePointer isolate = getIsolate();
				walker = new HeapIterator(isolate.heap_());
				walker.init();
				HeapObjectPointer object = null;
				// The scan ends when the walker returns a null object, or after the 100th match
				// unless full is set. Without -full, the 100th match ends the walk even if more
				// objects match.
				do {
					object = walker.next();

					if (object.isNull()) {
						break;
					}

					int itype = HeapObject.getInstanceType(object);

					// Only instance types at or above FIRST_JS_OBJECT_TYPE are compared against
					// the target map.
					if (itype >= InstanceType.FIRST_JS_OBJECT_TYPE) {
						long objectMapAddress = HeapObject.getMapAddress(object);
						// mapAddress is unboxed here, so the two addresses are compared by numeric
						// value.
						if (objectMapAddress == mapAddress) {
							count++;
							out.println("!jsobject "
									+ FormattingUtils.toHexStringAddr(object
											.getAddress()));
						}
					}
				} while (full || count < 100);
				
				// Printed whenever exactly 100 matches were counted.
				if (count == 100) {
					out.println();
					out.println("Showing first 100 objects only. Run !jsobjectsmatching " + args[0] + " -full to see all objects.");
				}

				if (verbose) {
					out.println();
					out.println("Map address: " + FormattingUtils.toHexStringAddr(mapAddress));
					out.println();
					out.println(JSObject.printProperties(JSObjectPointer.cast(ptr)));
					// The constructor is read from the object's Map, and its name from the
					// constructor's shared function info.
					ObjectPointer map = ObjectPointer.cast(HeapObjectPointer.cast(mapAddress));
					ObjectPointer constructor = map.READ_FIELD((int) MapConstants.kConstructorOffset);
					// Each step checks the type before reading further, so nothing is printed if
					// the constructor is not a function or its name is not a string.
					if (constructor.IsJSFunction()) {
						ObjectPointer shinfo = constructor.READ_FIELD((int)JSFunctionConstants.kSharedFunctionInfoOffset);
						ObjectPointer constructor_name = shinfo.READ_FIELD((int)SharedFunctionInfoConstants.kNameOffset);
						if (constructor_name.IsString()) {
							out.println("Constructor: " + constructor_name.toString());
						}
					}
					out.println();
				}

			} else {
				out.println("The specified address " + ptr.getHexAddress()
						+ " does not represent a JavaScript object");
				out.println("This address can be viewed with !hexdump "
						+ ptr.getHexAddress());
			}
		} catch (NumberUtilsException e) {
			out.println("Error : the parameter " + args[0]
					+ " is not a valid number.");
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException(e);
		}
	}

	@Override
	public void printHelp(PrintStream out) {
		out.println(HELP);
	}

}
