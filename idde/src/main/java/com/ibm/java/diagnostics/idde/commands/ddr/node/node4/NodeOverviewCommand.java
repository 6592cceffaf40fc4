/*
 * Builds a text report on a Node process from a core dump by finding the process object through
 * the point-of-interest list in the RAS structure and reading its JavaScript properties. The
 * report has tables of basic process facts, dependency versions and features, then heap and GC
 * figures, then loaded modules. subrun gathers all text in one StringResult, so if corrupt data
 * stops it part-way, the text gathered so far is still printed before the warning. getContent
 * turns a property value into display text, and propertyIsDouble decides whether a versions or
 * features value is already a plain number.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node4;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.node4.helpers.FixedArray;
import com.ibm.j9ddr.node4.helpers.FixedArrayBase;
import com.ibm.j9ddr.node4.helpers.HeapObject;
import com.ibm.j9ddr.node4.helpers.InstanceType;
import com.ibm.j9ddr.node4.helpers.JSObject;
import com.ibm.j9ddr.node4.helpers.SMI;
import com.ibm.j9ddr.node4.helpers.StringHelper;
import com.ibm.j9ddr.node4.j9.DataType;
import com.ibm.j9ddr.node4.pointer.VoidPointer;
import com.ibm.j9ddr.node4.pointer.generated.J9RASPointer;
import com.ibm.j9ddr.node4.pointer.generated.ras.POIListEntryPointer;
import com.ibm.j9ddr.node4.pointer.generated.ras.POIListPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.FixedArrayPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.Handle__Hv8__Ainternal__AObject__IPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.HeapPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.JSObjectPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.MemoryAllocatorPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.ObjectPointer;
import com.ibm.j9ddr.node4.structure.NodeVersionConstants;
import com.ibm.j9ddr.node4.structure.ras.JSObjectConstants;
import com.ibm.j9ddr.node4.structure.ras.PointOfInterest;
import com.ibm.j9ddr.node4.types.U32;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.Map;
import java.util.logging.Level;

@NativePlugin(version = "4", pkg="node")
public class NodeOverviewCommand extends BaseNode4Command {
	
	private final static String HELP = "Displays an overview of Node information including version";
	
	public NodeOverviewCommand() {
    	addCommand("nodeoverview","", HELP);
    }
	
	@Override
	public void printHelp(PrintStream out) {
		out.println(HELP);
	}

	@Override
	public void subrun(String cmd, String[] args) throws CommandException {
		StringHelper.StringResult result = new StringHelper.StringResult();
		try {
			J9RASPointer value = DataType.getJ9RASPointer();
			// The poilist field holds an address, so it is cast to a list pointer; the walk starts
			// at the tail and follows next links.
			POIListPointer ptr = POIListPointer.cast(value.poilist().longValue());
			POIListEntryPointer entry = ptr.tail();

			// count++ == 1 is true only on the second entry visited, so the process object comes
			// from that entry; the loop still runs to the end of the list without changing it.
			int count = 0;
			ObjectPointer processObject = null;
			while(entry.notNull()) {
				if(count++ == 1) {
					processObject = getProcessObject(entry);
				}
				entry = entry.next();
			}
			// The tables are only built when the process object is a JS object; otherwise the
			// result stays empty and nothing visible is printed.
			if(HeapObject.IsJSObject(HeapObjectPointer.cast(processObject))) {
				JSObjectPointer jsObject = JSObjectPointer.cast(processObject);
				Map<String, Object> map = JSObject.getProperties(jsObject);
				
				BasicTable output = new BasicTable(new String[] {"Node Property","Value"});
				output.setColProperties(new int[] {1,1});
				
				// The version comes from NodeVersionConstants rather than from the process
				// object's properties.
				output.addRow(new Object[] {"Node version", String.valueOf(NodeVersionConstants.NODE_MAJOR_VERSION) + "."
					+ NodeVersionConstants.NODE_MINOR_VERSION + "."
					+ NodeVersionConstants.NODE_PATCH_VERSION});
				// A missing property gives null from the map, which getContent shows as an empty
				// string.
				output.addRow(new Object[] {"Path to executable", getContent((ObjectPointer)map.get("execPath"))});
				output.addRow(new Object[] {"Architecture", getContent((ObjectPointer)map.get("arch"))});
				output.addRow(new Object[] {"Platform", getContent((ObjectPointer)map.get("platform"))});
				output.addRow(new Object[] {"Command Line Arguments", getContent((ObjectPointer)map.get("argv"))});
				output.addRow(new Object[] {"Execution Arguments", getContent((ObjectPointer)map.get("execArgv"))});
				// pid is decoded as a small integer, and its row is left out when the property is
				// absent.
				if(map.get("pid") != null) {
					output.addRow(new Object[] {"Process ID", SMI.ToInt((ObjectPointer)map.get("pid"))});
				}
				result.appendDataln(output.toString());
				
				BasicTable depOutput = new BasicTable(new String[] {"Dependency","Version"});
				depOutput.setColProperties(new int[] {1,1});
				
				ObjectPointer versionsPtr = (ObjectPointer) map.get("versions");
				if(versionsPtr != null) {
					JSObjectPointer jsVersions = JSObjectPointer.cast(versionsPtr);
					Map<String, Object> versionsMap = JSObject.getFastProperties(jsVersions);
					for (String key : versionsMap.keySet()) {
						// A value whose text parses as a number, such as "4.2", is shown as it is;
						// any other value, such as a string object, is decoded through getContent.
						if(propertyIsDouble(versionsMap,key)) {
							depOutput.addRow(new Object[] {key, versionsMap.get(key)});
						} else {
							depOutput.addRow(new Object[] {key, getContent((ObjectPointer)versionsMap.get(key))});
						}
					}
					result.appendDataln(depOutput.toString());
				}

				BasicTable featureOutput = new BasicTable(new String[] {"Feature","Value"});
				featureOutput.setColProperties(new int[] {1,1});

				ObjectPointer featuresPtr = (ObjectPointer) map.get("features");
				if(featuresPtr != null) {
					JSObjectPointer jsFeatures = JSObjectPointer.cast(featuresPtr);
					Map<String, Object> featuresMap = JSObject.getFastProperties(jsFeatures);

					for (String key : featuresMap.keySet()) {
						if(propertyIsDouble(featuresMap,key)) {
							featureOutput.addRow(new Object[] {key, featuresMap.get(key)});
						} else {
							featureOutput.addRow(new Object[] {key, getContent((ObjectPointer)featuresMap.get(key))});
						}
					}
					result.appendDataln(featureOutput.toString());
				}

				result.appendDataln("Heap and Garbage Collection");
				result.appendDataln("----------------------------");

				IsolatePointer isolate = getIsolate();
				MemoryAllocatorPointer malloc = isolate.memory_allocator_();

				long availableMallocMem = 0;
				// Available memory is capacity minus size, clamped to 0 when size is larger:
				// capacity 64 MB and size 80 MB gives 0, not a negative figure. Dividing by
				// 1024*1024 truncates, so 1.5 MB prints as 1.
				try {
					availableMallocMem = malloc.capacity_().lt(malloc.size_()) ? 0
							: malloc.capacity_().sub(malloc.size_())
							.longValue();

					String msg = String.format(
							"Memory allocator, used: %d MB, available: %d MB",
							malloc.size_().longValue() / (1024 * 1024),
							availableMallocMem / (1024 * 1024));
					result.appendDataln(msg);
				} catch (CorruptDataException e) {
					result.appendDataln("Memory allocator: Information unavailable");
				}

				HeapPointer heapPointer = isolate.heap_();
				
				// This read is outside the inner try, so corrupt data here goes to the outer catch
				// and ends the report.
				U32 gcCount = heapPointer.gc_count_();
				
				result.appendDataln("GC Count: " + gcCount.intValue());
				result.appendDataln("");
				
				BasicTable tbl = new BasicTable(new String[] {"Loaded Module Name","Type"});
				tbl.setColProperties(new int[] {1,1});
				
				ObjectPointer loadedModulesPtr = (ObjectPointer) map.get("moduleLoadList");
				if(loadedModulesPtr != null) {
					// moduleLoadList is read as an array: its elements store sits at
					// kElementsOffset and is treated as a fixed array.
					FixedArrayPointer fixedArrayPtr = FixedArrayPointer.cast(SMI.READ_FIELD(loadedModulesPtr,(int) JSObjectConstants.kElementsOffset));

					int len = FixedArrayBase.length(fixedArrayPtr);
					for(int i = 0; i < len; i++) {
						ObjectPointer optr = FixedArray.get(fixedArrayPtr ,i);
						if(HeapObject.isString(HeapObjectPointer.cast(optr))) {
							String module = StringHelper.toString(HeapObjectPointer.cast(optr)).getData();
							// Each entry is expected to be two space-separated words, type then
							// name, so "Binding fs" becomes the row fs, Binding. Entries with any
							// other word count, and non-string elements, are skipped.
							String[] split = module.split(" ");
							if(split.length==2) {
								tbl.addRow(new Object[] {split[1],split[0]});
							}
						}
					}
				}
				result.appendData(tbl.toString());
			}
			
			out.print(result.getData());
		}
		catch (CorruptDataException e) {
			// Text gathered before the corrupt read is printed first, then the warning.
			out.print(result.getData());
			out.println("Node overview incomplete: corrupt data encountered");
			logger.log(Level.INFO, "nodeoverview command encountered corrupt data", e);
		} catch (IsolateNotFoundException e) {
			// Here the gathered text is not printed; the failure is only logged.
			logger.log(Level.SEVERE, "Isolate not found", e);
		}
	}

	/**
	 * Reads the entry data as a V8 handle and returns the object its location_ points at. If that
	 * read faults, it instead reads the pointer stored one pointer width past _ptrOffset_ in the
	 * entry data (offset _ptrOffset_ + 8 in a 64-bit process) and uses that as the handle.
	 */
	private ObjectPointer getProcessObject(POIListEntryPointer entry) throws CorruptDataException {
		/* first check if the structure faults when read */
		try {
			Handle__Hv8__Ainternal__AObject__IPointer ptr = Handle__Hv8__Ainternal__AObject__IPointer.cast(entry.data().ptr());
			return ptr.location_();
		} catch(MemoryFault e) {
			/* fall back to reading the handle one pointer further into the entry data */
			int ptrSize = DataType.getProcess().bytesPerPointer();
			VoidPointer ptr = VoidPointer.cast(entry.data().getPointerAtOffset(PointOfInterest._ptrOffset_ + ptrSize));
			return Handle__Hv8__Ainternal__AObject__IPointer.cast(ptr).location_();
		}
	}

	/**
	 * Null gives an empty string, strings are decoded, the true and false objects are named, JS
	 * arrays are joined with single spaces, and any other object gives the Java class name of the
	 * helper that getObjectType returns. Corrupt data yields "missing" instead of an exception.
	 */
	private String getContent(ObjectPointer ptr) {
		if(ptr == null) {
			return "";
		}
		try {
			if(HeapObject.isString(ptr)) {
				return StringHelper.toString(HeapObjectPointer.cast(ptr)).getData();
			} else if(HeapObject.isTrue(ptr)) {
				return "true";
			} else if(HeapObject.isFalse(ptr)) {
				return "false";
			} else if(HeapObject.getInstanceType(ptr) == InstanceType.JS_ARRAY_TYPE.getValue()) {
				FixedArrayPointer fixedArrayPtr = FixedArrayPointer.cast(SMI.READ_FIELD(ptr,(int) JSObjectConstants.kElementsOffset));
				int len = FixedArrayBase.length(fixedArrayPtr);
				StringBuilder result = new StringBuilder();
				for(int i = 0; i < len; i++) {
					ObjectPointer optr = FixedArray.get(fixedArrayPtr ,i);
					if(i > 0) {
						result.append(" ");
					}
					// Each element is decoded as a string without checking its type first, so a
					// non-string element can end the join with "missing".
					result.append(StringHelper.toString(HeapObjectPointer.cast(optr)).getData());
				}
				return result.toString();
			} else {
				return HeapObject.getObjectType(HeapObjectPointer.cast(ptr)).getClass().toString();
			}
		} catch (CorruptDataException e) {
			return "missing";
		} 
	}
	
	/**
	 * Returns true when the value's toString text parses as a double, so "1.5" gives true and "v8"
	 * gives false.
	 */
	private boolean propertyIsDouble(Map<String, Object> props, String key) {
		Double d = null;
		try {
			String val = props.get(key).toString();
			d = Double.parseDouble(val);
		} catch(NumberFormatException e) {
			// not a number, d stays null
		}
		
		if(d == null) {
			return false;
		}
		
		return true;
	}
}
