/*
 * Walks the isolate's V8 heap, counts JavaScript function objects per SharedFunctionInfoPointer,
 * and prints a table of the shared functions that have more than one function object, largest
 * count first. Each map value is a two-element string list: index 0 holds the count as decimal
 * text and index 1 the hex address of the first function object seen for that key. After counting,
 * the entries with a count above one are copied out, sorted by descending count, and put into a
 * LinkedHashMap so that the later name and script lookups keep that order. Heap-walk warnings are
 * printed just before the table.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node6;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.node6.helpers.HeapObject;
import com.ibm.j9ddr.node6.helpers.JSFunction;
import com.ibm.j9ddr.node6.helpers.Script;
import com.ibm.j9ddr.node6.helpers.SharedFunctionInfo;
import com.ibm.j9ddr.node6.helpers.StringHelper;
import com.ibm.j9ddr.node6.iterators.HeapIterator;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.JSFunctionPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.ObjectPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.ScriptPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.SharedFunctionInfoPointer;
import com.ibm.j9ddr.node6.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * JSClosuresCommand - implement the !jsclosures command.
 */
@NativePlugin(version = "6", pkg = "node")
public class JSClosuresCommand extends BaseNode6Command {

    /** Help text for !jsclosures. */
    private static final String HELP = "Display information about which functions have closures created";

    /** Heap iterator instance */
    private HeapIterator walker;

    /**
     * Constructor - registers the !jsclosures command with j9ddr.
     */
    public JSClosuresCommand() {
        // The usage string is empty because subrun never reads its args.
        addCommand("jsclosures", "", HELP);
    }

    /**
     * Displays functions with more than one closure, grouped by their SharedFunctionInfoPointer
     * and sorted by closure count in descending order
     *
     * @param command
     *            the command
     * @param args
     *            the command arguments
     */
    @Override
    public void subrun(String command, String[] args) throws CommandException {
        try {
            BasicTable table = new BasicTable(new String[] { "Representative Object Address", "Num Closures",
                    "Function Name", "Location" });
            table.setColProperties(new int[] { 1, 2, 1, 1 });
            // Function objects whose shared info pointers compare equal as keys are counted
            // together, so each key stands for one source function however many closures exist.
            HashMap<SharedFunctionInfoPointer, List<String>> allFunctions = new HashMap<SharedFunctionInfoPointer, List<String>>();
            ObjectPointer file;
            /* iterate through all the JS objects and get the pointer count for each function */
            IsolatePointer isolate = this.getIsolate();
            // The walker is kept in a field so its GC and warning flags can be read after the
            // table is built, at the end of subrun.
            walker = new HeapIterator(isolate.heap_());
            walker.init();
            HeapObjectPointer object = null;
            // The walk ends when next returns a null pointer rather than by a separate has-next
            // check.
            while (true) {
                object = walker.next();
                if (object.isNull()) {
                    break;
                }
                int itype = com.ibm.j9ddr.node6.helpers.HeapObject.getInstanceType(object);
                // Only objects whose instance type is exactly JS_FUNCTION_TYPE are counted; every
                // other heap object is passed over.
                if (itype == InstanceType.JS_FUNCTION_TYPE) { // we've got a js function
                    HeapObjectPointer ptr = HeapObjectPointer.cast(object);
                    JSFunctionPointer jfunptr = JSFunctionPointer.cast(ptr);
                    SharedFunctionInfoPointer shptr = JSFunction.shared(jfunptr);
                    // The list is rebuilt with the count plus one and the same address, so the
                    // representative object stays the first one the walk met; for example ["2",
                    // addr] becomes ["3", addr].
                    if (allFunctions.containsKey(shptr)) { // existing function so increment closure count
                        List<String> values = allFunctions.get(shptr);
                        String newCountValue = Integer.parseInt(values.get(0)) + 1 + "";
                        String objectPointer = values.get(1);
                        List<String> newValues = new ArrayList<String>();
                        newValues.add(0, newCountValue);
                        newValues.add(1, objectPointer);
                        allFunctions.put(shptr, newValues);
                    } else {
                        List<String> newValues = new ArrayList<String>();
                        // First sighting of this shared info: the count starts at "1" and this
                        // function object becomes the representative shown later.
                        newValues.add(0, "1");
                        newValues.add(1, ptr.getHexAddress().toString());
                        allFunctions.put(shptr, newValues);
                    }
                }
            }
            HashMap<SharedFunctionInfoPointer, List<String>> allClosures = new HashMap<SharedFunctionInfoPointer, List<String>>();
            /* Keep only functions with more than one closure and sort them in descending order */
            for (Map.Entry<SharedFunctionInfoPointer, List<String>> func : allFunctions.entrySet()) {
                List<String> value = func.getValue();
                Integer count = Integer.parseInt(value.get(0));
                // A count of exactly one means the function has a single function object, so it is
                // left out of the report.
                if (count > 1) {
                    allClosures.put(func.getKey(), value);
                }
            }
            List<Map.Entry<SharedFunctionInfoPointer, List<String>>> list = new LinkedList<Map.Entry<SharedFunctionInfoPointer, List<String>>>(
                    allClosures.entrySet());
            // Comparing count2 to count1 reverses the natural order, so counts 2, 5 and 3 come out
            // as 5, 3, 2; entries with equal counts keep whatever order the HashMap gave them.
            Collections.sort(list, new Comparator<Map.Entry<SharedFunctionInfoPointer, List<String>>>() {
                @Override
                public int compare(Map.Entry<SharedFunctionInfoPointer, List<String>> value1,
                        Map.Entry<SharedFunctionInfoPointer, List<String>> value2) {
                    Integer count2 = Integer.parseInt(value2.getValue().get(0));
                    Integer count1 = Integer.parseInt(value1.getValue().get(0));
                    return (count2.compareTo(count1));
                }
            });
            // LinkedHashMap keeps insertion order, which here is the sorted order from the list.
            Map<SharedFunctionInfoPointer, List<String>> closuresDesc = new LinkedHashMap<SharedFunctionInfoPointer, List<String>>();
            for (Iterator<Map.Entry<SharedFunctionInfoPointer, List<String>>> it = list.iterator(); it.hasNext();) {
                Map.Entry<SharedFunctionInfoPointer, List<String>> entry = it.next();
                closuresDesc.put(entry.getKey(), entry.getValue());
            }
            /* fill the table with closures metadata */
            for (Map.Entry<SharedFunctionInfoPointer, List<String>> entry : closuresDesc.entrySet()) {
                SharedFunctionInfoPointer shptr = entry.getKey();
                String objectPointer = entry.getValue().get(1);
                String name;
                String functionLocation;
                try {
                    // An empty debug name is shown as "<anonymous>".
                    name = StringHelper.toString(SharedFunctionInfo.DebugName(shptr)).toString();
                    /* if the Debug name is empty, it is an anoymous function */
                    if (name.isEmpty()) {
                        name = "<anonymous>";
                    }
                    ScriptPointer scptr = ScriptPointer.cast(SharedFunctionInfo.script(shptr));
                    file = Script.Name(scptr);
                    StringHelper.StringResult src = StringHelper.toString(HeapObjectPointer.cast(file));
                    String fileName = src.getData();
                    int position = SharedFunctionInfo.start_position(shptr);
                    if (position > 0) {
                        functionLocation = fileName + " at position: " + position;
                        int line = Script.getLineNumber(scptr, position);
                        if (line != -1) {
                            functionLocation += ", line " + line;
                        }
                    } else {
                        functionLocation = fileName;
                    }
                } catch (MemoryFault fault) {
                    /* catch memory faults and display as unavailable rather than fail the whole command */
                    name = "<unavailable>";
                    String fileName = name;
                    functionLocation = name;
                }
                // The first column is a ready-to-type !jsobject command for the representative
                // function object.
                table.addRow(new Object[] { "!jsobject " + objectPointer, entry.getValue().get(0), name, functionLocation });
            }
            // The walker's flags are reported before the table so the reader knows the counts may
            // be incomplete.
            if (walker.isInGC()) {
                this.out.println("Warning : some objects were skipped as it looks like GC was running");
            }
            if (walker.hasWarning()) {
                this.out.println("Warning : not all heap objects were able to be walked due to missing or corrupt data");
                this.out.println();
            }
            table.displayData(this.out);
        } catch (CorruptDataException e) {
            e.printStackTrace();
            throw new CommandException(e);
        } catch (IsolateNotFoundException e) {
            e.printStackTrace();
            throw new CommandException(e);
        }
    }

    /**
     * Display the help text for this command.
     *
     * @param out
     *            output stream
     */
    @Override
    public void printHelp(final PrintStream out) {
        // Prints only the one-line help text.
        out.println(HELP);
    }

}
