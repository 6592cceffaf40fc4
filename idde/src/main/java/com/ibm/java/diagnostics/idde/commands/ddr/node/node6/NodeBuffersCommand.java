/*
 * Lists Node Buffer objects on the heap and prints a "!hexdump" command that shows each one's
 * bytes. It walks every heap object with a HeapIterator and picks JS typed arrays whose
 * prototype's "constructor" property is a function named "Buffer". For each such buffer it reads
 * the buffer, byteOffset and byteLength fields after the JSObject header, follows the buffer to
 * its JSArrayBuffer backing store and adds byteOffset to get the start of the view. Details are
 * printed for the first 100 buffers, but all are counted and the total is reported, with iterator
 * warnings at the end.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node6;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node6.helpers.HeapObject;
import com.ibm.j9ddr.node6.helpers.InstanceType;
import com.ibm.j9ddr.node6.helpers.JSFunction;
import com.ibm.j9ddr.node6.helpers.JSObject;
import com.ibm.j9ddr.node6.helpers.SMI;
import com.ibm.j9ddr.node6.helpers.SharedFunctionInfo;
import com.ibm.j9ddr.node6.helpers.StringHelper;
import com.ibm.j9ddr.node6.iterators.HeapIterator;
import com.ibm.j9ddr.node6.pointer.AbstractPointer;
import com.ibm.j9ddr.node6.pointer.ObjectPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.JSFunctionPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.JSObjectPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.MapPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.StringPointer;
import com.ibm.j9ddr.node6.structure.ras.GlobalConstants;
import com.ibm.j9ddr.node6.structure.ras.HeapObjectConstants;
import com.ibm.j9ddr.node6.structure.ras.JSObjectConstants;
import com.ibm.j9ddr.node6.structure.ras.MapConstants;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.Map;

@NativePlugin(version = "6", pkg = "node")
public class NodeBuffersCommand extends BaseNode6Command
{
	public NodeBuffersCommand()
	{
		super();
		addCommand("nodebuffers", "", HELP);
	}

	private static final String HELP = "This command finds all the node buffer objects and provides a means of displaying their contents";

	@Override
	public void printHelp(PrintStream out)
	{
		out.print(HELP);
	}

	/**
	 * Created fresh on each run, so every run walks the whole heap from the start.
	 */
	private HeapIterator walker;

	@Override
	public void subrun(String command, String[] args) throws CommandException
	{
		try
		{
			int count = 0;

			IsolatePointer isolate = getIsolate();
			walker = new HeapIterator(isolate.heap_());
			walker.init();

			com.ibm.j9ddr.node6.pointer.generated.v8.internal.HeapObjectPointer object = null;

			while (true)
			{
				object = walker.next();

				if (object.isNull())
				{
					break;
				}

				HeapObjectPointer ptr = HeapObjectPointer.cast(object);

				try
				{
				int itype = HeapObject.getInstanceType(object);
				if (itype == InstanceType.JS_TYPED_ARRAY_TYPE.getValue())
				{
					MapPointer map = MapPointer.cast(SMI.READ_FIELD(ptr, HeapObjectConstants.kMapOffset));
					
					// The prototype is read from the map at its prototype offset; its properties
					// give the constructor that tells a Buffer apart from other typed arrays.
					ObjectPointer prototype = ObjectPointer.cast(map).READ_FIELD((int) MapConstants.kPrototypeOffset);

					Map<String, Object> properties = JSObject.getProperties(JSObjectPointer.cast(prototype));
	
					Object constructor = properties.get("constructor");
	
					// The property may be absent (null) or not a pointer, in which case the object
					// is not treated as a Buffer.
					if (constructor instanceof AbstractPointer)
					{
						ObjectPointer cstr = ObjectPointer.cast((AbstractPointer) constructor);
	
						if (cstr.IsJSFunction())
						{
							// The constructor's name comes from its SharedFunctionInfo debug name,
							// decoded to Java text for the comparison.
							StringPointer name = SharedFunctionInfo.DebugName(JSFunction.shared(JSFunctionPointer.cast(cstr)));
	
							String constr = StringHelper.toString(name).getData();
	
							if (constr.equals("Buffer"))
							{
								// Only the first 100 buffers are printed, but count is raised for
								// each one found so the total can be reported.
								if (count < 100)
								{
									// Using JS Array buffer layout to generate a view
									long kBufferOffset = JSObjectConstants.kHeaderSize;
		
									// byteOffset and byteLength are smi (tagged values)
									long kByteOffsetOffset = kBufferOffset + GlobalConstants.kPointerSize;
									// With 8-byte pointers and header size H, the fields sit at H
									// (buffer), H+8 (byteOffset) and H+16 (byteLength).
									long kByteLengthOffset = kByteOffsetOffset + GlobalConstants.kPointerSize;
		
									long byteOffset = SMI.ToInt(SMI.READ_FIELD(object, kByteOffsetOffset));
									long byteLength = SMI.ToInt(SMI.READ_FIELD(object, kByteLengthOffset));
		
									com.ibm.j9ddr.node6.pointer.generated.v8.internal.ObjectPointer arrayBuffer = SMI.READ_FIELD(ptr, kBufferOffset);
		
									// Fields are only read from the referenced object when it is
									// really a JSArrayBuffer; otherwise nothing is printed for
									// this typed array, though it is still counted.
									long arrayBufferType = HeapObject.getInstanceType(arrayBuffer);
									if (arrayBufferType == InstanceType.JS_ARRAY_BUFFER_TYPE.getValue())
									{
										long kByteLengthOffsetArrayBuffer = JSObjectConstants.kHeaderSize;
										// In the JSArrayBuffer, byteLength sits at the header size
										// and the backing store pointer one pointer after it.
										long kBackingStoreOffset = kByteLengthOffsetArrayBuffer + GlobalConstants.kPointerSize;
										com.ibm.j9ddr.node6.pointer.generated.v8.internal.ObjectPointer bufferPtr = SMI.READ_FIELD(arrayBuffer, kBackingStoreOffset);
		
										// The view starts byteOffset bytes into the backing store;
										// for example, a store at 0x1000 with byteOffset 16 gives
										// 0x1010.
										com.ibm.j9ddr.node6.pointer.generated.v8.internal.ObjectPointer view = com.ibm.j9ddr.node6.pointer.generated.v8.internal.ObjectPointer.cast(bufferPtr.getAddress() + byteOffset);
		
										out.println("JS_TYPED_ARRAY: " + object.getHexAddress());
										out.println("View onto: JS_ARRAY_BUFFER: " + arrayBuffer.getHexAddress());
										out.println("Backing store: " + bufferPtr.getHexAddress());
										out.println("offset " + byteOffset + ", length " + byteLength);
										// Prints a command for the user to run rather than dumping
										// the bytes here, which keeps the listing short.
										out.println("!hexdump " + view.getHexAddress() + " " + byteLength);
										out.println();
									}
								}
								count++;
							}
						}
					}
				}
				}
				catch (CorruptDataException e)
				{
					// An object with unreadable data is skipped and not counted; it does not stop
					// the walk.
					continue;
				}
			}

			if (count == 0)
			{
				out.println("No buffer objects exist on the heap");
				out.println();
			}

			// Exactly 100 means every buffer was shown, so the note appears only when some were
			// left out.
			if (count > 100)
			{
				out.println("Found " + count + " elements, Showing first 100 only.");
			}

			if (walker.isInGC())
			{
				out.println("Warning : some objects were skipped as it looks like GC was running");
			}

			if (walker.hasWarning())
			{
				out.println("Warning : not all heap objects were able to be walked due to missing or corrupt data");
				out.println();
			}
		}
		catch (CorruptDataException e)
		{
			e.printStackTrace();
			throw new CommandException(e);
		}
		catch (IsolateNotFoundException e)
		{
			e.printStackTrace();
			throw new CommandException(e);
		}
	}
}
