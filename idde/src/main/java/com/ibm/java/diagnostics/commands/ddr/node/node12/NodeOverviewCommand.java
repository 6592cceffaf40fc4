/*
 * Implements the "nodeoverview" command, which finds the Node process object in a dump and prints
 * tables that summarise it. subrun walks the point-of-interest list from its tail and passes the
 * second entry to getProcessObject, which resolves that entry's handle to the object. The object's
 * named properties are then formatted by getContent into version, dependency and feature tables.
 * Memory allocator and GC figures come from the isolate, and a final table lists the loaded
 * modules. All text is collected in a StringResult and printed at the end.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node12;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.node12.helpers.FixedArray;
import com.ibm.j9ddr.node12.helpers.FixedArrayBase;
import com.ibm.j9ddr.node12.helpers.HeapObject;
import com.ibm.j9ddr.node12.helpers.InstanceType;
import com.ibm.j9ddr.node12.helpers.JSObject;
import com.ibm.j9ddr.node12.helpers.SMI;
import com.ibm.j9ddr.node12.helpers.StringHelper;
import com.ibm.j9ddr.node12.j9.DataType;
import com.ibm.j9ddr.node12.pointer.VoidPointer;
import com.ibm.j9ddr.node12.pointer.generated.J9RASPointer;
import com.ibm.j9ddr.node12.pointer.generated.ras.POIListEntryPointer;
import com.ibm.j9ddr.node12.pointer.generated.ras.POIListPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.FixedArrayPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.Handle__Hv8__Ainternal__AObject__IPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.HeapPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.JSObjectPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.MemoryAllocatorPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.ObjectPointer;
import com.ibm.j9ddr.node12.structure.NodeVersionConstants;
import com.ibm.j9ddr.node12.structure.ras.JSObjectConstants;
import com.ibm.j9ddr.node12.structure.ras.PointOfInterest;
import com.ibm.j9ddr.node12.types.U32;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.Map;
import java.util.logging.Level;

@NativePlugin(version = "12", pkg = "node")
public class NodeOverviewCommand extends BaseNode12Command {
	
	private static final String HELP= "Displays an overview of Node information including version";
	
	public NodeOverviewCommand() {
		addCommand("nodeoverview", "", HELP);
	}

	@Override
	public void printHelp(PrintStream out) {
		out.println(HELP);
	}

	@Override
	public void subrun(String command, String[] args) throws CommandException {
		StringHelper.StringResult res = new StringHelper.StringResult();
		
		try {
			J9RASPointer ras = DataType.getJ9RASPointer();
			// The RAS structure's poilist field holds the raw address of the list, so it is turned
			// into a typed list pointer before the walk.
			POIListPointer list = POIListPointer.cast(ras.poilist().longValue());
			/*
			 * take the second entry, which holds the process object
			 */
			POIListEntryPointer current = list.tail();
			int count = 0;
			ObjectPointer processObject = null;
			// The walk starts at the tail and always runs to the end of the list. With count
			// starting at 0, only the second entry visited is resolved. If the list has fewer than
			// two entries, processObject stays null.
			while (current.notNull()) {
				if (count++ == 1) {
					processObject = getProcessObject(current);
				}
				current = current.next();
			}
			// No table is built unless the resolved object is a JS object; otherwise res stays
			// empty and an empty string is printed.
			if (HeapObject.IsJSObject(HeapObjectPointer.cast(processObject))) {
				JSObjectPointer jsObject = JSObjectPointer.cast(processObject);
				// A property that is absent from the map gives null, which getContent prints as an
				// empty cell.
				Map<String, ObjectPointer> map = JSObject.getProperties(jsObject);
				
				BasicTable basicGlobalTable = new BasicTable(new String[] { "Node Property", "Value" });
				basicGlobalTable.setColProperties(new int[] { 1, 1 });
				basicGlobalTable.addRow(new Object[] { "Node version", NodeVersionConstants.NODE_MAJOR_VERSION + "." + NodeVersionConstants.NODE_MINOR_VERSION + "." + NodeVersionConstants.NODE_PATCH_VERSION });
				basicGlobalTable.addRow(new Object[] { "Path to executable", getContent(map.get("execPath")) });
				basicGlobalTable.addRow(new Object[] { "Architecture", getContent(map.get("arch")) });
				basicGlobalTable.addRow(new Object[] { "Platform", getContent(map.get("platform")) });
				basicGlobalTable.addRow(new Object[] { "Command Line Arguments", getContent(map.get("argv")) });
				basicGlobalTable.addRow(new Object[] { "Execution Arguments", getContent(map.get("execArgv")) });
				if (map.get("pid") != null) {
					// pid is stored as a small integer, so it is decoded with SMI.ToInt rather
					// than through getContent, and the row is added only when the property exists.
					basicGlobalTable.addRow(new Object[] { "Process ID", SMI.ToInt(map.get("pid")) });
				}
				
				res.appendDataln(basicGlobalTable.toString());
				
				BasicTable dependencyTable = new BasicTable(new String[] { "Dependency", "Version" });
				dependencyTable.setColProperties(new int[] { 1, 1 });
				ObjectPointer versions = map.get("versions");
				if (versions != null) {
					JSObjectPointer versionsObject = JSObjectPointer.cast(versions);
					// The nested versions and features objects are read with getFastProperties,
					// whereas the process object itself is read with getProperties.
					Map<String, ObjectPointer> versionsMap = JSObject.getFastProperties(versionsObject);
					for (String key : versionsMap.keySet()) {
						dependencyTable.addRow(new Object[] { key, getContent(versionsMap.get(key)) });
					}
					res.appendDataln(dependencyTable.toString());
				}
				
				BasicTable featureTable = new BasicTable(new String[] { "Feature", "Value" });
				featureTable.setColProperties(new int[] { 1, 1 });
				ObjectPointer features = map.get("features");
				if (features != null) {
					JSObjectPointer featuresPointer = JSObjectPointer.cast(features);
					Map<String, ObjectPointer> featuresMap = JSObject.getFastProperties(featuresPointer);
					for (String key : featuresMap.keySet()) {
						featureTable.addRow(new Object[] { key, getContent(featuresMap.get(key)) });
					}
					res.appendDataln(featureTable.toString());
				}
				
				res.appendDataln("Heap and Garbage Collection");
				res.appendDataln("----------------------------");
				IsolatePointer isolate = getIsolate();
				MemoryAllocatorPointer m = isolate.memory_allocator_();
				long av = 0;
				// Available space is clamped to 0 when size exceeds capacity. For example,
				// capacity 64 MB with size 80 MB prints 0, and capacity 128 MB with size 48 MB
				// prints 80.
				if (m.capacity_().lt(m.size_())) {
					av = 0;
				} else {
					av = m.capacity_().sub(m.size_()).longValue();
				}
				// Integer division truncates to whole megabytes, so 1.5 MB of use prints as 1.
				String allocatorInfo = String.format("Memory allocator, used: %d MB, available: %d MB", m.size_().longValue() / (1024 * 1024), av / (1024 * 1024));
				res.appendDataln(allocatorInfo);
				HeapPointer heapPointer = isolate.heap_();
				U32 gcCount = heapPointer.gc_count_();
				res.appendDataln("GC Count: " + gcCount.intValue());
				res.appendDataln("");
				
				BasicTable moduleTable = new BasicTable(new String[] { "Loaded Module Name", "Type" });
				moduleTable.setColProperties(new int[] { 1, 1 });
				ObjectPointer moduleInfo = map.get("moduleLoadList");
				if (moduleInfo != null) {
					// moduleLoadList is read as a JS array: the pointer stored at the elements
					// offset is treated as a FixedArray, and its entries are walked by index.
					FixedArrayPointer array = FixedArrayPointer.cast(SMI.READ_FIELD(moduleInfo, (int) JSObjectConstants.kElementsOffset));
					int len = FixedArrayBase.length(array);
					for (int i = 0; i < len; i++) {
						ObjectPointer optr = FixedArray.get(array, i);
						if (HeapObject.isString(HeapObjectPointer.cast(optr))) {
							String module = StringHelper.toString(HeapObjectPointer.cast(optr)).getData();
							// Each string entry is expected to be "<type> <name>". For example,
							// "NativeModule fs" becomes the row fs / NativeModule. Non-string
							// entries, and entries that split into any count other than two, are
							// skipped.
							String[] split = module.split(" ");
							if (split.length == 2) {
								moduleTable.addRow(new Object[] { split[1], split[0] });
							}
						}
					}
				}
				res.appendData(moduleTable.toString());
			}
			// Output is buffered in res and printed only once all tables are built. A
			// CorruptDataException anywhere above prints what was built so far; a missing
			// isolate prints nothing.
			out.print(res.getData());
		} catch (CorruptDataException e) {
			out.print(res.getData());
			out.println("Node overview incomplete: corrupt data encountered");
			logger.log(Level.INFO, "nodeoverview command encountered corrupt data", e);
		} catch (IsolateNotFoundException e) {
			logger.log(Level.SEVERE, "Isolate not found", e);
		}
	}

	/**
	 * Casts the entry's data pointer to a V8 object handle and returns the object stored at the
	 * handle's location.
	 */
	private ObjectPointer getProcessObject(POIListEntryPointer current) throws CorruptDataException {
		ObjectPointer processObject;
		/*
		 * If the data pointer cannot be read, fall back to the next pointer-sized field.
		 */
		try {
			processObject = Handle__Hv8__Ainternal__AObject__IPointer.cast(current.data().ptr()).location_();
		} catch (MemoryFault e) {
			int bytesPerPointer = DataType.getProcess().bytesPerPointer();
			// The pointer width comes from the dump's process, so the fallback reads 8 bytes past
			// _ptrOffset_ in a 64-bit dump and 4 bytes past it in a 32-bit dump.
			VoidPointer ptr = VoidPointer.cast(current.data().getPointerAtOffset(PointOfInterest._ptrOffset_ + bytesPerPointer));
			processObject = Handle__Hv8__Ainternal__AObject__IPointer.cast(ptr).location_();
		}
		return processObject;
	}

	/**
	 * Turns a property value into table text. Null gives "", a string gives its content, the true
	 * and false objects give "true" and "false", and a JS array gives its elements joined by
	 * spaces. Any other value gives its object type's class, and a CorruptDataException gives
	 * "missing".
	 */
	private String getContent(ObjectPointer ptr) {
		if (ptr == null) {
			return "";
		}
		String val = "missing";
		try {
			if (HeapObject.isString(ptr)) {
				val = StringHelper.toString(HeapObjectPointer.cast(ptr)).getData();
			} else if (HeapObject.isTrue(ptr)) {
				val = "true";
			} else if (HeapObject.isFalse(ptr)) {
				val = "false";
			} else if (HeapObject.getInstanceType(ptr) == InstanceType.JS_ARRAY_TYPE.getValue()) {
				// Every array element is converted as a string, so ["node", "app.js"] becomes
				// "node app.js". The try block encloses the whole loop, so one unreadable element
				// makes the entire value "missing".
				FixedArrayPointer array = FixedArrayPointer.cast(SMI.READ_FIELD(ptr, (int) JSObjectConstants.kElementsOffset));
				int len = FixedArrayBase.length(array);
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < len; i++) {
					ObjectPointer optr = FixedArray.get(array, i);
					if (i > 0) {
						sb.append(" ");
					}
					sb.append(StringHelper.toString(HeapObjectPointer.cast(optr)).getData());
				}
				val = sb.toString();
			} else {
				// Class.toString prefixes "class " to the class name, so unrecognised values show
				// as "class " followed by that name.
				val = ((Object) HeapObject.getObjectType(HeapObjectPointer.cast(ptr))).getClass().toString();
			}
		} catch (CorruptDataException e) {
			/* value stays "missing" */
		}
		
		return val;
	}
}
