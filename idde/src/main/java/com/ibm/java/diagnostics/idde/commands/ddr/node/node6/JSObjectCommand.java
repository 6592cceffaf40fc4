/*
 * Implements the jsobject command, which describes the V8 heap object at a given address. subrun
 * checks the argument count and passes one or two arguments to run, which parses the address, sets
 * verbose from an optional -v and hands heap objects to printObject. printObject builds its whole
 * report in a StringHelper.StringResult. Typed arrays get their length, buffer and a hexdump
 * command, other JS objects get a table of properties and elements plus extra detail for
 * functions, and non-JS objects get a one-line notice. The report data is printed at the end, with
 * its log added only in verbose mode.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node6;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.node6.helpers.HeapObject;
import com.ibm.j9ddr.node6.helpers.JSFunction;
import com.ibm.j9ddr.node6.helpers.JSObject;
import com.ibm.j9ddr.node6.helpers.SMI;
import com.ibm.j9ddr.node6.helpers.SharedFunctionInfo;
import com.ibm.j9ddr.node6.helpers.StringHelper;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.JSFunctionPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.JSObjectPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.ObjectPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.SharedFunctionInfoPointer;
import com.ibm.j9ddr.node6.structure.ras.GlobalConstants;
import com.ibm.j9ddr.node6.structure.ras.JSObjectConstants;
import com.ibm.j9ddr.node6.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.List;
import java.util.Map;

/**
 * This class represents the !jsobject ddr command.  This command can be used to print JS objects, either in a 
 * broad manner by resolving the object address to an object type or for js arrays (by default this is limited
 * to 1000 output lines) 
 *
 */
@NativePlugin(version="6",pkg="node")
public class JSObjectCommand extends BaseNode6Command
{
	
	private final static String HELP = "Display JavaScript object details, with optional verbose output";
	
	/**
	 * Create a new instance of this class.
	 */
	public JSObjectCommand() 
	{
		addCommand("jsobject", "<address>[-v]" , HELP);
	}
	
	/**
	 * Set again on every run call and read at the end of printObject to decide whether the log is
	 * printed.
	 */
	private boolean verbose = false;
	
	@Override
	public void subrun(String command, String[] args) throws CommandException {
		// With zero or more than two arguments, a message is printed and the command is rerun
		// through the base class with the single argument '?'.
		switch (args.length) {
		case 0:
			out.println("Not enough arguments");
			super.run(command, new String[] { "?" }, ctx, out);
			break;
		case 1:
			run(command, args);
			break;
		case 2:
			run(command, args);
			break;
		default:
			out.println("Too many arguments");
			super.run(command, new String[] { "?" }, ctx, out);
			break;
		}
	}

	private void run(String command, String[] args) throws CommandException {
		try {
			if (args.length == 2) {
				// A second argument other than -v (case-insensitive) leaves verbose off rather
				// than failing.
				verbose = args[1].equalsIgnoreCase("-v");
			} else {
				verbose = false;
			}
			// An unparsable address is reported by the NumberUtilsException branch below. Any
			// other exception has its stack trace printed and is rethrown wrapped in
			// CommandException.
			long address = NumberUtils.toLong(args[0]);
			HeapObjectPointer ptr = HeapObjectPointer.cast(address);
			// A null pointer (address 0) produces no output. A non-null address that is not a heap
			// object gets a pointer to !hexdump instead.
			if(!ptr.isNull()) {
				if (HeapObject.isHeapObject(ptr)) {
					printObject(ptr);
				} else {
					out.println("The specified address " + ptr.getHexAddress() + " does not represent an object on the heap");
					out.println("This address can be viewed with !hexdump " + ptr.getHexAddress());
				}
			}
		} catch (NumberUtilsException e) {
			out.println("Error : the parameter " + args[0] + " is not a valid number.");
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException(e);
		}

	}

	private void printObject(HeapObjectPointer ptr) throws Exception {
		StringHelper.StringResult result = new StringHelper.StringResult();
		if (HeapObject.IsJSObject(ptr)) {
			long type = HeapObject.getInstanceType(ptr);
			long kBufferOffset;
			long kByteLengthOffset;
			long kByteOffsetOffset;
			// Typed arrays are decoded by hand from fields laid out one pointer apart after the JS
			// object header. With kPointerSize 8: buffer at header, byte offset at header+8, byte
			// length at header+16 and length at header+32; the slot at header+24 is not read.
			if (type == InstanceType.JS_TYPED_ARRAY_TYPE) {
				// Copied from JSTypedArray::kBufferOffset in JSArrayBufferView, copied in JSTypedArray
				kBufferOffset = JSObjectConstants.kHeaderSize;
				kByteOffsetOffset = kBufferOffset + GlobalConstants.kPointerSize;
				kByteLengthOffset = kByteOffsetOffset + GlobalConstants.kPointerSize;
				long kViewSize = kByteLengthOffset + GlobalConstants.kPointerSize;
				long kLengthOffset = kViewSize + GlobalConstants.kPointerSize;
				// The three size fields hold small integers and are converted with SMI.ToInt,
				// while the buffer field is a pointer and is used as read.
				long byteOffset = SMI.ToInt(SMI.READ_FIELD(ptr, kByteOffsetOffset));
				long byteLength = SMI.ToInt(SMI.READ_FIELD(ptr, kByteLengthOffset));
				long length = SMI.ToInt(SMI.READ_FIELD(ptr, kLengthOffset));
				ObjectPointer arrayBuffer = SMI.READ_FIELD(ptr, kBufferOffset);
				// In the array buffer, the backing store pointer sits one pointer after the
				// header, just past the byte length field.
				long kByteLengthOffsetArrayBuffer = JSObjectConstants.kHeaderSize;
				long kBackingStoreOffset = kByteLengthOffsetArrayBuffer + GlobalConstants.kPointerSize;
				ObjectPointer bufferPtr = SMI.READ_FIELD(arrayBuffer, kBackingStoreOffset);
				// The view starts byteOffset bytes into the backing store: a store at 0x1000 with
				// offset 16 gives 0x1010, and the printed !hexdump covers byteLength bytes from
				// there.
				ObjectPointer view = ObjectPointer.cast(bufferPtr.getAddress() + byteOffset );
				result.appendDataln("JS Typed Array");
				result.appendDataln("Length: " + length);
				result.appendDataln("View onto: JS Array Buffer: " + arrayBuffer.getHexAddress());
				result.appendDataln("Backing store: " + bufferPtr.getHexAddress());
				result.appendDataln("offset: " + byteOffset + ", length in bytes: " + byteLength);
				result.appendDataln("!hexdump " + view.getHexAddress() + " " + byteLength);
				
			} else {
				JSObjectPointer jptr = JSObjectPointer.cast(ptr);
				try {
					// check to see if the object has slow or fast properties
					if (!JSObject.hasFastProperties(jptr)) {
						Map<String, Object> props = JSObject.getProperties(jptr);
						List<ObjectPointer> elements = JSObject.getElements(jptr);
						result.appendDataln("Object has dictionary (slow) properties");
						result.appendDataln("Number of properties : " + props.size());
						result.appendDataln("Number of elements : " + elements.size());
						BasicTable table = new BasicTable(new String[] { "Name", "Value", "More Information" });
						table.setColProperties(new int[] {
								1, 
								2, 
								1 });

						// Add the slow properties to the string buffer
						for (String key : props.keySet()) {

							// Each description is split at its first comma into value and extra
							// information, so 'foo, bar' becomes 'foo' and 'bar'; without a comma
							// the third column is blank.
							String msg = HeapObject.toString((ObjectPointer) props.get(key)).getData();
							int index = msg.indexOf(',');
							if (index == -1) {
								table.addRow(new Object[] { key, msg, "" });
							} else {
								table.addRow(new Object[] { key, msg.substring(0, index).trim(), msg.substring(index + 1).trim() });
							}
						}
						// Add the elements to the string buffer
						int max = (elements.size() < 1000) ? elements.size() : 1000;
						for (int i = 0; i < max; i++) {
							try {
								String msg = HeapObject.toString(elements.get(i)).getData();
								int index = msg.indexOf(',');
								if (index == -1) {
									table.addRow(new Object[] { i, msg, "" });
								} else {
									table.addRow(new Object[] { i, msg.substring(0, index).trim(), msg.substring(index + 1).trim() });
								}
							} catch (MemoryFault fault) {
								// An element whose memory is missing from the dump is shown by its
								// address, and the table carries on.
								table.addRow(new Object[] { i, elements.get(i).getHexAddress(), "" });
							}
						}
						result.appendData(table.toString());
					} else {
						Map<String, Object> props = JSObject.getFastProperties(jptr);
						List<ObjectPointer> elements = JSObject.getElements(jptr);
						// An object with neither properties nor elements gets a single line
						// instead of an empty table.
						if (!(props.size() == 0 && elements.size() == 0)) {
							result.appendDataln("Object has fast properties");
							result.appendDataln("Number of descriptors : " + props.size() + "\n");
							result.appendDataln("Number of elements : " + elements.size() + "\n");
							BasicTable table = new BasicTable(new String[] { "Name", "Value", "More Information" });
							table.setColProperties(new int[] {
									1, 
									2, 
									1 });

							// Add the fast properties to the string buffer
							for (String key : props.keySet()) {
								// A '<FAULT>' key fills one row with that marker and ends the
								// property listing, so the remaining keys are not shown.
								if (key.equals("<FAULT>")) {
									table.addRow(new Object[] {key, key, key});
									break;
								}
								try {
									String msg;
									// Values whose string form parses as a double are printed
									// directly instead of being described as object pointers.
									if (propertyIsDouble(props, key)) {
										msg = props.get(key).toString(); // for double props
									} else {
										msg = HeapObject.toString((ObjectPointer) props.get(key)).getData();
									}
									int index = msg.indexOf(',');
									if (index == -1) {
										table.addRow(new Object[] { key, msg, "" });
									} else {
										table.addRow(new Object[] { key, msg.substring(0, index).trim(), msg.substring(index + 1).trim() });
									}
								} catch (MemoryFault fault) {

										// On a memory fault the row keeps the property name and
										// falls back to the raw value or the pointer address.
										if(propertyIsDouble(props, key)) {												
											table.addRow(new Object[] { key, props.get(key).toString(), "" }); // for double props so still have their names
										} else {
											table.addRow(new Object[] { key, ((ObjectPointer) props.get(key)).getHexAddress(), "" });
										}
								}
							}
							// Add the elements to the string buffer
							int max = (elements.size() < 1000) ? elements.size() : 1000;
							for (int i = 0; i < max; i++) {
								try {
									String msg = HeapObject.toString(elements.get(i)).getData();
									int index = msg.indexOf(',');
									if (index == -1) {
										table.addRow(new Object[] { i, msg, "" });
									} else {
										table.addRow(new Object[] { i, msg.substring(0, index).trim(), msg.substring(index + 1).trim() });
									}
								} catch (MemoryFault fault) {
									table.addRow(new Object[] { i, elements.get(i).getHexAddress(), "" });
								}
							}
							result.appendData(table.toString());
						} else {
							result.appendDataln("Object has no properties or elements");
						}
					}
				} catch (MemoryFault fault) {
					// A fault while reading the property storage gives this single notice; the
					// array and function handling below still runs.
					result.appendDataln("Properties unavailable (the memory region containing the properties is not available in the core dump)");
				}
				if (type == InstanceType.JS_ARRAY_TYPE) {
					// print explicitly all of the elements (up to 1000)
					result = JSObject.printElements(JSObjectPointer.cast(ptr));
				}
              	if (type == InstanceType.JS_FUNCTION_TYPE) {
                 	result.appendDataln("");
            	    result.appendDataln("Object is a function");
                	result.appendDataln("");
					StringHelper.StringResult name = null;
					String source  = null;
					try {
						// The function's SharedFunctionInfo supplies both its debug name and its
						// source. A fault while reading them leaves name or source null, which the
						// checks below report as unavailable.
						SharedFunctionInfoPointer shptr=JSFunction.shared(JSFunctionPointer.cast(ptr));
						name = StringHelper.toString(SharedFunctionInfo.DebugName(shptr));
						source =SharedFunctionInfo.GetSourceCode(shptr);
					} catch (MemoryFault fault) {
						//  will be NULL pointers
					}
					if (name != null && !name.equals("")) {
                  		result.appendData("Name: ");
						result.append(name);
                  		result.appendDataln("");
                	} else {
                  		result.appendDataln("No name available");
              		}
                	result.appendDataln("");
					if (source == null) {
						result.appendDataln("No source available");
					}
					else {
						result.appendDataln("Source: ");
						result.appendDataln("");
						result.appendData(source);
					}
                }
			}
			
		} else {
			result = new StringHelper.StringResult("The object at " + ptr.getHexAddress() + " is not a JavaScript object");
		}
		
		// now output the log and print out everything to console
		out.print(result.getData());
		// The data section is printed on every path that reaches here; the log gathered in the
		// same result is added only with -v.
		if (verbose) {
			out.println(result.getLog());
		}

	}

	public void printHelp(PrintStream out) {
		out.println(HELP);
	}
	
	/**
	 * Returns true exactly when the value's toString parses with Double.parseDouble; a
	 * NumberFormatException leaves doubleVal null, giving false.
	 */
	private boolean propertyIsDouble(Map<String, Object> props, String key) {
		Double doubleVal = null;
		try {
			String val = props.get(key).toString();
			doubleVal = Double.parseDouble(val);
		} catch (NumberFormatException e) {
		}

		if(doubleVal != null) {	
			return true;
		}
			
		return false;
	}
	

}
