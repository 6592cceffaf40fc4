/*
 * Counts the JavaScript function objects on the current isolate's heap and reports functions that
 * have closures, meaning more than one function object shares the same shared function info. A
 * single heap walk groups function objects by their shared function info pointer. For each group
 * it keeps a count and the address of the first object seen. Groups with a count above one are
 * sorted by descending count, then each is resolved to a debug name and script location for the
 * output table. Warnings from the heap walker are printed after the walk and before the table.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node12;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.node12.helpers.HeapObject;
import com.ibm.j9ddr.node12.helpers.JSFunction;
import com.ibm.j9ddr.node12.helpers.Script;
import com.ibm.j9ddr.node12.helpers.SharedFunctionInfo;
import com.ibm.j9ddr.node12.helpers.StringHelper;
import com.ibm.j9ddr.node12.iterators.HeapIterator;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.JSFunctionPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.ObjectPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.ScriptPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.SharedFunctionInfoPointer;
import com.ibm.j9ddr.node12.structure.v8.internal.InstanceType;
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

@NativePlugin(version = "12", pkg= "node")
public class JSClosuresCommand extends BaseNode12Command {

	private static final String HELP = "Display information about which functions have closures created";
	/**
	 * Set again on every run; it is kept after the walk so that its GC and corrupt-data warnings
	 * can be checked.
	 */
	private HeapIterator walker ;
	
	public JSClosuresCommand() {
		addCommand("jsclosures", "", HELP);
	}

	@Override
	public void subrun(String command, String[] args) throws CommandException {
		try {
			//Add a table for printing the closures to the user.
			BasicTable table = new BasicTable( new String[] { "Representative Object Address", "Num Closures", "Function Name", "Location" } );
			//Set the column properties
			table.setColProperties(new int[] { 1,2,1,1 });
			// Each value list holds the count as a decimal string at index 0 and the hex address
			// of the first function object found at index 1; function objects are grouped only
			// when their shared function info keys compare equal as map keys.
			HashMap<SharedFunctionInfoPointer, List<String>> allFunctions = new HashMap<SharedFunctionInfoPointer, List<String>>();

			IsolatePointer isolate = getIsolate();
			
			walker = new HeapIterator(isolate.heap_());
			// The iterator is initialised before the first call to next.
			walker.init();

			SharedFunctionInfoPointer shptr = null;
			List<String> values;
			HeapObjectPointer object = null;
			// The walk ends when next returns a null pointer rather than Java null.
			while(!(object = walker.next()).isNull())
			{
					int itype = HeapObject.getInstanceType(object);

					// Only JS function objects are counted; every other instance type is skipped.
					if (itype == InstanceType.JS_FUNCTION_TYPE) {
						HeapObjectPointer ptr = HeapObjectPointer.cast(object);
						shptr = JSFunction.shared(JSFunctionPointer.cast(ptr));

						if (allFunctions.containsKey(shptr)) {
							values = allFunctions.get(shptr);
							// The count is parsed, incremented and stored as a string again, so a
							// stored "2" becomes "3"; the address from the first object found is
							// kept as the representative.
							String newCountValue = new StringBuilder(String.valueOf(Integer.parseInt(values.get(0)) + 1)).toString();
							String objectPointer = values.get(1);

							List<String> newValues = new ArrayList<String>();
							newValues.add(0, newCountValue);
							newValues.add(1, objectPointer);

							allFunctions.put(shptr,newValues);
						} else {
							List<String> newValues = new ArrayList<String>();
							newValues.add(0, "1");
							newValues.add(1, ptr.getHexAddress().toString());
							allFunctions.put(shptr, newValues);
						}
					}
			}

			//Create a new map to store only those values which have more than one instance
			HashMap<SharedFunctionInfoPointer, List<String>> allClosures = new HashMap<SharedFunctionInfoPointer, List<String>>();
			//Loop over all of the functions found
			for (Map.Entry<SharedFunctionInfoPointer, List<String>> func  : allFunctions.entrySet()) {
				List<String> value = func.getValue();
				Integer count = Integer.parseInt(value.get(0));
				// A count of one means a single function object, which is not treated as a
				// closure.
				if (count > 1) {
					allClosures.put(func.getKey(), value);
				}
			}

			//Sort the closures by descending count
			List<Map.Entry<SharedFunctionInfoPointer, List<String>>> list =
			new LinkedList<Map.Entry<SharedFunctionInfoPointer, List<String>>>( allClosures.entrySet() ) ;
			// Sorts by descending count, so counts 2, 5, 3 come out as 5, 3, 2; the sort is
			// stable, so equal counts keep the hash map's iteration order.
			Collections.sort(list,
				new Comparator<Map.Entry<SharedFunctionInfoPointer, List<String>>>(){

					public int compare(Map.Entry<SharedFunctionInfoPointer, List<String>> value1, Map.Entry<SharedFunctionInfoPointer, List<String>> value2){
						Integer count2 = Integer.parseInt(value2.getValue().get(0)) ;
						Integer count1 = Integer.parseInt(value1.getValue().get(0)) ;
						return  count2.compareTo( count1 ) ;
					}
				} ) ;

			// The linked map keeps the sorted order when its entries are output.
			Map<SharedFunctionInfoPointer, List<String>> closuresDesc  = new LinkedHashMap<SharedFunctionInfoPointer, List<String>>();
			for (Iterator<Map.Entry<SharedFunctionInfoPointer, List<String>>> it = list.iterator(); it.hasNext();) {
  				Map.Entry<SharedFunctionInfoPointer, List<String>> entry = it.next();
				closuresDesc.put(entry.getKey(), entry.getValue());
			}

			String name;
			String functionLocation;
			//Output the closure details
			for(Map.Entry<SharedFunctionInfoPointer, List<String>> value : closuresDesc.entrySet())
		 	{
		 		//Get the SFI Pointer - we need this to try to get the name.
     	 		shptr = value.getKey();
     	 		//The address of a representative closure object
     	 		String objectPointer = value.getValue().get(1);

     	 		//Reading the name and script may fail with a memory fault.
       	 		try {
       	 			//Get the debug name of the function
       	 			name  = StringHelper.toString(SharedFunctionInfo.DebugName(shptr)).toString();
       	 			// A function with an empty debug name is shown as <anonymous>.
       	 			if (name.isEmpty()) {
       	 				name = "<anonymous>";
       	 			}
       	 			//Get the script containing the function
       	 			ScriptPointer scptr = ScriptPointer.cast(SharedFunctionInfo.script(shptr));
       	 			ObjectPointer file = Script.Name(scptr);
       	 			StringHelper.StringResult src = StringHelper.toString(HeapObjectPointer.cast(file));
       	 			String fileName = src.getData();
       	 			//Try to get the line number of the current position.
       	 			//Only extract the position if the start position is greater than 0.
       	 			int position = SharedFunctionInfo.start_position(shptr);
       	 			if(position > 0){
       	 				functionLocation = new StringBuilder(String.valueOf(fileName)).append(" at position: ").append(position).toString();
       	 				int line = Script.getLineNumber(scptr, position);
       	 				// A line of -1 means the line could not be determined, so only the
       	 				// position is shown.
       	 				if(line != -1){
						 functionLocation = new StringBuilder(functionLocation).append(", line ").append(line).toString();
       	 				}
       	 			} else {
			     			functionLocation = fileName;
       	 			}
       	 		} catch (MemoryFault fault) {
		 		//The data could not be read from the dump
            			name = "<unavailable>";
            			String fileName = "<unavailable>";
            			functionLocation = "<unavailable>";
       	 		}
			 // The first column is a ready-made !jsobject command for the representative object,
			 // and the second column is the count string.
			 table.addRow( new Object[] { new StringBuilder("!jsobject ").append(objectPointer).toString() ,  value.getValue().get(0), name, functionLocation});
		 }

			// These warnings are printed before the table, so the user sees them before the
			// results.
			if (walker.isInGC())
				out.println("Warning : some objects were skipped as it looks like GC was running");

			if (walker.hasWarning())
			{
				out.println("Warning : not all heap objects were able to be walked due to missing or corrupt data");
				out.println();
			}
			
			//Finally, display the results
			table.displayData(out);

		} catch (CorruptDataException e) {
			// Corrupt data and a missing isolate both end the command as a CommandException after
			// the stack trace is printed.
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
