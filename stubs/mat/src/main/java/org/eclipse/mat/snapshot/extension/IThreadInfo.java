/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.snapshot.extension;

import java.util.List;

import org.eclipse.mat.query.Column;
import org.eclipse.mat.snapshot.model.IObject;

/** A thread that thread resolvers add details to. */
public interface IThreadInfo {
    int getThreadId();

    IObject getThreadObject();

    void setValue(Column column, Object value);

    Object getValue(Column column);

    List<Column> getColumns();
}
