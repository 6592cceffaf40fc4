/*
 * Finds JavaScript objects on the heap that hold a direct reference to the object at a given
 * address, and prints a "!jsobject" line for each. After checking that the address is a non-null
 * heap object, it walks every object from the isolate's heap with a HeapIterator. For each
 * JSObject it compares the values of its named properties, then the elements FixedArray (for
 * fast-element JS arrays and for plain JS objects), against the address. The walk stops at the end
 * of the heap or when maxCount matches are printed, then reports the limit, empty results and any
 * iterator or memory warnings.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node6;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.node6.helpers.FixedArray;
import com.ibm.j9ddr.node6.helpers.FixedArrayBase;
import com.ibm.j9ddr.node6.helpers.FormattingUtils;
import com.ibm.j9ddr.node6.helpers.HeapObject;
import com.ibm.j9ddr.node6.helpers.JSObject;
import com.ibm.j9ddr.node6.helpers.SMI;
import com.ibm.j9ddr.node6.iterators.HeapIterator;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.FixedArrayPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.JSObjectPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.MapPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.ObjectPointer;
import com.ibm.j9ddr.node6.structure.ras.HeapObjectConstants;
import com.ibm.j9ddr.node6.structure.ras.JSObjectConstants;
import com.ibm.j9ddr.node6.structure.v8.internal.ElementsKind;
import com.ibm.j9ddr.node6.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;

/*
 * This command tries to find all the JSObjects in the heap which directly reference an object at a given address. So it can only find heap objects,
 * not on-stack references and JSObjects whose only references are via other non-heap objects (e.g. JSObject references an array but something else also references the array)
 */
@NativePlugin(version = "6", pkg = "node")
public class JSObjectsReferencingCommand extends BaseNode6Command
{
	public JSObjectsReferencingCommand()
	{
		super();
		addCommand("jsobjectsreferencing", "<address> [-l<limit>]", HELP);
	}

	/**
	 * Used both as the starting value of maxCount and in the help text, so the help always shows
	 * the real default.
	 */
	private static final int DEFAULT_MAX_ICOUNT = 100;
	private static final String HELP = "Find JavaScript objects that directly reference the given heap object, with an optional limit (default is " + DEFAULT_MAX_ICOUNT + ")."; //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * A field rather than a local, so a limit given with -l stays in force for later runs of this
	 * command that give no -l.
	 */
	private int maxCount = DEFAULT_MAX_ICOUNT;
	private HeapIterator walker;

	@Override
	public void printHelp(PrintStream out)
	{
		out.println(HELP);
	}

	@Override
	public void subrun(String command, String[] args) throws CommandException
	{
		try
		{
			// args[0] is the address; the limit is either a separate token ("-l", "500") or joined
			// to the flag ("-l500", where substring(2) gives "500").
			switch (args.length)
			{
			case 1:
				// Defaults are fine
				break;
			case 2:
			case 3:
				if (args[1].equals("-l") && args.length == 3) //$NON-NLS-1$
				{
					maxCount = Integer.parseInt(args[2]);
				}
				else if (args[1].startsWith("-l")) //$NON-NLS-1$
				{
					maxCount = Integer.parseInt(args[1].substring(2));
				}
				else
				{
					out.println("Invalid 2nd argument, should start with \"-l\""); //$NON-NLS-1$
					return;
				}
				break;
			default:
				out.println("Invalid number of arguments");
				super.run(command, new String[] { "?" }, ctx, this.out); //$NON-NLS-1$
				return;
			}
			
			String objectToFind = args[0];
			long address;
			try
			{
				address = NumberUtils.toLong(objectToFind);
			}
			catch (NumberUtilsException e)
			{
				out.println("The specified address " + objectToFind + " is not a valid address"); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			
			// The cast only gives the number a pointer type; the check below is what tells whether
			// it is really a heap object.
			HeapObjectPointer ptr = HeapObjectPointer.cast(address);

			// Now we can check its in the heap
			if (!(ptr.isNull()) && HeapObject.isHeapObject(ptr))
			{
				IsolatePointer isolate = getIsolate();
				walker = new HeapIterator(isolate.heap_());
				// The iterator must be initialised before the first call to next().
				walker.init();

				HeapObjectPointer object = null;
				int icount = 0;
				boolean warning = false;
				// A do-while, so at least one object is examined; the loop ends on the null
				// end-of-heap marker or when icount reaches maxCount.
				do
				{
					object = walker.next();

					if (object.isNull())
					{
						break;
					}

					if (HeapObject.IsJSObject(object))
					{
						JSObjectPointer jsop = JSObjectPointer.cast(object);

						try
						{
							// Check the map (normal and in object properties)
							Map<String, Object> properties = JSObject.getProperties(jsop);
							// Property values can be of other kinds than ObjectPointer, so only
							// pointer values are compared by address.
							for (Iterator<Object> iterator = properties.values().iterator(); iterator.hasNext();)
							{
								Object reference = iterator.next();
								if (reference instanceof ObjectPointer)
								{
									if (((ObjectPointer) reference).getAddress() == address)
									{
										out.println("!jsobject " + FormattingUtils.toHexStringAddr(jsop.getAddress())); //$NON-NLS-1$
										icount++;
										// Stops scanning this object's properties after the first
										// match, so one property match adds one line.
										break;
	
									}
								}
							}
							
							// Check the elements
							long type = HeapObject.getInstanceType(jsop);
							if (type == InstanceType.JS_ARRAY_TYPE)
							{
								// The elements kind is stored in the object's map, so the map is
								// read from the header first.
								MapPointer map = MapPointer.cast(SMI.READ_FIELD(jsop, HeapObjectConstants.kMapOffset));
								int kind = com.ibm.j9ddr.node6.helpers.Map.elements_kind(map);
								
								// In V8, only fast elements kinds keep tagged object references in
								// a FixedArray; double and other kinds hold raw values, so only
								// these two are scanned.
								if (kind == ElementsKind.FAST_HOLEY_ELEMENTS || kind == ElementsKind.FAST_ELEMENTS)
								{
									FixedArrayPointer array = FixedArrayPointer
											.cast(SMI.READ_FIELD(jsop, (int) JSObjectConstants.kElementsOffset));
									
									// The target may be the elements array itself rather than one
									// of its entries, which gets its own note in the output.
									if (array.getAddress() == address)
									{
										out.println("!jsobject " + FormattingUtils.toHexStringAddr(jsop.getAddress()) + " (array) (object is nested elements array)"); //$NON-NLS-1$
										icount++;
									}
									else
									{
										// Entries 0 to len-1 are compared by address; holes in a
										// holey array do not match a heap object address.
										int len = FixedArrayBase.length(array);
	
										for (int i = 0; i < len; i++)
										{
											ObjectPointer optr = FixedArray.get(array, i);
	
											if (optr.getAddress() == address)
											{
												out.println("!jsobject " + FormattingUtils.toHexStringAddr(jsop.getAddress()) + " (array)"); //$NON-NLS-1$
												icount++;
												break;
											}
										}
									}
								}
							}
							else if (type == InstanceType.JS_OBJECT_TYPE)
							{
								// Normal js objects seem to have a fixedarray to point to their indexed elements
								FixedArrayPointer array = FixedArrayPointer.cast(SMI.READ_FIELD(jsop, (int) JSObjectConstants.kElementsOffset));
	
								if (array.getAddress() == address)
								{
									out.println("!jsobject " + FormattingUtils.toHexStringAddr(jsop.getAddress()) + " (object is nested elements array)"); //$NON-NLS-1$
									icount++;
								}
								else
								{
									int len = FixedArrayBase.length(array);
		
									for (int i = 0; i < len; i++)
									{
										ObjectPointer optr = FixedArray.get(array, i);
		
										if (optr.getAddress() == address)
										{
											out.println("!jsobject " + FormattingUtils.toHexStringAddr(jsop.getAddress())); //$NON-NLS-1$
											icount++;
											break;
										}
									}
								}
							}
						}
						catch (MemoryFault e)
						{
							// Something missing or corrupted, skip it, warn after
							warning = true;
							// In a do-while, continue jumps to the loop condition, so the limit is
							// still checked before the next object is taken.
							continue;
						}
					}
				} while (icount < maxCount);

				// icount reaching maxCount means the walk stopped at the limit, so more
				// referencing objects may remain unshown.
				if (icount == maxCount)
				{
					out.println();
					out.println("Displayed first " + maxCount + " references. To see more run with a different limit e.g. -l 500."); //$NON-NLS-1$ //$NON-NLS-2$
				}

				if (icount == 0)
				{
					out.println("No references found");
				}

				// The iterator records whether the heap looked mid-GC; this is reported separately
				// from corrupt-data skips.
				if (walker.isInGC())
				{
					out.println();
					out.println("Warning : some objects were skipped as it looks like GC was running");
				}

				if (walker.hasWarning() || warning)
				{
					out.println();
					out.println("Warning : not all heap objects were able to be walked due to missing or corrupt data");
				}
			}
			else
			{
				out.println("The specified address " + ptr.getHexAddress() + " does not represent an object on the heap"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		catch (CorruptDataException e)
		{
			throw new CommandException(e);
		}
		catch (IsolateNotFoundException e)
		{
			throw new CommandException(e);
		}
	}
}
