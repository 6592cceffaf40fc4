package com.ibm.java.diagnostics.idde.editors.invlog.outline;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.editors.invlog.InvestigationLogDocumentProvider;
import com.ibm.java.diagnostics.idde.editors.invlog.scanner.PartitionToken;
import com.ibm.java.diagnostics.idde.messages.MessageTypeInvlog;
import com.ibm.java.diagnostics.idde.views.tree.TreeContentProvider;
import com.ibm.java.diagnostics.idde.views.tree.TreeParent;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.text.DocumentPartitioningChangedEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.viewers.Viewer;

/**
 * Builds outline trees from the document's outline-entry partitions, grouping long runs of entries
 * into folders of a thousand.
 */
public class OutlineContentProvider extends TreeContentProvider {

	private final Logger logger = LoggerFactory
			.getLoggerFor(LoggerFactory.loggers.EDITORS);

	/** Underlying document this outline is showing */
	private InvestigationLogDocumentProvider doc = null;
	/**
	 * Cache of outline regions in document order; only indices 0 to currentRegionUpper are valid,
	 * and -1 means empty.
	 */
	private ITypedRegion[] regions = new ITypedRegion[0];
	private int currentRegionUpper = -1;

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
	 *      java.lang.Object, java.lang.Object)
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Other input types leave the previous document and model in place.
		if (newInput != null && newInput instanceof InvestigationLogDocumentProvider) {
			doc = (InvestigationLogDocumentProvider) newInput;
			synchronized (doc) {
				rebuildAll();
			}
		}
	}

	/**
	 * Recomputes the document partitioning and rebuilds the content outline
	 */
	private void rebuildAll() {
		int length = doc.getDocument().getLength();
		// With no partitioner yet, the existing model is kept.
		if (doc.getDocument().getDocumentPartitioner() != null) {
			ITypedRegion[] initialRegions = doc.getDocument()
					.getDocumentPartitioner().computePartitioning(0, length);
			updateRegions(initialRegions);
			rebuildModel();
		}
	}

	/**
	 * Rebuilds the outline after the document partitioning has changed
	 */
	public void documentChanged(DocumentPartitioningChangedEvent event) {
		synchronized (doc) {
			rebuildAll();
		}
	}

	/**
	 * Rebuild the entire tree model from the cached outline regions
	 */
	private void rebuildModel() {
		invisibleRoot = new TreeParent("");
		IDocument text = doc.getDocument();
		TreeParent root = invisibleRoot;
		int nodeCount = 1;
		// nodeCount starts at 1 for each container and grows per region, including ones that
		// failed.
		for (int i = 0; i <= currentRegionUpper; i++) {
			ITypedRegion region = regions[i];
			try {
				PartitionToken token = doc.getScanner().getTokens()
						.get(region.getType());
				int linenum = text.getLineOfOffset(region.getOffset());
				IRegion lineinfo = text.getLineInformation(linenum);

				// need to keep in mind incomplete partitions -- during
				// input these may be truncated by new lines and spaces
				boolean endcontainer = ((region.getLength() == 2) && token
						.getContentType()
						.equals("idde.command.terminate"));
				if (endcontainer) {
					// reset root to the invisible root
					root = invisibleRoot;
					nodeCount = 1;
				} else {
					// is this a container? might not be closed yet though...
					boolean newcontainer = text.getChar(lineinfo.getOffset()
							+ lineinfo.getLength() - 1) == '{';
					String name = text.get(region.getOffset(), region.getLength());
					if (newcontainer || endcontainer) {
						// new root level
						OutlineNode folder = new OutlineNode(name, region
								.getOffset(), region.getLength());
						invisibleRoot.addChild(folder);
						root = folder;
						nodeCount = 1;
					} else {
						// plain entry, add as child of root
						if (nodeCount % 1000 == 0) {
							// new sub-root level
							int range = nodeCount / 1000;
							TreeParent parent = root == invisibleRoot ? invisibleRoot
									: root.getParent();

							// new folder
							if (range == 1 && root != invisibleRoot) {
								// no sub-folder currently exists
								String rangeName = String.format("[%d..%d]", 0,
										999);
								OutlineNode folder = new OutlineNode(root
										.getName(), region.getOffset(), region
										.getLength());
								if (parent == null) {
									parent = invisibleRoot;
								}
								parent.removeChild(root);
								parent.addChild(folder);
								root.setName(rangeName);
								folder.addChild(root);
								parent = folder;
							}

							String rangeName = String.format("[%d..%d]", range * 1000, ((range + 1) * 1000) - 1);
							TreeParent folder = new TreeParent(rangeName);
							parent.addChild(folder);
							root = folder;
						}
						OutlineNode item = new OutlineNode(name,
								region.getOffset(), region.getLength());
						item.setImage(token.getImageID());
						root.addChild(item);
					}
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, MessageTypeInvlog.ERROR_OUTLINE_MODEL
						.getMessage(), e);
			}

			nodeCount++;
		}
	}

	private void updateRegions(ITypedRegion[] updatedRegions) {
		// drop cached regions from the start of the update onwards
		if (currentRegionUpper != -1) {
			// we know they are in order
			int upper = regions[currentRegionUpper].getOffset()
					+ regions[currentRegionUpper].getLength();
			// Assumes updatedRegions is not empty and, like the cache, sorted by offset.
			int start = updatedRegions[0].getOffset();
			// An update that starts at or before the cached end drops every cached region starting
			// at or after its start; an update past the end simply appends.
			if (start <= upper) {
				currentRegionUpper = 0;
				while (currentRegionUpper < regions.length
						&& regions[currentRegionUpper] != null
						&& regions[currentRegionUpper].getOffset() < start) {
					currentRegionUpper++;
				}

				// we want to point to the last item before the first
				// invalidated one, if it exists (i.e. we don't want to zero
				// out the entire cache)
				currentRegionUpper--;
			}
		}

		// as the regions are sorted, we can just extend the current array,
		// copy in the new
		// regions and track our upper bound
		int total = currentRegionUpper + 1 + updatedRegions.length;

		// expand the array, if necessary
		if (total >= regions.length) {
			ITypedRegion[] newregions = new ITypedRegion[total];
			System.arraycopy(regions, 0, newregions, 0, regions.length);
			regions = newregions;
		}

		for (int i = 0; i < updatedRegions.length; i++) {
			// ...and only if it is of interest
			PartitionToken token = doc.getScanner().getTokens().get(
					updatedRegions[i].getType());
			// Only partitions whose token is an outline entry are cached; others are skipped and
			// do not use a slot.
			if (token != null && token.isOutlineEntry()) {
				regions[++currentRegionUpper] = updatedRegions[i];
			}
		}
	}
}
