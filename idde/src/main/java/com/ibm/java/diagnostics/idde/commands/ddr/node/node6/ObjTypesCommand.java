package com.ibm.java.diagnostics.idde.commands.ddr.node.node6;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.node6.helpers.HeapObject;
import com.ibm.j9ddr.node6.iterators.HeapIterator;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node6.structure.v8.internal.InstanceType;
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
 * Show summary of the types of objects found in the heap when walking the Node heap.
 */
@NativePlugin(version="6", pkg="node")
public class ObjTypesCommand extends BaseNode6Command {
	/**
	 * Name the command is registered under; the help text examples use it with a leading "!".
	 */
	private static final String CMD = "objtypes";
	private final String help;

	/**
	 * Comparator for generating sorted output
	 */
	private static class ResultComparator implements Comparator<Result> {
		/**
		 * Names are matched case-insensitively against the user's argument, so "Count" and "count"
		 * both select COUNT.
		 */
		public enum SortOrder { NAME, VALUE, COUNT, SIZE }
		
		/**
		 * Factory method
		 * 
		 * @param type of ordering (e.g. name or count)
		 * @param ascending descending boolean
		 */
		public static ResultComparator getInstance(String type, boolean ascending) throws IllegalArgumentException {
			// Throws IllegalArgumentException for any type that matches no SortOrder name, which
			// subrun reports as an unrecognised option.
			for (SortOrder o: SortOrder.values()) {
				if (o.name().equalsIgnoreCase(type)) {
					switch (o) {
						case NAME: return orderByName(ascending);
						case VALUE: return orderByValue(ascending);
						case COUNT: return orderByCount(ascending);
						case SIZE: return orderBySize(ascending);
						default: /* won't happen */
					}
				}
			}
			throw new IllegalArgumentException("Unrecognised sort option " + type);
		}
		
		public static ResultComparator orderByName(boolean ascending) { return new ResultComparator(SortOrder.NAME, ascending); }
		public static ResultComparator orderByValue(boolean ascending) { return new ResultComparator(SortOrder.VALUE, ascending); }
		public static ResultComparator orderByCount(boolean ascending) { return new ResultComparator(SortOrder.COUNT, ascending); }
		public static ResultComparator orderBySize(boolean ascending) { return new ResultComparator(SortOrder.SIZE, ascending); }
		
		private final SortOrder order; // sort order
		private int modifier; // ascending or descending?
		private ResultComparator(SortOrder order, boolean ascending) { 
			this.order = order;
			// compare() subtracts o1 from o2, which sorts descending on its own, so ascending
			// flips the sign with -1.
			modifier = ascending ? -1 : 1; 
		}
		
		/*
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(Result o1, Result o2) { // <-- o1 and o2 swapped intentionally
			switch (order) {
				case NAME: return modifier * o2.name.compareTo(o1.name);
				// The long difference is cast to int, so the result relies on the gap between two
				// values fitting in an int.
				case VALUE: return modifier * (int) (o2.value - o1.value);
				case SIZE: return modifier * (int) (o2.size - o1.size);
				// COUNT is also the fallback for any order not listed above.
				default: return modifier * (o2.count - o1.count);
			}
		}
	}
	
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
	 * Rebuilt by getData() on each histogram run; several field names sharing one value are joined
	 * with " / ".
	 */
	private Map<Long, String> names = new HashMap<Long, String>(); // map of values / names for instance types
	private long[] sizes;
	/**
	 * Running total of the sizes of recognised objects only, used as the denominator for each
	 * type's percentage.
	 */
	private int sizeOfAllObjects;
	
	/**
	 * @see com.ibm.java.diagnostics.utils.commands.BaseCommand#subrun(java.lang.String, java.lang.String[])
	 */
	@Override
	public void subrun(String command, String[] args) throws CommandException {
		switch (args.length) {
		case 0: // default sort order
			// With no arguments, the output is sorted by count in descending order, the same as
			// "count-".
			printHistogram(ctx, out, ResultComparator.orderByCount(false));
			break;
		case 1:
			if (args[0].equalsIgnoreCase("summary")) { // list node heap object types
				printSummary(ctx, out);
				return;
			} else if (args[0].equals("?") || args[0].equalsIgnoreCase("help")) {
				out.println(help);
				return;
			} else {
				String arg = args[0];
				// An empty argument has no last character, so charAt throws here rather than
				// producing an unrecognised-option message.
				char end = arg.charAt(arg.length() - 1);
				boolean ascending = false;
				// A missing suffix means descending, so "count" behaves the same as "count-".
				if (end == '+' || end == '-') {
					// The suffix is removed before lookup so that getInstance sees only the bare
					// sort name.
					ascending = end == '+';
					arg = arg.substring(0, arg.length() - 1);
				}
				try {
					ResultComparator comparator = ResultComparator.getInstance(arg, ascending);
					printHistogram(ctx, out, comparator);
				} catch (IllegalArgumentException e) {
					out.println("Unrecognised option : " + args[0]);
				}
			}
			break;
		default:
			out.print("Too many arguments : ");
			for (String s: args) out.print(s + " ");
			out.println("\n");
		}
	}

	/**
	 * Print a histogram of heap object types
	 * 
	 * @param context 
	 * @param out
	 */
	private void printHistogram(IContext context, PrintStream out, ResultComparator comparator) {
		try {
			long[] data = getData();
			// data is sorted ascending, so its last element is the largest type value and sets the
			// size of the lookup table.
			long largestObjectTypeValue = data[data.length - 1];
			// One slot per possible type value, from 0 to the largest, gives the histogram index
			// in constant time during the heap walk.
			int[] dataIndices = new int[(int)largestObjectTypeValue + 1]; // <-- maps a value to the index in the results array (avoids unnecessary iteration)
			Arrays.fill(dataIndices, -1); // -1 marks values with no known instance type
			for (int i = 0; i < data.length; i++) {
				dataIndices[(int) data[i]] = i;
			}
			int[] histogram = walkHeap(data, dataIndices, out); // <-- this is where we work out the actual counts
			List<Result> results = new ArrayList<Result>();
			int nocount = 0;
			// Only values whose slot is -1 are counted here; since every name in the map is also
			// in data, this count is normally zero.
			for (Long value: names.keySet()) {
				int index = dataIndices[value.intValue()];
				if (index == -1) {
					nocount++; // this is for an instance type that we have no test data for
					continue; // go on to the next one
				}
				// If no recognised objects were walked, sizeOfAllObjects is 0 and this formats as
				// NaN rather than throwing.
				String percentage = String.format("%.1f", (double) sizes[index] / (double) sizeOfAllObjects * 100f);
				results.add(new Result(value, histogram[index], sizes[index], percentage, names.get(value)));
			}
			if (nocount > 0) {
				out.println("Warning, failed to identify : " + nocount + " objects\n"); // how many may not be known
			}

			Collections.sort(results, comparator);
			
			BasicTable table = new BasicTable(new String[] {"Type", "Value", "Count", "Total Size"});
			table.setColProperties(new int[] {1, 2, 2, 2});
			for (Result result: results) {
				// The type column is shown as a ready-to-run !jslistobjects command for that type.
				table.addRow(new Object[] {"!jslistobjects " + result.name, "0x" + Long.toHexString(result.value), result.count, result.size + " bytes (" + result.percentage + "%)"});
			}
			table.displayData(out);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			e.printStackTrace(out);
		}
	}
	
	/**
	 * Wrapper for each of the histogram's output points
	 */
	private class Result {
		final long value;
		final int count;
		final long size;
		final String percentage;
		final String name;
		
		Result(long value, int count, long size, String percentage, String name) {
			this.value = value;
			this.count = count;
			this.name = name;
			this.percentage = percentage;
			this.size = size;
		}
	}
	
	/**
	 * Get a histogram of the available data by counting the number of objects in the heap
	 * of each type that we know about.
	 * 
	 * @param data the data used to build the histogram (must be sorted in ascending order of value)
	 * @return histogram the object counts per known type
	 * @throws Exception
	 */
	private int[] walkHeap(long[] data, int[] valuesToIndices, PrintStream out) throws Exception {
		// The histogram and sizes arrays are indexed by position in the sorted data array, not by
		// type value.
		int[] histogram = new int[data.length];
		
		// Reset on every walk so totals from an earlier run are not carried over.
		sizes = new long[data.length];
		sizeOfAllObjects = 0;
		
		IsolatePointer isolate = getIsolate();
		HeapIterator walker = new HeapIterator(isolate.heap_());
		walker.init();
		
		HeapObjectPointer object = walker.next();
		int count = 0;
		int ucount = 0;
		
		while (!object.isNull()) {
			int type = HeapObject.getInstanceType(object);
			// see if there's an entry in the data array for this type
			Integer index = (type >= 0 && type < valuesToIndices.length) ? valuesToIndices[type] : -1;
			if (index == -1) {
				ucount++; // we don't recognise this type
			} else {
				count++;
				histogram[index]++; // this is an existing entry in the histo array
				// This is the size of the object that next() has just returned, so it must be read
				// before the next call to next().
				int size = walker.sizeOfLastObject();
				sizes[index] += size;
				// This is an int total, so a heap larger than Integer.MAX_VALUE bytes of
				// recognised objects would wrap around.
				sizeOfAllObjects += size;
			}
			object = walker.next();
		}
		
		// The walk results are still printed when GC appears to be running; only this warning
		// marks them as partial.
		if (walker.isInGC()) {
			out.println("Warning : some objects were skipped as it looks like GC was running");
		}
		
		if (walker.hasWarning()) {
			out.println("Warning : not all heap objects were able to be walked due to missing or corrupt data");
		}
		
		out.println("Walked " + count + " known objects");
		out.println("Walked " + ucount + " unknown objects");
		out.println();
		
		return histogram;
	}
	
	/**
	 * Get the instance type test data we use to generate a histogram.
	 * 
	 * @return long[] the long data
	 * @throws Exception attempting to get test data
	 */
	private long[] getData() throws Exception {
		// Every public field of InstanceType is read by reflection, so a newly added constant
		// shows up without any code change here.
		Field[] fields = InstanceType.class.getFields();
		ArrayList<Long> values = new ArrayList<Long>();
		
		names.clear();
		
		for (Field f: fields) {
			// SIZEOF and the LAST, FIRST and NUM fields are skipped so they are not counted as
			// real instance types.
			if (f.getName().equals("SIZEOF")) {
				// ignore this
			} else if (f.getName().startsWith("LAST")) {
				// ignore this
			} else if (f.getName().startsWith("FIRST")) {
				// ignore this
			} else if (f.getName().startsWith("NUM")) {
				// ignore this
			} else {
				// Narrowing to int keeps only the low 32 bits of the constant; this is the key
				// used in names and in the lookup table.
				long value = (int)f.getLong(null);
				if (!names.containsKey(value)) {
					names.put(value, f.getName());
					values.add(value);
				} else {
					// duplicate entry with a different name for the same object - append the name
					String current = names.get(value);
					current = current + " / " + f.getName();
					names.put(value, current);
				}
			}
		}
		
		// printHistogram needs values sorted ascending, because it takes the last element as the
		// maximum.
		Collections.sort(values);
		
		long[] data = new long[values.size()];
		int i = 0;
		// i is incremented after it is read, so each value is copied to the same index it came
		// from.
		while (i < data.length) { data[i] = values.get(i++); }
		
		return data;
	}

	/**
	 * List all of the heap objects that we know about.
	 * 
	 * @param context
	 * @param out
	 */
	private void printSummary(IContext context, PrintStream out) {
		// Uses the same field filtering as getData() but keeps duplicate values as separate rows.
		Field[] fields = InstanceType.class.getFields();
		
		BasicTable table = new BasicTable(new String[] {"Type", "Value"});
		table.setColProperties(new int[] { 1, 2 });
		
		for (Field f: fields) {
			if (f.getName().equals("SIZEOF")) {
				// ignore this
			} else if (f.getName().startsWith("LAST")) {
				// ignore this
			} else if (f.getName().startsWith("FIRST")) {
				// ignore this
			} else if (f.getName().startsWith("NUM")) {
				// ignore this
			} else {
				try {
					long value = (int)f.getLong(null);
					table.addRow(new Object[] { f.getName(), "0x" + Long.toHexString(value) });
				} catch (Exception e) {
					table.addRow(new Object[] { f.getName(), "#error" });
				}
			}
		}
		
		table.displayData(out);
	}
	
	@Override
	public void printHelp(PrintStream out) {
		out.println(help);
	}
}
