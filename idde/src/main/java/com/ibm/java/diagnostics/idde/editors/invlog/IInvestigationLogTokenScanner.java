package com.ibm.java.diagnostics.idde.editors.invlog;

import java.util.List;

import org.eclipse.jface.text.rules.IPredicateRule;

/**
 * Token scanner extension for the investigation log
 *
 */
public interface IInvestigationLogTokenScanner {
	/**
	 * Get the "rules" tokens used by this scanner - returned in priority order, 
	 * with priority 1 at the start of the list 
	 * 
	 * @param session The IDDE SessionAdapter
	 * @return List of rules to apply
	 */
	public List<IPredicateRule> getRules(SessionAdapter session);
	
	/**
	 * Dispose of this
	 */
	public void dispose();
}
