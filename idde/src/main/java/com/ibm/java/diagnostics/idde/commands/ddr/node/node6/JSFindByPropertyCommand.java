/*
 * Implements the jsfindbyproperty command. It walks the V8 heap of the current isolate and prints
 * a !jsobject line for each JavaScript object whose own property names include the requested name.
 * The heap walker, the search name and the limit are kept in fields, so a later 'next' call
 * resumes the same walk where the previous call stopped. Each run collects at most maxCount
 * matches, then prints warnings about GC or unreadable objects, and a hint when the limit was
 * reached.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node6;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.node6.helpers.HeapObject;
import com.ibm.j9ddr.node6.helpers.JSObject;
import com.ibm.j9ddr.node6.iterators.HeapIterator;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.JSObjectPointer;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.Map;

@NativePlugin(version = "6", pkg = "node")
public class JSFindByPropertyCommand extends BaseNode6Command {

	public JSFindByPropertyCommand() {
		addCommand("jsfindbyproperty", "<property|next> [-l<limit>]", 
		"Find JavaScript objects with the specified property, with optional limit (default is " + DEFAULT_MAX_ICOUNT + ").");
	}

	private static final int DEFAULT_MAX_ICOUNT = 25;
	/**
	 * Kept between calls: a 'next' without -l reuses the limit of the previous call, while a new
	 * search without -l resets it to the default.
	 */
	private int maxCount = DEFAULT_MAX_ICOUNT;
	private final static String HELP =
			"Find JavaScript objects with the specified property, with optional limit (default is " + DEFAULT_MAX_ICOUNT + ").";
	//  Holds heap walker, if any.
	private HeapIterator walker;
	/**
	 * Kept across calls so that 'next' goes on matching the name given to the search that created
	 * walker.
	 */
	private String propertyToFind;
	
	public void subrun(String command, String [] args) throws CommandException {
		
		try {
			boolean next = false;
			boolean specifiedMax = false;

	        //  Check number of arguments received
			switch(args.length) {
	        case 1:
	            break;
	        case 2 :
	        case 3 :
	            //  Check second argument, if any
	            if (args[1].equals("-l") && args.length == 3) {
	                // Handles the split form '-l 10'. The joined form '-l10' is handled by the
	                // next branch, which drops the two-character prefix.
	                maxCount = Integer.parseInt(args[2]);
					specifiedMax = true;
	            } else if (args[1].startsWith("-l")) {
	                //  Get maximum number of objects to list
	                maxCount = Integer.parseInt(args[1].substring(2));
					specifiedMax = true;
	            } else {
	                out.println("Invalid 2nd argument, should start with \"-l\"");
	                return;
	            }
	            break;
	        default :
	            out.println("Invalid number of arguments");
	            super.run(command, new String [] { "?"}, ctx, out);
	            return;        
	        }
			

	        if (args[0].equals("next")) {
	            //  Handle "next" without a previous findbyproperty
				if(walker == null) {
	                out.println("Invalid argument: 'next', there is no search currently in progress.");
	                return;
	            }
	            next = true;
	        } else {
	            //  Find objects with the specified property
	            propertyToFind = args[0];

	        }

	        //  Check default isolate is running.
			IsolatePointer isolate = getIsolate();

	        // Only a new search replaces the walker. 'next' keeps the existing iterator, so
	        // scanning continues after the last object it returned.
	        if(!next) {
	            //  Create a heap walker
				walker = new HeapIterator(isolate.heap_());
				walker.init();
	            if(!specifiedMax) {
					maxCount = DEFAULT_MAX_ICOUNT; 
	            }
	        }

	        //  Walk the heap.
			HeapObjectPointer object = null;
			int icount = 0;
			boolean warning = false;

	        // This is a do-while, so at least one object is read even when maxCount is zero. The
	        // loop ends when the walker returns a null pointer or the match count reaches
	        // maxCount, and the walker is left in place for 'next'.
	        do {
	            object = walker.next();
				if(object.isNull()) {
	                break;
	            }  

	            //  See if this one is what we seek
				if(HeapObject.IsJSObject(object)) {
					JSObjectPointer jsop = JSObjectPointer.cast(object);
					// A MemoryFault while reading one object's properties only sets warning, and
					// the walk moves on to the next object.
					try {
						Map<String, Object> properties = JSObject.getProperties(jsop);
	
						// Property names are map keys, so an object matches at most once and
						// icount rises by at most one per object.
						for (String property : properties.keySet()) {
							if (property.equals(propertyToFind)) {
								icount++;
								out.println("!jsobject " + object.getHexAddress());
							}
						}
					} catch (MemoryFault fault) {
						//ignore -- can happen
						warning = true;
					}
				}
			} while(icount < maxCount);

	        //  Write summary
			if(walker.isInGC()) {
				out.println("Warning : some objects were skipped as it looks like GC was running");
				out.println();
			}

			if(walker.hasWarning() || warning) {
				out.println("Warning : not all heap objects were able to be walked due to missing or corrupt data");
				out.println();
			}

			// Reaching the limit does not prove that more matches exist. If the heap ends right
			// after the last match, the hint still appears, and the following 'next' prints 'No
			// objects found'.
			if(icount == maxCount) {
	            out.println();
				String firstOrNext = next ? "next " : "first ";
	            out.println("Displaying the " + firstOrNext + maxCount + " objects, to see more run: !jsfindbyproperty next");
	        }

	        if(icount == 0) {
	            out.println("No objects found");
	        }
		} catch (CorruptDataException e) {
			throw new CommandException(e);
		} catch (IsolateNotFoundException e) {
			throw new CommandException(e);
		}
	}

	public void printHelp(PrintStream out) {
        out.println(HELP);
    }
}
