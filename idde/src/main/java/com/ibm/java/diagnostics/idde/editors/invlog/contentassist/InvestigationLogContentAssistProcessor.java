/*
 * Shared base for investigation-log content assist. It finds the activation character before the
 * caret, filters a sorted set of proposals by the text typed after it, and puts recently applied
 * proposals on top. computeCompletionProposals uses the context from getContext to pick prefix
 * matches, stamping each with the typed length so its apply inserts only the remainder. Proposals
 * report back through setLastCompletionProposal. That feeds the recently-used list, which
 * addLRUCompletionProposals later places above a dashed separator.
 */
package com.ibm.java.diagnostics.idde.editors.invlog.contentassist;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.editors.invlog.SessionAdapter;
import com.ibm.java.diagnostics.idde.messages.MessageTypeInvlog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Font;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.themes.ITheme;
import org.eclipse.ui.themes.IThemeManager;

public abstract class InvestigationLogContentAssistProcessor implements
        IInvestigationLogContentAssistProcessor {

    protected static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.EDITORS);
    protected SessionAdapter session = null;
    /**
     * Defaults to '!' alone; subclasses may replace it.
     */
    protected char[] activationChars = new char[] { '!' };
    /**
     * Sorted by the proposals' compareTo, which compares names case-sensitively.
     */
    protected final Set< InvestigationLogCompletionProposal > proposals
        = new TreeSet< InvestigationLogCompletionProposal >();
    /**
     * Recently applied proposals, oldest first, capped at proposalsLRUMaxSize entries.
     */
    protected final List< InvestigationLogCompletionProposal > proposalsLRU
        = new ArrayList< InvestigationLogCompletionProposal >();
    protected int proposalsLRUMaxSize = 3;

    protected boolean initialised = false;
    protected SeparatorCompletionProposal separator = null;
    protected ICompletionProposal lastProposal = null;

    public void setSession(SessionAdapter session_p) {
        session = session_p;
        // Clearing initialised makes command proposals refresh for the new session.
        initialised = false;
    }

    public IContextInformation[] computeContextInformation(
            ITextViewer viewer, int offset) {
        return null;
    }

    public char[] getCompletionProposalAutoActivationCharacters() {
        return activationChars;
    }

    public char[] getContextInformationAutoActivationCharacters() {
        return null;
    }

    public String getErrorMessage() {
        return null;
    }

    public IContextInformationValidator getContextInformationValidator() {
        return null;
    }

    protected InteractionContext getContext(ITextViewer viewer, int offset) {

        final IDocument doc = viewer.getDocument();

        int pos = offset;

        try {

            // Walks left until the character just before pos is an activation character. Example:
            // with "!cla" and the caret at 4, the scan stops at pos 1 and the activation character
            // is '!'. If none is found, pos ends at 0, reading position -1 throws, and the result
            // is an error context.
            while(pos > 0) {
                if(isActivationChar(doc, pos)) { break; }
                pos--;
            }
            final InteractionContext context = new InteractionContext(doc, pos, offset);
            context.setActivationChar(doc.getChar(pos - 1));
            return context;
        } catch (final BadLocationException e) {
            logger.log(Level.WARNING, MessageTypeInvlog.ERROR_CALCULATE_CA.getMessage(), e);
            return new InteractionContext(e);
        }
        
    }

    protected boolean isActivationChar(IDocument doc, int pos)
            throws BadLocationException {
        final char c = doc.getChar(pos - 1);
        return isActivationChar(c);
    }

    public boolean isWhiteSpace(char data) {
        // Anything at or below '/' (controls, space, punctuation such as '-') or above '~' (DEL
        // and non-ASCII) counts, so '-' does and '0' does not.
        return ((data <= '/') || (data > '~'));
    }

    protected boolean isActivationChar(char c) {
        for(final char cc: activationChars) {
           if(cc == c) {
               return true;
           }
        }
        return false;
    }

    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer,
            int offset) {

        final InteractionContext context = getContext(viewer, offset);

        // Contexts opened by another processor's character get no proposals here.
        if(!isActivationChar(context.getActivationChar())) {
            return new ICompletionProposal[0];
        }

        // Typing nothing after the activation character offers the whole set; otherwise matching
        // is a case-sensitive prefix test. The proposal objects are shared across requests, so
        // setting the typed length overwrites the value from earlier requests.
        final boolean copyall = context.getText().length() == 0;
        final int length = context.getText().length();
        final ArrayList<ICompletionProposal> proposalSubset 
            = new ArrayList<ICompletionProposal>();

        for(final InvestigationLogCompletionProposal proposal: proposals) {

            //Emit out the entire list
            if(copyall) {
                proposal.setInitialTextLength(length);
                proposalSubset.add(proposal);
                continue;
            }

            if(proposal.getDisplayString().startsWith(context.getText())) {
                proposal.setInitialTextLength(length);
                proposalSubset.add(proposal);
            }
        }

        final ICompletionProposal[] subset
            = proposalSubset.toArray(new ICompletionProposal[0]);

        return addLRUCompletionProposals(subset);
    }

    /**
     * Recently used entries that also appear in the list are copied in LRU order ahead of a
     * separator and the full list, so they show twice. Example: 5 matches of which 2 were used
     * give 5 + 2 + 1 = 8 rows. With no overlap the list comes back unchanged.
     */
    protected ICompletionProposal[] addLRUCompletionProposals(ICompletionProposal[] list) {

        final List<InvestigationLogCompletionProposal> usedProposals = new ArrayList< InvestigationLogCompletionProposal >();

        for(final InvestigationLogCompletionProposal lruProposal: proposalsLRU) {
            boolean foundInProposalsList = false;
            for(int i=0; i<list.length; i++) {
                if(list[i].equals(lruProposal)) {
                    foundInProposalsList = true;
                    break;
                }
            }
            if(foundInProposalsList) {
                usedProposals.add(lruProposal);
            }
        }

        if(usedProposals.size() == 0) {
            return list;
        }

        // Rebuilt on each call so its width matches the current rows.
        initialiseSeparator(list);

        final ICompletionProposal[] result = new ICompletionProposal[list.length + usedProposals.size() + 1];
        int index = 0;
        for(final ICompletionProposal item: usedProposals) {
            result[index++] = item;
        }
        result[index++] = separator;
        System.arraycopy(list, 0, result, index, list.length);
        return result;
    }

    private void initialiseSeparator(ICompletionProposal[] items) {

        // Width is the longest display string among all recently used entries, including ones not
        // shown, and all offered rows.
        int max = 0;
        for(final ICompletionProposal item: proposalsLRU) {
            if(item.getDisplayString().length() > max) {
                max = item.getDisplayString().length();
            }
        }

        for(final ICompletionProposal item: items) {
            if(item.getDisplayString().length() > max) {
                max = item.getDisplayString().length();
            }
        }

        final StringBuilder builder = new StringBuilder(max);
        for (int i = 0; i < max; i++) {
            builder.append('-');
        }
        separator = new SeparatorCompletionProposal(builder.toString(), null, this);
    }

    public StyleRange addRange(int start, int end,
            TextPresentation presentation, Font font) {
        // StyleRange takes a length, hence end - start. Null colours keep the presentation's
        // defaults.
        final StyleRange range = new StyleRange(start, end - start, null, null);
        range.font = font;
        presentation.addStyleRange(range);
        return range;
    }

    public Font getFont(String fontid) {
        final IThemeManager manager = PlatformUI.getWorkbench().getThemeManager();
        final ITheme theme = manager.getCurrentTheme();
        final FontRegistry fontRegistry = theme.getFontRegistry();
        final Font font = fontRegistry.get(fontid);
        return font;
    }


    public void setLastCompletionProposal(ICompletionProposal lastProposal) {

        this.lastProposal = lastProposal;

        if(!(lastProposal instanceof IInvestigationLogCompletionProposal)) {
            return;
        }

        // An entry already in the list is not moved, so the order reflects first use rather than
        // latest use. contains matches names ignoring case.
        if(proposalsLRU.contains(lastProposal)) {
            return;
        }

        //Only investigation log proposals are kept in the LRU list.

        proposalsLRU.add((InvestigationLogCompletionProposal) lastProposal);

        // Drops the oldest entries from the front until at most proposalsLRUMaxSize (3 by default)
        // remain.
        while(proposalsLRU.size() > proposalsLRUMaxSize) {
            proposalsLRU.remove(0);
        }

    }

}
