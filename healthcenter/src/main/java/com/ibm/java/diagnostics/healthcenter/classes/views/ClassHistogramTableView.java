/*
 * Shows a table of per-class instance count and size from the newest class-list snapshot, with a
 * push button that asks the monitored JVM for a new snapshot. instantiateDisplayer builds the
 * table displayer that the filter, sort, copy and selection code all use, so it must run before
 * them. The button sends a request only when the agent level is new enough, and the
 * dataRequestInProgress flag blocks repeat requests until updateDataList sees a snapshot newer
 * than lastRequestTimestamp or finds the list empty. updateDisplay enables the button only for a
 * live connection whose configuration reports the histogram capability as enabled.
 */
package com.ibm.java.diagnostics.healthcenter.classes.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.Axis;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.classes.ClassHistogramLabels;
import com.ibm.java.diagnostics.healthcenter.classes.ClassHistogramUtil;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionData;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.JFaceTableDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableColumnSortAction;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableCopyAction;
import com.ibm.java.diagnostics.healthcenter.gui.actions.text.FocusHandlerAction;
import com.ibm.java.diagnostics.healthcenter.gui.actions.text.StyledTextCutAction;
import com.ibm.java.diagnostics.healthcenter.gui.actions.text.StyledTextPasteAction;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.AbstractTableFilter;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.FilteredTableView;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;

/**
 * View which displays the class histogram (instance count and size per class)
 * from the latest snapshot, with a button to request a new snapshot.
 * 
 */
@SuppressWarnings("restriction")
public class ClassHistogramTableView extends FilteredTableView {

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.classes.views.ClassHistogramTableView";
	
	private static final String CLASS_NAME = Messages.getString("ClassHistogramTable.name.column");
	private static final String CLASS_COUNT = Messages.getString("ClassHistogramTable.count.column");
	private static final String CLASS_SIZE = Messages.getString("ClassHistogramTable.size.column");	
	private static final String CLASS_NAME_TIP = Messages.getString("ClassHistogramTable.name.tip");
	private static final String CLASS_COUNT_TIP = Messages.getString("ClassHistogramTable.count.tip");
	private static final String CLASS_SIZE_TIP = Messages.getString("ClassHistogramTable.size.tip");
	private static final String HISTOGRAM_LABEL = Messages.getString("ClassHistogram.button.label");
	/**
	 * Set by instantiateDisplayer and shared by the filter, sort, copy and selection-provider
	 * code, all of which need it to be non-null first.
	 */
	private JFaceTableDisplayer displayer;
	
	private Button applyButton;
	/**
	 * Set when a trigger is sent and cleared by updateDataList; while it is true, further button
	 * presses send nothing and show no dialog.
	 */
	private boolean dataRequestInProgress = false;	
	/**
	 * Raw X of the newest snapshot seen so far; starting at 0.0 means the first snapshot with a
	 * positive timestamp clears the in-progress flag.
	 */
	private double lastRequestTimestamp = 0.0;	

	@Override
	protected DataDisplayer instantiateDisplayer() {

		displayer = new JFaceTableDisplayer(new ClassHistogramContentProvider(), Messages.getString("ClassHistogram.Table.name"), new ClassHistogramNameProvider());
		
		Axis axis = AxisUtil.X_AXIS;
		// Columns are added in the order count, size, name, which is the same order
		// getColumnTitles returns.
		displayer.addColumn(CLASS_COUNT, new ClassHistogramCountProvider(), CLASS_COUNT_TIP, new ClassHistogramCountComparator(), SWT.RIGHT, 0, axis, 1024);
		displayer.addColumn(CLASS_SIZE, new ClassHistogramSizeProvider(), CLASS_SIZE_TIP, new ClassHistogramSizeComparator(), SWT.RIGHT, 0, axis, 1024);
		displayer.addColumn(CLASS_NAME, new ClassHistogramNameProvider(), CLASS_NAME_TIP, new ClassHistogramNameComparator(), SWT.LEFT, 100, axis, 1024);

		displayer.setDefaultSortColumn(CLASS_COUNT);

		return displayer;
	}

	@Override
	public void createPartControl(Composite parent) {
		Composite myComposite = new Composite(parent, SWT.NONE);
		Layout layout = new GridLayout(1, true);
		myComposite.setLayout(layout);

		applyButton = new Button(myComposite, SWT.PUSH);
		// The button starts disabled; updateDisplay enables it once a live connection with the
		// histogram capability is found.
		applyButton.setEnabled(false);
		applyButton.setText(HISTOGRAM_LABEL);
		applyButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// A default selection, such as pressing Enter on the focused button, runs the same
				// path as a click.
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				
				final Marshaller marshaller = MarshallerImpl.getMarshaller();
				Data data = marshaller.getData(null);
				// The agent level read from the root data decides between sending a trigger and
				// showing the old-agent dialog.
				boolean trigger = ClassHistogramUtil.agentLevelGood(data);
				
				if (trigger) {
					if (!dataRequestInProgress) {
						dataRequestInProgress = true;
						//if the agent level of the source is new enough perform the trigger here
						ClassHistogramUtil.triggerDataCollection(MarshallerImpl.getMarshaller());
						Display display = Display.getDefault();
						// The confirmation dialog is posted with asyncExec so the selection
						// handler returns before the modal box opens.
						display.asyncExec(new Runnable() {
							@Override
							public void run() {
								//also create a dialog indicating that the trigger was sent
								Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
								MessageBox mb = new MessageBox(shell);
								mb.setMessage(Messages.getString("ClassHistogram.command.sent")); //$NON-NLS-1$
								mb.setText(Messages.getString("ClassHistogram.Table.name")); //$NON-NLS-1$
								mb.open();
							}
						});
					}
				} else {
					// Disabling here lasts only until the next updateDisplay, which re-enables the
					// button whenever the connection is live and the capability is enabled,
					// whatever the agent level.
					ClassHistogramGuiUtil.agentOldDialog();
					applyButton.setEnabled(false);
				}
			}
		});

		// Layout and construct everything common to all tables.
		createPartControl(myComposite, Messages.getString("ClassHistogramTable.table.filter"), new ClassHistogramTableFilter()); //$NON-NLS-1$
	
		// The site can be null, so the selection provider is only published when one exists.
		IWorkbenchPartSite site = getSite();
		if (site != null)
			site.setSelectionProvider(displayer.getSelectionProvider());
	}

	@Override
	public void applyFilter(AbstractTableFilter filter) {
		displayer.applyFilter(filter);
	}

	@Override
	public void dispose() {
		IWorkbenchPartSite site = getSite();
		if (site != null) {
			site.setSelectionProvider(null);
			super.dispose();
		}
	}

	@Override
	protected Action constructSortAction(String column, int direction, Set<Character> shortcuts) {
		return new TableColumnSortAction(column, direction, shortcuts, displayer);
	}

	@Override
	protected String[] getColumnTitles() {
		return new String[] { CLASS_COUNT, CLASS_SIZE, CLASS_NAME };
	}
	
	/**
	 * Keeps only the points at the largest X of the class list. For points at X 10, 10, 20 and 20,
	 * timestamp is 20 and only the two points at 20 are copied into a new table-view data set. If
	 * lastRequestTimestamp was 10, it becomes 20 and the in-progress flag is cleared, so the
	 * button can send again. The exact double comparison works because timestamp is taken from
	 * these same points.
	 */
	@Override
	protected List<Data> updateDataList(Data dataSet) {
		Data classesData = dataSet.getTopLevelData(JVMLabels.CLASSES);
		List<Data> dataToDisplay = new ArrayList<Data>();	
		
		if (classesData != null && !classesData.isEmpty()) {
			Data uncastLoadedClassesData = classesData.getData(ClassHistogramLabels.CLASS_LIST);
			// A non-null class-list entry that is not a TwoDimensionalDataBuilder makes this cast
			// throw ClassCastException; a null entry passes and is handled by the check below.
			TwoDimensionalDataBuilder loadedClassesData = (TwoDimensionalDataBuilder)uncastLoadedClassesData;
			
			if (loadedClassesData != null && !loadedClassesData.isEmpty()) {
				//the classesData should be a 2D data but represent a snapshot in time of the classes
				//if we have data for a time period we want to show data at only the latest time point,
				//ie. the largest maxX value
				double timestamp = loadedClassesData.getMaxX().getRawX();
				//if the timestamp is after the last snapshot, data has been updated since a request was last sent
				if (timestamp > lastRequestTimestamp) {
					lastRequestTimestamp = timestamp;
					dataRequestInProgress = false;
				}
				//copy the classesData but only retain dataPoints for the latest time from the data snapshot
				DataPointBuilder[] points = loadedClassesData.getDataPoints();
				TwoDimensionalDataImpl impl = new TwoDimensionalDataImpl("tableview", loadedClassesData.getAxisPair());
				for (DataPointBuilder point : points) {
					if (point.getRawX() == timestamp) {
						impl.addDataPointBuilder(point);
					}
				}
				
				if (impl != null) {
					dataToDisplay.add(impl);
				}
			} else {
				//if there is no data available and the last request was sent unset the flag so another is sent sooner
				dataRequestInProgress = false;
			}
		}
		// Empty when the classes top-level data is missing or empty, so the table shows no rows.
		return dataToDisplay;
	}
	
	@Override
	protected IAction constructCopyAction() {
		return new TableCopyAction(displayer);
	}

	@Override
	protected IAction constructCutAction() {
		// The cut command is routed through FocusHandlerAction, which is hooked to the inherited
		// text widget; paste below uses the same wiring.
		IAction textAction = new StyledTextCutAction(text);
		FocusHandlerAction cutaction = new FocusHandlerAction();
		cutaction.hookAction(textAction,text);
		return cutaction;
	}

	@Override
	protected IAction constructPasteAction() {
		IAction textAction = new StyledTextPasteAction(text);
		FocusHandlerAction pasteaction = new FocusHandlerAction();
		pasteaction.hookAction(textAction,text);
		return pasteaction;
	}
	
	private ConnectionData getConnectionData() {
		final Marshaller marshaller = MarshallerImpl.getMarshaller();
		
		Data rootData = marshaller.getData(null);
		
		if (rootData != null) {
			Data connectionData = rootData.getTopLevelData(JVMLabels.CONNECTION);
			if (connectionData instanceof ConnectionData) {
				return (ConnectionData)connectionData;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns true only when connection data exists, is alive, and its type is JMX, MQTT or
	 * BLUEMIX; every other type, or missing connection data, gives false.
	 */
	private boolean isLiveConnection() {
		boolean connected = false;
		
		ConnectionData connectionData = getConnectionData();
		if (connectionData != null && connectionData.isConnectionAlive()) {
			if (connectionData.getConnectionType().equals(ConnectionType.JMX) ||
				connectionData.getConnectionType().equals(ConnectionType.MQTT) ||
				connectionData.getConnectionType().equals(ConnectionType.BLUEMIX)) {
				connected = true;	
			}
		}
		
		return connected;
	}
	
	/**
	 * Looks under the configuration top-level data for the ClassHistogramSource subsystem. It
	 * tries the capability key first and falls back to a nested entry with the subsystem's own
	 * name, and the result is that entry's enabled flag. A missing root, configuration, subsystem
	 * or entry gives false.
	 */
	private boolean isClassHistogramAvailable() {
		boolean available = false;
		
		//check this dataset for the capability to show the view.
		final Marshaller marshaller = MarshallerImpl.getMarshaller();
		Data data = marshaller.getData(null);	
		if (data != null) {
			
			Data sourceConfig = data.getTopLevelData(SubsystemDataBuilder.CONFIGURATION);
			if (sourceConfig != null) {
				Data subsystem = sourceConfig.getData("ClassHistogramSource configuration");
				Data classesConfig = null; 
				if (subsystem != null) {
					classesConfig = subsystem.getData("capability.class.histogram");
					if (classesConfig == null) {
						classesConfig = subsystem.getData("ClassHistogramSource configuration");
					}
				}
				if (classesConfig != null) {
					available = classesConfig.isEnabled();
				}
			}
			
		}
		
		return available;
	}
	
	@Override
	public void updateDisplay() {
		// setEnabled is called only when the state actually changes. The superclass refresh then
		// runs in both cases.
		if (isLiveConnection() && isClassHistogramAvailable()) {
			if (!applyButton.isEnabled()) {
				applyButton.setEnabled(true);
			}
		} else {
			if (applyButton.isEnabled()) {
				applyButton.setEnabled(false);
			}
		}
		super.updateDisplay();
	}
}
