package com.ibm.java.diagnostics.visualizer.impl.logging;

import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * A log filter that admits ENTRY and RETURN records and records of level INFO or above.
 *
 */
public class EntryAndExitFilter implements Filter
{
    private static final String EXIT = "RETURN";
    private static final String ENTRY = "ENTRY";

    /**
     * A record passes if its message is exactly "ENTRY" or "RETURN" (case-sensitive), whatever its
     * level. Otherwise only levels at or above INFO (800) pass.
     */
    @Override
    public boolean isLoggable(LogRecord record)
    {
        // Allow ENTRYs, EXITs, and high severity messages
        if ( ! ENTRY.equals(record.getMessage()) && 
             ! EXIT.equals(record.getMessage()) && 
               record.getLevel().intValue() < Level.INFO.intValue()
             ) {
            return false;
        }

        return true;        
    }
}
