/*
 * Provides a wizard page where the user types a trace point specification and asks for it to be
 * enabled, disabled or removed, keeping each request as a TracePointEntry in a caller-supplied map
 * keyed by the normalized specification. createControl builds the widgets, seeds the map from the
 * trace control data's children and shows the map's values in a table sorted by ID. Data events
 * from the marshaller are moved onto the UI thread with a UIJob, and internalDataChanged then
 * turns the controls on or off according to the connection type and agent version. Typing a known
 * specification selects its row, and selecting a row copies its ID into the text field. Each read
 * or write of the map in this file runs inside a block synchronized on tracePointsLock.
 */
package com.ibm.java.diagnostics.healthcenter.vmControl.gui.wizards;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataChangedEvent;
import com.ibm.java.diagnostics.common.datamodel.data.DataListener;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionData;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.environment.EnvironmentData;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.vmControl.data.TraceControlDataImpl;
import com.ibm.java.diagnostics.healthcenter.vmControl.data.TracePointEntry;
import com.ibm.java.diagnostics.healthcenter.vmControl.data.VmControlLabels;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.progress.UIJob;

/**
 * One instance serves as the listener for marshaller data, the three buttons, the text field and
 * the table selection, so each callback tells its sources apart by type or identity.
 */
public class TracePointControlPage extends WizardPage implements DataListener, SelectionListener, ModifyListener, ISelectionChangedListener {
	private static final Logger TRACE = LogFactory.getTrace(TracePointControlPage.class);
	/**
	 * Written into the text field to clear it when the page goes into its not-connected state.
	 */
	private static final String EMPTY_STRING = "".intern(); //$NON-NLS-1$
	private static final String TRACEPOINT_SPECIFICATION_LABEL = Messages.getString("TracePointControlPage.control.tracepoint.label"); //$NON-NLS-1$
	/**
	 * Shown in the state column; an entry's isEnabled flag picks between this and
	 * TRACEPOINT_DISABLED.
	 */
	protected static final String TRACEPOINT_ENABLED = Messages.getString("TracePointControlPage.tracepoint.enabled"); //$NON-NLS-1$
	protected static final String TRACEPOINT_DISABLED = Messages.getString("TracePointControlPage.tracepoint.disabled"); //$NON-NLS-1$
	private static final String INVALID_TRACEPOINT = Messages.getString("TracePointControlPage.tracepoint.bad.specification"); //$NON-NLS-1$
	private static final String NOT_CONNECTED = Messages.getString("TracePointControlPage.notconnected"); //$NON-NLS-1$
	private static final String UNSUPPORTED_AGENT = Messages.getString("TracePointControlPage.unsupported.agent"); //$NON-NLS-1$
	/**
	 * Information message shown while connected when the entered specification is empty or valid.
	 */
	private static final String TRACE_POINT_INFO_MESSAGE = Messages.getString("TracePointControlPage.no.tracepoints.requested"); //$NON-NLS-1$
	public static final String TITLE = Messages.getString("TracePointControlPage.title");
	
	private Button enableButton;
	private Button disableButton;
	private Button removeButton;
	private Label tracePointTextLabel;
	private Text tracePointText;
	private Table tracePointTable;
	private TableViewer tableViewer;
	
	/**
	 * The page keeps the caller's map rather than a copy, so the caller sees every entry added,
	 * changed or removed here; keys are normalized specifications.
	 */
	private final Map<String, TracePointEntry> requestedTracePoints;
	private Object tracePointsLock = new Object();
	/**
	 * Set by dispose so that UI jobs which run after disposal return before touching widgets.
	 */
	private boolean isDisposed;
	
	/**
	 * Agent versions must match in full as four digit groups; group 1 is read as major and group 2
	 * as minor.
	 */
	private static final Pattern AGENT_VERSION_REGEX = Pattern.compile("(\\d+)\\.(\\d+).(\\d+).(\\d+)"); //$NON-NLS-1$
	
	/**
	 * The page name is also used as the title shown on the page.
	 */
	protected TracePointControlPage(String pageName, Map<String, TracePointEntry> requestedTracePoints) {
		super(pageName);
		setTitle(pageName);
		this.requestedTracePoints = requestedTracePoints;
		this.isDisposed = false;
	}
	
	@Override
	public void createControl(Composite parent) {
		// Hands this page to the marshaller; dispose later removes it as a data listener.
		Marshaller marshaller = MarshallerImpl.getMarshaller();
		marshaller.getData(this);

		Composite composite = new Composite(parent, SWT.NONE);
		Layout layout = new GridLayout(1, true);
		composite.setLayout(layout);

		// The widgets must exist before the table input is set and before internalDataChanged
		// enables or disables them.
		createTraceControls(composite);
		createTraceControlTable(composite);
		
		// Each child of the trace control data becomes an entry, replacing any request already in
		// the map under the same ID, so the state read here takes precedence.
		synchronized (tracePointsLock) {
			TraceControlDataImpl traceControl = getTraceControl();
			if (traceControl != null) {
				DataBuilder[] children = traceControl.getChildren();
				for (DataBuilder child : children) {
					Data tracePoint = (Data) child;
					String tracePointId = tracePoint.getID();
					TracePointEntry entry = new TracePointEntry(tracePointId, tracePoint.isEnabled());
					requestedTracePoints.put(tracePointId, entry);
				}
			}
			
			tableViewer.setInput(requestedTracePoints.values());
		}
		
		// Called directly rather than through dataChanged because createControl already runs on
		// the UI thread; it sets the first message, page-complete state and control states.
		internalDataChanged();
		
		composite.layout();
		setControl(composite);
	} 
	
	@Override
	public void dispose() {
		// Set first so that a UIJob still queued from dataChanged finds the page disposed and does
		// nothing.
		this.isDisposed = true;
		
		Marshaller marshaller = MarshallerImpl.getMarshaller();
		marshaller.removeDataListener(this);
		
		if (this.tracePointText != null && !this.tracePointText.isDisposed()) {
			this.tracePointText.removeModifyListener(this);
		}
		
		if (this.enableButton != null && !this.enableButton.isDisposed()) {
			this.enableButton.removeSelectionListener(this);
		}
		
		if (this.disableButton != null && !this.disableButton.isDisposed()) {
			this.disableButton.removeSelectionListener(this);
		}
		
		if (this.removeButton != null && !this.removeButton.isDisposed()) {
			this.removeButton.removeSelectionListener(this);
		}
		
		this.tableViewer.removeSelectionChangedListener(this);
		
		super.dispose();
	}
	
	/**
	 * Reads the flag set by dispose; this is separate from the dispose state of the individual
	 * widgets.
	 */
	private boolean isDisposed() {
		return this.isDisposed;
	}
	
	private void createTraceControlTable(Composite parent) {
		this.tracePointTable = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION);
		tracePointTable.setHeaderVisible(true);
		// The table fills the width and grabs spare vertical space, starting at a height of 150
		// pixels.
		GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL);
		gd.heightHint = 150;
		tracePointTable.setLayoutData(gd);		
			
		this.tableViewer = new TableViewer(tracePointTable);
		// Row selections go to selectionChanged, which copies the selected ID into the text field.
		this.tableViewer.addSelectionChangedListener(this);
		
		TableViewerColumn traceIdColumn = new TableViewerColumn(tableViewer, SWT.LEFT);
		traceIdColumn.getColumn().setWidth(100);
		traceIdColumn.getColumn().setText(TRACEPOINT_SPECIFICATION_LABEL);
		traceIdColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof TracePointEntry) {
					TracePointEntry entry = (TracePointEntry) element;
					return entry.getTracePointId();
				}
				else {
					return super.getText(element);
				}
			}		
		});
		
		TableViewerColumn traceEnabledColumn = new TableViewerColumn(tableViewer, SWT.CENTER);
		traceEnabledColumn.getColumn().setWidth(100);
		traceEnabledColumn.getColumn().setText(Messages.getString("TracePointControlPage.table.tracepoint.state")); //$NON-NLS-1$
		traceEnabledColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof TracePointEntry) {
					TracePointEntry entry = (TracePointEntry) element;
					boolean state = entry.isEnabled();
					if (state) {
						return TRACEPOINT_ENABLED;
					}
					else {
						return TRACEPOINT_DISABLED;
					}
				}
				else {
					return super.getText(element);
				}
			}		
		});
		
		// Rows are sorted by trace point ID, so entries added later with tableViewer.add appear in
		// sorted position rather than at the end.
		tableViewer.setComparator(new ViewerComparator(TracePointEntry.getTracePointIdComparator()));
		tableViewer.setContentProvider(new TraceControlContentProvider());		
	}
	
	private void createTraceControls(Composite parent) {
		Composite traceControls = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		traceControls.setLayoutData(gd);
		// Five columns so the label, the text field and the three buttons sit on a single row.
		Layout controlLayout = new GridLayout(5, false);
		traceControls.setLayout(controlLayout);
		
		this.tracePointTextLabel = new Label(traceControls, SWT.NONE);
		this.tracePointTextLabel.setText(TRACEPOINT_SPECIFICATION_LABEL);
		
		this.tracePointText = new Text(traceControls, SWT.BORDER | SWT.SINGLE);
		GridData textGridData = new GridData();
		textGridData.widthHint = 100;		
		this.tracePointText.setLayoutData(textGridData);
		// Each keystroke reaches modifyText, which refreshes the buttons and may select a matching
		// row.
		this.tracePointText.addModifyListener(this);	

		this.enableButton = new Button(traceControls, SWT.PUSH);
		this.enableButton.setText(Messages.getString("TracePointcontrolPage.control.tracepoint.enable")); //$NON-NLS-1$
		this.enableButton.addSelectionListener(this);
		

		this.disableButton = new Button(traceControls, SWT.PUSH);
		this.disableButton.setText(Messages.getString("TracePointcontrolPage.control.tracepoint.disable")); //$NON-NLS-1$
		this.disableButton.addSelectionListener(this);
		
		this.removeButton = new Button(traceControls, SWT.PUSH);
		this.removeButton.setText(Messages.getString("TracePointControlPage.control.tracepoint.remove")); //$NON-NLS-1$
		this.removeButton.addSelectionListener(this);
	}
	
	/**
	 * Checks run in order: no live connection, then an unsupported agent, each of which disables
	 * everything and returns early; only after both pass are the message and buttons set from the
	 * specification.
	 */
	private void updateTraceControls(String tracePointSpec) {
		
		boolean isValid = TracePointEntry.isValidTracePointSpecification(tracePointSpec);
		boolean tracePointRequested = false;
	
		synchronized (tracePointsLock) {
			// An empty specification never counts as requested, so Remove stays disabled for an
			// empty field.
			tracePointRequested = ((tracePointSpec.length() > 0) && (requestedTracePoints.containsKey(tracePointSpec)));
		}
		
		final boolean liveConnection = isLiveConnection();
		if (!liveConnection) {
			// The page is marked incomplete only when it is currently complete, avoiding redundant
			// state changes.
			if (isPageComplete()) {
				setPageComplete(false);
			}
			setNotConnected(NOT_CONNECTED);
			return;
		}
		
		final boolean appropriateAgentLevel = isAppropriateAgentLevel();
		if (!appropriateAgentLevel) {
			if (isPageComplete()) {
				setPageComplete(false);
			}
			setNotConnected(UNSUPPORTED_AGENT);
			return;
		}
		
		// A non-empty invalid specification only raises a warning; the page is still marked
		// complete, so the wizard can finish with the requests already in the map.
		if  (!isValid && (tracePointSpec.length() > 0)) {
			setMessage(INVALID_TRACEPOINT, IMessageProvider.WARNING);
			if (!isPageComplete())
				setPageComplete(true);
		}
		else {
			setMessage(TRACE_POINT_INFO_MESSAGE, IMessageProvider.INFORMATION);
			if (!isPageComplete()) {
				setPageComplete(true);
			}
		}
		
		// Enable and Disable follow the validity of the specification, and each button is changed
		// only when its state differs.
		if ((!this.enableButton.isDisposed()) && (this.enableButton.isEnabled() != isValid)) {
			enableButton.setEnabled(isValid);
		}
		
		if ((!this.disableButton.isDisposed()) && (this.disableButton.isEnabled() != isValid)) {
			disableButton.setEnabled(isValid);
		}
		
		// Remove is enabled only when the specification is already a key in the map.
		if ((!this.removeButton.isDisposed()) && (this.removeButton.isEnabled() != tracePointRequested)) {
			removeButton.setEnabled(tracePointRequested);
		}
	}

	@Override
	public void dataChanged(DataChangedEvent event) {
		// The event may arrive on any thread, so the widget work is wrapped in a UIJob; each event
		// schedules its own job.
		UIJob updateUIJob = new UIJob("Update TracePointControlPage") { //$NON-NLS-1$
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				internalDataChanged();
				return Status.OK_STATUS;
			}
		};
		updateUIJob.schedule();
	}
	
	/**
	 * Enables the controls only when the connection is live, the agent level is supported and the
	 * trace control data exists; otherwise the page is marked incomplete and setNotConnected
	 * disables everything with the matching message.
	 */
	protected void internalDataChanged() {
		if (isDisposed()) {
			return;
		}
		
		final TraceControlDataImpl traceControl = this.getTraceControl();

		final boolean liveConnection = isLiveConnection();
		if (liveConnection) {
			final boolean appropriateAgentLevel = isAppropriateAgentLevel();
			if (appropriateAgentLevel && traceControl != null) {
				if (!isPageComplete()) {
					setPageComplete(true);
				}

				if (!this.tracePointTextLabel.isDisposed() && !this.tracePointTextLabel.isEnabled()) 
					this.tracePointTextLabel.setEnabled(true);

				if (!this.tracePointText.isDisposed() && !this.tracePointText.isEnabled()) {
					// The field is made editable as well as enabled because setNotConnected turns
					// off both.
					this.tracePointText.setEditable(true);					
					this.tracePointText.setEnabled(true);	
				}
				
				// Restores the input that setNotConnected cleared, so the kept requests reappear
				// after the connection returns.
				if (!this.tracePointTable.isDisposed() && this.tableViewer.getInput() == null) {
					synchronized (tracePointsLock) {
						this.tableViewer.setInput(requestedTracePoints.values());
					}
				}
				
				String tracePointSpec = getEnteredTracePointSpecification();
				// Recomputes the message and button states for whatever text the field already
				// holds.
				updateTraceControls(tracePointSpec);
			} else {
				setPageComplete(false);
				setNotConnected(UNSUPPORTED_AGENT);
			}
		} else {
			setPageComplete(false);
			setNotConnected(NOT_CONNECTED);
		}
	}
	
	/**
	 * Puts every control into a disabled state and shows the given message as information.
	 */
	private void setNotConnected(String message) {
		// After disposal no message is set.
		if (!isDisposed()) {
			setMessage(message, IMessageProvider.INFORMATION);
		}
		
		if (!this.tracePointTextLabel.isDisposed()) {
			this.tracePointTextLabel.setEnabled(false);
		}
		
		if (!this.tracePointText.isDisposed()) {
			this.tracePointText.setEditable(false);
			this.tracePointText.setEnabled(false);
			// Setting the text fires modifyText on this page, so it is skipped when the field is
			// already empty.
			if (tracePointText.getText().length() > 0) {
				this.tracePointText.setText(EMPTY_STRING);
			}
		}
		
		if (!this.enableButton.isDisposed()) {
			this.enableButton.setEnabled(false);
		}
		
		if (!this.disableButton.isDisposed()) {
			this.disableButton.setEnabled(false);
		}
		
		if (!this.removeButton.isDisposed()) {
			removeButton.setEnabled(false);
		}
		
		// Clearing the input also clears the table. The entries stay in requestedTracePoints, and
		// internalDataChanged sets the input again when the connection returns.
		if (!this.tracePointTable.isDisposed() && this.tableViewer.getInput() != null){
			this.tableViewer.setInput(null);
		}
	}
	
	@Override
	public void widgetDefaultSelected(SelectionEvent event) {
	}
	
	@Override
	public void widgetSelected(SelectionEvent event) {
		Object source = event.getSource();
		if (source instanceof Button) {
			Button selectedButton = (Button) source;
			String tracePointId = getEnteredTracePointSpecification();
			if (selectedButton.equals(enableButton)) {
				synchronized (tracePointsLock) {
					TracePointEntry existingEntry = requestedTracePoints.get(tracePointId);
					if (existingEntry != null) {
						existingEntry.setEnabled(true);
						updateTracePointEntry(existingEntry);
					}
					else {
						TracePointEntry entry = new TracePointEntry(tracePointId, true);
						requestedTracePoints.put(tracePointId, entry);
						addTracePointEntry(entry);
					}
				}
			} 
			else if (selectedButton.equals(disableButton)) {
				synchronized (tracePointsLock) {
					TracePointEntry existingEntry = requestedTracePoints.get(tracePointId);
					if (existingEntry != null) {
						existingEntry.setEnabled(false);
						updateTracePointEntry(existingEntry);
					}
					else {
						TracePointEntry entry = new TracePointEntry(tracePointId, false);
						requestedTracePoints.put(tracePointId, entry);
						addTracePointEntry(entry);
					}
				}
			}
			else if (selectedButton.equals(removeButton)) {
				synchronized (tracePointsLock) {
					// remove returns null when the ID was never requested, and then nothing else
					// happens.
					TracePointEntry existingEntry =	requestedTracePoints.remove(tracePointId);
					if (existingEntry != null) {
						removeTracePointEntry(existingEntry);
					}
				}
			}	
			
			// Runs for every button so Remove's state reflects the map after the change.
			updateTraceControls(tracePointId);
		}
	}
		
	/**
	 * Adds the row and selects it, scrolling it into view; the resulting selection event leaves
	 * the text alone because it already holds the same ID.
	 */
	private void addTracePointEntry(TracePointEntry entry) {
		if (tableViewer != null) {
			tableViewer.add(entry);
			StructuredSelection selection = new StructuredSelection(entry);
			tableViewer.setSelection(selection, true);
		}
	}
	
	private void updateTracePointEntry(TracePointEntry entry) {
		if (tableViewer != null) {
			// A null property list makes the viewer refresh every column label for this entry, so
			// the state column picks up the new flag.
			tableViewer.update(entry, null);
		}	
	}
	
	private void removeTracePointEntry(TracePointEntry entry) {
		if (tableViewer != null) {
			tableViewer.remove(entry);
			// Besides the table row, the matching data is removed from the trace control data by
			// ID.
			getTraceControl().removeData(entry.getTracePointId());
		}	
	}
	
	/**
	 * Returns the environment data from the marshaller's root data, or null when either is missing
	 * or of another type.
	 */
	private EnvironmentData getEnvironmentData() {
		Marshaller marshaller = MarshallerImpl.getMarshaller();
		Data rootData = marshaller.getData(null);
		if (rootData != null) {
			Data environmentData = rootData.getTopLevelData(JVMLabels.ENVIRONMENT);
			if (environmentData instanceof EnvironmentData) {
				return (EnvironmentData) environmentData;
			}
		}
		
		return null;
	}
	
	private boolean isAppropriateAgentLevel() {
		EnvironmentData environmentData = getEnvironmentData();
		if (environmentData != null) {
			String agentLevel = environmentData.getAgentVersion();
			Matcher m = AGENT_VERSION_REGEX.matcher(agentLevel);
			if (m.matches() && m.groupCount() == 4) {
				int major = -1;
				int minor = -1;
				
				try {
					major = Integer.valueOf(m.group(1)).intValue();
					minor = Integer.valueOf(m.group(2)).intValue();
				} catch (NumberFormatException e) {
					TRACE.log(Level.WARNING, e.getLocalizedMessage(), e);
				}
				
				if (major > 1) {
					return true;
				}
				else if (major > 0 && minor > 1) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the connection data from the root data, or null when it is absent or of another
	 * type.
	 */
	private ConnectionData getConnectionData() {
		Marshaller marshaller = MarshallerImpl.getMarshaller();
		Data rootData = marshaller.getData(null);
		if (rootData != null) {
			Data connectionData = rootData.getTopLevelData(JVMLabels.CONNECTION);
			if (connectionData instanceof ConnectionData) {
				return (ConnectionData) connectionData;
			}
		}
		
		return null;
	}

	/**
	 * A connection counts as live only when it is alive and its type is JMX, MQTT or BLUEMIX; an
	 * alive connection of any other type gives false.
	 */
	private boolean isLiveConnection() {
		boolean connected = false;
		ConnectionData connectionData = getConnectionData();
		if ( (connectionData != null) && (connectionData.isConnectionAlive()) ) {
			if (connectionData.getConnectionType().equals(ConnectionType.JMX) || connectionData.getConnectionType().equals(ConnectionType.MQTT)
					|| connectionData.getConnectionType().equals(ConnectionType.BLUEMIX)) {
				connected = true;
			}
		}
		
		return connected;
	}
	
	/**
	 * Walks root data, then configuration data, then the TRACECONTROL entry; returns null if any
	 * step is missing or the last is of another type.
	 */
	private TraceControlDataImpl getTraceControl() {
		Marshaller marshaller = MarshallerImpl.getMarshaller();
		Data rootData = marshaller.getData(null);
		if (rootData != null) {
			Data sourceConfig = rootData.getTopLevelData(SubsystemDataBuilder.CONFIGURATION);
			if (sourceConfig != null) {
				Data traceControl = sourceConfig.getData(VmControlLabels.TRACECONTROL);
				if (traceControl instanceof TraceControlDataImpl) {
					return (TraceControlDataImpl) traceControl;
				}
			}
		}
		
		return null;	
	}

	/**
	 * The text is normalized before use, so the lookup here matches the map keys built from
	 * getEnteredTracePointSpecification.
	 */
	@Override
	public void modifyText(ModifyEvent event) {
		Object source = event.getSource();
		if (source instanceof Text) {
			
			Text tracePointText = (Text)source;
			String tracePointSpec = TracePointEntry.normalizeTracePointSpecification(tracePointText.getText());
			updateTraceControls(tracePointSpec);
			
			boolean isValid = TracePointEntry.isValidTracePointSpecification(tracePointSpec);
			if (isValid) {
				synchronized (tracePointsLock) {
					TracePointEntry existingTracePointEntry = requestedTracePoints.get(tracePointSpec);
					if (existingTracePointEntry != null) {
						// The row is selected only when it is not already the selected one;
						// otherwise selecting it would fire selectionChanged and a needless round
						// trip through the text field.
						boolean selectionChanged = true;
						
						ISelection currentSelection = tableViewer.getSelection();
						if (currentSelection instanceof IStructuredSelection) {
							IStructuredSelection currentStructuredSelection = (IStructuredSelection)currentSelection;
							Object currentSelectedElement = currentStructuredSelection.getFirstElement();
							if (currentSelectedElement instanceof TracePointEntry) {
								TracePointEntry selectedTracePointEntry = (TracePointEntry) currentSelectedElement; 
								if (selectedTracePointEntry.getTracePointId().equals(tracePointSpec)) {
									selectionChanged = false;
								}
							}	
						}
						
						if (selectionChanged) {
							StructuredSelection selection = new StructuredSelection(existingTracePointEntry);
							tableViewer.setSelection(selection, true);
						}
					}
				}
			}
		}	
	}

	/**
	 * Copies the first selected entry's ID into the text field, which fires modifyText; the
	 * equality check skips that when the normalized text already matches.
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		ISelection selection = event.getSelection();
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			Object selectedElement = structuredSelection.getFirstElement();
			if (selectedElement instanceof TracePointEntry) {
				TracePointEntry entry = (TracePointEntry) selectedElement;
				String selectedTraceId = entry.getTracePointId();
				if (!selectedTraceId.equals(getEnteredTracePointSpecification())) {
					tracePointText.setText(selectedTraceId);
				}
			}
		}
	}
	
	/**
	 * Every map lookup and new entry uses this normalized form as the key, so differently typed
	 * forms of one specification share one entry.
	 */
	private String getEnteredTracePointSpecification() {
		return TracePointEntry.normalizeTracePointSpecification(this.tracePointText.getText());
	}
	
}
