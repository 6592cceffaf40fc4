/*
 * Implements the "frame" command, which resolves a frame address into a stack-walker State and
 * prints details of that JavaScript frame. With one argument, the address is searched for among
 * every thread's frames, and the matching iterator state is adopted. With two arguments, a State
 * is built directly from the frame and stack pointers. Once the frame is confirmed to be a
 * JavaScript frame, a header table (FP, SP, function, script and line) is printed, followed by an
 * argument table. The state field is shared by parseArgs, findFrame, isJavaScriptFrame and
 * printArguments, and must be set by parseArgs before the others run.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node4;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.memory.IProcess;
import com.ibm.j9ddr.corereaders.osthread.IOSThread;
import com.ibm.j9ddr.node4.helpers.HeapObject;
import com.ibm.j9ddr.node4.helpers.JSFunction;
import com.ibm.j9ddr.node4.helpers.JavaScriptFrame;
import com.ibm.j9ddr.node4.helpers.Script;
import com.ibm.j9ddr.node4.helpers.SharedFunctionInfo;
import com.ibm.j9ddr.node4.helpers.StackFrame;
import com.ibm.j9ddr.node4.helpers.StringHelper;
import com.ibm.j9ddr.node4.pointer.AbstractPointer;
import com.ibm.j9ddr.node4.pointer.Address;
import com.ibm.j9ddr.node4.pointer.ObjectPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.FixedArrayBasePointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.JSFunctionPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.ScriptPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.SharedFunctionInfoPointer;
import com.ibm.j9ddr.node4.stackwalker.CombinedStackFrameIterator;
import com.ibm.j9ddr.node4.stackwalker.FrameType;
import com.ibm.j9ddr.node4.stackwalker.StackFrameIterator;
import com.ibm.j9ddr.node4.stackwalker.State;
import com.ibm.j9ddr.node4.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.logging.Level;

/**
 * Stackwalker command which displays detailed information about a JavaScript frame
 *
 */
@NativePlugin(version = "4", pkg = "node")
public class FrameCommand extends BaseNode4Command {
	private static final String HELP = "Displays detailed information about a single JavaScript stack frame.";

	/** A base state to use which based on an frame address */
	private State state;

	/**
	 * Create a new instance of this command
	 */
	public FrameCommand() {
		addCommand("frame", "<frame address> [<stack pointer address>]", HELP);
		state = null;
	}

	@Override
	public void subrun(String command, String[] args) throws CommandException {
		// parseArgs prints its own message and leaves state null on a wrong argument count, an
		// unparsable number or an unmatched address, so subrun then prints nothing further.
		parseArgs(command, args);
		if (state != null) {
			// If the frame type cannot be computed, isJavaScriptFrame prints its own error and
			// returns false, so the "not a JavaScript frame" message follows it.
			if (isJavaScriptFrame()) {
				try {
					// Exceptions from either table are logged and reported instead of propagated;
					// rows already displayed stay on the output.
					printHeader(state, out, process);
					printArguments();
				} catch (Exception e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
					out.println("Error encountered : " + e.getMessage());
				}
			} else {
				out.println("Error : the address specified is not a JavaScript frame.");
			}
		}
	}

	private void parseArgs(String command, String[] args) throws CommandException {
		// Reset first so a frame from a previous invocation is never reused when this one fails.
		state = null;
		switch (args.length) {
		case 0:
			out.println("Not enough arguments");
			// Re-running the command with "?" prints its usage text.
			super.run(command, new String[] { "?" }, ctx, out);
			break;
		case 1:
			try {
				long addr = NumberUtils.toLong(args[0]);
				//This could be pointing to an already existing address in one of the thread stacks. Search to find it.
				if(!findFrame(addr)) {
					out.println("Unable to find a frame with the specified address.");
				}
			} catch (NumberUtilsException e) {
				out.println("Error : the parameter " + args[0] + " is not a valid number.");
			}
			break;
		case 2:
			try {
				long addr = NumberUtils.toLong(args[0]);
				// No check is made here that the addresses form a frame; that is left to
				// isJavaScriptFrame, and pc is NULL because no program counter is supplied.
				state = new State();
				state.fp = Address.cast(addr);
				addr = NumberUtils.toLong(args[1]);
				state.sp = Address.cast(addr);
				state.pc = Address.NULL;
			} catch (NumberUtilsException e) {
				out.println("Error : the parameter " + args[0] + " is not a valid number.");
			}
			break;
		default:
			out.println("Too many arguments");
			super.run(command, new String[] { "?" }, ctx, out);
			break;
		}
	}

	/**
	 * Returns true on the first frame whose fp equals the argument, storing that iterator's State;
	 * only fp is compared.
	 */
	private boolean findFrame(long fp) {
		try {
			for(IOSThread thread : process.getThreads()) {
				//We now have a list of threads. We'll need to check each threads stack frames and compare against that provided.
				State threadstate = new State();
				// Each walk is seeded from the thread's own base and stack pointer registers.
				threadstate.fp = Address.cast(thread.getBasePointer());
				threadstate.sp = Address.cast(thread.getStackPointer());
				/* The stack frame iterator is for JavaScript frames, where as the combined is
				 * for a mix of OS and JavaScript frames. The stack frame iterator is tried first
				 * where possible, before falling back to the combined iterator. */
				try {
					// Failures of the JavaScript-only walk are swallowed below, so the combined
					// walk still runs for the same thread.
					StackFrameIterator iterator = new StackFrameIterator(getIsolate(), threadstate);
					while(!iterator.done()) {
						if(iterator.getState().fp.getAddress() == fp) {
							state = iterator.getState();
							return true;
						}
						iterator.advance();
					}
				} catch(Exception e) {
					//Swallow and continue. In some cases we will get exceptions from these iterators.
				}
				// Unlike the first walk, exceptions here reach the outer catch and end the search
				// over all remaining threads with false.
				CombinedStackFrameIterator iterator = new CombinedStackFrameIterator(getIsolate(), thread);
				while(!iterator.done()) {
					if(iterator.getState().fp.getAddress() == fp) {
						state = iterator.getState();
						return true;
					}
					iterator.advance();
				}
			}
			return false;
		} catch(Exception e) {
			out.println("Unable to find the specified frame due to : " + e.getMessage());
			return false;
		}
	}

	/**
	 * Provide additional options if the object is in the heap where additional
	 * details can be provided.
	 * 
	 * @param ptr
	 *            the base object pointer
	 * @return A string containing additional commands to run
	 */
	private String getAdditionalOptions(AbstractPointer ptr) {
		// Values that HeapObject does not treat as heap objects get no suggestions, so the
		// argument's Value cell ends with an empty line.
		if (!HeapObject.isHeapObject(ptr)) {
			return "";
		}
		try {
			String hexaddr = ptr.getHexAddress();
			// The checks run in order: strings first, then any instance type at or above
			// FIRST_JS_OBJECT_TYPE, then fixed arrays, else a generic pair; each result is
			// newline-separated commands on the hex address.
			if (HeapObject.isString(ptr)) {
				return "!objtype " + hexaddr + "\n" + "!string " + hexaddr + "\n" + "!print " + hexaddr;
			}
			int itype = HeapObject.getInstanceType(ptr);
			if (itype >= InstanceType.FIRST_JS_OBJECT_TYPE) {
				return "!objtype " + hexaddr + "\n" + "!jsobject " + hexaddr + "\n" + "!print " + hexaddr;
			}
			HeapObjectPointer type = HeapObject.getObjectType(HeapObjectPointer.cast(ptr));
			//Array??
			if (type != null && FixedArrayBasePointer.class.isAssignableFrom(type.getClass())) {
				return "!objtype " + hexaddr + "\n" + "!array " + hexaddr + "\n" + "!print " + hexaddr;
			}
			return "!objtype " + hexaddr + "\n" + "!print " + hexaddr;
		} catch (Exception e) {
			// The error text takes the place of the commands, so one bad argument does not abort
			// the table.
			return "No further options available due to : " + e.getMessage();
		}
	}

	private boolean isJavaScriptFrame() {
		try {
			// Any computed type other than JAVA_SCRIPT causes the frame to be rejected.
			return FrameType.JAVA_SCRIPT.equals(StackFrame.ComputeType(getIsolate(), state));
		} catch (Exception e) {
			out.println("Error : unable to determine frame type at " + state.fp.getHexAddress());
			return false;
		}
	}

	@Override
	public void printHelp(PrintStream out) {
		out.println(HELP);
	}
	
	/**
	 * Static and given its state and stream explicitly; the finally block displays whatever rows
	 * were added even if a CorruptDataException escapes.
	 */
	protected static void printHeader(State state, PrintStream out, IProcess process) throws CorruptDataException {
		BasicTable table = new BasicTable(new String[] { "Item", "Value" });
		try {
			table.addRow(new Object[] { "FP", state.fp.getHexAddress() });
			// The stack pointer may be null and is then shown as "NULL".
			table.addRow(new Object[] { "SP", (state.sp == null)? "NULL" : state.sp.getHexAddress() });
			StringBuilder function = new StringBuilder();

			// Constructor-call frames are prefixed, giving for example "new Foo".
			if (JavaScriptFrame.isConstructor(state)) {
				function.append("new ");
			}

			ObjectPointer fun = ObjectPointer.cast(JavaScriptFrame.function_slot_object(state));

			// When the function slot does not hold a JSFunction, only a placeholder row is added
			// and no Script or Line rows follow.
			if (fun.IsJSFunction()) {
				JSFunctionPointer funcptr = com.ibm.j9ddr.node4.pointer.generated.v8.internal.JSFunctionPointer.cast(fun);

				SharedFunctionInfoPointer shptr = JSFunction.shared(funcptr);

				// The debug name is used first; Name is added as an alias when it is non-empty and
				// differs ignoring case, so "foo" and "bar" give "foo (aka bar)".
				ObjectPointer objptr = ObjectPointer.cast(SharedFunctionInfo.DebugName(shptr));
				String name = objptr.toString();
				function.append(name);
				objptr = ObjectPointer.cast(SharedFunctionInfo.Name(shptr));

				String actualName = objptr.toString();
				if (actualName.length() > 0 && !name.equalsIgnoreCase(actualName.toString())) {
					function.append(" (aka " + actualName + ")");
				}
				// Reached only when the "new " prefix, the debug name and the alias are all
				// absent.
				if (function.length() == 0) {
					function.append("<anonymous>");
				}
				table.addRow(new Object[] { "Function", function.toString() });

				/* Sort out the line number details */
				ObjectPointer script = ObjectPointer.cast(SharedFunctionInfo.script(shptr));
				// Script and Line rows are added only when the function's script slot holds a
				// Script object.
				if (HeapObject.IsScript(script)) {
					ScriptPointer scptr = ScriptPointer.cast(script);
					objptr = ObjectPointer.cast(Script.Name(scptr));
					table.addRow(new Object[] { "Script", objptr.toString() });

					try {
						// The function's start position is mapped to a line; -1 from getLineNumber
						// means it could not be resolved.
						int position = SharedFunctionInfo.start_position(shptr);
						int line = Script.getLineNumber(scptr, position);
						if (line == -1) {
							table.addRow(new Object[] { "Line", "<unavailable>" });
						} else {
							StringHelper.StringResult source = SharedFunctionInfo.getFullSource(shptr);
							String rowdata = line + " <unknown source>";
							// Without source, or when the line lies beyond the source's line
							// count, the row reads "<line> <unknown source>".
							if (source != null) {
								String[] lines = source.getData().split("\n");
								if (line <= lines.length) {
									rowdata = line + " [" + lines[line - 1].trim() + "]";
								}
							}
							table.addRow(new Object[] { "Line", rowdata });
						}
					} catch (Exception e) {
						// A failure resolving the line becomes a row, so the Function and Script
						// rows already added are still displayed.
						table.addRow(new Object[] { "Line", "Error : " + e.getMessage() });
					}

				}
			} else {
				table.addRow(new Object[] { "Function", "Information not available" });
			}
		} finally {
			table.displayData(out);
		}
	}
	
	private void printArguments() {
		out.println();
		int argcount = 0;
		try {
			// On corrupt data argcount stays 0, so after this error the table is empty and "No
			// arguments for this frame" is also printed.
			argcount = JavaScriptFrame.getArgumentsLength(state);
		} catch (CorruptDataException e) {
			out.println("Error : unable to determine the number of arguments for the frame.");
		}
		BasicTable table = new BasicTable(new String[] { "Index", "Argument", "Value" });

		/* Limit number of arguments to 50 */
		if (argcount > 50) {
			out.println(argcount + " arguments for this frame, displaying first 50.");
			out.println();
			// For example, 73 arguments print a notice and only indices 0 to 49 are shown.
			argcount = 50;
		}

		try {
			for (int i = 0; i < argcount; i++) {
				// Initialised to NULL so the catch below can still print an address when
				// GetParameter itself throws.
				com.ibm.j9ddr.node4.pointer.generated.v8.internal.ObjectPointer arg = com.ibm.j9ddr.node4.pointer.generated.v8.internal.ObjectPointer.NULL;
				try {
					arg = JavaScriptFrame.GetParameter(state, i);
					StringHelper.StringResult result = HeapObject.toString(arg);
					// The text is split at its first comma: "a,b,c" gives Argument "a" and Value
					// "b,c"; without a comma, the hex address fills Argument and the whole text
					// fills Value.
					int pos = result.getData().indexOf(',');
					String options = getAdditionalOptions(arg);
					if (pos == -1) {
						table.addRow(new Object[] { i, arg.getHexAddress(), result.getData() + "\n" + options });
					} else {
						String left = result.getData().substring(0, pos);
						String right = result.getData().substring(pos + 1);
						table.addRow(new Object[] { i, left, right + "\n" + options });
					}
				} catch (Exception e) {
					table.addRow(new Object[] { i, arg.getHexAddress(), e.getMessage() });
				}
			}
		} finally {
			// Done in finally so the table, or the empty notice, is printed even if an exception
			// escapes the loop.
			if (table.getNumRows() == 0) {
				out.println("No arguments for this frame");
			} else {
				table.displayData(out);
			}
		}

	}
}
