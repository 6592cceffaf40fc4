/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.snapshot.model;

import java.util.List;

/** An instance of a class with its field values. */
public interface IInstance extends IObject {
    List<Field> getFields();

    Field getField(String name);
}
