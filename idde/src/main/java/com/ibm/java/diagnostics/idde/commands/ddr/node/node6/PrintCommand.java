package com.ibm.java.diagnostics.idde.commands.ddr.node.node6;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.node6.helpers.FormattingUtils;
import com.ibm.j9ddr.node6.helpers.HeapObject;
import com.ibm.j9ddr.node6.helpers.SMI;
import com.ibm.j9ddr.node6.pointer.StructurePointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.ObjectPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.StringPointer;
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
 * Print details for the object at the passed address.  The class names will make most sense for heap-allocated objects (or
 * objects allocated such that they are closely associated with the heap).
 */
@NativePlugin(version="6", pkg="node")
public class PrintCommand extends BaseNode6Command {
	
	private static final String POINTER = "Pointer";
	private static final String HELP = "Display the C++ hierarchy for the specified heap object";
	
	public PrintCommand() {
		addCommand("print", "<address>", HELP);
	}
	
	@Override
	public void printHelp(PrintStream out) {
		out.println(HELP);
	}
	
	private boolean verbose = false;

	@Override
	public void subrun(String command, String[] args) throws CommandException {
        switch (args.length) {
        case 0:
            out.println("Not enough arguments");
            // Passing "?" as the argument makes the base command print its usage text.
            super.run(command, new String[] {"?"}, ctx, out);
            return;
        case 1:
            run(command, args);
            return;
        default:
            out.println("Too many arguments");
            super.run(command, new String[] {"?"}, ctx, out);
            return;
        }
	}
	
	/**
	 * Print an object at the given address.
	 * 
	 * @param command
	 * @param args the address of the object
	 */
	private void run(String command, String[] args) throws CommandException {
		try {
			// get the address of the object
			long address = NumberUtils.toLong(args[0]); // this is the address in the core
			HeapObjectPointer ptr = HeapObjectPointer.cast(address);
			
			// make sure we can use it 
			if (ptr.isNull()) {
				// nothing to print for a null address
			} else if (HeapObject.isHeapObject(ptr)) {
				printObject(ptr);
			} else if (HeapObject.IsSmi(ptr)) {
				out.println("SMI : " + SMI.ToInt(ptr));				
			} else {
				out.println("The specified address " + ptr.getHexAddress() + " does not represent an object on the heap or a SMI");
				out.println("This address can be viewed with !hexdump " + ptr.getHexAddress());
			}
		} catch (NumberUtilsException e) {
			out.println("Error : the parameter " + args[0] + " is not a valid number.");
		} catch (MemoryFault fault) {
			// The command prints a message instead of failing, because an address given by the
			// user may well not point into readable memory.
			out.println("A Memory Fault occurred while running this command. \n" +
					"This usually happens when the specified address does not represent an object on the heap.");
		} catch (CorruptDataException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			// Corrupt core data is logged and raised as a command failure, unlike the two errors
			// above which only print a message.
			throw new CommandException(e);
		}
	}
	
	/**
	 * Print the object and its class hierarchy to the output stream.
	 * 
	 * @param ptr pointer to object on the heap
	 * @throws CorruptDataException 
	 */
	private void printObject(HeapObjectPointer ptr) throws CorruptDataException {
		HeapObjectPointer obj = HeapObject.getObjectType(ptr); // get the object type
		
		ArrayList<ClassInfo> hierarchy = new ArrayList<ClassInfo>();
		getClassHierarchy(hierarchy, obj.getClass()); // this hierarchy allows us to separate fields by type
		
		// The first entry is the most derived class, because getClassHierarchy adds the starting
		// class before its superclasses.
		String objType = hierarchy.get(0).name;
		
		// Only strings have their concrete instance type name added to the output.
		if (obj instanceof StringPointer) { // special case (quick win)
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
	
	private Class<?> locateConstantsClass(ClassInfo info) {
		// The stub is null for classes outside the generated pointer packages.
		if (info.stub == null) {
			return null; // for example, this is the case for a SMI
		}
		int index = info.stub.indexOf(".structure.");
		if (index == -1) {
			return null;
		}
		// The constants class is found by package convention, with ".ras." and a "Constants"
		// suffix; if it is not there, no properties are shown.
		String rasname = info.stub.substring(0, index) + ".structure.ras." + info.name + "Constants"; // class that defines field offsets, etc.
		try {
			return Class.forName(rasname);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
	
	private void printClassHierarchy(List<ClassInfo> hierarchy, HeapObjectPointer ptr) {
		StringBuilder result = new StringBuilder("Class hierarchy :- \n\n");
		int len = hierarchy.size();
		for (int row = 0; row < len; row++) {
			StringBuilder indent = new StringBuilder("\n");
			// Each level of the hierarchy is indented by one "| " more than the one before it.
			for (int i = 0; i < row; i++) {
				result.append("| ");
				indent.append("| ");
			}
			result.append("|-");
			ClassInfo info = hierarchy.get(row);
			result.append(info.name);
			Class<?> constants = locateConstantsClass(info);
			if (constants != null) {
				indent.append("|  |- ");
				result.append(printProperties(constants, indent.toString(), ptr));
			}
			result.append("\n");
		}
		out.print(result.toString());
	}
	
	/**
	 * Utility class used to hide load of reflection
	 */
	private class ClassInfo {
		String name;
		String ptr;
		String stub;
		
		@Override
		public String toString() {
			return "Name : " + name + "\nPtr : " + ptr + "\nStub : " + stub;
		}
	}
	
	/**
	 * Utility method to hide away reflection for printing properties.
	 * 
	 * @param stub class defining the field offsets
	 * @param indent prefix for each property line
	 * @param ptr pointer to object on the heap
	 */
	@SuppressWarnings("rawtypes")
	private String printProperties(Class<?> stub, String indent, HeapObjectPointer ptr) {
		StringBuilder result = new StringBuilder(); // keep them all together!
		
		Field[] fields = stub.getFields();
		for (Field field: fields) {
			// When verbose is true nothing is appended, and verbose is never set in this class.
			if (verbose) {
				// nothing is reported in verbose mode
			} else {
				// Only fields whose names end in "Offset" are read as offsets from the object
				// address.
				if (field.getName().endsWith("Offset")) {
					result.append(indent);
					result.append(field.getName());
					try {
						int offset = (int) field.getLong(null);
						result.append(" 0x");
						result.append(Long.toHexString(offset));
						// The value read at the offset decides the annotation: a string, a typed
						// heap object, an SMI value, or a raw hexdump hint.
						ObjectPointer offptr = SMI.READ_FIELD(ptr, offset); // TODO : may need to use READ_ADDRESS_FIELD
						if (HeapObject.isHeapObject(offptr)) {
							if (HeapObject.isString(offptr)) {
								result.append(" (!string " + offptr.getHexAddress() + ")");
							} else {
								int offtype = HeapObject.getInstanceType(offptr);
								String offTypeName = (String) HeapObject.getInstanceTypes().get((long)offtype);
								if (offTypeName != null) {
									result.append(" (" + offTypeName + ", !print " + offptr.getHexAddress() + ")");
								}
							}
						} else if (HeapObject.IsSmi(offptr)) {
							result.append(" (value = 0x");
							// For an SMI the value is read again from ptr at the same offset, this
							// time decoded as a number.
							result.append(Long.toHexString(SMI.SMI_ACCESSORS(ptr, offset)));
							result.append(")");
						} else {
							result.append(" (!hexdump " + offptr.getHexAddress() + ")");
						}
					} catch (MemoryFault e) {
						// A fault on one field is recorded in the output and the remaining fields
						// are still printed.
						result.append(" (Memory not available : " + FormattingUtils.toHexStringAddr(e.getAddress()) + ")");
					} catch (Exception e) {
						result.append(" (error getting value)");
					}
				}
			}
		}
		
		return result.toString();
	}
	
	/**
	 * Build the class hierarchy of a pointer class, from the class itself up to its generated superclasses.
	 * 
	 * @param hierarchy list the hierarchy is added to
	 * @param clazz pointer class to start from
	 */
	private void getClassHierarchy(List<ClassInfo> hierarchy, Class<?> clazz) {
		ClassInfo info = new ClassInfo();
		
		// Classes outside the generated pointer packages get no ptr or stub values.
		if (clazz.getName().contains(".pointer.generated.")) {
			info.ptr = clazz.getName();
			info.stub = clazz.getName().replace(".pointer.generated.", ".structure.");
		}
		
		String cname = clazz.getSimpleName(); 
		if (cname.endsWith(POINTER)) {
			cname = cname.substring(0, cname.length() - POINTER.length());
			info.name = cname;
			// Here the stub is expected to be set already, so a class ending in "Pointer" outside
			// the generated package would throw a NullPointerException.
			info.stub = info.stub.substring(0, info.stub.length() - POINTER.length());
		} else {
			info.name = cname;
		}
		
		hierarchy.add(info);
		
		// The recursion stops at the class just below StructurePointer, so StructurePointer itself
		// is never added to the hierarchy.
		if (!clazz.getSuperclass().equals(StructurePointer.class)) {
			getClassHierarchy(hierarchy, clazz.getSuperclass());
		}
	}
}
