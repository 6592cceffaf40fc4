/*
 * Lists heap objects of the current V8 isolate that match one instance type, given as a number or
 * a type name; "str" selects all strings and "cstr" only cons strings. Matches go into a
 * two-column table holding the address and a follow-up command suited to the object kind. The
 * HeapIterator, the search mode and the type are held in fields, so "next" resumes the same walk
 * with the same filter. The walk stops at the limit, which is 25 unless -l is given.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node12;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node12.helpers.FormattingUtils;
import com.ibm.j9ddr.node12.helpers.HeapObject;
import com.ibm.j9ddr.node12.iterators.HeapIterator;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.FixedArrayBasePointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node12.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Map;

@NativePlugin( version = "12", pkg = "node" )
public class JSListObjectsCommand extends BaseNode12Command
{
	{
		addCommand( "jslistobjects", "<type|next> [-l<limit>]", "List JavaScript objects of the specified type with optional limit (default is " + DEFAULT_MAX_ICOUNT + ").\n\t\t\tThe list of accepted types can be displayed with !objtypes summary." );
	}
	private static final long UNRECOGNISED_TYPE = 0xBAADF00DDEADBEEFL;
	private static final int DEFAULT_MAX_ICOUNT = 25;

	/**
	 * The search mode and the type live in fields, so a "next" call keeps filtering the same way;
	 * setType rewrites them for each new search.
	 */
	private boolean findString = false;
	private boolean findCString = false;
	private long type = 0L;
	private int maxCount = DEFAULT_MAX_ICOUNT;

	private static final String HELP =
			"List JavaScript objects of the specified type with optional limit (default is " + JSListObjectsCommand.DEFAULT_MAX_ICOUNT + ").\n\t\t\tThe list of accepted types can be displayed with !objtypes summary.";

	/**
	 * Replaced only when a new search starts; null until the first search.
	 */
	private HeapIterator walker;

	private boolean isStringType = false;

	@Override
	public void subrun( final String command, final String[] args ) throws CommandException
	{
		try {
			boolean next = false;
			boolean specifiedMax = false;

			BasicTable table;
			table = new BasicTable( new String[]{"Object Address", "More info"} );

			switch (args.length) {
				case 1:
					/* no more args */
					break;
				case 2:
				case 3:
					if ((args[1].equals("-l")) && (args.length == 3)) {
						/* -l limit count */
						maxCount = Integer.parseInt(args[2]);
						specifiedMax = true;
					} else if (args[1].startsWith("-l")) {
						/* -llimitcount */
						maxCount = Integer.parseInt(args[1].substring(2));
						specifiedMax = true;
					} else {
						out.println("Invalid 2nd argument, should start with \"-l\"");
						return;
					}
					break;
				default:
					out.println("Invalid number of arguments");
					super.run(command, new String[]{"?"}, ctx, out);
					return;
			}

			if (args[0].equals("next")) {
				if (walker == null) {
					out.println("Invalid argument: 'next', there is no search currently in progress.");
					return;
				}
				next = true;
			} else {
				isStringType = false;
				setType(args[0]);
				// Type numbers below FIRST_NONSTRING_TYPE are string types, whose rows suggest
				// !string instead of !jsobject or !print.
				if (type < InstanceType.FIRST_NONSTRING_TYPE) {
					isStringType = true;
				}
				// setType has already printed the reason, so the command stops here without
				// touching the walker.
				if (type == UNRECOGNISED_TYPE && !findString && !findCString) {
					return;
				}
			}

			table.setColProperties(new int[]{1, 1});

			IsolatePointer isolate = getIsolate();
			if (!next) {
				walker = new HeapIterator(isolate.heap_());
				walker.init();
				if (!specifiedMax) {
					/* reset maxCount to default */
					maxCount = DEFAULT_MAX_ICOUNT;
				}
			}

			HeapObjectPointer object = null;

			int icount = 0;

			process.bytesPerPointer();

			while (!(object = walker.next()).isNull()) {
				// The cstr and str modes are tested before the numeric type. When either flag is
				// set, the type value left from an earlier search is not compared.
				if ((findCString && HeapObject.isString(object) && HeapObject.isCons(object))) {
					String hexaddr = FormattingUtils.toHexStringAddr(object.getAddress());
					++icount;
					table.addRow(new Object[]{hexaddr, "!objtype " + hexaddr + "\n!print " + hexaddr});
				} else if ((findString && HeapObject.isString(object))) {
					String hexaddr = FormattingUtils.toHexStringAddr(object.getAddress());
					++icount;
					table.addRow(new Object[]{hexaddr, "!objtype " + hexaddr + "\n!string " + hexaddr + "\n!print " + hexaddr});
				} else if (!findString && !findCString) {
					int itype = HeapObject.getInstanceType(object);
					if (itype == type) {
						String hexaddr = FormattingUtils.toHexStringAddr(object.getAddress());
						++icount;
						if (isStringType) {
							table.addRow(new Object[]{hexaddr, "!string " + hexaddr});
						} else {
							// Types at or above FIRST_JS_OBJECT_TYPE get a !jsobject hint; below
							// that, objects whose helper type is a FixedArrayBase pointer or a
							// subclass of it get !array, and the rest get !print.
							if (itype >= InstanceType.FIRST_JS_OBJECT_TYPE) {
								table.addRow(new Object[]{hexaddr, "!jsobject " + hexaddr});
							} else {
								HeapObjectPointer type1 = HeapObject.getObjectType(object);
								if ((type1 != null) && FixedArrayBasePointer.class.isAssignableFrom(type1.getClass())) {
									table.addRow(new Object[]{hexaddr, "!array " + hexaddr});
								} else {
									table.addRow(new Object[]{hexaddr, "!print " + hexaddr});
								}
							}
						}
					}
				}
				// Breaking here keeps the walker positioned for a later "next".
				if (icount >= maxCount) {
					break;
				}
			}

			if (walker.isInGC()) {
				out.println("Warning : some objects were skipped as it looks like GC was running");
			}

			if (icount == maxCount) {
				out.println();
				String firstOrNext = next ? "next " : "first ";
				out.println("Displaying the " + firstOrNext + maxCount + " objects, to see more run: !jslistobjects next");
			}

			if (icount == 0) {
				// The type is shown as its number and, through getName, as its constant name; the
				// name is empty when no constant matches.
				out.println("No objects found of type " + type + ", " + getName(type));
			} else {
				table.displayData( out );
			}
		} catch (CorruptDataException e) {
			throw new CommandException(e);
		} catch (IsolateNotFoundException e) {
			throw new CommandException(e);
		}
	}

	/**
	 * Finds, by reflection over the public fields of InstanceType, the name of the constant whose
	 * value equals type. SIZEOF and names starting with LAST, FIRST or NUM are skipped, so a range
	 * marker that shares a value with a real type is never returned. Returns an empty string when
	 * nothing matches; a field that getLong cannot read prints a stack trace and is passed over.
	 */
	private String getName(long type) {
		Field[] fields = InstanceType.class.getFields();
		for (Field field : fields) {
			String name = field.getName();
			if (name.equals("SIZEOF") || name.startsWith("LAST") || name.startsWith("FIRST") || name.startsWith("NUM")) {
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

	/**
	 * Parses the type argument into the type, findString and findCString fields, and a number is
	 * taken as the type as it is. Otherwise "str" or "cstr", in any letter case, selects a string
	 * mode, and any other word is looked up among the instance type names, where it must equal the
	 * whole name or one space-separated word of it: "Foo" matches "Foo", "Foo Bar", "Bar Foo" and
	 * "A Foo B", but not "Foobar". The first match in the map's order wins; if nothing matches,
	 * type is set to UNRECOGNISED_TYPE and a message is printed.
	 */
	private void setType(String arg) {
		// Both flags are cleared first, so a numeric type from this call is never mixed with a
		// string mode left from an earlier one.
		findString = false;
		findCString = false;
		try {
			type = NumberUtils.toLong(arg);
		} catch (NumberUtilsException e) {
			findString = arg.equalsIgnoreCase("str");
			findCString = arg.equalsIgnoreCase("cstr");
			if (findString || findCString) {
				return;
			}
			Map<Long, String> types = HeapObject.getInstanceTypes();
			type = UNRECOGNISED_TYPE;
			for (Long key : types.keySet()) {
				String typeName = types.get(key);
				if (typeName.equals(arg) || typeName.startsWith(arg + " ") || typeName.endsWith(" " + arg) || typeName.contains(" " + arg + " ")) {
					type = key;
					break;
				}
			}
			if (type == UNRECOGNISED_TYPE) {
				out.println("Unrecognised type : " + arg + ". To see a list of object types run !objtypes summary");
			}
		}
	}

	@Override
	public void printHelp(final PrintStream out) {
		out.println( HELP );
	}
}
