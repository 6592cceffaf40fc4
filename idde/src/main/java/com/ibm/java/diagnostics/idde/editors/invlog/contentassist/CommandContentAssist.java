/*
 * Base for command completion: a subclass names the CommandDictionary type, and the proposals of
 * each command in that dictionary are cached once in the inherited list. Hover text uses the
 * command tooltip font.
 */
package com.ibm.java.diagnostics.idde.editors.invlog.contentassist;

import com.ibm.java.diagnostics.idde.utils.Command;
import com.ibm.java.diagnostics.idde.utils.CommandDictionary;
import com.ibm.java.diagnostics.idde.utils.Library;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

public abstract class CommandContentAssist extends InvestigationLogContentAssistProcessor {
	private static final String CONTENT_TYPE = IDocument.DEFAULT_CONTENT_TYPE;
	
	public String getContentType() {
		return CONTENT_TYPE;
	}

	public void updateCommandProposals() {
		// Runs only while the list is empty; a missing dictionary leaves it empty, so the next
		// call retries.
		if (proposals.size() == 0) {
			final Library lib = Library.getInstance(session);
			// The cast relies on the lookup returning an instance of the class that
			// getDictionaryClass names.
			final CommandDictionary dictionary = 
				(CommandDictionary) lib.getDictionary(getDictionaryClass());
			if (dictionary == null) return;
			for (final Command command : dictionary.getCommands()) {
				// One command can give several proposals, and all of them are added.
				for (final InvestigationLogCompletionProposal p : command.getCompletionProposals()) {
					p.setProcessor(this);
					proposals.add(p);
				}
			}
		}
	}
	
	public abstract Class<? extends CommandDictionary> getDictionaryClass();
	
	public String updatePresentation(
			final Display display, 
			final String hoverInfo, 
			final TextPresentation presentation, 
			final int maxWidth, 
			final int maxHeight) {
		final Font font = getFont("com.ibm.java.diagnostics.idde.fontCommandTooltip");
		addRange(0, hoverInfo.length(), presentation, font);
		return hoverInfo;
	}	
}//End class CommandContentAssist
