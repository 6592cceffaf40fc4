/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.snapshot.model;

/** An array of references. */
public interface IObjectArray extends IArray {
    /** The element addresses, 0 for null. */
    long[] getReferenceArray();

    long[] getReferenceArray(int offset, int length);
}
