/*
 * Prints a "!jsobject <address>" line for each JavaScript object on the heap that shares its Map
 * with the object at the given address. run parses the optional -v and -full flags into fields,
 * then walks the isolate's heap with a HeapIterator, comparing each JS object's map address with
 * the given object's. Without -full the walk stops after 100 matches. With -v it then prints the
 * map address and the given object's properties, plus the constructor name, found by reading from
 * the map to its constructor, the constructor's shared function info and that info's name.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node4;

import com.ibm.j9ddr.node4.helpers.FormattingUtils;
import com.ibm.j9ddr.node4.helpers.HeapObject;
import com.ibm.j9ddr.node4.helpers.JSObject;
import com.ibm.j9ddr.node4.iterators.HeapIterator;
import com.ibm.j9ddr.node4.pointer.ObjectPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.JSObjectPointer;
import com.ibm.j9ddr.node4.structure.ras.JSFunctionConstants;
import com.ibm.j9ddr.node4.structure.ras.MapConstants;
import com.ibm.j9ddr.node4.structure.ras.SharedFunctionInfoConstants;
import com.ibm.j9ddr.node4.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;

/**
 * Implements an '!jsobjectsmatching' command to print JavaScript objects that
 * share the same Map as the object supplied.
 */
@NativePlugin(pkg="node", version="4")
public class JSObjectsMatchingCommand extends BaseNode4Command {

	private static final String HELP ="Print JavaScript objects that share the same Map as the object supplied.";
	
	public JSObjectsMatchingCommand() {
		this.addCommand("jsobjectsmatching", "<address> [-v] [-full]", HELP);
	}
	
	private boolean verbose = false;
	private boolean full = false;
	
	@Override
	public void subrun(String command, String[] args) throws CommandException
	{
		// One to three arguments go on to run; any other count prints a message and shows usage
		// through the base command with "?".
		switch(args.length){
		case 0:
			out.println("Not enough arguments");
			super.run(command, new String[]{"?"}, ctx, out);
			break;
		case 1:
		case 2:
		case 3:
			run(command, args);
			break;
		default:
			out.println("Too many arguments");
			super.run(command, new String[]{"?"}, ctx, out);
			break;
		}
	}


	private HeapIterator walker;
	
    private void run(String command, String[] args) throws CommandException {	
        try {			
        	// Handle arguments.Is there a -v for verbose? Is there a -full?
        	if(args.length == 2){
				verbose = args[1].equalsIgnoreCase("-v");
				full = args[1].equalsIgnoreCase("-full");
			} else if (args.length == 3) {
				// Each flag may be in either position, and any unrecognised flag is ignored.
				verbose = args[1].equalsIgnoreCase("-v") || args[2].equalsIgnoreCase("-v");
				full = args[1].equalsIgnoreCase("-full") || args[2].equalsIgnoreCase("-full");
			} else {
				full = false;
				verbose = false;
			}
        	
        	// Get the object address
			long address = NumberUtils.toLong(args[0]);
			HeapObjectPointer ptr = HeapObjectPointer.cast(address);
			int count = 0;

			// The target must be both a heap object and a JS object, or there is no Map to compare
			// against.
			if(HeapObject.isHeapObject(ptr) && HeapObject.IsJSObject(ptr)) {
				Long mapAddress = HeapObject.getMapAddress(ptr);
				
	    		IsolatePointer isolate = this.getIsolate();
	        	
				// walk the objects in the Heap 
				walker = new HeapIterator(isolate.heap_());
				walker.init();
				
				HeapObjectPointer object = null;
				
				// Walk the heap
				do {
					object =  walker.next();
					if (object.isNull())
						break;
					int itype = HeapObject.getInstanceType(object);
					// Objects below FIRST_JS_OBJECT_TYPE are skipped without being counted.
					if (itype >= InstanceType.FIRST_JS_OBJECT_TYPE) {
						long objectMapAddress = HeapObject.getMapAddress(object);
						// mapAddress is unboxed for the comparison, so map addresses are compared
						// by value. The target itself also matches when the walk reaches it.
						if (objectMapAddress == mapAddress) {
							count++;
							out.println("!jsobject " + FormattingUtils.toHexStringAddr(object.getAddress()));
						}
					}
					
				} while(full || count < 100);
				
				// count is exactly 100 whenever the cap stopped the walk, and also when the heap
				// holds exactly 100 matches. With -full and more matches, count passes 100 and no
				// note is printed.
				if(count == 100){
					out.println();
					out.println("Showing first 100 objects only. Run !jsobjectsmatching " + args[0] + " -full to see all objects.");
				}		
				
				if(verbose) {
					out.println();
					out.println("Map address: " + FormattingUtils.toHexStringAddr(mapAddress));
					out.println();
					out.println(JSObject.printProperties(JSObjectPointer.cast(ptr)));
					
					// Try to get the constructor name
					ObjectPointer obj = ObjectPointer.cast(HeapObjectPointer.cast(mapAddress));
					// The constructor field is read from the object's map.
					ObjectPointer constructor = obj.READ_FIELD((int) MapConstants.kConstructorOrBackPointerOffset);
					// The slot read from the map is used only if it is a JSFunction, and its name
					// is printed only if it is a string; otherwise no constructor line appears.
					if (constructor.IsJSFunction()) {
						ObjectPointer shinfo = constructor.READ_FIELD((int) JSFunctionConstants.kSharedFunctionInfoOffset);
						ObjectPointer constructor_name = shinfo.READ_FIELD((int) SharedFunctionInfoConstants.kNameOffset);
						if (constructor_name.IsString()) {
							out.println("Constructor: " + constructor_name.toString());
							
						}
					}
					
					out.println();
				}
			}
			else {
				out.println("The specified address " + ptr.getHexAddress() + " does not represent a JavaScript object");
				out.println("This address can be viewed with !hexdump " + ptr.getHexAddress());				
			}
			
		} catch (NumberUtilsException e) {
			out.println("Error : the parameter " + args[0] + " is not a valid number.");
        } catch (Exception e) {
        	e.printStackTrace();
			throw new CommandException(e);
		}
    }
	
	@Override
	public void printHelp(PrintStream out){
		out.println(HELP);
	}
}
