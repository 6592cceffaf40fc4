package com.ibm.recordio.impl;

import java.io.PrintWriter;

/**
 * The trace writer of {@link Debug}: a line printed with println passes when it holds the include
 * filter text (if any) and not the exclude filter text (if any); print passes text through.
 */
public class DebugPrintWriter extends PrintWriter
{
   private final String _excludeFilter;
   private final String _includeFilter;

   public DebugPrintWriter(String excludeFilter, String includeFilter, PrintWriter out)
   {
      // Autoflush is on, so each println is flushed at once.
      super(out, true);
      _excludeFilter = excludeFilter;
      _includeFilter = includeFilter;
   }

   public void println(String line)
   {
      // A rejected line still prints an empty line; a null line skips both filters.
      if (line != null
          && (_excludeFilter != null && line.indexOf(_excludeFilter) >= 0
              || _includeFilter != null && line.indexOf(_includeFilter) < 0)) {
         super.println();
         return;
      }
      super.println(line);
   }
}
