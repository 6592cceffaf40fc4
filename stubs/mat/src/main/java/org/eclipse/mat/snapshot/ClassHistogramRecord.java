/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.snapshot;

/** One class of a histogram: how many objects and how many bytes. */
public class ClassHistogramRecord {
    private final String label;
    private final int classId;
    private long numberOfObjects;
    private long usedHeapSize;
    private final int[] objectIds;

    public ClassHistogramRecord(String label, int classId, int[] objectIds, long usedHeapSize) {
        this.label = label;
        this.classId = classId;
        this.objectIds = objectIds;
        this.numberOfObjects = objectIds.length;
        this.usedHeapSize = usedHeapSize;
    }

    public String getLabel() {
        return label;
    }

    public int getClassId() {
        return classId;
    }

    public long getNumberOfObjects() {
        return numberOfObjects;
    }

    public long getUsedHeapSize() {
        return usedHeapSize;
    }

    public int[] getObjectIds() {
        return objectIds;
    }
}
