/*
 * Contract for partition scanner extensions: PartitionScanner merges their rules and tokens into
 * its own and asks each in turn for a hover by content type.
 */
package com.ibm.java.diagnostics.idde.editors.invlog.scanner;

import com.ibm.java.diagnostics.idde.editors.invlog.SessionAdapter;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.rules.IPredicateRule;

public interface IInvestigationLogPartitionScanner {
		public List<IPredicateRule> getRules(SessionAdapter session);
		public ITextHover getHoverForContentType(String contentType);
		public Map<String, PartitionToken> getTokens();
}
