package com.ibm.java.diagnostics.idde.editors.invlog.outline;

import com.ibm.java.diagnostics.idde.editors.invlog.IInvestigationLogDocumentListener;
import com.ibm.java.diagnostics.idde.editors.invlog.InvestigationLogDocumentProvider;
import com.ibm.java.diagnostics.idde.views.tree.TreeLabelProvider;

import org.eclipse.jface.text.DocumentPartitioningChangedEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioningListener;
import org.eclipse.jface.text.IDocumentPartitioningListenerExtension2;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

/**
 * Outline page that mirrors outline partitions of an investigation log document.
 */
public class InvestigationLogContentOutline extends ContentOutlinePage implements
		IInvestigationLogDocumentListener {

	private OutlineContentProvider provider = new OutlineContentProvider();
	private InvestigationLogDocumentProvider document = null;
	private final PartitioningListener listener = new PartitioningListener();

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent); // create the underlying parts of the
		// ContentOutlinePage
		TreeViewer viewer = getTreeViewer();
		viewer.setContentProvider(provider);
		viewer.setLabelProvider(new TreeLabelProvider());

		// allow attach to be called at any point
		if (document != null) {
			// The viewer may be created before or after attach, so input is set in whichever runs
			// second; so is the partitioning listener, which partitionerAttached only adds once the
			// viewer exists (and not at all when the partitioner was attached before attach).
			viewer.setInput(document);
			document.getDocument().addDocumentPartitioningListener(listener);
		}
	}

	@Override
	public void dispose() {
		if (document != null) {
			document.getDocument().removeDocumentPartitioningListener(listener);
		}
		super.dispose();
	}

	/**
	 * Sets the document provider to use to create the content outline
	 * 
	 * @param document
	 */
	public void attach(InvestigationLogDocumentProvider document) {
		this.document = document;
		// Registers for partitionerAttached so the outline fills once the document can be
		// partitioned.
		this.document.addDocumentListener(this);
	}

	private class PartitioningListener implements IDocumentPartitioningListener,
			IDocumentPartitioningListenerExtension2 {

		/**
		 * Every partitioning change rebuilds the full model and refreshes the tree.
		 */
		public void documentPartitioningChanged(DocumentPartitioningChangedEvent event) {
			provider.documentChanged(event);
			getTreeViewer().refresh();
		}

		public void documentPartitioningChanged(IDocument document) {
			// ignore
		}
	}

	public void partitionerAttached() {
		// Does nothing before createControl has built the viewer; createControl then sets the
		// input itself.
		if (getTreeViewer() != null) {
			getTreeViewer().setInput(document);
			document.getDocument().addDocumentPartitioningListener(listener);
		}
	}
}
