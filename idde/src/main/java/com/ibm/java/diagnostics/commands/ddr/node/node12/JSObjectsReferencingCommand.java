/*
 * Walks every object on the V8 heap of the current isolate and prints a !jsobject line for each
 * JavaScript object that directly refers to a given heap address. subrun parses the address and an
 * optional -l limit, then checks that the address is a heap object before driving a HeapIterator.
 * For each JS object it tests the named property values and, for plain objects and fast-element
 * arrays, the elements backing store and its slots. The walk ends when the iterator returns a null
 * pointer or the match count reaches the limit, and then reports any skips caused by GC or by
 * unreadable memory.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node12;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.node12.helpers.FixedArray;
import com.ibm.j9ddr.node12.helpers.FixedArrayBase;
import com.ibm.j9ddr.node12.helpers.FormattingUtils;
import com.ibm.j9ddr.node12.helpers.HeapObject;
import com.ibm.j9ddr.node12.helpers.JSObject;
import com.ibm.j9ddr.node12.helpers.SMI;
import com.ibm.j9ddr.node12.iterators.HeapIterator;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.FixedArrayPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.JSObjectPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.MapPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.ObjectPointer;
import com.ibm.j9ddr.node12.structure.ras.HeapObjectConstants;
import com.ibm.j9ddr.node12.structure.ras.JSObjectConstants;
import com.ibm.j9ddr.node12.structure.v8.internal.ElementsKind;
import com.ibm.j9ddr.node12.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;

/**
 * @see BaseNode12Command
 */
@NativePlugin(version="12", pkg="node")
public class JSObjectsReferencingCommand extends BaseNode12Command {
	
	/**
	 * Used as the limit until a -l argument sets maxCount, and quoted in the HELP text.
	 */
	private static final int DEFAULT_MAX_ICOUNT = 100;
	
	public JSObjectsReferencingCommand(){
		addCommand("jsobjectsreferencing", "<address> [-l<limit>]", HELP);
	}
	
	/**
	 * This is an instance field that is only assigned when -l is given, so a limit set in one run
	 * stays in effect for later runs of the same command object.
	 */
	private int maxCount = DEFAULT_MAX_ICOUNT;
	private static final String HELP = "Find JavaScript objects that directly reference the given heap object, with an optional limit (default is " + DEFAULT_MAX_ICOUNT + ").";
	
	/**
	 * A new iterator is built at the start of every run, so each search scans the heap from the
	 * beginning.
	 */
	private HeapIterator walker;
	
	@Override
	public void subrun(String command, String[] args) throws CommandException {
		try{
			// Three forms are accepted: the address alone, the address with a joined "-l<n>", or
			// the address with "-l" and "<n>" as separate tokens. For example,
			// {"0x1234","-l","500"} and {"0x1234","-l500"} both set maxCount to 500.
			switch(args.length){
			case 1:
				break;
			case 2:
			case 3:
				// The separate-token form is taken only when a third argument exists to parse.
				if(args[1].equals("-l") && args.length == 3){
					maxCount = Integer.parseInt(args[2]);
				}else if(args[1].startsWith("-l")){
					maxCount = Integer.parseInt(args[1].substring(2));
				}else{
					out.println("Invalid 2nd argument, should start with \"-l\"");
					return;
				}
				break;
			default:
				out.println("Invalid number of arguments");
				// Rerunning with "?" prints the general command help after the error.
				super.run(command, new String[]{"?"}, ctx, out); //fall through to general help
				return;
			}
			
			String objectToFind = args[0];

			long address;
			try{
				// An address that cannot be parsed ends the command with a message instead of an
				// exception.
				address = NumberUtils.toLong(objectToFind);
			}catch(NumberUtilsException ne){
				out.println("The specified address " + objectToFind + " is not a valid address");
				return;
			}
			
			HeapObjectPointer ptr = HeapObjectPointer.cast(address);
			// Null pointers and addresses that do not look like heap objects are rejected before
			// the costly heap walk starts.
			if(ptr.isNull() || !HeapObject.isHeapObject(ptr)){
				out.println("The specified address " + ptr.getHexAddress() + " does not represent an object on the heap");
				return;
			}
			
			IsolatePointer isolate = getIsolate();
			
			walker = new HeapIterator(isolate.heap_());
			walker.init();

			HeapObjectPointer object = null;
			int icount =0;
			boolean warning = false;
			do{
				object = walker.next();
				// A null pointer from the iterator marks the end of the heap.
				if(object.isNull()) break;

				if(HeapObject.IsJSObject(object)){
					JSObjectPointer jsop = JSObjectPointer.cast(object);
                    try {
                    	// The property check stops at the first matching value, so it adds at most
                    	// one line per object.
                    	Map<String, ObjectPointer> properties = JSObject.getProperties(jsop);
						for(Iterator<ObjectPointer> iterator = properties.values().iterator() ; iterator.hasNext();) {
						  ObjectPointer reference = iterator.next();
						  if(reference.getAddress() == address){
							  out.println("!jsobject " + FormattingUtils.toHexStringAddr(jsop.getAddress()));
							icount++;
							break;
						  }
                      }
					
						// The instance type decides how the elements store is examined; objects of
						// other types are matched only through their named properties.
						long type = HeapObject.getInstanceType(jsop);
						
						if( type == InstanceType.JS_ARRAY_TYPE ){
							MapPointer map = MapPointer.cast(SMI.READ_FIELD(jsop, HeapObjectConstants.kMapOffset));
							int kind = com.ibm.j9ddr.node12.helpers.Map.elements_kind(map);
							// Only the fast element kinds are read as a FixedArray of object
							// pointers. Other kinds are skipped, and continue jumps to the icount
							// < maxCount test.
							if(kind != ElementsKind.FAST_HOLEY_ELEMENTS && kind != ElementsKind.FAST_ELEMENTS){
								continue;
							}
							
							FixedArrayPointer array = FixedArrayPointer.cast(SMI.READ_FIELD(jsop, (int) JSObjectConstants.kElementsOffset));
							// When the target is the elements array itself, the object is reported
							// and its slots are not scanned.
							if(array.getAddress() == address){
								out.println("!jsobject " + FormattingUtils.toHexStringAddr(jsop.getAddress()) +" (array) (object is nested elements array)");
								icount++;
								continue;
							}

							int len = FixedArrayBase.length(array);

							// Each slot is compared by raw address, and the scan stops at the
							// first match in this array.
							for(int i=0; i<len; i++){
								ObjectPointer optr = FixedArray.get(array, i);
								if(optr.getAddress() == address){
									out.println("!jsobject " + FormattingUtils.toHexStringAddr(jsop.getAddress()) +" (array)");
									icount++;
									break;
								}
							}
						}else if( type == InstanceType.JS_OBJECT_TYPE ){
							FixedArrayPointer array = FixedArrayPointer.cast(SMI.READ_FIELD(jsop, (int) JSObjectConstants.kElementsOffset));
							if(array.getAddress() == address){
								out.println("!jsobject " + FormattingUtils.toHexStringAddr(jsop.getAddress()) +" (object is nested elements array)");
								icount++;
								continue;
							}
							
							int len = FixedArrayBase.length(array);
							for(int i=0; i<len; i++){
								ObjectPointer optr = FixedArray.get(array, i);
								if(optr.getAddress() == address){
									out.println("!jsobject " + FormattingUtils.toHexStringAddr(jsop.getAddress()));
									icount++;
									break;
								}
							}
						}
					} catch (MemoryFault e) {
						warning = true;
					}
				}
			}while(icount < maxCount);
			
			// Reaching the limit means the walk stopped early, so the message suggests running
			// again with a larger -l value.
			if(icount == maxCount){
				out.println();
				out.println("Displayed first " + maxCount + " references. To see more run with a different limit e.g. -l 500.");
			}

			if(icount == 0){
				out.println("No references found");
			}
			
			if(walker.isInGC()){
				out.println();
				out.println("Warning : some objects were skipped as it looks like GC was running");
			}
			
			if(walker.hasWarning() || warning){
				out.println();
				out.println("Warning : not all heap objects were able to be walked due to missing or corrupt data");
			}
			
		}catch(CorruptDataException e){
			// Corrupt data and a missing isolate are both wrapped so that the command framework
			// reports them.
			throw new CommandException(e);
		} catch (IsolateNotFoundException e) {
			throw new CommandException(e);
		}

	}

	@Override
	public void printHelp(PrintStream out) {
		out.println(HELP);
	}
	
}
