/*
 * Prints one JavaScript object from the dump, given its address and an optional -v flag. subrun
 * checks the argument count and run parses the arguments, storing the flag in the verbose field
 * before printObject reads it. printObject confirms the address is a JS object and builds its slow
 * (dictionary) or fast properties and its elements into one table. Arrays have that table replaced
 * by an element listing, and functions also get their name and source. Everything collects in a
 * StringResult; its data is printed, and its log too under -v.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node4;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.node4.helpers.HeapObject;
import com.ibm.j9ddr.node4.helpers.JSFunction;
import com.ibm.j9ddr.node4.helpers.JSObject;
import com.ibm.j9ddr.node4.helpers.SharedFunctionInfo;
import com.ibm.j9ddr.node4.helpers.StringHelper;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.JSFunctionPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.JSObjectPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.ObjectPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.SharedFunctionInfoPointer;
import com.ibm.j9ddr.node4.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.List;
import java.util.Map;

@NativePlugin(pkg="node", version="4")
public class JSObjectCommand extends BaseNode4Command {
	
	private static final String HELP ="Display JavaScript object details, with optional verbose output";
	
	public JSObjectCommand() {
		this.addCommand("jsobject", "<address>[-v]", HELP);
	}

	/**
	 * Set on every call to run before printObject reads it, so an earlier -v never carries over to
	 * a later call.
	 */
	private boolean verbose = false;

	@Override
    public void subrun(String command, String[] args) throws CommandException
	{
		// One or two arguments go on to run. Zero, or more than two, prints a message and reruns
		// the base command with "?" to show usage.
		switch(args.length){
		case 0:
			out.println("Not enough arguments");
			super.run(command, new String[]{"?"}, ctx, out);
			break;
		case 1:
		case 2:
			run(command, args);
			break;
		default:
			out.println("Too many arguments");
			super.run(command, new String[]{"?"}, ctx, out);
			break;
		}
	}

    private void run(String command, String[] args) throws CommandException {	
        try {
        	// Handle arguments
        	if(args.length == 2){
				// Only a second argument equal to "-v", ignoring case, turns on verbose output;
				// any other second argument is quietly ignored.
				verbose = args[1].equalsIgnoreCase("-v");
			} else {
				verbose = false;
			}
        	
			// An address that cannot be parsed throws NumberUtilsException, which the first catch
			// turns into an error message rather than a CommandException.
			long address = NumberUtils.toLong(args[0]);
			HeapObjectPointer ptr = HeapObjectPointer.cast(address);
			
			// A zero address prints nothing at all, not even an error.
			if(!ptr.isNull()){
				if(HeapObject.isHeapObject(ptr)){
					printObject(ptr);
				} else {
					out.println("The specified address " + ptr.getHexAddress() + " does not represent an object on the heap");
					out.println("This address can be viewed with !hexdump " + ptr.getHexAddress());
				}
			}
			
		} catch (NumberUtilsException e) {
			out.println("Error : the parameter " + args[0] + " is not a valid number.");
        } catch (Exception e) {
        	// Any other failure prints its stack trace and is rethrown wrapped, so the caller sees
        	// the command fail.
        	e.printStackTrace();
			throw new CommandException(e);
		}
    }


	private void printObject(HeapObjectPointer ptr) throws Exception{
		// Every branch below appends to or replaces this result, and it is printed only once at
		// the end.
		StringHelper.StringResult result = new StringHelper.StringResult();
		
		if(HeapObject.IsJSObject(ptr)){
			long type = HeapObject.getInstanceType(ptr);

			JSObjectPointer jptr = JSObjectPointer.cast(ptr);
			try{

				// Dictionary-mode objects keep properties in a hash table; fast-mode ones keep
				// them through descriptors, so each needs its own JSObject reader.
				if(!JSObject.hasFastProperties(jptr)){
					Map<String, Object> props = JSObject.getProperties(jptr);
					List<ObjectPointer> elements = JSObject.getElements(jptr);
					
					// print the properties and the elements
					result.appendDataln("Object has dictionary (slow) properties");
					result.appendDataln("Number of properties : " + props.size());
					result.appendDataln("Number of elements : " + elements.size());
					BasicTable table = new BasicTable(new String[] {"Name", "Value", "More Information"});
					table.setColProperties(new int[] {1, 2, 1});					
					
					for(String key : props.keySet()){
						// split the description at the first comma into the value and further information
						String msg = (HeapObject.toString((ObjectPointer)props.get(key))).getData();
						// Descriptions are split at the first comma: "abc, length 3" gives the
						// value "abc" and the extra information "length 3". With no comma the
						// whole text is the value.
						int index = msg.indexOf(',');
						if (index == -1) {
							table.addRow(new Object[]{key, msg, ""});
						}
						else {
							table.addRow(new Object[]{key, msg.substring(0, index).trim(), msg.substring(index+1).trim()});
						}
					}
					
					// At most 1000 element rows are listed. For 2500 elements the header still
					// says 2500, but only indexes 0 to 999 appear.
					int max = elements.size() < 1000 ? elements.size() : 1000;
					for(int i = 0; i < max; i++){
							try{
								String msg = (HeapObject.toString(elements.get(i))).getData();
								int index = msg.indexOf(',');
								if (index == -1) {
									table.addRow(new Object[]{i, msg, ""});
								}
								else {
									table.addRow(new Object[]{i, msg.substring(0, index).trim(), msg.substring(index+1).trim()});
								}
							}catch(MemoryFault e){
								// A fault reading one element shows its raw address in that row,
								// and the rest of the table is still built.
								table.addRow(new Object[]{i, elements.get(i).getHexAddress(), "" });
							}
					}
					result.appendData(table.toString());
				} else {
					// print the descriptors and the elements
					Map<String, Object> props = JSObject.getFastProperties(jptr);
					List<ObjectPointer> elements = JSObject.getElements(jptr);
					// When both collections are empty, one line replaces the table.
					if(props.size() != 0 || elements.size() != 0){
						result.appendDataln("Object has fast properties");
						result.appendDataln("Number of descriptors : " + props.size() + "\n");
						result.appendDataln("Number of elements : " + elements.size() + "\n");
						BasicTable table = new BasicTable(new String[] {"Name", "Value", "More Information"});
						table.setColProperties(new int[] {1, 2, 1});
						for(String key : props.keySet()){
							// A "<FAULT>" key fills its whole row with the marker and stops the
							// property loop, so no later keys are listed.
							if(key.equals("<FAULT>"))
							{
								table.addRow(new Object[]{key, key, key});
								break;
							}
							try{
								
								String msg;
								// Values whose text parses as a number are shown as text directly,
								// without being cast to ObjectPointer and described.
								if (propertyIsDouble(props, key)) {
									msg = (props.get(key)).toString();
								}
								else {
									msg = (HeapObject.toString((ObjectPointer)props.get(key))).getData();
								}
								int index = msg.indexOf(',');
								if (index == -1) {
									table.addRow(new Object[]{key, msg, ""});
								}
								else {
									table.addRow(new Object[]{key, msg.substring(0, index).trim(), msg.substring(index+1).trim()});
								}
							} catch(MemoryFault e){
								// Try the property as a double value
								if (propertyIsDouble(props, key)) {
									// If describing the value faults, it still appears as a number
									// when it parses as one, or else as its hex address.
									table.addRow(new Object[]{key, (props.get(key)).toString(), ""});
								}
								// Else print the address
								else {
									table.addRow(new Object[]{key, ((ObjectPointer)props.get(key)).getHexAddress(), ""});
								}
							}
						}
						int max = elements.size() < 1000 ? elements.size() : 1000;
						for(int i = 0; i < max; i++){
							try{
								String msg = (HeapObject.toString(elements.get(i))).getData();
								int index = msg.indexOf(',');
								if (index == -1) {
									table.addRow(new Object[]{i, msg, ""});
								}
								else {
									table.addRow(new Object[]{i, msg.substring(0, index).trim(), msg.substring(index+1).trim()});
								}
							}catch(MemoryFault e){
								table.addRow(new Object[]{i, elements.get(i).getHexAddress(), ""});
							}				
						}
						result.appendData(table.toString());
					} else {
						result.appendDataln("Object has no properties or elements");
					}
				}
			}catch(MemoryFault e){
				// A fault while reading either the properties or the elements adds this line after
				// whatever was already appended.
				result.appendDataln("Properties unavailable (the memory region containing the " +
						"properties is not available in the core dump)");
			}
			
			// check if it's an array
			if(type == InstanceType.JS_ARRAY_TYPE){
				// For arrays the result is replaced outright, so the property table and any fault
				// message built above are not printed.
				result = JSObject.printElements(JSObjectPointer.cast(ptr));
			}

			if(type == InstanceType.JS_FUNCTION_TYPE){
				result.appendDataln("");
				result.appendDataln("Object is a function");
				result.appendDataln("");
				
				StringHelper.StringResult name = null;
				String source = null;
				try {
					// If either read faults, what was read stays: name may be set while source
					// remains null.
					SharedFunctionInfoPointer shptr = JSFunction.shared(JSFunctionPointer.cast(ptr));
					name = StringHelper.toString(SharedFunctionInfo.DebugName(shptr));
					source = SharedFunctionInfo.GetSourceCode(shptr);
				}
				catch (MemoryFault e) {
					; // Ignore
				}
				
				if(name == null || name.equals("")) {
					result.appendDataln("No name available");
				}
				else {
					result.appendData("Name: ");
					result.append(name);
					result.appendDataln("");
				}
				result.appendDataln("");				
				// Append the source if we have it
				if (source == null){
					result.appendDataln("No source available");
				} else {
					result.appendDataln("Source: ");
					result.appendDataln("");
					result.appendData(source);
				}
			}
			
		}else{
			// The address is a heap object but not a JS object, so only this message is printed.
			result = new StringHelper.StringResult("The object at " + ptr.getHexAddress() + " is not a JavaScript object");
		}
		out.print(result.getData());
		if(verbose){
			out.println(result.getLog());
		}
	}
	
	public void printHelp(PrintStream out){
		out.println(HELP);
	}
	
	/**
	 * used to try and determine if a property is a double
	 */
	private boolean propertyIsDouble(Map<String, Object> props, String key) {
		Double doubleVal = null;
		try {
			// The value's toString must be accepted by Double.parseDouble; "3.5" returns true and
			// a non-numeric string returns false.
			String val = props.get(key).toString();
			doubleVal = Double.parseDouble(val);
		} catch (NumberFormatException e) {
		}
		
		if (doubleVal != null) {
			return true;
		}
		return false;
	}
}
