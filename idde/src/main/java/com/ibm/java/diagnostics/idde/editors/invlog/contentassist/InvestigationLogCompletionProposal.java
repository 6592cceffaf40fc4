/*
 * A single content-assist entry that inserts the remainder of its name into the active editor. The
 * owning processor sets initialTextLength to the number of characters the user has already typed.
 * apply then inserts only the rest plus a space at the caret, reports itself back to the processor
 * for its recently-used list, and moves the caret past the insertion. Equality ignores case, while
 * compareTo is case-sensitive and sets the order in a sorted set.
 */
package com.ibm.java.diagnostics.idde.editors.invlog.contentassist;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.messages.MessageTypeInvlog;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.contentassist.ContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.texteditor.ITextEditor;

public class InvestigationLogCompletionProposal implements
        IInvestigationLogCompletionProposal,
        Comparable<InvestigationLogCompletionProposal> {

    protected static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.EDITORS);

    protected String name = null;
    /**
     * Count of characters of name already in the document, which apply skips. It is overwritten
     * each time a processor offers this proposal.
     */
    protected int initialTextLength = 0;
    protected final Image image;
    protected IContextInformation ctxinfo 
        = new ContextInformation(MessageTypeInvlog.CONTEXT_DISPLAY.getMessage(),
                                 MessageTypeInvlog.CONTEXT_INFO.getMessage());
    protected String proposalInfo = MessageTypeInvlog.DEFAULT_COMPLETION_PROPOSAL.getMessage();
    protected InvestigationLogContentAssistProcessor processor;

    public  InvestigationLogCompletionProposal(String name, Image icon,
            InvestigationLogContentAssistProcessor processor_p) {
        this.name = name;
        image = icon;
        processor = processor_p;
    }

    public void setInitialTextLength(int length) {
        initialTextLength = length;
    }

    /**
     * The doc argument receives the text, but the insert position comes from the current editor's
     * selection. If there is no editor, selection provider or selection, nothing happens.
     */
    public void apply(IDocument doc) {

        final ITextEditor editor 
            = PluginUtils.getCurrentTextEditor();

        if(editor == null) {
            return;
        }

        final ISelectionProvider provider
           = editor.getSelectionProvider();

        if(provider == null) {
            return;
        }

        final ITextSelection selection
            = (ITextSelection) provider.getSelection();

        if(selection == null) {
            return;
        }

        final int offset = selection.getOffset();
        // Example: name "classloaders" with 3 characters typed inserts "ssloaders " (10
        // characters), and the caret is then placed 10 characters after the old offset.
        final String textToInsert = name.substring(initialTextLength) + " ";
        try {
            doc.replace(offset, 0, textToInsert);
        } catch (final BadLocationException e) {
            logger.log(Level.WARNING, MessageTypeInvlog.ERROR_COMPLETION_PROPOSAL.getMessage(), e);
            return ;
        }

        if(processor != null) {
            //Record this proposal as the most recently used one.
            processor.setLastCompletionProposal(this);
        }
        // A zero-length selection at the end of the insertion, so typing continues after the added
        // space.
        editor.selectAndReveal(offset + textToInsert.length(), 0);
    }

    public String getAdditionalProposalInfo() {
        return proposalInfo;
    }

    public void setProposalInfo(String info) {
        this.proposalInfo = info;
    }

    public IContextInformation getContextInformation() {
        return ctxinfo;
    }

    public String getDisplayString() {
        return name;
    }

    public Image getImage() {
        return image;
    }

    /**
     * Returns null because apply positions the caret itself.
     */
    public Point getSelection(IDocument doc) {
        return null;
    }

    @Override
    public boolean equals(Object obj) {

        if ((obj != null) && (obj instanceof InvestigationLogCompletionProposal)) {
            final InvestigationLogCompletionProposal compareTo 
                = (InvestigationLogCompletionProposal) obj;

            return name.equalsIgnoreCase(compareTo.name);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    public int compareTo(InvestigationLogCompletionProposal proposal) {
        return name.compareTo(proposal.name);
    }

	public InvestigationLogContentAssistProcessor getProcessor() {
		return processor;
	}

	public void setProcessor(InvestigationLogContentAssistProcessor processor) {
		this.processor = processor;
	}

}
