/* Stand-in for the Memory Analyzer host: written from the calls the project makes. */
package org.eclipse.mat.standin;

import java.lang.reflect.Array;
import java.util.List;

import org.eclipse.mat.snapshot.model.IPrimitiveArray;
import org.eclipse.mat.snapshot.model.NamedReference;

/** An array of a basic type, held as a Java array (char[], int[], ...). */
class PrimitiveArrayImpl extends AbstractObject implements IPrimitiveArray {
    final int type;
    final Object values;

    PrimitiveArrayImpl(HeapSnapshot heap, long address, long classAddress, int type, Object values) {
        super(heap, address, classAddress);
        this.type = type;
        this.values = values;
    }

    public int getLength() {
        return Array.getLength(values);
    }

    public int getType() {
        return type;
    }

    public Class<?> getComponentType() {
        return COMPONENT_TYPE[type];
    }

    public Object getValueAt(int index) {
        return Array.get(values, index);
    }

    public Object getValueArray() {
        return values;
    }

    public Object getValueArray(int offset, int length) {
        Object part = Array.newInstance(getComponentType(), length);
        System.arraycopy(values, offset, part, 0, length);
        return part;
    }

    @Override
    void addReferences(List<NamedReference> refs) {
    }

    @Override
    Object fieldValue(String name) {
        return NO_FIELD;
    }

    @Override
    public String getTechnicalName() {
        String n = TYPE[type];
        return n.substring(0, n.length() - 1) + getLength() + "] @ 0x" + Long.toHexString(address);
    }
}
