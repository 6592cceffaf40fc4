/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.query;

/** Text put before and after a cell value. */
public interface IDecorator {
    String prefix(Object row);

    String suffix(Object row);
}
