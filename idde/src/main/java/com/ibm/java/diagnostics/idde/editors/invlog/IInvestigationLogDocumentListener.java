package com.ibm.java.diagnostics.idde.editors.invlog;

/**
 * Listens to the Document setup
 * 
 */
public interface IInvestigationLogDocumentListener {
	/**
	 * Triggers when the document's partitioner is first attached
	 */
	public void partitionerAttached();
}
