/*
 * Lists heap objects of one V8 instance type, or all strings, or only cons strings, in a
 * two-column table of addresses and follow-up commands. setType turns the type argument into the
 * type, findString and findCString fields. Those fields persist together with walker and maxCount,
 * so a "next" run continues the previous walk with the same filter. Each run reads objects until
 * maxCount matches or the end of the heap, and picks a suggested command for each match from the
 * object's kind. getName maps a numeric type back to an InstanceType constant name for the
 * empty-result message.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node4;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node4.helpers.FormattingUtils;
import com.ibm.j9ddr.node4.helpers.HeapObject;
import com.ibm.j9ddr.node4.iterators.HeapIterator;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.FixedArrayBasePointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node4.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;

@NativePlugin(version="4", pkg="node")
public class JSListObjectsCommand extends BaseNode4Command {

	public JSListObjectsCommand() {
		super();
		
		addCommand("jslistobjects", "<type|next> [-l<limit>]", "List JavaScript objects of the specified type with optional limit (default is 25).\n"+"\t\t\tThe list of accepted types can be displayed with !objtypes summary.");
	}
	
	/**
	 * Value that setType stores in type when no type name matches; subrun compares against it to
	 * stop the search.
	 */
	private static final long UNRECOGNISED_TYPE = -4995072469322842385L;

	private static final int DEFAULT_MAX_ICOUNT = 25;
	private boolean findString = false;
	private boolean findCString = false;
	private long type = 0;
	private int maxCount = DEFAULT_MAX_ICOUNT;
	private static final String HELP = "List JavaScript objects of the specified type with optional limit (default is 25).\n"+"\t\t\tThe list of accepted types can be displayed with !objtypes summary.";
	
	private HeapIterator walker;
	/**
	 * Set when the requested type is below FIRST_NONSTRING_TYPE, so that matches get a !string
	 * hint.
	 */
	private boolean isStringType = false;

	@Override
	public void subrun(String command, String[] args) throws CommandException {
		try {
		
			boolean next = false;
			boolean specifiedMax = false;
			BasicTable table = new BasicTable(new String[]{"Object Address", "More info"});
			// The type (or "next") comes first, then an optional limit written as "-l10" or as
			// "-l" "10"; any other argument count prints usage.
			switch(args.length){
			case 1:
				//no need to do anything
				break;
			case 2:
			case 3:
				if(args[1].equals("-l") && args.length==3) {
					maxCount = Integer.parseInt(args[2]);
					specifiedMax = true;
				}else if(args[1].startsWith("-l")){
					maxCount = Integer.parseInt(args[1].substring(2));
					specifiedMax = true;
				} else{
					out.println("Invalid 2nd argument, should start with \"-l\"");
					return;
				}
				break;
			default:
				out.println("Invalid number of arguments");
				super.run(command, new String[]{"?"}, ctx, out);
				return;
			}
			
			if(args[0].equals("next")){
				if(walker == null){
					out.println("Invalid argument: 'next', there is no search currently in progress.");
					return;
				}
				next = true;
				
			}else {
				// Cleared first because a previous search may have set it.
				isStringType = false;
				setType(args[0]);
				
				if(type < InstanceType.FIRST_NONSTRING_TYPE){
					isStringType = true;
				}
				
				// setType has already printed the error for an unknown name; the str and cstr
				// modes skip this check.
				if(type == UNRECOGNISED_TYPE && !findString && !findCString){
					return;
				}
			}
			table.setColProperties(new int[]{1,1});
			IsolatePointer isolate = getIsolate();
			// A new search restarts the walk and, without -l, restores the default limit; "next"
			// keeps both from the previous run.
			if(!next){
				walker = new HeapIterator(isolate.heap_());
				walker.init();
				if(!specifiedMax) {
					maxCount = DEFAULT_MAX_ICOUNT;
				}
			}
			HeapObjectPointer object = null;
			int icount = 0;
			process.bytesPerPointer();
			
			do {
				
				object = walker.next();
				
				if(object.isNull()){
					break;
				}
				// Checked before the general string case, so cstr mode matches only cons strings
				// while str mode matches every string, cons or not.
				if(findCString && HeapObject.isString(object) && HeapObject.isCons(object)){
					String hexaddr = FormattingUtils.toHexStringAddr(object.getAddress());
					icount++;
					table.addRow(new Object[]{hexaddr, new StringBuilder("!objtype ").append(hexaddr).append("\n!print ").append(hexaddr).toString()});
				} else if(findString && HeapObject.isString(object)){
					String hexaddr = FormattingUtils.toHexStringAddr(object.getAddress());
					icount++;
					table.addRow(new Object[]{hexaddr, new StringBuilder("!objtype ").append(hexaddr).append("\n!string ").append(hexaddr).append("\n!print ").append(hexaddr).toString()});
				} else if (!findString && !findCString) {
					int itype = HeapObject.getInstanceType(object);
					
					if(itype == type){
						String hexaddr = FormattingUtils.toHexStringAddr(object.getAddress());
						icount++;
						// The hint follows the object's kind: string types get !string, JS objects
						// !jsobject, fixed arrays !array, and anything else !print.
						if(isStringType){
							table.addRow(new Object[]{hexaddr, new StringBuilder("!string ").append(hexaddr).toString()});
						}else if (itype >= InstanceType.FIRST_JS_OBJECT_TYPE) {
							table.addRow(new Object[]{hexaddr, new StringBuilder("!jsobject ").append(hexaddr).toString()});
						} else {
							HeapObjectPointer type = HeapObject.getObjectType(object);
							// isAssignableFrom accepts FixedArrayBasePointer and any subclass of
							// it, so every fixed-array-like pointer gets the !array hint.
							if(type != null && FixedArrayBasePointer.class.isAssignableFrom(type.getClass())){
								table.addRow(new Object[]{hexaddr, new StringBuilder("!array ").append(hexaddr).toString()});
							}else{
								//couldn't work it out
								table.addRow(new Object[]{hexaddr, new StringBuilder("!print ").append(hexaddr).toString()});
							}
						}
					}
				}
				
			}while(icount < maxCount);
			if(walker.isInGC()){
				out.println("Warning : some objects were skipped as it looks like GC was running");
			}
			// Equal when the limit stopped the walk, so more objects may remain for "next".
			if(icount == maxCount) {
				out.println();
				String firstOrNext = next ? "next " : "first ";
				out.println("Displaying the " + firstOrNext + maxCount + " objects, to see more run: !jslistobjects next");
				
			}
			
			// With no matches the empty table is not displayed; only this message is printed.
			if(icount == 0){
				out.println("No objects found of type "+type+", "+getName(type));
				return;
			}
				
			table.displayData(out);
		}
		catch (CorruptDataException e) {
			throw new CommandException(e);
		} catch (IsolateNotFoundException e) {
			throw new CommandException(e);
		}
		
	}
	
	/**
	 * Uses reflection to map a numeric instance type back to the name of a public InstanceType
	 * field with that value. SIZEOF and fields starting with LAST, FIRST or NUM are skipped, so
	 * only the remaining constants can be returned. Returns an empty string when no field matches.
	 */
	private String getName(long type) {
		Field[] fields = InstanceType.class.getFields();
		for (Field field : fields) {
			String name = field.getName();
			if(name.equals("SIZEOF") || name.startsWith("LAST") || name.startsWith("FIRST") || name.startsWith("NUM")){
				continue;
			}
			try {
				// getLong(null) reads a static field; a field that cannot be read as a long is
				// reported and the loop moves on to the next field.
				long value = field.getLong(null);
				if(value == type){
					return name;
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Turns the user's type argument into type, findString and findCString. A number that
	 * NumberUtils.toLong accepts is used directly as the instance type. Otherwise "str" or "cstr",
	 * case-insensitive, selects a string mode, and any other text is matched against the type-name
	 * map.
	 */
	private void setType(String arg) {
		// a previous search may have left these set
		findString = false;
		findCString = false;
		try{
			type = NumberUtils.toLong(arg);
		}catch(NumberUtilsException e){
			//not a number, so check for the string searches or a type name
			findString = arg.equalsIgnoreCase("str");
			findCString = arg.equalsIgnoreCase("cstr");
			if(findString || findCString){
				return;
			}
			//try and match the name
			Map<Long, String> types = HeapObject.getInstanceTypes();
			type = UNRECOGNISED_TYPE;
			for (Iterator<Long> iterator = types.keySet().iterator(); iterator.hasNext();) {
				Long key = iterator.next();
				String typeName = types.get(key);
				// Matches the whole name, or the argument as space-delimited words at the start,
				// end or middle; e.g. "B" matches "A B C" but not "AB C". The first hit in the
				// map's iteration order wins.
				if(typeName.equals(arg) || typeName.startsWith(arg+" ") || typeName.endsWith(" "+arg) || typeName.contains(" "+arg+" ") ) {
					//the first part is an exact match, the second says 'starts with' the next says 'ends with' and the last says 'contains' but surrounded by spaces.
					type = key;
					break;
				}
			}
			// type stays at UNRECOGNISED_TYPE, which subrun checks to stop the search.
			if(type == UNRECOGNISED_TYPE){
				out.println("Unrecognised type : "+arg+". To see a list of object types run !objtypes summary");
				return;
			}
		}
		
	}

	@Override
	public void printHelp(PrintStream out) {
		out.println(HELP);
	}
}
