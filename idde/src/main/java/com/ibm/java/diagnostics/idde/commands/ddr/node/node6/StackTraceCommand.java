/*
 * Implements the "stack" command, which prints the V8 JavaScript stack of a Node 6 dump as a
 * four-column table. With no argument it starts from the isolate's recorded C entry frame pointer;
 * with a thread id it seeds the walk from that OS thread's registers. Frames are written to the
 * shared table field through printFrame, printJavaScriptFrame and printNativeFrame, and the index
 * field caps each walk. If no frame is printed successfully, run falls back to printCombinedStack,
 * which lists the thread's native frames and switches into a V8 walk wherever a native frame is
 * recognised as a V8 frame.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node6;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.ICore;
import com.ibm.j9ddr.corereaders.memory.IProcess;
import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.corereaders.osthread.IOSStackFrame;
import com.ibm.j9ddr.corereaders.osthread.IOSThread;
import com.ibm.j9ddr.corereaders.osthread.IRegister;
import com.ibm.j9ddr.node6.helpers.FormattingUtils;
import com.ibm.j9ddr.node6.helpers.HeapObject;
import com.ibm.j9ddr.node6.helpers.Isolate;
import com.ibm.j9ddr.node6.helpers.JSFunction;
import com.ibm.j9ddr.node6.helpers.JavaScriptFrame;
import com.ibm.j9ddr.node6.helpers.Script;
import com.ibm.j9ddr.node6.helpers.SharedFunctionInfo;
import com.ibm.j9ddr.node6.helpers.StackFrame;
import com.ibm.j9ddr.node6.helpers.StringHelper;
import com.ibm.j9ddr.node6.pointer.Address;
import com.ibm.j9ddr.node6.pointer.ObjectPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.JSFunctionPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.ScriptPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.SharedFunctionInfoPointer;
import com.ibm.j9ddr.node6.stackwalker.FrameType;
import com.ibm.j9ddr.node6.stackwalker.StackFrameIterator;
import com.ibm.j9ddr.node6.stackwalker.State;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * Stack trace command for Node version 6.
 */
@NativePlugin(version = "6", pkg = "node")
public class StackTraceCommand extends BaseNode6Command {

	/**
	 * Shown both for a bad argument count and by printHelp.
	 */
	private static final String HELP = "Displays a JavaScript stack trace for a given thread (the top level frame in the thread stack must be a "
			+ "JavaScript frame).\n" + "Note that this command only works with JavaScript frames, native and other V8 internal frame types are not "
			+ "displayed.";

	/**
	 * The table is rebuilt on each run and filled by the print methods; index counts frames across
	 * run and printCombinedStack for the abort limit.
	 */
	private BasicTable table = null;
	private int index = 0;

	/**
	 * Create a new instance of the Stack Trace command
	 */
	public StackTraceCommand() {
		addCommand("stack", "<thread id>", HELP);
	}
	
	@Override
	public void subrun(String command, String[] args) throws CommandException 
	{
		// Only zero or one argument reaches run; more prints the error and then the help through
		// the base command's "?" handling.
		switch(args.length) {
			case 0:
			case 1: run(command, args); break;
			default:
				out.println("Too many arguments");
				super.run(command, new String[]{ "?" }, ctx, out);
		}
	}

	private void run(String command, String[] args) throws CommandException {
		table = new BasicTable(new String[] { "Instruction Pointer", "Frame Address", "Location / Frame Type", "Arguments" });
		table.setColProperties(new int[] { 2, 2, 1, 1 });
		boolean foundData = false;
		State state;
		FrameType ftype;
		try {
			// A null iterator means a message has already been printed, so nothing is walked and
			// foundData stays false.
			StackFrameIterator it = getStackIterator(args);
			// check if we found the iterator
			if (it != null) {
				index = 0;
				while (!it.done()) {
					state = null;
					ftype = null;
					try {
						state = it.getState();
						ftype = it.getFrame();
						printFrame(state, ftype);
						foundData = true;
					} catch (CorruptDataException e) {
						// state is still null if getState() threw, and the addresses are then
						// shown as corrupt data.
						table.addRow(new Object[] { state != null ? state.pc.getHexAddress() : "<corrupt data>",
								state != null ? state.fp.getHexAddress() : "<corrupt data>", "<corrupt data>", "<corrupt data>" });
					}
					
					// The check comes after the row is added, so the walk stops at index 101 after
					// 102 rows (indices 0 to 101).
					if (index > 100) {
						out.println("ABORT : stopping stack walk as too many frames found.");
						break;
					}
					
					it.advance();
					index++;
				}
			}

		} catch (MemoryFault fault) {
		} catch (CorruptDataException e) {
			// A corrupt structure while creating or advancing the iterator ends the walk; the
			// finally block still decides between showing the table and the native fallback.
			logger.log(Level.INFO, e.getMessage(), e);
		} catch (IsolateNotFoundException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			// The finally block runs first, so the native fallback is still tried before the
			// exception reaches the caller.
			throw new CommandException(e);
		} finally {
			// With no argument there is no thread to look up, so if nothing decoded, no table is
			// printed at all.
			if (!foundData) {
				// check if we have a thread we want to print
				IOSThread thread = null;
				if (args.length > 0) {
					try {
						long id = NumberUtils.toLong(args[0]);
						try {
							// The loop does not break, so if several threads share the id, the
							// last one is used.
							for (IOSThread t : process.getThreads()) {
								if (t.getThreadId() == id) {
									thread = t;
								}
							}
						} catch (CorruptDataException e) {
						}
					} catch (NumberUtilsException e) {
						// getStackIterator has already reported the bad number, so this only adds
						// a trace.
						e.printStackTrace();
					}
				}
				if (thread != null) {

					// Drops the corrupt-data rows from the failed walk so the combined output
					// starts from a clean table.
					table.clear();
					printCombinedStack(out, thread);
				}
			} else {
				table.displayData(out);
			}
		}
	}

	/**
	 * For each native frame, builds a State from its base, stack and instruction pointers and asks
	 * V8 what frame type that is. A V8 type starts a V8 walk from there, and the native frames the
	 * walk covered are then skipped. Any other type, or a corrupt lookup, gives a plain native row
	 * with the symbol name.
	 */
	private void printCombinedStack(PrintStream out, IOSThread thread) {
		try {
			List<? extends IOSStackFrame> stackFrames = thread.getStackFrames();
			for (int i = 0; i < stackFrames.size(); i++) {
				IOSStackFrame frame = stackFrames.get(i);
				String ip = FormattingUtils.toHexStringAddr(frame.getInstructionPointer());
				String name = null;
				try {
					// A failed symbol lookup is shown as "<not available>" rather than ending the
					// listing.
					name = process.getProcedureNameForAddress(frame.getInstructionPointer());
				} catch (Exception e) {
					e.printStackTrace();
					name = "<not available>";
				}
				State state = new State();
				state.fp = new Address(frame.getBasePointer());
				state.sp = new Address(frame.getStackPointer());
				state.pc = new Address(frame.getInstructionPointer());
				// The native frame's base pointer, used as the frame address in native rows.
				String address = state.fp.getHexAddress();
				try {										
					FrameType frameType = StackFrame.ComputeType(this.getIsolate(), state);
					// Only these eight types start a V8 walk; any other computed type is printed
					// as a native frame.
					if (FrameType.INTERNAL.equals(frameType) || FrameType.ARGUMENTS_ADAPTOR.equals(frameType) || FrameType.ENTRY.equals(frameType)
							|| FrameType.EXIT.equals(frameType) || FrameType.CONSTRUCT.equals(frameType) || FrameType.ENTRY_CONSTRUCT.equals(frameType)
							|| FrameType.OPTIMIZED.equals(frameType) || FrameType.JAVA_SCRIPT.equals(frameType)) {
						IsolatePointer isolate = getIsolate();
						StackFrameIterator it = new StackFrameIterator(isolate, state);						
						// Tracks the frame pointer of the last V8 frame read, so the native frames
						// it covered can be skipped afterwards.
						long lastFP = state.fp.getAddress();
						while (!it.done()) {
							State s = null;
							FrameType type = null;
							try {
								// The state is read before advancing, so the frame that seeded
								// the walk (already found to be a V8 frame) is printed first.
								s = it.getState();
								lastFP = s.fp.getAddress();
								type = it.getFrame();
								printFrame(s, type);
								it.advance();
							} catch (CorruptDataException e) {
								// The row written here holds the seeding native frame's address,
								// pointer and name, not those of the frame that failed.
								printNativeFrame(address, ip, name);
								break;
							}
							
							if (index > 100) {
								out.println("ABORT : stopping stack walk as too many frames found.");
								break;
							}
							
							index++;							
						}
						// skip the native frames up to the one matching the last walked frame pointer
						while (i < stackFrames.size()) {
							frame = stackFrames.get(i);
							if (frame.getBasePointer() == lastFP) {
								break;
							}
							i++;
						}
					} else {
						printNativeFrame(address, ip, name);
					}
				} catch (CorruptDataException e1) {
					printNativeFrame(address, ip, name);
				}
				// Native frames count toward index too, and this loop itself has no abort check.
				index++;
			}
		} catch (IsolateNotFoundException e) {

			e.printStackTrace();
		} finally {
			// The finally block always prints either the table or this message, even after an
			// isolate lookup failure.
			if (table.getNumRows() == 0) {
				out.println("No stack information available. Full stack trace support is not currently available on all platforms.\nPlease see IDDE "
						+ "online help for more details.");
			} else {
				table.displayData(out);
			}
		}

	}

	/**
	 * Native frames have no argument data, so the last column is left empty.
	 */
	private void printNativeFrame(String address, String ip, String name) {
		table.addRow(new Object[] { ip, address, name, "" });
	}

	private StackFrameIterator getStackIterator(String[] args) throws CorruptDataException, IsolateNotFoundException {
		IsolatePointer isolate = getIsolate();

		switch (args.length) {
		case 0:
			// A null C entry frame pointer means the isolate holds no JavaScript entry to walk
			// from.
			Address addr = Isolate.c_entry_fp(isolate.thread_local_top_());
			if (addr.isNull()) {
				out.println("No stack entry is set in the isolate, you will need to specify it manually with !stack <thread id>.\n");
				return null;
			}

			// This constructor seeds the walk from the isolate itself rather than from an OS
			// thread.
			return new StackFrameIterator(isolate);

		case 1:
			try {
				long id = NumberUtils.toLong(args[0]);
				State state = getThreadState(process, id);

				if (state != null) {
					return new StackFrameIterator(isolate, state);
				}

				out.println("Error : Cannot find a thread with the id of " + args[0]);
				return null;

			} catch (NumberFormatException e) {
				out.println("Invalid address " + args[0] + " was specified");
			} catch (NumberUtilsException e) {
				out.println("Error : the parameter " + args[0] + " is not a valid number.");
			}

			return null;
		// Not reached from subrun, which passes at most one argument.
		default:
			out.println("Invalid number of arguments.");
			return null;
		}
	}

	/**
	 * Gets the state of the thread corresponding to a given ID
	 * 
	 * @param process
	 *            the underlying DDR process
	 * @param id
	 *            the ID of the thread to find
	 * @return the state of the thread, or <code>null</code> if no such thread was found
	 * @throws CorruptDataException Thrown if an error is encountered during the iteration
	 */
	public static State getThreadState(final IProcess process, long id) throws CorruptDataException {
		// Returns the first thread whose id matches.
		for (IOSThread thread : process.getThreads()) {
			if (thread.getThreadId() == id) {
				State state = new State();
				// The base pointer is the default frame pointer; the register checks below may
				// replace it.
				state.fp = new Address(thread.getBasePointer());
				state.sp = new Address(thread.getStackPointer());

				/*
				 * On PowerPC platforms the frame pointer is taken from gpr31 instead of the base pointer.
				 */
				ICore core = process.getAddressSpace().getCore();
				// The core may not report a "cpu.type" property; the comparisons below then match
				// no processor type.
				String processorType = core.getProperties().getProperty("cpu.type");
				// The first gpr31 found replaces the frame pointer; if there is none, the base
				// pointer stays.
				if ("ppc".equals(processorType) || "PowerPC".equals(processorType)) {
					Collection<? extends IRegister> registers = thread.getRegisters();
					Iterator<? extends IRegister> iter = registers.iterator();

					while (iter.hasNext()) {
						IRegister iRegister = iter.next();
						if (iRegister.getName().equals("gpr31")) {
							state.fp = Address.cast(iRegister.getValue().longValue());
							break;
						}
					}
				}

				/*
				 * Collecting the data for S390.
				 */
				else if ("s390".equals(processorType)) {
					Collection<? extends IRegister> registers = thread.getRegisters();
					Iterator<? extends IRegister> iter = registers.iterator();

					while (iter.hasNext()) {
						IRegister iRegister = iter.next();
						// There is no break here, so if more than one register is named gpr11, the
						// last one wins.
						if (iRegister.getName().equals("gpr11")) {
							state.fp = Address.cast(iRegister.getValue().longValue());
						}
					}
				}

				// The instruction pointer is not set here, only the frame and stack pointers.
				return state;
			}
		}

		return null;
	}

	/**
	 * Non-JavaScript frames get a row labelled with the type, for example "EXIT FRAME", and no
	 * arguments.
	 */
	private void printFrame(State state, FrameType type) throws CorruptDataException {

		switch (type) {
		case JAVA_SCRIPT:
			printJavaScriptFrame(state);
			break;
		default:
			table.addRow(new Object[] { state.pc.getHexAddress(), state.fp.getHexAddress(), type.toString() + " FRAME", "" });
		}
	}

	/**
	 * Builds the location cell as an optional "new ", the debug name, an "(aka ...)" part, the
	 * script name in brackets, and a second line with a "!jsobject" command for the function
	 * address. If the function slot does not hold a JSFunction, it throws CorruptDataException,
	 * which the callers turn into a corrupt-data row or a native row.
	 */
	private void printJavaScriptFrame(State state) throws CorruptDataException {
		StringBuilder function = new StringBuilder();
		StringBuilder args = new StringBuilder();
		String name, actualName;
		if (JavaScriptFrame.isConstructor(state)) {
			function.append("new ");
		}
		ObjectPointer fun = ObjectPointer.cast(JavaScriptFrame.function_slot_object(state));
		if (fun.IsJSFunction()) {
			JSFunctionPointer funcptr = JSFunctionPointer.cast(fun);
			SharedFunctionInfoPointer shptr = JSFunction.shared(funcptr);
			ObjectPointer objptr = ObjectPointer.cast(SharedFunctionInfo.DebugName(shptr));
			name = objptr.toString();
			function.append(name);

			objptr = ObjectPointer.cast(SharedFunctionInfo.Name(shptr));
			actualName = objptr.toString();
			// The alias is added only when the real name is non-empty and differs ignoring case;
			// for example, "foo" and "Foo" add nothing.
			if (actualName.length() > 0 && !name.equalsIgnoreCase(actualName.toString())) {
				function.append(" (aka " + actualName + ")");
			}
			// This applies only to non-constructors, since "new " already makes the builder
			// non-empty.
			if (function.length() == 0) {
				function.append("<anonymous>");
			}
			ObjectPointer script = ObjectPointer.cast(SharedFunctionInfo.script(shptr));
			if (HeapObject.IsScript(script)) {
				ScriptPointer scptr = ScriptPointer.cast(script);
				objptr = ObjectPointer.cast(Script.Name(scptr));
				function.append(" [" + objptr.toString() + "]");
			}
			function.append("\n!jsobject " + funcptr.getHexAddress());

			int argcount = JavaScriptFrame.getArgumentsLength(state);
			if (argcount == 0) {
				args.append("<none>");
			} else {
				try {
					for (int i = 0; i < argcount; i++) {
						com.ibm.j9ddr.node6.pointer.generated.v8.internal.ObjectPointer arg = JavaScriptFrame.GetParameter(state, i);
						StringHelper.StringResult result = HeapObject.toString(arg);
						String data = result.getData();
						// Example: a 50-character value keeps its first 40 characters and "...",
						// giving 43 characters.
						if (data.length() > 40) {
							data = data.substring(0, 40) + "...";
						}
						args.append("[" + i + "] " + data);
						if (i < (argcount - 1)) {
							args.append("\n");
						}
					}
				} catch (MemoryFault e) {
					// The arguments read before the fault are kept, and the marker follows them.
					args.append("<unavailable>");
				}
			}

			table.addRow(new Object[] { state.pc.getHexAddress(), state.fp.getHexAddress(), function.toString(), args.toString() });
		} else {
			throw new CorruptDataException("Expected JSFunction here");
		}
	}

	@Override
	public void printHelp(PrintStream out) {
		out.println(HELP);
	}

}
