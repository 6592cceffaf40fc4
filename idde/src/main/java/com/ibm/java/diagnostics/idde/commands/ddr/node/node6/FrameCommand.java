package com.ibm.java.diagnostics.idde.commands.ddr.node.node6;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.memory.IProcess;
import com.ibm.j9ddr.corereaders.osthread.IOSThread;
import com.ibm.j9ddr.node6.helpers.HeapObject;
import com.ibm.j9ddr.node6.helpers.JSFunction;
import com.ibm.j9ddr.node6.helpers.JavaScriptFrame;
import com.ibm.j9ddr.node6.helpers.Script;
import com.ibm.j9ddr.node6.helpers.SharedFunctionInfo;
import com.ibm.j9ddr.node6.helpers.StackFrame;
import com.ibm.j9ddr.node6.helpers.StringHelper;
import com.ibm.j9ddr.node6.pointer.AbstractPointer;
import com.ibm.j9ddr.node6.pointer.Address;
import com.ibm.j9ddr.node6.pointer.ObjectPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.FixedArrayBasePointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.JSFunctionPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.ScriptPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.SharedFunctionInfoPointer;
import com.ibm.j9ddr.node6.stackwalker.CombinedStackFrameIterator;
import com.ibm.j9ddr.node6.stackwalker.FrameType;
import com.ibm.j9ddr.node6.stackwalker.StackFrameIterator;
import com.ibm.j9ddr.node6.stackwalker.State;
import com.ibm.j9ddr.node6.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.logging.Level;

/**
 * FrameCommand - implement the !frame command.
 */
@NativePlugin(version = "6", pkg = "node")
public class FrameCommand extends BaseNode6Command {

    /** Help text for !frame. */
    private static final String HELP = "Displays detailed information about a single JavaScript stack frame.";

    /** State holding the fp and sp of the frame if provided on the command line. */
    private State state;

    /**
     * Constructor - registers the !frame command with j9ddr.
     */
    public FrameCommand() {
        addCommand("frame", "<frame address> [<stack pointer address>]", HELP);
        this.state = null;
    }

    /**
     * Execute the command. Parses the frame address arguments and, if they identify a
     * JavaScript frame, prints the frame header and its arguments.
     * @param command The original command text
     * @param args Command options and or sub commands and parameters
     * @throws CommandException This will be caught by j9ddr
     */
    @Override
    public void subrun(String command, String[] args) throws CommandException {
        this.parseArgs(command, args);
        if (this.state != null) {
            if (this.isJavaScriptFrame()) {
                try {
                    printHeader(this.state, this.out, this.process);
                    printArguments();
                } catch (Exception e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                    this.out.println("Error encountered : " + e.getMessage());
                }
            } else {
                this.out.println("Error : the address specified is not a JavaScript frame.");
            }
        }
    }

    /**
     * Parse command arguments. If only a frame address is provided, search for it in the given process.
     * If both frame and stack pointer addresses are provided, set the state from the supplied values.
     * @param command The original command text
     * @param args Command options and or sub commands and parameters
     * @throws CommandException This will be caught by j9ddr
     */
    private void parseArgs(String command, String[] args) throws CommandException {

        this.state = null;
        long addr = 0;
        // Clears any state left by a previous invocation, so a failed parse leaves state null and
        // subrun prints nothing further.
        switch (args.length) {

            case 0:
                this.out.println("Not enough arguments");
                // Re-runs the command framework with "?" so the usage line registered in the
                // constructor is printed.
                super.run(command, new String[]{"?"}, this.ctx, this.out);
                break;
            case 1:
                try {
                    addr = NumberUtils.toLong(args[0]);
                    // A single address must be an existing frame fp on some thread; findFrame
                    // fills state only on a match, otherwise state stays null.
                    if (!findFrame(addr)) {
                        this.out.println("Unable to find a frame with the specified address.");
                    }
                } catch (NumberUtilsException nue) {
                    this.out.println("Error : the parameter " + args[0] + " is not a valid number.");
                }
                break;
            case 2:
                try {
                    // the first parameter is the frame address
                    addr = NumberUtils.toLong(args[0]);
                    // State is created before the second number is parsed, so a bad stack address
                    // leaves a state holding only fp; subrun will still try to use it.
                    this.state = new State();
                    this.state.fp = Address.cast(addr);
                    // the second parameter is the stack address
                    addr = NumberUtils.toLong(args[1]);
                    this.state.sp = Address.cast(addr);
                    // nothing can be worked out with the program counter .. yet
                    this.state.pc = Address.NULL;
                } catch (NumberUtilsException nue) {
                    // This message always names the first argument, even when it is the second
                    // argument that failed to parse.
                    this.out.println("Error : the parameter " + args[0] + " is not a valid number.");
                }
                break;
            default:
                this.out.println("Too many arguments");
                // Three or more arguments are rejected here and state stays null.
                super.run(command, new String[]{"?"}, this.ctx, this.out);
        }
    }

    /**
     * Find the frame with the supplied address look through all of the stack frames on all of the threads
     * for a frame with the address specified by the fp parameter. If the address is found, update the
     * iteration state and return true, otherwise the iteration state will not be changed and the method
     * will return false.
     *
     * @param fp
     *            The frame address to look for, as a long
     * @return true if a frame with the supplied address was found.
     */
    private boolean findFrame(long fp) {

        try {
            for (IOSThread thread : this.process.getThreads()) {
                // Each thread is searched independently; the first frame whose fp equals the
                // requested address wins, so threads earlier in getThreads() take priority.
                State threadstate = StackTraceCommand.getThreadState(this.process, thread.getThreadId());

                try {
                    // try to search the node stack traces first for a js frame with the address
                    StackFrameIterator iterator = new StackFrameIterator(this.getIsolate(), threadstate);
                    while (!iterator.done()) {
                        if (iterator.getState().fp.getAddress() == fp) {
                            this.state = iterator.getState();
                            return true;
                        }
                        iterator.advance();
                    }

                } catch (Exception e) {
                    // swallow any errors here, if the thread is not a v8 thread, this walk is likely to fail.
                }

                // if nothing found so far, search the non node stack traces
                CombinedStackFrameIterator iterator = new CombinedStackFrameIterator(this.getIsolate(), thread);
                while (!iterator.done()) {
                    if (iterator.getState().fp.getAddress() == fp) {
                        this.state = iterator.getState();
                        return true;
                    }
                    iterator.advance();
                }
            }
        } catch (Exception e) {
            // Any failure outside the per-thread V8 walk aborts the search; state keeps whatever
            // it held, which is null after parseArgs.
            this.out.println("Unable to find the specified frame due to : " + e.getMessage());
            return false;
        }

        return false;
    }

    /**
     * Obtains additional JavaScript options based on the passed in address. The options
     * will differ based on characteristics of the object that was passed in. <br>
     *
     * eg <br>
     * the object is a string <br>
     * <code>!string [address]  - for displaying actual text<br>
     * !print [address] - for displaying JavaScript values</code>
     * <br>
     * the object is not a string
     * <code>!jsobject [address] - for displaying a representation of the object<br>
     * !print [address] - for displaying JavaScript values</code>
     *
     * @param ptr the object pointer
     * @return string containing what options are available to be run on the object specified
     * in the ptr parameter. has an empty string as default if a valid object pointer was not
     * provided.
     */
    private String getAdditionalOptions(AbstractPointer ptr) {
        // Non-heap values such as small integers get no follow-up commands.
        if (HeapObject.isHeapObject(ptr) == false) {
            return "";
        }

        try {
            String hexaddr = ptr.getHexAddress();
            if (HeapObject.isString(ptr)) {
                return "!objtype " + hexaddr + "\n" + "!string " + hexaddr + "\n" + "!print " + hexaddr;
            } else {
                int itype = HeapObject.getInstanceType(ptr);
                // Instance types at or above FIRST_JS_OBJECT_TYPE are JS objects and can be shown
                // with !jsobject.
                if (itype >= InstanceType.FIRST_JS_OBJECT_TYPE) {
                    return "!objtype " + hexaddr + "\n" + "!jsobject " + hexaddr + "\n" + "!print " + hexaddr;
                } else {
                    HeapObjectPointer type = com.ibm.j9ddr.node6.helpers.HeapObject.getObjectType(HeapObjectPointer.cast(ptr));
                    // Only heap types that resolve to a FixedArrayBasePointer subclass are offered
                    // !array.
                    if(type != null && FixedArrayBasePointer.class.isAssignableFrom(type.getClass())) {
                        return "!objtype " + hexaddr + "\n" + "!array " + hexaddr+ "\n" + "!print " + hexaddr;
                    }
                    else {
                        return "!objtype " + hexaddr + "\n" + "!print " + hexaddr;
                    }
                }
            }
        } catch (Exception e) {
            // The error text is returned in place of the options and is printed in the argument's
            // value cell.
            return "No further options available due to : " + e.getMessage();
        }

    }

    /**
     * Checks whether the frame is a js frame
     * @return true if the frame is determined to be a js frame.
     */
    private boolean isJavaScriptFrame() {

        // check the frame type
        try {
            // Only frames computed as JAVA_SCRIPT are printed; an error while computing the type
            // is reported and treated as "not JavaScript".
            return FrameType.JAVA_SCRIPT.equals(StackFrame.ComputeType(this.getIsolate(), this.state));
        } catch (Exception e) {
            this.out.println("Error : unable to determine frame type at " + this.state.fp.getHexAddress());
        }
        return false;
    }

    @Override
    public void printHelp(final PrintStream out) {
        out.println(FrameCommand.HELP);
    }

    /**
     * Displays information about a javascript function.
     *
     * @param state
     *            the state of the frame to display the header for
     * @param out
     *            where to print the data to
     * @param process
     *            the address space the address is valid in
     *
     * @throws CorruptDataException
     */
    protected static void printHeader(State state, PrintStream out, IProcess process) throws CorruptDataException {

        // we pass in out so we can print to a PrintStream that could be passed in from other commands
        BasicTable table = new BasicTable(new String[] { "Item", "Value" });

        try {
            table.addRow(new Object[] { "FP", state.fp.getHexAddress() });
            // sp may be null when the state came from an iterator, so it is shown as "NULL" rather
            // than dereferenced.
            table.addRow(new Object[] { "SP", (state.sp == null) ? "NULL" : state.sp.getHexAddress() });

            StringBuilder function = new StringBuilder();

            // Constructor calls are prefixed with "new", so the anonymous check below only sees
            // names with no prefix.
            if (JavaScriptFrame.isConstructor(state)) {
                function.append("new ");
            }
            ObjectPointer fun = ObjectPointer.cast(JavaScriptFrame.function_slot_object(state));
            if (fun.IsJSFunction()) {
                JSFunctionPointer funcptr = JSFunctionPointer.cast(fun);
                SharedFunctionInfoPointer shptr = JSFunction.shared(funcptr);
                ObjectPointer objptr = ObjectPointer.cast(SharedFunctionInfo.DebugName(shptr));
                String name = objptr.toString();
                function.append(name);
                objptr = ObjectPointer.cast(SharedFunctionInfo.Name(shptr));
                String actualName = objptr.toString();
                // The Name is shown only when it is non-empty and differs from DebugName ignoring
                // case, e.g. "foo (aka bar)".
                if (actualName.length() > 0 && !name.equalsIgnoreCase(actualName.toString())) {
                    function.append(" (aka " + actualName + ")");
                }

                // When this is a constructor call the builder already holds "new ", so
                // "<anonymous>" is only used for plain calls.
                if (function.length() == 0) {
                    // If the DebugName is empty it is an anoymous function
                    function.append("<anonymous>");
                }
                table.addRow(new Object[] { "Function", function.toString() });

                ObjectPointer script = ObjectPointer.cast(SharedFunctionInfo.script(shptr));

                // Script and line rows are added only when the script slot really holds a Script.
                if (HeapObject.IsScript(script)) {
                    ScriptPointer scptr = ScriptPointer.cast(script);
                    objptr = ObjectPointer.cast(Script.Name(scptr));
                    table.addRow(new Object[] { "Script", objptr.toString() });

                    // Find out what line we are on
                    try {
                        int position = SharedFunctionInfo.start_position(shptr);
                        int line = Script.getLineNumber(scptr, position);
                        // getLineNumber returns -1 when the position cannot be mapped to a line.
                        if(line == -1) {
                        	table.addRow(new Object[] {"Line", "<unavailable>"});
                        }
                        else {
                        	 /* get the line text if possible */
                            StringHelper.StringResult source = SharedFunctionInfo.getFullSource(shptr);
                            String rowdata = line + " <unknown source>";
                            if (source != null) {
                                String[] lines = source.getData().split("\n");
                                // Lines are 1-based, so line N is lines[N-1]; e.g. line 3 of a
                                // 5-line source reads lines[2]. A line past the end keeps
                                // "<unknown source>".
                                if (line <= lines.length) {
                                    rowdata = line + " [" + lines[line - 1].trim() + "]";
                                }
                            }
                            table.addRow(new Object[] { "Line", rowdata });
                        }
                    } catch (Exception e) {
                        // A failure finding the line only affects this row; the rest of the header
                        // is still printed.
                        table.addRow(new Object[] { "Line", "Error : " + e.getMessage() });
                    }
                }
            } else {
                table.addRow(new Object[] { "Function", "Information not available" });
            }
        } finally {
            // The table is printed in finally so rows gathered before a CorruptDataException are
            // still shown before the exception propagates.
            table.displayData(out);
        }
    }

    /**
     * Displays details of the arguments for the frame
     */
    private void printArguments() {

        this.out.println();

        int argcount = 0;

        try {
            // If the count cannot be read it stays 0 and the table reports no arguments.
            argcount = JavaScriptFrame.getArgumentsLength(this.state);
        } catch (CorruptDataException e) {
            this.out.println("Error : unable to determine the number of arguments for the frame.");
        }

        BasicTable table = new BasicTable(new String[] { "Index", "Argument", "Value" });

        // Output is capped at 50 arguments, e.g. 120 arguments prints a notice and rows for
        // indices 0 to 49.
        if (argcount > 50) {
            this.out.println(argcount + " arguments for this frame, displaying first 50.");
            this.out.println();
            argcount = 50;
        }

        try {
            for (int i = 0; i < argcount; ++i) {
                // Starts as NULL so the catch below can still print an address when GetParameter
                // itself throws.
                com.ibm.j9ddr.node6.pointer.generated.v8.internal.ObjectPointer arg = com.ibm.j9ddr.node6.pointer.generated.v8.internal.ObjectPointer.NULL;
                try {
                    arg = JavaScriptFrame.GetParameter(this.state, i);
                    StringHelper.StringResult result = HeapObject.toString(arg);
                    // A comma in the printed value splits it into a description for the Argument
                    // column and the remainder for Value; without one the raw address is used.
                    int pos = result.getData().indexOf(',');
                    String options = "";
                    options = getAdditionalOptions(arg);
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
            // Prints either the table or a "No arguments" message, even when argument processing
            // throws.
            if (table.getNumRows() == 0) {
                this.out.println("No arguments for this frame");
            } else {
                table.displayData(this.out);
            }
        }
    }

}
