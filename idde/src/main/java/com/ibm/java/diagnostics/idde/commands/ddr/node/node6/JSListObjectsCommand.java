/*
 * Implements the jslistobjects command. It walks the V8 heap of the current isolate and tabulates
 * objects of one instance type, or all strings ('str'), or only cons strings ('cstr'), each with a
 * suggested follow-up command. setType turns the argument into a numeric type or one of the two
 * string flags. subrun then scans with a HeapIterator held in a field, so 'next' resumes the
 * previous walk with the previous criteria. At most maxCount matches are collected per call, and
 * the table is printed only when at least one was found.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node6;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node6.helpers.FormattingUtils;
import com.ibm.j9ddr.node6.helpers.HeapObject;
import com.ibm.j9ddr.node6.iterators.HeapIterator;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.FixedArrayBasePointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node6.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * List JavaScript objects with optional limit.
 *
 */
@NativePlugin(version = "6", pkg = "node")
public class JSListObjectsCommand extends BaseNode6Command {
	
	public JSListObjectsCommand() {
		 addCommand("jslistobjects", "<type|next> [-l<limit>]",
	         	"List JavaScript objects of the specified type with optional limit (default is " + DEFAULT_MAX_ICOUNT + ")." +
	             "\n\t\t\tThe list of accepted types can be displayed with !objtypes summary.");
	}

	/**
	 * Sentinel that setType stores in type when a name lookup finds nothing. subrun checks for it
	 * and stops before walking.
	 */
	private static final long UNRECOGNISED_TYPE = -4995072469322842385L;
	private boolean findString = false;
	private boolean findCString = false;
	/**
	 * Keeps its value between calls, as findString and findCString do, and 'next' matches against
	 * it.
	 */
	private long type = 0;
	private static final int DEFAULT_MAX_ICOUNT = 25;
	private int maxCount = DEFAULT_MAX_ICOUNT;
	private final static String HELP =
			"List JavaScript objects of the specified type with optional limit (default is " + DEFAULT_MAX_ICOUNT + ").\n\t\t\t" +
			"The list of accepted types can be displayed with !objtypes summary.";
	//  Holds heap walker, if any.
	private HeapIterator walker;
	/**
	 * Used only when matching by instance type, to choose !string as the suggested command.
	 */
	private boolean isStringType = false;

	@SuppressWarnings("unused")
	public void subrun(String command, String [] args) throws CommandException {
		
		try {
			boolean next = false;
			boolean specifiedMax = false;
			BasicTable table = new BasicTable(new String [] {
					"Object Address",
					"More info"});
	        
	        //  Check number of arguments received
			switch(args.length) {
	        case 1:
	            break;
	        case 2 :
	        case 3 :
	            //  Check second argument, if any
				if(args[1].equals("-l") && args.length == 3) {
	                maxCount = Integer.parseInt(args[2]);
					specifiedMax = true;
	            } else if (args[1].startsWith("-l")) {
	                // Get maximum number of objects to list
					maxCount = Integer.parseInt(args[1].substring(2));
					specifiedMax = true;
	            } else {
	                out.println("Invalid 2nd argument, should start with \"-l\"");
	                return;
	            }

	            break;
	        default :
	            out.println("Invalid number of arguments");
	            super.run(command, new String [] { "?"}, ctx, out);
	            return;
	        }

	        if (args[0].equals("next")) {
	            //  Handle "next" without a previous listobjects
				if (walker == null) {
	                out.println("Invalid argument: 'next', there is no search currently in progress." );
	                return;
	            }
	            next = true;
	        } else {
				// Cleared before setType, so a string type chosen by an earlier search does not
				// carry over to a new one.
				isStringType = false;

                setType(args[0]);

                if (type < InstanceType.FIRST_NONSTRING_TYPE) {
                    isStringType = true;
                }

                // setType has already printed the 'Unrecognised type' message, so this returns
                // silently. A numeric argument never stops here, because any number is accepted.
                if (type == UNRECOGNISED_TYPE && !findString && !findCString) {
                    return;
                }
			}

			table.setColProperties(new int [] {
					1,
					1 });
	        
	        //  Check default isolate is running.
			IsolatePointer isolate = getIsolate();
            // A new search starts a fresh walker and, without -l, restores the default limit.
            // 'next' keeps both the walker and any limit set earlier.
            if(!next) {
	            //  Create a heap walker
				walker = new HeapIterator(isolate.heap_());
				walker.init();
                if(!specifiedMax) {
					maxCount = DEFAULT_MAX_ICOUNT; 
                }
            }
            //  Walk the heap.
			HeapObjectPointer object = null;
	        int icount = 0;
	        process.bytesPerPointer();
			do {
				object = walker.next();
                //  Process current object
				if (object.isNull()) {
                    break;
                }
                //  See if this one is what we seek
				if (findCString && HeapObject.isString(object)
						&& HeapObject.isCons(object)) {
					// cstr is tested first, so it lists only strings that are also cons strings.
					// str lists every string, and with neither flag set the exact instance type is
					// compared.
					String hexaddr = FormattingUtils.toHexStringAddr(object
							.getAddress());

					icount++;

					table.addRow(new Object[] {
							hexaddr,
							"!objtype " + hexaddr
									+ "\n!print " + hexaddr });
				} else if (findString && HeapObject.isString(object)) {
					String hexaddr = FormattingUtils.toHexStringAddr(object
							.getAddress());

					icount++;

					table.addRow(new Object[] {
							hexaddr,
							"!objtype " + hexaddr
									+ "\n!string " + hexaddr
									+ "\n!print " + hexaddr });
				} else if (!findString && !findCString) {
					int itype = HeapObject.getInstanceType(object);

					if (itype == type) {
						String hexaddr = FormattingUtils
								.toHexStringAddr(object.getAddress());
						icount++;
						if (isStringType) {
							table.addRow(new Object[] {
									hexaddr,
									"!string " + hexaddr });
						} else if (itype >= InstanceType.FIRST_JS_OBJECT_TYPE) {
							// Types at or above FIRST_JS_OBJECT_TYPE are treated as JavaScript
							// objects, so the row points at !jsobject.
							table.addRow(new Object[] {
									hexaddr,
									"!jsobject " + hexaddr });
						} else {
							// If a FixedArray then suggest !array
							HeapObjectPointer type = HeapObject
									.getObjectType(object);
							// When the typed pointer is a FixedArrayBasePointer or a subclass of
							// it, the row offers !array. A null result falls through to plain
							// !print.
							if (type != null
									&& FixedArrayBasePointer.class
											.isAssignableFrom(type
													.getClass())) {
								table.addRow(new Object[] {
										hexaddr,
										"!array " + hexaddr });
							} else {
								//Simple case
								table.addRow(new Object[] {
										hexaddr,
										"!print " + hexaddr });
							}
						}
					}
				}
			} while (icount < maxCount);
	        //  Write summary
			if(walker.isInGC()) {
				out.println("Warning : some objects were skipped as it looks like GC was running");
			}

			// As in the other paged commands, hitting the limit exactly still prints the hint even
			// if no further matches remain.
			if (icount == maxCount) {
				out.println();
				String firstOrNext = next ? "next " : "first ";
				out.println("Displaying the " + firstOrNext + maxCount
						+ " objects, to see more run: !jslistobjects next");
			}
	        
	        if(icount == 0) {
	            // For a number with no named InstanceType field, getName returns an empty string,
	            // so type 9999 gives 'No objects found of type 9999, '.
	            out.println("No objects found of type " + type + ", " + getName(type));
	            return;
	        }
            table.displayData(out);
        } catch (CorruptDataException e) {
			throw new CommandException(e);
		} catch (IsolateNotFoundException e) {
			throw new CommandException(e);
		}
    }

	/**
	 * Reverse lookup by reflection. It scans InstanceType's public fields for a static value equal
	 * to type and skips SIZEOF and the FIRST, LAST and NUM range markers, so an alias that shares
	 * a real type's value is not returned. Fields that can't be read as a long are reported and
	 * skipped, and no match yields an empty string.
	 */
	private String getName(long type) {
        Field[] fields = InstanceType.class.getFields();

		for (Field field : fields) {
			String name = field.getName();

			if (name.equals("SIZEOF") || name.startsWith("LAST")
					|| name.startsWith("FIRST") || name.startsWith("NUM")) {
				continue;
			}
			try {
				long value = field.getLong(null);
				if (value == type) {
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

	// Sets the type based upon the string given. The direct method will take
    // a purely numeric value and convert that to a long. The indirect string
    // based method will search for an appropriate type from the list of known
    // names
    //
	private void setType(String arg) {
		// Both flags are cleared first, so an earlier str or cstr search does not linger into a
		// later numeric or named search.
		findString = false;
		findCString = false;
    	try {
			// A parsed number is stored as it is, without checking that any known type has that
			// value.
			this.type = NumberUtils.toLong(arg);
        } catch (NumberUtilsException e) {

			findString = arg.equalsIgnoreCase("str");
			findCString = arg.equalsIgnoreCase("cstr");

			if (!findString && !findCString) {

				//  Get mappings between type names and values.        
				Map<Long, String> types = HeapObject.getInstanceTypes();
	
				//  Reset the type
				this.type = UNRECOGNISED_TYPE;
	            
				//  Find the type
				for (Long key : types.keySet()) {
					String typeName = types.get(key);
	
					// Matches the whole name or whole space-separated words at its start, end or
					// middle, so for a name 'X Y', both 'X' and 'Y' match but part of a word does
					// not. The first hit in the map's iteration order wins.
					if(typeName.equals(arg)
							|| typeName.startsWith(arg + " ")
							|| typeName.endsWith(" " + arg)
							|| typeName.contains(" " + arg + " ")) {
						this.type = key;
						break;
					}
				}
	
				//  Check type was recognised
				if(this.type == UNRECOGNISED_TYPE) { 
					// type is left at UNRECOGNISED_TYPE, which subrun checks in order to end the
					// command.
					out.println("Unrecognised type : " + arg
							+ ". To see a list of object types run !objtypes summary");
					return;
				}
			}
		}
	}

	public void printHelp(PrintStream out) {

        out.println(HELP);
    }
}
