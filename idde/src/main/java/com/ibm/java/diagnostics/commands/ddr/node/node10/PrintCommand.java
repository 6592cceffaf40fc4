/*
 * Implements the node 10 "print" command, which takes one address and reports whether it holds a
 * V8 heap object, a SMI or neither. For a heap object it resolves the concrete generated pointer
 * type and walks its superclass chain up to StructurePointer, most derived first. It prints that
 * chain as an indented tree. For each level with a matching "Constants" class found by reflection,
 * it reads every public field ending in "Offset" as an offset into the object and describes the
 * value stored there.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node10;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.node10.helpers.HeapObject;
import com.ibm.j9ddr.node10.helpers.SMI;
import com.ibm.j9ddr.node10.pointer.StructurePointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.ObjectPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.StringPointer;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

@NativePlugin(version="10", pkg="node")
public class PrintCommand extends BaseNode10Command
{
	/**
	 * Suffix stripped from generated pointer class simple names to get the bare type name.
	 */
	private static final String POINTER = "Pointer";
	private static final String HELP = "Display the C++ hierarchy for the specified heap object";
	
	public PrintCommand()
	{
		super();
		addCommand("print", "<address>", HELP);
	}

	private boolean verbose = false;
	
	@Override
	public void subrun(String command, String[] args) throws CommandException
	{
		// Exactly one argument is accepted; otherwise a message is shown and help is printed by
		// passing "?" to the base run.
		switch(args.length)
		{
			case 0: out.println("Not enough arguments");
					super.run(command, new String[]{"?"}, ctx, out);
					break;
			case 1:	run(command, args);
					break;
			default:out.println("Too many arguments");
					super.run(command, new String[]{"?"}, ctx, out);
					break;
		}
	}
	
	private void run(String command, String[] args) throws CommandException
	{
		try
		{
			// An unparsable argument raises NumberUtilsException, reported by the first catch
			// below.
			long address = NumberUtils.toLong(args[0]);
			HeapObjectPointer ptr = HeapObjectPointer.cast(address);
			// A null address prints nothing at all.
			if (ptr.isNull())
			{
				// Do nothing
			}
			else if (HeapObject.isHeapObject(ptr))
			{
				printObject(ptr);
			}
			else if (HeapObject.IsSmi(ptr))
			{
				out.println("SMI : " + SMI.ToInt(ptr));
			}
			else
			{
				out.println("The specified address "+ptr.getHexAddress()+" does not represent an object on the heap or a SMI");
				out.println("This address can be viewed with !hexdump " + ptr.getHexAddress());
			}
		}
		catch (NumberUtilsException e)
		{
			out.println("Error : the parameter "+ args[0] +" is not a valid number.");
		}
		catch (MemoryFault e)
		{
			// Reading the target memory can fault when the address is not backed by the dump.
			out.println("A Memory Fault occurred while running this command. \n" +
					"This usually happens when the specified address does not represent an object on the heap.");
		}
		catch (CorruptDataException e)
		{
			// Corrupt data is logged and surfaced to the caller as a CommandException.
			logger.log(Level.SEVERE,e.getMessage(),e);
			throw new CommandException(e);
		}
	}

	private void printObject(HeapObjectPointer ptr) throws CorruptDataException 
	{
		// The returned pointer is of the concrete generated class, so getClass() yields the most
		// derived type and hierarchy.get(0) names the object's own type.
		HeapObjectPointer obj = HeapObject.getObjectType(ptr);
		
		ArrayList<ClassInfo> hierarchy = new ArrayList<ClassInfo>();
		getClassHierarchy(hierarchy, obj.getClass());
		
		String objType = hierarchy.get(0).name;
		// Only strings get their instance type name appended; an unknown type gets a note instead.
		if (obj instanceof StringPointer)
		{
			long type = HeapObject.getInstanceType(ptr);
			String stype = HeapObject.getInstanceTypes().get(type);
			if (stype == null)
				objType += "(no further type information available)";
			else
				objType += " (" + stype + ")";
		}
		
		out.println("Object at " + ptr.getHexAddress() + " is " + objType + "\n");
		
		printClassHierarchy(hierarchy, ptr);
	}
	
	private Class<?> locateConstantsClass(ClassInfo info)
	{
		if (info.stub == null)
			return null;
		
		// Example: stub "com.ibm.j9ddr.node10.structure.v8.internal.String" gives prefix
		// "com.ibm.j9ddr.node10" and rasname "com.ibm.j9ddr.node10.structure.ras.StringConstants";
		// the sub-package after ".structure." is dropped.
		int index = info.stub.indexOf(".structure.");
		if (index == -1)
			return null;
		
		String rasname = info.stub.substring(0, index) + ".structure.ras." + info.name + "Constants";
		
		try
		{
			return Class.forName(rasname);
		}
		catch (ClassNotFoundException e)
		{
			// A missing constants class only means no properties are shown for that level.
			return null;
		}
	}

	private void printClassHierarchy(List<ClassInfo> hierarchy, HeapObjectPointer ptr) 
	{
		StringBuilder result = new StringBuilder("Class hierarchy :- \n\n");
		
		int len = hierarchy.size();
		// Depth sets indentation: row 0 prints "|-Name", row 1 "| |-Name". The indent starts with
		// a newline so each property lands on its own line one level deeper.
		for (int row = 0; row < len; row++)
		{
			StringBuilder indent = new StringBuilder("\n");
			for (int i = 0; i < row; i++)
			{
				result.append("| ");
				indent.append("| ");
			}
			result.append("|-");
			ClassInfo info = hierarchy.get(row);
			result.append(info.name);
			
			// There may be a Constants class that we can use to print some more useful information
			Class<?> constants = locateConstantsClass(info);
			if (constants != null)
			{
				indent.append("|  |- ");
				result.append(printProperties(constants, indent.toString(), ptr));
			}
			result.append("\n");
		}
		out.print(result.toString());
	}

	private String printProperties(Class<?> stub, String indent, HeapObjectPointer ptr)
	{
		StringBuilder result = new StringBuilder();
		
		// getFields returns public fields, inherited ones included; only names ending in "Offset"
		// are described.
		for (Field field : stub.getFields())
		{
			if (!verbose && field.getName().endsWith("Offset"))
			{
				result.append(indent);
				result.append(field.getName());
				try
				{
					// Offsets are static, so the field is read with a null instance and narrowed
					// to int.
					int offset = (int) field.getLong(null);
					result.append(" 0x");
					result.append(Long.toHexString(offset));
					
					// Reads the tagged value stored at the offset inside the object, then
					// classifies it as heap object, SMI or raw memory.
					ObjectPointer offptr = SMI.READ_FIELD(ptr, offset);
					if (HeapObject.isHeapObject(offptr))
					{
						if (HeapObject.isString(offptr))
						{
							result.append(" (!string " + offptr.getHexAddress() + ")");
						}
						else
						{
							int offtype = HeapObject.getInstanceType(offptr);
							// The cast boxes the key as a Long, matching the long lookup in
							// printObject.
							String offTypeName = HeapObject.getInstanceTypes().get((long) offtype);
							if (offTypeName != null)
							{
								result.append(" (" + offTypeName + ", !print " + offptr.getHexAddress() + ")");
							}
						}
					}
					else if (HeapObject.IsSmi(offptr))
					{
						result.append(" (value = 0x");
						result.append(Long.toHexString(SMI.SMI_ACCESSORS(ptr, offset)));
						result.append(")");
					}
					else
					{
						result.append(" (!hexdump " + offptr.getHexAddress() + ")");
					}
				} 
				catch (MemoryFault e)
				{
					// Faults are reported inline per field so the remaining fields still print.
					result.append(" (Memory not available : " + NumberUtils.toHexStringAddr(e.getAddress()) + ")");
				}
				catch (Exception e)
				{
					result.append(" (error getting value)");
				}
			}
		}
		
		return result.toString();
	}

	private void getClassHierarchy(List<ClassInfo> hierarchy,
			Class<?> clazz)
	{
		ClassInfo info = new ClassInfo();
		// Only generated pointer classes get ptr and stub; for other classes stub stays null and
		// no constants are looked up.
		if (clazz.getName().contains(".pointer.generated."))
		{
			info.ptr = clazz.getName();
	        
	        // If we have an implementation for a class, we may also have a Constants
	        // value that we can access to provide more info
	        info.stub = clazz.getName().replace(".pointer.generated.", ".structure.");
		}
			               
		String cname = clazz.getSimpleName();
        if (cname.endsWith(POINTER))
        {
        	cname = cname.substring(0, cname.length()-POINTER.length());
        	info.name = cname;
        	
        	// The stub loses the same suffix so it names the structure type, not the pointer.
        	info.stub = info.stub.substring(0, info.stub.length()-POINTER.length());
        }
        else
        {
        	info.name = cname;
        }

		hierarchy.add(info);
		
		// Recursion stops below StructurePointer, which is itself never listed.
		if (!clazz.getSuperclass().equals(StructurePointer.class))
		{
			getClassHierarchy(hierarchy, clazz.getSuperclass());
		}
	}

	/**
	 * Holds one hierarchy level: display name, pointer class name and derived structure class
	 * name.
	 */
	private class ClassInfo
	{
		String name;
		String ptr;
		String stub;
		
		@Override
		public String toString()
		{
			return new StringBuilder("Name : ").append(name).append("\nPtr : ").append(ptr).append("\nStub : ").append(stub).toString();
		}
	}
	
	@Override
	public void printHelp(PrintStream out)
	{
		out.println(HELP);
	}
}
