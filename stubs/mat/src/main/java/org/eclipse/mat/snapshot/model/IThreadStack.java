/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.snapshot.model;

/** The stack of a thread at the time of the dump. */
public interface IThreadStack {
    int getThreadId();

    IStackFrame[] getStackFrames();
}
