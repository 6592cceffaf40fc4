/*
 * Lists the heap objects whose map names a JavaScript constructor called "Buffer", walking the
 * whole V8 heap of the current isolate. For each object it reads the constructor slot of the
 * object's map; when that is a JSFunction, it turns the debug name from the function's shared info
 * into a Java string. Objects whose map or name cannot be read are skipped. For each Buffer, the
 * elements field is checked against the known instance types, and the row shows either an !array
 * command for that field or a fallback !jsobject message. After the walk, any iterator warnings
 * and the count are printed, followed by the table.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node12;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node12.helpers.HeapObject;
import com.ibm.j9ddr.node12.helpers.JSFunction;
import com.ibm.j9ddr.node12.helpers.SMI;
import com.ibm.j9ddr.node12.helpers.SharedFunctionInfo;
import com.ibm.j9ddr.node12.helpers.StringHelper;
import com.ibm.j9ddr.node12.iterators.HeapIterator;
import com.ibm.j9ddr.node12.pointer.ObjectPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.JSFunctionPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.MapPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.StringPointer;
import com.ibm.j9ddr.node12.structure.ras.HeapObjectConstants;
import com.ibm.j9ddr.node12.structure.ras.JSObjectConstants;
import com.ibm.j9ddr.node12.structure.ras.MapConstants;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;

@NativePlugin(version="12", pkg="node")
public class NodeBuffersCommand  extends BaseNode12Command{
	
	/**
	 * The printHelp method prints this text with print, so no newline is added.
	 */
	private static final String HELP = "This command finds all the node buffer objects and provides a means of displaying their contents";
	
	private HeapIterator walker;
	
	public NodeBuffersCommand(){
		addCommand("nodebuffers", "",HELP);
	}

	@Override
	public void printHelp(PrintStream out) {
		out.print(HELP);
	}

	@Override
	public void subrun(String command, String[] args) throws CommandException {
		try{
			BasicTable table = new BasicTable(new String[]{"Constructor", "Details"});
			table.setColProperties(new int[]{1,1});
			
			IsolatePointer isolate = getIsolate();

			walker = new HeapIterator(isolate.heap_());
			walker.init();
			
			HeapObjectPointer object = null;
			// The loop can only end through the break, when the iterator returns a null pointer.
			do {
				object = walker.next();
				if(object.isNull()) break;
				
				HeapObjectPointer ptr = HeapObjectPointer.cast(object);

				// A non-null constructor that is not a JSFunction, or one with an empty name,
				// becomes "<anonymous>"; constr stays empty only when the constructor slot is
				// null.
				String constr="";
			
				try {
				MapPointer map = MapPointer.cast(SMI.READ_FIELD(ptr, HeapObjectConstants.kMapOffset));

				// The constructor slot of the map identifies the function that created objects
				// with this map.
				ObjectPointer constructor = ObjectPointer.cast(map).READ_FIELD((int) MapConstants.kConstructorOffset);
				
				if(constructor != null){
					if(constructor.IsJSFunction()){
						StringPointer name = SharedFunctionInfo.DebugName(JSFunction.shared(JSFunctionPointer.cast(constructor)));
						constr = StringHelper.toString(name).getData();
					}
					if(constr.equals("")){
						constr = "<anonymous>";
					}
				}
				} catch (CorruptDataException e) {
					// Inside do/while(true), continue skips the unreadable object and fetches the
					// next one.
					continue;
				}
				
				
				// The name must match exactly, including case.
				if(constr.equals("Buffer")) {
					com.ibm.j9ddr.node12.pointer.generated.v8.internal.ObjectPointer offptr = SMI.READ_FIELD(ptr, JSObjectConstants.kElementsOffset);
					int offtype = HeapObject.getInstanceType(offptr);
					// The instance-type table is keyed by long, so the type is widened first. A
					// null name means the elements field holds an unrecognised type, and no !array
					// link is given.
					String offTypeName = (String) HeapObject.getInstanceTypes().get((long) offtype);
					if(offTypeName != null) {
						table.addRow(new Object[]{constr,"!array " + offptr.getHexAddress()});
					} else {
						table.addRow(new Object[]{constr,"No information available for: !jsobject " + ptr});
					}
				}
			} while (true);
			
			if(table.getNumRows()==0){
				out.println("No buffer objects exist on the heap");
				out.println();
			}
			
			if(walker.isInGC()){
				out.println("Warning : some objects were skipped as it looks like GC was running");
			}
			
			if(walker.hasWarning()){
				out.println("Warning : not all heap objects were able to be walked due to missing or corrupt data");
				out.println();
			}
			// Every row is one Buffer object, so the row count is the number found; 1 gives the
			// singular wording.
			int numBufferObjects = table.getNumRows();
			if(numBufferObjects > 0) {
				if(numBufferObjects == 1) {
					out.println(table.getNumRows() + " Buffer object found");
				} else {
					out.println(table.getNumRows() + " Buffer objects found");
				}
				out.println();
			}
			table.displayData(out);
		} catch (CorruptDataException e) {
			// The stack trace goes to standard error before the exception is wrapped for the
			// command framework.
			e.printStackTrace();
			throw new CommandException(e);
		} catch (IsolateNotFoundException e) {
			e.printStackTrace();
			throw new CommandException(e);
		}
		
	}

}
