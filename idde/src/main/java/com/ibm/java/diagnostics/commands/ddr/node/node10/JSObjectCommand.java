/*
 * Implements the jsobject command, which decodes a V8 heap object at a user-supplied address and
 * prints its properties, array elements or function details. subrun checks the argument count. The
 * private run parses the address and the optional -v flag into the verbose field. printObject
 * builds a StringResult whose data text is always printed and whose log is printed only when
 * verbose is set. Properties are listed from either the dictionary (slow) store or the fast store,
 * and each value is rendered by HeapObject.toString and split into value and extra-information
 * columns. Memory missing from the dump is reported in the output rather than aborting the
 * command.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node10;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.node10.helpers.HeapObject;
import com.ibm.j9ddr.node10.helpers.JSFunction;
import com.ibm.j9ddr.node10.helpers.JSObject;
import com.ibm.j9ddr.node10.helpers.SharedFunctionInfo;
import com.ibm.j9ddr.node10.helpers.StringHelper;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.JSFunctionPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.JSObjectPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.ObjectPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.SharedFunctionInfoPointer;
import com.ibm.j9ddr.node10.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.Map;

@NativePlugin(version="10", pkg="node")
/**
 * Display JavaScript object details, with optional verbose output
 */
public class JSObjectCommand extends BaseNode10Command {

	private static final String HELP = "Display JavaScript object details, with optional verbose output";

	public JSObjectCommand() {
		// The usage string shows one address followed by an optional -v flag.
		addCommand("jsobject", "<address>[-v]", HELP);
	}

	@Override
	public void subrun(String command, String[] args) throws CommandException {

		// One or two arguments are processed; zero or more than two prints a message and re-runs
		// the command through the base class with the single argument ?.
		switch(args.length) {

			case 0:
				out.println("Not enough arguments");
				super.run(command,  new String[]{"?"}, ctx, out);
				break;
			case 1:
			case 2:
				run(command, args);
				break;
			default:
				out.println("Too many arguments");
				super.run(command,  new String[]{"?"}, ctx, out);
				break;
		}

	}

	/**
	 * Kept as a field so printObject can read it; run assigns it on every call, so a -v from a
	 * previous invocation never carries over.
	 */
	private boolean verbose = false;

	/**
	 * Retrieves the parameters from the command line entered.
	 */
	private void run(String command, String[] args) throws CommandException
	{

		try {

			if (args.length == 2 ) {
				// Only the second argument is checked for the flag, case-insensitively; any other
				// text there leaves verbose false.
				verbose =  args[1].equalsIgnoreCase("-v") ;
			} else {
				verbose = false;
			}

			// A non-numeric address raises NumberUtilsException, which is reported as a message
			// rather than as a CommandException.
			long address = NumberUtils.toLong(args[0]);
			HeapObjectPointer ptr = HeapObjectPointer.cast(address);

			// An address that casts to a null pointer produces no output at all.
			if (ptr.isNull()) {
				return;
			}

			// Addresses that are not heap objects are not decoded; the user is pointed at !hexdump
			// instead.
			if (HeapObject.isHeapObject(ptr)) {

				printObject(ptr);
			} else {
				out.println("The specified address " + ptr.getHexAddress() +  " does not represent an object on the heap"); //$NON-NLS-1$ //$NON-NLS-2$
				out.println("This address can be viewed with !hexdump " + ptr.getHexAddress()); //$NON-NLS-1$
			}

		} catch (NumberUtilsException e) {
			out.println("Error : the parameter " + args[0] + " is not a valid number."); //$NON-NLS-1$ //$NON-NLS-2$

		} catch (Exception e){
			e.printStackTrace();
			throw new CommandException(e);
		}
	}

	

	
	private void printObject(HeapObjectPointer ptr) throws Exception {
		StringHelper.StringResult result = new StringHelper.StringResult();
		// Heap objects that are not JavaScript objects skip all decoding and get a one-line
		// message.
		if (HeapObject.IsJSObject(ptr)) {
			long type = HeapObject.getInstanceType(ptr);
			JSObjectPointer jptr = JSObjectPointer.cast(ptr);
			
			try {
				// Objects without fast properties are read through getProperties and labelled
				// dictionary (slow); the rest go through getFastProperties.
				if (!JSObject.hasFastProperties(jptr)) {
		           
					Map<String, ObjectPointer> props = JSObject.getProperties(jptr);
	              
	                result.appendDataln("Object has dictionary (slow) properties");
	                result.appendDataln("Len : " + props.size());
	                
	                BasicTable table = new BasicTable(new String[]{"Name", "Value", "More Information"});
	                table.setColProperties(new int[]{1, 2, 1});
	                
	                for (String key : props.keySet()) {
	                	String msg = HeapObject.toString(props.get(key)).getData();
	                	// Rendered values are split at the first comma: the trimmed text before it
	                	// becomes Value and the trimmed text after it becomes More Information.
	                	// For example, "a, b" gives "a" and "b", while text with no comma fills
	                	// Value only.
	                	int index = msg.indexOf(',');
	                	if (index == -1) {
	                		table.addRow(new Object[]{key, msg, ""});
	                	} else {
	                		table.addRow(new Object[]{key, msg.substring(0, index).trim(), msg.substring(index+1).trim()});
	                	}
	                }  
	                
	                result.appendData(table.toString());

	            } else {
	            	Map<String, ObjectPointer> props = JSObject.getFastProperties(jptr);
	            	// An empty fast-property map prints "Object has no properties" instead of an
	            	// empty table.
	            	if (props.size() != 0) {
	            		result.appendDataln("Object has fast properties");
	                	result.appendDataln("Number of descriptors : " + props.size() + "\n");
	                	
	                	BasicTable table = new BasicTable(new String[]{"Name", "Value", "More Information"});
	                	table.setColProperties(new int[]{1, 2, 1});
	                	for (String key : props.keySet()) {
	                		// A <FAULT> key is shown in all three columns and ends the table, so
	                		// keys iterated after it are not listed.
	                		if (key.equals("<FAULT>")) {
	                			table.addRow(new Object[]{key, key, key});
	                			break;
	                		}
	                		try {
		                		String msg = HeapObject.toString(props.get(key)).getData();
			                	int index = msg.indexOf(',');
			                	if (index == -1) {
			                		table.addRow(new Object[]{key, msg, ""});
			                	} else {
			                		table.addRow(new Object[]{key, msg.substring(0, index).trim(), msg.substring(index+1).trim()});
			                	}
	                		} catch(MemoryFault fault) {
	                			table.addRow(new Object[]{key, props.get(key).getHexAddress(), ""});
	                		}
	                		
	                    }
	                	result.appendData(table.toString());
		            } else {
		                result.appendDataln("Object has no properties");
		            }
	            }
				
			} catch (MemoryFault fault) {
				result.appendDataln("Properties unavailable (the memory region containing the properties is not available in the core dump)");
			}
            
            // For arrays, the accumulated result is replaced by the element listing, so the
            // property text built above is not printed.
            if (type == InstanceType.JS_ARRAY_TYPE) {
            	result = JSObject.printElements(JSObjectPointer.cast(ptr));
            }
                
            if (type == InstanceType.JS_FUNCTION_TYPE) {
                result.appendDataln("");
                result.appendDataln("Object is a function");
                result.appendDataln(""); 
                
                StringHelper.StringResult name = null;
                String source = null;
                
                // Faults while reading the shared function info are swallowed; name or source then
                // stays null, and the fallback messages below are printed.
                try {
                	SharedFunctionInfoPointer shptr = JSFunction.shared(JSFunctionPointer.cast(ptr));
                    
                	name = StringHelper.toString(SharedFunctionInfo.DebugName(shptr));
                    source = SharedFunctionInfo.GetSourceCode(shptr);
                } catch(MemoryFault fault){}
                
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
                } else {
                    result.appendDataln("Source: ");
                    result.appendDataln("");
		            result.appendData(source);
                }
            }
                
		} else {
			result = new StringHelper.StringResult("The object at " + ptr.getHexAddress() + " is not a JavaScript object"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// The data text is always printed; the log part is added only with -v.
		out.print(result.getData());
		if (verbose) {
			out.println(result.getLog());
		}
	}

	@Override
	public void printHelp(PrintStream out) {
		out.println(HELP);
	}
}
