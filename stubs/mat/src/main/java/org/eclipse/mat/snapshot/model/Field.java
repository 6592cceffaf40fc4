/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.snapshot.model;

/** A field with its value: a boxed basic value, an {@link ObjectReference} or null. */
public class Field extends FieldDescriptor {
    protected Object value;

    public Field(String name, int type, Object value) {
        super(name, type);
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return super.toString() + ": \t" + value;
    }
}
