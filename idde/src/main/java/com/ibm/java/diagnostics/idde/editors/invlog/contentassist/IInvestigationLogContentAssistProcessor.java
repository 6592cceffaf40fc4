package com.ibm.java.diagnostics.idde.editors.invlog.contentassist;

import com.ibm.java.diagnostics.idde.editors.invlog.IInvestigationLogExtension;

import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.swt.widgets.Display;

/**
 * Extension point for the investigation-log editor's assist processors, which provide proposals, a
 * status message and hover formatting.
 */
public interface IInvestigationLogContentAssistProcessor 
		extends IInvestigationLogExtension, IContentAssistProcessor {
	
	/**
	 * Get the type for the current auto-completer.
	 * @return String representing the content type
	 */
	public String getContentType();
	
	/**
	 * Update the auto-completer information.
	 */
	public void updateCommandProposals();
	
	/**
	 * Get the status message.
	 * @return String representing the status message
	 */
	public String getStatusMessage();
	
	/**
	 * Update the hover-over contents with the specified hover information.
	 * @return Updated hover information
	 */
	public String updatePresentation(
		final Display display, 
		final String hoverInfo, 
		final TextPresentation presentation, 
		final int maxWidth, 
		final int maxHeight);
	
	/**
	 * Lets the processor record which proposal was last applied.
	 */
	public void setLastCompletionProposal(final ICompletionProposal proposal);
}//End interface IInvestigationLogContentAssistProcessor
