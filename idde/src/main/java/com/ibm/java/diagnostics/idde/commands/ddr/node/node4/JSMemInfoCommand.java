package com.ibm.java.diagnostics.idde.commands.ddr.node.node4;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node4.helpers.FormattingUtils;
import com.ibm.j9ddr.node4.helpers.HeapObject;
import com.ibm.j9ddr.node4.iterators.HeapIterator;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.MemoryAllocatorPointer;
import com.ibm.j9ddr.node4.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements an '!jsmeminfo' command to print information about a JS memory
 * usage.
 */
@NativePlugin(pkg="node", version="4")
public class JSMemInfoCommand extends BaseNode4Command {

	private static final String HELP ="Display information about JavaScript memory usage, including 5 largest objects";
	
	public JSMemInfoCommand() {
		this.addCommand("jsmeminfo", "", HELP);
	}
	
	@Override
	public void printHelp(PrintStream out) {
		out.print(HELP);
	}
	
    @Override
    public void subrun(String command, String[] args) throws CommandException {
        try {
    		IsolatePointer isolate = this.getIsolate();
        	
            printMemoryAllocInfo(isolate);
			
			
			// walk the objects in the heap
			HeapIterator walker = new HeapIterator(isolate.heap_());
			walker.init();
			
			printLargestObjects(walker);
			
				
		} catch (CorruptDataException e) {
			throw new CommandException(e);
		} catch (IsolateNotFoundException e) {
			throw new CommandException(e);
		}
    }
    
	private void printMemoryAllocInfo(IsolatePointer isolate)
			throws CorruptDataException {
		try {	

			MemoryAllocatorPointer malloc = isolate.memory_allocator_();
			// A used size above capacity would give a negative difference, so available is clamped
			// to zero instead.
			long available = malloc.capacity_().lt(malloc.size_()) ? 0 
					: malloc.capacity_().sub(malloc.size_()).longValue();
			
			// Sizes in bytes, printed in MB
			String msg = String.format("Memory allocator, used: %d MB, available: %d MB", 
					malloc.size_().longValue() / 1048576L,
					available / 1048576L);
			
			out.println(msg);

		} catch (CorruptDataException e) {
			// Only the allocator summary is skipped on corrupt data; the heap walk in subrun still
			// runs afterwards.
			out.println("Memory allocator: Information unavailable");
		}
	}
    
    private void printLargestObjects(HeapIterator walker) throws CorruptDataException {
		// The same count sizes both top lists and both output tables; changing it here changes all
		// of them.
		int topNtoFind = 5;
    	
		// These two arrays correspond to each other. heapObjects[i] has size[i]
		HeapObjectPointer[] heapObjects = new HeapObjectPointer[topNtoFind];
		int [] sizes = new int[topNtoFind];
		int locationOfSmallest = 0;

		// These two collections also correspond to each other
		Map<Integer, Integer> heapObjectTypeToFrequency = new HashMap<Integer, Integer>();
		int [] objectTypes = new int[topNtoFind];
		int [] freqs = new int[topNtoFind];

		
		int totalHeapObjects = 0;

		while(true) {
			HeapObjectPointer hop = walker.nextObject();
			if (hop.isNull())
				break;
			totalHeapObjects++;
			
			// Track the largest heap objects
			int size = walker.sizeOfLastObject();
			// The arrays start at zero, so the first five objects of any positive size fill the
			// slots; an object equal in size to the current smallest does not displace it.
			if (size > sizes[locationOfSmallest]) {
				// Replace smallest with a bigger value, preserving array 
				// invariant that heapObjects[i] has size[i]
				sizes[locationOfSmallest] = size;
				heapObjects[locationOfSmallest] = hop;
				
				// Find next smallest thing to replace
				for (int i=0; i<sizes.length; i++) {
					// After every replacement the whole array is rescanned so locationOfSmallest
					// always points at the minimum, which is what the next comparison relies on.
					if (sizes[i] < sizes[locationOfSmallest])
						locationOfSmallest = i;
				}
			}
			
			// Collect type frequency data
			int instanceType = HeapObject.getInstanceType(hop);
			// Boxed counts keyed by instance type; a missing key means this type has not been seen
			// yet.
			Integer frequency = heapObjectTypeToFrequency.get(instanceType);
			if (frequency == null) {
				heapObjectTypeToFrequency.put(instanceType, 1);
			} else {
				heapObjectTypeToFrequency.put(instanceType, frequency + 1);
			}			
		}

		
		// Work out top 5 most frequent type frequencies
		locationOfSmallest = 0;
		for(Integer type : heapObjectTypeToFrequency.keySet()) {
			int freq = heapObjectTypeToFrequency.get(type);
			if (freq > freqs[locationOfSmallest]) {
				// Replace smallest with a bigger value, preserving array 
				// invariant that objectTypes[i] has freq[i] frequency
				freqs[locationOfSmallest] = freq;
				objectTypes[locationOfSmallest] = type;

				// Find next smallest thing to replace
				for (int i=0; i<freqs.length; i++) {
					if (freqs[i] < freqs[locationOfSmallest])
						locationOfSmallest = i;
				}
			}	
		}
		
		// Print output
		out.println("Total Heap Objects: " + totalHeapObjects);
		out.println();
		
        // Print largest table
		BasicTable table = new BasicTable(new String[] {"Largest " + topNtoFind + " heap objects", "Type", "Size (bytes)", "More information"});
		table.setColProperties(new int[] {1, 1, 2, 1});
		
		// Type frequency table
		BasicTable table2 = new BasicTable(new String[] {"Most Frequent " + topNtoFind + " object types", "Frequency"});
		table2.setColProperties(new int[] {1, 2});
			
		
		// This is a selection sort done while printing: each pass picks the largest remaining
		// entry and then zeroes it, so the arrays are consumed and cannot be reused afterwards.
		for (int i=0; i<topNtoFind; i++) {
							
			// Get index of biggest
			int indexOfLargest=0;
			for (int j=0; j<sizes.length; j++) {
				if (sizes[j] > sizes[indexOfLargest]) {
					indexOfLargest = j;
				}
			}
			// Big objects table
			String hexaddr = FormattingUtils.toHexStringAddr(heapObjects[indexOfLargest].getAddress());
			
			// Find instance type of this object along with best !<DDR helper> command to print more info
			int instanceType = HeapObject.getInstanceType(heapObjects[indexOfLargest]);
			String moreinfo;
			// Instance types below FIRST_NONSTRING_TYPE are strings, so they are routed to
			// !string.
			if (instanceType < InstanceType.FIRST_NONSTRING_TYPE) {
				moreinfo = "!string " + hexaddr;
			}
			else if (instanceType == InstanceType.FIXED_ARRAY_TYPE || 
				instanceType >= InstanceType.FIRST_FIXED_TYPED_ARRAY_TYPE &&
				instanceType <= InstanceType.LAST_FIXED_TYPED_ARRAY_TYPE) {
			
			moreinfo = "!array " + hexaddr;
			}
			else {
				moreinfo = "!jsobject " + hexaddr;
			}
			
			String typeName = (String) HeapObject.getInstanceTypes().get((long)instanceType);
			table.addRow(new Object[]{hexaddr, typeName, sizes[indexOfLargest], moreinfo}); 		
			
			// Set biggest to 0 so we don't find it again
			sizes[indexOfLargest] = 0;

			// Frequent types table

			// Get index of most frequent type
			indexOfLargest=0;
			// Ties keep the lowest index, because only a strictly greater frequency moves the
			// choice.
			for (int j=0; j<freqs.length; j++) {
				if (freqs[j] > freqs[indexOfLargest]) {
					indexOfLargest = j;
				}
			}
			typeName = (String) HeapObject.getInstanceTypes().get((long)objectTypes[indexOfLargest]);
			table2.addRow(new Object[]{typeName, freqs[indexOfLargest]}); 		
			
			// Set biggest frequency to 0 so we don't find it again
			freqs[indexOfLargest] = 0;

		}
				
		
		// The first table ends with a newline and the second does not, which leaves a blank line
		// between them.
		out.println(table);
		out.print(table2);			
	}
}
