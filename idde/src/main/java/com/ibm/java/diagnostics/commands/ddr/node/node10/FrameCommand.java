/*
 * Implements the frame command, which prints details of one JavaScript stack frame. The frame is
 * chosen either by a frame-pointer address that is searched for across every thread's stack, or by
 * an explicit frame and stack pointer pair. The parsed frame is held in the shared state field.
 * subrun fills it through parseArgs and checks it with isJavaScriptFrame, then printHeader and
 * printArguments read it in that order. Each argument row carries follow-up commands from
 * getAdditionalOptions so the user can inspect the value further.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node10;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.osthread.IOSThread;
import com.ibm.j9ddr.node10.helpers.HeapObject;
import com.ibm.j9ddr.node10.helpers.JSFunction;
import com.ibm.j9ddr.node10.helpers.JavaScriptFrame;
import com.ibm.j9ddr.node10.helpers.SMI;
import com.ibm.j9ddr.node10.helpers.Script;
import com.ibm.j9ddr.node10.helpers.SharedFunctionInfo;
import com.ibm.j9ddr.node10.helpers.StackFrame;
import com.ibm.j9ddr.node10.helpers.StringHelper;
import com.ibm.j9ddr.node10.pointer.AbstractPointer;
import com.ibm.j9ddr.node10.pointer.Address;
import com.ibm.j9ddr.node10.pointer.ObjectPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.CodePointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.FixedArrayBasePointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.JSFunctionPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.ScriptPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.SharedFunctionInfoPointer;
import com.ibm.j9ddr.node10.stackwalker.CombinedStackFrameIterator;
import com.ibm.j9ddr.node10.stackwalker.FrameType;
import com.ibm.j9ddr.node10.stackwalker.StackFrameIterator;
import com.ibm.j9ddr.node10.stackwalker.State;
import com.ibm.j9ddr.node10.structure.ras.SharedFunctionInfoConstants;
import com.ibm.j9ddr.node10.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.logging.Level;

/**
 *  Implementation of the frame command
 */
@NativePlugin(version="10", pkg="node")
public class FrameCommand extends BaseNode10Command {

	private static final String HELP = "Displays detailed information about a single JavaScript stack frame.";
	/**
	 * Frame under inspection, shared by every step of one invocation; null means argument parsing
	 * or the frame search failed, and subrun then prints nothing more.
	 */
	private State state;

	
	/**
	 * Constructor
	 */
	public FrameCommand() {
		super();
		// Registers the command name with its usage text; the second address is optional, which is
		// why parseArgs accepts one or two arguments.
		addCommand("frame", "<frame address> [<stack pointer address>]", HELP);
		state = null;
	}

	@Override
	public void subrun(String command, String[] args) throws CommandException {
		// parseArgs always resets state first, so a frame found by an earlier invocation is never
		// reused.
		parseArgs(command, args);
		if(state != null) {
			// Header and argument output are only attempted when the stack-frame helper classifies
			// the frame as JAVA_SCRIPT; any exception from either printer is logged and reported
			// as a single error line.
			if(isJavaScriptFrame()) {
				try {
					printHeader();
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

	/**
	 * Parses the input arguments
	 * 
	 * @param command  the command invoked
	 * @param args the arguments
	 */
	private void parseArgs(String command, String[] args) throws CommandException {
		// Cleared before any branch so that the zero-argument, too-many-argument and bad-number
		// paths all leave state null.
		state = null;
		switch(args.length) {
		case 0 :
			out.println("Not enough arguments");
			// Re-runs the command with "?" so the usage text is shown after the error.
			super.run(command, new String[] {"?"}, ctx, out);
			break;
		case 1 : 					
			try {
				long addr = NumberUtils.toLong(args[0]);
				if(!findFrame(addr)) {
					out.println("Unable to find a frame with the specified address.");
				}
			} catch (NumberUtilsException e) {
				out.println("Error : the parameter " + args[0] + " is not a valid number.");
			}
			break;
		case 2 :
			// Tracks which argument is being parsed so the error names the bad one; for "frame
			// 0x1000 zz", index is already 1 when "zz" fails, so the message quotes "zz".
			int index = 0;
			try {
				long addr = NumberUtils.toLong(args[0]);
				// With two addresses no stack walk is done; the state is built directly from the
				// given frame and stack pointers.
				state = new State();
				state.fp = Address.cast(addr);
				index = 1;
				addr = NumberUtils.toLong(args[1]);
				state.sp = Address.cast(addr);
				// No program counter is known when the addresses come from the user, so pc is set
				// to the null address.
				state.pc = Address.NULL;
			} catch (NumberUtilsException e) {
				state = null;
				out.println("Error : the parameter " + args[index] + " is not a valid number.");
			}
			break;
		default : 
			out.println("Too many arguments");
			super.run(command, new String[] {"?"}, ctx, out);
			break;
		}
	}

	/**
	 * Locates the frame on the stack with the specified address
	 * 
	 * @param fp the frame pointer
	 * @return true if the frame was found
	 */
	private boolean findFrame(long fp) {
		try {
			// Each thread is searched in turn, and the first frame whose fp equals the requested
			// address wins.
			for(IOSThread thread : process.getThreads()) {
				State threadstate = new State();
				threadstate.fp = Address.cast(thread.getBasePointer());
				threadstate.sp = Address.cast(thread.getStackPointer());
                try {
                    // First walk starts from the thread's own base and stack pointer registers;
                    // any exception it throws is swallowed so the combined walker below still gets
                    // a chance on the same thread.
                    StackFrameIterator iterator = new StackFrameIterator(getIsolate(), threadstate);
                    while (!iterator.done()) {
                        // Only the frame pointer is compared; the matching iterator state, which
                        // may carry more fields than fp and sp, becomes the command's state.
                        if (iterator.getState().fp.getAddress() == fp) {
                            state = iterator.getState();
                            return true;
                        }
                        iterator.advance();
                    }
                } catch (Exception e) {
                    // may be failure to introspect
                    // carry on and see if we can find the frame elsewhere
                }
                // Second walk over the same thread with the combined iterator; unlike the first
                // walk, an exception here ends the whole search through the outer catch.
                CombinedStackFrameIterator iterator = new CombinedStackFrameIterator(getIsolate(), thread);
                while (!iterator.done()) {
                    if (iterator.getState().fp.getAddress() == fp) {
                        state = iterator.getState();
                        return true;
                    }
                    iterator.advance();
                }
			}
			
		} catch (Exception e) {
			// Reached when thread enumeration or the combined walk fails; the method then returns
			// false, and parseArgs adds its own not-found message.
			e.printStackTrace();
			out.println("Unable to find the specified frame due to : " + e.getMessage());
		}
		return false;
	}

	/**
	 * Works out the appropriate lower level options that are valid for the
	 * address specified
	 * 
	 * @param ptr the address to find commands for
	 * @return the options to supply in the command string
	 */
	private String getAdditionalOptions(AbstractPointer ptr) {
		// Non-heap values such as small integers get no follow-up commands, so their value cell
		// ends with an empty line.
		if(!HeapObject.isHeapObject(ptr)) {
			return "";
		}
		try {
			String hexaddr = ptr.getHexAddress();
			// The string test comes before the instance-type test, so strings get !string rather
			// than !jsobject.
			if(HeapObject.isString(ptr)) {
				return "!objtype " + hexaddr + "\n!string " + hexaddr + "\n!print " + hexaddr;
			} 
			int itype = HeapObject.getInstanceType(ptr);
			// Instance types at or above the first JS object type are treated as JavaScript
			// objects and offered !jsobject.
			if(itype >= InstanceType.FIRST_JS_OBJECT_TYPE) {
				return "!objtype " + hexaddr + "\n!jsobject " + hexaddr + "\n!print " + hexaddr;
			} else {
				HeapObjectPointer type = HeapObject.getObjectType(HeapObjectPointer.cast(ptr)); 
				// Below that range, !array is offered only when the object's typed pointer class
				// is a FixedArrayBasePointer or a subclass of it.
				if(type != null && FixedArrayBasePointer.class.isAssignableFrom(type.getClass())) {
					return "!objtype " + hexaddr + "\n!array " + hexaddr + "\n!print " + hexaddr;
				}
				return "!objtype " + hexaddr + "\n!print " + hexaddr;
			} 
		} catch (Exception e) {
			// On failure the error text is returned in place of the options and so appears inside
			// the argument's value cell.
			return "No further options available due to : " + e.getMessage();
		}
	}

	/**
	 * Determines whether the frame type is JAVA_SCRIPT
	 * 
	 * @return true if the frame type is a java script frame
	 */
	private boolean isJavaScriptFrame() {
		try {
			// The frame type is computed from the isolate and the current state; on any exception
			// the frame is reported and treated as not JavaScript.
			return FrameType.JAVA_SCRIPT.equals(StackFrame.ComputeType(getIsolate(),state));
		} catch (Exception e) {
			out.println("Error : unable to determine frame type at " + state.fp.getHexAddress());
		}
		return false;
	}

	@Override
	public void printHelp(PrintStream out) {
		out.println(HELP);
	}

	/**
	 * Processes the frame to retrieve the relevant header information
	 * 
	 */
	private void printHeader() throws CorruptDataException {
		// Two-column table of frame properties; rows are added as each value is read.
		BasicTable table = new BasicTable(new String[] {"Item", "Value"});
		try {
			table.addRow(new Object[] {"FP", state.fp.getHexAddress()});
			table.addRow(new Object[] {"SP", state.sp.getHexAddress()});
			StringBuilder function = new StringBuilder();
			// Constructor frames get a "new " prefix, so for them the name buffer is never empty
			// and "<anonymous>" is never used.
			if(JavaScriptFrame.isConstructor(state)) {
				function.append("new ");
			}
			// The function slot is only decoded further when it holds a JSFunction; otherwise a
			// single "Information not available" row is shown.
			ObjectPointer fun = ObjectPointer.cast(JavaScriptFrame.function_slot_object(state));
			if(fun.IsJSFunction()) {
				JSFunctionPointer funcptr = JSFunctionPointer.cast(fun);
				SharedFunctionInfoPointer shptr = JSFunction.shared(funcptr);
				// reads the code field; fails on corrupt data before any further output
				CodePointer.cast(SMI.READ_FIELD(shptr, (int) SharedFunctionInfoConstants.kCodeOffset));
				ObjectPointer objptr = ObjectPointer.cast(SharedFunctionInfo.DebugName(shptr));
				String name = objptr.toString();
				function.append(name);
				objptr = ObjectPointer.cast(SharedFunctionInfo.Name(shptr));
				String actualName = objptr.toString();
				// The real name is appended only when it is non-empty and differs from the debug
				// name ignoring case; debug name "foo" with name "bar" gives "foo (aka bar)".
				if(actualName.length() > 0 && !name.equalsIgnoreCase(actualName.toString())) {
					function.append(" (aka " + actualName + ")");
				}
				if(function.length() == 0) {
					function.append("<anonymous>");
				}
				table.addRow(new Object[] {"Function", function.toString()});
				ObjectPointer script = ObjectPointer.cast(SharedFunctionInfo.script(shptr));
				// Script and Line rows are added only when the shared info's script field is a
				// Script object.
				if(HeapObject.IsScript(script)) {
					ScriptPointer scptr = ScriptPointer.cast(script);
					objptr = ObjectPointer.cast(Script.Name(scptr));
					table.addRow(new Object[] {"Script", objptr.toString()});
					try {
						int position = SharedFunctionInfo.start_position(shptr);
						int line = Script.getLineNumber(scptr, position);
						// A line number of -1 means the position could not be mapped to a line.
						if(line == -1) {
							table.addRow(new Object[] {"Line", "<unavailable>"});
						} else {
							StringHelper.StringResult source = SharedFunctionInfo.getFullSource(shptr);
							String rowdata = String.valueOf(line) + " <unknown source>";
							if (source != null) {
								String[] lines = source.getData().split("\n");
								if(line <= lines.length) {
									rowdata = String.valueOf(line) + " [" + lines[line - 1].trim() + "]"; 
								}
							}
							table.addRow(new Object[] {"Line", rowdata});
						}
					} catch(Exception e) {
						table.addRow(new Object[] {"Line", "Error : " + e.getMessage()});
					}
				}
			} else {
				table.addRow(new Object[] {"Function", "Information not available"});
			}
		} finally {
			// Displayed in finally so that rows gathered before a CorruptDataException are still
			// printed; the exception then reaches subrun's handler.
			table.displayData(out);
		}
	}

	/**
	 * Processes the frame to retrieve the number of arguments supplied
	 * and to then display details relating to those arguments
	 */
	private void printArguments() {
		out.println();
		// Stays 0 if the count cannot be read, which leads to the "No arguments" message.
		int argcount = 0;
		try {
			argcount = JavaScriptFrame.getArgumentsLength(state);
		} catch (CorruptDataException e) {
			out.println("Error : unable to determine the number of arguments for the frame.");
		}
		BasicTable table = new BasicTable(new String[] {"Index", "Argument", "Value"});
		// At most 50 arguments are shown; with 120 arguments, the count is printed and only
		// indices 0 to 49 are listed.
		if(argcount > 50) {
			out.println(argcount + " arguments for this frame, displaying first 50.");
			out.println();
			argcount = 50;	// truncate
		}
		try {
			for(int i = 0; i < argcount; i++) {
				// Initialised to the null pointer so the error row below still has an address to
				// print if GetParameter itself throws.
				com.ibm.j9ddr.node10.pointer.generated.v8.internal.ObjectPointer arg = com.ibm.j9ddr.node10.pointer.generated.v8.internal.ObjectPointer.NULL;
				try {
					arg = JavaScriptFrame.GetParameter(state, i);
					StringHelper.StringResult result = HeapObject.toString(arg);
					// When the string form holds a comma, the text before the first comma fills
					// the Argument column and the rest fills Value; otherwise the raw address
					// fills Argument.
					int pos = result.getData().indexOf(',');
					String options = getAdditionalOptions(arg);
					if(pos == -1) {
						table.addRow(new Object[] {i, arg.getHexAddress(), result.getData() + "\n" + options});
					} else {
						String left = result.getData().substring(0, pos);
						String right = result.getData().substring(pos+1);
						table.addRow(new Object[] {i, left, right + "\n" + options});
					}
				} catch (Exception e) {
					// A failure on one argument becomes an error row for that index, and the loop
					// continues with the next argument.
					table.addRow(new Object[] {i, arg.getHexAddress(), e.getMessage()});
				}
			}
		} finally {
			// The table is empty only when no argument row was added, for example when the count
			// was 0.
			if(table.getNumRows() == 0) {
				out.println("No arguments for this frame");
			} else {
				table.displayData(out);
			}
		}
	}
}
