/*
 * Prints what a single address in a V8 heap holds. It parses the address and sorts it into a heap
 * object, a small integer (SMI) or neither. For a heap object it reflects over the runtime class
 * of its typed pointer to build the class chain, most derived first. Each level then looks up a
 * matching "Constants" class and lists every public field ending in "Offset", with the value read
 * from the object at that offset. The output carries follow-up command hints such as !print,
 * !string and !hexdump.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node12;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.node12.helpers.FormattingUtils;
import com.ibm.j9ddr.node12.helpers.HeapObject;
import com.ibm.j9ddr.node12.helpers.SMI;
import com.ibm.j9ddr.node12.pointer.StructurePointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.ObjectPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.StringPointer;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**Command to print useful information about a particular "heap" object or member.
 * 
 * 
 */
@NativePlugin(version="12",pkg="node")
public class PrintCommand extends BaseNode12Command {

	/**
	 * Suffix removed from pointer class simple names, and from the derived stub names, to get the
	 * structure name.
	 */
	private static final String POINTER = "Pointer";

	private static final String HELP = "Display the C++ hierarchy for the specified heap object";

	public PrintCommand() {
		super();
		addCommand( "print", "<address>", HELP );
	}
	
	/**
	 * printProperties lists Offset fields only while this is false; nothing sets it in this class.
	 */
	private boolean verbose = false; //this flag can be used if you want to see even the most unhelpful data :-)


	@Override
	public void subrun(String command, String[] args) throws CommandException {

		// Only exactly one argument is accepted; otherwise a message is printed and the base
		// command is rerun with "?" to show usage.
		switch (args.length) {
		case 0:
			out.println("Not enough arguments");
			super.run(command, new String[]{"?"}, ctx, out);
			return;
		case 1:
			run(command, args);
			return;
		default:
			out.println("Too many arguments");
			super.run(command, new String[]{"?"}, ctx, out);
			return;
		}
	}

	private void run( String command, String[] args ) throws CommandException {
		try {
			// A value that cannot be parsed raises NumberUtilsException, reported below; a null
			// address prints nothing.
			long address = NumberUtils.toLong(args[0]);
			HeapObjectPointer ptr = HeapObjectPointer.cast(address);
			if (ptr.isNull()) {
				return;
			}

			// The heap object test comes first, so the SMI branch only sees addresses that are not
			// heap objects.
			if (HeapObject.isHeapObject(ptr)) {
				printObject(ptr);

			} else if ( HeapObject.IsSmi(ptr) ) {
				out.println( "SMI : " + SMI.ToInt(ptr));
			}
			else {
				out.println("The specified address "+ptr.getHexAddress()+" does not represent an object on the heap or a SMI");
				out.println("This address can be viewed with !hexdump "+ptr.getHexAddress());
			}
		} catch ( NumberUtilsException e ) {
			out.println("Error : the parameter " + args[0] + " is not a valid number.");
		} catch (MemoryFault fault) {
			// A fault is reported as text, while corrupt data is logged and rethrown as a
			// CommandException.
			out.println("A Memory Fault occurred while running this command. \nThis usually happens when the specified address does not represent an object on the heap.");
		} catch (CorruptDataException e) {
			logger.log( Level.SEVERE, e.getMessage(), e );
			throw new CommandException(e);
		}
	}

	/**
	 * Print the details of the object
	 * @param ptr
	 */
	private void printObject(HeapObjectPointer ptr) throws CorruptDataException {
		// The runtime class of the returned pointer drives the hierarchy, and hierarchy.get(0) is
		// that class because getClassHierarchy adds it before its superclasses.
		HeapObjectPointer obj = HeapObject.getObjectType(ptr);


		ArrayList<ClassInfo> hierarchy = new ArrayList<ClassInfo>();

		getClassHierarchy(hierarchy, obj.getClass());

		String objType = hierarchy.get(0).name;

		// For strings, the numeric instance type is mapped to its name; a type missing from the
		// map gets a note instead.
		if ( obj instanceof StringPointer ) {
			// return the string type as well
			long type = HeapObject.getInstanceType(ptr);
			String stype = (String) HeapObject.getInstanceTypes().get(type);

			if ( stype == null ) {
				objType += "(no further type information available)";
			} else {
				objType += " (" + stype + ")";
			}
		}

		out.println("Object at "+ptr.getHexAddress()+" is "+objType+"\n");

		printClassHierarchy(hierarchy, ptr);

	}


	/**
	 * Example: stub "a.b.structure.v8.internal.String" with name "String" gives "a.b" +
	 * ".structure.ras." + "String" + "Constants" = "a.b.structure.ras.StringConstants". Null is
	 * returned when there is no stub, no ".structure." segment or no such class.
	 */
	private Class<?> locateConstantsClass( ClassInfo info ) {

		if ( info.stub == null ) {
			return null;
		}

		int index = info.stub.indexOf(".structure.");
		if ( index == -1 ) {
			return null;
		}

		String rasname = info.stub.substring( 0, index ) + ".structure.ras." + info.name + "Constants";

		try {
			Class<?> stub = Class.forName(rasname);
			return stub;

		} catch (ClassNotFoundException e) {
		}

		return null;
	}


	private void printClassHierarchy(List<ClassInfo> hierarchy,
			HeapObjectPointer ptr) {

		StringBuilder result = new StringBuilder("Class hierarchy :- \n\n");

		final int len = hierarchy.size();
		for ( int row = 0; row < len; row++ ) {

			// Starting with a newline puts each property on its own line. At row 2, the class line
			// is "| | |-Name" and its properties follow under "\n| | |  |- ".
			StringBuilder indent = new StringBuilder("\n");

			for ( int i = 0; i < row; i++ ) {
				result.append("| ");
				indent.append("| ");
			}

			result.append("|-");

			ClassInfo info = hierarchy.get(row);

			result.append(info.name);

			Class<?> constants = locateConstantsClass(info);
			if ( constants != null ) {
				indent.append("|  |- ");
				result.append(printProperties(constants, indent.toString(), ptr));
			}

			result.append("\n");

		}

		out.print(result.toString());
	}

	/**
	 * Each Offset field's static value is the byte offset. The value read there is tagged as a
	 * string, a heap object of known type, an SMI or raw memory. A heap object of unknown type
	 * gets no note. Errors are caught per field, so one unreadable field does not stop the rest.
	 */
	private String printProperties(Class<?> stub, String indent,
			HeapObjectPointer ptr) {

		StringBuilder result = new StringBuilder();

		for ( Field field : stub.getFields() ) {

			//TODO: show more properties if the verbose flag is set to true

			if ( verbose == false && field.getName().endsWith("Offset")) {
				result.append(indent);
				result.append(field.getName());
				try {
					//dig into the object based on the offset and print out something useful - if it even
					//is so
					int offset = (int) field.getLong(null);
					result.append( " 0x" );
					result.append( Long.toHexString(offset));

					//get the value of the object at that offset
					ObjectPointer offptr = SMI.READ_FIELD(ptr, offset);
					if ( HeapObject.isHeapObject(offptr) == true ) {

						if ( HeapObject.isString(offptr) ) {
							result.append( " (!string " + offptr.getHexAddress() + ")");
						} else {
							//perform a sub-lookup
							int offtype = HeapObject.getInstanceType(offptr);
							String offTypeName = (String) HeapObject.getInstanceTypes().get((long)offtype);
							if ( offTypeName != null ) {
								result.append(" (" + offTypeName + ", !print " + offptr.getHexAddress() + ")");
							} 
						}

					} else if (HeapObject.IsSmi(offptr)) {

						result.append(" (value = 0x");
						// The SMI value is read again through SMI_ACCESSORS from the parent object
						// at the same offset.
						result.append(Long.toHexString(SMI.SMI_ACCESSORS(ptr, offset)));
						result.append(")");

					} else {
						result.append(" (!hexdump " + offptr.getHexAddress() + ")");
					}

				} catch (MemoryFault e) {
					result.append(" (Memory not available : "+FormattingUtils.toHexStringAddr(e.getAddress())+")" );
				}
				catch (Exception e) {
					result.append(" (error getting value)");
				}

			}
		}

		return result.toString();

	}


	private class ClassInfo {
		String name;
		String ptr;
		String stub;

		public String toString() {
			return "Name : " + name + "\nPtr : " + ptr + "\nStub : " + stub;
		}
	}

	/**
	 * Example: "x.pointer.generated.v8.internal.StringPointer" gives stub
	 * "x.structure.v8.internal.String" and name "String". Recursion stops at the first class whose
	 * superclass is StructurePointer, so StructurePointer itself is never added.
	 */
	private void getClassHierarchy( List<ClassInfo> hierarchy, Class<?> clazz ) {
		ClassInfo info = new ClassInfo();

		if ( clazz.getName().contains(".pointer.generated.") ) {
			info.ptr = clazz.getName();
			info.stub = clazz.getName().replace(".pointer.generated.", ".structure.");
		}

		final String cname = clazz.getSimpleName();
		if ( cname.endsWith(POINTER) ) {
			info.name = cname.substring(0, cname.length() - POINTER.length());
			info.stub = info.stub.substring( 0, info.stub.length() - POINTER.length() );
		}
		else {
			info.name = cname;
		}

		hierarchy.add(info);

		if (clazz.getSuperclass().equals(StructurePointer.class) == false) {
			getClassHierarchy(hierarchy, clazz.getSuperclass());
		}
	}


	@Override
	public void printHelp(PrintStream out) {
		out.println(HELP);
	}
}
