/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.snapshot.model;

/** An array of a basic type. */
public interface IPrimitiveArray extends IArray {
    String[] TYPE = { null, null, null, null, "boolean[]", "char[]", "float[]", "double[]", "byte[]", "short[]", "int[]", "long[]" };

    Class<?>[] COMPONENT_TYPE = { null, null, null, null, boolean.class, char.class, float.class, double.class, byte.class,
                                  short.class, int.class, long.class };

    int[] ELEMENT_SIZE = { -1, -1, -1, -1, 1, 2, 4, 8, 1, 2, 4, 8 };

    /** An {@link IObject.Type} code. */
    int getType();

    Class<?> getComponentType();

    /** One element, boxed. */
    Object getValueAt(int index);

    /** The whole array, such as a char[]. */
    Object getValueArray();

    Object getValueArray(int offset, int length);
}
