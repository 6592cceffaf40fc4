/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.query.registry;

/** Links of report text to objects and queries. */
public final class QueryObjectLink {
    private QueryObjectLink() {
    }

    /** A link to an object by its external identifier (such as 0x1000). */
    public static String forObject(String externalIdentifier) {
        return "mat://object/" + externalIdentifier;
    }

    /** A link that runs a command line. */
    public static String forQuery(String commandLine) {
        return "mat://query/" + commandLine;
    }
}
