/*
 * Lists the heap objects whose constructor is named "Buffer". For each heap object it reads the
 * constructor slot of the object's map and, when that is a JS function, takes the debug name from
 * its shared function info. Each object with an exact "Buffer" match gets a table row with an
 * "!array" command for its elements store. An object is only reported when that store has a known
 * instance type; otherwise the row says no information is available. Objects that raise
 * CorruptDataException are skipped. After the walk, the command prints warnings and a count, then
 * the table.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node10;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node10.helpers.HeapObject;
import com.ibm.j9ddr.node10.helpers.JSFunction;
import com.ibm.j9ddr.node10.helpers.SMI;
import com.ibm.j9ddr.node10.helpers.SharedFunctionInfo;
import com.ibm.j9ddr.node10.helpers.StringHelper;
import com.ibm.j9ddr.node10.iterators.HeapIterator;
import com.ibm.j9ddr.node10.pointer.ObjectPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.JSFunctionPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.MapPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.StringPointer;
import com.ibm.j9ddr.node10.structure.ras.JSObjectConstants;
import com.ibm.j9ddr.node10.structure.ras.MapConstants;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;

@NativePlugin(version = "10", pkg = "node")
public class NodeBuffersCommand extends BaseNode10Command {
  /**
   * Used both as the registered description and as the printHelp text.
   */
  private static final String HELP = "This command finds all the node buffer objects and provides a means of displaying their contents";
  {
    addCommand("nodebuffers", "", HELP);
  }

  private HeapIterator walker;

  public void printHelp(PrintStream out) {
    out.print(HELP);
  }

  public void subrun(String command, String[] args) throws CommandException {
    try {

      BasicTable table = new BasicTable(new String[]{"Constructor", "Details"});
      table.setColProperties(new int[]{1, 1});

      IsolatePointer isolate = getIsolate();
      walker = new HeapIterator(isolate.heap_());
      walker.init();

      HeapObjectPointer object = null;

      while (true) {
        object = walker.next();
        if (object.isNull()) {
          break;
        }
        HeapObjectPointer ptr = HeapObjectPointer.cast(object);
        // Stays empty unless the constructor is a function. A non-null constructor that is not a
        // function ends up as "<anonymous>", which never matches "Buffer".
        String constr = "";

        try {
        // get constructor field from map which tells us the name of the object's constructor
        MapPointer map = MapPointer.cast(SMI.READ_FIELD(ptr, 0));
        // The map's constructor slot is read at the offset given by the map layout constants.
        ObjectPointer constructor = ObjectPointer.cast(map).READ_FIELD((int) MapConstants.kConstructorOffset);

        if (constructor != null) {
          if (constructor.IsJSFunction()) {
            StringPointer name = SharedFunctionInfo.DebugName(JSFunction.shared(JSFunctionPointer.cast(constructor)));
            constr = StringHelper.toString(name).getData();
          }

          if (constr.equals("")) {
            constr = "<anonymous>";
          }
        }
        // Exact, case-sensitive comparison, so only constructors named exactly "Buffer" are
        // listed.
        if (constr.equals("Buffer")) {
          // this is a js object
          com.ibm.j9ddr.node10.pointer.generated.v8.internal.ObjectPointer offptr = SMI.READ_FIELD(ptr,
              (int) JSObjectConstants.kElementsOffset);
          // The instance type of the object in the elements slot is looked up in the table of
          // known type names, and a hit means the slot holds a recognisable heap object.
          int offtype = HeapObject.getInstanceType(offptr);
          String offTypeName = (String) HeapObject.getInstanceTypes().get((long) offtype);

          if (offTypeName != null) {
            table.addRow(new Object[]{constr, "!array " + offptr.getHexAddress()});
          } else {
            table.addRow(new Object[]{constr, "No information available for: !jsobject " + ptr});
          }
        }
        } catch (CorruptDataException e) {
          // Any unreadable map, constructor or name drops only this object from the listing.
          continue;
        }
      }
      if (table.getNumRows() == 0) {
        out.println("No buffer objects exist on the heap");
        out.println();
      }
      if (walker.isInGC()) {
        out.println("Warning : some objects were skipped as it looks like GC was running");
      }
      if (walker.hasWarning()) {
        out.println("Warning : not all heap objects were able to be walked due to missing or corrupt data");
        out.println();
      }
      // Chooses singular or plural wording, e.g. 1 gives "1 Buffer object found".
      int numBufferObjects = table.getNumRows();
      if (numBufferObjects > 0) {
        if (numBufferObjects == 1) {
          out.println(table.getNumRows() + " Buffer object found");
        } else {
          out.println(table.getNumRows() + " Buffer objects found");
        }
        out.println();
      }
      // Printed even when no rows were added, in which case only the headers appear.
      table.displayData(out);

    } catch (CorruptDataException e) {
     // The stack trace is printed before the exception is wrapped and rethrown.
     e.printStackTrace();
      throw new CommandException(e);
    } catch (IsolateNotFoundException e) {
      e.printStackTrace();
      throw new CommandException(e);
    }
  }
}
