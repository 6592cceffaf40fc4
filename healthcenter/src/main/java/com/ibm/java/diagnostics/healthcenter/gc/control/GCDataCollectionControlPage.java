/*
 * Builds a wizard page whose check boxes, threshold fields and stack-depth spinner show the
 * connected JVM's GC data-collection state, and on finish sends only the settings that differ from
 * those recorded when the page was built. createControl creates every widget, reads the current
 * state from a GCDataCollection helper and from the marshaller's data model, and then records the
 * initial* values. handleApply compares the widgets with those values and sends set commands or
 * changes triggers. Every other method touches widgets, so createControl must run before any of
 * them. The page listens for selection and text changes on its own controls.
 */
package com.ibm.java.diagnostics.healthcenter.gc.control;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.StringData;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.healthcenter.JVMData;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionData;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.environment.EnvironmentData;
import com.ibm.java.diagnostics.healthcenter.gc.GCData;
import com.ibm.java.diagnostics.healthcenter.gc.GCDataCollection;
import com.ibm.java.diagnostics.healthcenter.gc.Threshold;
import com.ibm.java.diagnostics.healthcenter.gui.listeners.StyledTextSelectionFocusListener;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.vmControl.data.StackControlDataImpl;
import com.ibm.java.diagnostics.healthcenter.vmControl.data.VmControlLabels;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/** Data collection control page for verbose GC, allocation sampling, object allocation
 *  thresholds and stack trace depth. Changed settings are sent to the agent when the
 *  wizard finishes.
 */
public class GCDataCollectionControlPage extends WizardPage implements SelectionListener, ModifyListener {

	private static final String DESCRIPTION = Messages.getString("GCDataCollectionControlPage.description"); //$NON-NLS-1$
	public static final String TITLE = Messages.getString("GCDataCollectionControlPage.title"); //$NON-NLS-1$
	private Button collectVerboseGC;
	/**
	 * Each initial* field holds a control's value as captured in createControl; the apply methods
	 * compare against it and send nothing for an unchanged control.
	 */
	private boolean initialVGCselection;
	private Button enableSamplingButton;
	private boolean initialEnableSamplingSelection;
	private Button enableButton;
	private boolean initialOAEnablement;
	private Label lowThresholdLabel;
	private StyledText lowThresholdText;
	private String initialLowThreshold;
	private Label highThresholdLabel;
	private StyledText highThresholdText;
	private String initialHighThreshold;
	private Button undoButton;
	private Label stackDepthLabel;
	private Spinner stackDepth;
	private int initialStackDepth;

	// 4294967295 == 0xFFFFFFFF, the largest 32-bit threshold value
	private static final String MAX_32_BIT_THRESHOLD_VALUE = "4294967295";  //$NON-NLS-1$ 
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	private static final String NEWLINES = "\n\n"; //$NON-NLS-1$
	private static final String THRESHOLD_CONFIRM_MESSAGE = Messages.getString("GCDataCollectionControlPage.confirm.threshold.messsage"); //$NON-NLS-1$
	private static final String THRESHOLD_CONFIRM_TITLE = Messages.getString("GCDataCollectionControlPage.confirm.threshold"); //$NON-NLS-1$
	private static final String INVALID_THRESHOLDS_TITLE = Messages.getString("GCDataCollectionControlPage.invalid.thresholds"); //$NON-NLS-1$
	private static final String INVALID_THRESHOLDS_MESSAGE = Messages.getString("GCDataCollectionControlPage.invalid.thresholds.message"); //$NON-NLS-1$

	/**
	 * Created in the constructor and used throughout: it reports connection and capability state
	 * and sends set commands to the agent.
	 */
	private GCDataCollection gCDC;

	public GCDataCollectionControlPage() {
		super(TITLE, TITLE, null);
		setMessage(DESCRIPTION, IMessageProvider.INFORMATION);
		gCDC = new GCDataCollection();
	}

	@Override
	public void createControl(Composite parent) {

		// Create main layout and buttons
		Composite agentControls = new Composite(parent, SWT.NONE);
		agentControls.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		agentControls.setLayout(new GridLayout(1, false));

		// create a fake label to line up subsequent group in the wizard
		Label fakeLabel = new Label(agentControls, SWT.NONE);
		fakeLabel.setText(" "); //$NON-NLS-1$
		fakeLabel.setLayoutData(new GridData());

		Composite vgcGroup = new Composite(agentControls, SWT.NONE);
		vgcGroup.setLayout(new GridLayout());
		
		collectVerboseGC = new Button(vgcGroup, SWT.LEFT | SWT.CHECK);
		collectVerboseGC.setText(Messages.getString("GCDataCollectionControlPage.collect.verbosegc")); //$NON-NLS-1$

		Composite samplingGroup = new Composite(agentControls, SWT.NONE);
		samplingGroup.setLayout(new GridLayout());
		
		enableSamplingButton = new Button(samplingGroup, SWT.LEFT | SWT.CHECK);
		enableSamplingButton.setText(Messages.getString("GCDataCollectionControlPage.enable.sampling")); //$NON-NLS-1$

		enableSamplingButton.setSelection(gCDC.isSamplingEnabled());
		initialEnableSamplingSelection = enableSamplingButton.getSelection();
	
		Group objectAllocationGroup = new Group (agentControls, SWT.NONE);
		objectAllocationGroup.setLayout(new GridLayout()); 
		
		enableButton = new Button(objectAllocationGroup, SWT.LEFT | SWT.CHECK);
		enableButton.setText(Messages.getString("GCDataCollectionControlPage.enable")); //$NON-NLS-1$
		// Starts unticked; refreshing from the data model ticks it once a low threshold is shown.
		enableButton.setSelection(false);

		// Create composite to control threshold & buttons
		Composite controlComposite = new Composite(objectAllocationGroup, SWT.NONE);
		controlComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Five columns put the low label and field, the high label and field, and the undo button
		// on one row.
		controlComposite.setLayout(new GridLayout(5, false));

		lowThresholdLabel = new Label(controlComposite, SWT.NONE);
		lowThresholdLabel.setText(Messages.getString("GCDataCollectionControlPage.control.low.threshold")); //$NON-NLS-1$
		lowThresholdLabel.setLayoutData(new GridData());

		lowThresholdText = new StyledText(controlComposite, SWT.SINGLE | SWT.BORDER);
		lowThresholdText.setBackground(lowThresholdText.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		lowThresholdText.addFocusListener(new StyledTextSelectionFocusListener());
		lowThresholdText.setSize(100, 10);
		lowThresholdText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		highThresholdLabel = new Label(controlComposite, SWT.NONE);
		highThresholdLabel.setText(Messages.getString("GCDataCollectionControlPage.control.high.threshold")); //$NON-NLS-1$
		highThresholdLabel.setLayoutData(new GridData());

		highThresholdText = new StyledText(controlComposite, SWT.SINGLE | SWT.BORDER);
		highThresholdText.setBackground(highThresholdText.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		highThresholdText.addFocusListener(new StyledTextSelectionFocusListener());
		highThresholdText.setSize(100, 10);
		highThresholdText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		undoButton = new Button (controlComposite, SWT.PUSH);
		undoButton.setText(Messages.getString("GCDataCollectionControlPage.undo")); //$NON-NLS-1$
		undoButton.setEnabled(false);
		
		//add spinner for stack depth preference
		Composite stackDepthControls = new Composite(agentControls, SWT.NONE);
		stackDepthControls.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		stackDepthControls.setLayout(new GridLayout(2, false));

		stackDepthLabel = new Label(stackDepthControls, SWT.SINGLE);
		stackDepthLabel.setText(Messages.getString("GCDataCollectionControlPage.stack.depth")); //$NON-NLS-1$
		stackDepthLabel.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, true, false));

		stackDepth = new Spinner(stackDepthControls,	SWT.BORDER);
		// The minimum keeps a depth below one from being chosen.
		stackDepth.setMinimum(1);
		GridData spinnerData = new GridData(SWT.LEFT, SWT.NONE, false, false);
		spinnerData.horizontalSpan = 1;
		spinnerData.widthHint = 40;
		stackDepth.setLayoutData(spinnerData);
		stackDepth.setSelection(gCDC.getCurrentStackDepth());
		// Spinner events reach widgetSelected, which ignores them; the depth is read only when
		// settings are applied.
		stackDepth.addSelectionListener(this);
		initialStackDepth = gCDC.getCurrentStackDepth(); 

		// Set up listeners
		undoButton.addSelectionListener(this);
		enableButton.addSelectionListener(this);
		enableSamplingButton.addSelectionListener(this);
		collectVerboseGC.addSelectionListener(this);

		agentControls.layout();
		setControl(agentControls);

		// Update buttons as appropriate
		if (gCDC.isLiveConnection()) {
			if (gCDC.isOAEnabled()) {
				updateThresholdTextFromDataModel();
				initialLowThreshold = lowThresholdText.getText();
				initialHighThreshold = highThresholdText.getText();
			} else {
				enableButton.setSelection(false);
			}
			
			checkCapabilities();
		} else {
			disableAllControls();
		}

		// disable control buttons as appropriate depending upon enablement of function
		initialVGCselection = collectVerboseGC.getSelection();
		
		initialOAEnablement = enableButton.getSelection();
		
		// Disabling the OA controls clears both fields, so when OA is off the initial threshold
		// texts recorded next are empty.
		if (!initialOAEnablement) {
			disableOAControls();
		}
		initialLowThreshold = lowThresholdText.getText();
		initialHighThreshold = highThresholdText.getText();
		
		// Modify listeners are added last so the setText calls made during setup don't enable
		// undo.
		lowThresholdText.addModifyListener(this);
		highThresholdText.addModifyListener(this);

	}

	/**
	 * Treats the presence of a key in the configuration data as a capability: the verbose GC box
	 * is ticked when its control key exists and disabled when its availability key is missing. If
	 * the root data is null nothing changes; if the configuration data is missing every control is
	 * disabled.
	 */
	private void checkCapabilities() {
		Data rootData = MarshallerImpl.getMarshaller().getData(null);
		if (rootData!=null) {
			Data sourceConfig = rootData.getTopLevelData(SubsystemDataBuilder.CONFIGURATION);

			if (sourceConfig!=null) {
				Data controlData = sourceConfig.getData(VmControlLabels.VERBOSEGC_CONTROL);
				if (controlData!=null) {
					collectVerboseGC.setSelection(true);
				} 

				controlData = sourceConfig.getData("verboseGC.control.available"); //$NON-NLS-1$
				if (controlData == null) {
					collectVerboseGC.setEnabled(false);
				}

				controlData = sourceConfig.getData("allocation.sampling.available"); //$NON-NLS-1$
				if (controlData==null) {
					enableSamplingButton.setEnabled(false);
				}

				controlData = sourceConfig.getData("allocation.threshold.available"); //$NON-NLS-1$
				// The refresh runs before the enable below, so a present threshold-availability
				// key re-enables the box even if the refresh disabled it; a missing key never
				// disables it here.
				updateThresholdTextFromDataModel();
				if (controlData!=null) {
					enableButton.setEnabled(true);
				}
				
			} else {
				disableAllControls();
			}
		}
	}

	/**
	 * Also unticks the OA box, so initialOAEnablement is recorded as false afterwards.
	 */
	private void disableAllControls(){
		collectVerboseGC.setEnabled(false);
		enableSamplingButton.setEnabled(false);
				
		disableOAControls();
		
		enableButton.setSelection(false);
		enableButton.setEnabled(false);
		
		disableStackDepthControls();
	}

	private void disableStackDepthControls() {
		stackDepthLabel.setEnabled(false);
		stackDepth.setEnabled(false);
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent event) {
		widgetSelected(event);
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		if (event.getSource() == undoButton) {
			handleUndo();
		} else if (event.getSource() ==enableButton) {
			if (enableButton.getSelection()) {
				enableOAControls();
			} else {
				disableOAControls();
			}
		}
	}

	/**
	 * Switches trigger "j9mm.395" on or off only when the box differs from its initial state;
	 * nothing happens if the stack control is null.
	 */
	private void handleEnableSampling(){
		if (enableSamplingButton.getSelection()!=initialEnableSamplingSelection) {
			
			StackControlDataImpl triggerData = gCDC.getStackControl();
			if (triggerData!=null) {
				if (enableSamplingButton.getSelection()) {
					triggerData.enableTrigger("j9mm.395"); //$NON-NLS-1$
				} else {
					triggerData.disableTrigger("j9mm.395"); //$NON-NLS-1$
				}
			}
		}
	}
		
	/**
	 * Sends verbose.gc=on or verbose.gc=off only when the box was changed from its initial state.
	 */
	private void handleCollectVGC() {
		if (collectVerboseGC.getSelection()!=initialVGCselection) {
			if (collectVerboseGC.getSelection()) {
				gCDC.sendSetCommand(new String[] { "verbose.gc=on" });  //$NON-NLS-1$
			}  else {
				gCDC.sendSetCommand(new String[] { "verbose.gc=off" });  //$NON-NLS-1$
			} 
		}
	}

	/**
	 * Undo reloads both thresholds from the data model, which discards any typed edits.
	 */
	private void handleUndo() {
		updateThresholdTextFromDataModel();
	}

	/**
	 * Clears both thresholds and greys out the threshold widgets but leaves the OA box's own state
	 * alone.
	 */
	private void disableOAControls() {
		lowThresholdText.setText(EMPTY_STRING);
		highThresholdText.setText(EMPTY_STRING);
		lowThresholdLabel.setEnabled(false);
		highThresholdLabel.setEnabled(false);
		lowThresholdText.setEnabled(false);
		highThresholdText.setEnabled(false);
		undoButton.setEnabled(false);
	}
	
	/**
	 * Undo is not enabled here: the refresh below ends by disabling it.
	 */
	private void enableOAControls() {
		lowThresholdText.setEnabled(true);
		highThresholdText.setEnabled(true);
		lowThresholdLabel.setEnabled(true);
		highThresholdLabel.setEnabled(true);
		
		updateThresholdTextFromDataModel();
	}

	/**
	 * Settings are applied in this order; an invalid or declined threshold returns only from
	 * applyOASettings, so the stack depth is still applied afterwards.
	 */
	protected void handleApply() {
		handleCollectVGC();
		handleEnableSampling();
		applyOASettings();
		applyStackDepth();
	}

	private void applyStackDepth() {
		if (initialStackDepth != stackDepth.getSelection()){
			// For example a selection of 12 sends "stacktracedepth=12".
			Integer maxStackDepth = stackDepth.getSelection();
			gCDC.sendSetCommand(new String [] {"stacktracedepth=" + maxStackDepth.toString()}); //$NON-NLS-1$
		}
	}

	private void applyOASettings() {
		String lowThreshold = lowThresholdText.getText();
		String highThreshold = highThresholdText.getText();

		// The thresholds are validated and sent only when enablement or either text differs from
		// its initial value; the initial texts are the field contents once the page has been
		// set up.
		if (initialOAEnablement != enableButton.getSelection() || lowThreshold != null && !lowThreshold.equals(initialLowThreshold) || highThreshold != null && !highThreshold.equals(initialHighThreshold)) {

			// Both thresholds are parsed with the connection's 64-bit flag, and their byte values
			// are compared below.
			Threshold low = new Threshold(lowThreshold, gCDC.is64bitconnection());
			Threshold high = new Threshold(highThreshold, gCDC.is64bitconnection());

			// Check Thresholds
			if (!low.isValid() || !high.isValid() || high.getBytes() < low.getBytes()) {
				handleInvalidThreshold(low, high);
				return;
			}
			// ask the user to confirm very low thresholds (8192 bytes or less)
			if (low.getBytes() <= 8192 && !confirmLowThreshold(low.getValue())) {
				// Declining restores the fields from the data model and sends nothing, not even a
				// change of enablement.
				handleUndo();
				return;
			}	

			// Both thresholds go in a single set command, using each Threshold's value text.
			gCDC.sendSetCommand(new String [] { new StringBuilder().append("lowallocationthreshold=").append(low.getValue()).toString(), //$NON-NLS-1$
					new StringBuilder().append("highallocationthreshold=").append(high.getValue()).toString() }); //$NON-NLS-1$
			// Trigger "j9mm.234" is switched only when enablement changed, and only after the
			// thresholds have been sent.
			if (initialOAEnablement != enableButton.getSelection()) {
				StackControlDataImpl triggerData = gCDC.getStackControl();
				if (triggerData!=null) {
					if (enableButton.getSelection()) {
						triggerData.enableTrigger("j9mm.234"); //$NON-NLS-1$
					} else {
						triggerData.disableTrigger("j9mm.234"); //$NON-NLS-1$
					}
				}
			}

		}
	}


	/**
	 * Produce summary of invalid Threshold settings (per the Page parameters low, high)
	 * and issue to error as a popup. put user in position to correct the most obvious 
	 * error (if any). Note that thresholds can be valid in syntax while high is less
	 * than low, which is reported as well.
	 */
	private void handleInvalidThreshold(Threshold low, Threshold high) {

		String message = INVALID_THRESHOLDS_MESSAGE;
		if (!low.isValid()){
			message += NEWLINES; 
			message += MessageFormat.format(Messages.getString("GCDataCollectionControlPage.invalid.low.threshold"), low.getValue()); //$NON-NLS-1$
		}
		if (!high.isValid()){
			message += NEWLINES; 
			message += MessageFormat.format(Messages.getString("GCDataCollectionControlPage.invalid.high.threshold"), high.getValue()); //$NON-NLS-1$
		} 
		// The ordering message is added only when both values parse, since byte values from an
		// invalid entry can't be compared.
		if (low.isValid() && high.isValid() && (high.getBytes() < low.getBytes())){
			message += NEWLINES; 
			message += MessageFormat.format(Messages.getString("GCDataCollectionControlPage.high.less.than.low"), high.getValue(), low.getValue()); //$NON-NLS-1$		
		}

		// The error dialog blocks until dismissed, so focus moves to a field only after the user
		// closes it.
		MessageDialog.openError(null, 
				INVALID_THRESHOLDS_TITLE, 
				message);
		
		// line up the user at the most likely field to be fixed:
		// the low threshold if it is invalid, otherwise the high threshold.
		if (!low.isValid()){
			lowThresholdText.setFocus();
		} else {
			highThresholdText.setFocus();
		}
	}

	/**
	 * Returns true only when the user confirms with OK.
	 */
	private boolean confirmLowThreshold(String lowBytes) {
		return (MessageDialog.openConfirm(null, THRESHOLD_CONFIRM_TITLE, MessageFormat.format(THRESHOLD_CONFIRM_MESSAGE, lowBytes))); 
	}

	/**
	 * Refreshes the threshold fields from the data model. A JVMData root with a live JMX, MQTT or
	 * BLUEMIX connection is required; otherwise, or when the environment reports no OA data, the
	 * OA controls are cleared and locked and the method returns early. A root of any other type
	 * skips straight to the final steps.
	 */
	private void updateThresholdTextFromDataModel() {

		Data data = MarshallerImpl.getMarshaller().getData(null);

		if (data instanceof JVMData) {
			JVMData jvmData = (JVMData) data;

			ConnectionData connectionData = jvmData.getConnectionData();
			if (connectionData!= null && (connectionData.isConnectionAlive() && 
					(connectionData.getConnectionType().equals(ConnectionType.JMX)||
							connectionData.getConnectionType().equals(ConnectionType.MQTT) ||
							connectionData.getConnectionType().equals(ConnectionType.BLUEMIX))) 
							) {
				
				EnvironmentData environment = jvmData.getEnvironmentData();
				if (environment != null) {
					gCDC.checkEnvironment(environment);
					if (!gCDC.oaDataAvailable()) {
						disableOAControls();
						enableButton.setSelection(false);
						enableButton.setEnabled(false);
						return;
					}
				}
				
			} else {
				disableOAControls();
				enableButton.setSelection(false);
				enableButton.setEnabled(false);
				return;
			}
			
			GCData gcData = jvmData.getGCData();

			if (gcData != null) {
				String lowThresholdString = EMPTY_STRING;
				String highThresholdString = EMPTY_STRING;

				StringData la = (StringData) gcData.getData("low_allocation_threshold"); //$NON-NLS-1$
				if (la != null && !la.isEmpty()) {
					lowThresholdString = la.getValue();
				}
				StringData ha = (StringData) gcData.getData("high_allocation_threshold"); //$NON-NLS-1$
				if (ha != null && !ha.isEmpty()) {
					highThresholdString = ha.getValue();
				}

				// Equal values, including both empty, count as no threshold set; for example
				// "1024" and "1024" become two empty fields, which leaves the OA box unticked.
				if (lowThresholdString.equals(highThresholdString)) {
					lowThresholdString = highThresholdString = EMPTY_STRING;
				}

				Threshold low = new Threshold(lowThresholdString, gCDC.is64bitconnection());
				lowThresholdString = low.asMinimalString();

				lowThresholdText.setText(lowThresholdString);

				Threshold high = new Threshold(highThresholdString, gCDC.is64bitconnection());
				highThresholdString = high.asMinimalString();

				//4294967295 == 0xFFFFFFFF. ignore such that we show a clean empty text on 32-bit VMs
				//negative values are shown as empty too
				if (highThresholdString.equals(MAX_32_BIT_THRESHOLD_VALUE) || (high.getBytes() < 0)){
					highThresholdString = EMPTY_STRING;
				}
				
				highThresholdText.setText(highThresholdString);
			}

		}
		// A non-empty low threshold ticks the box; nothing here unticks it except the early-return
		// branches above.
		if (!lowThresholdText.getText().equals(EMPTY_STRING)) {
			enableButton.setSelection(true);
		}
		// The setText calls above fired modifyText and enabled undo; the fields now match the
		// model, so undo is disabled again.
		undoButton.setEnabled(false);
	}

	@Override
	public void modifyText(ModifyEvent event) {
		undoButton.setEnabled(true);
	}

	/**
	 * Actions to be taken when Pressing the Finish button to complete the settings pages
	 * The settings data has already been updated so process it and send the changes to agent
	 */
	public boolean performFinish() {
		// Without a live connection nothing is sent; true is returned either way, so the wizard
		// closes even after a threshold error dialog.
		if (gCDC.isLiveConnection()) {
			handleApply();
		}
		return true;
	}
}
