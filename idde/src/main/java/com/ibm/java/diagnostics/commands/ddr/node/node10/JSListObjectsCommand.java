/*
 * Implements the jslistobjects debugger command, which walks the V8 heap and lists objects of one
 * instance type. For each object it suggests a follow-up command suited to that kind of object.
 * The type is given as a number, as a name or word from the instance type table, or as the
 * keywords "str" (any string) or "cstr" (cons strings). Search settings, the limit and the heap
 * iterator are kept in fields, so that "next" continues the previous walk for up to another limit
 * of results. Results go into a table that is printed only when at least one object matched.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node10;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node10.helpers.FormattingUtils;
import com.ibm.j9ddr.node10.helpers.HeapObject;
import com.ibm.j9ddr.node10.iterators.HeapIterator;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.FixedArrayBasePointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node10.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Map;

@NativePlugin(version = "10", pkg = "node")
public class JSListObjectsCommand extends BaseNode10Command {

  /**
   * Marks a type name that matched no known instance type.
   */
  private static final long UNRECOGNISED_TYPE = -4995072469322842385L;
  private static final int DEFAULT_MAX_ICOUNT = 25;

  public JSListObjectsCommand() {
    addCommand("jslistobjects", "<type|next> [-l<limit>]",
        HELP);
  }

  /**
   * Set by setType when the argument is "str" or "cstr"; they then override the numeric type match
   * in the walk.
   */
  private boolean findString = false;
  private boolean findCString = false;
  private long type = 0;
  private int maxCount = DEFAULT_MAX_ICOUNT;

  private static final String HELP = "List JavaScript objects of the specified type with optional limit (default is 25).\n\t\t\tThe list of accepted types can be displayed with !objtypes summary.";

  private HeapIterator walker;

  /**
   * Instance type numbers below FIRST_NONSTRING_TYPE are string types, which are shown with
   * !string.
   */
  private boolean isStringType = false;

  @Override
  public void subrun(String command, String[] args)
      throws CommandException {
    try {
      boolean next = false;
      boolean specifiedMax = false;
      BasicTable table = new BasicTable(new String[]{"Object Address", "More info"});


      switch (args.length) {
        case 2:
        case 3:
          // Accepts the limit either as a separate word ("-l 10", three arguments) or joined to
          // the flag ("-l10", two or three arguments).
          if (args[1].equals("-l") && args.length == 3) {
            maxCount = Integer.parseInt(args[2]);
            specifiedMax = true;
          } else if (args[1].startsWith("-l")) {
            String limit = args[1].substring(2);
            maxCount = Integer.parseInt(limit);
            specifiedMax = true;
          } else {
            out.println("Invalid 2nd argument, should start with \"-l\"");
            return;
          }

          // Falls through to check the type argument
        case 1:
          // "next" keeps all earlier settings and works only once a previous search has created
          // the walker.
          if (args[0].equals("next")) {
            if (walker == null) {
              out.println("Invalid argument: 'next', there is no search currently in progress.");
              return;
            } else {
              next = true;
            }
          } else {
            // The flags are cleared before parsing so that settings from an earlier search do not
            // carry over.
            findString = false;
            findCString = false;
            isStringType = false;
            setType(args[0]);
            if (type < InstanceType.FIRST_NONSTRING_TYPE) {
              isStringType = true;
            }
            // setType has already printed the error for an unknown name, so the command just stops
            // here.
            if (type == UNRECOGNISED_TYPE && !findString && !findCString) {
              return;
            }
          }
          break;
        default:
          out.println("Invalid number of arguments");
          super.run(command, new String[]{"?"}, ctx, out);
          return;
      }
      table.setColProperties(new int[]{1, 1});
      IsolatePointer isolate = getIsolate();
      // A new search restarts at the beginning of the heap, and the limit goes back to 25 unless
      // one was given.
      if (!next) {
        walker = new HeapIterator(isolate.heap_());
        walker.init();
        if (!specifiedMax) {
          maxCount = DEFAULT_MAX_ICOUNT;
        }
      }
      HeapObjectPointer object = null;
      int icount = 0;

      process.bytesPerPointer();
      do {
        object = walker.next();
        if (object.isNull()) {
          break;
        } else {
          // A "cstr" search needs both checks, since a cons string is one kind of string.
          if (findCString && HeapObject.isString(object) && HeapObject.isCons(object)) {

            String hexaddr = FormattingUtils.toHexStringAddr(object.getAddress());
            icount++;
            table.addRow(new Object[]{hexaddr,
                "!objtype " + hexaddr + "\n!print " + hexaddr});

          } else if (findString && HeapObject.isString(object)) {

            // A "str" search matches every string, whatever its exact string instance type.
            String hexaddr = FormattingUtils.toHexStringAddr(object.getAddress());
            icount++;
            table.addRow(new Object[]{hexaddr,
                "!objtype " + hexaddr + "\n!string " + hexaddr + "\n!print " + hexaddr});

          } else if (!findString && !findCString) {
            // When neither keyword was given, an object matches only if its instance type is
            // exactly the requested one.
            int itype = HeapObject.getInstanceType(object);
            if (itype == this.type) {
              String hexaddr = FormattingUtils.toHexStringAddr(object.getAddress());
              icount++;
              // The suggested command depends on the kind of object: strings, JavaScript objects,
              // fixed arrays, and !print for everything else.
              if (isStringType) {
                table.addRow(new Object[]{hexaddr, "!string " + hexaddr});

              } else if (itype >= InstanceType.FIRST_JS_OBJECT_TYPE) {
                table.addRow(new Object[]{hexaddr, "!jsobject " + hexaddr});

              } else {
                // Fixed arrays are recognised by their pointer class, which is any subclass of
                // FixedArrayBasePointer.
                HeapObjectPointer type = HeapObject.getObjectType(object);
                if (type != null && FixedArrayBasePointer.class
                    .isAssignableFrom(type.getClass())) {
                  table.addRow(new Object[]{hexaddr, "!array " + hexaddr});
                } else {
                  table.addRow(new Object[]{hexaddr, "!print " + hexaddr});
                }

              }
            }
          }
        }

      } while ((icount < maxCount));
      if (walker.isInGC()) {
        out.println(
            "Warning : some objects were skipped as it looks like GC was running");
      }

      // Reaching the limit means more objects may remain, so the hint is printed before the table.
      if (icount == maxCount) {
        out.println();
        String firstOrNext = next ? "next " : "first ";
        out.println("Displaying the " + firstOrNext + maxCount
            + " objects, to see more run: !jslistobjects next");
      }
      // When nothing matched, the command returns here without printing the empty table.
      if (icount == 0) {
        out.println("No objects found of type " + type + ", " + getName(type));
        return;
      }
      table.displayData(out);

    } catch (CorruptDataException e) {
      throw new CommandException(e);
    } catch (IsolateNotFoundException e) {
      throw new CommandException(e);
    }
  }

  /**
   * Finds a readable name for a type number by reflecting over the public constants of
   * InstanceType. It skips SIZEOF and the FIRST, LAST and NUM range markers, because these can
   * share a value with a real type. It returns the first matching name, or an empty string when
   * none matches.
   */
  private String getName(long type) {
    Field[] fields = InstanceType.class.getFields();
    for (Field field : fields) {
      String name = field.getName();
      if (!name.equals("SIZEOF") && !name.startsWith("LAST") && !name
          .startsWith("FIRST") && !name.startsWith("NUM")) {
        try {
          long value = field.getLong(null);
          if (value == type) {
            return name;
          }
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        }
      }
    }
    return "";
  }

  /**
   * Parses the type argument in three steps: first as a number, then as the "str" or "cstr"
   * keywords ignoring case, then by name lookup in the instance type table. The result is left in
   * the type, findString and findCString fields.
   */
  private void setType(String arg) {
    try {
      type = NumberUtils.toLong(arg);
    } catch (NumberUtilsException e) {
      findString = arg.equalsIgnoreCase("str");
      findCString = arg.equalsIgnoreCase("cstr");
      if (!findString && !findCString) {
        Map<Long, String> types = HeapObject.getInstanceTypes();
        type = UNRECOGNISED_TYPE;
        for (Long key : types.keySet()) {
          String typeName = types.get(key);
          // A name matches when it equals the argument or contains it as a whole space-separated
          // word. With "SEQ" as the argument, "SEQ STRING" and "ONE SEQ TYPE" would match but
          // "SEQUENCE" would not; the first match found is used.
          if (typeName.equals(arg) || typeName
              .startsWith(arg + " ") || typeName.endsWith(" " + arg) || typeName
              .contains(" " + arg + " ")) {
            type = key;
            break;
          }
        }
        if (type == UNRECOGNISED_TYPE) {
          out.println("Unrecognised type : " + arg
              + ". To see a list of object types run !objtypes summary");
          return;
        }
      }
    }
  }

  @Override
  public void printHelp(PrintStream out) {
    out.println(HELP);
  }

}
