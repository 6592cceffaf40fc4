/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.snapshot.model;

import java.util.List;

import org.eclipse.mat.SnapshotException;

/** A class: its fields, statics, super class, loader and instances. */
public interface IClass extends IObject {
    String JAVA_LANG_CLASS = "java.lang.Class";

    String getName();

    int getNumberOfObjects();

    int[] getObjectIds() throws SnapshotException;

    long getClassLoaderAddress();

    int getClassLoaderId();

    IClass getSuperClass();

    int getSuperClassId();

    List<IClass> getSubclasses();

    List<IClass> getAllSubclasses();

    boolean hasSuperClass();

    boolean isArrayType();

    /** Whether this class is the named class or a subclass of it. */
    boolean doesExtend(String className) throws SnapshotException;

    long getHeapSizePerInstance();

    List<FieldDescriptor> getFieldDescriptors();

    List<Field> getStaticFields();

    long getRetainedHeapSizeOfObjects(boolean calculateIfNotAvailable, boolean calculateMinRetainedSize,
                                      org.eclipse.mat.util.IProgressListener listener) throws SnapshotException;
}
