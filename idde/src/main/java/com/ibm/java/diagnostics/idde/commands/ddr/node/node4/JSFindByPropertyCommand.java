/*
 * Searches the V8 heap in the dump for JavaScript objects that have a property with a given name,
 * and prints a !jsobject command for each match. The heap walk uses a HeapIterator held in a
 * field. A later "next" run therefore resumes the same walk with the stored property name instead
 * of starting over. Each run stops after maxCount matches or when the iterator returns a null
 * pointer. It then prints GC and corrupt-data warnings and a hint on how to continue.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node4;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.node4.helpers.HeapObject;
import com.ibm.j9ddr.node4.helpers.JSObject;
import com.ibm.j9ddr.node4.iterators.HeapIterator;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.JSObjectPointer;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;

@NativePlugin(version="4", pkg="node")
public class JSFindByPropertyCommand extends BaseNode4Command {
	/**
	 * Limit used when a new search gives no -l option.
	 */
	private static final int DEFAULT_MAX_ICOUNT = 25;
	public JSFindByPropertyCommand() {
		super();
	
		addCommand("jsfindbyproperty", "<property|next> [-l<limit>]", "Find JavaScript objects with the specified property, with optional limit (default is 25).");
	}
	
	/**
	 * Kept between runs: "next" without -l reuses the previous limit, while a new search without
	 * -l resets it to DEFAULT_MAX_ICOUNT.
	 */
	private int maxCount = DEFAULT_MAX_ICOUNT;
	private static final String HELP = "Find JavaScript objects with the specified property, with optional limit (default is 25).";
	
	/**
	 * Null until the first search; its position is where "next" continues from.
	 */
	private HeapIterator walker;
	private String propertyToFind;
	
	@Override
	public void subrun(String command, String[] args) throws CommandException {
		try {
			boolean next = false;
			boolean specifiedMax = false;
			// The property (or "next") comes first, then an optional limit written joined as
			// "-l10" or split as "-l" "10"; any other argument count prints usage.
			switch(args.length){
			case 1:
				//no need to do anything
				break;
			case 2:
			case 3:
				if(args[1].equals("-l") && args.length==3) {
					maxCount = Integer.parseInt(args[2]);
					specifiedMax = true;
				}else if(args[1].startsWith("-l")){
					maxCount = Integer.parseInt(args[1].substring(2));
					specifiedMax = true;
				} else{
					out.println("Invalid 2nd argument, should start with \"-l\"");
					return;
				}
				break;
			default:
				out.println("Invalid number of arguments");
				super.run(command, new String[]{"?"}, ctx, out);
				return;
			}
			
			// "next" needs an earlier search in this command instance, and it reuses that search's
			// propertyToFind and walker.
			if(args[0].equals("next")){
				if(walker == null){
					out.println("Invalid argument: 'next', there is no search currently in progress.");
					return;
				}
				next = true;
				
			}else {
				propertyToFind = args[0];
			}
			
			IsolatePointer isolate = getIsolate();
			// A new search restarts the heap walk from the beginning.
			if(!next){
				walker = new HeapIterator(isolate.heap_());
				walker.init();
				if(!specifiedMax) {
					maxCount = DEFAULT_MAX_ICOUNT;
				}
			}
			HeapObjectPointer object = null;
			int icount = 0;
		
			boolean warning = false;
			// At least one object is read; the loop ends at the end of the heap (null pointer) or
			// when icount reaches maxCount, leaving walker just past the last match for "next".
			do {
				
				object = walker.next();
				
				if(object.isNull()){
					break;
				}
				// Only JS objects have named properties to check; other heap objects are passed
				// over without output.
				if (HeapObject.IsJSObject(object)) {
					JSObjectPointer jsop = JSObjectPointer.cast(object);
					try {
						Map<String, Object> properties = JSObject.getProperties(jsop);
						for (Iterator<String> iterator = properties.keySet().iterator(); iterator.hasNext();){
							String property = iterator.next();
							// Property names are map keys, so an object matches at most once and
							// adds one to icount.
							if(property.equals(propertyToFind)){
								icount++;
								out.println("!jsobject "+object.getHexAddress());
							}
						}
						
					}
					catch(MemoryFault fault) {
						// A fault while reading one object's properties skips only that object;
						// the walk continues and a warning is printed at the end.
						warning = true;
					}
				}
				
			}while(icount < maxCount);
			
			if(walker.isInGC()){
				out.println("Warning : some objects were skipped as it looks like GC was running");
				out.println();
			}
			
			if(walker.hasWarning() || warning){
				out.println("Warning : not all heap objects were able to be walked due to missing or corrupt data");
				out.println();
				
			}
			// Equal when the limit stopped the loop, e.g. -l5 with five matches, so more may
			// remain and "next" is suggested.
			if(icount == maxCount) {
				out.println();
				String firstOrNext = next ? "next " : "first ";
				out.println("Displaying the " + firstOrNext + maxCount + " objects, to see more run: !jsfindbyproperty next");
				
			}
			if(icount == 0){
				out.println("No objects found");
			}
		}
		catch (CorruptDataException e) {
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
