/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.snapshot.extension;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.model.IObject;

/** Gives an object of the classes named by its @Subject / @Subjects a readable name. */
public interface IClassSpecificNameResolver {
    String resolve(IObject object) throws SnapshotException;
}
