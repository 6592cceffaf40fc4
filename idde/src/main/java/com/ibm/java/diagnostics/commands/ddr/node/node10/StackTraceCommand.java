/*
 * Prints a table of JavaScript stack frames for a V8 isolate in a Node core, starting either from
 * the isolate's recorded C entry frame pointer or from the registers of an OS thread given by id.
 * subrun checks the argument count, and run builds the table and walks frames with a
 * StackFrameIterator, passing each frame to printFrame. printFrame shows JavaScript frames with
 * their function, script and arguments, and shows other frame types only as a type label. If no
 * frame could be printed and a thread id was given, printCombinedStack walks that thread's native
 * stack and splices in a V8 walk wherever a native frame is a V8 frame. The table and index fields
 * are shared by these methods: run resets index, and printCombinedStack keeps counting from
 * wherever run stopped.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node10;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.ICore;
import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.corereaders.osthread.IOSStackFrame;
import com.ibm.j9ddr.corereaders.osthread.IOSThread;
import com.ibm.j9ddr.corereaders.osthread.IRegister;
import com.ibm.j9ddr.node10.helpers.FormattingUtils;
import com.ibm.j9ddr.node10.helpers.HeapObject;
import com.ibm.j9ddr.node10.helpers.Isolate;
import com.ibm.j9ddr.node10.helpers.JSFunction;
import com.ibm.j9ddr.node10.helpers.JavaScriptFrame;
import com.ibm.j9ddr.node10.helpers.Script;
import com.ibm.j9ddr.node10.helpers.SharedFunctionInfo;
import com.ibm.j9ddr.node10.helpers.StackFrame;
import com.ibm.j9ddr.node10.helpers.StringHelper;
import com.ibm.j9ddr.node10.pointer.Address;
import com.ibm.j9ddr.node10.pointer.ObjectPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.JSFunctionPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.ScriptPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.SharedFunctionInfoPointer;
import com.ibm.j9ddr.node10.stackwalker.FrameType;
import com.ibm.j9ddr.node10.stackwalker.StackFrameIterator;
import com.ibm.j9ddr.node10.stackwalker.State;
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

@NativePlugin(version = "10", pkg = "node")
public class StackTraceCommand extends BaseNode10Command {

	private static final String HELP_DESCRIPTION = "Displays a JavaScript stack trace for a given thread (the top level frame in the thread stack must be a JavaScript frame).\nNote that this command only works with JavaScript frames, native and other V8 internal frame types are not displayed.";

	/**
	 * Recreated on each run and filled by every printing method; rows are only written out when
	 * displayData is called.
	 */
	private BasicTable table = null;
	/** frame counter, used to cap runaway stack walks */
	private int index = 0;

	public StackTraceCommand() {
		addCommand("stack", "<thread id>", HELP_DESCRIPTION);
	}

	@Override
	public void subrun(String command, String[] args) throws CommandException {
		// Zero or one argument proceeds; with more, the usage is shown by rerunning the base
		// command with "?".
		switch (args.length) {
		case (0):
		case (1):
			run(command, args);
			break;
		default:
			out.println("Too many arguments");
			super.run(command, new String[] { "?" }, ctx, out);
		}
	}

	private void run(String command, String[] args) throws CommandException {

		table = new BasicTable(new String[] { "Instruction Pointer", "Frame Address", "Location / Frame Type", "Arguments" });
		table.setColProperties(new int[] { 2, 2, 1, 1 });

		boolean foundData = false;

		try {

			// getStackIterator prints its own message and returns null when no starting point is
			// found. The return still runs the finally block, so with a thread id the native
			// fallback is tried.
			StackFrameIterator iterator = getStackIterator(args);
			if (iterator == null) {
				return;
			}

			// The cap below tests index after each frame, so frames 0 to 101 are kept: 102 rows at
			// most before the abort.
			index = 0;

			for (; !iterator.done(); iterator.advance(), index++) {

				// be gracious and just list the state if frame parsing fails

				State state = null;
				FrameType type = null;

				try {
					state = iterator.getState();
					type = iterator.getFrame();
					printFrame(state, type);
					// Set only after a frame prints successfully, so a stack whose frames are all
					// corrupt still counts as having no data and triggers the native fallback.
					foundData = true;
				} catch (CorruptDataException e) {
					// A CorruptDataException thrown by getFrame or printFrame leaves state set, so
					// the fallback row can use its pc and fp; if getState itself throws, state is
					// still null here and the addresses are shown as corrupt data.
					table.addRow(new Object[] {
							state == null ? "<corrupt data>" : state.pc.getHexAddress(),
							state == null ? "<corrupt data>" : state.fp.getHexAddress(),
							"<corrupt data>",
							"<corrupt data>"
					});
				}

				/*
				 * Keep a cap on the number of frames walked.
				 */
				if (index > 100) {
					// Rows already added stay in the table and are displayed by the finally block.
					out.println("ABORT : stopping stack walk as too many frames found.");
					break;
				}
			}
		} catch (MemoryFault e) {
			/*
			 * We failed to read some memory, so we can't present a
			 * useful stack trace
			 */
		} catch (CorruptDataException e) {
			// foundData may already be true here, so the rows gathered before the bad frame are
			// still shown.
			logger.log(Level.INFO, e.getMessage(), e);
			// if we have a corrupt data exception mid-way through a stack, just
			// return what we have
		} catch (IsolateNotFoundException e) {
			// The finally block runs before the CommandException leaves, so the native fallback is
			// still tried for a given thread id.
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CommandException(e);
		} finally {

			if (!foundData) {
				// if we haven't been able to print the JS stack then try to
				// print any useful native stack info

				IOSThread thread = null;
				if (args.length > 0) {
					try {
						long threadId = NumberUtils.toLong(args[0]);
						try {
							// There is no break here, so if several threads share the id, the last
							// match is used.
							for (IOSThread t : process.getThreads()) {
								if (t.getThreadId() == threadId) {
									thread = t;
								}
							}
						} catch (CorruptDataException e) {
							// stop looking if the thread list can't be read
						}
					} catch (NumberUtilsException e1) {
						// A non-numeric id leaves thread null, and nothing further is printed
						// here.
						e1.printStackTrace();
					}
				}

				if (thread != null) {

					// Discards the corrupt-data rows from the JavaScript walk, so that the
					// combined stack replaces them.
					table.clear();

					printCombinedStack(out, thread);
				}
			} else {
				table.displayData(out);
			}
		}
	}

	/**
	 * Walks the OS thread's native frames in order, printing each as a native row unless its
	 * registers classify it as a V8 frame. In that case, a V8 walk from that frame prints the
	 * JavaScript part, and the native frames it covered are skipped.
	 */
	private void printCombinedStack(PrintStream out, IOSThread thread) {

		try {

			List<? extends IOSStackFrame> stack = thread.getStackFrames();

			for (int i = 0; i < stack.size(); i++) {
				IOSStackFrame frame = stack.get(i);

				String instructionAddress = FormattingUtils.toHexStringAddr(frame.getInstructionPointer());
				String description = null;
				try {
					// Any failure in symbol lookup is reported and the row shows "<not
					// available>".
					description = process.getProcedureNameForAddress(frame.getInstructionPointer());
				} catch (Exception e) {
					e.printStackTrace();
					description = "<not available>";
				}

				/*
				 * State will be ignored if we are at a native frame, else we
				 * will keep a copy
				 */
				State currentState = new State();
				currentState.fp = new Address(frame.getBasePointer());
				currentState.sp = new Address(frame.getStackPointer());
				currentState.pc = new Address(frame.getInstructionPointer());

				String frameAddress = currentState.fp.getHexAddress();

				try {
					// Classifies the native frame from its fp, sp and pc; if that fails, the catch
					// below prints it as a plain native row.
					FrameType frameType = StackFrame.ComputeType(getIsolate(), currentState);

					if (FrameType.INTERNAL.equals(frameType)
							|| FrameType.ARGUMENTS_ADAPTOR.equals(frameType)
							|| FrameType.ENTRY.equals(frameType)
							|| FrameType.EXIT.equals(frameType)
							|| FrameType.CONSTRUCT.equals(frameType)
							|| FrameType.ENTRY_CONSTRUCT.equals(frameType)
							|| FrameType.OPTIMIZED.equals(frameType)
							|| FrameType.JAVA_SCRIPT.equals(frameType)) {

						IsolatePointer isolate = getIsolate();
						StackFrameIterator iterator = new StackFrameIterator(isolate, currentState);
						// Tracks the fp of the last V8 frame read, so the loop below knows how far
						// the V8 walk reached in the native stack.
						long lastFp = currentState.fp.getAddress();

						for (; !iterator.done(); iterator.advance(), index++) {

							State state = null;
							FrameType type = null;

							try {
								state = iterator.getState();
								lastFp = state.fp.getAddress();
								type = iterator.getFrame();
								printFrame(state, type);
							} catch (CorruptDataException e) {
								// A corrupt V8 frame is shown with the enclosing native frame's
								// address and symbol instead.
								printNativeFrame(frameAddress, instructionAddress, description);
							}

							// index continues from run's walk, so this cap counts frames from both
							// walks together.
							if (index > 100) {
								out.println("ABORT : stopping stack walk as too many frames found.");
								break;
							}
						}

						// skip the native frames already covered by the JavaScript walk
						for (; i < stack.size(); i++) {

							IOSStackFrame frame2 = stack.get(i);

							if (frame2.getBasePointer() == lastFp) {
								break;
							}
						}

						// Needed because the continue skips the increment at the bottom of the
						// loop.
						index++;
						continue;
					}

					printNativeFrame(frameAddress, instructionAddress, description);

				} catch (CorruptDataException e) {
					printNativeFrame(frameAddress, instructionAddress, description);
				}

				index++;
			}

		} catch (IsolateNotFoundException e) {
			e.printStackTrace();
		} finally {

			// Runs even after an isolate failure, so the user always gets either the table or the
			// explanation.
			if (table.getNumRows() == 0) {
				out.println("No stack information available. Full stack trace support is not currently available on all platforms.\nPlease see IDDE online help for more details.");
			} else {
				table.displayData(out);
			}
		}
	}

	private void printNativeFrame(String frameAddress, String ip, String name) {
		table.addRow(new Object[] {
				ip,
				frameAddress,
				name,
				""
		});
	}

	/**
	 * With no argument, the walk starts from the isolate's own recorded frame state; with one, it
	 * starts from the named thread's registers. Every failure prints a message and yields null.
	 */
	private StackFrameIterator getStackIterator(String[] args) throws CorruptDataException, IsolateNotFoundException {
		StackFrameIterator result = null;
		IsolatePointer isolate = getIsolate();

		switch (args.length) {
		case 0:
			Address address = Isolate.c_entry_fp(isolate.thread_local_top_());
			// A null C entry fp means the isolate records no JavaScript entry, so a thread id is
			// required instead.
			if (address.isNull()) {
				out.println("No stack entry is set in the isolate, you will need to specify it manually with !stack <thread id>.\n");
			} else {
				result = new StackFrameIterator(isolate);
			}
			break;
		case 1:
			try {
				long threadId = NumberUtils.toLong(args[0]);
				// null means no thread in the process has this id.
				State state = getThreadState(threadId);
				if (state == null) {
					out.println("Error : Cannot find a thread with the id of " + args[0]);
					result = null;
				} else {
					result = new StackFrameIterator(isolate, state);
				}
			} catch (NumberFormatException e) {
				out.println("Invalid address " + args[0] + " was specified");
			} catch (NumberUtilsException e) {
				out.println("Error : the parameter " + args[0] + " is not a valid number.");
			}
			break;
		default:
			out.println("Invalid number of arguments.");
		}

		return result;
	}

	/**
	 * Finds the first thread with the given id and fills in only fp and sp from it. On ppc and
	 * s390, fp is replaced by the value of a general register.
	 */
	private State getThreadState(long threadId) throws CorruptDataException {

		IOSThread targetThread = null;
		for (IOSThread thread : process.getThreads()) {
			if (thread.getThreadId() == threadId) {
				targetThread = thread;
				break;
			}
		}

		if (targetThread == null) {
			return null;
		}

		State state = new State();
		state.fp = new Address(targetThread.getBasePointer());
		state.sp = new Address(targetThread.getStackPointer());
		/*
		 * On some platforms the frame pointer is held in a specific register
		 */

		ICore core = process.getAddressSpace().getCore();
		// The core may not report a "cpu.type" property; the comparisons below then match no
		// processor type.
		String processor = core.getProperties().getProperty("cpu.type");

		// On ppc, gpr31 holds the frame pointer; the first register with that name is used.
		if ("ppc".equals(processor)) {
			Collection<? extends IRegister> registers = targetThread.getRegisters();
			Iterator<? extends IRegister> iter = registers.iterator();
			while (iter.hasNext()) {
				IRegister reg = iter.next();
				if (reg.getName().equals("gpr31")) {
					state.fp = Address.cast(reg.getValue().longValue());
					break;
				}
			}
		} else if ("s390".equals(processor)) {
			Collection<? extends IRegister> registers = targetThread.getRegisters();
			Iterator<? extends IRegister> iter = registers.iterator();
			// Without a break, the last register named gpr11 wins.
			while (iter.hasNext()) {
				IRegister reg = iter.next();
				if (reg.getName().equals("gpr11")) {
					state.fp = Address.cast(reg.getValue().longValue());
				}
			}
		}

		return state;
	}

	private void printFrame(State state, FrameType type) throws CorruptDataException {
		// JavaScript frames get a detailed row; every other type gets a row labelled with its
		// name, for example "EXIT FRAME".
		switch (type) {
		case JAVA_SCRIPT:
			printJavaScriptFrame(state);
			break;
		default:
			table.addRow(new Object[] {
					state.pc.getHexAddress(),
					state.fp.getHexAddress(),
					type.toString() + " FRAME",
					""
			});
		}
	}

	/**
	 * Builds the location text as an optional "new ", the debug name, " (aka name)" when the name
	 * is non-empty and differs ignoring case, and " [script name]". It then adds a "!jsobject
	 * <address>" line that can be used as a follow-up command.
	 */
	private void printJavaScriptFrame(State state) throws CorruptDataException {

		StringBuilder functionText = new StringBuilder();
		StringBuilder stackArgs = new StringBuilder();

		if (JavaScriptFrame.isConstructor(state)) {
			functionText.append("new ");
		}

		ObjectPointer object = ObjectPointer.cast(JavaScriptFrame.function_slot_object(state));
		if (object.IsJSFunction()) {
			JSFunctionPointer function = JSFunctionPointer.cast(object);
			SharedFunctionInfoPointer shared = JSFunction.shared(function);
			object = ObjectPointer.cast(SharedFunctionInfo.DebugName(shared));
			String debug = object.toString();
			functionText.append(debug);

			object = ObjectPointer.cast(SharedFunctionInfo.Name(shared));
			String name = object.toString();
			if (name.length() > 0 && !debug.equalsIgnoreCase(name.toString())) {
				functionText.append(" (aka " + name + ")");
			}

			// Because "new " may already be present, a constructor with an empty debug name shows
			// "new " rather than "<anonymous>".
			if (functionText.length() == 0) {
				functionText.append("<anonymous>");
			}

			object = ObjectPointer.cast(SharedFunctionInfo.script(shared));
			if (HeapObject.IsScript(object)) {
				ScriptPointer script = ScriptPointer.cast(object);
				object = ObjectPointer.cast(Script.Name(script));
				functionText.append(" [" + object.toString() + "]");
			}

			functionText.append("\n!jsobject " + function.getHexAddress());

			// fetch arguments
			int num = JavaScriptFrame.getArgumentsLength(state);
			if (num == 0) {
				stackArgs.append("<none>");
			} else {

				try {
					for (int i = 0; i < num; i++) {
						com.ibm.j9ddr.node10.pointer.generated.v8.internal.ObjectPointer parameter = JavaScriptFrame
								.GetParameter(state, i);
						StringHelper.StringResult buff = HeapObject.toString(parameter);
						String tmp = buff.getData();
						// Long values are cut to 40 characters; a 50-character string shows its
						// first 40 followed by "...".
						if (tmp.length() > 40) {
							tmp = tmp.substring(0, 40) + "...";
						}
						stackArgs.append("[" + i + "] " + tmp);
						if (i < num - 1) {
							stackArgs.append("\n");
						}
					}
				} catch (MemoryFault e) {
					// Arguments read before the fault remain in the text, and the marker is
					// appended after them.
					stackArgs.append("<unavailable>");
				}
			}

		} else {
			// run's per-frame catch turns this into a row of corrupt-data markers.
			throw new CorruptDataException("Expected JSFunction here");
		}

		table.addRow(new Object[] {
				state.pc.getHexAddress(),
				state.fp.getHexAddress(),
				functionText.toString(),
				stackArgs.toString()
		});
	}

	@Override
	public void printHelp(PrintStream out) {
		// Help text is the same description that is registered with the command.
		out.println(HELP_DESCRIPTION);
	}
}
