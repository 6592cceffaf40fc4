/*
 * Implements the jsmeminfo command: subrun locates the isolate and walks every object on its V8
 * heap once with a HeapIterator. It then prints the object count and two tables. During the walk,
 * printLargestObjects keeps the five largest objects in fixed-size parallel arrays and counts the
 * objects of each instance type in a map. After the walk, the same five-slot scheme picks the most
 * frequent types from that map. The iterator must be initialised before printLargestObjects pulls
 * objects from it, and all output goes to the inherited out stream.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node6;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node6.helpers.FormattingUtils;
import com.ibm.j9ddr.node6.helpers.HeapObject;
import com.ibm.j9ddr.node6.iterators.HeapIterator;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node6.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * !jsmeminfo command - Displays JavaScript memory usage, including the largest heap objects
 * and the most frequent object types.
 */
@NativePlugin(version = "6", pkg = "node")
public class JSMemInfoCommand extends BaseNode6Command {

	private final static String HELP = "Display information about JavaScript memory usage, including 5 largest objects";

	public JSMemInfoCommand() {
		addCommand("jsmeminfo", "", HELP);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void printHelp(PrintStream out){
		out.print(HELP);
	}
	
	
	/**
	 * A corrupt dump read and a missing isolate are both rethrown wrapped in CommandException so
	 * the command framework reports them; command and args are not consulted.
	 */
	public void subrun(String command, String[] args)
			throws CommandException {
		IsolatePointer isolate;
		try {
			isolate = getIsolate();
			printMemoryAllocInfo(isolate);
			HeapIterator walker = new HeapIterator(isolate.heap_());
			walker.init(); //required when using HeapIterator
			printLargestObjects(walker);
		} catch (CorruptDataException e) {
			throw new CommandException(e);
		} catch (IsolateNotFoundException e) {
			throw new CommandException(e);
		}
	}
	
	private void printMemoryAllocInfo(IsolatePointer isolate) throws CorruptDataException {
		// Not implemented yet
	}

	private void printLargestObjects(HeapIterator walker)
			throws CorruptDataException {
		// heapObjects and sizes are parallel five-slot arrays, and locationOfSmallest points at
		// the slot holding the smallest kept size, which is the slot a bigger object evicts.
		final int topNtoFind = 5;
		HeapObjectPointer[] heapObjects = new HeapObjectPointer[topNtoFind];
		int[] sizes = new int[topNtoFind];
		int locationOfSmallest = 0;
		
		Map<Integer, Integer> heapObjectTypeToFrequency = new HashMap<Integer, Integer>();
		final int topNTypesToFind = 5;
		int[] objectTypes = new int[topNTypesToFind];
		int[] freqs = new int[topNTypesToFind];
		
		int totalHeapObjects = 0;
	
		// The walk ends when nextObject returns a null pointer, and each non-null object is
		// counted once.
		while (true) {
			HeapObjectPointer hop = walker.nextObject();
			if (hop.isNull()) {
				break;
			}
			totalHeapObjects++;
			
			// capture largest object information
			int size = walker.sizeOfLastObject();
			// The comparison is strict, so an object no larger than the smallest kept size is
			// ignored. Example: all slots start at 0 and locationOfSmallest is 0; a 40-byte object
			// fills slot 0, and the rescan moves locationOfSmallest to slot 1 (0 < 40), so the
			// next larger object goes into slot 1.
			if (size > sizes[locationOfSmallest]) {
				sizes[locationOfSmallest] = size;
				heapObjects[locationOfSmallest] = hop;
				for (int i = 0; i < sizes.length; i++ ) {
					if (sizes[i] < sizes[locationOfSmallest]) {
						locationOfSmallest = i;
					}
				}
			}
			
			// maintain information about frequency of objects
			int instanceType = HeapObject.getInstanceType(hop);
			// The first object of a type stores 1 and each later one increments it, giving a count
			// per type over the whole heap.
			Integer frequency = heapObjectTypeToFrequency.get(instanceType);
			if (frequency == null) {
				heapObjectTypeToFrequency.put(instanceType, 1);
			} else {
				heapObjectTypeToFrequency.put(instanceType, frequency +1);
			}
		}
		// find the most frequent object types
		locationOfSmallest = 0;
		Set<Integer> instanceTypes = heapObjectTypeToFrequency.keySet();
		for (Integer type : instanceTypes) {
			int freq = heapObjectTypeToFrequency.get(type);
			if (freq > freqs[locationOfSmallest]){
				freqs[locationOfSmallest] = freq;
				objectTypes[locationOfSmallest] = type;
				for (int i = 0; i < freqs.length; i++ ) {
					if (freqs[i] < freqs[locationOfSmallest]) {
						locationOfSmallest = i;
					}
				}
			}
		}
		
		
		out.println("Total Heap Objects: " + totalHeapObjects);
		out.println();
		
		BasicTable table = new BasicTable(new String[] { "Largest " +  topNtoFind + " heap objects", "Type", "Size (bytes)", "More information" });
		table.setColProperties(new int[] {
				1,
				1,
				2,
				1 });
		
		BasicTable table2 = new BasicTable(new String[] { "Most Frequent " + topNTypesToFind +" object types", "Frequency"});
		table2.setColProperties(new int[] {
				1,
				2 });
		
		// Each pass takes the largest remaining entry of both arrays and then zeroes it, so rows
		// come out in descending order. Example: sizes {40, 30, 20, 10, 50} give rows 50, 40, 30,
		// 20, 10.
		for (int i = 0; i < topNtoFind; i++ ) {

			int indexOfLargest = 0;
			// find largest
			for (int j = 0; j < sizes.length; j++) {
				if (sizes[j] > sizes[indexOfLargest]) {
					indexOfLargest = j;
				}
			}
			
			// Add the row to the table
			String hexaddr = FormattingUtils.toHexStringAddr(heapObjects[indexOfLargest].getAddress());
			
			String moreinfo;
			int instanceType = HeapObject.getInstanceType(heapObjects[indexOfLargest]);
			// The follow-up command depends on the instance type: types below FIRST_NONSTRING_TYPE
			// get !string, the fixed array type and the fixed typed array range get !array, and
			// all others get !jsobject.
			if (instanceType < InstanceType.FIRST_NONSTRING_TYPE) {
				moreinfo = "!string " + hexaddr;
			} else if (instanceType == InstanceType.FIXED_ARRAY_TYPE || 
					(instanceType >= InstanceType.FIRST_FIXED_TYPED_ARRAY_TYPE && instanceType <= InstanceType.LAST_FIXED_TYPED_ARRAY_TYPE)) {
				moreinfo = "!array " + hexaddr;
			} else {
				moreinfo = "!jsobject " + hexaddr;
			}
			
			
			// The cast makes the lookup key a boxed Long rather than an Integer.
			String typeName = (String) HeapObject.getInstanceTypes().get((long)instanceType);
			table.addRow(new Object[] { hexaddr,  typeName, sizes[indexOfLargest], moreinfo });

			// Use 0 value to indicate it has been dealt with
			sizes[indexOfLargest] = 0;	
			
			// Print out most frequent types
			indexOfLargest = 0;
			// find largest
			for (int j = 0; j < freqs.length; j++) {
				if (freqs[j] > freqs[indexOfLargest]) {
					indexOfLargest = j;
				}
			}
			String typeName2 = (String) HeapObject.getInstanceTypes().get((long)objectTypes[indexOfLargest]);
			table2.addRow(new Object[] {typeName2, freqs[indexOfLargest]});
			freqs[indexOfLargest] = 0;	
			
		}
		out.println(table);
		out.print(table2);		
	}
}
