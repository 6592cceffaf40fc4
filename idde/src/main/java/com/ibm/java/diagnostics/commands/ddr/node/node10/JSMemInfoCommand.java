/*
 * Implements the jsmeminfo command, which reports V8 heap usage from a Node.js dump. It first
 * prints the memory allocator's used and remaining capacity, then makes one walk over every heap
 * object. During that walk it keeps the five biggest objects by size and counts objects per
 * instance type, then picks the five most common types. Both top-five searches use fixed five-slot
 * arrays plus the index of the current smallest slot, and the output phase drains those arrays
 * largest-first into two tables. Corrupt data or a missing isolate is reported as a
 * CommandException.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node10;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node10.helpers.FormattingUtils;
import com.ibm.j9ddr.node10.helpers.HeapObject;
import com.ibm.j9ddr.node10.iterators.HeapIterator;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.MemoryAllocatorPointer;
import com.ibm.j9ddr.node10.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

@NativePlugin(version="10", pkg="node")
/**
 * Display information about JavaScript memory usage, including 5 largest objects
 */
public class JSMemInfoCommand extends BaseNode10Command {

	private static final String HELP = "Display information about JavaScript memory usage, including 5 largest objects";

	public JSMemInfoCommand() {
		// Registers the command with an empty argument syntax; subrun never reads its args.
		addCommand("jsmeminfo", "", HELP);
	}

	@Override
	public void printHelp(PrintStream out) {
		out.print(HELP);
	}

	@Override
	public void subrun(String command, String[] args) throws CommandException {
		try {
			// The isolate supplies both the allocator figures and the heap to walk; if none can be
			// located, the IsolateNotFoundException is wrapped below.
			IsolatePointer isolate = getIsolate();
			printMemoryAllocInfo(isolate);
			
			HeapIterator walker = new HeapIterator(isolate.heap_());
			// The walker is initialised here, before printLargestObjects starts pulling objects
			// from it.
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
		MemoryAllocatorPointer malloc = isolate.memory_allocator_();
		// Capacity minus size, clamped to zero when size already exceeds capacity so the report
		// never shows a negative figure; e.g. capacity 8 MB and size 10 MB gives 0.
		long available = malloc.capacity_().lt(malloc.size_()) ? 0 : malloc.capacity_().sub(malloc.size_()).longValue();
		// Dividing by 1048576 (1024 × 1024) truncates to whole megabytes, so 3,000,000 bytes
		// prints as 2 MB.
		String msg = String.format("Memory allocator, used: %d MB, available: %d MB", 
				malloc.size_().longValue() / 1048576L, available / 1048576L);
		out.println(msg);
	}
	
	private void printLargestObjects(HeapIterator walker)
			throws CorruptDataException {
				// Both rankings keep this many slots, which start at zero, so any positive value
				// beats an unfilled slot.
				int topNtoFind = 5;
				HeapObjectPointer[] heapObjects = new HeapObjectPointer[topNtoFind];
				int[] sizes = new int[topNtoFind];
				// Index of the slot holding the smallest retained value; a candidate only has to
				// beat this one slot to enter the top five.
				int locationOfSmallest = 0;

				Map<Integer, Integer> heapObjectTypeToFrequency = new HashMap<Integer, Integer>();
				int[] objectTypes = new int[topNtoFind];
				int[] freqs = new int[topNtoFind];

				int totalHeapObjects = 0;

				while (true) {
					HeapObjectPointer hop = walker.nextObject();
					if (hop.isNull()) {
						break;
					}

					totalHeapObjects++;
					int size = walker.sizeOfLastObject();
					// The strict comparison drops a size equal to the current minimum, so among
					// ties the earliest objects walked are kept. After replacing the minimum, all
					// slots are rescanned for the new minimum; e.g. sizes {40,10,30,20,50} and a
					// new size 25 give {40,25,30,20,50}, and the minimum moves to index 3.
					if (size > sizes[locationOfSmallest]) {
						sizes[locationOfSmallest] = size;
						heapObjects[locationOfSmallest] = hop;
						for (int i = 0; i < sizes.length; i++) {
							if (sizes[i] < sizes[locationOfSmallest]) {
								locationOfSmallest = i;
							}
						}
					}
					
					int instanceType = HeapObject.getInstanceType(hop);
					// A missing key means this is the first object of that type, so the count
					// starts at 1.
					Integer frequency = heapObjectTypeToFrequency.get(instanceType);
					if (frequency == null) {
						heapObjectTypeToFrequency.put(instanceType, 1);
					} else {
						heapObjectTypeToFrequency.put(instanceType, frequency + 1);
					}
				}

				// Applies the same replace-the-minimum scheme to the per-type counts; HashMap key
				// order decides which of several equally frequent types is kept.
				locationOfSmallest = 0;
				for (Integer type : heapObjectTypeToFrequency.keySet()) {
					int freq = (int)heapObjectTypeToFrequency.get(type);
					if (freq > freqs[locationOfSmallest]) {
						freqs[locationOfSmallest] = freq;
						objectTypes[locationOfSmallest] = type;
						for (int i = 0; i<freqs.length; i++) {
							if (freqs[i] < freqs[locationOfSmallest]) {
								locationOfSmallest = i;
							}
						}
					}
				}

				out.println("Total Heap Objects: " + totalHeapObjects);
				out.println();

				BasicTable table = new BasicTable(new String[]{"Largest " + topNtoFind + " heap objects",
						"Type", "Size (bytes)", "More information"});
				table.setColProperties(new int[]{1, 1, 2, 1});

				BasicTable frequencyTable = new BasicTable(new String[]{"Most Frequent " + topNtoFind + " object types",
						"Frequency"});
				frequencyTable.setColProperties(new int[]{1, 2});

				// Each pass selects the largest remaining slot and then zeroes it, so rows come
				// out in descending order; because the comparison is strict, the lowest index wins
				// a tie.
				for (int i = 0; i < topNtoFind; i++) {
					int indexOfLargest = 0;
					for (int j = 0; j<sizes.length; j++) {
						if (sizes[j] > sizes[indexOfLargest]) {
							indexOfLargest = j;
						}
					}

					String hexaddr = FormattingUtils.toHexStringAddr(heapObjects[indexOfLargest].getAddress());		
					
					int instanceType = HeapObject.getInstanceType(heapObjects[indexOfLargest]);
					String moreinfo;
					// Instance types below FIRST_NONSTRING_TYPE are strings, so the suggested
					// follow-up is !string; fixed arrays get !array and everything else gets
					// !jsobject.
					if (instanceType < InstanceType.FIRST_NONSTRING_TYPE) {
						moreinfo = "!string " + hexaddr;
					} else if(instanceType == InstanceType.FIXED_ARRAY_TYPE) {
						moreinfo = "!array " + hexaddr;
					} else {
						moreinfo = "!jsobject " + hexaddr;
					}
					// The int is widened and boxed as a Long before the lookup, since a boxed
					// Integer never equals a Long key.
					String typeName = (String) HeapObject.getInstanceTypes().get((long)instanceType);
					table.addRow(new Object[]{hexaddr, typeName, sizes[indexOfLargest], moreinfo});
					// Zeroing the reported slot removes it from the next pass's maximum search.
					sizes[indexOfLargest] = 0;
					
					
					
					// The same selection runs for the frequency table in the same pass, so each
					// iteration adds one row to each table.
					indexOfLargest = 0;
					for (int j = 0; j<freqs.length; j++) {
						if (freqs[j] > freqs[indexOfLargest]) {
							indexOfLargest = j;
						}
					}
					
					String frequencyTypeName = (String) HeapObject.getInstanceTypes().get((long)objectTypes[indexOfLargest]);
					frequencyTable.addRow(new Object[]{frequencyTypeName, freqs[indexOfLargest]});
					
					freqs[indexOfLargest] = 0;
				}
				

				out.println(table);
				out.print(frequencyTable);
			}

}
