/*
 * Implements the "objtype" command, which prints a name for the V8 instance type of the heap
 * object at a given address. subrun accepts exactly one argument, parses it as a number and passes
 * it to showObject; any other argument count prints a message and the help text. showObject looks
 * the type up in HeapObject's instance-type table and, when it has no entry, falls back to string
 * representation tags.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node6;

import com.ibm.j9ddr.node6.helpers.FormattingUtils;
import com.ibm.j9ddr.node6.helpers.HeapObject;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node6.structure.ras.ObjectConstants;
import com.ibm.j9ddr.node6.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.node6.structure.v8.internal.StringRepresentationTag;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.logging.Level;

/**
 * A command to return the object type for a specified address
 */
@SuppressWarnings("rawtypes")
@NativePlugin(version = "6", pkg = "node")
public class ObjTypeCommand extends BaseNode6Command {
    
    private final String help;
    private final static String CMD = "objtype";
    
    public ObjTypeCommand() {
        help = "Show the type of object on the heap for the specified address";
        // Registers the command with "<address>" as its argument syntax.
        this.addCommand(CMD, "<address>", this.help);
    }

    
    @Override
    public void subrun(String command, String[] args) throws CommandException {
        switch(args.length) {
        case 1:  {
            try{
                // A value that cannot be parsed produces an error message rather than an
                // exception.
                long addr = NumberUtils.toLong(args[0]);
                showObject(addr, this.out);
            }catch(NumberUtilsException e) {
                out.println("Error : the parameter " + args[0] + " is not a valid number.");
            }
            break;
        }
        default: {
            out.println("Invalid number of arguments");
            // Re-dispatches the command through the base class with the single argument "?".
            super.run(command, new String[]{"?"}, ctx, out);
            break;
        }
        }
    }
    
    private void showObject(long address, PrintStream out) throws CommandException  {
        try {
            HeapObjectPointer ptr = HeapObjectPointer.cast(address);
            if (HeapObject.isHeapObject(ptr)) {
                // This raw type value is both the lookup key and the input to the string tag
                // checks below.
                long type = HeapObject.getInstanceType(ptr);
                @SuppressWarnings("unchecked")
                String theType = (String) HeapObject.getInstanceTypes().get(type);
                if (theType == null) {
                    /*
                     * This may not be a "real" type, so fall back to the string representation tags
                     */
                    if ((type & ObjectConstants.kStringRepresentationMask) == StringRepresentationTag.kConsStringTag) {
                        theType = "Concatenated String";
                    } else if (type < InstanceType.FIRST_NONSTRING_TYPE){
                        theType ="String";
                    }
                }
                if (theType == null) {
                    // Still unknown after the fallbacks, so only the raw type is printed in hex.
                    out.println("The object has type "+ FormattingUtils.toHexStringAddr(type) + ", but this was not recognised");
                } else {
                    out.println("The type of object at "+FormattingUtils.toHexStringAddr(address)+" is "+theType);
                }
                out.println("\nTo see all the known object types : !objtypes summary");
            } else {
                out.println(FormattingUtils.toHexStringAddr(address) + " is not a valid object address");
            }//end else
        } catch(Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CommandException(e);
        }//end catch
    }
    
    @Override
    public void printHelp(PrintStream out) {
        out.println(this.help);
    }
}
