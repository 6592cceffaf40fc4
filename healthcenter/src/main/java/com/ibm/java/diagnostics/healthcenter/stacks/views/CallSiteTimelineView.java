/*
 * Abstract plot view that draws, as a line, the per-sample counts of one call site picked in
 * another workbench view. Subclasses register the IDs of views to follow through addSelectionView;
 * createPartControl then listens to part activation and to selections from those IDs. Activating a
 * listed part makes it the current part and replays its selection, and only selections from the
 * current part are acted on. setSelection loads the counts for the chosen call site and trigger
 * into dataToDisplay, which updateDataList hands back unchanged.
 */
package com.ibm.java.diagnostics.healthcenter.stacks.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.plot.LinePlotDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.PlotDataView;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.stacks.CallSiteProvider;
import com.ibm.java.diagnostics.healthcenter.stacks.StackData;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * An abstract view which displays a timeline of the sample numbers.
 *
 */
public abstract class CallSiteTimelineView extends PlotDataView implements ISelectionListener, IPartListener {
	protected static final String EMPTY_STRING = ""; //$NON-NLS-1$
	/**
	 * A set, so registering the same ID twice has no effect.
	 */
	private final Set<String> partIds = new HashSet<String>();
	private LinePlotDisplayer plotDisplayer;
	/**
	 * Null until a listed part is activated, so selections arriving before then are ignored.
	 */
	private String currentPart;

	@Override
	protected DataDisplayer instantiateDisplayer() {
		plotDisplayer = new LinePlotDisplayer();
		plotDisplayer.setTextWhenEmpty(getTextWhenEmpty());
		return plotDisplayer;
	}
	
	/**
	 * @return the string to show when the timeline is empty
	 */
	protected abstract String getTextWhenEmpty();
	
	/**
	 * Add a view to listen to the selection events.
	 * 
	 * @param partId The ID of the part to listen to
	 */
	protected void addSelectionView(String partId) {
		// Selection listeners are added once, in createPartControl, for the IDs present then; an
		// ID added later is still matched in partActivated but gets no selection listener.
		partIds.add(partId);
	}

	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		
		IWorkbenchPartSite site = getSite();
		if (site != null) {
			IWorkbenchPage page = site.getPage();
			if (page != null) {
				page.addPartListener(this);
				for (String partId : partIds) {
					page.addSelectionListener(partId, this);
				}
			}
		}
	}

	@Override
	public void dispose() {
		IWorkbenchPartSite site = getSite();
		if (site != null) {
			IWorkbenchPage page = site.getPage();
			if (page != null) {
				// Removes the same listeners createPartControl added, for the same set of IDs.
				page.removePartListener(this);
				for (String partId : partIds) {
					page.removeSelectionListener(partId, this);
				}
			}
		}
		super.dispose();
	}
	
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		String partId = part.getSite().getId();
		if (partIds.contains(partId) && partId.equals(currentPart)) {
			setSelection(partId, selection);
		}
		// Redraws only when needsRedisplay is set, as setSelection and clearTimeline do, so events
		// that change nothing cause no redraw.
		if (needsRedisplay){
		updateDisplay();
		}
	}

	/**
	 * Load the timeline data for the selected call site, or clear the timeline when nothing is selected.
	 * 
	 * @param partId the ID of the part calling the selection listener.
	 * @param selection the content of the selection
	 */
	protected void setSelection(String partId, ISelection selection) {
		if (selection != null && selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			Object selectedObject = structuredSelection.getFirstElement();
			if (selectedObject instanceof CallSiteProvider) {
				// Old data is dropped first, so a call site with no counts (null below) leaves an
				// empty plot that is still redrawn.
				dataToDisplay.clear();
				needsRedisplay = true;
				
				CallSiteProvider item = (CallSiteProvider)selectedObject;
				String id = item.getCallSite();
				
				final Marshaller marshaller = MarshallerImpl.getMarshaller();
				final Data data = marshaller.getData(null);
				
				TwoDimensionalDataBuilder callSiteCounts = StackData.getStackData(data).getCallSiteCounts(item.getTriggerID(), id);
				if(callSiteCounts!=null){
					dataToDisplay.add(callSiteCounts);
				}
			} else if (selectedObject == null) {
				// An empty selection has no first element and clears the plot; a selected object
				// of any other type leaves the current plot as it is.
				clearTimeline(getTextWhenEmpty());
			}
		}
	}

	/**
	 * Clear the timeline and display the text when empty.
	 */
	protected void clearTimeline(String textWhenEmpty) {
		dataToDisplay.clear();
		needsRedisplay = true;
		setContentDescription(EMPTY_STRING);
		plotDisplayer.setTextWhenEmpty(textWhenEmpty);
	}
	
	@Override
	protected List<Data> updateDataList(Data dataSet) {
		// The incoming data set is ignored: the plot shows only what the last selection loaded.
		return dataToDisplay;
	}
	
	public void partActivated(IWorkbenchPart part) {
		String partId = part.getSite().getId();
		if (partIds.contains(partId)) {
			ISelection selection = part.getSite().getSelectionProvider().getSelection();
			// currentPart is set before selectionChanged runs, so that call passes the
			// current-part check and the plot follows the newly active view.
			currentPart = partId;
			selectionChanged(part, selection);
		}
	}

	/**
	 * Only activation matters; closing a part does not reset currentPart.
	 */
	public void partBroughtToTop(IWorkbenchPart part) {
	}

	public void partClosed(IWorkbenchPart part) {
	}

	public void partDeactivated(IWorkbenchPart part) {
	}
	
	public void partOpened(IWorkbenchPart part) {
	}

}
