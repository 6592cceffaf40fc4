/*
 * Builds a histogram of V8 heap objects grouped by instance type, or lists the known instance
 * types. The set of types comes from reflecting over the public constant fields of InstanceType,
 * skipping SIZEOF and the FIRST, LAST and NUM range markers. getData turns these into a sorted
 * array of distinct values and fills the shared names map. printHistogram inverts that array into
 * a value-to-index lookup, and walkHeap counts objects and bytes per index into the shared sizes
 * and sizeOfAllObjects fields. The rows are then sorted by a ResultComparator chosen from the
 * command argument and printed as a table, so getData must run before walkHeap, and walkHeap
 * before sizes is read.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node4;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.node4.helpers.HeapObject;
import com.ibm.j9ddr.node4.iterators.HeapIterator;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node4.structure.v8.internal.InstanceType;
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
 * A command that provides a histogram showing the frequency of instance types on the heap
 */
@NativePlugin(version="4", pkg="node")
public class ObjTypesCommand extends BaseNode4Command  {

	private static final String CMD = "objtypes";
	private final String help;
	
	/**
	 * Orders rows by one column. compare subtracts o1 from o2, so with modifier 1 the larger value
	 * sorts first (descending), and ascending flips the sign with -1. For counts 5 and 3,
	 * compare(5, 3) gives 1 * (3 - 5) = -2, putting 5 first; ascending gives +2, putting 3 first.
	 */
	private static class ResultComparator implements Comparator<Result> {
		
		public enum SortOrder { NAME, VALUE, COUNT, SIZE };
		
		private final SortOrder order;
		private int modifier;
		
		/**
		 * Matches type case-insensitively against the SortOrder names, so "Size" and "SIZE" both
		 * select SIZE. Any other text throws IllegalArgumentException, which subrun reports as an
		 * unrecognised option.
		 */
		public static ResultComparator getInstance(String type, boolean ascending) throws IllegalArgumentException {
			for (SortOrder o : SortOrder.values()) {
				if (o.name().equalsIgnoreCase(type)) {
					switch (o) {
						case NAME: return orderByName(ascending);
						case VALUE: return orderByValue(ascending);
						case COUNT: return orderByCount(ascending);
						case SIZE: return orderBySize(ascending);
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
			this.modifier = ascending ? -1 : 1;
		}
		
		@Override
		public int compare(Result o1, Result o2) {
			switch (order) {
				case NAME: return modifier * (o2.name.compareTo(o1.name));
				case VALUE: return modifier * (int)(o2.value - o1.value);
				case SIZE: return modifier * (int)(o2.size - o1.size);
				default: return modifier * (o2.count - o1.count);
			}
		}
	}
	
	public ObjTypesCommand() {
		help = "Default / no parameters : show a breakdown of heap usage by instance type (equivalent to count-)\n" +
				"[summary] show the list of known heap object types\n"+
				"[name[+|-]] show the list of known heap object types ordered by name (+ = ascending, - = descending)\n" +
				"[value[+|-]] show the list of known heap object types ordered by value (+ = ascending, - = descending)\n" +
				"[count[+|-]] show the list of known heap object types ordered by count (+ = ascending, - = descending)\n" +
				"[size[+|-]] show the list of known heap object types ordered by total size in memory (+ = ascending, - = descending)\n\n" +
				"e.g. !objtypes count- to produce a list of instances grouped by type in descending order\n" +
				"     !objtypes summary - for a list of recognised types";
		addCommand(CMD, "[summary|name[+|-]|value[+|-]|count[+|-]|size[+|-]]", help);
	}
	
	/**
	 * Maps each instance type value to its field name, with names that share a value joined by " /
	 * ". getData rebuilds it on each histogram run, and printHistogram reads it back.
	 */
	private Map<Long,String> names = new HashMap<Long,String>();
	
	/**
	 * Total bytes per type, indexed like the data array from getData; each walkHeap call resets
	 * it.
	 */
	private long[] sizes;
	/**
	 * Bytes of all objects of a known type in the last walk; the denominator of each row's
	 * percentage.
	 */
	private int sizeOfAllObjects;
	
	@Override
	public void subrun(String command, String[] args) throws CommandException {
		
		// Zero arguments gives the histogram in descending count order. One argument selects
		// summary, help or a sort order, and more arguments are echoed back as an error.
		switch (args.length) {
			case 0: 
				// Default is to produce a histogram of objects ordered by descending count
				printHistogram(ctx, out, ResultComparator.orderByCount(false));
				break;
			case 1:
				if (args[0].equalsIgnoreCase("summary")) {
					printSummary(ctx, out);
					return;
				} else if (args[0].equals("?") || args[0].equalsIgnoreCase("help")) {
					out.println(help);
					return;
				}
				String arg = args[0];
				// A trailing + means ascending and - means descending, and the sign is stripped
				// before lookup. So "size+" becomes SIZE ascending, while a bare "name" keeps the
				// descending default.
				char end = arg.charAt(arg.length() - 1);
				boolean ascending = false;
				if (end == '+' || end == '-') {
					ascending = (end == '+');
					arg = arg.substring(0, arg.length() - 1);
				}
				try {
					ResultComparator comparator = ResultComparator.getInstance(arg, ascending);
					printHistogram(ctx, out, comparator);
					return;
				} catch (IllegalArgumentException e) {
					out.println("Unrecognised option : " + args[0]);
				}
				break;
			default:	
				out.print("Too many arguments : ");
				for (String s : args) {
					out.print(s + " ");
				}
				out.println("\n");
				break;
		}
	}

	private void printHistogram(IContext context, PrintStream out, ResultComparator comparator) {
		try {
			long[] data = getData();
			// getData sorts data ascending, so its last element is the largest type value and sets
			// the size of the lookup table to cover every known value.
			long largestObjectTypeValue = data[data.length - 1];
			// dataIndices is a direct-index table from instance type value to position in data.
			// For example, if data is {0x40, 0x41, 0x80}, dataIndices[0x80] is 2 and every
			// unlisted slot stays -1.
			int[] dataIndices = new int[(int) largestObjectTypeValue + 1];
			// values that are not a known instance type map to -1
			Arrays.fill(dataIndices, -1);
			
			// Populate the values array ... 
			
			for (int i = 0; i < data.length; i++) {
				dataIndices[(int)data[i]] = i;
			}
			// Walk the heap ...
			int[] histogram = walkHeap(data, dataIndices, out);
			
			// NOTE : histogram indexes correspond to data[] index 

			List<Result> results = new ArrayList<Result>();
			
			int nocount = 0;
			// Builds one row per distinct type value in names, pairing its count and byte total
			// taken from the same data index.
			for (Long value : names.keySet()) {
				int index = dataIndices[value.intValue()];
				if (index == -1) {
					nocount += 1;
				} else {
					// TODO : percentage calc doesn't take into account unknown objects or Smi's !
					
					String percentage = String.format("%.1f", (double)sizes[index] / (double)sizeOfAllObjects * 100d);
					// The percentage computed above is the type's share of the bytes in known
					// objects, formatted to one decimal place: 300 bytes out of 1200 gives "25.0".
					Result r = new Result(value, histogram[index], sizes[index], percentage, names.get(value));
					results.add(r);
				}
			}
			if (nocount > 0) {
				out.println("Warning, failed to identify : " + nocount + " objects\n");
			}
			
			// Rows are sorted only once they all exist, using the comparator chosen in subrun.
			Collections.sort(results, comparator);
			BasicTable table = new BasicTable(new String[] {"Type", "Value", "Count", "Total Size"});
			table.setColProperties(new int[]{1, 2, 2, 2});
			for (Result result : results) {
				// The Type cell is written as a !jslistobjects command that names the type, and
				// the value is shown in hex.
				table.addRow(new Object[]{"!jslistobjects " + result.name, "0x"+Long.toHexString(result.value), result.count, result.size + " bytes ("+result.percentage + "%)"});
			}
			table.displayData(out);
			
		} catch (Exception e) {
			// A failure is logged and its stack trace printed to the command output instead of
			// being thrown to the caller.
			logger.log(Level.SEVERE, e.getMessage(), e);
			e.printStackTrace(out);
		}
	}

	/**
	 * One table row: a type value, how many heap objects had it, their total bytes, the
	 * preformatted percentage and the possibly joined name.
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
	 * Walks each object the HeapIterator returns for the isolate's heap until it yields a null
	 * pointer, looking up each object's instance type in valuesToIndices. Objects whose type maps
	 * to -1 are only counted as unknown. Known objects add one to histogram[index] and add their
	 * byte size to sizes[index] and sizeOfAllObjects. The returned histogram is indexed like data.
	 */
	private int[] walkHeap(long[] data, int[] valuesToIndices, PrintStream out) throws Exception {
		
		int[] histogram = new int[data.length];
		sizes = new long[data.length];
		sizeOfAllObjects = 0;
		
		IsolatePointer isolate = getIsolate();
		HeapIterator walker = new HeapIterator(isolate.heap_());
		// The iterator is initialised before the first next call.
		walker.init();
		HeapObjectPointer object = walker.next();
		
		int count = 0;
		int ucount = 0;
		
		while (!object.isNull()) {
			int type = HeapObject.getInstanceType(object);
			Integer index = valuesToIndices[type];		
			if (index == -1) {
				ucount += 1;
			} else {
				count += 1;
				histogram[index] += 1;
				// sizeOfLastObject reports the size of the object just returned by next, so it has
				// to be read before the following next call advances the walker.
				int size = walker.sizeOfLastObject();
				sizes[index] += size;
				sizeOfAllObjects += size;
			}
			object = walker.next();
		};
		// The iterator's GC and warning flags are checked only after the walk, and they are
		// printed as warnings above the counts.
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
	 * Reads each public static field of InstanceType, skipping SIZEOF and names starting with
	 * FIRST, LAST or NUM, and takes its value through an int cast. A value seen for the first time
	 * is added to the list and named; a repeat only extends the name. So if two fields A and B
	 * shared value 0x80, the list holds 0x80 once and names maps it to "A / B".
	 */
	private long[] getData() throws Exception {
		Field[] fields = InstanceType.class.getFields();
		ArrayList<Long> values = new ArrayList<Long>();
		// Clearing keeps names from an earlier run from being merged with the fresh ones.
		names.clear();
		for (Field field : fields) {
			if (!(field.getName().equals("SIZEOF") || field.getName().startsWith("LAST")	|| field.getName().startsWith("FIRST") || field.getName().startsWith("NUM"))) {
				long value = (int)field.getLong(null);
				if (!names.containsKey(value)) {
					names.put(value, field.getName());
					values.add(value);
				} else {
					String current = names.get(value);
					current += " / " + field.getName();
					names.put(value, current);
				}
			}
		}
		Collections.sort(values); // the largest value must be last
		long[] data = new long[values.size()];
		int i = 0;
		while(i < data.length) {
			data[i] = values.get(i++);
		}
		return data;
	}

	/**
	 * Lists the same filtered InstanceType fields as getData, but one row per field, so names
	 * sharing a value appear separately. A field whose value can't be read shows #error rather
	 * than ending the table.
	 */
	private void printSummary(IContext context, PrintStream out) {
		
		Field[] fields = InstanceType.class.getFields();
		BasicTable table = new BasicTable(new String[] {"Type", "Value"});
		table.setColProperties(new int[]{1, 2});
		for (Field field : fields) {
			if (!(field.getName().equals("SIZEOF") || field.getName().startsWith("LAST")	|| field.getName().startsWith("FIRST") || field.getName().startsWith("NUM"))) {
				try {
					long value = (int)field.getLong(null);
					table.addRow(new Object[]{field.getName(), "0x"+Long.toHexString(value)});
				} catch (Exception e) {
					table.addRow(new Object[]{field.getName(), "#error"});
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
