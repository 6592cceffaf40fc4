/*
 * Implements the jsobjectsmatching command, which lists heap objects that share the V8 Map of a
 * given JS object. run parses the address and the optional -v and -full flags, then reads the
 * target's map address. It walks the isolate's heap with a HeapIterator held in a field and prints
 * a !jsobject line for each JS object whose map address is equal. Without -full the walk stops
 * after 100 matches. With -v, the map address, the target's properties and, when resolvable, its
 * constructor name follow the list.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node6;

import com.ibm.j9ddr.node6.helpers.FormattingUtils;
import com.ibm.j9ddr.node6.helpers.HeapObject;
import com.ibm.j9ddr.node6.helpers.JSObject;
import com.ibm.j9ddr.node6.iterators.HeapIterator;
import com.ibm.j9ddr.node6.pointer.ObjectPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.JSObjectPointer;
import com.ibm.j9ddr.node6.structure.ras.JSFunctionConstants;
import com.ibm.j9ddr.node6.structure.ras.MapConstants;
import com.ibm.j9ddr.node6.structure.ras.SharedFunctionInfoConstants;
import com.ibm.j9ddr.node6.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;

@NativePlugin(version = "6", pkg = "node")
public class JSObjectsMatchingCommand extends BaseNode6Command {

	private final static String HELP = "Print JavaScript objects that share the same Map as the object supplied.";

	/**
	 * Create a new instance of this class.
	 */
	public JSObjectsMatchingCommand() {
		addCommand("jsobjectsmatching", "<address> [-v] [-full]", HELP);
	}

	/**
	 * verbose and full are both recomputed on every run from the optional arguments.
	 */
	private boolean verbose = false;
	private boolean full = false;
	private HeapIterator walker;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void subrun(String command, String[] args) throws CommandException {
		switch (args.length) {
		case 0:
			out.println("Not enough arguments");
			super.run(command, new String[] { "?" }, ctx, out);
			break;
		case 1:
			run(command, args);
			break;
		case 2:
			run(command, args);
			break;
		case 3:
			run(command, args);
			break;
		default:
			out.println("Too many arguments");
			super.run(command, new String[] { "?" }, ctx, out);
			break;
		}
	}

	private void run(String command, String[] args) throws CommandException {
		try {
			// A single flag is matched against both -v and -full. With two flags either order
			// works, so '-full -v' and '-v -full' both set both flags; unrecognised flags are
			// ignored.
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
			// The target must be both a heap object and a JS object; otherwise only the !hexdump
			// hint is printed and the heap is not walked.
			if (HeapObject.isHeapObject(ptr)
					&& HeapObject.IsJSObject(ptr)) {
				Long mapAddress = HeapObject.getMapAddress(ptr);

				IsolatePointer isolate = getIsolate();
				walker = new HeapIterator(isolate.heap_());
				walker.init(); // required when using HeapIterator
				HeapObjectPointer object = null;
				// The loop ends when the iterator returns a null pointer or, without -full, once
				// 100 matches are printed. For example, 250 matches without -full show the first
				// 100 followed by the hint below.
				do {
					object = walker.next();
					if (!object.isNull()) {
						int itype = HeapObject.getInstanceType(object);
						// Only objects with an instance type at or above FIRST_JS_OBJECT_TYPE have
						// their map compared.
						if (itype >= InstanceType.FIRST_JS_OBJECT_TYPE) {
							long objectMapAddress = HeapObject.getMapAddress(object);
							// objectMapAddress is a primitive long, so == unboxes mapAddress and
							// compares values rather than references.
							if (objectMapAddress == mapAddress) {
								count++;
								out.println("!jsobject " + FormattingUtils.toHexStringAddr(object.getAddress()));
							}
						}
					} else {
						break;
					}
				} while (full || count < 100);
				// The hint is tied to count being exactly 100, the value at which the walk without
				// -full stops.
				if (count == 100) {
					out.println();
					out.println("Showing first 100 objects only. Run !jsobjectsmatching " + args[0] + " -full to see all objects.");
				}
				if (verbose) {
					out.println();
					out.println("Map address: " + FormattingUtils.toHexStringAddr(mapAddress));
					out.println();
					out.println(JSObject.printProperties(JSObjectPointer.cast(ptr)));

					// Print constructor of object
					ObjectPointer map = ObjectPointer.cast(HeapObjectPointer.cast(mapAddress));
					// The constructor is read from the object's Map at the Map's constructor offset. The
					// name is printed only if it resolves to a function whose SharedFunctionInfo
					// name is a string.
					ObjectPointer constructor = map.READ_FIELD((int)MapConstants.kConstructorOrBackPointerOffset);
					if (constructor.IsJSFunction()) {
						// check kSharedFunctionInfoOffset for function name
						// check if name is string
						ObjectPointer shinfo = constructor.READ_FIELD((int)JSFunctionConstants.kSharedFunctionInfoOffset);
						ObjectPointer constructor_name = shinfo.READ_FIELD((int)SharedFunctionInfoConstants.kNameOffset);
						if (constructor_name.IsString()) {
							out.println("Constructor: " + constructor_name.toString());
						}
					}
					out.println();
				}
			} else {
				out.println("The specified address " + ptr.getHexAddress() + " does not represent a JavaScript object");
				out.println("This address can be viewed with !hexdump " + ptr.getHexAddress());
			}
		} catch (NumberUtilsException e) {
			out.println("Error : the parameter " + args[0] + " is not a valid number.");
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
