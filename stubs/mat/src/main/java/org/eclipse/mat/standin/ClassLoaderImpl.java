/* Stand-in for the Memory Analyzer host: written from the calls the project makes. */
package org.eclipse.mat.standin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.mat.snapshot.model.Field;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IClassLoader;
import org.eclipse.mat.util.IProgressListener;

/** An instance of a class loader class; the one at address 0 stands for the boot loader. */
class ClassLoaderImpl extends InstanceImpl implements IClassLoader {
    ClassLoaderImpl(HeapSnapshot heap, long address, long classAddress, List<Field> fields) {
        super(heap, address, classAddress, fields);
    }

    public List<IClass> getDefinedClasses() {
        List<IClass> result = new ArrayList<IClass>();
        for (ClassImpl c : heap.classes) {
            if (c.loaderAddress == address) result.add(c);
        }
        return result;
    }

    /**
     * All three arguments are ignored in this stub: the total is always computed at once.
     */
    public long getRetainedHeapSizeOfObjects(boolean calculateIfNotAvailable, boolean calculateMinRetainedSize, IProgressListener listener) {
        long total = 0;
        for (IClass c : getDefinedClasses()) total += c.getRetainedHeapSize();
        return total;
    }

    @Override
    public String getClassSpecificName() {
        return address == 0 && fields.isEmpty() ? "<system class loader>" : super.getClassSpecificName();
    }
}
