package com.ibm.java.diagnostics.idde.editors.invlog;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.reconciler.IReconcilerExtension;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.swt.widgets.Display;

/**
 * The Reconciling strategy works out how changes to the document are affected
 * 
 */
public class InvestigationLogReconcilingStrategy implements IReconcilerExtension, IReconcilingStrategy {
	/**
	 * The parent document 
	 */
	private IDocument doc = null;
	
	/**
	 * The parent editor
	 */
	private InvestigationLog editor;
	
	/**
	 * @return the editor
	 */
	public InvestigationLog getEditor() {
		return editor;
	}

	/**
	 * @param editor the editor to set
	 */
	public void setEditor(InvestigationLog editor) {
		// Stores the editor this strategy belongs to; it is kept for callers through getEditor.
		this.editor = editor;
	}

	@Override
	public String getDocumentPartitioning() {
		// Returning null names no specific document partitioning for this strategy.
		return null;
	}
	
	@Override
	public void reconcile(IRegion partition) {
		
	}

	@Override
	public void reconcile(DirtyRegion dirtyRegion, IRegion subRegion) {
		
	}

	@Override
	public void setDocument(IDocument document) {
		// Only the reference is kept; the strategy keeps no other state about the document.
		doc = document;
	}

	/**
	 * Calculates the annotations if possible
	 */
	private void calculateAnnotations() {
		Display.getDefault().asyncExec(new Runnable() {			
			@Override
			public void run() {

			}
		});

	}
}
