package com.ibm.java.diagnostics.common.datamodel.impl.data;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;

import java.util.Map;

/**
 * This is the main class containing the tree of <code>DataImpl<code> associated with the actual parsing 
 * and processing of the data in the case of offline/non blocking mode. At the very top laye of the tree, 
 * this object will "wrap" the two children containers being the <code>ParsedData<code> and <code>PostprocessedData<code> containers.
 * 
 */
public class RootDataImpl extends DataImpl {
    
    /**
     * Instance member for the <code>ParsedData</code> instance attached to this object
     */
    private final DataImpl parsedData;
    
    /**
     * Instance member for the <code>PostprocessedData</code> instance attached to this object
     */
    private final DataImpl postprocessedData;
    
    /**
     * Flag telling this data if we are in the processing phase or not
     */
    private volatile boolean isPostprocessing;

	/**
	 * Created at construction and final, so the null checks that guard it never fail.
	 */
	private final DataUtil dataUtil = new DataUtil();

    /**
     * Constructor.
     * 
     * @param label, the post processed data label.
     */
    public RootDataImpl(String label) {
        super(label);
	    parsedData = new ParsedData(label);
	    parsedData.setParent(this);
	    postprocessedData = new PostprocessedData(label);
	    postprocessedData.setParent(this);

	    // A new root writes to the parsed layer until switchToPostprocessing is called.
	    switchToParsing();
	}

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl#getPostProcessing()
     */
    @Override
    protected boolean getPostProcessing() {
	return isPostprocessing;
    }

    /**
     * This tells this instance to switch to postprocessing mode. After a call to this method
     * we will see any new modification added to the postprocessing layer.
     */
    public synchronized void switchToPostprocessing() {
	// Volatile, so readers outside the lock see the switch straight away. Writes already running
	// in addData finish in the layer they started in.
	isPostprocessing = true;
    }

    /**
     * This tells this instance to switch to parsing mode. After a call to this method
     * we will see any new modification added only to the parsed layer.
     */
    public synchronized void switchToParsing() {
	isPostprocessing = false;
    }

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl#registerAsMixed(com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl)
	 */
	@Override
	protected void registerAsMixed(DataImpl data){
		if (dataUtil != null) {
			dataUtil.register(data);
		}
	}

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.data.DataBuilder#getChildren()
     */
    public DataBuilder[] getChildren() {
        // merge the postprocessedData children and the parsed children together, keyed by their IDs
		Map<String, DataBuilder> merged = createNewDataMap();

		// Parsed children are put in second, so when both layers hold a child with the same ID,
		// the parsed one replaces the postprocessed one in the result.
		DataBuilder[] postprocessedChildren = postprocessedData.getChildren();
		for (DataBuilder child : postprocessedChildren){
			merged.put(child.getID(), child);
		}

		DataBuilder[] parsedChildren = parsedData.getChildren();
		for (DataBuilder child : parsedChildren){
			merged.put(child.getID(), child);
		}
		
		return merged.values().toArray(dataTemplateArray);
	}

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.data.Data#hasChildren()
     */
    public boolean hasChildren() {
		if (postprocessedData.hasChildren() || parsedData.hasChildren()){
			return true;
		}
		return false;
	}

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.data.Data#isEmpty()
     */
    public boolean isEmpty() {
		if (parsedData.isEmpty() && postprocessedData.isEmpty()) {
		    return true;
		}

		return false;
    }


    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.data.Data#getData(java.lang.String)
     */
    public DataBuilder getData(String label) {
		if (getID().equals(label)) {
		    return this;
		}

		// otherwise we need to go further down the tree
		DataBuilder data = null;
		// Both layers are always searched, even when the postprocessed one already has a match,
		// because a match in both is merged.
		DataBuilder postprocessedChild = postprocessedData.getData(label);
		DataBuilder parsedChild = parsedData.getData(label);

		if (parsedChild == null) {
		    data = postprocessedChild;
		} else if (postprocessedChild == null) {
		    data = parsedChild;
		} else {
            // they both exist so we need to merge them together, with the post processed winning
		    ((DataImpl) postprocessedChild).mergeData((DataImpl) parsedChild);
			data = postprocessedChild;
		}

        return data;
    }

    public DataBuilder getTopLevelData(String label) {
		// Unlike getData, the postprocessed layer wins here outright and nothing is merged.
		DataBuilder data = postprocessedData.getTopLevelData(label);
		if (data == null) {
		    data = parsedData.getTopLevelData(label);
		}

		return data;
    }

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl#mergeData(com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl)
     */
    @Override
    public void mergeData(DataImpl data) {
		// Data goes only to the layer that is active at the time of the call.
		if (isPostprocessing()) {
		    postprocessedData.mergeData(data);
		} else {
		    parsedData.mergeData(data);
		}
    }

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.data.DataBuilder#addData(com.ibm.java.diagnostics.common.datamodel.data.DataBuilder)
     */
    public synchronized void addData(final DataBuilder data) {
    	if (data != null) {
			// Adding the root to itself is ignored, but listeners are still told, even for null.
			if (this != data) {
				// need to add the payload to the relevant internal container
				if (isPostprocessing()) {
					postprocessedData.addData(data);
				} else {
					parsedData.addData(data);
				}
			}
		}

		notifyListeners();
    }

    /**
     * <p>Remove the data with provided label</p>
     * @param label, the label of the data to remove.
     */
    public void removeData(String label) {
		// A label is removed from both layers, whichever one it was added to.
		postprocessedData.removeData(label);
		parsedData.removeData(label);
    }

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl#clearPostprocessedData()
     */
    @Override
    public synchronized void clearPostprocessedData() {
		postprocessedData.clear();
		// The postprocessed layer is dropped entirely, while the parsed layer is only asked to
		// clear its own postprocessed parts.
		parsedData.clearPostprocessedData();	
    }

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl#clear()
     */
    @Override
    public synchronized void clear() {
		// both layers should really be reset as well
		dataUtil.clear();
		// The mode flag is left as it is, so the phase does not go back to parsing.
		parsedData.clear();
		postprocessedData.clear();
    }

	public DataImpl getParsedData() {
		return parsedData;
	}

	/**
	 * Clears the post-processed layer of this <code>DataImpl</code>.
	 */
	public void clearPostprocessedLayer() {
		if (dataUtil != null) {
			dataUtil.clearPostprocessedLayer();
		}
	}
}
