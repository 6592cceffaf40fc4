package com.ibm.java.diagnostics.visualizer.impl.data;

import com.ibm.java.diagnostics.visualizer.data.UnstructuredData;

/**
 * A specialized concrete subclass of {@link UnstructuredDataImpl} which also holds representative data for comparison
 * purposes.
 */
public class RepresentativeUnstructuredDataImpl extends UnstructuredDataImpl {

    /**
     * Create a {@link RepresentativeUnstructuredDataImpl} with the given label
     * and unstructured data contents
     */
    public RepresentativeUnstructuredDataImpl(String label,String displayName, String category, String representativeEntry) {
        super(label,displayName,category, representativeEntry);
    }

    /**
     * Merged data is discarded. The content stays the representative entry passed to the
     * constructor.
     */
    public final void mergeInData(UnstructuredData data) {
        // Only the representative entry is kept
    }
}
