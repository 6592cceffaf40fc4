/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.snapshot.model;

/** The name and type of a field. */
public class FieldDescriptor {
    protected String name;
    protected int type;

    public FieldDescriptor(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    /** An {@link IObject.Type} code. */
    public int getType() {
        return type;
    }

    public String getVerboseSignature() {
        return type == IObject.Type.OBJECT ? "ref" : IPrimitiveArray.TYPE[type].substring(0, IPrimitiveArray.TYPE[type].length() - 2);
    }

    @Override
    public String toString() {
        return getVerboseSignature() + " " + name;
    }
}
