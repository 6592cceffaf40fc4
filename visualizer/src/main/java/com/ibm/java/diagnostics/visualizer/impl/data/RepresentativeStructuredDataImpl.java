package com.ibm.java.diagnostics.visualizer.impl.data;

import com.ibm.java.diagnostics.visualizer.data.StructuredData;

import java.util.Map;

/**
 * A specialized concrete subclass of {@link StructuredDataImpl} which also holds representative data for comparison
 * purposes.
 */
public class RepresentativeStructuredDataImpl extends StructuredDataImpl {
	/**
	 * Create a {@link RepresentativeStructuredDataImpl} with the given label
	 * and structured data contents
	 */
    public RepresentativeStructuredDataImpl(String label,String displayName,String category, Map data) {
        super(label,displayName,category, data);
    }

    public final void mergeInData(StructuredData sdata) {
        // Keys already present are overwritten, so for each key the most recently merged value
        // wins.
        data.putAll(sdata.getContents());
    }
}
