/*
 * Scans every object on the current isolate's V8 heap for JavaScript objects that hold the given
 * address, printing one "!jsobject <address>" line per match. For each JS object it compares the
 * values of its named properties and, for plain objects and fast-elements arrays, its elements
 * backing store and each of that store's slots. A memory fault on one object only sets a warning
 * flag, so the walk goes on to the next object. The walk stops at the end of the heap or once the
 * match count reaches the limit. Summary and warning lines follow the walk.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node10;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.node10.helpers.FixedArray;
import com.ibm.j9ddr.node10.helpers.FixedArrayBase;
import com.ibm.j9ddr.node10.helpers.FormattingUtils;
import com.ibm.j9ddr.node10.helpers.HeapObject;
import com.ibm.j9ddr.node10.helpers.JSObject;
import com.ibm.j9ddr.node10.helpers.SMI;
import com.ibm.j9ddr.node10.iterators.HeapIterator;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.FixedArrayPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.JSObjectPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.MapPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.ObjectPointer;
import com.ibm.j9ddr.node10.structure.ras.JSObjectConstants;
import com.ibm.j9ddr.node10.structure.v8.internal.ElementsKind;
import com.ibm.j9ddr.node10.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;

/*
 * This command locates all JavaScript objects that directly reference the given heap object, either through one of
 * their properties or through their elements array.
 */
@NativePlugin(version = "10", pkg = "node")
public class JSObjectsReferencingCommand extends BaseNode10Command {
  /* Default max icount is 100 */
  private static final int DEFAULT_MAX_ICOUNT = 100;
  {
    // Instance initializer that registers the command name, its usage text and its description
    // with the base command.
    addCommand("jsobjectsreferencing", "<address> [-l<limit>]", "Find JavaScript objects that directly reference the given heap object, " +
        "with an optional limit (default is " + DEFAULT_MAX_ICOUNT + ").");
  }

  /* Maximum number of references to report */
  private int maxCount = DEFAULT_MAX_ICOUNT;
  private static final String HELP = "Find JavaScript objects that directly reference the given heap object, "
      + "with an optional limit (default is " + DEFAULT_MAX_ICOUNT + ").";
  /**
   * Rebuilt on every run, so each search starts again at the beginning of the heap.
   */
  private HeapIterator walker;

  @Override
  public void subrun(String command, String[] args) throws CommandException {
    // The outer try only converts the two checked lookup failures into CommandException. Bad or
    // corrupt individual objects are handled inside the loop.
    try {
      switch (args.length) {
        case 1:
          break;

        case 2:
        case 3:
          // Accepts the limit either as two arguments or joined to the flag, e.g. {"0x2a10", "-l",
          // "50"} and {"0x2a10", "-l50"} both set maxCount to 50. With three arguments and a
          // joined flag, the third argument is ignored.
          if (args[1].equals("-l") && (args.length == 3)) {
            // maxCount is a field set only here, so a limit given once stays in effect for later
            // runs on the same instance that omit -l.
            this.maxCount = Integer.parseInt(args[2]);
          } else if (args[1].startsWith("-l")) {
            this.maxCount = Integer.parseInt(args[1].substring(2));
          } else {
            out.println("Invalid 2nd argument, should start with \"-l\"");
            return;
          }
          break;

        default:
          out.println("Invalid number of arguments");
          // Prints the usage by re-running the base command with the "?" argument.
          super.run(command, new String[] {"?"}, ctx, out);
          return;
      }
      String objectToFind = args[0];
      long address;

      try {
        address = NumberUtils.toLong(objectToFind);
      } catch (NumberUtilsException e) {
        out.println("The specified address " + objectToFind + " is not a valid address");
        return;
      }
      /*
       * Check if the given address exists on the heap, then walk the heap to find all references to the given address.
       */
      HeapObjectPointer ptr = HeapObjectPointer.cast(address);
      // Rejects the address before the costly heap walk if it is zero or does not look like a heap
      // object pointer.
      if (ptr.isNull() || !HeapObject.isHeapObject(ptr)) {
        out.println("The specified address " + ptr.getHexAddress() + " does not represent an object on the heap");
        return;
      }
      IsolatePointer isolate = getIsolate();
      walker = new HeapIterator(isolate.heap_());
      // init must be called before the first next() call.
      walker.init();

      HeapObjectPointer object = null;

      int icount = 0;
      boolean warning = false;
      do {
        object = walker.next();
        // A null pointer from the iterator marks the end of the heap.
        if (object.isNull()) {
          break;
        }

        if (HeapObject.IsJSObject(object)) {
          JSObjectPointer jsop = JSObjectPointer.cast(object);

          try {
            // Each object is reported at most once from its properties because of the break below.
            // An object that also holds the address in its elements gets a second line and is
            // counted twice.
            Map<String, ObjectPointer> properties = JSObject.getProperties(jsop);

            for (Iterator<ObjectPointer> iterator = properties.values().iterator(); iterator.hasNext();) {
              ObjectPointer reference = iterator.next();

              if (reference.getAddress() == address) {
                out.println("!jsobject " + FormattingUtils.toHexStringAddr(jsop.getAddress()));
                icount += 1;
                break;
              }
            }

            long type = HeapObject.getInstanceType(jsop);

            if (type == InstanceType.JS_ARRAY_TYPE) {
              // Field 0 of a heap object is its map, which holds the elements kind.
              MapPointer map = MapPointer.cast(SMI.READ_FIELD(jsop, 0));
              int kind = com.ibm.j9ddr.node10.helpers.Map.elements_kind(map);

              // Only fast packed or holey element kinds are read as a FixedArray of object slots.
              // Other kinds, such as double or dictionary elements, are not scanned.
              if ((kind == ElementsKind.FAST_HOLEY_ELEMENTS) || (kind == ElementsKind.FAST_ELEMENTS)) {
                FixedArrayPointer array = FixedArrayPointer.cast(SMI.READ_FIELD(jsop, (int) JSObjectConstants.kElementsOffset));

                // The target may itself be the array's backing store. In that case the match is
                // reported and continue jumps to the loop condition, skipping the slot scan.
                if (array.getAddress() == address) {
                  out.println("!jsobject " + FormattingUtils.toHexStringAddr(jsop.getAddress()) +
                      " (array) (object is nested elements array)");
                  icount += 1;
                  continue;
                }

                // The slot count comes from the FixedArray header, and each slot is compared by
                // raw address.
                int len = FixedArrayBase.length(array);

                for (int i = 0; i < len; i += 1) {
                  ObjectPointer optr = FixedArray.get(array, i);

                  if (optr.getAddress() == address) {
                    out.println("!jsobject " + FormattingUtils.toHexStringAddr(jsop.getAddress()) + " (array)");
                    icount += 1;
                    break;
                  }
                }
              }
            } else if (type == InstanceType.JS_OBJECT_TYPE) {
              // Plain JS objects have their elements store read without checking the elements
              // kind.
              FixedArrayPointer array = FixedArrayPointer.cast(SMI.READ_FIELD(jsop, (int) JSObjectConstants.kElementsOffset));

              if (array.getAddress() == address) {
                out.println("!jsobject " + FormattingUtils.toHexStringAddr(jsop.getAddress()) + " (object is nested elements array)");
                icount += 1;
                continue;
              }

              int len = FixedArrayBase.length(array);

              for (int i = 0; i < len; i += 1) {
                ObjectPointer optr = FixedArray.get(array, i);

                if (optr.getAddress() == address) {
                  out.println("!jsobject " + FormattingUtils.toHexStringAddr(jsop.getAddress()));
                  icount += 1;
                  break;
                }
              }
            }
          } catch (MemoryFault fault) {
            // A fault in one object abandons only that object, so the remaining checks for it are
            // skipped and the heap walk continues.
            warning = true; // Indicates missing or corrupt data
          }
        }
      } while (icount < maxCount);

      // Equality means the limit stopped the walk. With the default limit of 100, the 100th match
      // ends the loop and this hint is shown.
      if (icount == maxCount) {
        out.println();
        out.println("Displayed first " + maxCount + " references. To see more run with a different limit e.g. -l 500.");
      }

      if (icount == 0) {
        out.println("No references found");
      }

      // The iterator records when the heap looked mid-collection and it had to skip objects.
      if (walker.isInGC()) {
        out.println();
        out.println("Warning : some objects were skipped as it looks like GC was running");
      }

      // Combines the iterator's own corrupt-data flag with faults caught while reading individual
      // objects.
      if (walker.hasWarning() || warning) {
        out.println();
        out.println("Warning : not all heap objects were able to be walked due to missing or corrupt data");
      }
    } catch (CorruptDataException e) {
      throw new CommandException(e);
    } catch (IsolateNotFoundException e) {
      throw new CommandException(e);
    }
  }

  public void printHelp(PrintStream out) {
    out.println(HELP);
  }
}
