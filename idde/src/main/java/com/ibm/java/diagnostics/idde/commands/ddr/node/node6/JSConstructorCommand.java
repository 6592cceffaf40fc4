package com.ibm.java.diagnostics.idde.commands.ddr.node.node6;

import com.ibm.j9ddr.node6.helpers.HeapObject;
import com.ibm.j9ddr.node6.helpers.JSFunction;
import com.ibm.j9ddr.node6.helpers.SMI;
import com.ibm.j9ddr.node6.helpers.SharedFunctionInfo;
import com.ibm.j9ddr.node6.helpers.StringHelper;
import com.ibm.j9ddr.node6.pointer.ObjectPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.JSFunctionPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.MapPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.StringPointer;
import com.ibm.j9ddr.node6.structure.ras.GlobalConstants;
import com.ibm.j9ddr.node6.structure.ras.HeapObjectConstants;
import com.ibm.j9ddr.node6.structure.ras.MapConstants;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;

/**
 * JSConstructorCommand - implement the !jsconstructor command.
 */

@NativePlugin(version = "6", pkg = "node")
public class JSConstructorCommand extends BaseNode6Command {

    /** Help text for this command. */
    private final static String HELP = "Display information about JavaScript constructor";

    /**
     * Constructor - registers the !jsconstructor command with j9ddr.
     */
    public JSConstructorCommand() {
        addCommand("jsconstructor", "<address>", HELP);
    }

    /**
     * The field straight after the prototype slot in a Map holds either the constructor or a back
     * pointer, so its offset is kPrototypeOffset plus one pointer size.
     */
    private long kConstructorOrBackPointerOffset = MapConstants.kPrototypeOffset + GlobalConstants.kPointerSize;

    /**
     * Provide information regarding the help for this command.
     *
     * @param out the PrintStream to use when printing
     */
    @Override
    public void printHelp(final PrintStream out) {
        out.print(HELP);
    }

    /**
     * Execute the command.<br>
     *
     * The first argument is the command name.<br>
     * The second argument is the command argument list.
     * @param command The original command text
     * @param args Command options and or sub commands and parameters
     * @throws CommandException This will be caught by j9ddr
     */
    @Override
    public void subrun(String command, String[] args) throws CommandException {
        switch (args.length) {
            case 0:
                out.println("Not enough arguments");
                super.run(command, new String[] { "?" }, this.ctx, out);
                break;
            case 1:
                run(command, args);
                break;
            default:
                out.println("Too many arguments");
                super.run(command, new String[] { "?" }, this.ctx, out);
                break;
        }
    }

    /**
     * Performs the various tasks required for this command.<br>
     * This method is required to extract information about the JavaScript constructor of the object residing on heap,
     * whose address is passed. <br>
     *
     * @param command The original command text
     * @param args Command options and or sub commands and parameters
     * @throws CommandException This will be caught by j9ddr
     */
    private void run(String command, String[] args) throws CommandException {
        try {
            long address = NumberUtils.toLong(args[0]);
            HeapObjectPointer ptr = HeapObjectPointer.cast(address);
            // A zero address is silently ignored and nothing is printed.
            if (!ptr.isNull()) {
                if (HeapObject.isHeapObject(ptr)) {
                    String constr = "";
                    // The object's first field, at kMapOffset, holds its Map; the constructor is
                    // read from that Map.
                    MapPointer map = MapPointer.cast(SMI.READ_FIELD(ptr, HeapObjectConstants.kMapOffset));
                    ObjectPointer constructor = ObjectPointer.cast(map).READ_FIELD((int) kConstructorOrBackPointerOffset);
                    if (constructor != null) {
                        // The slot may hold a back pointer or some other non-function, and then
                        // constr stays empty and is reported as "<anonymous>".
                        if (constructor.IsJSFunction()) {
                            StringPointer name =
                                    SharedFunctionInfo.DebugName(JSFunction.shared(JSFunctionPointer.cast(constructor)));
                            constr = StringHelper.toString(name).getData();
                        }
                        if (constr.equals("")) {
                            // If the DebugName is empty it is an anoymous function
                            constr = "<anonymous>";
                        }
                    }
                    // When the read returns null, an empty line is printed.
                    out.println(constr);
                } else {
                    out.println("The specified address " + ptr.getHexAddress() + " does not represent an object on the heap");
                    out.println("This address can be viewed with !hexdump " + ptr.getHexAddress());
                }
            }
        } catch (NumberUtilsException e) {
            /* we will get this if the number entered by the user does not represent a valid number */
            this.out.println("Error : the parameter " + args[0] + " is not a valid number.");

        } catch (Exception e) {
            /* irrecoverable error */
            e.printStackTrace();
            // Any error other than a parse failure, including bad memory reads, is wrapped and
            // passed to the command framework.
            throw new CommandException(e); // pass down chain to let that know what happened
        }
    }
}
