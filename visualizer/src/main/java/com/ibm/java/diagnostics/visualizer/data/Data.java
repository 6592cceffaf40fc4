/*
 * Base contract for every data item: a label, an ID, an editable comment and raw Comparable
 * ordering.
 */
package com.ibm.java.diagnostics.visualizer.data;

import com.ibm.java.diagnostics.visualizer.data.ids.ID;

public interface Data extends Comparable {

	public String getLabel();
	
	public ID getID();
	
	public String getComment();
	
	public void setComment(String comment);
	
}
