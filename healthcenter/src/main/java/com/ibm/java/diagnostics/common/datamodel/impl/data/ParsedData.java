package com.ibm.java.diagnostics.common.datamodel.impl.data;

/**
 * This is the tree of <code>DataImpl<code> associated with the actual parsed data. only the
 * parsing phase populates this map ( until the end of the parsing phase it will be readonly )
 * 
 */
public class ParsedData extends DataImpl {

    /**
     * Constructor.
     * 
     * @param label
     *            , the parsed data label.
     */
    public ParsedData(String label) {
        // Every parsed-layer node reports itself empty regardless of content, so emptiness tests
        // on the root depend on this override.
        super(label);
    }

    /*
     * <p>This method returns true because it doesnt matter what is the content of the data since this data is used for internal purpose.</p>
     * @see com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl#isEmpty()
     */
    @Override
    public boolean isEmpty() {
        return true;
    }
}
