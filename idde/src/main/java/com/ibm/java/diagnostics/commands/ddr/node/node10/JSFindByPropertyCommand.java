/*
 * Implements the jsfindbyproperty debugger command, which walks a Node.js V8 heap and prints a
 * !jsobject line for each JavaScript object that has a property with the given name. The heap
 * iterator, the property name and the limit are kept in fields between calls. A later "next" call
 * therefore resumes the same walk where the last one stopped, for up to another limit of matches.
 * Memory faults on single objects are counted as warnings rather than ending the walk.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node10;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.node10.helpers.HeapObject;
import com.ibm.j9ddr.node10.helpers.JSObject;
import com.ibm.j9ddr.node10.iterators.HeapIterator;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.JSObjectPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.ObjectPointer;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.Map;

@NativePlugin(version = "10", pkg = "node")
public class JSFindByPropertyCommand extends BaseNode10Command {

	private static final int DEFAULT_MAX_ICOUNT = 25;

	public JSFindByPropertyCommand() {
		addCommand("jsfindbyproperty", "<property|next> [-l<limit>]",
				HELP);
	}

	/**
	 * The limit survives between calls, so "next" without a -l option reuses the limit given for
	 * the current search.
	 */
	private int maxCount = DEFAULT_MAX_ICOUNT;

	private static final String HELP = "Find JavaScript objects with the specified property, with optional limit (default is 25).";

	/**
	 * Stays null until the first search starts; after that it keeps its place in the heap so that
	 * "next" can continue from it.
	 */
	private HeapIterator walker;
	private String propertyToFind;

	@Override
	public void subrun(String command, String[] args)
			throws CommandException {
		try {
			boolean next = false;
			boolean specifiedMax = false;

			switch (args.length) {
			case 2:
			case 3:
				// Accepts the limit either as a separate word ("-l 10", three arguments) or joined
				// to the flag ("-l10", two or three arguments); the third argument is ignored in
				// the joined form.
				if (args[1].equals("-l") && args.length == 3) {
					maxCount = Integer.parseInt(args[2]);
					specifiedMax = true;
				} else if (args[1].startsWith("-l")) {
					String limit = args[1].substring(2);
					maxCount = Integer.parseInt(limit);
					specifiedMax = true;
				} else {
					out.println("Invalid 2nd argument, should start with \"-l\"");
					return;
				}
				
				// Drop through on purpose to check property
			case 1:
				// "next" is valid only after an earlier search has created the walker; any other
				// word becomes the property name to search for.
				if (args[0].equals("next")) {
					if (walker == null) {
						out.println("Invalid argument: 'next', there is no search currently in progress.");
						return;
					} else {
						next = true;
					}
				} else {
					this.propertyToFind = args[0];
				}
				break;
			default:
				out.println("Invalid number of arguments");
				super.run(command, new String[] { "?" }, ctx, out);
				return;
			}

			IsolatePointer isolate = getIsolate();
			// A new search always restarts at the beginning of the heap, and the limit goes back
			// to 25 unless one was given this time.
			if (!next) {
				walker = new HeapIterator(isolate.heap_());
				walker.init();
				if (!specifiedMax) {
					maxCount = DEFAULT_MAX_ICOUNT;
				}
			}
			HeapObjectPointer object = null;
			int icount = 0;
			boolean warning = false;
			// Stops when the iterator returns a null pointer (end of heap) or when the limit is
			// reached; the next call picks up after the last object examined.
			do {
				object = walker.next();
				if (object.isNull()) {
					break;
				} else if (HeapObject.IsJSObject(object)) {
					JSObjectPointer jsop = JSObjectPointer.cast(object);
					try {
						Map<String, ObjectPointer> properties = JSObject
								.getProperties(jsop);
						// Property names are map keys and so are unique, which means each object
						// adds at most one match and the count stops exactly at the limit.
						for (String property : properties.keySet()) {
							if (property.equals(propertyToFind)) {
								icount++;
								out.println("!jsobject "
										+ object.getHexAddress());
							}
						}
					} catch (MemoryFault e) {
						// An object whose properties cannot be read is skipped, and a single
						// warning is printed after the walk.
						warning = true;
					}
				}
			} while ((icount < maxCount));

			if (walker.isInGC()) {
				out.println("Warning : some objects were skipped as it looks like GC was running");
				out.println();
			}
			if (walker.hasWarning() || warning) {
				out.println("Warning : not all heap objects were able to be walked due to missing or corrupt data");
				out.println();
			}

			// Reaching the limit means more matches may remain, so the user is told how to
			// continue.
			if (icount == maxCount) {
				out.println();
				String firstOrNext = next ? "next " : "first ";
				out.println("Displaying the " + firstOrNext + maxCount
						+ " objects, to see more run: !jsfindbyproperty next");
			}
			if (icount == 0) {
				out.println("No objects found");
				return;
			}

		} catch (CorruptDataException e) {
			throw new CommandException(e);
		} catch (IsolateNotFoundException e) {
			throw new CommandException(e);
		}
	}

	@Override
	public void printHelp(PrintStream out) {
		out.println(HELP);
	}

}
