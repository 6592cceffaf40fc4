/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.util;

/** Receives progress of a long task and tells it whether it was cancelled. */
public interface IProgressListener {
    int UNKNOWN_TOTAL_WORK = -1;

    enum Severity { INFO, WARNING, ERROR }

    /** Thrown by a task that sees {@link #isCanceled()}. */
    class OperationCanceledException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public OperationCanceledException() {
        }

        public OperationCanceledException(String message) {
            super(message);
        }
    }

    void beginTask(String name, int totalWork);

    void subTask(String name);

    void worked(int work);

    void done();

    boolean isCanceled();

    void setCanceled(boolean value);

    void sendUserMessage(Severity severity, String message, Throwable exception);
}
