/*
 * Implements the node 12 "stack" command, which prints a JavaScript stack for a thread of a core
 * dump as a table of instruction pointer, frame address, location and arguments. subrun accepts at
 * most one argument and passes it to run. run builds a V8 frame iterator either from the isolate's
 * recorded C entry frame or from the registers of the thread whose id is given, and adds one table
 * row per frame through printFrame. If no frame could be read and a thread id was given, run falls
 * back to printCombinedStack, which walks the thread's native frames and switches to a V8 walk
 * wherever a native frame is recognised as a V8 frame. The table and the frame counter index are
 * fields shared by these methods, so run must create the table before any other method adds rows.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node12;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.ICore;
import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.corereaders.osthread.IOSStackFrame;
import com.ibm.j9ddr.corereaders.osthread.IOSThread;
import com.ibm.j9ddr.corereaders.osthread.IRegister;
import com.ibm.j9ddr.node12.helpers.FormattingUtils;
import com.ibm.j9ddr.node12.helpers.HeapObject;
import com.ibm.j9ddr.node12.helpers.Isolate;
import com.ibm.j9ddr.node12.helpers.JSFunction;
import com.ibm.j9ddr.node12.helpers.JavaScriptFrame;
import com.ibm.j9ddr.node12.helpers.Script;
import com.ibm.j9ddr.node12.helpers.SharedFunctionInfo;
import com.ibm.j9ddr.node12.helpers.StackFrame;
import com.ibm.j9ddr.node12.helpers.StringHelper;
import com.ibm.j9ddr.node12.pointer.Address;
import com.ibm.j9ddr.node12.pointer.ObjectPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.JSFunctionPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.ScriptPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.SharedFunctionInfoPointer;
import com.ibm.j9ddr.node12.stackwalker.FrameType;
import com.ibm.j9ddr.node12.stackwalker.StackFrameIterator;
import com.ibm.j9ddr.node12.stackwalker.State;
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

@NativePlugin(version = "12",
pkg = "node")

public class StackTraceCommand extends BaseNode12Command {
	/**
	 * Shown both when the command is registered and by printHelp.
	 */
	private static final String HELP =
			"Displays a JavaScript stack trace for a given thread (the top level frame in the thread stack must be a JavaScript frame)."
			+ "\nNote that this command only works with JavaScript frames, native and other V8 internal frame types are not displayed.";
	/**
	 * Created afresh by each run; every method that prints a frame adds its rows here.
	 */
	private BasicTable table = null;
	/**
	 * Counts frames across run and printCombinedStack; run resets it only after an iterator is
	 * obtained, and printCombinedStack carries on from the value run left.
	 */
	private int index = 0;
	
	public StackTraceCommand() {
		addCommand("stack", "<thread id>", HELP);
	}
	
	/**
	 * @see com.ibm.java.diagnostics.commands.ddr.node.node12.BaseNode12Command#subrun(java.lang.String, java.lang.String[])
	 */
	@Override
	public void subrun(String command, String[] args) throws CommandException {
		// Zero or one argument goes to run; any more prints an error and the help for the command.
		switch(args.length) {
		case 0:
		case 1:
			run(command, args);
			break;
		default:
			out.println("Too many arguments");
			super.run(command, new String[]{"?"}, ctx, out);
			return;
		}
	}
	
	private void run(String command, String[] args) throws CommandException {
		table = new BasicTable(new String[]{"Instruction Pointer", "Frame Address", "Location / Frame Type", "Arguments"});
		table.setColProperties(new int[]{2, 2, 1, 1});
		// Set only after a frame has been printed without corrupt data; the finally block uses it
		// to choose between showing the table and trying the native fallback.
		boolean foundData = false;
		try {

			StackFrameIterator iterator = getStackIterator(args);
			// A null iterator has already printed its reason; the return still passes through the
			// finally block, so a thread id argument can still lead to the native fallback.
			if(iterator == null)
				return;
			index = 0;
			while(!iterator.done()) {
				State state = null;
				FrameType type = null;
				try {
					state = iterator.getState();
					type = iterator.getFrame();
					printFrame(state, type);
					foundData = true;
				} catch(CorruptDataException e) {
					// state is null if getState itself threw, and the addresses are then shown
					// as corrupt data.
					table.addRow(new Object[]{state == null ? "<corrupt data>" : "" + state.pc.getHexAddress(), state == null ? "<corrupt data>" : "" + state.fp.getHexAddress(), "<corrupt data>", "<corrupt data>"});
				}
				// The check follows printing and index starts at 0, so the test first holds at
				// index 101 and the walk stops after the 102nd row.
				if(index > 100) {
					out.println("ABORT : stopping stack walk as too many frames found.");
					break;
				}
				iterator.advance();
				index++;
			}
			
		} catch(MemoryFault faultException) {
			//ignore, the walk stops at memory that cannot be read
		} catch (CorruptDataException e) {
			// Corrupt data while building the iterator is only logged; foundData stays false, so
			// the finally block may still try the native fallback.
			logger.log(Level.INFO, e.getMessage(), e);
		} catch (IsolateNotFoundException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			// The finally block still runs before this exception leaves the method.
			throw new CommandException(e);
		} finally {
			// Rows added for corrupt frames are not shown on this path; the table is either
			// replaced by the combined stack or not displayed.
			if(!foundData) {
				IOSThread thread = null;
				if(args.length > 0) {
					try {
						long threadId = NumberUtils.toLong(args[0]);
						Collection<? extends IOSThread> threads = null;
						try {
							threads = process.getThreads();
							// There is no break, so if several threads share the id the last one
							// is used.
							for(IOSThread iosThread : threads) {
								if(iosThread.getThreadId() == threadId) {
									thread = iosThread;
								}
							}
						} catch (CorruptDataException e) {
							//can ignore as we handle null reference.
						}						
					} catch (NumberUtilsException e) {
						e.printStackTrace();
					}
				}
				if(thread != null) {
					table.clear();
					printCombinedStack(out, thread);
				}
			} else {
				table.displayData(out);
			}
		}
	}
	private void printCombinedStack(PrintStream out, IOSThread thread) {
		try {
			List<? extends IOSStackFrame> stackFrames = thread.getStackFrames();
			for(int i = 0; i < stackFrames.size(); i++) {
				IOSStackFrame frame = stackFrames.get(i);
				String ip = FormattingUtils.toHexStringAddr((frame.getInstructionPointer()));
				String name = null;
				try {
					// A failed procedure name lookup shows <not available> rather than ending the
					// walk.
					name = process.getProcedureNameForAddress(frame.getInstructionPointer());
				} catch (Exception e) {
					e.printStackTrace();
					name = "<not available>";
				}
				// Rebuilds a V8 walk state from the native frame's registers so the frame type can
				// be computed for this address.
				State state = new State();
				state.fp = new Address(frame.getBasePointer());
				state.sp = new Address(frame.getStackPointer());
				state.pc = new Address(frame.getInstructionPointer());
				String address = state.fp.getHexAddress();
				try {
					// Only the listed V8 frame types start a V8 walk from this native frame; any
					// other type, or a failure computing it, prints the native frame with its
					// procedure name.
					FrameType frameType = StackFrame.ComputeType(getIsolate(), state);
					//we start again in JavaScript stack ...
					if(FrameType.INTERNAL.equals(frameType) || FrameType.ARGUMENTS_ADAPTOR.equals(frameType) ||
							FrameType.ENTRY.equals(frameType) || FrameType.EXIT.equals(frameType) ||
							FrameType.CONSTRUCT.equals(frameType) || FrameType.ENTRY_CONSTRUCT.equals(frameType)
							|| FrameType.OPTIMIZED.equals(frameType) || FrameType.JAVA_SCRIPT.equals(frameType)) {
						
						//want to walk the js stack this can blow up as it will not be mapped correctly.
						//On corrupt data the native frame is printed instead and the js walk stops.
						IsolatePointer isolate = getIsolate();
						StackFrameIterator iterator = new StackFrameIterator(isolate, state);
						// Records the last JavaScript frame pointer reached, so the native frames
						// it covers can be skipped afterwards. If the first read fails, this
						// stays at the starting frame pointer.
						long lastFP = state.fp.getAddress();
						while(!iterator.done()) {
							State s = null;
							FrameType type = null;
							try {
								// The state is read before advancing, so the frame the iterator
								// was built from is printed first.
								s = iterator.getState();
								lastFP = s.fp.getAddress();
								type = iterator.getFrame();
								printFrame(s, type);
								iterator.advance();
							} catch(CorruptDataException e) {
								// The native frame that started this walk is printed in place of
								// the unreadable V8 frame, and the walk ends.
								printNativeFrame(address, ip, name);
								break;
							}

							// Shares the cap with run's walk; since index is not reset here,
							// frames counted by run already count toward it.
							if(index > 100) {
								out.println("ABORT : stopping stack walk as too many frames found.");
								break;
							}
							index++;
						}
						// Skips native frames up to the one whose base pointer equals the last
						// JavaScript frame pointer; the for loop's increment then also steps past
						// that frame, since the V8 walk covered it. With no match, i reaches the
						// end and the outer loop finishes.
						while(i < stackFrames.size()) {
							frame = stackFrames.get(i);
							if(frame.getBasePointer() == lastFP) {
								break;
							}
							i++;
						}						
					} else {
						printNativeFrame(address, ip, name);
					}
				} catch(CorruptDataException e) {
					printNativeFrame(address, ip, name);
				}
				// Counts every native frame, including one that started a V8 walk.
				index++;
			}
		} catch(IsolateNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Runs even after an IsolateNotFoundException, so any rows gathered so far are still
			// shown.
			if(table.getNumRows() == 0) {
				out.println("No stack information available. Full stack trace support is not currently available on all "
						+ "platforms.\nPlease see IDDE online help for more details.");				
			} else {
				table.displayData(out);
			}
		}
	}
	/**
	 * Native frames leave the arguments column empty.
	 */
	private void printNativeFrame(String address, String ip, String name) {
		table.addRow(new Object[]{ip, address, name, ""});
	}
	/**
	 * Prints the reason and returns null when no iterator can be built; failures reading the
	 * thread list or finding the isolate propagate as exceptions.
	 */
	private StackFrameIterator getStackIterator(String[] args) throws CorruptDataException, IsolateNotFoundException {
		IsolatePointer isolate = getIsolate();
		switch(args.length) {
		case 0: {
			// A null C entry frame pointer means the isolate records no current stack entry to
			// start from.
			Address addr = Isolate.c_entry_fp(isolate.thread_local_top_());
			if(addr.isNull()){
				out.println("No stack entry is set in the isolate, you will need to specify it manually with !stack <thread id>.\n");
			} else {
				return new StackFrameIterator(isolate);
			}
			break;
		}
		case 1:
			try {
				long id = NumberUtils.toLong(args[0]);
				State state = getThreadState(id);
				if(state == null) {
					out.println("Error : Cannot find a thread with the id of " + args[0]);
					return null;
				}
				return new StackFrameIterator(isolate, state);
			} catch(NumberFormatException e) {
				out.println("Invalid address " + args[0] + " was specified");
			} catch (NumberUtilsException e) {
				out.println("Error : the parameter " + args[0] + " is not a valid number.");
			}
			break;
		default:
			out.println("Invalid number of arguments.");
		}
		return null;
	}
	/**
	 * Returns null when no thread has the id, otherwise uses the first matching thread. The stack
	 * and frame pointers come from the thread; the program counter is not set here.
	 */
	private State getThreadState(long id) throws CorruptDataException {
		Collection<? extends IOSThread> threads = process.getThreads();
		Iterator<? extends IOSThread> iterator = threads.iterator();
		while(iterator.hasNext()) {
			IOSThread next = iterator.next();
			if(next.getThreadId() == id) {
				State state = new State();
				state.fp = new Address(next.getBasePointer());
				state.sp = new Address(next.getStackPointer());
				ICore core = process.getAddressSpace().getCore();
				String processorType = core.getProperties().getProperty("cpu.type");
				// On PowerPC the frame pointer is taken from gpr31 instead of the thread's base
				// pointer, stopping at the first such register; if none is found the base pointer
				// stays.
				if("ppc".equals(processorType) || "PowerPC".equals(processorType)) {
					Collection<? extends IRegister> registers = next.getRegisters();
					Iterator<? extends IRegister> registerIterator = registers.iterator();
					while(registerIterator.hasNext()) {
						IRegister iRegister = registerIterator.next();
						if(iRegister.getName().equals("gpr31")) {
							state.fp = Address.cast(iRegister.getValue().longValue());
							break;
						}
					}
				} else if("s390".equals(processorType)){
					Collection<? extends IRegister> registers = next.getRegisters();
					Iterator<? extends IRegister> registerIterator = registers.iterator();
					while(registerIterator.hasNext()) {
						IRegister iRegister = registerIterator.next();
						if(iRegister.getName().equals("gpr11")) {
							state.fp = Address.cast(iRegister.getValue().longValue());
						}
					}
				}
				return state;
			}
		}
		return null;
	}

	/**
	 * Only JavaScript frames get name and argument details; every other type becomes a row
	 * labelled with the type followed by FRAME and an empty arguments cell.
	 */
	private void printFrame(State state, FrameType type) throws CorruptDataException {
		switch(type) {
			case JAVA_SCRIPT:
				printJavaScriptFrame(state);
				break;
			default:
				table.addRow(new Object[]{state.pc.getHexAddress(), state.fp.getHexAddress(), type.toString() + " FRAME", ""});
				break;
		}
	}
	/**
	 * Throws CorruptDataException when the function slot does not hold a JSFunction; run then adds
	 * a corrupt-data row, and printCombinedStack prints the native frame instead.
	 */
	private void printJavaScriptFrame(State state) throws CorruptDataException {
		StringBuilder function = new StringBuilder();
		StringBuilder args = new StringBuilder();
		if(JavaScriptFrame.isConstructor(state)) {
			function.append("new ");
		}
		ObjectPointer fun = ObjectPointer.cast(JavaScriptFrame.function_slot_object(state));
		if(fun.IsJSFunction()) {
			JSFunctionPointer funcptr = JSFunctionPointer.cast(fun);
			SharedFunctionInfoPointer shptr = JSFunction.shared(funcptr);
			ObjectPointer objptr = ObjectPointer.cast(SharedFunctionInfo.DebugName(shptr));
			String name = objptr.toString();
			function.append(name);
			objptr = ObjectPointer.cast(SharedFunctionInfo.Name(shptr));
			String actualName = objptr.toString();
			// Adds the SharedFunctionInfo name only when it is non-empty and differs from the
			// debug name ignoring case, so debug name "foo" with name "bar" gives "foo (aka bar)".
			if(actualName.length() > 0 && !name.equalsIgnoreCase(actualName.toString())) {
				function.append(" (aka " + actualName + ")");
			}
			// Since "new " is appended first, a constructor with an empty name stays "new " and
			// does not get "<anonymous>".
			if(function.length() == 0) {
				function.append("<anonymous>");
			}
			ObjectPointer script = ObjectPointer.cast(SharedFunctionInfo.script(shptr));
			if(HeapObject.IsScript(script)) {
				ScriptPointer scptr = ScriptPointer.cast(script);
				objptr = ObjectPointer.cast(Script.Name(scptr));
				function.append(" [" + objptr.toString() +"]" );
			}			
			// The second line of the cell gives a !jsobject command with the function's address
			// for inspecting it.
			function.append("\n!jsobject " + funcptr.getHexAddress());
			
			int argcount = JavaScriptFrame.getArgumentsLength(state);
			if(argcount == 0) {
				args.append("<none>");
			} else {
				try {
					for(int i = 0; i < argcount; i++) {
						com.ibm.j9ddr.node12.pointer.generated.v8.internal.ObjectPointer arg = JavaScriptFrame.GetParameter(state, i);
						StringHelper.StringResult result = HeapObject.toString(arg);
						String data = result.getData();
						// Each argument is cut to 40 characters: a 50-character string shows its
						// first 40 followed by "...", while one of 40 or fewer is shown whole.
						if(data.length() > 40) {
							data = data.substring(0, 40) + "...";
						}
						args.append("[" + i +"] " + data);
						if(i < argcount - 1) {
							args.append("\n");
						}
					}
				} catch(MemoryFault fault) {
					args.append("<unavailable>");
				}				
			}
			table.addRow(new Object[]{state.pc.getHexAddress(), state.fp.getHexAddress(),function.toString(), args.toString()});
		}else {
			throw new CorruptDataException("Expected JSFunction here");
		}
	}	
	/**
	 *  @see com.ibm.java.diagnostics.commands.ddr.node.node12.BaseNode12Command#printHelp(java.io.PrintStream)
	 */
	@Override
	public void printHelp(PrintStream out) {
		out.println(HELP);		
	}
}
