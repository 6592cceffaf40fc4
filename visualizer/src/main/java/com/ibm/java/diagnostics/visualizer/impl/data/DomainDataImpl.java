/*
 * Base for domain data that keeps a category and a display name alongside the label held by
 * DataImpl. Both are fixed by the constructor, and the getters return them unchanged.
 */
package com.ibm.java.diagnostics.visualizer.impl.data;

import com.ibm.java.diagnostics.visualizer.data.DomainData;

/**
 * Abstract superclass for domain specific, aggregatable data
 */
public abstract class DomainDataImpl extends DataImpl implements DomainData {
    private String category;
    /**
     * The constructor always overwrites this default, so getDisplayName returns whatever was
     * passed in, null included.
     */
    private String displayName = "!DISPLAYNAMEUNSET!";

    protected DomainDataImpl(String label, String displayName,String category) {
        super(label);

        this.category = category;
        this.displayName = displayName;
    }

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.visualizer.data.DomainData#getCategory()
     */
    public String getCategory() {
        return category;
    }

   /* (non-Javadoc)
    * @see com.ibm.java.diagnostics.visualizer.data.DomainData#getDisplayName()
    */
   public String getDisplayName() {
        return displayName;
    }

}
