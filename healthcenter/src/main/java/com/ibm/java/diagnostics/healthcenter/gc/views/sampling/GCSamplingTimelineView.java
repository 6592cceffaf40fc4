/*
 * Timeline of call-site samples for the GC allocation views: it registers the views whose
 * selections it follows. For selections from the pause-and-heap view and the object-sampling view,
 * it shows a not-applicable label instead of a timeline; every other source goes to the base
 * timeline.
 */
package com.ibm.java.diagnostics.healthcenter.gc.views.sampling;

import com.ibm.java.diagnostics.healthcenter.gc.data.sampling.Messages;
import com.ibm.java.diagnostics.healthcenter.gc.views.oolallocations.OolAllocationTableView;
import com.ibm.java.diagnostics.healthcenter.stacks.views.CallSiteTimelineView;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;

public class GCSamplingTimelineView extends CallSiteTimelineView {

	private static final String LABEL_WHEN_EMPTY = Messages
			.getString("GCSamplingTimelineView.label.nothing.selected"); //$NON-NLS-1$
	private static final String LABEL_WHEN_NOT_APPLICABLE = Messages
			.getString("GCSamplingTimelineView.not.applicable.to.view"); //$NON-NLS-1$

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.gc.views.samplingtimelineview"; //$NON-NLS-1$

	@Override
	protected String getTextWhenEmpty() {
		return LABEL_WHEN_EMPTY;
	}
	
	@Override
	public void createPartControl(Composite parent) {
		// Four sources are registered before super.createPartControl and two after it; the two
		// added afterwards are exactly the ones setSelection turns into the not-applicable label.
		addSelectionView(OolAllocationTableView.ID);
		addSelectionView("com.ibm.java.diagnostics.healthcenter.gc.views.objectallocations.ObjectAllocationTableView"); //$NON-NLS-1$
		addSelectionView(GCSamplingTableView.ID);
		addSelectionView("com.ibm.java.diagnostics.healthcenter.gc.views.allocationsbysite"); //$NON-NLS-1$
		
		super.createPartControl(parent);
		
		addSelectionView("com.ibm.java.diagnostics.healthcenter.gc.views.PauseAndHeapView"); //$NON-NLS-1$
		addSelectionView("com.ibm.java.diagnostics.healthcenter.gc.views.object.sampling"); //$NON-NLS-1$
	}
	
	@Override
	protected void setSelection(String sourceID,
			ISelection selection) {
		// These string literals must stay identical to the IDs passed to addSelectionView, or such
		// selections would reach the base timeline.
		if("com.ibm.java.diagnostics.healthcenter.gc.views.object.sampling".equals(sourceID) //$NON-NLS-1$
				|| "com.ibm.java.diagnostics.healthcenter.gc.views.PauseAndHeapView".equals(sourceID)) { //$NON-NLS-1$
			clearTimeline(LABEL_WHEN_NOT_APPLICABLE);
		} else {
			super.setSelection(sourceID, selection);
		}
	}

}
