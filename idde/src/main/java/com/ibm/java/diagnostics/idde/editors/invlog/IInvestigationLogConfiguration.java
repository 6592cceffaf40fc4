/*
 * Sets up an Eclipse source viewer for the investigation log. Content types come from the document
 * provider, colouring comes from a TokenScanner built from the session, and content assist is
 * backed by a manager tied to that session. Hyperlink detectors are gathered from a built-in
 * detector, the extension registry and a URL detector. Double-click handling comes from a map the
 * caller can replace. The session, provider and scanner are fixed at construction and shared by
 * every factory method. dispose releases the scanner.
 */
package com.ibm.java.diagnostics.idde.editors.invlog;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.editors.invlog.contentassist.InformationControlCreator;
import com.ibm.java.diagnostics.idde.editors.invlog.contentassist.InvestigationLogContentAssistManager;
import com.ibm.java.diagnostics.idde.editors.invlog.hyperlink.DTFJCommandHyperlinkDetector;
import com.ibm.java.diagnostics.idde.editors.invlog.hyperlink.IInvestigationLogHyperlinkDetector;
import com.ibm.java.diagnostics.idde.editors.invlog.scanner.TokenScanner;
import com.ibm.java.diagnostics.idde.messages.MessageTypeInvlog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.URLHyperlinkDetector;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;

/**
 * This handles all setting up for the Investigation Log viewing.
 * 
 */
@SuppressWarnings("restriction")
public class IInvestigationLogConfiguration extends TextSourceViewerConfiguration {

	/**
	 * The logger
	 */
	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.EDITORS);

	/**
	 * The session
	 */
	private final SessionAdapter session;
	
	/**
	 * The scanner
	 */
	private final TokenScanner scanner;

	/**
	 * The double click strategies this configuration uses (do not alter this -
	 * use setDoubleClickStrategies to add new ones!)
	 */
	private HashMap<String, ITextDoubleClickStrategy> doubleClickStrategies = null;

	/**
	 * The document provider which contains the partition information
	 */
	private final InvestigationLogDocumentProvider provider;

	/**
	 * Create this with a session and document provider
	 * 
	 * @param session
	 *            session it relates to
	 * @param provider
	 *            the main document provider
	 */
	public IInvestigationLogConfiguration(SessionAdapter session, InvestigationLogDocumentProvider provider) {
		this.session = session;
		// The scanner is created once per configuration and shared by every reconciler that
		// getPresentationReconciler builds, so it is disposed only in dispose.
		scanner = new TokenScanner(session);
		this.provider = provider;
	}

	/**
	 * @return the doubleClickStrategies
	 */
	public HashMap<String, ITextDoubleClickStrategy> getDoubleClickStrategies() {
		return doubleClickStrategies;
	}

	/**
	 * @param doubleClickStrategies
	 *            the doubleClickStrategies to set
	 */
	public void setDoubleClickStrategies(HashMap<String, ITextDoubleClickStrategy> doubleClickStrategies) {
		// Replaces the whole map rather than merging into it; the getter hands back this same map,
		// so callers can mutate the live lookup.
		this.doubleClickStrategies = doubleClickStrategies;
	}

	/**
	 * Get content types
	 */
	@Override
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		// The provider's array stays empty until its setSession has run, so a viewer configured
		// before that sees no custom content types.
		return provider.getContentTypes();
	}

	@Override
	public ITextDoubleClickStrategy getDoubleClickStrategy(ISourceViewer sourceViewer, String contentType) {
		// A null map or a content type with no entry falls back to the superclass default
		// strategy.
		if (doubleClickStrategies != null && doubleClickStrategies.containsKey(contentType)) {
			return doubleClickStrategies.get(contentType);
		} else {
			return super.getDoubleClickStrategy(sourceViewer, contentType);
		}
	}

	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();
		// A single damager-repairer serves every partition type; if the provider lists no types,
		// only the default content type below is coloured.
		DefaultDamagerRepairer repairer = new DefaultDamagerRepairer(scanner);
		for (String type : provider.getContentTypes()) {
			reconciler.setDamager(repairer, type);
			reconciler.setRepairer(repairer, type);
		}
		// default damager/repairer covers the partition and sets it to the style of normal text
		reconciler.setDamager(repairer, IDocument.DEFAULT_CONTENT_TYPE); 
		reconciler.setRepairer(repairer, IDocument.DEFAULT_CONTENT_TYPE);
		return reconciler;
	}

	@Override
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {

		ContentAssistant ca = new ContentAssistant();
		InvestigationLogContentAssistManager manager = new InvestigationLogContentAssistManager(ca, session);
		ca.setContentAssistProcessor(manager, manager.getContentType());
		ca.addCompletionListener(manager);

		// Delay in ms until the timer will fire (after this a popup will
		// appear)
		ca.enableAutoActivation(true);
		// Auto-activation waits 500 ms after typing stops before showing proposals.
		ca.setAutoActivationDelay(500);

		// Position of the document completions
		ca.setProposalPopupOrientation(IContentAssistant.PROPOSAL_STACKED);
		ca.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_BELOW);

		// TODO: add sash - something like the outline viewer?
		ca.setInformationControlCreator(new InformationControlCreator(manager));

		// The binding service may be unavailable; then no repeated invocation trigger is set at
		// all.
		Object obj = PlatformUI.getWorkbench().getService(IBindingService.class);
		if (obj != null) {
			IBindingService svc = (IBindingService) obj;
			TriggerSequence sequence = svc.getBestActiveBindingFor(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS);
			// Only a key binding can serve as the trigger, so any other kind of trigger, or no
			// binding, clears it to null.
			if (sequence != null && sequence instanceof KeySequence) {
				ca.setRepeatedInvocationTrigger((KeySequence) sequence);
			} else {
				ca.setRepeatedInvocationTrigger(null);
			}
		}
		ca.setRepeatedInvocationMode(true);
		ca.setStatusLineVisible(true);

		return ca;
	}

	@Override
	public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer) {
		ArrayList<IHyperlinkDetector> detectors = new ArrayList<IHyperlinkDetector>();

		detectors.add(new DTFJCommandHyperlinkDetector());

		// Contributions are read from this extension point on each call; elements not named
		// HyperlinkDetector are ignored.
		IConfigurationElement[] extensions = Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.java.diagnostics.idde.editors.invlog");
		for (final IConfigurationElement extension : extensions) {
			if (extension.getName().equals("HyperlinkDetector")) {
				// Each contribution loads inside SafeRunner, so a class that fails to instantiate
				// or to cast to IInvestigationLogHyperlinkDetector is logged as a warning and
				// skipped while the rest still load.
				SafeRunner.run(new ISafeRunnable() {
					@Override
					public void run() throws Exception {
						Object obj = extension.createExecutableExtension("class");
						detectors.add((IInvestigationLogHyperlinkDetector) obj);
					}
					@Override
					public void handleException(Throwable exception) {
						logger.log(Level.WARNING, MessageTypeInvlog.ERROR_EXT_HYPERLINK.getMessage(), exception);
					}
				});
			}
		}

		// Detectors end up ordered as the DTFJ command detector, then registry contributions, then
		// the URL detector last.
		detectors.add(new URLHyperlinkDetector());

		// The session is injected only after all detectors are collected, and only into those
		// implementing the investigation-log detector interface.
		for (IHyperlinkDetector detector : detectors) {
			if (detector instanceof IInvestigationLogHyperlinkDetector) {
				((IInvestigationLogHyperlinkDetector) detector).setSession(session);
			}
		}

		return detectors.toArray(new IHyperlinkDetector[detectors.size()]);
	}

	/**
	 * Dispose of this, ensure the scanner is disposed
	 */
	public void dispose() {
		// Must be called by the owner when the viewer goes away, since the scanner created in the
		// constructor is not released anywhere else.
		scanner.dispose();
	}
}
