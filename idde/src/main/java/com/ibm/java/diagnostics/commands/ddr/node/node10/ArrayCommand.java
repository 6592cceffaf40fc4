/*
 * Provides the "array" command for Node 10 dumps, which takes one address and prints the fixed
 * array there. subrun checks the argument count and parses the address. showArray confirms that
 * the address is a V8 heap object before formatting it with FixedArrayBase. A memory fault prints
 * a note that the address is not in the core file, while any other exception is logged as severe
 * and rethrown as a CommandException.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node10;

import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.node10.helpers.FixedArrayBase;
import com.ibm.j9ddr.node10.helpers.HeapObject;
import com.ibm.j9ddr.node10.helpers.StringHelper;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.logging.Level;

@NativePlugin(version = "10", pkg = "node")
public class ArrayCommand extends BaseNode10Command {

    private static final String CMD = "array";

    private final String help = "Display the elements of a fixed array at the specified address";

    public ArrayCommand() {
        addCommand(CMD, "<address>", help);
    }

    @Override
    public void subrun(String command, String[] args) throws CommandException {
        switch (args.length) {
            case 0:
                out.println("Not enough arguments");
                // Passes "?" to the inherited run so that usage is printed after the
                // argument-count error; the same happens for too many arguments.
                super.run(command, new String[] { "?" }, ctx, out);
                return;
            case 1:
                try {
                    long address = NumberUtils.toLong(args[0]);
                    showArray(address, out);
                } catch (NumberUtilsException e) {
                    // A bad number prints an error and returns without throwing.
                    out.println(new StringBuilder("Error : the parameter ").append(args[0]).append(" is not a valid number.").toString());
                }
                return;
            default:
                out.println("Too many arguments");
                super.run(command, new String[] { "?" }, ctx, out);
                return;
        }
    }

    private void showArray(long address, PrintStream out) throws CommandException {
        try {
            HeapObjectPointer ptr = HeapObjectPointer.cast(address);
            if (!HeapObject.isHeapObject(ptr)) {
                out.println(new StringBuilder(String.valueOf(NumberUtils.toHexString(address))).append(" is not a valid object address").toString());
                return;
            }

            // The pointer is replaced by what HeapObject.getObjectType returns, and that value is
            // what FixedArrayBase.print formats.
            ptr = HeapObject.getObjectType(ptr);

            StringHelper.StringResult result = FixedArrayBase.print(ptr);

            out.print(result);
        } catch (MemoryFault fault) {
            // The text is printed without a trailing newline.
            out.print(new StringHelper.StringResult(new StringBuilder("Unable to print array at ").append(NumberUtils.toHexString(address)).toString())
                    + " as it is located at a memory address not available in the core file.");
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CommandException(e);
        }
    }

    @Override
    public void printHelp(PrintStream out) {
        out.println(help);
    }

}
