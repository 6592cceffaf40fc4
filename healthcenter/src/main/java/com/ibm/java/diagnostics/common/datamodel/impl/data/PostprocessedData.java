package com.ibm.java.diagnostics.common.datamodel.impl.data;

/**
 * This is the tree of <code>DataImpl<code> associated with the actual processing based on the parsed data.
 * This is usually the way to build your scenarios/conditions. ie a conditions tells me if something is good/bad so I need to write a conditions.
 * Here I will be building/updating and arranging the <code>DataImpl<code> through the processing that will be added to this container. 
 * 
 */
public class PostprocessedData extends DataImpl {

    /**
     * Constructor.
     * 
     * @param label, the post processed data label.
     */
    public PostprocessedData(String label) {
        // Shares the root's label; the root tells the layers apart by reference, not by label.
        super(label);
    }

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl#isEmpty()
     */
    @Override
    public boolean isEmpty() {
        // Always empty for the same reason as the parsed layer, so RootDataImpl.isEmpty is always
        // true while both overrides stand.
        return true;
    }
}
