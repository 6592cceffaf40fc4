/* Stand-in for the Memory Analyzer host: written from the calls the project makes. */
package org.eclipse.mat.standin;

import java.util.Arrays;
import java.util.List;

import org.eclipse.mat.snapshot.model.IObjectArray;
import org.eclipse.mat.snapshot.model.NamedReference;

/** An array of references, held as addresses (0 for null). */
class ObjectArrayImpl extends AbstractObject implements IObjectArray {
    final long[] elements;

    ObjectArrayImpl(HeapSnapshot heap, long address, long classAddress, long[] elements) {
        super(heap, address, classAddress);
        this.elements = elements;
    }

    public int getLength() {
        return elements.length;
    }

    public long[] getReferenceArray() {
        return elements.clone();
    }

    public long[] getReferenceArray(int offset, int length) {
        return Arrays.copyOfRange(elements, offset, offset + length);
    }

    @Override
    void addReferences(List<NamedReference> refs) {
        for (int i = 0; i < elements.length; i++) {
            if (elements[i] != 0) refs.add(new NamedReference(heap, elements[i], "[" + i + "]"));
        }
    }

    @Override
    Object fieldValue(String name) {
        return NO_FIELD;
    }

    @Override
    public String getTechnicalName() {
        String n = getClazz().getName();
        return n.substring(0, n.length() - 1) + elements.length + "] @ 0x" + Long.toHexString(address);
    }
}
