package com.ibm.java.diagnostics.commands.ddr.node.node12;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.node12.helpers.HeapObject;
import com.ibm.j9ddr.node12.iterators.HeapIterator;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node12.structure.v8.internal.InstanceType;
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
 * Report instance type breakdowns.
 */
@NativePlugin(version = "12", pkg = "node")
public class ObjTypesCommand extends BaseNode12Command {

	private static final String CMD = "objtypes";
	private final String help;

	private static class ResultComparator implements Comparator<Result> {

		public enum SortOrder {
			NAME, VALUE, COUNT, SIZE
		}

		/**
		 * Convenience method to obtain an instance of the ResultComparator
		 * object from a String name/boolean order
		 * 
		 * @param type
		 *            The name of the sort order from SortOrder
		 * @param ascending
		 *            Whether to sort this result ascending or not
		 * @return
		 */
		public static ResultComparator getInstance(String type,
				boolean ascending) throws IllegalArgumentException {
			// Matching is case-insensitive against the SortOrder names, so "Size" and "SIZE" both
			// select SIZE. Any other text ends in IllegalArgumentException.
			for (SortOrder o : SortOrder.values()) {
				if (o.name().equalsIgnoreCase(type)) {
					switch (o) {
					case NAME:
						return orderByName(ascending);
					case VALUE:
						return orderByValue(ascending);
					case COUNT:
						return orderByCount(ascending);
					case SIZE:
						return orderBySize(ascending);
					}
				}
			}

			throw new IllegalArgumentException("Unrecognised sort option "
					+ type);
		}

		/**
		 * @param ascending
		 *            Whether to sort in ascending or descending order
		 * @return a new Comparator for Result objects which sorts them by their
		 *         name
		 */
		public static ResultComparator orderByName(boolean ascending) {
			return new ResultComparator(SortOrder.NAME, ascending);
		}

		/**
		 * @param ascending
		 *            Whether to sort in ascending or descending order
		 * @return a new Comparator for Result objects which sorts them by their
		 *         value
		 */
		public static ResultComparator orderByValue(boolean ascending) {
			return new ResultComparator(SortOrder.VALUE, ascending);
		}

		/**
		 * @param ascending
		 *            Whether to sort in ascending or descending order
		 * @return a new Comparator for Result objects which sorts them by their
		 *         count
		 */
		public static ResultComparator orderByCount(boolean ascending) {
			return new ResultComparator(SortOrder.COUNT, ascending);
		}

		/**
		 * @param ascending
		 *            Whether to sort in ascending or descending order
		 * @return a new Comparator for Result objects which sorts them by their
		 *         size
		 */
		public static ResultComparator orderBySize(boolean ascending) {
			return new ResultComparator(SortOrder.SIZE, ascending);
		}

		private final SortOrder order;

		/**
		 * -1 means sort ascending, 1 means sort descending
		 */
		private int modifier;

		private ResultComparator(SortOrder order, boolean ascending) {
			this.order = order;
			// Descending is the default. compare() subtracts o1 from o2, so a modifier of 1 puts
			// larger values first and -1 reverses that to ascending.
			this.modifier = ascending ? -1 : 1;
		}

		public int compare(Result o1, Result o2) {
			switch (order) {
			case NAME:
				return modifier * o2.name.compareTo(o1.name);
			case VALUE:
				// The long difference is cast to int, so the sign of the result depends only on
				// the low 32 bits of the difference.
				return modifier * (int) (o2.value - o1.value);
			case SIZE:
				return modifier * (int) (o2.size - o1.size);
			}

			// COUNT falls through the switch to here. Any order the switch does not return for is
			// also sorted by count.
			return modifier * (o2.count - o1.count);
		}
	}

	public ObjTypesCommand() {
		help = "Default / no parameters : show a breakdown of heap usage by instance type (equivalent to count-)\n"
				+ "[summary] show the list of known heap object types\n"
				+ "[name[+|-]] show the list of known heap object types ordered by name (+ = ascending, - = descending)\n"
				+ "[value[+|-]] show the list of known heap object types ordered by value (+ = ascending, - = descending)\n"
				+ "[count[+|-]] show the list of known heap object types ordered by count (+ = ascending, - = descending)\n"
				+ "[size[+|-]] show the list of known heap object types ordered by total size in memory (+ = ascending, - = descending)\n\n"
				+ "e.g. !objtypes count- to produce a list of instances grouped by type in descending order\n"
				+ "     !objtypes summary - for a list of recognised types";
		addCommand(CMD, "[summary|name[+|-]|value[+|-]|count[+|-]|size[+|-]]", help);
	}

	/**
	 * This maps an instance-type value to its field name, or to several names joined with " / "
	 * when they share a value. getData() rebuilds it on each run.
	 */
	private Map<Long, String> names = new HashMap<Long, String>();

	// TODO : remove the number of elements in InstanceType by making it only
	// apply to known object types
	private long[] sizes;

	/**
	 * This is the total byte size of all known objects walked. It is the denominator for the
	 * percentage column, and walkHeap() resets it.
	 */
	private int sizeOfAllObjects;

	@Override
	public void subrun(String command, String[] args) throws CommandException {

		// no args - print out the default histogram (count descending)
		// help - print out the help
		switch (args.length) {
		case 0:
			printHistogram(ctx, out, ResultComparator.orderByCount(false));
			break;
		case 1:
			if (args[0].equalsIgnoreCase("summary")) {
				printSummary(ctx, out);
				return;
			} else if (args[0].equals("?") || args[0].equalsIgnoreCase("help")) {
				out.println(help);
				return;
			} else {
				// parse the sort options details into a ResultComparator
				String arg = args[0];
				// An empty argument makes this charAt(-1) and throws
				// StringIndexOutOfBoundsException, which is not caught here.
				char end = arg.charAt(arg.length() - 1);

				boolean ascending = false;
				// A trailing '+' or '-' is stripped before lookup. Without a suffix the order is
				// descending, so "count" behaves like "count-".
				if (end == '+' || end == '-') {
					ascending = end == '+';
					arg = arg.substring(0, arg.length() - 1);
				}

				try {
					ResultComparator comparator = ResultComparator.getInstance(arg, ascending);
					printHistogram(ctx, out, comparator);
					return;
				} catch (IllegalArgumentException e) {
					out.println("Unrecognised option : " + args[0]);
					// The break leaves the switch. Because only this path breaks, it does not fall
					// into the "Too many arguments" output below.
					break;
				}

			}
		// Case 1 returns on every path except an unrecognised option, so only two or more
		// arguments reach here.
		default: {
			out.print("Too many arguments : ");
			for (String s : args) {
				out.print(s + " ");
			}
			out.println("\n");
		}
		}

	}

	private void printHistogram(IContext context, PrintStream out, ResultComparator comparator) {
		try {

			// collect the known instance type values
			long[] data = getData();

			// for each object - walk the array to see what kind of type it is
			// by storing it in a histogram
			// two arrays, one to map the value to an index in the data, and one
			// for
			// the values of the histogram (counts)

			long largestObjectTypeValue = data[data.length - 1];

			// This table is indexed by the raw type value and gives the value's position in data.
			// Slots for values not in data stay -1, so they are counted as unknown.
			int[] dataIndices = new int[(int) largestObjectTypeValue + 1];
			Arrays.fill(dataIndices, -1);

			// populate indices with the relevant index numbers from the ordered
			// set (+1
			// in case the last one isn't 0)
			// all of the max number available within the instance types are
			// filled in.
			// values which aren't present in the table will stay set at -1
			for (int i = 0; i < data.length; i++) {
				// Example: for data {0, 5, 9} this gives dataIndices[0]=0, dataIndices[5]=1 and
				// dataIndices[9]=2. Every other slot keeps -1.
				dataIndices[(int) data[i]] = i;
			}

			int[] histogram = walkHeap(data, dataIndices, out);

			List<Result> results = new ArrayList<Result>();

			int nocount = 0;
			// the count now includes all of the instances of different types
			for (Long value : names.keySet()) {
				// Every key in names was also added to data, so this index is always a real entry
				// and is never -1.
				int index = dataIndices[value.intValue()];
				if (index == -1) {
					nocount++;
				} else {
					// This is the share of total walked size, to one decimal place. For example,
					// 300 of 1200 bytes gives "25.0".
					String percentage = String.format("%.1f", (((double) sizes[index] / (double) sizeOfAllObjects) * 100));
					results.add(new Result(value, histogram[index], sizes[index], percentage, names.get(value)));
				}
			}

			if (nocount > 0) {
				out.println("Warning, failed to identify : " + nocount + " objects\n");
			}

			Collections.sort(results, comparator);

			BasicTable table = new BasicTable(new String[] { "Type", "Value", "Count", "Total Size"});
			table.setColProperties(new int[] { 1, 2, 2, 2});

			for (Result result : results) {
				// The Type cell is written as a ready-made "!jslistobjects <name>" command line.
				table.addRow(new Object[] { "!jslistobjects " + result.name, "0x" + Long.toHexString(result.value), result.count,
						result.size + " bytes (" + result.percentage + "%)"});
			}

			table.displayData(out);

		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			e.printStackTrace(out);
		}

	}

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
	 * Produce a histogram based on walking the heap object space. Maps each
	 * object's type to an array value which is then incremented (linear)
	 * 
	 * @param data
	 *            The complete dataset
	 * @param valuesToIndices
	 *            An array of indices which maps to the map values, so that each
	 *            index of valuesToIndices is matched to a value at valueToIndices[value]
	 * @return
	 * @throws Exception
	 */
	private int[] walkHeap(long[] data, int[] valuesToIndices, PrintStream out) throws Exception {

		// build out a histogram lookup table so that each object's type is
		// found with a single array lookup

		int[] histogram = new int[data.length];
		// These fields are per-run state, shared with printHistogram() after the walk. Sizes are
		// aligned with data, so sizes[i] belongs to type data[i].
		sizes = new long[data.length];
		sizeOfAllObjects = 0;

		IsolatePointer isolate = getIsolate();
		HeapIterator walker = new HeapIterator(isolate.heap_());
		walker.init();

		// The walk ends when next() returns a null pointer. An empty heap produces all-zero
		// counts.
		HeapObjectPointer object = walker.next();

		int count = 0;
		int ucount = 0;
		while (!object.isNull()) {

			int type = HeapObject.getInstanceType(object);
			// The lookup uses the raw type as an array index. A type value larger than the biggest
			// InstanceType constant would throw ArrayIndexOutOfBoundsException.
			Integer index = valuesToIndices[type];

			if (index == -1) {
				ucount++;
			} else {
				count++;
				histogram[index]++;

				// The size is read right after next(), so it belongs to the object just returned.
				int size = walker.sizeOfLastObject();
				sizes[index] += size;
				sizeOfAllObjects += size;
			}

			object = walker.next();
		}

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
	 * Populate a map of values and names of instance types and return
	 * 
	 * @return
	 * @throws Exception
	 */
	private long[] getData() throws Exception {
		Field[] fields = InstanceType.class.getFields();

		ArrayList<Long> values = new ArrayList<Long>();

		names.clear();

		for (Field field : fields) {
			// skip the marker fields, fetch the value and merge names that
			// share a value
			if (field.getName().equals("SIZEOF") || field.getName().startsWith("LAST") || field.getName().startsWith("FIRST")
					|| field.getName().startsWith("NUM")) {
				continue;
			}
			// The value is narrowed to int before being widened again, so only the low 32 bits of
			// the constant are kept.
			long value = (int) field.getLong(null);

			// Only the first field with a given value adds it to values, so data holds unique
			// values.
			if (!names.containsKey(value)) {
				names.put(value, field.getName());
				values.add(value);
			} else {
				// append the instance type names together
				String current = names.get(value);
				current += (" / " + field.getName());
				names.put(value, current);
			}

		}

		// since not every unique value in the listing matters, we will sort it
		// rather than putting it deterministically into a histogram
		Collections.sort(values);
		long[] data = new long[values.size()];

		// The index is incremented inside the body, after values.get(i) is read.
		for (int i = 0; i < data.length;) {
			data[i] = values.get(i++);
		}

		return data;
	}

	/**
	 * Print out the InstanceType map values
	 * 
	 * @param context
	 * @param out
	 */
	private void printSummary(IContext context, PrintStream out) {

		Field[] fields = InstanceType.class.getFields();

		BasicTable table = new BasicTable(new String[] { "Type", "Value"});
		table.setColProperties(new int[] { 1, 2});
		for (Field field : fields) {
			// skip the marker fields
			if (field.getName().equals("SIZEOF") || field.getName().startsWith("LAST") || field.getName().startsWith("FIRST")
					|| field.getName().startsWith("NUM")) {
				continue;
			}
			try {
				// This is the same int narrowing as in getData(), so the two listings show
				// matching values.
				long value = (int) field.getLong(null);
				table.addRow(new Object[] { field.getName(), "0x" + Long.toHexString(value) });
			} catch (Exception e) {
				table.addRow(new Object[] { field.getName(), "#error" });
			}

		}

		table.displayData(out);

	}

	@Override
	public void printHelp(PrintStream out) {
		out.println(help);
	}

}
