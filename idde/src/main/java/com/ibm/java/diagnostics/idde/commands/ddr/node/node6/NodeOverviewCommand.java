/*
 * Implements the "nodeoverview" command, which reads a Node core dump and prints summary tables
 * about the running process. subrun walks the point-of-interest list to locate the JavaScript
 * process object through getProcessObject and reads its property map. Each property value is
 * turned into text by getContent; propertyIsDouble picks out values that are already numbers. The
 * tables cover the version, paths and arguments, dependency versions, features, the isolate heap's
 * GC count and the loaded modules.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node6;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.node6.helpers.FixedArray;
import com.ibm.j9ddr.node6.helpers.FixedArrayBase;
import com.ibm.j9ddr.node6.helpers.HeapObject;
import com.ibm.j9ddr.node6.helpers.InstanceType;
import com.ibm.j9ddr.node6.helpers.JSObject;
import com.ibm.j9ddr.node6.helpers.SMI;
import com.ibm.j9ddr.node6.helpers.StringHelper;
import com.ibm.j9ddr.node6.j9.DataType;
import com.ibm.j9ddr.node6.pointer.VoidPointer;
import com.ibm.j9ddr.node6.pointer.generated.J9RASPointer;
import com.ibm.j9ddr.node6.pointer.generated.ras.POIListEntryPointer;
import com.ibm.j9ddr.node6.pointer.generated.ras.POIListPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.FixedArrayPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.Handle__Hv8__Ainternal__AObject__IPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.HeapPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.JSObjectPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.ObjectPointer;
import com.ibm.j9ddr.node6.structure.NodeVersionConstants;
import com.ibm.j9ddr.node6.structure.ras.JSObjectConstants;
import com.ibm.j9ddr.node6.structure.ras.PointOfInterest;
import com.ibm.j9ddr.node6.types.U32;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.Map;
import java.util.logging.Level;

/**
 * An overall summary of Node contents
 */
@NativePlugin(version = "6", pkg = "node")
public class NodeOverviewCommand extends BaseNode6Command {
    
    private static final String HELP = "Displays an overview of Node information including version";

    public NodeOverviewCommand() {
        // Registers the command name with an empty argument syntax, so the command takes no
        // arguments.
        addCommand("nodeoverview", "", HELP);
    }
    @Override
    public void printHelp(PrintStream out) {
        out.println(HELP);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void subrun(String name, String [] args) throws CommandException {

        // All output is gathered here and printed once at the end; a corrupt-data exception
        // part way through prints what was gathered so far.
        StringHelper.StringResult result = new StringHelper.StringResult();

        try {
            J9RASPointer ras = DataType.getJ9RASPointer();
            POIListPointer list = POIListPointer.cast(ras.poilist().longValue());
            // The walk starts at the tail and follows next links, so count is the entry's position
            // counted from the tail.
            POIListEntryPointer entry = list.tail();

            int count = 0;
            ObjectPointer processObject = null;

            // the second entry from the tail holds the process object
            while (entry.notNull()) {
                // The post-increment compares before adding one, so the first entry (0) is skipped
                // and the second (1) is used; the loop still runs to the end of the list.
                if ((count++) == 1) {
                    processObject = getProcessObject(entry);
                }
                entry = entry.next();
            }
            
            // Properties are read only when the process object is a JS object; otherwise nothing
            // is added and the printed result is empty.
            if (HeapObject.IsJSObject(HeapObjectPointer.cast(processObject))) {
                JSObjectPointer jsobjectPtr = JSObjectPointer.cast(processObject);
                // Property values are cast to ObjectPointer when read below; a key with no
                // property yields null, which getContent turns into an empty cell.
                Map<String,Object> opmap = JSObject.getProperties(jsobjectPtr);

                /** Print a template for the columns */
                BasicTable propertyTable = new BasicTable("Node Property", "Value");
                // The version row joins the three build constants as major.minor.patch, for
                // example 6, 9 and 1 give "6.9.1"; the pid row is added only when the property
                // exists and is decoded as a small integer.
                propertyTable.setColProperties(new int[] { 1, 1 });

                // Version
                propertyTable.addRow("Node version", (new StringBuilder().append(
                        NodeVersionConstants.NODE_MAJOR_VERSION).append(".").append(NodeVersionConstants.NODE_MINOR_VERSION)
                        .append(".").append(NodeVersionConstants.NODE_PATCH_VERSION)).toString());
                // Exec path
                propertyTable.addRow("Path to executable", getContent((ObjectPointer) opmap.get("execPath")));
                // arch
                propertyTable.addRow("Architecture", getContent((ObjectPointer) opmap.get("arch")));
                // platform
                propertyTable.addRow("Platform", getContent((ObjectPointer) opmap.get("platform")));
                // command line argument array
                propertyTable.addRow("Command Line Arguments", getContent((ObjectPointer) opmap.get("argv")));
                // command line execution arguments
                propertyTable.addRow("Execution Arguments", getContent((ObjectPointer) opmap.get("execArgv")));
                // pid
                if (opmap.get("pid") != null)
                    propertyTable.addRow("Process ID", SMI.ToInt((ObjectPointer) opmap.get("pid")));
                result.appendDataln(propertyTable.toString());

                BasicTable packagesTable = new BasicTable("Dependency", "Version");
                packagesTable.setColProperties(new int[] { 1, 1 });

                ObjectPointer versionsPtr = (ObjectPointer) opmap.get("versions");
                // When there is no versions property, the whole dependency table is left out.
                if (versionsPtr != null) {
                    JSObjectPointer versionsJSObject = JSObjectPointer.cast(versionsPtr);
                    // A value whose text parses as a number is added as it stands; any other value
                    // is treated as a heap object and formatted by getContent.
                    Map<String,Object> versionsMap = JSObject.getFastProperties(versionsJSObject);
                    for (String key : versionsMap.keySet()) {
                        if (propertyIsDouble(versionsMap, key)) {
                            packagesTable.addRow(key, versionsMap.get(key));
                        } else {
                            packagesTable.addRow(key, getContent((ObjectPointer) versionsMap.get(key)));
                        }
                    }
                    result.appendDataln(packagesTable.toString());
                }

                BasicTable featuresTable = new BasicTable("Feature", "Value");
                featuresTable.setColProperties(new int[] { 1, 1 });

                ObjectPointer featuresPtr = (ObjectPointer) opmap.get("features");
                // Same pattern as the versions table: a missing features property drops the table,
                // and numeric values are kept as they are.
                if (featuresPtr != null) {
                    JSObjectPointer featuresJSObject = JSObjectPointer.cast(featuresPtr);
                    Map<String,Object> featuresMap = JSObject.getFastProperties(featuresJSObject);
                    for (String key : featuresMap.keySet()) {
                        if (propertyIsDouble(featuresMap, key)) {
                            featuresTable.addRow(key, featuresMap.get(key));
                        } else {
                            featuresTable.addRow(key, getContent((ObjectPointer) featuresMap.get(key)));
                        }
                    }
                    result.appendDataln(featuresTable.toString());
                }

                result.appendDataln("Heap and Garbage Collection");
                result.appendDataln("----------------------------");
                // getIsolate can throw IsolateNotFoundException; that handler only logs, so the
                // tables already gathered are not printed in that case.
                IsolatePointer ip = getIsolate();
                HeapPointer hp = ip.heap_();

                // The GC count is read as an unsigned 32-bit field and printed through intValue.
                U32 count2 = hp.gc_count_();
                result.appendDataln("GC Count: " + count2.intValue());
                result.appendDataln("");

                BasicTable moduleTable = new BasicTable("Loaded Module Name", "Type");
                moduleTable.setColProperties(new int[] { 1, 1 });
                /* get the moduleLoadList */
                ObjectPointer mlist = (ObjectPointer) opmap.get("moduleLoadList");
                if (mlist != null) {
                    // The list's entries are read from the elements backing store at
                    // kElementsOffset, and its length bounds the loop.
                    FixedArrayPointer array = FixedArrayPointer.cast(SMI.READ_FIELD(mlist, (int) JSObjectConstants.kElementsOffset));
                    int len = FixedArrayBase.length(array);
                    for (int i=0 ; i<len ; i++) {
                        ObjectPointer optr = FixedArray.get(array, i);
                        // Entries that are not strings are skipped.
                        if (HeapObject.isString(HeapObjectPointer.cast(optr))) {
                            String string = StringHelper.toString(HeapObjectPointer.cast(optr)).getData();
                            // Each entry is expected to hold two words separated by one space, the
                            // first being the type and the second the name. For example
                            // "NativeModule events" gives the row (events, NativeModule); entries
                            // with no space or with extra spaces are dropped.
                            String[] split = string.split(" ");
                            if (split.length == 2) {
                                moduleTable.addRow(split[1], split[0]);
                            }
                        }
                    }
                }
                result.appendData(moduleTable.toString());

            }
            out.print(result.getData());
        } catch (CorruptDataException e) {
            out.print(result.getData());
            out.println("Node overview incomplete: corrupt data encountered");
            logger.log(Level.INFO, "nodeoverview command encountered corrupt data", e);
        } catch (IsolateNotFoundException e) {
            // Nothing is printed to the output here, only logged at SEVERE.
            logger.log(Level.SEVERE, "Isolate not found", e);
        }
    }

    /**
     * Picks the object pointer from a POI list entry through its handle. It should be a process object,
     * and this will be used to provide the information.
     *
     * @param entry - The POI list entry pointer to use
     * @return The process object pointer if it can be found.
     * @throws CorruptDataException Thrown if the entry can't be used to locate the process object.
     */
    private ObjectPointer getProcessObject(POIListEntryPointer entry) throws CorruptDataException {
        // The first attempt treats the entry's data as a V8 handle and reads the object location
        // it holds.
        try {
            /** If there is a failure, it will happen here */
            return Handle__Hv8__Ainternal__AObject__IPointer.cast(entry.data().ptr()).location_();
        } catch (MemoryFault mf) {
            // fall back to the pointer stored one slot after the POI pointer offset
            int pointerSize = DataType.getProcess().bytesPerPointer();
            VoidPointer nextData = entry.data();
            // The fallback reads a pointer one slot past PointOfInterest._ptrOffset_; on a 64-bit
            // dump that is _ptrOffset_ + 8. The pointer found there is used as the handle address.
            // A CorruptDataException from this path propagates to subrun.
            long dataOnStack_ = nextData.getPointerAtOffset(PointOfInterest._ptrOffset_ + pointerSize);
            VoidPointer handlePtr = VoidPointer.cast(dataOnStack_);
            return Handle__Hv8__Ainternal__AObject__IPointer.cast(handlePtr).location_();
        }
    }

    /**
     * Null gives an empty string, so a missing property shows as a blank cell. Otherwise the
     * checks run in order: string, true, false, JS array, then any other object. Arrays are joined
     * with single spaces, so an argv of "node" and "app.js" gives "node app.js". Any other object
     * shows the Java class name of its object type. Corrupt data gives "missing".
     */
    private String getContent(ObjectPointer optr) {
        if (optr == null)
            return "";

        try {
            if (HeapObject.isString(optr)) {
                return StringHelper.toString(HeapObjectPointer.cast(optr)).getData();
                
            } else if (HeapObject.isTrue(optr)) {
                return "true";
            } else if (HeapObject.isFalse(optr)) {
                return "false";
            } else if (HeapObject.getInstanceType(optr) == InstanceType.JS_ARRAY_TYPE.getValue()) {
                FixedArrayPointer array = FixedArrayPointer.cast(SMI.READ_FIELD(optr, (int) JSObjectConstants.kElementsOffset));
                int len = FixedArrayBase.length(array);
                StringBuilder result = new StringBuilder();
                for (int i=0 ; i<len ; i++) {
                    ObjectPointer optr2 = FixedArray.get(array, i);
                    if (i > 0) {
                        result.append(" ");
                    }
                    result.append(StringHelper.toString(HeapObjectPointer.cast(optr2)).getData());
                }
                return result.toString();
            } else {
                return ((Object) HeapObject.getObjectType(HeapObjectPointer.cast(optr))).getClass().toString();
            }
        } catch (CorruptDataException e) {
            return "missing";
        }

    }

    /**
     * Returns true only when the value's toString parses as a double: "48" gives true, while
     * "1.0.0" throws NumberFormatException and gives false. The parameter is also passed the
     * features map.
     */
    private boolean propertyIsDouble(Map<String, Object> versionsMap, String key) {
        Double d = null;
        try {
            String string = versionsMap.get(key).toString();
            d = Double.parseDouble(string);
        }
        catch(NumberFormatException nfe) {
            // do nothing
        }
        if(d != null) {
            return true;
        }
        return false;
    }
}
