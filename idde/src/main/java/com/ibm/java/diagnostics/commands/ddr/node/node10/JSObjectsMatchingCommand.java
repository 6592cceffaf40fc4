/*
 * Implements jsobjectsmatching, which lists JavaScript objects on the V8 heap that share the Map
 * of a given object. run parses the address and up to two flags in either order and checks that
 * the address is a JavaScript heap object. It then walks the heap, comparing each JavaScript
 * object's map address with the target's. Matches are printed as ready-to-run !jsobject commands,
 * capped at 100 unless -full is given. With -v it also prints the map address, the target's
 * properties and, when the map's constructor is a function with a string name, that name.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node10;

import com.ibm.j9ddr.node10.helpers.FormattingUtils;
import com.ibm.j9ddr.node10.helpers.HeapObject;
import com.ibm.j9ddr.node10.helpers.JSObject;
import com.ibm.j9ddr.node10.iterators.HeapIterator;
import com.ibm.j9ddr.node10.pointer.ObjectPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.JSObjectPointer;
import com.ibm.j9ddr.node10.structure.ras.JSFunctionConstants;
import com.ibm.j9ddr.node10.structure.ras.MapConstants;
import com.ibm.j9ddr.node10.structure.ras.SharedFunctionInfoConstants;
import com.ibm.j9ddr.node10.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;

@NativePlugin(version = "10", pkg = "node")
/**
 * List JavaScript objects that have the same map as the specified object
 */
public class JSObjectsMatchingCommand extends BaseNode10Command {

	private static final String HELP = "Print JavaScript objects that share the same Map as the object supplied.";

	public JSObjectsMatchingCommand() {
		addCommand(
				"jsobjectsmatching",
				"<address> [-v] [-full]",
				HELP);
	}

	@Override
	public void subrun(String command, String[] args) throws CommandException {

		// One to three arguments are processed; zero or more than three prints a message and
		// re-runs the command through the base class with ?.
		switch(args.length) {

		case 0:
			out.println("Not enough arguments");
			super.run(command,  new String[]{"?"}, ctx, out);
			break;
		case 1:
		case 2:
		case 3:
			run(command, args);
			break;
		default:
			out.println("Too many arguments");
			super.run(command,  new String[]{"?"}, ctx, out);
			break;
		}

	}

	/**
	 * The verbose and full flags are reassigned on every run, and walker is rebuilt for each
	 * search, so no state carries between invocations.
	 */
	private boolean verbose = false;
	private boolean full = false;
	private HeapIterator walker;

	/**
	 * Retrieves the parameters from the command line entered.
	 */
	private void run(String command, String[] args) throws CommandException
	{
		try {
			// With two arguments only the single flag position is checked, so it sets at most one
			// of verbose or full. With three, either flag may appear in either position; e.g.
			// "addr -full -v" sets both.
			if (args.length == 2) {
				verbose = args[1].equalsIgnoreCase("-v") ;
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
				// Boxed Long; the comparison with the primitive objectMapAddress below unboxes it,
				// so values rather than references are compared.
				Long mapAddress = HeapObject.getMapAddress(ptr);

				IsolatePointer isolate = getIsolate();
				walker = new HeapIterator(isolate.heap_());
				walker.init();

				HeapObjectPointer object = null;
				do {
					object = walker.next();
					if (object.isNull()) {
						break;
					}
					int itype = HeapObject.getInstanceType(object);
					// Only instance types from FIRST_JS_OBJECT_TYPE upward are compared by map;
					// lower types are skipped without reading their map.
					if (itype >= InstanceType.FIRST_JS_OBJECT_TYPE) {
						long objectMapAddress = HeapObject.getMapAddress(object);
						if (objectMapAddress == mapAddress) {
							count++;
							out.println("!jsobject " + FormattingUtils.toHexStringAddr(object.getAddress()));
						}
					}
				} while (full || count < 100);
				
				// Reaching exactly 100 matches is treated as a truncated listing, and the user is
				// told how to request the full list.
				if (count == 100) {
					out.println();
					out.println("Showing first 100 objects only. Run !jsobjectsmatching " + args[0] + " -full to see all objects.");
				}

				if (verbose) {					
					out.println();
					out.println("Map address: " + FormattingUtils.toHexStringAddr(mapAddress));
					out.println();
					out.println(JSObject.printProperties(JSObjectPointer.cast(ptr)));
					
					
					// Reads the constructor field from the map and follows it to its shared
					// function info and that info's name field only if it is a function; a name
					// that is not a string is not printed.
					ObjectPointer map = ObjectPointer.cast(HeapObjectPointer.cast(mapAddress));
					ObjectPointer constructor = map.READ_FIELD((int)MapConstants.kConstructorOffset);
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
				// Both non-heap addresses and heap objects that are not JavaScript objects land
				// here with a !hexdump suggestion.
				out.println("The specified address " + ptr.getHexAddress() +  " does not represent a JavaScript object"); //$NON-NLS-1$ //$NON-NLS-2$
				out.println("This address can be viewed with !hexdump " + ptr.getHexAddress()); //$NON-NLS-1$
			}
		} catch (NumberUtilsException e) {
			out.println("Error : the parameter " + args[0] + " is not a valid number."); //$NON-NLS-1$ //$NON-NLS-2$

		} catch (Exception e){
			e.printStackTrace();
			throw new CommandException(e);
		}
	}



	@Override
	public void printHelp(PrintStream out) {
		out.println(HELP);
	}


}
