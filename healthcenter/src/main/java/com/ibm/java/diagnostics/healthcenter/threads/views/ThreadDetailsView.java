/*
 * Shows details of the thread selected in the view with id ThreadsTableView: a one-column table of
 * the thread's monitors above read-only fields for its contended monitor and that monitor's owner.
 * The view registers as a selection listener for that view in createPartControl and removes itself
 * in dispose. On each selection, setSelection replaces the inherited dataToDisplay list and fills
 * the two fields. updateDataList hands that list back unchanged, so general data updates never
 * overwrite what the selection put there.
 */
package com.ibm.java.diagnostics.healthcenter.threads.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.axes.Axis;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.JFaceTableDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableColumnSortAction;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.TableView;
import com.ibm.java.diagnostics.healthcenter.threads.ThreadDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.threads.ThreadLabels;

import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;

public class ThreadDetailsView extends TableView implements ISelectionListener {

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.threads.views.ThreadDetailsView"; //$NON-NLS-1$

	protected StyledText contendedMonitor;

	protected StyledText contendedMonitorOwner;

	// TODO: Get from resources. NLS!
	private static String NOTHING_SELECTED = "";

	/**
	 * @see com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.TableView.instantiateDisplayer()
	 */
	protected JFaceTableDisplayer instantiateDisplayer() {
		// Rows are the data points of the thread's monitor data, which MonitorContentProvider
		// unwraps. The single column takes its text from MonitorNameProvider and sorts with
		// MonitorNameComparator.
		IStructuredContentProvider contentProvider = new MonitorContentProvider();
		JFaceTableDisplayer displayer = new JFaceTableDisplayer(contentProvider, ThreadLabels.THREAD_DETAILS);
		Axis xaxis = (Axis) AxisUtil.X_AXIS;
		displayer.addColumn(ThreadLabels.MONITOR_NAMES, new MonitorNameProvider(), ThreadLabels.MONITOR_TOOLTIP,
				new MonitorNameComparator(), 128, 200, xaxis);
		return displayer;
	}

	@Override
	public void createPartControl(Composite parent) {

		Composite myComposite = new Composite(parent, SWT.NONE);

		Layout layout = new GridLayout(1, true);
		myComposite.setLayout(layout);

		// createComposite builds the inherited composite field inside myComposite, and it must run
		// before that field's layout data is set below.
		createComposite(myComposite);

		GridData gd = new GridData(GridData.FILL_BOTH);
		// FILL_BOTH lets the monitor table grow, while the hint asks for at least 150 pixels of
		// height.
		gd.heightHint = 150;
		composite.setLayoutData(gd);

		Label filterLabel = new Label(myComposite, SWT.NONE);
		filterLabel.setText(ThreadLabels.CONTENDED_MONITOR);
		filterLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		contendedMonitor = new StyledText(myComposite, SWT.BORDER);
		contendedMonitor.setEditable(false);
		contendedMonitor.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		contendedMonitor.setEnabled(true);

		Label cmOwnerLabel = new Label(myComposite, SWT.NONE);
		cmOwnerLabel.setText(ThreadLabels.CONTENDED_MONITOR_OWNER);
		cmOwnerLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		contendedMonitorOwner = new StyledText(myComposite, SWT.BORDER);
		contendedMonitorOwner.setEditable(false);
		contendedMonitorOwner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		contendedMonitorOwner.setEnabled(true);

		// The display is drawn once before any selection is read, so the table and fields appear
		// even when nothing is selected.
		updateDisplay();

		// Get the workbench page selection to interpret.
		IWorkbenchPartSite site = getSite();
		if (site != null) {
			IWorkbenchPage page = site.getPage();
			if (page != null) {
				// The listener is registered before the current selection is read, so a thread
				// chosen before this view opened is shown at once and later changes arrive through
				// selectionChanged.
				page.addSelectionListener("com.ibm.java.diagnostics.healthcenter.threads.views.ThreadsTableView", this); //$NON-NLS-1$
				// set the selection if there
				ISelection currentSelection = page.getSelection("com.ibm.java.diagnostics.healthcenter.threads.views.ThreadsTableView"); //$NON-NLS-1$
				setSelection(currentSelection);
			}
		}
	}

	public void dispose() {
		IWorkbenchPartSite site = getSite();
		if (site != null) {
			IWorkbenchPage page = site.getPage();
			if (page != null) {
				// The listener is removed from the same view id that createPartControl registered,
				// before the superclass disposes the widgets.
				page.removeSelectionListener("com.ibm.java.diagnostics.healthcenter.threads.views.ThreadsTableView", this); //$NON-NLS-1$
			}
		}
		super.dispose();
	}

	/**
	 * Returns the selection-driven list as it stands, so incoming data sets leave the shown thread
	 * unchanged.
	 */
	protected List<Data> updateDataList(Data dataSet) {
		// Do nothing, display keeps last selection
		return dataToDisplay;
	}

	protected TableColumnSortAction constructSortAction(String id, int column, Set<Character> keyCodes) {
		return new TableColumnSortAction(id, column, keyCodes, (JFaceTableDisplayer) displayer);
	}

	protected String[] getColumnTitles() {
		String[] columnTitles = { ThreadLabels.MONITOR_NAMES };
		return columnTitles;
	}

	protected void initialiseDisplayer() {
		((JFaceTableDisplayer) displayer).initialiseDisplayer(composite);
	}

	/**
	 * Null or unstructured selections change nothing. For a multi-selection only the first element
	 * is used. A non-thread element empties dataToDisplay and blanks both fields.
	 */
	private void setSelection(ISelection selection) {
		if (selection != null) {
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection structuredSelection = (IStructuredSelection) selection;
				Object selectedObject = structuredSelection.getFirstElement();
				if (selectedObject instanceof ThreadDataPointImpl) {
					ThreadDataPointImpl thread = (ThreadDataPointImpl) selectedObject;
					dataToDisplay.clear();
					dataToDisplay.add(thread.getMonitors());
					
					contendedMonitor.setText(thread.getContendedMonitor());
					contendedMonitorOwner.setText(thread.getContendedMonitorOwner());
					

					// After the monitors and fields are set, the view is flagged for redisplay,
					// and then the inherited change notification and redraw run in that order.
					needsRedisplay = true;
					internalDataChanged();
					updateDisplay();
				} else {
					dataToDisplay.clear();
					contendedMonitor.setText(NOTHING_SELECTED);
					contendedMonitorOwner.setText(NOTHING_SELECTED);
				}
			}
		}
	}

	/**
	 * The display is refreshed after every selection, including the cleared case, where
	 * setSelection itself does not redraw.
	 */
	public void selectionChanged(IWorkbenchPart arg0, ISelection selection) {
		setSelection(selection);
		updateDisplay();
	}
}
