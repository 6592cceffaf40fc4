/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.query;

/** The heap object a row stands for (-1 when none). */
public interface IContextObject {
    int getObjectId();
}
