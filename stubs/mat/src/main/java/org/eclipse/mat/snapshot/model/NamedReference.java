/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.snapshot.model;

import org.eclipse.mat.snapshot.ISnapshot;

/** A reference under a name: a field name, an array index or a pseudo name such as {@code <class>}. */
public class NamedReference extends ObjectReference {
    private final String name;

    public NamedReference(ISnapshot snapshot, long address, String name) {
        super(snapshot, address);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
