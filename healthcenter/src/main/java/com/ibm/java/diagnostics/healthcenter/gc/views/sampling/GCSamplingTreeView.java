/*
 * Call-site tree for the GC allocation views. A selected GCSampleTableRow becomes a tree of every
 * distinct allocation path for that row's class. Selections from the pause-and-heap view clear the
 * tree with a not-applicable label, and all other selections go to the base tree view.
 * buildCallTree reads the out-of-line allocation data through the marshaller and collects the
 * distinct call sites among the records for the class. It builds a call-site tree for each site
 * under the j9mm.395 trigger and hangs them all under one synthetic root, whose count grows by
 * each child's count.
 */
package com.ibm.java.diagnostics.healthcenter.gc.views.sampling;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.healthcenter.gc.data.sampling.GCSampleTableRow;
import com.ibm.java.diagnostics.healthcenter.gc.data.sampling.Messages;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCLabels;
import com.ibm.java.diagnostics.healthcenter.gc.parser.j9.OutOfLineAllocationDataPoint;
import com.ibm.java.diagnostics.healthcenter.gc.views.oolallocations.OolAllocationTableView;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.stacks.CallSiteNode;
import com.ibm.java.diagnostics.healthcenter.stacks.CallSiteTreeData;
import com.ibm.java.diagnostics.healthcenter.stacks.StackData;
import com.ibm.java.diagnostics.healthcenter.stacks.StackEntry;
import com.ibm.java.diagnostics.healthcenter.stacks.views.CallSiteTreeView;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;

public class GCSamplingTreeView extends CallSiteTreeView {
	private static final String LABEL_WHEN_EMPTY = Messages
			.getString("GCSamplingTreeView.label.nothing.selected"); //$NON-NLS-1$
	private static final String LABEL_WHEN_NOT_APPLICABLE = Messages
			.getString("GCSamplingTreeView.not.applicable.to.view"); //$NON-NLS-1$

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.gc.views.samplingtreeview"; //$NON-NLS-1$

	@Override
	public void createPartControl(Composite parent) {
		addSelectionView(OolAllocationTableView.ID);
		addSelectionView("com.ibm.java.diagnostics.healthcenter.gc.views.objectallocations.ObjectAllocationTableView"); //$NON-NLS-1$
		addSelectionView("com.ibm.java.diagnostics.healthcenter.gc.views.object.sampling"); //$NON-NLS-1$
		addSelectionView(GCSamplingTableView.ID);
		addSelectionView("com.ibm.java.diagnostics.healthcenter.gc.views.allocationsbysite"); //$NON-NLS-1$
		
		super.createPartControl(parent);
		
		addSelectionView("com.ibm.java.diagnostics.healthcenter.gc.views.PauseAndHeapView"); //$NON-NLS-1$
	}
	
	@Override
	protected void setSelection(String sourceID,
			ISelection selection) {
		// The pause-and-heap view is registered as a source but has no allocation paths, so its
		// selections only clear the tree.
		if("com.ibm.java.diagnostics.healthcenter.gc.views.PauseAndHeapView".equals(sourceID)) { //$NON-NLS-1$
			clearTree(LABEL_WHEN_NOT_APPLICABLE);
			return;
		}
		if(selection != null && selection instanceof IStructuredSelection){
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			Object selectedObject = structuredSelection.getFirstElement();
			// Only the first selected element is used, and only sample rows take the class-based
			// path; other elements fall through to the base handling.
			if(selectedObject instanceof GCSampleTableRow) {
				needsRedisplay = true;
				GCSampleTableRow item = (GCSampleTableRow) selectedObject;

				String className = item.getClassName();
				// Earlier content is dropped so that the new root is the only entry shown;
				// needsRedisplay asks for a redraw.
				dataToDisplay.clear();
				
				CallSiteNode root = buildCallTree(className);
				dataToDisplay.add(root);
				return;
			}
		}
		super.setSelection(sourceID, selection);
	}
	
	/**
	 * The root is built before any data is read, so a missing marshaller data set, allocation data
	 * set or class entry still yields a labelled root with no children.
	 */
	public CallSiteNode buildCallTree(String className) {
		String rootNodeName = Messages.getString("GCSamplingTreeView.allocation.paths",  //$NON-NLS-1$
				new Object []{className});
		CallSiteNode rootNode = new CallSiteNode(new StackEntry(rootNodeName));
		Data rootData = null;

		rootData = MarshallerImpl.getMarshaller().getData(null);
		if(rootData != null) {
			TwoDimensionalDataBuilder oolData = (TwoDimensionalDataBuilder) rootData.getData(GCLabels.OUT_OF_LINE_OBJECT_ALLOCATION);
			if(oolData != null) {
				// Within the allocation data, the class name is the key for the records of objects
				// of that class.
				TwoDimensionalData classNameCounts = (TwoDimensionalData)oolData.getTopLevelData(className);
				if(classNameCounts != null) {
					DataPointBuilder [] dataPoints = classNameCounts.getDataPoints();
					Set<String> callSiteSet = new HashSet<String>();
					for(DataPointBuilder dataPoint : dataPoints) {
						OutOfLineAllocationDataPoint oolDp = (OutOfLineAllocationDataPoint) dataPoint;
						String callSite = oolDp.getCallSite();
						// Many allocations share a call site, so the set ensures each site's tree
						// is added once; null call sites are skipped.
						if(callSite != null && !callSiteSet.contains(callSite)) {
							callSiteSet.add(callSite);
							// A site whose stack tree cannot be built is left out, and the root's
							// count is not changed for it.
							CallSiteTreeData rootStackData = StackData.buildCallSiteTree("j9mm.395", callSite, rootData);
							if(rootStackData != null) {
								CallSiteNode node = rootStackData.getRootNode();
								node.setParentNode(rootNode);
								rootNode.addData(node);
								// The root's count grows by each child's count, for example by 3
								// and then by 5 for two sites with those totals, so it reflects
								// every sampled path that is shown.
								rootNode.incrementCount(rootStackData.getRootNode().getCount());
							}
						}
					}
					return rootNode;
				}
			}
		}
		
		// If we did not find an appropriate data point just return a node with 0 data points
		return rootNode;
	}
	
	@Override
	protected String getTextWhenEmpty() {
		return LABEL_WHEN_EMPTY;
	}

}
