/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat;

public class SnapshotException extends Exception {
    private static final long serialVersionUID = 1L;

    public SnapshotException() {
    }

    public SnapshotException(String message) {
        super(message);
    }

    public SnapshotException(Throwable cause) {
        super(cause);
    }

    public SnapshotException(String message, Throwable cause) {
        super(message, cause);
    }
}
