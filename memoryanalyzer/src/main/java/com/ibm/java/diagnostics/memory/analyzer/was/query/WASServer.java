package com.ibm.java.diagnostics.memory.analyzer.was.query;

import java.util.regex.Pattern;

/**
 * The cell, node and server names of the application server a dump came from, as held in the
 * full server name ("cell\node\server").
 */
public class WASServer {
    /** One backslash, the separator of the pieces of a full server name. */
    public static final Pattern SEPARATOR_PATTERN = Pattern.compile("\\\\"); //$NON-NLS-1$

    public int objectId;
    public String cell;
    public String node;
    public String server;

    public String getFullName() {
        // Rebuilds the full name with a single backslash between pieces, the separator
        // SEPARATOR_PATTERN splits on. A null piece prints as "null".
        return cell + '\\' + node + '\\' + server;
    }
}
