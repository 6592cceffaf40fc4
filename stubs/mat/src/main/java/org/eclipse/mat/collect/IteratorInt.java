/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.collect;

public interface IteratorInt {
    boolean hasNext();

    int next();
}
