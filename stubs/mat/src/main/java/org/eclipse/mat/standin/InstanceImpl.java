/* Stand-in for the Memory Analyzer host: written from the calls the project makes. */
package org.eclipse.mat.standin;

import java.util.Collections;
import java.util.List;

import org.eclipse.mat.snapshot.model.Field;
import org.eclipse.mat.snapshot.model.IInstance;
import org.eclipse.mat.snapshot.model.NamedReference;
import org.eclipse.mat.snapshot.model.ObjectReference;

/** An instance with its fields, those of its own class first. */
class InstanceImpl extends AbstractObject implements IInstance {
    final List<Field> fields;

    InstanceImpl(HeapSnapshot heap, long address, long classAddress, List<Field> fields) {
        super(heap, address, classAddress);
        this.fields = fields;
    }

    public List<Field> getFields() {
        return Collections.unmodifiableList(fields);
    }

    public Field getField(String name) {
        for (Field f : fields) {
            if (f.getName().equals(name)) return f;
        }
        return null;
    }

    @Override
    void addReferences(List<NamedReference> refs) {
        for (Field f : fields) {
            if (f.getValue() instanceof ObjectReference) {
                long target = ((ObjectReference) f.getValue()).getObjectAddress();
                if (target != 0) refs.add(new NamedReference(heap, target, f.getName()));
            }
        }
    }

    @Override
    Object fieldValue(String name) {
        Field f = getField(name);
        return f == null ? NO_FIELD : f.getValue();
    }
}
