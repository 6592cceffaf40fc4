/*
 * Groups every JavaScript object on the V8 heap by the address of its map and prints one table row
 * per map, most populous first. A single HeapIterator pass fills two hash maps keyed by map
 * address. One holds an occurrence count and the other the first object seen with that map. The
 * counts are then sorted. For each map, up to 50 unless -full is given, the representative
 * object's properties and constructor name fill the row. A memory fault drops just that row and
 * adds a warning.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node4;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.node4.helpers.FormattingUtils;
import com.ibm.j9ddr.node4.helpers.HeapObject;
import com.ibm.j9ddr.node4.helpers.JSFunction;
import com.ibm.j9ddr.node4.helpers.JSObject;
import com.ibm.j9ddr.node4.helpers.SMI;
import com.ibm.j9ddr.node4.helpers.SharedFunctionInfo;
import com.ibm.j9ddr.node4.helpers.StringHelper;
import com.ibm.j9ddr.node4.iterators.HeapIterator;
import com.ibm.j9ddr.node4.pointer.ObjectPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.JSFunctionPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.JSObjectPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.MapPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.StringPointer;
import com.ibm.j9ddr.node4.structure.ras.HeapObjectConstants;
import com.ibm.j9ddr.node4.structure.ras.MapConstants;
import com.ibm.j9ddr.node4.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

@NativePlugin(version="4", pkg="node")
public class JSGroupObjectsCommand extends BaseNode4Command {
	
	public JSGroupObjectsCommand(){
		super();
		addCommand("jsgroupobjects", "[-full]","Group JavaScript objects that share the same Map.\nThe 50 most common types are shown, use -full to see all object types.");
	}
	private static final long UNRECOGNISED_TYPE = -4995072469322842385L;
	private static final String HELP = "Group JavaScript objects that share the same Map.\nThe 50 most common types are shown, use -full to see all object types.";
	/**
	 * Created fresh on every run; this command has no "next" continuation.
	 */
	private HeapIterator walker;
	
	@Override 
	public void subrun(String command, String[] args) throws CommandException {
		boolean full = false;
		try {
			BasicTable table = new BasicTable(new String[]{"Representative Object Address", "Object Type", "Num Objects", "Constructor", "Num Properties", "Properties"});
			
			// With no arguments the top 50 groups are shown; the single accepted argument is
			// -full, matched case-insensitively.
			switch (args.length) {
			case 0:
				//no need to do anything
				break;
			case 1: 
				if (args[0].equalsIgnoreCase("-full")) {
					full = true;
				} else {
					out.println("Invalid argument");
					super.run(command, new String[] { "?" }, ctx, out);
					return;
				}
				break;
			default: 
				out.println("Invalid number of arguments");
				super.run(command, new String[] { "?" }, ctx, out);
				return;
			}
			table.setColProperties(new int[]{1,1,1,1,1,1});
			IsolatePointer isolate = getIsolate();
			walker = new HeapIterator(isolate.heap_());
			walker.init();
			
			HashMap<Long, Long> maps = new HashMap<Long, Long>(); 
			HashMap<Long, HeapObjectPointer> representativeObjects = new HashMap<Long, HeapObjectPointer>(); 
			HeapObjectPointer object = null;
			
			while(true){
				object = walker.next();
				if(object.isNull()){
					break;
				}
				int itype = HeapObject.getInstanceType(object);
				
				// Only instance types at or above FIRST_JS_OBJECT_TYPE are grouped; all other heap
				// objects are ignored.
				if (itype >= InstanceType.FIRST_JS_OBJECT_TYPE) {
					
					// The word at kMapOffset is the object's map pointer, and its address is the
					// grouping key.
					Long mapAddress = SMI.READ_FIELD(object, HeapObjectConstants.kMapOffset).getAddress();
					
					// The first object found for a map becomes the representative whose details
					// fill that map's row.
					if(maps.containsKey(mapAddress)){
						Long value = maps.get(mapAddress);
						maps.put(mapAddress, value+1);
					}else{
						maps.put(mapAddress, 1L);
						representativeObjects.put(mapAddress, object);
					}
				}
				
			}
			// Orders map addresses by descending object count, and breaks ties by descending
			// address so that distinct maps never compare equal. Without the tie-break the TreeMap
			// would keep only one of several maps with the same count. Example: counts A=7, B=3,
			// C=3 with C above B in memory give the order A, C, B.
			Comparator<Long> comparator = new Comparator<Long>() {
				
				public int compare(Long o1, Long o2) {
					int comp = (int)((int)maps.get(o2).longValue() - maps.get(o1));
					//if values equal compare keys
					if(comp == 0){
						comp = Long.compare(o2, o1);
					}
					return comp;
				}
			};
			TreeMap<Long, Long> sorted = new TreeMap<Long, Long>(comparator);
			sorted.putAll(maps);
			int count = 0;
			boolean warning = false;
			String constr = null;
			for(Iterator<Long> iterator = sorted.keySet().iterator(); iterator.hasNext();){
				Long address = iterator.next();
				// The counter rises before the read, so a row dropped by a memory fault still uses
				// one of the 50 slots.
				count++;
				if(!full && count > 50){
					break;
				}
				HeapObjectPointer pointer = representativeObjects.get(address);
				try {
					// Properties are read from the representative object only, and Num Properties
					// is the size of that map.
					Map<String,Object> properties = JSObject.getProperties(JSObjectPointer.cast(pointer));
					String propertiesToString = null; 
					for (Iterator<String> iterator2 = properties.keySet().iterator(); iterator2.hasNext();) {
						String property = iterator2.next();
						if(propertiesToString == null){
							propertiesToString = property;
						}else{
							propertiesToString += ", "+property;
						}
						
					}
					// An object with no properties gets an empty cell rather than "null".
					if(propertiesToString == null){
						propertiesToString = "";
					}
					constr = "";
					ObjectPointer.cast(pointer);
					MapPointer map = MapPointer.cast(SMI.READ_FIELD(pointer, (int)HeapObjectConstants.kMapOffset));
					// The map's constructor-or-back-pointer field is read; when it holds a JS
					// function, that function's debug name becomes the Constructor cell.
					ObjectPointer constructor = ObjectPointer.cast(map).READ_FIELD((int)MapConstants.kConstructorOrBackPointerOffset);
					
					if(constructor != null) {
						if(constructor.IsJSFunction()) {
							StringPointer name = SharedFunctionInfo.DebugName(JSFunction.shared(JSFunctionPointer.cast(constructor)));
							constr = StringHelper.toString(name).getData();
						}
					
						// Any non-null constructor that yields no name, whether an unnamed
						// function or a value that is not a JS function, is shown as <anonymous>;
						// only a null field leaves the cell empty.
						if(constr.equals("")) {
							constr = "<anonymous>";
						}
					}
					// Caps the cell at 80 characters: a 120-character list keeps its first 78
					// characters plus "..".
					if(propertiesToString.length() > 80){
						propertiesToString = propertiesToString.substring(0, 78)+"..";
					}
					// Tabs and newlines inside property names are spelled out so that each table
					// row stays on one line.
					propertiesToString = propertiesToString.replace("\t", "tab");
					propertiesToString = propertiesToString.replace("\n", "newline");
					
					
					// The Object Type cell comes from looking up the representative's instance
					// type in HeapObject's type-name map.
					String typeName = HeapObject.getInstanceTypes().get((long)HeapObject.getInstanceType(pointer));
					table.addRow(new Object[]{"!jsobject "+FormattingUtils.toHexStringAddr(pointer.getAddress()), typeName, maps.get(address), constr, properties.size(), propertiesToString});
				}
				catch(MemoryFault fault) {
					warning = true;
				}
			}
			if(walker.isInGC()){
				out.println("Warning : some objects were skipped as it looks like GC was running");
			}
			// Covers both faults raised by the iterator during the walk and faults caught while
			// building rows.
			if(walker.hasWarning() || warning){
				out.println("Warning : not all heap objects were able to be walked due to missing or corrupt data");
				out.println();
			}
			table.displayData(out);
		}
		catch (CorruptDataException e) {
			e.printStackTrace();
			throw new CommandException(e);
		} catch (IsolateNotFoundException e) {
			e.printStackTrace();
			throw new CommandException(e);
		}
		
		
	}

	@Override
	public void printHelp(PrintStream out) {
		out.println(HELP);
	}

}
