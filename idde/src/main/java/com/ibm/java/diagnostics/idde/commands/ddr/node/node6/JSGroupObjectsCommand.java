package com.ibm.java.diagnostics.idde.commands.ddr.node.node6;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.node6.helpers.FormattingUtils;
import com.ibm.j9ddr.node6.helpers.HeapObject;
import com.ibm.j9ddr.node6.helpers.JSFunction;
import com.ibm.j9ddr.node6.helpers.JSObject;
import com.ibm.j9ddr.node6.helpers.SMI;
import com.ibm.j9ddr.node6.helpers.SharedFunctionInfo;
import com.ibm.j9ddr.node6.helpers.StringHelper;
import com.ibm.j9ddr.node6.iterators.HeapIterator;
import com.ibm.j9ddr.node6.pointer.ObjectPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.JSFunctionPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.JSObjectPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.MapPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.StringPointer;
import com.ibm.j9ddr.node6.structure.ras.GlobalConstants;
import com.ibm.j9ddr.node6.structure.ras.HeapObjectConstants;
import com.ibm.j9ddr.node6.structure.ras.MapConstants;
import com.ibm.j9ddr.node6.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * List JavaScript objects and group them by Map. This reduces the amount of
 * output which is typically very useful when there are very many
 * objects.
 *
 */
@NativePlugin(version = "6", pkg = "node")
public class JSGroupObjectsCommand extends BaseNode6Command {
	
	/**
	 * Registers "jsgroupobjects" with an optional -full flag that lifts the 50-row cap.
	 */
	public JSGroupObjectsCommand() {
		 addCommand("jsgroupobjects", "[-full]",
	         	"Group JavaScript objects that share the same Map." +
	             "\nThe 50 most common types are shown, use -full to see all object types.");
	}

	private static final long UNRECOGNISED_TYPE = -4995072469322842385L;
	private final static String HELP =
			"Group JavaScript objects that share the same Map." +
            "\nThe 50 most common types are shown, use -full to see all object types.";
	//  Holds heap walker. 
	private HeapIterator walker;
    /**
     * The constructor-or-back-pointer field sits one pointer after the prototype field in a Map,
     * e.g. prototype at 16 with 8-byte pointers gives 24.
     */
    private long kConstructorOrBackPointerOffset = MapConstants.kPrototypeOffset + GlobalConstants.kPointerSize;

	/**
	 * Walks the whole heap once, counting JS objects per Map address and keeping the first object
	 * seen for each Map as its representative.
	 */
	@SuppressWarnings("unused")
	public void subrun(String command, String [] args) throws CommandException {
		boolean full = false;
		try {
	        //  Create basic table
	        BasicTable table = new BasicTable(new String[] {
					"Representative Object Address",
	                "Object Type",
	                "Num Objects",
	                "Constructor",
	                "Num Properties",
	                "Properties"
			});
	        
	        //  Check number of arguments received
			switch(args.length) {
	        case 0:
	            break;
	        case 1:
	            //  Check first argument, if any
				if(args[0].equalsIgnoreCase("-full")) {
	                full = true;
	        	} else {
	                out.println("Invalid argument");
	                super.run(command, new String [] { "?"}, ctx, out);
	                return;        
	        	}
	            break;
	        default :
	            out.println("Invalid number of arguments");
	            super.run(command, new String [] { "?"}, ctx, out);
	            return;        
	        }

	        table.setColProperties(new int [] {
					1,
	                1,
	                1,
	                1,
	                1,
	                1
				});
	        
			IsolatePointer isolate = getIsolate();

	        //  Create a heap walker
			walker = new HeapIterator(isolate.heap_());
			walker.init();
	        HashMap<Long, Long> maps = new HashMap<Long, Long>();
	        HashMap<Long, HeapObjectPointer> representativeObjects = new HashMap<Long, HeapObjectPointer>();
			HeapObjectPointer object = null;
	        while(true) {
	            object = walker.next();
				if(object.isNull()) {
	                break;
	            }

				int itype = HeapObject.getInstanceType(object);
				// Only instance types at or above FIRST_JS_OBJECT_TYPE are grouped; strings,
				// arrays and other internal objects are skipped.
				if(itype >= InstanceType.FIRST_JS_OBJECT_TYPE) {
					Long maddr = SMI.READ_FIELD(object, HeapObjectConstants.kMapOffset).getAddress();
	                if(maps.containsKey(maddr)) {
	                    Long value = maps.get(maddr);
	                    maps.put(maddr, value + 1);
	                } else {
	                    maps.put(maddr, (long)1);
	                    // Representative is recorded only on first sight, so each Map's row
	                    // describes the earliest object the walker returned.
	                    representativeObjects.put(maddr, object);
	                }
	            }
	        }
	        //  Sort map addresses by object count, most first
			Comparator<Long> comparator = new Comparator<Long>() {
	            // Orders by count descending, then by address descending. Counts are narrowed to
	            // int, so very large counts can wrap and change the order. A zero result would make
	            // TreeMap merge keys, so the address tiebreak keeps distinct Maps apart.
	            public int compare(Long o1, Long o2) {
					int comp = (int)((int)maps.get(o2).longValue() - maps.get(o1));
	                if(comp == 0) {
	                    comp = Long.compare(o2, o1);
	                }

	                return comp;
	            }
	        };

	        TreeMap<Long, Long> sorted = new TreeMap<Long, Long>(comparator);
	        sorted.putAll(maps);

	        //  Now, process each map in the TreeMap, in count order, but only as many as requested.
			int count = 0;
			boolean warning = false;
	        for(Iterator<Long> iterator = sorted.keySet().iterator(); iterator.hasNext();) {
	            //  Get map
				Long address = iterator.next();
				//  address of Map
				
				count++;
	            // count is incremented before the check, so exactly 50 rows are shown without
	            // -full.
	            if(!full && count > 50) {
	                break;
	            }

	            //  Get the representative object
				HeapObjectPointer pointer = representativeObjects.get(address);
				
				try {
					Map<String, Object> properties = JSObject.getProperties(JSObjectPointer.cast(pointer));
					//  Loop over the properties of the object, building the list
					String propertiesToString = null;
	
					// Builds a comma-separated property list; an object with no properties yields
					// the empty string rather than null.
					for (Iterator iter = properties.keySet().iterator(); iter.hasNext();) {
						String property = (String) iter.next();
						if(propertiesToString == null) {
							propertiesToString = property;
						} else {
							propertiesToString = propertiesToString + ", " + property;
						}
					}
	
					if (propertiesToString == null) {
						propertiesToString = "";
					}
					
					//  Temp string
					String constr = "";
	
					//  Check the map
					ObjectPointer o = ObjectPointer.cast(pointer);
					MapPointer map = MapPointer.cast(SMI.READ_FIELD(pointer, HeapObjectConstants.kMapOffset));

					//  Check the functional constructor

					ObjectPointer constructor = ObjectPointer.cast(map).READ_FIELD((int) kConstructorOrBackPointerOffset);
					// A constructor that is present but not a JSFunction, or a function with an
					// empty debug name, is shown as "<anonymous>".
					if(constructor != null) {
						
						if (constructor.IsJSFunction()) {
							StringPointer name = SharedFunctionInfo.DebugName(JSFunction.shared(JSFunctionPointer.cast(constructor)));
							constr = StringHelper.toString(name).getData();
						}
						if (constr.equals("")) {
							constr = "<anonymous>";
						}
	
					}
	
					//  Truncate the property string if necessary and fix up characters.
					if(propertiesToString.length() > 80) {
						propertiesToString = propertiesToString.substring(0, 78) + "..";
					}
					// Tabs and newlines are spelled out so property names cannot break the table
					// layout.
					propertiesToString = propertiesToString.replace("\t", "tab");
					propertiesToString = propertiesToString.replace("\n", "newline");
	
					//  Get the string name for the type.
					String typeName = (String)HeapObject.getInstanceTypes().get((long)HeapObject.getInstanceType(pointer));
	
					//  Display info about this map
					table.addRow(new Object [] {
							"!jsobject " + FormattingUtils.toHexStringAddr(pointer.getAddress()),
							typeName,
							maps.get(address),
							constr,
							properties.size(),
							propertiesToString
					});
				} catch (MemoryFault fault) {
					//ignore -- can happen
					warning = true;
				}
				
			}
	        //  Write summary
			if(walker.isInGC()) {
				out.println("Warning : some objects were skipped as it looks like GC was running");
			}

			if(walker.hasWarning() || warning) {
				out.println("Warning : not all heap objects were able to be walked due to missing or corrupt data");
				out.println();
			}
			table.displayData(out);
		} catch (CorruptDataException e) {
			e.printStackTrace();
			throw new CommandException(e);
		} catch (IsolateNotFoundException e) {
			e.printStackTrace();
			throw new CommandException(e);
		}
	}
	
	public void printHelp(PrintStream out) {
        out.println(HELP);
    }
}
