/*
 * Shows the newest class histogram as a filterable, sortable table with count, size and name
 * columns, under a button that asks the monitored JVM for a new histogram. updateDisplay enables
 * the button only while a live JMX, MQTT or BLUEMIX connection exists and the histogram source
 * reports itself enabled. A press sends the request through the marshaller and sets
 * dataRequestInProgress, which blocks further requests until updateDataList sees a histogram with
 * a newer timestamp, or finds the class list empty. The displayer field set in
 * instantiateDisplayer is shared by the filter, sort and copy actions and the selection provider.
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
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.actions.text.FocusHandlerAction;
import com.ibm.java.diagnostics.healthcenter.gui.actions.text.StyledTextCopyAction;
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

public class ClassHistogramTableView extends FilteredTableView {
    
	public static final String ID = "com.ibm.java.diagnostics.healthcenter.classes.views.ClassHistogramTableView";
	
	
	private static final String CLASS_NAME = Messages.getString("ClassHistogramTable.name.column"); //$NON-NLS-1$
	private static final String CLASS_COUNT = Messages.getString("ClassHistogramTable.count.column"); //$NON-NLS-1$
	private static final String CLASS_SIZE = Messages.getString("ClassHistogramTable.size.column"); //$NON-NLS-1$
	
	private static final String CLASS_NAME_TIP = Messages.getString("ClassHistogramTable.name.tip"); //$NON-NLS-1$
	private static final String CLASS_COUNT_TIP = Messages.getString("ClassHistogramTable.count.tip"); //$NON-NLS-1$
	private static final String CLASS_SIZE_TIP = Messages.getString("ClassHistogramTable.size.tip"); //$NON-NLS-1$
	
	private static final String HISTOGRAM_LABEL = Messages.getString("ClassHistogram.button.label");
	
	/**
	 * Set in instantiateDisplayer; createPartControl reads it after the superclass builds the
	 * table.
	 */
	private JFaceTableDisplayer displayer;
	/**
	 * Created in createPartControl; updateDisplay reads its state, so it must exist before display
	 * updates run.
	 */
	private Button applyButton;
	
	/**
	 * True from a sent request until a newer histogram arrives or the class list is found empty;
	 * while true, button presses send nothing.
	 */
	private boolean dataRequestInProgress = false;
	/**
	 * Raw X of the newest histogram seen; starting at 0 lets the first histogram with a positive
	 * timestamp clear the in-progress flag.
	 */
	private double lastRequestTimestamp = 0;

	@Override
	protected DataDisplayer instantiateDisplayer() {
		displayer = new JFaceTableDisplayer(new ClassHistogramContentProvider(), Messages.getString("ClassHistogram.Table.name"), new ClassHistogramNameProvider());
	
		Axis axis = AxisUtil.X_AXIS;
		
		//Each column is given a title, a label provider, a tooltip, a comparator,
		//an alignment style and its layout values.
		displayer.addColumn( CLASS_COUNT, new ClassHistogramCountProvider(), CLASS_COUNT_TIP, new ClassHistogramCountComparator(), SWT.RIGHT, 0, axis, 1024);
		displayer.addColumn(CLASS_SIZE, new ClassHistogramSizeProvider(), CLASS_SIZE_TIP, new ClassHistogramSizeComparator(), SWT.RIGHT, 0, axis, 1024);
		// Only the name column is left-aligned and passes 100 in this layout slot, where both
		// numeric columns pass 0.
		displayer.addColumn(CLASS_NAME, new ClassHistogramNameProvider(), CLASS_NAME_TIP, new ClassHistogramNameComparator(), SWT.LEFT, 100, axis, 1024);
		
		//Set class count to be the default sort column
		displayer.setDefaultSortColumn(CLASS_COUNT);
		return displayer;
	}

	//Adds a button the user can use to request a class histogram, followed by the filtered table.
	public void createPartControl(Composite parent) {
		// The one-column grid stacks the button above the filtered table that is built into this
		// same composite further down.
		Composite myComposite = new Composite(parent, SWT.NONE);
		Layout layout = new GridLayout(1, true);
		myComposite.setLayout(layout);
		
		applyButton = new Button(myComposite, SWT.PUSH);
		// Starts disabled; updateDisplay turns it on once the connection and capability checks
		// pass.
		applyButton.setEnabled(false);
		applyButton.setText(HISTOGRAM_LABEL);
		applyButton.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {
				// A default selection runs the same request logic as a click.
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				// The agent level is checked from the root data on every press, not cached.
				if(ClassHistogramUtil.agentLevelGood(MarshallerImpl.getMarshaller().getData(null))){
					// Presses made before the requested histogram arrives are ignored, so at most
					// one request is outstanding.
					if (!dataRequestInProgress) {
						dataRequestInProgress = true;
						ClassHistogramUtil.triggerDataCollection(MarshallerImpl.getMarshaller());
						Display display = Display.getDefault();
						// The confirmation box is opened later on the UI thread through asyncExec,
						// after this listener has returned.
						display.asyncExec(new Runnable() {
							@Override
							public void run() {
								Shell shell = PlatformUI.getWorkbench()
										.getActiveWorkbenchWindow().getShell();
								MessageBox mb = new MessageBox(shell);
								mb.setMessage(Messages
										.getString("ClassHistogram.command.sent"));
								mb.setText(Messages
										.getString("ClassHistogram.Table.name"));
								mb.open();


							}
						});
					}
				}else{
					ClassHistogramGuiUtil.agentOldDialog(); 
					// updateDisplay may turn the button back on at its next run, because it checks
					// only the connection and capability.
					applyButton.setEnabled(false);
				}
				
			}
		});
		// The superclass builds the filter field and table inside myComposite, below the button,
		// matching rows with ClassHistogramTableFilter.
		createPartControl(myComposite, Messages.getString("ClassHistogramTable.table.filter"), new ClassHistogramTableFilter()); 

		IWorkbenchPartSite site = getSite(); // view needs to be initialized before site is available
		if (site != null) {
			// Publishing the table's selection lets other workbench parts follow the rows selected
			// here.
			site.setSelectionProvider(displayer.getSelectionProvider());
		}
		
	}

	public void applyFilter(AbstractTableFilter filter) {
		displayer.applyFilter(filter);
	}
 
	@Override
	public void dispose() {
		// In case selection provider has been consuming selection events from now-disposed table	
		IWorkbenchPartSite site = getSite();
		if (site != null) {
			site.setSelectionProvider(null);
			super.dispose();
		}
	}

	@Override
	protected Action constructSortAction(String column, int direction, Set<Character> shortcuts) {
		// The displayer does the sorting, using the comparator registered with each column.
		return new TableColumnSortAction(column, direction, shortcuts, displayer);
	}

	protected String[] getColumnTitles() {
		// Same order as the columns added in instantiateDisplayer: count, size, name.
		return new String[]{CLASS_COUNT,CLASS_SIZE, CLASS_NAME};
	}

	//Get the class histogram data from the data given, and display it
	protected List<Data> updateDataList(Data dataSet) {
		// Histogram data is read from the top-level entry under JVMLabels.CLASSES.
		Data classesData = dataSet.getTopLevelData(JVMLabels.CLASSES);
		List<Data> dataToDisplay = new ArrayList<Data>();
		if (classesData != null && !classesData.isEmpty()) {
			Data uncastLoadedClassesData = classesData.getData(ClassHistogramLabels.CLASS_LIST);
			// The class-list entry is used as a TwoDimensionalDataBuilder; a missing entry is
			// null, passes the cast and is handled by the check below.
			TwoDimensionalDataBuilder loadedClassesData = (TwoDimensionalDataBuilder) uncastLoadedClassesData;
			if(loadedClassesData != null && !loadedClassesData.isEmpty()){
				//Only the points of the latest histogram are displayed.
				double timestamp = loadedClassesData.getMaxX().getRawX();
				// Example: histograms at 1000 and 5000 exist and lastRequestTimestamp is 1000;
				// getMaxX gives 5000, so it is recorded and requests are allowed again. A later
				// update still at 5000 leaves the flag alone.
				if(timestamp > lastRequestTimestamp){
					lastRequestTimestamp = timestamp;
					//A new histogram has arrived, so another one may be requested.
					dataRequestInProgress = false;
				}
				
				DataPointBuilder[] points = loadedClassesData.getDataPoints();
				// The chosen points go into a TwoDimensionalDataImpl, the input type
				// ClassHistogramContentProvider turns into rows.
				TwoDimensionalDataImpl impl = new TwoDimensionalDataImpl("tableview", loadedClassesData.getAxisPair());
				for(DataPointBuilder point : points){
					// Exact equality with the newest timestamp keeps one snapshot; in the example
					// above, points at 1000 are dropped and only those at 5000 are shown.
					if(point.getRawX() == timestamp){
						impl.addDataPointBuilder(point);
					}
				}
				
				dataToDisplay.add(impl);
			}else{
				// An empty class list clears the flag so the button can send a request again.
				dataRequestInProgress = false;
			}
		}
		// Empty when there is no classes data or no histogram yet, which leaves the table with no
		// rows.
		return dataToDisplay;
	}


	//Create the copy, cut and paste actions, each hooked to the
	//control that has the focus.
	
	protected IAction constructCopyAction() {
		// Copy goes to the styled text or the table, whichever control has focus.
		FocusHandlerAction copyaction = new FocusHandlerAction();
		IAction textAction = new StyledTextCopyAction(text);
		copyaction.hookAction(textAction, text);

		TableDisplayer tableDisplayer = displayer;
		IAction tableAction = new TableCopyAction(tableDisplayer);
		copyaction.hookAction(tableAction, tableDisplayer.getTable());

		return copyaction;
	}
	
	protected IAction constructCutAction() {
		// Cut and paste apply only to the styled text, since the table gets no handler for them.
		IAction textAction = new StyledTextCutAction(text);
		FocusHandlerAction cutaction = new FocusHandlerAction();
		cutaction.hookAction(textAction, text);

		return cutaction;
	}
	
	protected IAction constructPasteAction() {
		IAction textAction = new StyledTextPasteAction(text);
		FocusHandlerAction pasteaction = new FocusHandlerAction();
		pasteaction.hookAction(textAction, text);
	
		return pasteaction;
	}
	/**
	 * Returns null when there is no root data or the connection entry is not ConnectionData.
	 */
	private ConnectionData getConnectionData(){
		Marshaller marshaller = MarshallerImpl.getMarshaller();
		Data rootData = marshaller.getData(null);
		if (rootData != null) {
			Data connectionData = rootData.getTopLevelData(JVMLabels.CONNECTION);
			if(connectionData instanceof ConnectionData ){
				return (ConnectionData) connectionData;
			}
		}
		return null;
	}
	private boolean isLiveConnection(){
		boolean connected=false;
		ConnectionData connectionData = getConnectionData();
		if(connectionData!=null){
			if(connectionData.isConnectionAlive()){
				// A dead connection, or one of any other type, leaves the result false.
				if (connectionData.getConnectionType().equals(ConnectionType.JMX) || 
						connectionData.getConnectionType().equals(ConnectionType.MQTT) || 
						connectionData.getConnectionType().equals(ConnectionType.BLUEMIX)){
					connected=true;
				}
			}
		}
		return connected;
	}
	
	private boolean isClassHistogramAvailable(){
		boolean available = false;
		Marshaller marshaller = MarshallerImpl.getMarshaller();
		Data rootData = marshaller.getData(null);
		if(rootData != null){
			Data configurationData = rootData.getTopLevelData(SubsystemDataBuilder.CONFIGURATION);
			if(configurationData != null){
				// The capability entry is looked up inside the histogram source configuration, not
				// at the top of the configuration data.
				Data classhistSourceConfig = configurationData.getData("ClassHistogramSource configuration");
				Data classhistSourceCapability = null;
				if(classhistSourceConfig != null){
					classhistSourceCapability = classhistSourceConfig.getData("capability.class.histogram");
					//Fall back to the source configuration entry when the capability entry is absent
					if(classhistSourceCapability == null){
						classhistSourceCapability = classhistSourceConfig.getData("ClassHistogramSource configuration");
					}
				}
				// Availability is the enabled flag of whichever entry was found; with neither
				// present it stays false.
				if(classhistSourceCapability!=null){
					available = classhistSourceCapability.isEnabled();
				}
			}
		}
		return available;
	}
	
	@Override
	public void updateDisplay() {
		// Runs on each display update, so the button follows the connection and capability as they
		// change before the table refreshes.
		if(isLiveConnection() && isClassHistogramAvailable() ){
			if(!applyButton.isEnabled()){
				applyButton.setEnabled(true);
			}
		}else{
			if(applyButton.isEnabled()){
				applyButton.setEnabled(false);
			}
		}
		// The table refresh runs whether or not the button state changed.
		super.updateDisplay();
	}

}
