/*
 * Prints what a single address in a V8 heap holds. The address is parsed and classified as a heap
 * object, a small integer (SMI) or neither. For a heap object, the Java class of its typed pointer
 * is walked up to StructurePointer, and the name of each level is used to find a generated
 * constants class whose Offset fields are read from the object and described. The output is one
 * indented tree, built in a StringBuilder and printed at once.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node4;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.node4.helpers.FormattingUtils;
import com.ibm.j9ddr.node4.helpers.HeapObject;
import com.ibm.j9ddr.node4.helpers.SMI;
import com.ibm.j9ddr.node4.pointer.StructurePointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.ObjectPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.StringPointer;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Display the C++ hierarchy for the specified heap object
 */
@NativePlugin(version = "4", pkg = "node")
public class PrintCommand extends BaseNode4Command {

	private static final String POINTER = "Pointer";
	private static final String HELP = "Display the C++ hierarchy for the specified heap object";

	public PrintCommand() {
		addCommand("print", "<address>", HELP);
	}

	/**
	 * Fixed at false here; while it is false, printProperties shows only fields whose names end in
	 * Offset.
	 */
	private boolean verbose = false;

	@Override
	public void subrun(String command, String[] args) throws CommandException {

		// Exactly one argument is accepted. Otherwise a message is printed and the base command is
		// rerun with "?" to show usage.
		switch(args.length) {
		case 0:
			out.println("Not enough arguments");
			super.run(command, new String[]{"?"}, ctx, out); // will print the help
			return;
		case 1:
			run(command, args);
			return;
		default:
			out.println("Too many arguments");
			super.run(command, new String[]{"?"}, ctx, out); // will print the help
		}
	}

	private void run(String command, String[] args) throws CommandException {
		try {
			// NumberUtils parses the text; an unparsable value raises NumberUtilsException, which
			// is reported below without throwing.
			long address = NumberUtils.toLong(args[0]);
			HeapObjectPointer ptr = HeapObjectPointer.cast(address);
			// A null pointer produces no output at all.
			if (!ptr.isNull()) {
				// The heap-object test comes first, then the SMI test; anything else gets a
				// !hexdump hint.
				if (HeapObject.isHeapObject(ptr)) {
					printObject(ptr);
				} else if (HeapObject.IsSmi(ptr)) {
					out.println("SMI : "+SMI.ToInt(ptr));
				} else {
					// may not be an object
					out.println("The specified address "+ptr.getHexAddress()+" does not represent an object on the heap or a SMI");
					out.println("This address can be viewed with !hexdump "+ptr.getHexAddress());
				}
			}
		} catch (NumberUtilsException e) {
			out.println("Error : the parameter " + args[0] + " is not a valid number.");
			return;
		} catch (MemoryFault fault) {
			out.println("A Memory Fault occurred while running this command. \nThis usually happens when the specified address does not represent an object on the heap.");
		} 
		catch (CorruptDataException e) {
			// Unlike the other failures, corrupt data is logged and rethrown as a
			// CommandException.
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CommandException(e);
		}
	}

	private void printObject(HeapObjectPointer ptr) throws CorruptDataException {
		// Find out what type of object it is
		HeapObjectPointer obj = HeapObject.getObjectType(ptr);
		ArrayList<ClassInfo> hierarchy = new ArrayList<ClassInfo>();
		getClassHierarchy(hierarchy, obj.getClass());
		// Index 0 is the most derived class, because getClassHierarchy adds it first.
		String objType = hierarchy.get(0).name;
		// Only string pointers get the instance type name appended, looked up by the raw instance
		// type value.
		if (obj instanceof StringPointer) {
			long type = HeapObject.getInstanceType(ptr);
			String stype = (String) HeapObject.getInstanceTypes().get(type);
			if (stype == null) {
				objType += "(no further type information available)";
			} else {
				objType += " (" + stype + ")";
			}
		}
		out.println("Object at " + ptr.getHexAddress() + " is " + objType + "\n");
		printClassHierarchy(hierarchy, ptr);
	}
	
	/**
	 * Derives a constants class name from the stub: the part before .structure., then
	 * .structure.ras., the name and Constants. For example, stub a.b.structure.v8.internal.String
	 * gives a.b.structure.ras.StringConstants. Returns null when there is no stub, no .structure.
	 * segment or no such class.
	 */
	private Class<?> locateConstantsClass(ClassInfo info) {
		
		if (info.stub == null) return null;
		
		int index = info.stub.indexOf(".structure.");
		if (index == -1) {
			return null;
		}
		String rasname = info.stub.substring(0, index) + ".structure.ras." + info.name + "Constants";
		try {
			return Class.forName(rasname);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/**
	 * Row n is prefixed by n copies of "| " and then "|-", so the third level reads "| | |-Name".
	 * Property lines start on a new line with the same prefix plus "|  |- ", which keeps them
	 * under their class.
	 */
	private void printClassHierarchy(List<ClassInfo> hierarchy, HeapObjectPointer ptr) {
		StringBuilder result = new StringBuilder("Class hierarchy :- \n\n");
		int len = hierarchy.size();
		for (int row = 0; row < len;row++) {
			StringBuilder indent = new StringBuilder("\n");
			for (int i = 0; i < row; i++) {
				result.append("| ");
				indent.append("| ");
			}
			result.append("|-");
			ClassInfo info = hierarchy.get(row);
			result.append(info.name);
			
			// Find the constants class 
			Class<?> constants = locateConstantsClass(info);
			if (constants != null) {
				// add properties
				indent.append("|  |- ");
				String props = printProperties(constants, indent.toString(), ptr);
				result.append(props);
			}
			result.append("\n");
			
		}
		out.print(result.toString());
	}

	/**
	 * For each Offset constant, appends the name and the hex offset, then reads the tagged value
	 * at that offset in the object and adds a hint. The hint is !string for strings, the type name
	 * and !print for other heap objects of known type, the value for a SMI, or !hexdump otherwise.
	 * Failures are written into the line, so one bad field doesn't stop the rest.
	 */
	private String printProperties(Class<?> stub, String indent, HeapObjectPointer ptr) {
		StringBuilder result = new StringBuilder();
		for (Field field : stub.getFields()) {
			if (verbose || !field.getName().endsWith("Offset")) continue; // just offsets for now
			result.append(indent);
			result.append(field.getName());
			
			try {
				int offset = (int)field.getLong(null);
				result.append(" 0x"+Long.toHexString(offset));
				
				ObjectPointer offptr = SMI.READ_FIELD(ptr, offset);
				if (HeapObject.isHeapObject(offptr)) {
					if (HeapObject.isString(offptr)) {
						result.append(" (!string "+offptr.getHexAddress()+")");
					} else {
						int offtype = HeapObject.getInstanceType(offptr);
						// The (long) cast boxes the key as a Long, matching the long key used in
						// printObject.
						String offTypeName = (String) HeapObject.getInstanceTypes().get((long)offtype);
						if (offTypeName != null) {
							result.append(" ("+offTypeName+", !print "+offptr.getHexAddress()+")");
						}
					} 
				} else if (HeapObject.IsSmi(offptr)) {
					result.append(" (value = 0x"+Long.toHexString(SMI.SMI_ACCESSORS(ptr, offset))+")");
				} else {
					result.append(" (!hexdump "+offptr.getHexAddress()+")");
				}
			} catch (MemoryFault e) {
				result.append(" (Memory not available : "+FormattingUtils.toHexStringAddr(e.getAddress())+")");
			} catch (Exception e) {
				result.append(" (error getting value)");
			}
		}
		return result.toString();
	}

	/**
	 * Adds clazz and then its superclasses recursively, stopping before StructurePointer. For a
	 * generated pointer class such as x.pointer.generated.v8.internal.StringPointer, ptr keeps
	 * that name, stub becomes x.structure.v8.internal.String and name becomes String.
	 */
	private void getClassHierarchy(List<ClassInfo> hierarchy, Class<?> clazz) {
		ClassInfo info = new ClassInfo();
		if (clazz.getName().contains(".pointer.generated.")) {
			info.ptr = clazz.getName();
			info.stub = clazz.getName().replace(".pointer.generated.", ".structure."); 
		}
		
		String cname = clazz.getSimpleName();
		if (cname.endsWith(POINTER)) {
			cname = cname.substring(0, cname.length() - POINTER.length());
			info.name = cname;
			info.stub = info.stub.substring(0, info.stub.length() - POINTER.length());
		} else {
			info.name = cname;
		}
		hierarchy.add(info);
		if (clazz.getSuperclass().equals(StructurePointer.class)) return;
		getClassHierarchy(hierarchy, clazz.getSuperclass());
	}

	/**
	 * Holds the name, pointer class name and derived structure name of one hierarchy level; ptr
	 * and stub stay null for classes outside the generated pointer package.
	 */
	private class ClassInfo {
		@Override
		public String toString() {
			return "Name : "+name + "\nPtr : "+ptr+"\nStub : "+stub;
		}
		String name;
		String ptr;
		String stub;
	}

	@Override
	public void printHelp(PrintStream out) {
		out.println(HELP);
	}
}
