package com.ibm.java.diagnostics.common.util.logging;

import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * This {@link Filter filter} is intended to filter messages being sent to a
 * loggers {@link java.util.logging.Handler}s to only include entry and exit
 * points and levels greater or equal to Level.INFO.
 * 
 * To use the filter, add in logging.properties, e.g:
 * 
 * <pre>
 * &lt;&gt;.filter = &lt;&gt;EntryAndExitFilter
 * </pre>
 * 
 */
public class EntryAndExitFilter implements Filter {

    /**
     * These match the messages Logger.entering and Logger.exiting log without parameters; the
     * forms with parameters log "ENTRY {0}" or "RETURN {0}" and are filtered by level like any
     * other record.
     */
    private static final String EXIT = "RETURN";
    private static final String ENTRY = "ENTRY";

    @Override
    public boolean isLoggable(final LogRecord record) {
        if (!(ENTRY.equals(record.getMessage()) || EXIT.equals(record.getMessage()))) {
            /*
             * Currently the finer levels are used for automatic entry and exit
             * points so filter out anything that isn't interesting.
             */
            if (record.getLevel().intValue() < Level.INFO.intValue()) {
                return false;
            }
        }
        return true;
    }
}
