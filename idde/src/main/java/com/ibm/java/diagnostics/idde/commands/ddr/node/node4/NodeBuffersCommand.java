/*
 * Implements a debugger command that lists Node.js Buffer objects found on the V8 heap. For each
 * JS typed array it follows the elements field. If that store's instance type is
 * EXTERNAL_UINT8_ARRAY_TYPE, it reads the map's prototype and converts that prototype's
 * constructor property to text. Text containing "JS Function Buffer" adds a !array row for the
 * elements store. Objects whose data cannot be read are skipped, and the count, iterator warnings
 * and table are printed after the walk.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node4;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node4.helpers.HeapObject;
import com.ibm.j9ddr.node4.helpers.InstanceType;
import com.ibm.j9ddr.node4.helpers.JSObject;
import com.ibm.j9ddr.node4.helpers.SMI;
import com.ibm.j9ddr.node4.iterators.HeapIterator;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.JSObjectPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.ObjectPointer;
import com.ibm.j9ddr.node4.structure.ras.HeapObjectConstants;
import com.ibm.j9ddr.node4.structure.ras.JSObjectConstants;
import com.ibm.j9ddr.node4.structure.ras.MapConstants;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.Map;

@NativePlugin(version="4",pkg="node")
public class NodeBuffersCommand extends BaseNode4Command {

	
	public NodeBuffersCommand() {
		addCommand("nodebuffers","", HELP);
	}
	
	private static final String HELP = "This command finds all the node buffer objects and provides a means of displaying their contents";
	private HeapIterator walker;
	
	@Override
	public void printHelp( PrintStream out )  {
		out.print(HELP);
	}

	/* Walk the heap and list typed arrays whose elements are of type
	 * EXTERNAL_UINT8_ARRAY_TYPE and whose prototype constructor is the Buffer function.
	 */
	@Override
	public void subrun(String command, String[] args) throws CommandException {
		try {
			BasicTable table = new BasicTable(new String[]{"Details"});
			table.setColProperties(new int[]{1});
			
			IsolatePointer isolate = getIsolate();
			walker = new HeapIterator(isolate.heap_());
			walker.init();
			
			HeapObjectPointer object = null;
			while (true) {
				object = walker.next();
				
				if (object.isNull()) {
					break;
				}
				
				HeapObjectPointer ptr = HeapObjectPointer.cast(object);
				
				try {
			 	int itype = HeapObject.getInstanceType(object);
				if ( itype == InstanceType.JS_TYPED_ARRAY_TYPE.getValue()) {

					ObjectPointer offptr = SMI.READ_FIELD(ptr, JSObjectConstants.kElementsOffset);
					int offtype = HeapObject.getInstanceType(offptr);
						
					// Looks up the numeric type in the instance-type table by name. Calling equals
					// on the constant means a type with no name in the table simply fails the
					// test.
					String offTypeName = HeapObject.getInstanceTypes().get((long)offtype);
					if ("EXTERNAL_UINT8_ARRAY_TYPE".equals(offTypeName))
					{
						
						// Buffers are told apart from other external Uint8 typed arrays by their
						// prototype: the map field, then the map's prototype, then that
						// prototype's constructor property.
						ObjectPointer mapAddress = SMI.READ_FIELD(ptr, HeapObjectConstants.kMapOffset);
						ObjectPointer prototypeAddress = SMI.READ_FIELD(mapAddress, MapConstants.kPrototypeOffset);
						JSObjectPointer jptr = JSObjectPointer.cast( prototypeAddress );
						
						Map<String,Object> props = JSObject.getProperties(jptr);
						String msg = HeapObject.toString((ObjectPointer)props.get("constructor")).getData();
						if (msg.contains("JS Function Buffer"))
						{
							// The row names the elements store rather than the typed array object
							// itself.
							table.addRow(new Object[]{"!array " + offptr.getHexAddress()});
						}
						
					}
				}
				} catch (CorruptDataException e) {
					// Any unreadable field skips only this object; the heap walk carries on with
					// the next one.
					continue;
				}
				
			}
			
			if (table.getNumRows() == 0) {
				out.println("No buffer objects exist on the heap");
				out.println();
			}

			// Flags kept by the iterator during the walk, reported only after it has finished.
			if ( walker.isInGC()) {
				out.println("Warning : some objects were skipped as it looks like GC was running");
			}
			if ( walker.hasWarning()) {
				out.println("Warning : not all heap objects were able to be walked due to missing or corrupt data");
				out.println();
			}
			int numBufferObjects = table.getNumRows();
			// Singular or plural wording, depending on whether exactly one row was added.
			if (numBufferObjects == 1)
			{
				out.println(table.getNumRows() + " Buffer object found");
			} else {
				out.println(table.getNumRows() + " Buffer objects found");
			}
			out.println();
			table.displayData(out);
			
		} catch (CorruptDataException e) {
			// The stack trace goes to standard error before the failure is rethrown as a
			// CommandException.
			e.printStackTrace();
			throw new CommandException(e);
		} catch (IsolateNotFoundException e ) {
			e.printStackTrace();
			throw new CommandException(e);
		}
	}

}
