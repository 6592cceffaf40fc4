package com.ibm.java.diagnostics.commands.ddr.node.node10;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.node10.helpers.HeapObject;
import com.ibm.j9ddr.node10.iterators.HeapIterator;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node10.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.utils.IContext;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Show the known heap object types and a breakdown of heap usage by type
 *
 */
@NativePlugin(version="10", pkg="node")
public class ObjTypesCommand extends BaseNode10Command {
	private static final String CMD = "objtypes";
	
	private final String help;
	
	public ObjTypesCommand() {
		help =
			  "Default / no parameters : show a breakdown of heap usage by instance type (equivalent to count-)\n" +
			  "[summary] show the list of known heap object types\n" +
			  "[name[+|-]] show the list of known heap object types ordered by name (+ = ascending, - = descending)\n" +
			  "[value[+|-]] show the list of known heap object types ordered by value (+ = ascending, - = descending)\n" +
			  "[count[+|-]] show the list of known heap object types ordered by count (+ = ascending, - = descending)\n" +
			  "[size[+|-]] show the list of known heap object types ordered by total size in memory (+ = ascending, - = descending)\n\n" +		  
			  "e.g. !objtypes count- to produce a list of instances grouped by type in descending order\n" +
			  "     !objtypes summary - for a list of recognised types";
		addCommand(CMD, "[summary|name[+|-]|value[+|-]|count[+|-]|size[+|-]]", help);
	}
	
	/**
	 * Orders results by the chosen field. The differences are taken as o2 minus o1, so the
	 * multiplier is 1 for descending and -1 for ascending.
	 */
	private static class ResultComparator implements Comparator<Result> {
		public enum SortOrder { NAME, VALUE, COUNT, SIZE };
		
		private final SortOrder order;
		private int modifier;

		/**
		 * Matches the option name without regard to case; an unknown name throws
		 * IllegalArgumentException.
		 */
		public static ResultComparator getInstance(String type, boolean ascending) throws IllegalArgumentException {
			for (SortOrder o : SortOrder.values()) {
				if (o.name().equalsIgnoreCase(type)) {
					switch (o) {
					case NAME : return orderByName(ascending); 
					case VALUE : return orderByValue(ascending); 
					case COUNT: return orderByCount(ascending); 
					case SIZE: return orderBySize(ascending); 
					default : // do nothing
						break;
					}
				}
			}
			throw new IllegalArgumentException("Unrecognised sort option " + type);
		}
		
		public static ResultComparator orderByName(boolean ascending) {
			return new ResultComparator(SortOrder.NAME, ascending);
		}

		public static ResultComparator orderByValue(boolean ascending) {
			return new ResultComparator(SortOrder.VALUE, ascending);
		}

		public static ResultComparator orderByCount(boolean ascending) {
			return new ResultComparator(SortOrder.COUNT, ascending);
		}

		public static ResultComparator orderBySize(boolean ascending) {
			return new ResultComparator(SortOrder.SIZE, ascending);
		}
		
		private ResultComparator(SortOrder order, boolean ascending) {
			this.order = order;
			modifier = ascending ? -1 : 1;
		}
		
		@Override
		public int compare(Result o1, Result o2) {
			switch (order) {
				case NAME : return modifier * o2.name.compareTo(o1.name);
				// The long difference is cast to int, so a gap beyond the int range can flip the
				// sign.
				case VALUE : return modifier * (int) (o2.value - o1.value);
				case SIZE : return modifier * (int) (o2.size - o1.size);
				default : return modifier * (o2.count - o1.count);
			}
		}
		
	}
	
	private class Result {
		final long value;  // the native type used by the VM
		final int count;   // the number of occurrences in the heap
		final long size;   // total size in memory of all the objects in the heap
		final String percentage; // percentage of the heap taken up by objects of this type
		final String name; // the native name of the type
		
		Result(long value, int count, long size, String percentage, String name) {
			this.value = value;
			this.count = count;
			this.name = name;
			this.percentage = percentage;
			this.size = size;
		}
	}
	
	@Override
	public void subrun(String command, String[] args) throws CommandException {
		switch (args.length) {
		case 0 : 
			printHistogram(ctx, out, ResultComparator.orderByCount(false));
			break;
		case 1 :
			if (args[0].equalsIgnoreCase("summary")) {
				printSummary(ctx, out);
				break;
			} else {	
				if (args[0].equals("?") || args[0].equalsIgnoreCase("help")) {
					out.println(help);
					break;
				} else {
					// A trailing + means ascending and a trailing - or no suffix means descending,
					// so "count" gives the same order as "count-". An empty argument makes charAt
					// throw.
					String arg = args[0];
					char end = arg.charAt(arg.length() - 1);
					boolean ascending = false;
					if (end == '+' || end == '-') {
						ascending = (end == '+');
						arg = arg.substring(0, arg.length() - 1);
					}
					try {
						ResultComparator comparator = ResultComparator.getInstance(arg, ascending);
						printHistogram(ctx, out, comparator);
						break;
					} catch (IllegalArgumentException e) {
						out.println("Unrecognised option : " + args[0]);
					}
				}
			}
			break;
		default :
			out.println("Too many arguments");
			break;	
		}
	}

	private Map<Long, String> names = new HashMap<>();
	private long[] sizes;
	private int sizeOfAllObjects;
	
	/*
	 * Display the heap usage, grouped by object type.
	 */
	private void printHistogram(IContext context, PrintStream out, ResultComparator comparator) {
		try {
			
			long[] data = getData(); // this is a sorted list of the object types (e.g. JSString etc)
			long largestObjectTypeValue = data[data.length - 1];
			// Two extra slots are needed because types are stored shifted by one, so the largest
			// type must fit at index largest + 1.
			int[] dataIndices = new int[(int) largestObjectTypeValue + 2];
			Arrays.fill(dataIndices, -1);
			// this is a reverse look up table that gives the index into data[] from the type (after +1)
			// e.g. type value 104 stored in data[65] => dataIndices[104 + 1] == 65
			for (int i = 0; i < data.length; i++) {
				dataIndices[(int) data[i] + 1] = i;
			}

			int[] histogram = walkHeap(data, dataIndices, out); // this walks the heap and counts instances using value lookups

			List<Result> results = new ArrayList<>();
			int nocount = 0;
			for (Long value : names.keySet()) {
				 int index = dataIndices[value.intValue() + 1];
				 if (index == -1) {
					 nocount++;
					 continue;
				 }
				 // The percentage is this type's bytes over the bytes of all counted objects. For
				 // 512 of 2048 bytes it shows "25.0".
				 String percentage = String.format("%.1f", (((double) sizes[index]) / sizeOfAllObjects) * 100);
				 results.add(new Result(value, histogram[index], sizes[index], percentage, names.get(value)));
			}
			
			if (nocount > 0) {
				out.println("Warning, failed to identify : " + nocount + " objects\n");
			}
			
			Collections.sort(results, comparator);

			BasicTable table = new BasicTable(new String[] {"Type", "Value", "Count", "Total Size"});
			table.setColProperties(new int[] { 1, 2, 2, 2 });	

			for(Result result : results) {
				table.addRow(new Object[] { "!jslistobjects " + result.name , 
						"0x" + Long.toHexString(result.value),
						result.count,
						result.size + " bytes (" + result.percentage + "%)"});
			}	
			
			table.displayData(out);
			
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			e.printStackTrace(out);
		}		
	}
	
	/*
	 * Step through all the objects in the heap and update the corresponding cell in the histogram
	 *   data = the sorted list of known type values
	 *   valuesToIndices = the type value to lookup the index in the data array.
	 */
	private int[] walkHeap(long[] data, int[] valuesToIndices, PrintStream out) throws Exception {
		// Resets sizes and the total on each walk, so the per-type results only hold for the most
		// recent call.
		int[] histogram = new int[data.length];
		sizes = new long[data.length];
		sizeOfAllObjects = 0;
		IsolatePointer isolate = getIsolate();
		HeapIterator walker = new HeapIterator(isolate.heap_());
		walker.init();
		HeapObjectPointer object = walker.next();
		int count = 0;
		int ucount = 0;
		boolean warning = false;
		while (! object.isNull()) {
			int type = HeapObject.getInstanceType(object);
			// A type beyond the lookup table is not counted and only raises the corrupt-data
			// warning.
			if (type >= valuesToIndices.length - 1) {
				warning = true;
			} else {
				Integer index = valuesToIndices[type + 1];
				if (index == -1) {
					ucount++;
				} else {
					count++;
					histogram[index]++;
					// The size is read right after next(), so it belongs to the object just
					// returned.
					int size = walker.sizeOfLastObject();
					sizes[index] += size;
					// The total is an int and can overflow on heaps larger than about 2 GB.
					sizeOfAllObjects += size;
				}
			}
			object = walker.next();

		}
		if (walker.isInGC()) {
			out.println("Warning : some objects were skipped as it looks like GC was running");
		}	
		if (walker.hasWarning() || warning) {
			out.println("Warning : not all heap objects were able to be walked due to missing or corrupt data");
		}
		out.println("Walked " + count + " known objects");
		out.println("Walked " + ucount + " unknown objects");
		out.println();
		return histogram;
	}
	
	/*
	 * Iterate over the object types recognised by the heap walker.  
	 * The values in InstanceType are sorted assuming they are processed in incremental order.
	 */
	private long[] getData() throws Exception {
		Field[] fields = InstanceType.class.getFields();
		ArrayList<Long> values = new ArrayList<>();
		names.clear();
		for (Field field : fields) {
			/* ignore the fields starting with these as they are not real object types but represent counters */
			if (field.getName().equals("SIZEOF") || field.getName().startsWith("LAST") || field.getName().startsWith("FIRST") || field.getName().startsWith("NUM")) {
				continue;
			}
			// The value is narrowed to int before widening back to long, so only the low 32 bits
			// are kept.
			long value = (int) field.getLong(null);
			if(!names.containsKey(value)) {
				names.put(value, field.getName());
				values.add(value);
				
			} else {
				String current = names.get(value);
				current += " / " + field.getName();
				names.put(value, current);
			}
		}
		Collections.sort(values);			
		long[] data = new long[values.size()];
		for (int i = 0; i < data.length; ) {
			data[i] = values.get(i++);
		} 
		return data;
	}
	
	private void printSummary(IContext context, PrintStream out) {
		Field[] fields = InstanceType.class.getFields();
		BasicTable table = new BasicTable(new String[] {"Type", "Value"});
		table.setColProperties(new int[] { 1, 2 });		
		for (Field field : fields) {
			if (field.getName().equals("SIZEOF") || field.getName().startsWith("LAST") || field.getName().startsWith("FIRST") || field.getName().startsWith("NUM")) {
				/* ignore the fields starting with these as they are not real object types but represent counters */
				continue;
			}
			try {
				long value = (int) field.getLong(null);
				table.addRow(new Object[] { field.getName() , 
						"0x" + Long.toHexString(value)});
			} catch (Exception e) {
				table.addRow(new Object[] { field.getName() , 
						"#error"});
			}
		}
		table.displayData(out);
	}
	
	@Override
	public void printHelp(PrintStream out) {
		out.println(help);
	}
}
