/*
 * Gathers what was read from one source into two buckets, data-set level and variant level, each
 * an AggregateDataImpl created empty by the constructor. The addData overloads file each item into
 * a bucket by its DataLevel. DataSetImpl.addSourceData later reads both buckets through the
 * getters. It merges the data-set bucket into the data set and the variant bucket into the variant
 * named by getVariantLabel, creating that variant if needed.
 */
package com.ibm.java.diagnostics.visualizer.impl.data;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.DataLevel;
import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.data.StructuredData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.UnstructuredData;

public class SourceDataImpl implements SourceData {
    /**
     * A variant identifier, allowing us to group together similar data sets
     */
    private String variantLabel;

    /**
     * Aggregate data represents an aggregated view of all the data contained for this side of the
     * comparison.
     */
    private AggregateDataImpl dataSetData;
    /**
     * Holds items filed under DataLevel.VARIANT, while dataSetData holds those under
     * DataLevel.DATASET.
     */
    private AggregateDataImpl variantData;

    /**
     * @param variantLabel
     */
    public SourceDataImpl(String variantLabel) {
        super();
        this.variantLabel = variantLabel;
        // Both buckets exist from construction, so the getters and isEmpty never meet null.
        this.dataSetData = new AggregateDataImpl();
        this.variantData = new AggregateDataImpl();
    }

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.visualizer.data.SourceData#getVariantLabel()
     */
    public String getVariantLabel() {
        return variantLabel;
    }

    /**
     * Replaces the label that getVariantLabel returns, which picks the variant this source's
     * variant-level data joins.
     */
    public void setVariantIdentifier(String variant) {
        variantLabel = variant;
    }

	public boolean isEmpty() {
		// True only when neither bucket holds anything.
		if(dataSetData.isEmpty() && variantData.isEmpty())
			return true;
		return false;
	}


    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.visualizer.data.SourceData#getVariantLevelData()
     */
    public AggregateData getVariantLevelData() {
        return variantData;
    }

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.visualizer.data.SourceData#getDataSetLevelData()
     */
    public AggregateData getDataSetLevelData() {
        return dataSetData;
    }

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.visualizer.data.SourceData#addData(com.ibm.java.diagnostics.visualizer.data.UnstructuredData, com.ibm.java.diagnostics.visualizer.data.DataLevel)
     */
    public void addData(UnstructuredData data, DataLevel level) {
        // A level other than VARIANT or DATASET, including null, matches neither branch, so the
        // item is dropped without notice; the other two overloads behave the same way.
        if (level == DataLevel.VARIANT) {
            variantData.add(data);
        } else if (level == DataLevel.DATASET) {
            dataSetData.add(data);
        }

    }
    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.visualizer.data.SourceData#addData(com.ibm.java.diagnostics.visualizer.data.StructuredData, com.ibm.java.diagnostics.visualizer.data.DataLevel)
     */
    public void addData(StructuredData data, DataLevel level) {
        if (level == DataLevel.VARIANT) {
            variantData.add(data);
        } else if (level == DataLevel.DATASET) {
            dataSetData.add(data);
        }

    }

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.visualizer.data.SourceData#addData(com.ibm.java.diagnostics.visualizer.data.TupleData, com.ibm.java.diagnostics.visualizer.data.DataLevel)
     */
    public void addData(TupleData data, DataLevel level) {
        if (level == DataLevel.VARIANT) {
            variantData.add(data);
        } else if (level == DataLevel.DATASET) {
            dataSetData.add(data);
        }

    }
}
