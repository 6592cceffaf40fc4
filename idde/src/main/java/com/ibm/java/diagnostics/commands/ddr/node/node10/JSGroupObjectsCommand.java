/*
 * Implements the jsgroupobjects debugger command, which walks the whole V8 heap once and groups
 * every JavaScript object by the address in its first field, its map. It counts the objects that
 * share each map and keeps the first object seen as that group's representative. The groups are
 * then sorted with the most common first, and a table row is built for each of them. Each row
 * shows the representative's type, its constructor name and its property names. Only the first 50
 * groups are shown unless -full is given.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node10;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.node10.helpers.FormattingUtils;
import com.ibm.j9ddr.node10.helpers.HeapObject;
import com.ibm.j9ddr.node10.helpers.JSFunction;
import com.ibm.j9ddr.node10.helpers.JSObject;
import com.ibm.j9ddr.node10.helpers.SMI;
import com.ibm.j9ddr.node10.helpers.SharedFunctionInfo;
import com.ibm.j9ddr.node10.helpers.StringHelper;
import com.ibm.j9ddr.node10.iterators.HeapIterator;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.JSFunctionPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.JSObjectPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.MapPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.ObjectPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.StringPointer;
import com.ibm.j9ddr.node10.structure.ras.MapConstants;
import com.ibm.j9ddr.node10.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

@NativePlugin(version="10",pkg="node")
public class JSGroupObjectsCommand extends BaseNode10Command {

	private static final long UNRECOGNISED_TYPE = -4995072469322842385L;
	private static final String HELP = "Group JavaScript objects that share the same Map.\nThe 50 most common types are shown, use -full to see all object types.";
	
	private HeapIterator walker;

	public JSGroupObjectsCommand() {
		addCommand("jsgroupobjects", "[-full]", HELP);
	}

	@Override
	public void subrun(String command, String[] args)
			throws CommandException {
		boolean full = false;
		
		
		try { 
			
			// One row per map; the property count and names come from the representative object,
			// not from every object in the group.
			BasicTable table = new BasicTable(new String[]{"Representative Object Address","Object Type","Num Objects","Constructor","Num Properties","Properties" });
			
			switch (args.length) {
			case 0:
				break;
			case 1:
				if (args[0].equalsIgnoreCase("-full")){
					full = true;
				}else{
					out.println("Invalid argument");
					super.run(command, new String[]{"?"}, this.ctx, this.out);
					return;
				}
				break;
			default:
				out.println("Invalid number of arguments");
				super.run(command, new String[]{"?"}, this.ctx, this.out);
				return;
			}
			
			table.setColProperties(new int[] {1, 1, 1, 1, 1, 1});
			
			IsolatePointer isolate = getIsolate();
			walker = new HeapIterator(isolate.heap_());
			walker.init();
			
			// Keyed by map address; the value is how many heap objects use that map.
			final HashMap<Long, Long> maps = new HashMap<Long, Long>();
			HashMap<Long, HeapObjectPointer> representativeObjects = new HashMap<Long, HeapObjectPointer>();
			HeapObjectPointer object = null;
			while(true){
				object = walker.next();
				if(object.isNull()){
					break;
				}else{
					int itype = HeapObject.getInstanceType(object);
					// Only JavaScript objects are grouped; strings, arrays and other internal heap
					// types fall below this bound and are skipped.
					if(itype >= InstanceType.FIRST_JS_OBJECT_TYPE){
						// Field 0 of a heap object holds its map pointer, so objects with equal
						// values here share a map.
						Long mapAddress = SMI.READ_FIELD(object, 0).getAddress();
						if(maps.containsKey(mapAddress)){
							Long value = maps.get(mapAddress);
							maps.put(mapAddress, value + 1);
						}else{
							maps.put(mapAddress, 1L);
							representativeObjects.put(mapAddress, object);
						}
					}
				}
			}
			
			// Most common maps first, ties ordered by map address
			TreeMap<Long,Long> sorted = new TreeMap<Long,Long>(new Comparator<Long>(){
				// Orders by count, highest first, and breaks ties by map address, highest first;
				// for example counts {A:3, B:5} put B before A. Since distinct keys never compare
				// equal, the TreeMap keeps every map.
				public int compare(Long o1, Long o2) {
					int comp = (int)(((int) maps.get(o2).longValue()) - maps.get(o1));
					if(comp == 0){
						comp = Long.compare(o2, o1);
					}
					return comp;
				}

			});
			// Every map is already counted when the comparator runs, so it can look up the counts
			// from this set.
			sorted.putAll(maps);
			
			int count = 0;
			boolean warning = false;
			for(Iterator<Long> iterator = sorted.keySet().iterator();iterator.hasNext();){
				Long address = iterator.next();
				count++;
				// The count is increased before this test, so the 51st entry stops the loop and
				// exactly 50 rows are shown.
				if(!full && count > 50){
					break;
				}
				
				HeapObjectPointer pointer = representativeObjects.get(address);
				try{
					Map<String,ObjectPointer> properties = JSObject.getProperties(JSObjectPointer.cast(pointer));
					
					String propertiesToString = null;
					// Builds a comma-separated list of property names, such as "a, b, c"; an
					// object with no properties leaves it null, and that becomes an empty string
					// below.
					for (Iterator<String> propertyIterator = properties.keySet().iterator(); propertyIterator.hasNext();) {
						final String property = propertyIterator.next();
						if(propertiesToString == null)
							propertiesToString = property;
						else
							propertiesToString += ", " + property;
							
					}
					
					if(propertiesToString == null)
						propertiesToString = "";														
					String constr="";
					com.ibm.j9ddr.node10.pointer.ObjectPointer.cast(pointer);
					MapPointer map = MapPointer.cast(SMI.READ_FIELD(pointer, 0));
					// The constructor is read from the map at a fixed offset instead of from the
					// object itself.
					com.ibm.j9ddr.node10.pointer.ObjectPointer constructor = com.ibm.j9ddr.node10.pointer.ObjectPointer.cast(map).READ_FIELD((int) MapConstants.kConstructorOffset);
					if( constructor != null){								
						// A name is taken only when the constructor is a JSFunction; it comes from
						// that function's shared info debug name.
						if( constructor.IsJSFunction()){			
							StringPointer name = SharedFunctionInfo.DebugName(
									JSFunction.shared(JSFunctionPointer.cast(constructor))
							);
							constr = StringHelper.toString(name).getData();
						}
						// A constructor that has no usable name, or that is not a function, is
						// shown as "<anonymous>".
						if(constr.equals("")){
							constr = "<anonymous>";
						}
					}
										
					// Long lists are cut to 80 characters: a 95-character list keeps its first 78
					// characters and gets ".." added.
					if(propertiesToString.length() > 80)															
						propertiesToString = propertiesToString.substring(0, 78) +"..";
					String typeName = HeapObject.getInstanceTypes().get((long) HeapObject.getInstanceType(pointer));
					table.addRow(new Object[]{"!jsobject " +FormattingUtils.toHexStringAddr(pointer.getAddress()),typeName,maps.get(address),constr,properties.size(),propertiesToString});
				}catch(MemoryFault e){
					// A group whose representative cannot be read is left out of the table, and a
					// warning is printed instead.
					warning = true;
				}
			}

			if(walker.isInGC()){
				out.println("Warning : some objects were skipped as it looks like GC was running");
			}
			if(walker.hasWarning() || warning){
				out.println("Warning : not all heap objects were able to be walked due to missing or corrupt data");
				out.println();
			}
			
			// The table is printed after the warnings, even when no rows were added.
			table.displayData(out);
		} catch (CorruptDataException e) {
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
