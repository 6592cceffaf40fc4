/*
 * Recovers the text stored in HeapDumpMarker objects of a dump by rebuilding a table of the 256
 * Byte objects held in a java/lang/Byte class's array, then reading each marker's Byte[] contents
 * back as bytes. analyze must run first: it locates the marker class, follows one of its Byte
 * references up to a 256-element Byte[] held by a class, and fills byteObjects and
 * backwardsArrayReferences. isHeapDumpMarker, getByte, getArrayObject and decode all read that
 * shared state, and decode turns a marker's elements into chars in one of two formats.
 */
package com.ibm.ws.heapdump;

class HeapDumpMarkerAnalyzer extends Analyzer {
  /**
   * Boolean.getBoolean reads a system property, so each flag turns on with a -D property set to
   * true or through the shared Analyzer.debug flag.
   */
  private static final boolean debug = Analyzer.debug || Boolean.getBoolean("com.ibm.ws.heapdump.debugHeapDumpMarker");
  private static final boolean debugSize = Analyzer.debug || Boolean.getBoolean("com.ibm.ws.heapdump.debugHeapDumpMarkerSize");

  private static final String BYTE_CLASS_NAME = "java/lang/Byte";

  private static final String HEAP_DUMP_MARKER_CLASS_NAME = "com/ibm/ws/util/HeapDumpMarker";
  
  /**
   * The format Byte referenced by a marker selects the decoding: FORMAT_STRING takes two bytes per
   * char, FORMAT_BYTE_STRING one byte per char.
   */
  private static final byte FORMAT_STRING = 0;
  private static final byte FORMAT_BYTE_STRING = 1;

  // Array of Byte objects, indexed by value + 128, or null if not found:
  private int[] byteObjects;
  /**
   * True when analyze found the starting Byte at slot 0 and reversed the table; getArrayObject
   * then reads every array in reverse, so that slot i of byteObjects holds byte value i - 128.
   */
  private boolean backwardsArrayReferences;

  HeapDumpMarkerAnalyzer(AnalyzerContext context) {
    super(context);
  }

  /**
   * Leaves byteObjects null when any step of the search fails, which makes isHeapDumpMarker reject
   * every object afterwards.
   */
  @Override
  void analyze() throws AnalyzerException {
    int hdmClassIndex = -1;
    for (int classIndex = 0; classIndex < heap.classesSize(); ++classIndex) {
      if (heap.className(classIndex).equals(HEAP_DUMP_MARKER_CLASS_NAME)) {
        hdmClassIndex=classIndex;
        int classObject = heap.classObject(classIndex);
        if (debug) {
          System.err.println("Found " + heap.format(classIndex));
        }
        // Takes a Byte referenced by the marker class object; that Byte's parents lead to the
        // 256-element array searched for below.
        int maxValueIndex = findRef(classObject, false, BYTE_CLASS_NAME);
        if (maxValueIndex != -1) {
          // looking for the MAX_VALUE
          if (debug) {
            System.err.println(" " + heap.format(maxValueIndex));
          }
          int arrayParentRef = heap.parentRefsBegin(maxValueIndex);
          int arrayParentRefsEnd = heap.parentRefsEnd(maxValueIndex);
          while (arrayParentRef < arrayParentRefsEnd) {
            int array = heap.parentRef(arrayParentRef);
            if (heap.isArray(array) && heap.className(heap.objectClassIndex(array)).equals(BYTE_CLASS_NAME)) {
              // looking for a Byte[] array
              int byteRefsBegin = heap.refsBegin(array) + 1;
              int byteRefsEnd = heap.refsEnd(array);
              if (debug) {
                System.err.println("  " + heap.format(array) + " (" + (byteRefsEnd - byteRefsBegin) + ")");
              }
              if ((byteRefsEnd - byteRefsBegin) == 256) {
                // looking for a Byte[] array with 256 elements
                int byteClassParentRef = heap.parentRefsBegin(array);
                int byteClassParentRefsEnd = heap.parentRefsEnd(array);
                while (byteClassParentRef < byteClassParentRefsEnd) {
                  int byteClass = heap.parentRef(byteClassParentRef);
                  // Only a class holding the array qualifies; the prefix test accepts
                  // java/lang/Byte itself and any class whose name starts with it.
                  if (heap.isClass(byteClass)) {
                    if (debug) {
                      System.err.println("   " + heap.format(byteClass));
                    }
                    int byteClassIndex = heap.classIndex(heap.address(byteClass));
                    if (heap.className(byteClassIndex).startsWith("java/lang/Byte")) {
                      // java/lang/Byte or java/lang/Byte$Cache
                      byteObjects = new int[256];
                      int bytesIndex = 0;
                      for (int byteRef = byteRefsBegin; byteRef < byteRefsEnd; ++byteRef) {
                        byteObjects[bytesIndex++] = heap.ref(byteRef);
                      }
                      // Finding the starting Byte at slot 0 is taken to mean the array was listed
                      // in reverse; swapping slot i with 255 - i for i below 128 restores order,
                      // e.g. slots 0 and 255 trade, then 1 and 254.
                      backwardsArrayReferences = (byteObjects[0] == maxValueIndex);
                      if (backwardsArrayReferences) {
                        if (debug) {
                          System.err.println("   Backwards array references");
                        }
                        for (int i = 0; i < 128; ++i) {
                          int highIndex = 255 - i;
                          int tmp = byteObjects[i];
                          byteObjects[i] = byteObjects[highIndex];
                          byteObjects[highIndex] = tmp;
                        }
                      }
                      if (debug) {
                        for (int i = 0; i < byteObjects.length; ++i) {
                          System.err.println("   [" + (i - 128) + "] " + heap.format(byteObjects[i]));
                        }
                      }
                    }
                  }
                  ++byteClassParentRef;
                }
              }
            }
            ++arrayParentRef;
          }
        } else {
          if (debug) {
            System.err.println(" Failed to find max value");
          }
        }
      }
    }
    // Sums totalSize over non-array objects whose class index equals hdmClassIndex, printing each
    // decoded value; hdmClassIndex stays -1 when the marker class was not found.
    if (debugSize) {
      long totalSize = 0;
      for (int hdm = 0; hdm < heap.size(); ++hdm) {
        if (!heap.isArray(hdm) && heap.objectClassIndex(hdm) == hdmClassIndex) {
          long hdmSize = heap.totalSize(hdm);
          String s = decode(hdm);
          System.err.println("HeapDumpMarker " + heap.format(hdm) + ": value=\"" + s + "\", size=" + hdmSize);
          totalSize += hdmSize;
        }
      }
      System.err.println("HeapDumpMarker TotalSize = " + totalSize);
    }
  }

  /**
   * Answers true only after analyze has built the byte table, so markers go unreported when the
   * table could not be rebuilt.
   */
  boolean isHeapDumpMarker(int index) {
    if (byteObjects != null && this.objectClassNameEquals(index, false, HEAP_DUMP_MARKER_CLASS_NAME))
      return true;
    else
      return false;
  }

  /**
   * Linear search of the 256-entry table: slot i gives (byte)(i - 128), so slot 0 gives -128 and
   * slot 130 gives 2. Objects that are not Byte, or Bytes missing from the table, give -1.
   */
  private int getByte(int byteObject) {
    if (objectClassNameEquals(byteObject, false, BYTE_CLASS_NAME)) {
      for (int i = 0; i < byteObjects.length; ++i) {
        if (byteObjects[i] == byteObject) {
          return (byte) (i - 128);
        }
      }
      return -1;
    } else {
      return -1;
    }
  }

  /**
   * Returns element index of an array whose element references span refsBegin to refsEnd, in the
   * order found by analyze: with refsBegin 10 and refsEnd 14, reversed order reads ref 13 for
   * index 0, otherwise ref 10.
   */
  int getArrayObject(int refsBegin, int refsEnd, int index) {
    return heap.ref(backwardsArrayReferences ? (refsEnd - index - 1) : (refsBegin + index));
  }

  /**
   * Returns null when the object is not a marker, lacks its Byte[] or format Byte, has an unknown
   * format or odd length, or holds an element outside the table.
   */
  public String decode(int hdm) {
    if (!isHeapDumpMarker(hdm))
      return null;
    
    int array = findRef(hdm, true, BYTE_CLASS_NAME);
    if (array == -1) {
      if (debug) {
        System.err.println("HeapDumpMarker " + heap.format(hdm) + ": invalid");
      }
      return null;
    }

    // Same +1 as in analyze, so size counts element references only.
    int refsBegin = heap.refsBegin(array) + 1;
    int refsEnd = heap.refsEnd(array);
    int size = refsEnd - refsBegin;

    int formatObject = findRef(hdm, false, BYTE_CLASS_NAME);
    if (formatObject == -1) {
      if (debug) {
        System.err.println("HeapDumpMarker " + heap.format(hdm) + ": invalid format");
      }
      return null;
    }

    int format = getByte(formatObject);

    char[] result;

    if (format == FORMAT_STRING) {
      // Each char needs two bytes, so an odd count cannot be decoded.
      if ((size & 1) != 0) {
        if (debug) {
          System.err.println("HeapDumpMarker " + heap.format(hdm) + ": invalid string size: " + size);
        }
        return null;
      }
      result = new char[size / 2];
    } else if (format == FORMAT_BYTE_STRING) {
      result = new char[size];
    } else {
      if (debug) {
        System.err.println("HeapDumpMarker " + heap.format(hdm) + ": invalid format: " + format + ", "
            + heap.format(formatObject));
        for (int i = 1; i <= size; ++i) {
          int value = getByte(heap.ref(refsBegin + i));
          System.err.println(" [x" + i + "] " + Integer.toHexString(value) + " " + ((char) value));
        }
      }
      return null;
    }

    // out advances once per char while i advances once per byte, so twice per char in
    // FORMAT_STRING.
    int out = 0;
    for (int i = 0; i < size; ++i) {
      int highByteObject = getArrayObject(refsBegin, refsEnd, i);
      int highByte = getByte(highByteObject);
      if (highByte == -1) {
        if (debug) {
          System.err.println("HeapDumpMarker " + heap.format(hdm) + "[" + i + "]" + ": invalid data: "
              + heap.format(highByteObject));
        }
        return null;
      }
      // Masking maps the signed value onto 0..255, e.g. -56 becomes 200.
      int highData = highByte & 0xFF;
      if (debug) {
        System.err.println("HeapDumpMarker " + heap.format(hdm) + "[" + i + "] = 0x" + Integer.toHexString(highData)
            + " " + ((char) highData));
      }
      char c;
      if (format == FORMAT_STRING) {
        // The pre-increment consumes the next element as the low byte; the even-size check above
        // keeps it inside the array.
        int lowByteObject = getArrayObject(refsBegin, refsEnd, ++i);
        int lowByte = getByte(lowByteObject);
        if (lowByte == -1) {
          if (debug) {
            System.err.println("HeapDumpMarker " + heap.format(hdm) + "[" + i + "]" + ": invalid data: "
                + heap.format(lowByteObject));
          }
          return null;
        }
        int lowData = lowByte & 0xFF;
        if (debug) {
          System.err.println("HeapDumpMarker " + heap.format(hdm) + "[" + i + "] = 0x" + Integer.toHexString(lowData)
              + " " + ((char) lowData));
        }
        // High byte first: 0x00 and 0x41 give 0x0041, which is 'A'.
        c = (char) ((highData << 8) | lowData);
      } else {
        // Each byte becomes one char in 0..255.
        c = (char) highData;
      }
      result[out++] = c;
    }
    return new String(result);
  }
}
