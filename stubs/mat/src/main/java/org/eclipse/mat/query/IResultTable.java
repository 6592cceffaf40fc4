/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.query;

/** A flat list of rows. */
public interface IResultTable extends IStructuredResult {
    int getRowCount();

    Object getRow(int rowId);
}
