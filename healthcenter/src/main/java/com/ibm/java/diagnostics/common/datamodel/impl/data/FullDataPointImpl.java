/*
 * Adds a replaceable comment to the standard data point; without a comment it defaults to the
 * localized raw-string template.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.data;

import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;

public class FullDataPointImpl extends DataPointImpl {
	
    private String comment = TO_RAW_STRING_TEMPLATE;
    
    private static String previousComment = null;  
	
    public FullDataPointImpl(int aSequenceUID, double anX, double aY, String aComment, AxisPair axes) {
        
        super(aSequenceUID, anX, aY, axes);
        if (aComment != null){
        	// A comment equal to the last distinct one seen by any instance reuses that stored
        	// String, so runs of identical comments share one object.
        	if(aComment.equals(previousComment)){
        		comment = previousComment;
        	}else{
        		comment = aComment;
        		previousComment = aComment;
        	}
        }
        
    }
    
	public void setComment(String theComment) {
        comment = theComment;
	} 
	

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.DataPoint#getComment()
	 */
	public String getComment() {
		return comment;
	}

}
