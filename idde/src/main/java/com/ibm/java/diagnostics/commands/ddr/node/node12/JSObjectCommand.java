/*
 * Implements the jsobject command, which prints the named properties and indexed elements of a
 * JavaScript object at a user-supplied address in a Node 12 core dump. subrun checks the argument
 * count and delegates to run. run parses the address and the optional -v flag into the verbose
 * field and confirms that the address is a heap object before calling printObject. printObject
 * builds a StringResult, chooses between the dictionary and fast property layouts, and adds array
 * or function details by instance type. Where the code catches MemoryFault, unreadable memory is
 * reported inline instead of aborting.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node12;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.node12.helpers.HeapObject;
import com.ibm.j9ddr.node12.helpers.JSFunction;
import com.ibm.j9ddr.node12.helpers.JSObject;
import com.ibm.j9ddr.node12.helpers.SharedFunctionInfo;
import com.ibm.j9ddr.node12.helpers.StringHelper;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.JSFunctionPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.JSObjectPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.ObjectPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.SharedFunctionInfoPointer;
import com.ibm.j9ddr.node12.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.List;
import java.util.Map;

@NativePlugin(version = "12", pkg = "node")
public class JSObjectCommand extends BaseNode12Command {

	private static final String HELP = "Display JavaScript object details, with optional verbose output";

	public JSObjectCommand() {
		addCommand("jsobject", "<address>[-v]",
				"Display JavaScript object details, with optional verbose output");
	}

	/**
	 * Set on every run call from the second argument, so a previous invocation's flag never
	 * carries over.
	 */
	private boolean verbose = false;

	/**
	 * With zero arguments or more than two, a message is printed and the command's usage is shown
	 * through the base run with "?".
	 */
	public void subrun(String command, String[] args) throws CommandException {
		switch (args.length) {
		case 0:
			out.println("Not enough arguments");
			super.run(command, new String[] { "?" }, ctx, out);
			break;
		case 1:
		case 2:
			run(command, args);
			break;
		default:
			out.println("Too many arguments");
			super.run(command, new String[] { "?" }, ctx, out);

		}
	}

	private void run(String command, String[] args) throws CommandException {
		try {

			if (args.length == 2) {
				// Any second argument other than -v (case-insensitive) is accepted but leaves
				// verbose off.
				verbose = args[1].equalsIgnoreCase("-v");

			} else {
				verbose = false;
			}
			long address = NumberUtils.toLong(args[0]);
			HeapObjectPointer ptr = HeapObjectPointer.cast(address);
			// A zero address is silently ignored and nothing is printed.
			if (!ptr.isNull()) {
				if (HeapObject.isHeapObject(ptr)) {
					printObject(ptr);
				} else {
					out.println("The specified address "
							+ ptr.getHexAddress()
							+ " does not represent an object on the heap");
					out.println("This address can be viewed with !hexdump "
							+ ptr.getHexAddress());
				}
			}
		} catch (NumberUtilsException e) {
			// A malformed address is reported to the user. Every other exception is printed and
			// wrapped in CommandException.
			out.println("Error : the parameter " + args[0]
					+ " is not a valid number.");
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException(e);
		}
	}

	/**
	 * Each table row splits the helper's description at its first comma: the text before it
	 * becomes Value and the rest becomes More Information. For example, "A, B" gives Value "A" and
	 * More Information "B", and text without a comma fills only Value.
	 */
	private void printObject(HeapObjectPointer ptr) throws Exception {
		StringHelper.StringResult result = new StringHelper.StringResult();

		if (HeapObject.IsJSObject(ptr)) {
			long type = HeapObject.getInstanceType(ptr);

			JSObjectPointer jptr = JSObjectPointer.cast(ptr);

			try {
				// Dictionary mode reads properties with getProperties and fast mode with
				// getFastProperties. Both branches list elements the same way.
				if (!JSObject.hasFastProperties(jptr)) {
					Map<String, ObjectPointer> props = JSObject.getProperties(jptr);
					List<ObjectPointer> elements = JSObject.getElements(jptr);

					result.appendDataln("Object has dictionary (slow) properties");
					result.appendDataln("Number of properties : " + props.size());
					result.appendDataln("Number of elements : " + elements.size());

					BasicTable table = new BasicTable(new String[] { "Name", "Value", "More Information" });
					table.setColProperties(new int[] { 1, 2, 1 });

					for (String key : props.keySet()) {
						String msg = HeapObject.toString(props.get(key)).getData();
						int index = msg.indexOf(',');
						if (index == -1) {
							table.addRow(new Object[] { key, msg, "" });
						} else {
							table.addRow(new Object[] { key, msg.substring(0, index).trim(), msg.substring(index + 1).trim() });
						}
					}

					// Only the first 1000 elements are printed. An object with 2500 elements still
					// reports a count of 2500 but yields 1000 element rows.
					int max = (elements.size() < 1000 ? elements.size() : 1000);
					for (int i = 0; i < max; i++) {
						try {
							String msg = HeapObject.toString(elements.get(i)).getData();
							int index = msg.indexOf(',');
							if (index == -1)
								table.addRow(new Object[] { i, msg, "" });
							else
								table.addRow(new Object[] { i, msg.substring(0, index).trim(), msg.substring(index + 1).trim() });
						} catch (MemoryFault fault) {
							// An element that cannot be read is shown by its raw address instead
							// of failing the whole table.
							table.addRow(new Object[] { i, elements.get(i).getHexAddress(), "" });
						}
					}
					result.appendData(table.toString());

				} else {
					Map<String, ObjectPointer> props = JSObject.getFastProperties(jptr);
					List<ObjectPointer> elements = JSObject.getElements(jptr);

					// A fast-mode object with nothing to show gets a one-line message instead of
					// an empty table.
					if (props.size() != 0 || elements.size() != 0) {
						result.appendDataln("Object has fast properties");
						result.appendDataln("Number of descriptors : " + props.size() + "\n");
						result.appendDataln("Number of elements : " + elements.size() + "\n");

						BasicTable table = new BasicTable(new String[] { "Name", "Value", "More Information" });
						table.setColProperties(new int[] { 1, 2, 1 });

						keyloop:
						for (String key : props.keySet()) {
							// A <FAULT> key marks where reading the descriptors failed. It is
							// shown once across all columns, and the remaining keys are skipped.
							if (key.equals("<FAULT>")) {
								table.addRow(new Object[] { key, key, key });
								break keyloop;
							}
							try {
								String msg = HeapObject.toString(props.get(key)).getData();
								int index = msg.indexOf(',');
								if (index == -1) {
									table.addRow(new Object[] { key, msg, "" });
								} else {
									table.addRow(new Object[] { key, msg.substring(0, index).trim(), msg.substring(index + 1).trim() });
								}
							} catch (MemoryFault fault) {
								table.addRow(new Object[] { key, props.get(key).getHexAddress(), "" });
							}
						}

						int max = (elements.size() < 1000 ? elements.size() : 1000);
						for (int i = 0; i < max; i++) {
							try {
								String msg = HeapObject.toString(elements.get(i)).getData();
								int index = msg.indexOf(',');
								if (index == -1)
									table.addRow(new Object[] { i, msg, "" });
								else
									table.addRow(new Object[] { i, msg.substring(0, index).trim(), msg.substring(index + 1).trim() });
							} catch (MemoryFault fault) {
								table.addRow(new Object[] { i, elements.get(i).getHexAddress(), "" });
							}
						}

						result.appendData(table.toString());
					} else {
						result.appendDataln("Object has no properties or elements");
					}
				}
			} catch (MemoryFault fault) {
				// Catching here keeps the array and function sections below running even when the
				// properties cannot be read.
				result.appendDataln("Properties unavailable (the memory region containing the properties is not available in the core dump)");
			}
			// For JS arrays, the property output built above is replaced by the result of
			// printElements rather than appended to.
			if (type == InstanceType.JS_ARRAY_TYPE) {
				result = JSObject.printElements(JSObjectPointer.cast(ptr));
			}

			if (type == InstanceType.JS_FUNCTION_TYPE) {
				result.appendDataln("");
				result.appendDataln("Object is a function");
				result.appendDataln("");

				StringHelper.StringResult name = null;
				String source = null;

				// Name and source stay null if reading the shared function info faults, which
				// leads to the "No name" and "No source" messages below.
				try {
					SharedFunctionInfoPointer shptr = JSFunction.shared(JSFunctionPointer.cast(ptr));
					name = StringHelper.toString(SharedFunctionInfo.DebugName(shptr));
					source = SharedFunctionInfo.GetSourceCode(shptr);
				} catch (MemoryFault fault) {
				}

				if (name == null || name.equals("")) {
					result.appendDataln("No name available");
				} else {
					result.appendData("Name: ");
					result.append(name);
					result.appendDataln("");
				}

				result.appendDataln("");

				if (source == null) {
					result.appendDataln("No source available");
				} else {
					result.appendDataln("Source: ");
					result.appendDataln("");
					result.appendData(source);
				}
			}
		} else {
			result = new StringHelper.StringResult("The object at " + ptr.getHexAddress()
					+ " is not a JavaScript object");
		}
		// The data is always printed; the accumulated log is printed only with -v.
		out.print(result.getData());
		if (verbose) {
			out.println(result.getLog());
		}
	}

	@Override
	public void printHelp(PrintStream out) {
		out.println(HELP);
	}

}
