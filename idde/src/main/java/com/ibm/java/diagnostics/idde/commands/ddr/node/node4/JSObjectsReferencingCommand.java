/*
 * Implements a debugger command that, given a heap address, walks the V8 heap of the current
 * isolate and prints a !jsobject line for each JavaScript object that points at that address. An
 * object matches if one of its named property values is that address. For plain objects and
 * fast-kind arrays, it also matches if its elements store is that address or holds it. The walk
 * stops at the end of the heap or once the match count reaches the limit. The iterator's GC and
 * corrupt-data flags, and any memory fault hit while reading an object, become warnings at the
 * end.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node4;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.node4.helpers.FixedArrayBase;
import com.ibm.j9ddr.node4.helpers.FormattingUtils;
import com.ibm.j9ddr.node4.helpers.HeapObject;
import com.ibm.j9ddr.node4.helpers.JSObject;
import com.ibm.j9ddr.node4.helpers.SMI;
import com.ibm.j9ddr.node4.iterators.HeapIterator;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.FixedArrayPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.JSObjectPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.ObjectPointer;
import com.ibm.j9ddr.node4.structure.ras.HeapObjectConstants;
import com.ibm.j9ddr.node4.structure.ras.JSObjectConstants;
import com.ibm.j9ddr.node4.structure.v8.internal.ElementsKind;
import com.ibm.j9ddr.node4.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;

@NativePlugin(version="4",pkg="node")
public class JSObjectsReferencingCommand extends BaseNode4Command  {

	
	public JSObjectsReferencingCommand(){
		addCommand("jsobjectsreferencing","<address> [-l<limit>]", HELP);
	}
	
	private static final int DEFAULT_MAX_ICOUNT = 100;
	/**
	 * Upper bound on matches printed, overridden by -l. Nothing resets this field, so a limit
	 * given once stays in force for later runs that give none.
	 */
	private int maxCount = DEFAULT_MAX_ICOUNT;
	private static final String HELP = "Find JavaScript objects that directly reference the given heap object, with an optional limit (default is 100).";
	private HeapIterator walker;
	
	@Override
	public void subrun(String command, String[] args) throws CommandException {
		try {
			
			switch (args.length )  {
			case 1:
				break;
			case 2:
			case 3:
				// Accepts both "-l 50" (three args) and "-l50" (two args). Integer.parseInt throws
				// NumberFormatException on a non-numeric limit, and this method does not catch it.
				if ( args[1].equals("-l") &&  args.length == 3)  {
					maxCount = Integer.parseInt(args[2]);
					break;
				}
				else if ( args[1].startsWith("-l") )  {
					maxCount = Integer.parseInt(args[1].substring(2));
					break;
				}
				out.println("Invalid 2nd argument, should start with \"-l\"");
				return;
			default:
				out.println("Invalid number of arguments");
				super.run(command, new String[] {"?"}, ctx, out);
				return;
			}

			String objectToFind = args[0];
			long address;
			try {
				address = NumberUtils.toLong(objectToFind);
			}
			catch (NumberUtilsException nfe)  {
				out.println("The specified address " + objectToFind + " is not a valid address");
				return;
			}
			HeapObjectPointer ptr = HeapObjectPointer.cast(address);
			// Rejects a null pointer, or one HeapObject.isHeapObject turns down, before any heap
			// walk is started.
			if ( ptr.isNull() ||  ! HeapObject.isHeapObject(ptr))  {
				out.println("The specified address " + ptr.getHexAddress() +  " does not represent an object on the heap");
				return;
			}
			IsolatePointer isolate = getIsolate();
			walker = new HeapIterator(isolate.heap_());
			walker.init();
			
			HeapObjectPointer object = null;
			int icount = 0;
			boolean warning = false;
			// A continue inside this do-while jumps to the icount < maxCount test, so every
			// skipped or matched object still passes through the limit check.
			do {
				object = walker.next();
				
				if ( object.isNull() )  {
					break;
				}
				if ( !HeapObject.IsJSObject(object))  {
					continue;
				}
				JSObjectPointer jsop = JSObjectPointer.cast(object);
				try  {
					Map<String,Object> properties = JSObject.getProperties(jsop);
					for ( Iterator<Object> iterator = properties.values().iterator(); iterator.hasNext(); ) {
						Object reference = iterator.next();
						// Only property values that are ObjectPointer instances with a raw address
						// equal to the target count. The break ends the scan of this object's
						// properties, not the heap walk.
						if ( reference instanceof ObjectPointer && ((ObjectPointer)reference).getAddress() == address )  {
							out.println("!jsobject " + FormattingUtils.toHexStringAddr(jsop.getAddress()));
							icount++;
							break;
						}
					}
					long type = HeapObject.getInstanceType(jsop);
					if ( type == (long)InstanceType.JS_ARRAY_TYPE ) {
						com.ibm.j9ddr.node4.pointer.generated.v8.internal.MapPointer map =
								com.ibm.j9ddr.node4.pointer.generated.v8.internal.MapPointer.cast(SMI.READ_FIELD(jsop, HeapObjectConstants.kMapOffset ));
						int kind = com.ibm.j9ddr.node4.helpers.Map.elements_kind(map);
						// Only fast and fast-holey element kinds are scanned entry by entry;
						// arrays of any other kind are checked by their named properties alone.
						if ( kind == ElementsKind.FAST_HOLEY_ELEMENTS || kind == ElementsKind.FAST_ELEMENTS )  {
							FixedArrayPointer array = FixedArrayPointer.cast(SMI.READ_FIELD(jsop, (int)JSObjectConstants.kElementsOffset));
							// When the target is the elements store itself, the object is reported
							// and the continue skips the entry scan, moving on to the next heap
							// object.
							if (array.getAddress() == address) {
								out.println("!jsobject " + FormattingUtils.toHexStringAddr(jsop.getAddress()) + " (array) (object is nested elements array)");
								icount++;
								continue;
							}
							int len = FixedArrayBase.length(array);
							for ( int i = 0; i < len; i++ ) {
								ObjectPointer optr = com.ibm.j9ddr.node4.helpers.FixedArray.get(array, i);
								if ( optr.getAddress() == address ) {
									out.println("!jsobject " + FormattingUtils.toHexStringAddr(jsop.getAddress()) + " (array)");
									icount++;
									break;
								}
							}
						}
					} 
					else if (type == (long)InstanceType.JS_OBJECT_TYPE) {
						FixedArrayPointer array = FixedArrayPointer.cast(SMI.READ_FIELD(jsop, (int)JSObjectConstants.kElementsOffset));
						if (array.getAddress() == address) {
							out.println("!jsobject " + FormattingUtils.toHexStringAddr(jsop.getAddress()) + " (object is nested elements array)");
							icount++;
							continue;
						}
						int len = FixedArrayBase.length(array);
						for ( int i = 0; i < len; i++ )  {
							ObjectPointer optr = com.ibm.j9ddr.node4.helpers.FixedArray.get(array, i);
							if ( optr.getAddress() == address )  {
								out.println("!jsobject " + FormattingUtils.toHexStringAddr(jsop.getAddress()) );
								icount++;
								break;
							}
						}
					}
				}
				catch ( MemoryFault mf )  {
					warning = true;
				}
			}
			while ( icount < maxCount );
			
			// This also holds when the heap ran out exactly at the limit, so the hint can appear
			// even though no further references exist.
			if ( icount == maxCount ) {
				out.println();
				out.println("Displayed first " + maxCount + " references. To see more run with a different limit e.g. -l 500.");
			}
			if ( icount == 0 ) {
				out.println("No references found");
			}
			if ( walker.isInGC()) {
				out.println();
				out.println("Warning : some objects were skipped as it looks like GC was running");
			}
			if ( walker.hasWarning() || warning ) {
				out.println();
				out.println("Warning : not all heap objects were able to be walked due to missing or corrupt data");
			}
		}
		catch ( CorruptDataException cde ) {
			throw new CommandException(cde);
		}
		catch ( IsolateNotFoundException infe )  {
			throw new CommandException(infe);
		}
	}

	@Override
	public void printHelp(PrintStream out) {
		out.println(HELP);
	}

}
