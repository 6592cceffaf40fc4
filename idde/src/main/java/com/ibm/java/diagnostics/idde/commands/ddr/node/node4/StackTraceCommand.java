/*
 * Prints a JavaScript stack for a V8 isolate in a core as a four-column table of instruction
 * pointer, frame pointer, location or frame type, and arguments. The "stack" command checks its
 * argument count in subrun. run then gets a StackFrameIterator, seeded either from the isolate's
 * recorded C entry frame or from a chosen thread's registers, and adds one row per frame through
 * printFrame. If no frame printed and a thread id was given, printCombinedStack walks that
 * thread's native frames instead. Any native frame classified as a V8 frame type switches to a
 * JavaScript walk, and the native frames that walk covered are then skipped. The table and the
 * frame counter are instance fields shared by all printing methods, and run recreates the table
 * before each walk.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node4;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.ICore;
import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.corereaders.osthread.IOSStackFrame;
import com.ibm.j9ddr.corereaders.osthread.IOSThread;
import com.ibm.j9ddr.corereaders.osthread.IRegister;
import com.ibm.j9ddr.node4.helpers.FormattingUtils;
import com.ibm.j9ddr.node4.helpers.HeapObject;
import com.ibm.j9ddr.node4.helpers.Isolate;
import com.ibm.j9ddr.node4.helpers.JSFunction;
import com.ibm.j9ddr.node4.helpers.JavaScriptFrame;
import com.ibm.j9ddr.node4.helpers.Script;
import com.ibm.j9ddr.node4.helpers.SharedFunctionInfo;
import com.ibm.j9ddr.node4.helpers.StackFrame;
import com.ibm.j9ddr.node4.helpers.StringHelper;
import com.ibm.j9ddr.node4.pointer.Address;
import com.ibm.j9ddr.node4.pointer.ObjectPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.JSFunctionPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.ScriptPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.SharedFunctionInfoPointer;
import com.ibm.j9ddr.node4.stackwalker.FrameType;
import com.ibm.j9ddr.node4.stackwalker.StackFrameIterator;
import com.ibm.j9ddr.node4.stackwalker.State;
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

@NativePlugin(version = "4", pkg = "node")
public class StackTraceCommand extends BaseNode4Command {
	
	private static final String HELP = "Displays a JavaScript stack trace for a given thread (the top level frame in the thread stack must be a JavaScript frame).\n" +
			"Note that this command only works with JavaScript frames, native and other V8 internal frame types are not displayed.";
	
	/**
	 * Rows collect here from printFrame, printJavaScriptFrame and printNativeFrame. It is rebuilt
	 * on every run and cleared before the native fallback, so rows from a failed walk never mix
	 * with fallback rows.
	 */
	private BasicTable table = null;
	
	/**
	 * Frames walked so far, compared against 100 to stop a walk that never ends.
	 * printCombinedStack keeps counting from whatever value run left rather than restarting at
	 * zero.
	 */
	private int index = 0;
	
	public StackTraceCommand() {
		this.addCommand("stack", "<thread id>", HELP);
	}
	
	/**
	 * Only zero or one argument reaches run; with more, the base command is re-run with "?" to
	 * print usage.
	 */
	public void subrun(String command, String[] args) throws CommandException {
		
		int numArgs = args.length;

		switch (numArgs) {
			case 0:
			case 1:
				run(command, args);
				break;
			default:			
				out.println("Too many arguments");
				super.run(command, new String[] {"?"}, ctx, out);
				break;		
		}
	}
	
	private void run(String command, String[] args) throws CommandException {
		
		
		table = new BasicTable(new String[] { "Instruction Pointer", "Frame Address", "Location / Frame Type", "Arguments" });	
		table.setColProperties(new int[] { 2, 2, 1, 1 });
		// Set only when at least one frame printed without corrupt data, and it decides in finally
		// between showing the table and trying the native fallback.
		boolean foundData = false;
		try {
			StackFrameIterator it = getStackIterator(args);
			
			// Exit if the stack iterator could not be obtained
			if (it == null) {
				// Returning here still runs finally, so a missing C entry or an unknown thread id
				// can still reach the native fallback when an id was given.
				return;
			}
			

			// Reset our frame counter
			index = 0;
			
			while (!it.done()) {
				State state = null;
				FrameType type = null;
				
				try {
					// The state is read before the frame type, so if getFrame throws, the corrupt
					// row can still show the real addresses. The walk then continues with advance.
					state = it.getState();
					type = it.getFrame();
					printFrame(state, type);
					foundData = true;
				}
				catch (CorruptDataException ex) {
					// state is null if getState itself threw, in which case the addresses are
					// also reported as corrupt.
					table.addRow( new Object[] {state == null ? "<corrupt data>" : state.pc.getHexAddress(), state == null ? "<corrupt data>" : state.fp.getHexAddress(), "<corrupt data>", "<corrupt data>"} );
				}
				
				// Bail out if the walk looks endless
				if (index > 100) {
					this.out.println("ABORT : stopping stack walk as too many frames found.");
					break;
				}
				
				it.advance();
				index++;
			}
		} 
		catch (MemoryFault mf) {
			// A memory fault ends the walk quietly, but finally still shows the rows gathered so
			// far or tries the fallback.
			return;
		}
		catch (CorruptDataException e) {
			logger.log(Level.INFO, e.getMessage(), e);
			return;
		} 
		catch (IsolateNotFoundException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CommandException(e);
		} finally {
			if(!foundData) {
				/*
				 * Fall back to a combined native/JS stack trace when
				 * supplied with a valid thread id
				 */
				IOSThread thread = null;
				if(args.length > 0) {
					try {
						final long threadID = NumberUtils.toLong(args[0]);
						try {
							// The loop does not break, so if two threads share the id, the last
							// one listed is used.
							for(final IOSThread candidate : this.process.getThreads()) {
								if(candidate.getThreadId() == threadID) {
									thread = candidate;
								}
							}
						} catch (CorruptDataException e) {
							// Thread list unavailable, no fallback trace
						}
					} catch (NumberUtilsException e) {
						e.printStackTrace();
					}
					
				}
				if(thread != null) {
					// Clears any corrupt-data rows left by the failed walk, so only the combined
					// trace is shown.
					table.clear();
					printCombinedStack(out, thread);
				}
			} else {
				table.displayData(out);
			}
		}

	}

	/**
	 * Walks the thread's native frames by position i, resolving each instruction pointer to a
	 * procedure name. Any frame that StackFrame.ComputeType classifies as a V8 type is replaced by
	 * the JavaScript frames walked from it.
	 */
	private void printCombinedStack(PrintStream out,
			IOSThread thread) {
		
		try {
			List<? extends IOSStackFrame> frames = null;
			
			frames = thread.getStackFrames();
			for(int i = 0; i < frames.size(); i++) {
				IOSStackFrame frame = frames.get(i);
				String ipAddr = FormattingUtils.toHexStringAddr(frame.getInstructionPointer());
				String procName = null;
				
				try {
					procName = this.process.getProcedureNameForAddress(frame.getInstructionPointer());
				} catch(Exception e) {
					e.printStackTrace();
					procName = "<not available>";
				}

				// A State built from the native frame's registers lets the V8 classifier and
				// iterator start from this exact frame.
				State state = new State();
				state.fp = new Address(frame.getBasePointer());
				state.sp = new Address(frame.getStackPointer());
				state.pc = new Address(frame.getInstructionPointer());

				final String frameBasePtr = state.fp.getHexAddress();
				
				try{
				
					final FrameType frameType = StackFrame.ComputeType(this.getIsolate(), state);
					/*
					 * All non-native frames
					 */
					if(FrameType.INTERNAL.equals(frameType) ||
							FrameType.ARGUMENTS_ADAPTOR.equals(frameType) ||
							FrameType.ENTRY.equals(frameType) ||
							FrameType.EXIT.equals(frameType) ||
							FrameType.CONSTRUCT.equals(frameType) ||
							FrameType.ENTRY_CONSTRUCT.equals(frameType) ||
							FrameType.OPTIMIZED.equals(frameType) ||
							FrameType.JAVA_SCRIPT.equals(frameType)) {
					
						/*
						 * JS or internal frame should be abstracted / unwound so the underlying native stack is
						 * discarded
						 */
						final IsolatePointer isolate =  this.getIsolate();
						final StackFrameIterator it = new StackFrameIterator(isolate, state);
						// Starts at the classified frame's own frame pointer. If the first
						// getState throws, the unwind loop below matches frame i at once and skips
						// nothing.
						long walkstop = state.fp.getAddress();
						frameWalk: {
							while(!it.done()) {
								State curState = null;
								FrameType type = null;

								try{
									// Reads state before advancing, so the first state printed is
									// the native frame that was classified; walkstop then tracks
									// the last frame pointer reached.
									curState = it.getState();
									walkstop = curState.fp.getAddress();
									type = it.getFrame();
									printFrame(curState, type);
									it.advance();
								} catch(CorruptDataException cde) {
									// On corrupt data, the native frame that started this walk is
									// shown instead, and the labelled block is left.
									printNativeFrame(frameBasePtr, ipAddr, procName);

									break frameWalk;
								}

								// Bail out if the walk looks endless
								if (index > 100) {
									out.println("ABORT : stopping stack walk as too many frames found.");
									break;
								}
								index++;
							}

						}
						
						
						
						/*
						 * Unwind native stack
						 */
						while(i < frames.size() && frames.get(i).getBasePointer() != walkstop) {
							i++;
						}
					} else {
						printNativeFrame(frameBasePtr, ipAddr, procName);
					}
					
					
				} catch(CorruptDataException cde) {
					printNativeFrame(frameBasePtr, ipAddr, procName);
				}
				index++;
			}
		} catch (IsolateNotFoundException e) {
			e.printStackTrace();
		} finally {
			// The table was cleared before this method, so an empty table means the native walk
			// produced nothing either.
			if(table.getNumRows() == 0) {
				out.println("No stack information available. Full stack trace support is not currently available on all platforms.\n" +
				"Please see IDDE online help for more details.");
			} else {
				table.displayData(out);
			}
		}
	}

	private void printNativeFrame(final String frameBasePtr,
			final String ipAddr, final String procName) {
		table.addRow( new Object[] {ipAddr, frameBasePtr, procName, ""} );
	}

	
	/**
	 * With no argument, the walk starts from the isolate's thread_local_top C entry frame pointer.
	 * With one argument, it starts from the registers of the thread with that id. Every failure
	 * prints a message and returns null, which run treats as "nothing to walk".
	 */
	private StackFrameIterator getStackIterator(String[] args) throws CorruptDataException, IsolateNotFoundException {
		int numArgs = args.length;

		IsolatePointer isolate = getIsolate();

		switch (numArgs) {
		case 0: {

			// Check for valid C_entry
			Address c_entry_fp = Isolate.c_entry_fp(isolate.thread_local_top_());
			if (c_entry_fp.isNull()) {
				out.println("No stack entry is set in the isolate, you will need to specify it manually with !stack <thread id>.\n");
				return null;
			}
			return new StackFrameIterator(isolate);
		}
		case 1: {
			try {
				long id = NumberUtils.toLong(args[0]);

				State s = getThreadState(id);
				if (s == null) {
					out.println(("Error : Cannot find a thread with the id of " + args[0]));
					return null;
				}
				return new StackFrameIterator(isolate, s);
			}
			catch (NumberFormatException nfe) {
				out.println("Invalid address " + args[0] + " was specified");
			} catch (NumberUtilsException e) {
				out.println("Error : the parameter "+args[0]+" is not a valid number.");
			}
			return null;
		}
		default:
			out.println("Invalid number of arguments.");
			return null;
		}

	}
	
	/**
	 * Seeds fp and sp from the thread's base and stack pointers, and returns null when no thread
	 * has the id. The core's cpu.type then overrides fp from a general register.
	 */
	private State getThreadState(long id) throws CorruptDataException {
	
		Iterator<? extends IOSThread> threadIt = process.getThreads().iterator();
		while (threadIt.hasNext()) {
			IOSThread thread = threadIt.next();
			if (thread.getThreadId() == id) {
				State state = new State();
				state.fp = new Address(thread.getBasePointer());
				state.sp = new Address(thread.getStackPointer());
				
				ICore core = process.getAddressSpace().getCore();
				// getProperty returns null when the core has no cpu.type, and the comparisons
				// below then match no processor type.
				String processorType = core.getProperties().getProperty("cpu.type");
				
				// On PowerPC the first register named gpr31 is used and the search stops.
				if("ppc".equals(processorType) || "PowerPC".equals(processorType)) {
					Collection<? extends IRegister> regs = thread.getRegisters();
					Iterator<? extends IRegister> regItr = regs.iterator();
					while(regItr.hasNext()) {
						IRegister reg = regItr.next();
						if(reg.getName().equals("gpr31")) {
							state.fp = Address.cast(reg.getValue().longValue());
							break;
						}
					}
		
				} else if ("s390".equals(processorType)){
					Collection<? extends IRegister> regs = thread.getRegisters();
					Iterator<? extends IRegister> reg = regs.iterator();
					while(reg.hasNext()) {
						IRegister r = reg.next();
						if(r.getName().equals("gpr11")) {
							state.fp = Address.cast(r.getValue().longValue());
						}
					}
				}
	
				return state;
			}
			
		}
		
		return null;
	}
	
	/**
	 * JavaScript frames get full detail. Every other type becomes one row, such as "ENTRY FRAME",
	 * with an empty arguments cell.
	 */
	private void printFrame(State state, FrameType type) throws CorruptDataException {
		switch (type) {
		case JAVA_SCRIPT: {
			
			printJavaScriptFrame(state);
			
			return;
		}
			
		default:

			table.addRow( new Object[] {state.pc.getHexAddress(), state.fp.getHexAddress(), type.toString() + " FRAME", ""} );

			break;
		}
		
	}
	
	/**
	 * Builds the location cell from an optional "new ", the debug name, and an "(aka …)" suffix
	 * when the name is non-empty and differs ignoring case. It then adds the script name in
	 * brackets and a second line with the function address for !jsobject.
	 */
	private void printJavaScriptFrame(State state) throws CorruptDataException {
		StringBuilder function = new StringBuilder();
		StringBuilder args = new StringBuilder();
		
		// Build constructor into our function if necessary
		if (JavaScriptFrame.isConstructor(state)) {
			function.append("new ");
		}

		// Now get function name & script where the function is declared
		ObjectPointer fun = ObjectPointer.cast(JavaScriptFrame.function_slot_object(state));
		// Throwing here makes the caller record the frame as corrupt (run) or fall back to the
		// native row (printCombinedStack).
		if (!fun.IsJSFunction()) {
			throw new CorruptDataException("Expected JSFunction here");
		}
		JSFunctionPointer funcptr = JSFunctionPointer.cast(fun);
		SharedFunctionInfoPointer shptr = JSFunction.shared(funcptr);
		ObjectPointer objptr = ObjectPointer.cast(SharedFunctionInfo.DebugName(shptr));
		String name = objptr.toString();
		function.append(name);
		
		// Check to see if this function has a different "real name"
		objptr = ObjectPointer.cast(SharedFunctionInfo.Name(shptr));
		String actualName = objptr.toString();
		if (actualName.length() > 0 && !name.equalsIgnoreCase(actualName.toString())) {
			function.append(" (aka " + actualName + ")");
		}
		// Still no name? must be anonymous
		if (function.length() == 0) {
			function.append("<anonymous>");
		}
		
		// Append script where the function is defined
		ObjectPointer script = ObjectPointer.cast(SharedFunctionInfo.script(shptr));
		if (HeapObject.IsScript(script)) {
			ScriptPointer scptr = ScriptPointer.cast(script);
			objptr = ObjectPointer.cast(Script.Name(scptr));
			function.append(" [" + objptr.toString() + "]");
		}

		// Append the function object address for use with !jsobject
		function.append("\n!jsobject " + funcptr.getHexAddress());

		// Get arguments
		int argcount = JavaScriptFrame.getArgumentsLength(state);
		// Arguments are listed one per line as "[i] value".
		if (argcount == 0) {
			args.append("<none>");
		}
		else {
			try {
				for (int i = 0; i < argcount; i++) {
					com.ibm.j9ddr.node4.pointer.generated.v8.internal.ObjectPointer arg = JavaScriptFrame.GetParameter(state, i);
					StringHelper.StringResult result = HeapObject.toString(arg);
					String data = result.getData();
					// Long values are cut to 40 characters plus "...", so a 50-character string
					// shows its first 40 characters followed by "...".
					if (data.length() > 40) {
						data = data.substring(0, 40) + "...";
					}
					args.append("[" + i + "] " + data);
					if (i < argcount - 1) {
						args.append("\n");
					}
				}
			}
			// Likely just corrupted frames so lets ignore and continue
			catch (MemoryFault mf) {
				// Arguments read before the fault stay in the cell, with "<unavailable>" added
				// right after them.
				args.append("<unavailable>");
			}
		}
		
		table.addRow( new Object[] {state.pc.getHexAddress(), state.fp.getHexAddress(), function.toString(), args.toString() } );
	}
	
	/**
	 * Prints the same text that was registered with the stack command in the constructor.
	 */
	public void printHelp(PrintStream out) {
		out.println(HELP);
	}

}
