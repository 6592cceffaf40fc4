package com.ibm.java.diagnostics.idde.editors.invlog;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.client.SessionListener;
import com.ibm.java.diagnostics.idde.editors.invlog.scanner.AnnotationScanner;
import com.ibm.java.diagnostics.idde.editors.invlog.scanner.PartitionScanner;
import com.ibm.java.diagnostics.idde.messages.MessageTypeInvlog;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.editors.text.FileDocumentProvider;

/**
 * The Document Provider for the Investigation Log - this handles the 
 * document formatting (adding partitions et al)
 * 
 */
public class InvestigationLogDocumentProvider extends FileDocumentProvider {

	/**
	 * The logger
	 */
	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.EDITORS);
	
	/**
	 * The document which is being managed
	 */
	private IDocument document = null;
	
	/**
	 * The session it relates to
	 */
	private SessionAdapter session;

	/**
	 * The scanner it uses
	 */
	private PartitionScanner scanner;
	
	/**
	 * The detected content types
	 */
	private String[] contentTypes = {};
	
	/**
	 * List of listeners who want to be attached upon partition attachment
	 */
	private ArrayList<IInvestigationLogDocumentListener> listeners = new ArrayList<IInvestigationLogDocumentListener>();

	/**
	 * List of annotations 
	 */
	private ITypedRegion[] regions = null;
	
	/**
	 * Set the session (builds the partition scanner with this session - so it
	 * can pick up tokens from DTFJ etc)
	 * 
	 * @param session
	 */
	public void setSession(SessionAdapter session) {
		this.session = session;
		// Must run before createDocument, which reads the session at once and the scanner and
		// content types later.
		scanner = new PartitionScanner(session);
		
		// Content types are the keys of the scanner's token map, in that map's iteration order.
		// The array is sized to fit them exactly.
		contentTypes = new String[scanner.getTokens().size()];
		int i = 0;
		// Copy tokens into content types
		for (String token : scanner.getTokens().keySet()) {
			contentTypes[i++] = token;
		}		
	}

	/**
	 * @return the document
	 */
	public IDocument getDocument() {
		return document;
	}

	/**
	 * @param document
	 *            the document to set
	 */
	public void setDocument(IDocument document) {
		this.document = document;
	}

	@Override
	protected IDocument createDocument(Object element) throws CoreException {
		// Only one document is tracked; each call replaces the previous one.
		setDocument(super.createDocument(element));
		if (document != null) {
			// The annotation scan does not depend on the session, so it runs at once.
			scanForAnnotations();
			// If the session is not ready yet, setup waits for the SessionReady callback.
			if (session.isReadyToUse()) {
				initialiseFromSession();
			} else {
				session.addListener(new SessionListener() {
					@Override
				    public void SessionReady() {
						initialiseFromSession();
				    }
				});				
			}
		}
		return document;
	}

	/**
	 * Trigger setup
	 */
	private void initialiseFromSession() {
		// Runs later on the UI thread, after createDocument has returned. Listeners registered
		// before then are notified once the partitioner is attached.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				IDocumentPartitioner partitioner = new FastPartitioner(scanner, contentTypes);
				// The partitioner is connected first, then installed as the document's default
				// partitioner.
				partitioner.connect(getDocument());
				getDocument().setDocumentPartitioner(partitioner);
				
				for (IInvestigationLogDocumentListener listener : listeners) {
					listener.partitionerAttached();
				}
			}
		});
	}
	
	/**
	 * Scan for annotations using the annotation scanner
	 */
	private void scanForAnnotations() {
		AnnotationScanner ascan = new AnnotationScanner();
		// Uses a separate "Annotations" partitioning so the default partitioner installed later
		// does not replace it. The cast below requires the document to implement
		// IDocumentExtension3.
		IDocumentPartitioner p = new FastPartitioner(ascan, ascan.getContentTypes());
		p.connect(getDocument());
		IDocumentExtension3 doc = (IDocumentExtension3)getDocument();
		doc.setDocumentPartitioner("Annotations", p);			
		try {
			// Covers the whole document, from 0 to its length, without zero-length partitions.
			ITypedRegion[] candidates = doc.computePartitioning("Annotations", 0, getDocument().getLength(), false);
			ArrayList<ITypedRegion> filteredList = new ArrayList<ITypedRegion>();
			// Keep only the regions the annotation scanner recognised
			for (ITypedRegion candidate : candidates) {
				if (!candidate.getType().equals(IDocument.DEFAULT_CONTENT_TYPE)) {
					filteredList.add(candidate);
				}
			}
			// If scanning throws, regions keeps its earlier value, which is null for the first
			// document.
			regions = new ITypedRegion[filteredList.size()];
			filteredList.toArray(regions);
		} catch (Exception e) {
			logger.log(Level.WARNING, MessageTypeInvlog.ERROR_ANNOTATION_SCANNING.getMessage(), e);
		}
	}
	
	/**
	 * Get any annotations
	 * @return the annotations 
	 */
	public ITypedRegion[] getAnnotations() {
		// Null before any document is created or when the first scan failed.
		return regions;
	}

	
	/**
	 * Get all the content types on offer in this document
	 * @return the content types
	 */
	public String[] getContentTypes() {
		// Empty until setSession has run.
		return contentTypes;
	}

	/**
	 * Accessor for scanner (for areas which need to understand the scanner's
	 * internals - i.e. not viewing)
	 * 
	 * @return the scanner
	 */
	public PartitionScanner getScanner() {
		return scanner;
	}

	/**
	 * Add a listener to this document provider
	 * 
	 * @param listener
	 *            the listener to add
	 */
	public void addDocumentListener(IInvestigationLogDocumentListener listener) {
		listeners.add(listener);
	}

	/**
	 * Remove a listener to this document provider
	 * 
	 * @param listener
	 *            the listener to remove
	 */
	public void removeDocumentListener(IInvestigationLogDocumentListener listener) {
		listeners.remove(listener);
	}
}
