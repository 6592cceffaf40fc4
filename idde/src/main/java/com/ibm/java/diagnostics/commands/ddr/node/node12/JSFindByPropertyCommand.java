/*
 * Searches the V8 heap of the current isolate for JavaScript objects that own a property with a
 * given name, and prints a !jsobject line for each hit. A search walks the heap with a
 * HeapIterator held in a field and stops once the limit is reached, so a later "next" call
 * continues the same walk with the same property name. A fault in missing or corrupt memory skips
 * only the object being read, and is reported as a warning after the walk.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node12;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.node12.helpers.HeapObject;
import com.ibm.j9ddr.node12.helpers.JSObject;
import com.ibm.j9ddr.node12.iterators.HeapIterator;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.JSObjectPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.ObjectPointer;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.Map;

@NativePlugin( version = "12", pkg = "node" )
public class JSFindByPropertyCommand extends BaseNode12Command
{
	{
		// Registers the command name, usage and description when the command object is built.
		addCommand( "jsfindbyproperty", "<property|next> [-l<limit>]", "Find JavaScript objects with the specified property, with optional limit (default is " + DEFAULT_MAX_ICOUNT + ")." );
	}

	private static final int DEFAULT_MAX_ICOUNT = 25;
	/**
	 * Kept between calls, so a "next" call without -l reuses the limit of the search it continues.
	 */
	private int maxCount = DEFAULT_MAX_ICOUNT;

	private static final String HELP =
			"Find JavaScript objects with the specified property, with optional limit (default is " + JSFindByPropertyCommand.DEFAULT_MAX_ICOUNT + ").";

	/**
	 * The walker and the property name persist across calls and are replaced only when a new
	 * property is given, which lets "next" resume where the last call stopped.
	 */
	private HeapIterator walker;
	private String propertyToFind;

	@Override
	public void subrun( final String command, final String[] args ) throws CommandException
	{
		try {
			boolean next = false;
			boolean specifiedMax = false;

			switch (args.length) {
				case 1:
					/* no more args */
					break;
				case 2:
				case 3:
					// Accepts the limit either as a separate word, as in "-l 10", or joined to the
					// flag, as in "-l10".
					if ((args[1].equals("-l")) && (args.length == 3)) {
						/* -l limit count */
						maxCount = Integer.parseInt(args[2]);
						specifiedMax = true;
					} else if (args[1].startsWith("-l")) {
						/* -llimitcount */
						maxCount = Integer.parseInt(args[1].substring(2));
						specifiedMax = true;
					} else {
						out.println("Invalid 2nd argument, should start with \"-l\"");
						return;
					}
					break;
				default:
					out.println("Invalid number of arguments");
					super.run(command, new String[]{"?"}, ctx, out);
					return;
			}

			if (args[0].equals("next")) {
				// A walker exists only after an earlier call that was not "next".
				if (walker == null) {
					out.println("Invalid argument: 'next', there is no search currently in progress.");
					return;
				}
				next = true;
			} else {
				/* it's not "next", so assume it's the property to find */
				propertyToFind = args[0];
			}

			IsolatePointer isolate = getIsolate();
			if (!next) {
				// A fresh iterator starts at the beginning of the heap; without -l the limit goes
				// back to 25 rather than keeping one from an older search.
				walker = new HeapIterator(isolate.heap_());
				walker.init();
				if (!specifiedMax) {
					/* reset maxCount to default */
					maxCount = DEFAULT_MAX_ICOUNT;
				}
			}

			HeapObjectPointer object = null;

			int icount = 0;

			boolean warning = false;

			while(!(object = walker.next()).isNull()) {
				if (HeapObject.IsJSObject(object)) {
					JSObjectPointer jsop = JSObjectPointer.cast(object);
					try {
						// A MemoryFault here skips just this object, so the walk goes on and the
						// warning flag is set.
						Map<String, ObjectPointer> properties = JSObject.getProperties(jsop);
						for (String property : properties.keySet()) {
							if (property.equals(propertyToFind)) {
								++icount;
								out.println("!jsobject " + object.getHexAddress());
							}
						}
					} catch (MemoryFault e) {
						/* Ignore and continue */
						warning = true;
					}
				}
				// Stopping here leaves the walker after the last object examined, so the next call
				// picks up from that point; with a limit of 25, the 25th match ends this call.
				if (icount >= maxCount) {
					break;
				}
			}

			if (walker.isInGC()) {
				out.println("Warning : some objects were skipped as it looks like GC was running");
				out.println();
			}

			if (walker.hasWarning() || warning) {
				out.println("Warning : not all heap objects were able to be walked due to missing or corrupt data");
				out.println();
			}

			if (icount == maxCount) {
				out.println();
				String firstOrNext = next ? "next " : "first ";
				out.println("Displaying the " + firstOrNext + maxCount + " objects, to see more run: !jsfindbyproperty next");
			}

			if (icount == 0) {
				out.println("No objects found");
			}
		} catch (CorruptDataException e) {
			throw new CommandException(e);
		} catch (IsolateNotFoundException e) {
			throw new CommandException(e);
		}
	}

	@Override
	public void printHelp(final PrintStream out) {
		out.println( HELP );
	}
}
