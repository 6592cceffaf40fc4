/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.snapshot;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** Facts about a snapshot. */
public class SnapshotInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String path;
    private final String jvmInfo;
    private final int identifierSize;
    private final Date creationDate;
    private int numberOfObjects;
    private int numberOfGCRoots;
    private int numberOfClasses;
    private int numberOfClassLoaders;
    private long usedHeapSize;
    private final Map<String, Serializable> properties = new HashMap<String, Serializable>();

    public SnapshotInfo(String path, String jvmInfo, int identifierSize, Date creationDate, int numberOfObjects, int numberOfGCRoots,
                        int numberOfClasses, int numberOfClassLoaders, long usedHeapSize) {
        this.path = path;
        this.jvmInfo = jvmInfo;
        this.identifierSize = identifierSize;
        this.creationDate = creationDate;
        this.numberOfObjects = numberOfObjects;
        this.numberOfGCRoots = numberOfGCRoots;
        this.numberOfClasses = numberOfClasses;
        this.numberOfClassLoaders = numberOfClassLoaders;
        this.usedHeapSize = usedHeapSize;
    }

    public String getPath() {
        return path;
    }

    /** The dump path without its extension. */
    public String getPrefix() {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return dot < 0 ? path : path.substring(0, dot + 1);
    }

    public String getJvmInfo() {
        return jvmInfo;
    }

    public int getIdentifierSize() {
        return identifierSize;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public int getNumberOfObjects() {
        return numberOfObjects;
    }

    public int getNumberOfGCRoots() {
        return numberOfGCRoots;
    }

    public int getNumberOfClasses() {
        return numberOfClasses;
    }

    public int getNumberOfClassLoaders() {
        return numberOfClassLoaders;
    }

    public long getUsedHeapSize() {
        return usedHeapSize;
    }

    public Serializable getProperty(String name) {
        return properties.get(name);
    }

    public Serializable setProperty(String name, Serializable value) {
        return properties.put(name, value);
    }

    @Override
    public String toString() {
        return "path=" + path + ", objects=" + numberOfObjects + ", classes=" + numberOfClasses + ", roots=" + numberOfGCRoots
               + ", used heap=" + usedHeapSize;
    }
}
