/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.query;

/** Which rows start selected or expanded. */
public interface ISelectionProvider {
    boolean isSelected(Object row);

    boolean isExpanded(Object row);
}
