/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.query;

/** A result of rows and columns. */
public interface IStructuredResult extends IResult {
    Column[] getColumns();

    Object getColumnValue(Object row, int columnIndex);

    IContextObject getContext(Object row);
}
