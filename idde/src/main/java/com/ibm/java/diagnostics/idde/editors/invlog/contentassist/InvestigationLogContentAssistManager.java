/*
 * A dispatching content-assist processor that the editor's ContentAssistant talks to. It forwards
 * each request to sub-processors chosen by the activation character in front of the caret. The
 * constructor registers the two built-in processors, then any contributed through the extension
 * point, and only after that collects every registered character into activationChars. Proposals
 * are produced only once the session has started, and at that point every sub-processor refreshes
 * its command list once. Sub-processors that share a character are cycled by repeating the request
 * for the same text.
 */
package com.ibm.java.diagnostics.idde.editors.invlog.contentassist;

import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.client.AbstractSessionAdapter;
import com.ibm.java.diagnostics.idde.editors.invlog.SessionAdapter;
import com.ibm.java.diagnostics.idde.messages.MessageTypeInvlog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.widgets.Display;

public class InvestigationLogContentAssistManager extends InvestigationLogContentAssistProcessor implements ICompletionListener {

    /**
     * Same text as JFace's default partition content type.
     */
    private static final String CONTENT_TYPE = "__dftl_partition_content_type";
    private static final ICompletionProposal[] EMPTY_PROPOSAL_LIST
    = new ICompletionProposal[0];

    /**
     * Maps each activation character to the sub-processors that listen for it, in registration
     * order. A processor with several characters appears in several lists.
     */
    private final Map<Character, List<IInvestigationLogContentAssistProcessor>> processors 
        = new HashMap<Character, List<IInvestigationLogContentAssistProcessor>>();

    /**
     * Position, in the current character's list, of the processor last queried. -1 means no
     * processor has been chosen yet in this assist session.
     */
    private int processorIndex = -1;
    private final ContentAssistant ca;

    private InteractionContext lastContext = null;
    private IInvestigationLogContentAssistProcessor lastProcessor = null;

    public InvestigationLogContentAssistManager(ContentAssistant ca_p, SessionAdapter session_p) {
        // The session must be set before addProcessor runs, because addProcessor passes it on to
        // each sub-processor.
        session = session_p;
        ca = ca_p;
        addProcessor(new DTFJCommandContentAssist());
        addProcessor(new ClassContentAssist());
        addContentAssistantExtensions();
        // Must run after every processor is added, since it reads the map's keys. The characters
        // come out in hash-map order.
        configureActivationChars();
    }

    private void configureActivationChars() {
        activationChars = new char[processors.size()];
        int index = 0;
        for(final char c: processors.keySet()) {
            activationChars[index++] = c;
        }
    }

    private void addProcessor(IInvestigationLogContentAssistProcessor processor) {

        for(final char c: processor.getCompletionProposalAutoActivationCharacters()) {

            List<IInvestigationLogContentAssistProcessor> subprocs
                = processors.get(c);

            if(subprocs == null) {
                subprocs = new ArrayList<IInvestigationLogContentAssistProcessor>();
                processors.put(c, subprocs);
            }

            if(!subprocs.contains(processor)) {
                subprocs.add(processor);
            }

        }
        processor.setSession(session);
    }

    public String getContentType() {
        return CONTENT_TYPE;
    }

    @Override
    public String getErrorMessage() {
        if(session != null && session.getState() == AbstractSessionAdapter.SESSION_STATE.started_failed) {
            return MessageTypeInvlog.NO_AUTO_COMPLETE.getMessage();
        }

        return null;
    }

    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer,
            int offset) {

        
        if(session == null) {
            PluginUtils.showWarning(
            		MessageTypeInvlog.TITLE_SESSION_FAILURE.getMessage(),
                    MessageTypeInvlog.ERROR_CA_NO_SESSION.getMessage()
                    );
            return EMPTY_PROPOSAL_LIST;
        }

        switch (session.getState()) {
        case uninitialised:
            ca.setStatusMessage(MessageTypeInvlog.NO_PROPOSALS_SESSION_RESTORING.getMessage());
            // Only requests the start, so this call yields nothing and proposals appear on a later
            // request.
            session.startSession();
            return EMPTY_PROPOSAL_LIST;
        case started_ok:
                // Runs once per start. A processor registered under two characters is refreshed
                // twice.
                if(!initialised) {
                    for (final List<IInvestigationLogContentAssistProcessor> subprocs : processors.values()) {
                        for (final IInvestigationLogContentAssistProcessor processor : subprocs) {
                            processor.updateCommandProposals();
                        }
                    }
                    initialised = true;
                }
            break;
        case initialising:
            ca.setStatusMessage(MessageTypeInvlog.NO_PROPOSALS_SESSION_RESTORING.getMessage());
            return EMPTY_PROPOSAL_LIST;
        default:
            //for other states, just display as normal.
            break;
        }

        final InteractionContext context = getContext(viewer, offset);
        // Switching to another activation character discards the cycle position, so the new list
        // starts at its first processor.
        if(processorIndex != -1) {
            //A different char has been typed
            if(context.getActivationChar() != lastContext.getActivationChar()) {
                processorIndex = -1;
            }
        }

        final List<IInvestigationLogContentAssistProcessor> subprocs 
            = processors.get(context.getActivationChar());

        if(subprocs == null) {
            return new ICompletionProposal[0];
        }

        // Makes at most one pass over the list and returns the first non-empty result. Example
        // with A and B under '!': the first request moves the index from -1 to 0 and asks A. If A
        // returns nothing, the stored context now has the same text, so the index moves to 1 and B
        // is asked. If the text differs and a processor is already chosen, the index stays put.
        for (int trycount = 0; trycount < subprocs.size(); trycount++) {

            //Repeating the request for the same text cycles to the next processor.
            if((processorIndex == -1) || (context.getText().equals(lastContext.getText()))) {
                processorIndex++;
                if(processorIndex == subprocs.size()) {
                    processorIndex = 0;
                }
                lastContext = context;
            }

            lastProcessor = subprocs.get(processorIndex);
            ca.setStatusMessage(lastProcessor.getStatusMessage());
            final ICompletionProposal[] results
                = lastProcessor
                .computeCompletionProposals(viewer, offset);

            if(results.length != 0) {
                return results;
            }
        }

        return new ICompletionProposal[0];
    }

    /**
     * Both callbacks clear the cycle, so each new assist popup starts from the first processor.
     */
    public void assistSessionStarted(ContentAssistEvent event) {
        processorIndex = -1;
        lastContext = null;
    }

    public void assistSessionEnded(ContentAssistEvent event) {
        processorIndex = -1;
        lastContext = null;
    }

    /**
     * Only records the highlighted proposal. The recently-used list changes only when a proposal's
     * apply calls setLastCompletionProposal.
     */
    public void selectionChanged(ICompletionProposal proposal,
            boolean smartToggle) {
        lastProposal = proposal;
    }

    private void addContentAssistantExtensions() {
        final IConfigurationElement[] extensions = Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.java.diagnostics.idde.editors.invlog.caprocessor");
        final IConfigurationElement configurations[] = extensions;
        final int size = configurations.length;
        for (int i = 0; i < size; i++) {
            final IConfigurationElement extension = configurations[i];
            // SafeRunner routes any exception from one extension, including a failed cast in run,
            // to handleException. One bad contribution therefore does not stop the others or the
            // constructor.
            final ISafeRunnable runner = new ExtensionRunner(extension);
            SafeRunner.run(runner);
        }
    }

    private class ExtensionRunner implements ISafeRunnable {

        private final IConfigurationElement ext;

        public ExtensionRunner(IConfigurationElement extension) {
            ext = extension;
        }

        public void handleException(Throwable exception) {
            logger.log(Level.WARNING,
                    MessageTypeInvlog.ERROR_CA_EXT.getMessage(
                            ext.getClass().getName()
                            ), exception);
        }

        public void run() throws Exception {
            // Instantiates the class named by the element's class attribute, which must implement
            // IInvestigationLogContentAssistProcessor.
            final Object obj = ext.createExecutableExtension("class");
            final IInvestigationLogContentAssistProcessor caprocessor = (IInvestigationLogContentAssistProcessor)obj;
            addProcessor(caprocessor);
        }
    }

    @Override
    public void updateCommandProposals() { }

    @Override
    public String getStatusMessage() {
        return null;
    }

    @Override
    public String updatePresentation(Display display, String hoverInfo,
            TextPresentation presentation, int maxWidth, int maxHeight) {

        // Precondition: a computeCompletionProposals call in the current assist session has chosen
        // a processor, since lastContext and processorIndex are read without checks.
        final List<IInvestigationLogContentAssistProcessor> subprocs 
           = processors.get(lastContext.getActivationChar());

        final IInvestigationLogContentAssistProcessor processor
           = subprocs.get(processorIndex);

        return processor.updatePresentation(display, hoverInfo, presentation, maxWidth, maxHeight);
    }
}
