/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.util;

/** A listener that records only the cancel flag; messages go to standard error. */
public class VoidProgressListener implements IProgressListener {
    private volatile boolean canceled;

    public void beginTask(String name, int totalWork) {
    }

    public void subTask(String name) {
    }

    public void worked(int work) {
    }

    public void done() {
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean value) {
        canceled = value;
    }

    public void sendUserMessage(Severity severity, String message, Throwable exception) {
        System.err.println(severity + ": " + message + (exception != null ? " (" + exception + ")" : ""));
    }
}
