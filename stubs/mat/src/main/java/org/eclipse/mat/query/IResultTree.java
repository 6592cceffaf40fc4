/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.query;

import java.util.List;

/** Rows that may have child rows. */
public interface IResultTree extends IStructuredResult {
    List<?> getElements();

    boolean hasChildren(Object element);

    List<?> getChildren(Object parent);
}
