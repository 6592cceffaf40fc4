/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.snapshot.model;

/** One frame: its text and the objects its locals hold. */
public interface IStackFrame {
    String getText();

    int[] getLocalObjectsIds();
}
