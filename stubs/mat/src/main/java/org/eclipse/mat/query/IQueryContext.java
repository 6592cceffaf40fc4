/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.query;

import java.io.File;

/** What the host hands a query besides its arguments. */
public interface IQueryContext {
    File getPrimaryFile();

    String mapToExternalIdentifier(int objectId) throws org.eclipse.mat.SnapshotException;

    int mapToObjectId(String externalIdentifier) throws org.eclipse.mat.SnapshotException;

    Object get(Class<?> type, String name);
}
