/*
 * Implements the jsmeminfo command for a Node 12 core dump. It reports the isolate's memory
 * allocator usage, then walks every heap object once to rank the five largest objects and the five
 * most frequent instance types. subrun resolves the isolate and prints the allocator figures. It
 * then hands a freshly initialised HeapIterator to printLargestObjects, which reads objects until
 * the iterator returns a null pointer. Corrupt-data and missing-isolate failures are rethrown as
 * CommandException.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node12;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node12.helpers.FormattingUtils;
import com.ibm.j9ddr.node12.helpers.HeapObject;
import com.ibm.j9ddr.node12.iterators.HeapIterator;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.MemoryAllocatorPointer;
import com.ibm.j9ddr.node12.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

@NativePlugin(version="12", pkg="node")
public class JSMemInfoCommand extends BaseNode12Command {
	
	private static final String HELP = "Display information about JavaScript memory usage, including 5 largest objects";

	public JSMemInfoCommand() {
		addCommand("jsmeminfo","","Display information about JavaScript memory usage, including 5 largest objects");
	}
	
	@Override
	public void printHelp(PrintStream out) {
		out.print(HELP);
	}

	@Override
	public void subrun(String command, String[] args) throws CommandException {
	    try {
			IsolatePointer isolate = getIsolate();
			printMemoryAllocInfo(isolate);
			
			HeapIterator walker = new HeapIterator(isolate.heap_());
			walker.init();
			printLargestObjects(walker);
			
		} catch (CorruptDataException e) {
			throw new CommandException(e);
		} catch (IsolateNotFoundException e) {
			throw new CommandException(e);
		}
	}
	
    /**
     * Available space is capacity minus size, clamped to zero when size exceeds capacity so a
     * negative figure is never printed. Both values are shown in whole megabytes by integer
     * division, so a size of 3,670,016 bytes prints as 3 MB.
     */
    private void printMemoryAllocInfo(IsolatePointer isolate) throws CorruptDataException {
        MemoryAllocatorPointer malloc = isolate.memory_allocator_();
        long available = malloc.capacity_().lt(malloc.size_()) ? 0 : malloc.capacity_().sub(malloc.size_()).longValue();
        String msg = String.format("Memory allocator, used: %d MB, available: %d MB", 
                malloc.size_().longValue() / (1024l * 1024l), available / (1024l * 1024l));
        out.println(msg);
    }
    
    /**
     * Keeps a fixed-size top five by size using the index of the smallest slot. A new object
     * replaces that slot only if it is bigger, and the index is then recomputed by a linear scan.
     * Type frequencies are counted in a map during the walk and reduced to a top five the same way
     * once the walker is exhausted. Output then repeatedly picks the largest remaining entry and
     * zeroes it, which prints the slots in descending order.
     */
    private void printLargestObjects(HeapIterator walker) throws CorruptDataException {
		int topNtoFind = 5;
		HeapObjectPointer[] heapObjects = new HeapObjectPointer[topNtoFind];
		int[] sizes = new int[topNtoFind];
		int locationOfSmallest = 0;
		
		Map<Integer, Integer> heapObjectTypeToFrequency = new HashMap<Integer, Integer>();
		int[] objectTypes = new int[topNtoFind];
		int[] freqs = new int[topNtoFind];
			
	    int totalHeapObjects = 0;
	    while (true) {
	        HeapObjectPointer hop = walker.nextObject();
	        if (hop.isNull()) {
		        // Reset because locationOfSmallest was tracking the size array. The same
		        // slot-replacement scheme now fills the frequency arrays, which start all zero.
		        locationOfSmallest = 0;
		        for (Integer type : heapObjectTypeToFrequency.keySet()) {
		        	int freq = heapObjectTypeToFrequency.get(type);
		        	if (freq > freqs[locationOfSmallest]) {
		        		freqs[locationOfSmallest] = freq;
		        		objectTypes[locationOfSmallest] = type;

		        		for (int i = 0; i < freqs.length; i++) {
							if (freqs[i] < freqs[locationOfSmallest]) {
								locationOfSmallest = i;
							}
						}
		        	}
		        }
	        	
	        	out.println("Total Heap Objects: " + totalHeapObjects);
	        	out.println();
	        	
	            BasicTable table = new BasicTable(new String[] {
						"Largest " + topNtoFind + " heap objects", "Type",
						"Size (bytes)", "More information" });
				table.setColProperties(new int[] { 1, 1, 2, 1 });
				
				BasicTable frequencyTable = new BasicTable(new String[] {
						"Most Frequent " + topNtoFind + " object types", "Frequency" });
				frequencyTable.setColProperties(new int[] { 1, 2});

				// Selection on output: each pass finds the largest remaining size, prints it, then
				// zeroes it so the next pass finds the next largest. For example, sizes {40, 900,
				// 120, 64, 300} print as 900, 300, 120, 64, 40.
				for (int i = 0; i < topNtoFind; i++) {
					int indexOfLargest = 0;
					for (int j = 0; j < sizes.length; j++) {
						if (sizes[j] > sizes[indexOfLargest]) {
							indexOfLargest = j;
						}
					}

					String hexaddr = FormattingUtils.toHexStringAddr(heapObjects[indexOfLargest].getAddress());
					int instanceType = HeapObject.getInstanceType(heapObjects[indexOfLargest]); 
					String moreinfo;
					// Picks the follow-up command from the instance type. Types below
					// FIRST_NONSTRING_TYPE are strings. The fixed array type and the fixed
					// typed-array range map to !array, and everything else maps to !jsobject.
					if (instanceType < InstanceType.FIRST_NONSTRING_TYPE) {
						moreinfo = "!string " + hexaddr;
					} else if (instanceType == InstanceType.FIXED_ARRAY_TYPE
							|| (instanceType >= InstanceType.FIRST_FIXED_TYPED_ARRAY_TYPE && instanceType <= InstanceType.LAST_FIXED_TYPED_ARRAY_TYPE)) {
						moreinfo = "!array " + hexaddr;
					} else {
						moreinfo = "!jsobject " + hexaddr;
					}
					String typeName = (String) HeapObject.getInstanceTypes().get((long)instanceType);
					table.addRow(new Object[] {hexaddr, typeName, sizes[indexOfLargest], moreinfo});
					sizes[indexOfLargest] = 0;
					
					// The same selection is made independently for frequencies, so a row in the
					// frequency table is unrelated to the row of the size table printed beside it.
					indexOfLargest = 0;
					for (int j = 0; j < freqs.length; j++) {
						if (freqs[j] > freqs[indexOfLargest]) {
							indexOfLargest = j;
						}
					}
		        	String frequentTypeName = (String) HeapObject.getInstanceTypes().get((long)objectTypes[indexOfLargest]);
		        	frequencyTable.addRow(new Object[] {frequentTypeName, freqs[indexOfLargest]});
					freqs[indexOfLargest] = 0;
				}

				out.println(table);
				out.print(frequencyTable);
				return;
	        }
	        // Counted for every object the walker yields, not only those that enter the top five.
	        totalHeapObjects++;
	        
	        int size = walker.sizeOfLastObject();
	        // Strictly greater, so an equal size keeps the earlier object. With slots {100, 200,
	        // 50, 80, 90}, an object of 60 replaces the 50, and the rescan leaves the index on
	        // that slot, which now holds 60.
	        if (size > sizes[locationOfSmallest]) {
	        	sizes[locationOfSmallest] = size;
	        	heapObjects[locationOfSmallest] = hop;
	        	
	        	for (int i = 0; i < sizes.length; i++) {
					if (sizes[i] < sizes[locationOfSmallest]) {
						locationOfSmallest = i;
					}
				}
	        }
	        
	        // Frequencies are keyed by numeric instance type: the first occurrence inserts 1 and
	        // later ones increment.
	        int instanceType = HeapObject.getInstanceType(hop);
	        Integer frequency = heapObjectTypeToFrequency.get(instanceType);
	        if (frequency == null) {
	        	heapObjectTypeToFrequency.put(instanceType, 1);
	        } else {
	        	heapObjectTypeToFrequency.put(instanceType, frequency + 1);
	        }
		}
	}
}
