/*
 * Implements the nodeoverview command: it takes a JS object from the RAS POI list, reads its
 * properties and prints tables of process details, dependency versions, features, allocator and GC
 * figures, and loaded modules. subrun does the walking and formatting. It relies on getContent to
 * turn each property value into text. It also uses the base class's isolate for the memory
 * allocator and heap counters.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node10;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node10.helpers.FixedArray;
import com.ibm.j9ddr.node10.helpers.FixedArrayBase;
import com.ibm.j9ddr.node10.helpers.HeapObject;
import com.ibm.j9ddr.node10.helpers.InstanceType;
import com.ibm.j9ddr.node10.helpers.JSObject;
import com.ibm.j9ddr.node10.helpers.SMI;
import com.ibm.j9ddr.node10.helpers.StringHelper;
import com.ibm.j9ddr.node10.j9.DataType;
import com.ibm.j9ddr.node10.pointer.generated.J9RASPointer;
import com.ibm.j9ddr.node10.pointer.generated.ras.POIListEntryPointer;
import com.ibm.j9ddr.node10.pointer.generated.ras.POIListPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.FixedArrayPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.Handle__Hv8__Ainternal__AObject__IPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.HeapPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.JSObjectPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.MemoryAllocatorPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.ObjectPointer;
import com.ibm.j9ddr.node10.structure.NodeVersionConstants;
import com.ibm.j9ddr.node10.structure.ras.JSObjectConstants;
import com.ibm.j9ddr.node10.types.U32;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.Map;
import java.util.logging.Level;

/**
 * Returns a detailed overview of Node information
 * 
 */
@NativePlugin(version="10", pkg="node")
public class NodeOverviewCommand extends BaseNode10Command {
	private final static String HELP = "Displays an overview of Node information including version";

	public NodeOverviewCommand() {
		addCommand("nodeoverview", "", HELP);
	}

	public void printHelp(PrintStream out) {
		out.println(HELP);
	}

	/**
	 * Prints a table of process details, then dependency versions, features, allocator and GC
	 * figures and loaded modules. Output is buffered in result until the end; on corrupt data
	 * what was built so far is printed, and a missing isolate is logged and nothing is printed.
	 */
	public void subrun(String command, String[] args) throws CommandException {
		StringHelper.StringResult result = new StringHelper.StringResult();

		try {
			J9RASPointer ras = DataType.getJ9RASPointer();
			// The RAS structure holds the POI list address as a number, so it is recast to a list
			// pointer. Walking starts at tail and follows next.
			POIListPointer list = POIListPointer.cast(ras.poilist().longValue());
			POIListEntryPointer entry = list.tail();

			int count = 0;
			ObjectPointer processObject = null;
			while (entry.notNull()) {
				// Only the second entry reached (count 1) supplies the object. The loop still
				// walks to the end, so with fewer than two entries processObject stays null.
				if(count++ == 1) {
					Handle__Hv8__Ainternal__AObject__IPointer handle = Handle__Hv8__Ainternal__AObject__IPointer.cast(entry.data().ptr());
					processObject = handle.location_();
				}
				entry = entry.next();
			}

			// If the object is not a JS object, no tables are built and the empty result is
			// printed.
			if(HeapObject.IsJSObject(HeapObjectPointer.cast(processObject))) {
				JSObjectPointer jsObject = JSObjectPointer.cast(processObject);
				
				Map<String, ObjectPointer> properties = JSObject.getProperties(jsObject);
				BasicTable table = new BasicTable(new String[] {"Node Property", "Value"});
				table.setColProperties(new int[] { 1, 1 });

				// The version comes from compiled constants, not from the dump's properties.
				table.addRow(new Object[] { "Node version", NodeVersionConstants.NODE_MAJOR_VERSION + "." + NodeVersionConstants.NODE_MINOR_VERSION + "." + NodeVersionConstants.NODE_PATCH_VERSION  });
				table.addRow(new Object[] { "Path to executable", getContent(properties.get("execPath")) });
				table.addRow(new Object[] { "Architecture", getContent(properties.get("arch")) });
				table.addRow(new Object[] { "Platform", getContent(properties.get("platform")) });
				table.addRow(new Object[] { "Command Line Arguments", getContent(properties.get("argv")) });
				table.addRow(new Object[] { "Execution Arguments", getContent(properties.get("execArgv")) });
				// pid is read as a small integer, and its row is left out when the property is
				// absent. The rows above it show an empty string instead.
				if (properties.get("pid") != null) {
					table.addRow(new Object[] { "Process ID", SMI.ToInt(properties.get("pid")) });
				}
				
				result.appendDataln(table.toString());
				
				BasicTable dependencies = new BasicTable(new String[] {"Dependency", "Version"});
				dependencies.setColProperties(new int[] { 1, 1 });
				ObjectPointer versions = properties.get("versions");
				// The dependencies table is printed only when versions exists, and only its fast
				// properties are read.
				if(versions != null) {
					JSObjectPointer versionsObject = JSObjectPointer.cast(versions);
					Map<String, ObjectPointer> versionsProperties = JSObject.getFastProperties (versionsObject);
					for(String key : versionsProperties.keySet()) {
						dependencies.addRow(new Object[] { key, this.getContent(versionsProperties.get(key))});
					}
					result.appendDataln(dependencies.toString());
				}
				
				BasicTable features = new BasicTable(new String[] {"Feature", "Value"});
				features.setColProperties(new int [] { 1, 1 });
				ObjectPointer featuresPtr = properties.get("features");
				if(featuresPtr != null) {
					JSObjectPointer featuresObject = JSObjectPointer.cast(featuresPtr);
					Map<String, ObjectPointer> featuresProperties = JSObject.getFastProperties (featuresObject);
					for(String key : featuresProperties.keySet()) {
						features.addRow(new Object[] { key, this.getContent(featuresProperties.get(key))});
					}
					result.appendDataln(features.toString());
				}
				
				result.appendDataln("Heap and Garbage Collection");
				result.appendDataln("----------------------------");
				
				IsolatePointer isolate = this.getIsolate();
				MemoryAllocatorPointer malloc = isolate.memory_allocator_();
				// Clamps to zero when size exceeds capacity: capacity 64 MB and size 80 MB give 0
				// rather than a negative figure.
				long available = malloc.capacity_().lt(malloc.size_()) ? 0 : malloc.capacity_().sub(malloc.size_()).longValue();
				// Integer division truncates to whole megabytes, so 1.5 MB used shows as 1.
				String msg = String.format("Memory allocator, used: %d MB, available: %d MB", malloc.size_().longValue() / (1024* 1024), available / (1024 * 1024));
				result.appendDataln(msg);
				HeapPointer heapPointer = isolate.heap_();
				U32 gcCount = heapPointer.gc_count_();
				result.appendDataln("GC Count: " + gcCount.intValue());
				
				result.appendDataln("");
				
				BasicTable loadedModuleTable = new BasicTable(new String[] {"Loaded Module Name", "Type"});
				loadedModuleTable.setColProperties(new int [] { 1, 1 });
								
				ObjectPointer loadedModules = properties.get("moduleLoadList");
				if(loadedModules != null) {
					// The module list is read as an array: its elements field at kElementsOffset
					// is treated as a FixedArray of length len.
					FixedArrayPointer array = FixedArrayPointer.cast(SMI.READ_FIELD (loadedModules, (int)JSObjectConstants.kElementsOffset));
					int len = FixedArrayBase.length(array);
					for(int i = 0; i < len; i++) {
						ObjectPointer optr = FixedArray.get(array, i);
						if (HeapObject.isString(HeapObjectPointer.cast(optr)))
						{
							String module = StringHelper.toString(HeapObjectPointer.cast(optr)).getData();
							// Each entry is expected as two words separated by one space, e.g.
							// "kind name" gives a row with name, then kind. Entries that are not
							// strings, or that split into any other count, are skipped.
							String[] split = module.split(" ");
							if(split.length == 2) {
								loadedModuleTable.addRow(new Object[] { split[1], split[0]});
							}
						}
					}
				}
				// No trailing newline is added after the last table.
				result.appendData(loadedModuleTable.toString());
			}
            out.print(result.getData());
		} catch (CorruptDataException e) {
			// Prints the sections completed before the corrupt read, followed by a notice.
			out.print(result.getData());
			out.println("Node overview incomplete: corrupt data encountered");
			logger.log(Level.INFO, "nodeoverview command encountered corrupt data", e);
		} catch (IsolateNotFoundException e) {
			// When the isolate cannot be found, nothing buffered is printed, including tables
			// already built.
			logger.log(Level.SEVERE, "Isolate not found", e);
		}
	}
	
	/**
	 * Converts one property value to display text. null gives an empty string, strings give their
	 * text, and the true and false values give their words. A JS array gives its elements joined
	 * by single spaces, e.g. "a" and "b" give "a b". Anything else gives the class of its object
	 * type as Class.toString renders it, e.g. "class X".
	 */
	private String getContent(ObjectPointer ptr) throws CorruptDataException {
		if(ptr == null) {
			return "";
		} else if(HeapObject.isString(ptr)) {
			return StringHelper.toString(HeapObjectPointer.cast(ptr)).getData();
		} else if(HeapObject.isTrue(ptr)) {
			return "true";
		} else if(HeapObject.isFalse(ptr)) {
			return "false";
		} else if(HeapObject.getInstanceType(ptr) == InstanceType.JS_ARRAY_TYPE.getValue()) {
			FixedArrayPointer array = FixedArrayPointer.cast(SMI.READ_FIELD (ptr, (int)JSObjectConstants.kElementsOffset));
			int len = FixedArrayBase.length(array);
			StringBuilder result = new StringBuilder();
			for(int i = 0; i < len; i++) {
				ObjectPointer optr = FixedArray.get(array, i);
				if(i > 0) {
					result.append(" ");
				}
	
				// Every element is read as a string without checking its type.
				result.append(StringHelper.toString(HeapObjectPointer.cast(optr)).getData());
			}
			
			return result.toString();
		} else {
			return ((Object) HeapObject.getObjectType(HeapObjectPointer.cast(ptr))).getClass().toString();
		}
	}
}
