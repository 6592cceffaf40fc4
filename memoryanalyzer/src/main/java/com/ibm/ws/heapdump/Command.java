/*
 * Base class for commands that print reports about a parsed heap to a PrintStream. create builds a
 * subclass by reflection through its (AnalyzerContext, PrintStream, AnalysisListener) constructor.
 * Each instance copies the heap and the config limits from the context when it is built, and run
 * receives the command's arguments. Helpers turn "0x" addresses into object indexes, report errors
 * on stderr and print name counts in sorted order. Range tracks a window of item positions during
 * one listing and is reset before each pass.
 */
package com.ibm.ws.heapdump;

import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

abstract class Command {
  
  /**
   * This must match the parameter list of the constructor every subclass declares;
   * getDeclaredConstructor is used so that non-public constructors are found.
   */
  private static Class<?>[] commandConstructorParams = new Class<?>[] { AnalyzerContext.class, PrintStream.class, AnalysisListener.class };

  static <T extends Command> Command create(Class<T> klass, AnalyzerContext context, PrintStream out, AnalysisListener listener) {
    try {
      Constructor<T> c = klass.getDeclaredConstructor(commandConstructorParams);
      return c.newInstance(context, out, listener);
    } 
    catch (InvocationTargetException ex) {
      // Reflection wraps anything the constructor throws, so an unchecked cause is rethrown with
      // its own type and a checked cause is wrapped in an Error.
      Throwable cause = ex.getCause();
      if(cause instanceof RuntimeException) throw (RuntimeException)cause;
      else if(cause instanceof Error) throw (Error)cause;
      else throw new Error(ex);
    }
    catch (Exception ex) {
       // Any reflective failure, such as a subclass without the expected constructor, becomes an
       // Error.
       throw new Error(ex);
    }
  }
  
  final ConfigImpl config;
  final Heap heap;
  final PrintStream out;
  protected final AnalysisListener listener;
  boolean allParents;
  
  int maxDepth;
  int maxLeaks;
  int maxObjects;

  Command(AnalyzerContext context, PrintStream out, AnalysisListener listener) {
    this.config = context.config;
    // The limits are copied into non-final fields, so a command can change its own copy without
    // touching the shared config.
    this.maxDepth = config.maxDepth;
    this.maxLeaks = config.maxLeaks;
    this.maxObjects = config.maxObjects;
    this.heap = context.heap;
    this.out = out;
    this.listener = listener;
  }
  
  abstract void run(List<String> args);
  
  void error(String message) {
    System.err.println("ERROR: " + message);
  }
  
  String join(List<String> args) {
    if(args.isEmpty()) return "";
    StringBuilder sb = new StringBuilder(args.get(0));
    for(int i = 1; i < args.size(); i++) {
      sb.append(' ').append(args.get(i));
    }
    return sb.toString();
  }
  
  /**
   * Returns -1 after printing an error when the "0x" prefix is missing, when the digits after it
   * do not parse, or when no object sits at that address.
   */
  int parseObject(String s) {
    if(!s.startsWith("0x")) {
      error(s + ": expected address");
      return -1;
    }
    long address;
    try {
      address = Util.parseAddress(s.substring(2));
    }
    catch(NumberFormatException e) {
      error(s + ": expected address");
      return -1;
    }
    int index = heap.index(address);
    if(index == -1) {
      error(s + ": invalid address");
      return -1;
    }
    return index;
  }
  
  protected String objectClassName(int index) {
    return heap.className(heap.objectClassIndex(index));
  }
  
  protected boolean objectClassNameEquals(int index, boolean array, String name) {
    // This is true only for a non-class object whose array flag equals array and whose class name
    // equals name exactly.
    if (!heap.isClass(index) && heap.isArray(index) == array && objectClassName(index).equals(name)) {
      return true;
    }
    return false;
  }
  
  protected List<String> getSortedNames(Map<String,MutableInteger> counts) {
    List<String> names = new ArrayList<String>(counts.keySet());
    Collections.sort(names, new Comparator<String>() {
      @Override public int compare(String s1, String s2) {
        // Counts are compared s2 against s1, which reverses the MutableInteger order. Ties fall
        // back to ascending name order, so the output order is deterministic.
        int diff = counts.get(s2).compareTo(counts.get(s1));
        if (diff == 0) diff = s1.compareTo(s2);
        return diff;
      }
    });
    return names;
  }
  
  protected void printCounts(PrintStream out, Map<String,MutableInteger> counts, String indent) {
    for (String s: getSortedNames(counts)) {
      // Each line holds the indent, the count value, a space and the name.
      out.append(indent).print(counts.get(s).value);
      out.append(' ').println(s);
    }
  }
 
  public Heap.Config getConfig() {
    return config;
  }

  protected void printCounts(PrintStream out, Map<String,MutableInteger> counts) {
    printCounts(out, counts, " ");
  }

  /**
   * Holds a 1-based window min..max of item positions plus a depth limit. The defaults are items 1
   * to 25 with depth 0.
   */
  static class Range {
    private int min = 1;
    private int max = 25;
    int depth = 0;
    
    private int cursor;
    private boolean excludedMin;
    private boolean excludedMax;
    
    /**
     * Reads "start[-[end]][d[depth]]". For "5-10d3" the window is 5 to 10 with depth 3. For "5-d"
     * the end and the depth become Integer.MAX_VALUE. For "7" the window is 7 to 25 with depth 0.
     * The start is required, so "-5" parses an empty string and returns false.
     */
    boolean parse(String s) {
      if(s.length() == 0) return false;
      int maxStart, maxEnd, maxDepth;
      try {
        // This local shadows the depth field and holds the index of 'd', or the string length when
        // there is no 'd'.
        int depth = s.indexOf('d');
        if (depth == -1) {
          depth = s.length();
          maxDepth = 0;
        } else if (depth == s.length() - 1) {
          maxDepth = Integer.MAX_VALUE;
        } else {
          maxDepth = Integer.parseInt(s.substring(depth + 1));
        }
        int max = s.indexOf('-');
        // A '-' found at or after the 'd' is not treated as a range separator, and the end keeps
        // its default of 25.
        if (max == -1 || max >= depth) {
          max = depth;
          maxEnd = 25;
        } else if (max == depth - 1) {
          maxEnd = Integer.MAX_VALUE;
        } else {
          maxEnd = Integer.parseInt(s.substring(max + 1, depth));
        }
        maxStart = Integer.parseInt(s.substring(0, max));
      }
      catch(NumberFormatException e) {
        return false;
      }
      // The fields are assigned only after every number has parsed, so a failed parse leaves the
      // previous window in place.
      min = maxStart;
      max = maxEnd;
      this.depth = maxDepth;
      return true;
    }
    
    void reset() {
      cursor = 0;
      excludedMax = false;
      excludedMin = false;
    }
    
    /**
     * Counts one item. Items before min print a single "..." and return true so the caller keeps
     * going. The first item past max prints "..." once and returns false so the caller can stop.
     * Items inside the window get the indent written and return true. With min 2 and max 3, item 1
     * prints "...", items 2 and 3 print, and item 4 prints "..." and returns false.
     */
    boolean addObject(Heap heap, int object, PrintStream out, String indent) {
      if(++cursor < min) {
        if(!excludedMin) {
          out.append(indent);
          out.println("...");
          excludedMin = true;
        }
        return true;
      }
      else if(cursor > max) {
        if(!excludedMax) {
          out.append(indent);
          out.println("...");
          excludedMax = true;
        }
        return false;
      }
      out.append(indent);
      return true;
    }
    
    /**
     * This is true once the cursor reaches min, and it stays true for items past max.
     */
    boolean isPrint() {
      if (cursor >= min) return true;
      return false;
    }
    
  }
  
}
