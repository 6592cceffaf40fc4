/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.snapshot.model;

/** An array. */
public interface IArray extends IObject {
    int getLength();
}
