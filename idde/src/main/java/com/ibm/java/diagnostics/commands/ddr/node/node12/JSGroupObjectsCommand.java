/*
 * Groups each JavaScript object on the V8 heap by the Map word it points to, and prints one table
 * row per Map. One heap walk counts objects per Map address and keeps the first object seen as
 * that group's representative. A TreeMap then orders the groups by count, and each representative
 * is read again to get its properties, constructor name and instance type. Only the 50 largest
 * groups are shown unless -full is given, and a memory fault while reading a representative drops
 * that row and adds a warning.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node12;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.node12.helpers.FormattingUtils;
import com.ibm.j9ddr.node12.helpers.HeapObject;
import com.ibm.j9ddr.node12.helpers.JSFunction;
import com.ibm.j9ddr.node12.helpers.JSObject;
import com.ibm.j9ddr.node12.helpers.SMI;
import com.ibm.j9ddr.node12.helpers.SharedFunctionInfo;
import com.ibm.j9ddr.node12.helpers.StringHelper;
import com.ibm.j9ddr.node12.iterators.HeapIterator;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.JSFunctionPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.JSObjectPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.MapPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.ObjectPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.StringPointer;
import com.ibm.j9ddr.node12.structure.ras.HeapObjectConstants;
import com.ibm.j9ddr.node12.structure.ras.MapConstants;
import com.ibm.j9ddr.node12.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

@NativePlugin( version = "12", pkg = "node" )
public class JSGroupObjectsCommand extends BaseNode12Command
{
	{
		addCommand( "jsgroupobjects", "[-full]", "Group JavaScript objects that share the same Map.\nThe 50 most common types are shown, use -full to see all object types." );
	}
	private static final long UNRECOGNISED_TYPE = 0xBAADF00DDEADBEEFL;
	private static final String HELP =
			"Group JavaScript objects that share the same Map.\nThe 50 most common types are shown, use -full to see all object types.";

	private HeapIterator walker;

	@Override
	public void subrun( final String command, final String[] args ) throws CommandException
	{
		boolean full = false;
		try {
			BasicTable table;
			// Columns, in order: a ready-to-run !jsobject command for the representative, its
			// instance type name, the group size, the constructor name, the property count and the
			// property list.
			table = new BasicTable( new String[]{"Representative Object Address", "Object Type", "Num Objects", "Constructor", "Num Properties", "Properties"} );

			switch (args.length) {
				case 0:
					break;
				case 1:
					if (args[0].equalsIgnoreCase("-full")) {
						full = true;
					} else {
						out.println("Invalid argument");
						super.run(command, new String[]{"?"}, ctx, out);
						return;
					}
					break;
				default:
					out.println("Invalid number of arguments");
					super.run(command, new String[]{"?"}, ctx, out);
					return;
			}

			table.setColProperties(new int[]{1, 1, 1, 1, 1, 1});

			IsolatePointer isolate = getIsolate();
			walker = new HeapIterator(isolate.heap_());
			walker.init();

			final HashMap<Long, Long> maps = new HashMap<>();
			final HashMap<Long, HeapObjectPointer> representativeObjects = new HashMap<>();
			
			HeapObjectPointer object = null;

			while (!(object = walker.next()).isNull()) {
				int itype = HeapObject.getInstanceType(object);
				// Instance types at or above FIRST_JS_OBJECT_TYPE are JavaScript objects; all
				// other heap objects are left out of the grouping.
				if (itype >= InstanceType.FIRST_JS_OBJECT_TYPE) {
					// The word at kMapOffset is the object's Map, and its address is the grouping
					// key, so objects share a group only if they point at the very same Map.
					Long mapAddress = SMI.READ_FIELD(object,HeapObjectConstants.kMapOffset).getAddress();
					if (maps.containsKey(mapAddress)) {
						Long value = maps.get(mapAddress);
						maps.put(mapAddress, value + 1);
					} else {
						maps.put(mapAddress, 1L);
						// Only the first object met for a Map is stored, so the representative is
						// the earliest one in walk order.
						representativeObjects.put(mapAddress, object);
					}
				}
			}

			// The comparator looks up counts in maps, so maps must be complete before putAll; for
			// example, counts {0x100: 3, 0x300: 3, 0x200: 7} are ordered 0x200, 0x300, 0x100.
			TreeMap<Long, Long> sorted = new TreeMap<>(
					new Comparator<Long>() {
						@Override
						public int compare(Long o1, Long o2) {
							// Orders by descending object count, then by descending Map address.
							// Both values are compared as longs. TreeMap treats a result of 0 as
							// the same key and drops the entry in putAll.
							int comp = Long.compare(maps.get(o2).longValue(), maps.get(o1).longValue());
							if (comp == 0) {
								comp = Long.compare(o2.longValue(), o1.longValue());
							}
							return comp;
						}
					});
			sorted.putAll(maps);

			int count = 0;
			boolean warning = false;
			final int TOP_COUNT = 50;

			for (Long address : sorted.keySet()) {
				++count;
				// count is raised before the test, so with TOP_COUNT at 50 the loop stops on the
				// 51st group and at most 50 rows are built.
				if (!full && count > TOP_COUNT) {
					break;
				}
				HeapObjectPointer pointer = representativeObjects.get(address);
				try {
					Map<String, ObjectPointer> properties = JSObject.getProperties(JSObjectPointer.cast(pointer));
					String propertiesToString = null;
					for (String property : properties.keySet()) {
						if (propertiesToString == null) {
							propertiesToString = property;
						} else {
							propertiesToString += ", " + property;
						}
					}
					// A Map with no named properties gives an empty cell rather than the text
					// null.
					if (propertiesToString == null) {
						propertiesToString = "";
					}
					String constr = "";
					com.ibm.j9ddr.node12.pointer.ObjectPointer.cast(pointer);
					MapPointer map = MapPointer.cast(SMI.READ_FIELD(pointer,HeapObjectConstants.kMapOffset));
					// Reads the constructor slot of the Map at kConstructorOffset.
					com.ibm.j9ddr.node12.pointer.ObjectPointer constructor = com.ibm.j9ddr.node12.pointer.ObjectPointer.cast(map).READ_FIELD((int)MapConstants.kConstructorOffset);
					if (constructor != null) {
						// Only a JSFunction constructor yields a name, taken from the debug name
						// of its SharedFunctionInfo; any other non-null constructor, or a function
						// whose name is empty, is shown as <anonymous>.
						if (constructor.IsJSFunction()) {
							StringPointer name = SharedFunctionInfo.DebugName(JSFunction.shared(JSFunctionPointer.cast(constructor)));
							constr = StringHelper.toString(name).getData();
						}
						if (constr.equals("")) {
							constr = "<anonymous>";
						}
					}
					// Long lists are cut to 78 characters plus "..", so the cell is at most 80
					// characters wide.
					if (propertiesToString.length() > 80) {
						propertiesToString = propertiesToString.substring(0,78) + "..";
					}
					// Tabs and newlines in property names are spelled out, so each property list
					// stays on a single line of the table.
					propertiesToString = propertiesToString.replace("\t", "tab");
					propertiesToString = propertiesToString.replace("\n", "newline");
					String typeName = HeapObject.getInstanceTypes().get((long)HeapObject.getInstanceType(pointer));
					/* add row to table */
					table.addRow(new Object[]{"!jsobject " + FormattingUtils.toHexStringAddr(pointer.getAddress()), typeName, maps.get(address), constr, properties.size(), propertiesToString});
				} catch (MemoryFault e) {
					/* Ignore and continue */
					warning = true;
				}
			}

			if (walker.isInGC()) {
				out.println("Warning : some objects were skipped as it looks like GC was running");
			}
			if (walker.hasWarning() || warning) {
				out.println("Warning : not all heap objects were able to be walked due to missing or corrupt data");
				out.println();
			}

			table.displayData( out );
		} catch (CorruptDataException e) {
			// The stack trace is printed before the exception is wrapped for the command
			// framework.
			e.printStackTrace();
			throw new CommandException(e);
		} catch (IsolateNotFoundException e) {
			e.printStackTrace();
			throw new CommandException(e);
		}
	}

	@Override
	public void printHelp(final PrintStream out) {
		out.println( HELP );
	}
}
