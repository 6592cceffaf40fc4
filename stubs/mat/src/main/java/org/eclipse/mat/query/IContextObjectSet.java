/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.query;

/** A row that stands for several heap objects. */
public interface IContextObjectSet extends IContextObject {
    int[] getObjectIds();

    String getOQL();
}
