/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.snapshot.model;

/** Why an object is a garbage collection root. */
public class GCRootInfo {
    /** Root kinds, as bits so that an object's kinds can be joined. */
    public interface Type {
        int UNKNOWN = 1;
        int SYSTEM_CLASS = 2;
        int NATIVE_LOCAL = 4;
        int NATIVE_STATIC = 8;
        int THREAD_BLOCK = 16;
        int BUSY_MONITOR = 32;
        int JAVA_LOCAL = 64;
        int NATIVE_STACK = 128;
        int THREAD_OBJ = 256;
        int FINALIZABLE = 512;
        int UNFINALIZED = 1024;
        int UNREACHABLE = 2048;
        int JAVA_STACK_FRAME = 4096;
    }

    private static final String[] NAMES = { "Unknown", "System Class", "JNI Local", "JNI Global", "Thread Block", "Busy Monitor",
                                            "Java Local", "Native Stack", "Thread", "Finalizable", "Unfinalized", "Unreachable",
                                            "Java Stack Frame" };

    private final long objectAddress;
    private final long contextAddress;
    private final int type;
    private int objectId = -1;
    private int contextId = -1;

    public GCRootInfo(long objectAddress, long contextAddress, int type) {
        this.objectAddress = objectAddress;
        this.contextAddress = contextAddress;
        this.type = type;
    }

    public long getObjectAddress() {
        return objectAddress;
    }

    public long getContextAddress() {
        return contextAddress;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public int getContextId() {
        return contextId;
    }

    public void setContextId(int contextId) {
        this.contextId = contextId;
    }

    public int getType() {
        return type;
    }

    public String getTypeAsString() {
        return getTypeAsString(type);
    }

    public static String getTypeAsString(int type) {
        for (int i = 0; i < NAMES.length; i++) {
            if ((type & (1 << i)) != 0) return NAMES[i];
        }
        return null;
    }

    /** The distinct kinds of the roots, joined with commas. */
    public static String getTypeSetAsString(GCRootInfo[] roots) {
        int types = 0;
        for (GCRootInfo root : roots) types |= root.type;
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < NAMES.length; i++) {
            if ((types & (1 << i)) != 0) {
                if (b.length() > 0) b.append(", ");
                b.append(NAMES[i]);
            }
        }
        return b.toString();
    }
}
