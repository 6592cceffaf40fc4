/*
 * Implements the "jsclosures" command, which reports how many JSFunction objects share each
 * SharedFunctionInfo. It walks every heap object and groups JSFunctions by their shared info.
 * Groups with more than one function object are kept, sorted by count in descending order, and
 * printed one row each. Each row holds a runnable !jsobject command for a representative function,
 * the count, the debug name and the script location. Per-group data is a two-element string list:
 * the count in decimal, then the hex address of the first function found.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node4;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.node4.helpers.HeapObject;
import com.ibm.j9ddr.node4.helpers.JSFunction;
import com.ibm.j9ddr.node4.helpers.Script;
import com.ibm.j9ddr.node4.helpers.SharedFunctionInfo;
import com.ibm.j9ddr.node4.helpers.StringHelper;
import com.ibm.j9ddr.node4.iterators.HeapIterator;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.JSFunctionPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.ObjectPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.ScriptPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.SharedFunctionInfoPointer;
import com.ibm.j9ddr.node4.structure.v8.internal.InstanceType;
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
* !jsclosures
* 
* Show objects which have close in function scope.
*/

@NativePlugin(version = "4", pkg = "node")
public class JSClosuresCommand extends BaseNode4Command {

	private static final String HELP = "Display information about which functions have closures created";
	/**
	 * Held as a field so isInGC and hasWarning can be checked after the walk; a new iterator is
	 * created on each run.
	 */
	private HeapIterator walker;

	/** 
	 * !jsclosures - Get all JavaScript functions with open closures
	 */
	
	public JSClosuresCommand() {
		addCommand("jsclosures", "", HELP);
	}
	
	public void subrun(String command, String[] args) throws CommandException {
		try {
			BasicTable table = new BasicTable(new String[] { "Representative Object Address", "Num Closures", "Function Name", "Location" });
			table.setColProperties(new int[] { 1, 2, 1, 1 });

			HashMap<SharedFunctionInfoPointer, List<String>> allFunctions = new HashMap<SharedFunctionInfoPointer, List<String>>();
			IsolatePointer isolate = getIsolate();
			walker = new HeapIterator(isolate.heap_());
			// init must be called before the first next.
			walker.init();
			HeapObjectPointer object = null;
	
			/* Walk all objects in the heap, counting the JSFunctions for each shared function info. */
			while (true) {
				object = walker.next();
	
				// A null pointer from the walker marks the end of the heap.
				if (object.isNull()) {
					break;
				}
			
				int itype = HeapObject.getInstanceType(object);
				if (itype == InstanceType.JS_FUNCTION_TYPE) {
					HeapObjectPointer ptr = HeapObjectPointer.cast(object);
					SharedFunctionInfoPointer shptr = JSFunction.shared(JSFunctionPointer.cast(ptr));

					// For a repeated shared info, the count is rebuilt as a new list while the
					// first address is kept, so a third match turns "2" into "3".
					if (allFunctions.containsKey(shptr)) {
						List<String> values = allFunctions.get(shptr);
						String newCountValue = "" + (Integer.parseInt(values.get(0)) + 1);
						String objectPointer = values.get(1);
						List<String> newValues = new ArrayList<String>();

						newValues.add(0, newCountValue);
						newValues.add(1, objectPointer);
						allFunctions.put(shptr, newValues);
					} else {
						List<String> newValues = new ArrayList<String>();

						newValues.add(0, "1");
						// The first function seen for a shared info becomes the representative
						// object for its row.
						newValues.add(1, ptr.getHexAddress().toString());
						allFunctions.put(shptr, newValues);
					}
				}
			}

			HashMap<SharedFunctionInfoPointer, List<String>> allClosures = new HashMap<SharedFunctionInfoPointer, List<String>>();

			/* Remove those which only have a single instance (i.e. their closure is closed). */
			Iterator<Map.Entry<SharedFunctionInfoPointer, List<String>>> iterator = allFunctions.entrySet().iterator();

			while (iterator.hasNext()) {
				Map.Entry<SharedFunctionInfoPointer, List<String>> func = iterator.next();
				List<String> value = func.getValue();
				Integer count = Integer.parseInt(value.get(0));

				// Only counts of 2 or more are carried into the report.
				if (count > 1) {
					allClosures.put(func.getKey(),value);
				}
			}

			/* Order into descending order of values */
			List<Map.Entry<SharedFunctionInfoPointer, List<String>>> list =	new LinkedList<Map.Entry<SharedFunctionInfoPointer, List<String>>>(allClosures.entrySet());

			// count2 is compared against count1 to reverse the order, and the counts are parsed as
			// integers so that 10 sorts ahead of 9, unlike string comparison.
			Collections.sort(list, new Comparator<Map.Entry<SharedFunctionInfoPointer, List<String>>>() {
				public int compare(Map.Entry<SharedFunctionInfoPointer, List<String>> o1, Map.Entry<SharedFunctionInfoPointer, List<String>> o2) 
				{
					Integer count1 = Integer.parseInt(o1.getValue().get(0));
					Integer count2 = Integer.parseInt(o2.getValue().get(0));
					return (count2).compareTo(count1);
				}
			});

			// LinkedHashMap keeps the sorted order when the rows are printed.
			Map<SharedFunctionInfoPointer, List<String>> closuresDesc = new LinkedHashMap<SharedFunctionInfoPointer, List<String>>();

			for (Iterator<Map.Entry<SharedFunctionInfoPointer, List<String>>> it = list.iterator(); it.hasNext();) {
				Map.Entry<SharedFunctionInfoPointer, List<String>> entry = it.next();
				closuresDesc.put(entry.getKey(), entry.getValue());
			}

			/* Print the remaining closures. */
			for (Map.Entry<SharedFunctionInfoPointer, List<String>> entry : closuresDesc.entrySet()) {
				SharedFunctionInfoPointer shptr = entry.getKey();
				String objectPointer = entry.getValue().get(1);
				String name;
				String functionLocation;

				try {

					name=StringHelper.toString(SharedFunctionInfo.DebugName(shptr)).toString();
					if (name.isEmpty()) {
						// Functions with an empty debug name are listed as "<anonymous>".
						name = "<anonymous>";
					}
	
					ObjectPointer script = (SharedFunctionInfo.script(shptr));

					ScriptPointer scptr = ScriptPointer.cast(script);

					ObjectPointer filename = (Script.Name(scptr));

					StringHelper.StringResult src = StringHelper.toString(HeapObjectPointer.cast(filename));

					String fileName = src.getData();

					int position=SharedFunctionInfo.start_position(shptr);

					if (position>0) {
						functionLocation = fileName + " at position: " + position;
					
						int line = Script.getLineNumber(scptr, position);

						if (line != -1) {
							functionLocation = functionLocation + ", line " + line;
						}
					} else {
						functionLocation = fileName;
					}
				} catch (MemoryFault fault) {
					// A memory fault while reading one function marks its fields unavailable, and
					// its row is still printed.
					name = "<unavailable>";
					String fileName = "<unavailable>";
					functionLocation = "<unavailable>";		
				}

				// The first column is a command the user can run directly on the representative
				// function.
				table.addRow(new Object[] { "!jsobject "+objectPointer, entry.getValue().get(0), name, functionLocation });

				
			}
		
			// Warnings come before the table so they are not lost beneath a long listing.
			if (walker.isInGC()) {
				out.println("Warning : some objects were skipped as it looks like GC was running");
			}
	
			if (walker.hasWarning()) {
				out.println("Warning : not all heap objects were able to be walked due to missing or corrupt data");
				out.println();
				
			}
			table.displayData(out);
			
		} catch (CorruptDataException e) {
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
