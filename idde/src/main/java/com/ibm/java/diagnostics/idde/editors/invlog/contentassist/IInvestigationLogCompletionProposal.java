package com.ibm.java.diagnostics.idde.editors.invlog.contentassist;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Custom interface for a {@code CompletionProposal} within the {@code InvestigationLog}
 * editor
 */
public interface IInvestigationLogCompletionProposal 
		extends ICompletionProposal {
	/**
	 * Set the additional information for this proposal.
	 * @param info The proposal information
	 */
	public void setProposalInfo(final String info);
	
	/**
	 * Set the required initial length to shorten display texts.
	 * @param length The initial text length
	 */
	public void setInitialTextLength(final int length);
	
}//End interface IInvestigationLogCompletionProposal
