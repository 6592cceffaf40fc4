package com.ibm.java.diagnostics.common.datamodel.data;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Represents a change in data. A change in data can consist of added data, removed data and data that
 * has internally changed - either changed data itself, or one or more of its child data has changed.
 */
public class DataChangedEvent {
	private final Data data;
    private final Set<Data> removedData;
    private final Set<Data> addedData;

    /**
     * Creates a new DataChange.
     * 
     * @param data the Data that changed, but has not added or removed any Data.
     */
    public DataChangedEvent(Data data) {
    	// Passing null for both child sets makes the added and removed views empty, never null.
    	this(data, null, null);
    }

    /**
     * Creates a new DataChange. One would normally use one of the more specialized constructors of this class for
     * clarity.
     * 
     * @param data the data that has changed
     * @param newChildData a set of new datasets which have been added to <code>data</code>
     * @param removedChildData a set of removed datasets which have been removed from <code>data</code>
    
     */
    public DataChangedEvent(Data data,
                           Set<Data> newChildData,
                           Set<Data> removedChildData) {
        this.data = data;
        // must not share memory or you'll cause issues with invalid sets being passed in and the like.
        if(newChildData != null) {
        	// Copied so later changes to the caller's set do not alter this event.
        	this.addedData = new HashSet<Data>(newChildData);
        } else {
        	// The shared empty set cannot be modified, so nothing is ever added to it through this
        	// event.
        	this.addedData = Collections.emptySet();
        }
        if(removedChildData != null) {
        	this.removedData = new HashSet<Data>(removedChildData);
        } else {
        	this.removedData = Collections.emptySet();
        }
        
    }

    /**
     * Returns the Data that has changed. This may not simply mean the Data itself has changed, this could also refer to
     * child Data.
     */
    public Data getData() {
        return this.data;
    }

    /**
     * If children Data have been removed from this Data, this will return a set of all these 
     * removed child Data, otherwise an empty set is returned.
     */
    public Set<Data> getRemovedData() {
		// An empty result is the shared unmodifiable empty set, so callers must not try to add to
		// it.
		if(removedData.isEmpty()) {
			return Collections.emptySet();
		} else {
			// Returns a fresh copy each call, so changes by the caller never reach this event.
			return new HashSet<Data>(removedData);
		}
    }

    /**
     * If children Data have been added to this data, this will return a set of all added Data , otherwise
     * an empty set is returned. 
     */
    public Set<Data> getAddedData() {
    	if(addedData.isEmpty()) {
    		return Collections.emptySet();
    	} else {
    		// Returns a fresh copy each call; callers may modify it without affecting the event.
    		return new HashSet<Data>(addedData);
    	}
    }

}
