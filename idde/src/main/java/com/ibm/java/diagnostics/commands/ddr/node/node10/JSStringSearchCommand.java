/*
 * Searches the strings on the current isolate's heap for a substring and lists each match in a
 * table with a short preview and a "!string <address>" command for the full text. The heap
 * iterator and the search string are fields kept between invocations, so "next" resumes the same
 * walk with the same string. A new search builds a fresh iterator and, unless -l is given, resets
 * the limit to the default. The walk stops at the end of the heap or when the match count reaches
 * the limit. Strings that cannot be read are logged and skipped.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node10;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node10.helpers.FormattingUtils;
import com.ibm.j9ddr.node10.helpers.HeapObject;
import com.ibm.j9ddr.node10.helpers.StringHelper;
import com.ibm.j9ddr.node10.iterators.HeapIterator;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.j9ddr.tools.ddrinteractive.CommandUtils;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * This command allows you to search for strings on the heap.
 * If a string is greater than 40 characters in length you can print the full string using the address displayed in the more info column of the output table.
 */
@NativePlugin(version = "10", pkg = "node")
public class JSStringSearchCommand extends BaseNode10Command {
  /* Set the default max icount to 25 */
  private static final int DEFAULT_MAX_ICOUNT = 25;
  {
    // Registers the command name, its usage and its description with the base command.
    addCommand("jsstringsearch", "<search for|next> [-l<limit>]", "Search for strings on the heap, with optional limit "
        + "(default is " + DEFAULT_MAX_ICOUNT + ").");
  }

  /* Maximum number of matching strings to display */
  private int maxCount = DEFAULT_MAX_ICOUNT;
  private static final String HELP = "Search for strings on the heap, with optional limit (default is " + DEFAULT_MAX_ICOUNT + ").";
  /**
   * Receives unreadable strings at FINE level so that they do not interrupt the output.
   */
  private final Logger logger = CommandUtils.getLogger();
  /**
   * Kept between invocations so that "next" continues from the last object reached. A finished
   * walk keeps returning null, so "next" then reports no strings.
   */
  private HeapIterator walker;
  private String stringToFind;

  @Override
  public void subrun(String command, String[] args) throws CommandException {
    try {
      boolean next = false;
      boolean specifiedMax = false;
      switch (args.length) {
        case 1:
          break;

        case 2:
        case 3:

          // Limit parsing works as in the sibling commands: "-l 50" as two arguments or "-l50" as
          // one both give 50.
          if (args[1].equals("-l") && (args.length == 3)) {
            this.maxCount = Integer.parseInt(args[2]);
            specifiedMax = true;
          } else if (args[1].startsWith("-l")) {
            this.maxCount = Integer.parseInt(args[1].substring(2));
            specifiedMax = true;
          } else {
            out.println("Invalid 2nd argument, should start with \"-l\"");
            return;
          }
          break;

        default:
          out.println("Invalid number of arguments. Please use quotes if the string you are searching for contains spaces.");
          super.run(command, new String[] {"?"}, ctx, out);
          return;
      }
      // "next" is always taken as the resume keyword, so the literal text "next" cannot be
      // searched for.
      if (args[0].equals("next")) {
        if (walker == null) {
          out.println("Invalid argument: 'next', there is no search currently in progress.");
          return;
        }
        next = true;
      } else {
        stringToFind = args[0];
      }

      BasicTable table = new BasicTable(new String[] {"String (or first " + 40 + " characters if longer)", "More info"});
      table.setColProperties(new int[] {1, 1});

      IsolatePointer isolate = getIsolate();
      // With "next", the existing iterator is reused and maxCount keeps its earlier value unless
      // -l is given again.
      if (!next) {
        walker = new HeapIterator(isolate.heap_());
        walker.init();
        if (!specifiedMax) {
          maxCount = DEFAULT_MAX_ICOUNT;
        }
      }

      HeapObjectPointer object = null;
      int icount = 0;
      while (true) {
        object = walker.next();
        if (object.isNull()) {
          break;
        }
        try {
          if (HeapObject.isString(object)) {
            // Decodes the heap string to Java text. The indexOf match below is case-sensitive.
            StringHelper.StringResult result = StringHelper.toString(object);
            String str = result.getData();
            int index = str.indexOf(stringToFind);
            if (index != -1) {
              icount++;
              // Preview rule: a newline inside the first 40 characters cuts the text there, e.g.
              // "ab\ncd" becomes "ab...". Otherwise text longer than 40 characters keeps its first
              // 40 followed by "...". A newline at index 0 leaves only "...".
              int lengthOfFirstLine = str.indexOf('\n');
              if (lengthOfFirstLine < 40 && lengthOfFirstLine > -1) {
                str = str.substring(0, lengthOfFirstLine) + "...";
              } else if (str.length() > 40) {
                str = str.substring(0, 40) + "...";
              }
              table.addRow(new Object[] {str, "!string " + FormattingUtils.toHexStringAddr(object.getAddress())});
            }
          }
        } catch (CorruptDataException e) {
          logger.log(Level.FINE, e.getMessage(), e);
        }
        // Checked after every object, so the walk stops right at the match that reaches the limit
        // and the next "next" starts after it.
        if (icount >= maxCount) {
          break;
        }
      }
      table.displayData(out);

      // Suggests "next" only when the limit cut the walk short, e.g. after the first 25 matches
      // with the default limit.
      if (icount == maxCount) {
        out.println();
        String firstOrNext = next ? "next " : "first ";
        out.println("Displaying the " + firstOrNext + maxCount + " strings containing \"" + stringToFind + "\", to see more run: !jsstringsearch next");
      }

      if (icount == 0) {
        out.println("No strings found containing \"" + stringToFind + "\"");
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
