/*
 * Implements jsclosures, which finds JavaScript functions that share one SharedFunctionInfo,
 * meaning more than one closure was created from the same function. A single heap walk counts
 * JSFunction objects per SharedFunctionInfo and keeps the first function address seen. Entries
 * with a count above one are sorted by count, highest first, and printed with the function's debug
 * name and script location. Walker warnings about GC or unreadable data are printed before the
 * table.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node10;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.node10.helpers.HeapObject;
import com.ibm.j9ddr.node10.helpers.JSFunction;
import com.ibm.j9ddr.node10.helpers.Script;
import com.ibm.j9ddr.node10.helpers.SharedFunctionInfo;
import com.ibm.j9ddr.node10.helpers.StringHelper;
import com.ibm.j9ddr.node10.iterators.HeapIterator;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.JSFunctionPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.ObjectPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.ScriptPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.SharedFunctionInfoPointer;
import com.ibm.j9ddr.node10.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Implementation of the jsclosures command.
 * This helps the user identify functions that have more than one
 * closure created
 */
@NativePlugin(version="10", pkg="node")
public class JSClosuresCommand extends BaseNode10Command {
	private static final String HELP = "Display information about which functions have closures created";
	/** the walker to use when iterating the heap */
	private HeapIterator walker;

	/**
	 * Constructor
	 */
	public JSClosuresCommand() {
		super();
		addCommand("jsclosures", "", HELP);
	}

	@Override
	public void subrun(String command, String[] args) throws CommandException {
		try {
			BasicTable table = new BasicTable(new String[] {"Representative Object Address", "Num Closures", "Function Name", "Location"});
			table.setColProperties(new int[] {1, 2, 1, 1});

			// Value list layout: element 0 is the closure count as a decimal string, and element 1
			// is the hex address of the first JSFunction found, which is the representative
			// object.
			HashMap<SharedFunctionInfoPointer, List<String>> allFunctions = new HashMap<SharedFunctionInfoPointer, List<String>>();
			
			IsolatePointer isolate = getIsolate();
			// The walker must be initialised before next() is called; it is also kept in a field
			// so its GC and warning flags can be checked after the loop.
			walker = new HeapIterator(isolate.heap_());
			walker.init();
			HeapObjectPointer object = null;
			while(true){
				object = walker.next();
				// The walk ends when next() returns a null pointer.
				if(object.isNull()){	
					break;
				}
				int itype = HeapObject.getInstanceType(object);
				// Only JSFunction objects count as closures; every other heap object is skipped.
				if (itype == InstanceType.JS_FUNCTION_TYPE){
					HeapObjectPointer ptr = HeapObjectPointer.cast(object);
					SharedFunctionInfoPointer shptr = JSFunction.shared(JSFunctionPointer.cast(ptr));
					if(allFunctions.containsKey(shptr)){
						List<String> values = allFunctions.get(shptr);
						// The count is kept as a string, so each hit parses it, adds one and
						// stores a fresh list; the original representative address is copied
						// unchanged.
						String newCountValue = Integer.toString(Integer.parseInt(values.get(0)) +1);
						String objectPointer = values.get(1);
						List<String> newValues = new ArrayList<String>();
						newValues.add(0, newCountValue);
						newValues.add(1, objectPointer);
						allFunctions.put(shptr, newValues);
					}else {
						// The first closure seen for a SharedFunctionInfo starts the count at "1"
						// and fixes the representative address.
						List<String> newValues = new ArrayList<String>();
						newValues.add(0, "1");
						newValues.add(1, ptr.getHexAddress().toString());
						allFunctions.put(shptr, newValues);
					}
				}
			}
			
			
			//Put multiple closures in a hashmap
			HashMap<SharedFunctionInfoPointer, List<String>> allClosures = new HashMap<SharedFunctionInfoPointer, List<String>>();
			// Functions with a single closure are dropped; only counts of 2 or more are reported.
			for (Map.Entry<SharedFunctionInfoPointer, List<String>> entry : allFunctions.entrySet()) {
				List<String> value = entry.getValue();
				Integer count = Integer.parseInt(value.get(0));
				if(count>1){
					allClosures.put(entry.getKey(), value);
				}
			}
			
			//sort closures by number of occurrences, highest first
			List<Map.Entry<SharedFunctionInfoPointer, List<String>>> list = new LinkedList<Map.Entry<SharedFunctionInfoPointer, List<String>>>(allClosures.entrySet());
	
			// Comparing count2 to count1 gives descending order, so a count of 7 sorts ahead of 3;
			// Collections.sort is stable, so tied entries keep their HashMap iteration order.
			Collections.sort(list, new Comparator<Map.Entry<SharedFunctionInfoPointer, List<String>>>()
			{
				public int compare(Map.Entry<SharedFunctionInfoPointer, List<String>> value1, Map.Entry<SharedFunctionInfoPointer, List<String>> value2)
				{
					Integer count2 = Integer.parseInt(value2.getValue().get(0));
					Integer count1 = Integer.parseInt(value1.getValue().get(0));
					return (count2.compareTo(count1));
				}
			});
			
			// A LinkedHashMap keeps the sorted order for the printing loop.
			Map<SharedFunctionInfoPointer, List<String>> closuresDesc = new LinkedHashMap<SharedFunctionInfoPointer, List<String>>();
			for (Iterator<Map.Entry<SharedFunctionInfoPointer, List<String>>> it = list.iterator(); it.hasNext();) {
				Map.Entry<SharedFunctionInfoPointer, List<String>> entry = it.next();
				closuresDesc.put(entry.getKey(), entry.getValue());
			}
			
			//iterate through multiple closures hashmap
			String[] row = null;
			for (Map.Entry<SharedFunctionInfoPointer, List<String>> entry : closuresDesc.entrySet()) {
				SharedFunctionInfoPointer shptr = entry.getKey();
				String name = null;
				String functionLocation = null;
				String fileName = null;
				String objectPointer = entry.getValue().get(1);
				// Only MemoryFault is handled per row, which turns that row's name and location
				// into "<unavailable>"; a CorruptDataException ends the whole command through the
				// outer handler.
				try{
					
					name = StringHelper.toString(SharedFunctionInfo.DebugName(shptr)).toString();
					
					if(name.isEmpty()) {
						name = "<anonymous>";
					}	
					ScriptPointer scptr = ScriptPointer.cast(SharedFunctionInfo.script(shptr));
					
					ObjectPointer file = Script.Name(scptr);
					StringHelper.StringResult src = StringHelper.toString(HeapObjectPointer.cast(file));
					fileName = src.getData();
				
					int position = SharedFunctionInfo.start_position(shptr);
					// A start position of 0 or less prints the file name alone; otherwise the
					// position is appended, plus ", line N" when the script maps it to a line.
					if(position > 0) {
						functionLocation = fileName + " at position: " + position;
						int line = Script.getLineNumber(scptr, position);
													
						if (line != -1) {
							functionLocation += ", line " + line; 
						}
					}else{
						functionLocation = fileName;
					}
				} catch (MemoryFault fault)	{
					name = "<unavailable>";
					fileName = "<unavailable>";
					functionLocation = "<unavailable>";
				} 				
				// The first column is a ready-to-run !jsobject command for the representative
				// closure.
				row = new String[] {"!jsobject " + objectPointer, entry.getValue().get(0), name, functionLocation};
				table.addRow(row);
			}
			// Warnings are printed before the table but refer to the heap walk that built it.
			if(walker.isInGC()) {
				out.println("Warning : some objects were skipped as it looks like GC was running");
			}
			if(walker.hasWarning()) {
				out.println("Warning : not all heap objects were able to be walked due to missing or corrupt data");
				out.println();
			}
			
			table.displayData(out);
		} catch (CorruptDataException e) {
			// Both failure kinds are rethrown as CommandException after printing the trace.
			e.printStackTrace();
			throw new CommandException(e);
		} catch (IsolateNotFoundException e) {
			e.printStackTrace();
			throw new CommandException(e);
		}
	}

	@Override
	public void printHelp(PrintStream out) {
		out.println(HELP);
	}
}
