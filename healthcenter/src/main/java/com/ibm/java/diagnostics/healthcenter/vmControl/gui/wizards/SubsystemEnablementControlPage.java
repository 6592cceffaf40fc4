/*
 * Wizard page that shows one checkbox per controlled setting found under the JVM data model's
 * subsystem configuration nodes, and turns changed settings on or off when the wizard finishes.
 * createControl fetches the current data from the marshaller singleton, passing this page, and
 * internalDataChanged builds the checkboxes; dataChanged repeats that on the UI thread for later
 * model updates. The checkBoxes map is shared by building, applying and disabling. Without a live
 * connection the page is marked incomplete and every checkbox is disabled, so the wizard cannot
 * finish. dispose sets a flag and removes the page as a data listener.
 */
package com.ibm.java.diagnostics.healthcenter.vmControl.gui.wizards;

import com.ibm.java.diagnostics.common.datamodel.data.ControllableData;
import com.ibm.java.diagnostics.common.datamodel.data.ControlledData;
import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataChangedEvent;
import com.ibm.java.diagnostics.common.datamodel.data.DataListener;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.healthcenter.JVMData;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionData;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;

import java.util.Map;
import java.util.Map.Entry;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.progress.UIJob;

public class SubsystemEnablementControlPage extends WizardPage implements DataListener {

	private static final String DESCRIPTION = Messages.getString("SubsystemEnablementControlPage.description"); //$NON-NLS-1$
	private static final String CONNECTION_LOST = Messages.getString("SubsystemEnablementControlPage.connection.lost"); //$NON-NLS-1$
	public static final String TITLE = Messages.getString("SubsystemEnablementControlPage.title"); //$NON-NLS-1$

	/**
	 * Keyed by the data object in a TreeMap with no comparator, so ControlledData keys must be
	 * comparable; entries are only ever added, never removed.
	 */
	private Map<ControlledData, Button> checkBoxes = new TreeMap<ControlledData, Button>();

	private Composite body;
	/**
	 * Set by dispose and checked before late updates or a finish touch the widgets.
	 */
	private boolean isDisposed = false;

	/**
	 * Constructor. The wizard takes the form of a list of subsystems the user can turn on and off.  These are constructed in createCheckBoxes.
	 * 
	 * @param title wizard title
	 */
	public SubsystemEnablementControlPage(String title) {
		super(title);
		setTitle(title);
		setDescription(DESCRIPTION);
	}

	@Override
	public void createControl(Composite parent) {
		body = new Composite(parent, SWT.NONE);
		setControl(body);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		body.setLayout(layout);
		createComposites(body);
	}

	private void createComposites(Composite parent) {
		Marshaller marshaller = MarshallerImpl.getMarshaller();
		// The initial data goes through the same path as later change events.
		Data data = marshaller.getData(this);
		internalDataChanged(data);
	}

	private void createCheckBoxes(JVMData jvmData) {
		// A UI job scheduled earlier can run after the page's composite is gone.
		if(body.isDisposed()) {
			return ;
		}
		// The sorted set orders the new checkboxes by ControlledData ordering and drops a setting
		// found under more than one configuration.
		SortedSet<ControlledData> subsystems = new TreeSet<ControlledData>();
		for (Data d : jvmData.getChildren()) {
			if(d.getLabel().equalsIgnoreCase(JVMLabels.ENVIRONMENT)){
				// Skip the environment node
				continue;
			}

			// Get the subsystem configuration
			String configName = d.getLabel() + SubsystemDataBuilder.CONFIGURATION;
			// The whole name, suffix included, is lower-cased before the lookup; the ID fallback
			// below is not lower-cased.
			Data sourceConfig = jvmData.getData(configName.toLowerCase());

			// Fall back to looking the configuration up by ID instead of label
			if (sourceConfig == null){
				configName = d.getID() + SubsystemDataBuilder.CONFIGURATION;
				sourceConfig = jvmData.getData(configName);
			}

			if (sourceConfig != null) {
				// Collect the controlled elements of this subsystem that have no checkbox yet
				for (Data subsystemChild : sourceConfig.getChildren()) {
					if (subsystemChild instanceof ControlledData) {
						ControlledData controlledData = (ControlledData) subsystemChild;
						// Only settings without a checkbox yet are collected, so a repeated data
						// change adds boxes for new settings and leaves existing boxes, and the
						// user's selections, untouched.
						if(!checkBoxes.containsKey(controlledData)){
							subsystems.add(controlledData);
						}
					}
				}
			}
		}
		// We have a full list of possible settings
		for (ControlledData subsystem : subsystems) {
			Button checkBox = new Button(body, SWT.CHECK);
			checkBox.setText(subsystem.getLabel());
			checkBox.setSelection(subsystem.isEnabled());
			
			// Relayout after each addition so boxes added by a later update become visible.
			body.layout();
			// First time here for this button
			if(!checkBoxes.containsKey(subsystem)) {
				checkBoxes.put(subsystem, checkBox);
			}
			// If the subsystem cannot be controlled, disable the checkbox
			if (!(subsystem instanceof ControllableData)) {
				checkBox.setEnabled(false);
			}
		}
	}

	/**
	 * Loop through checkboxes to determine which have been changed and apply them.
	 */
	void performRequestedChanges() {
		// After dispose the checkboxes can no longer be read, so nothing is applied.
		if(isDisposed) {
			return ;
		}
		for (Entry<ControlledData, Button> entry : checkBoxes.entrySet()) {
			ControlledData data = entry.getKey();
			if (data instanceof ControllableData) {
				ControllableData controllableData = (ControllableData) data;
				Button checkBox = entry.getValue();
				boolean requestedState = checkBox.getSelection();
				boolean currentState = controllableData.isEnabled();
				// Only settings whose checkbox differs from the model's current state get an
				// enable or disable call; untouched ones send nothing.
				if (requestedState != currentState) {
					if (requestedState) {
						controllableData.enable();
					} else {
						controllableData.disable();
					}
				}
			}
		}
	}
	/**
	 * Is this JVM being connected to through a live JMX, MQTT or Bluemix connection at the moment.
	 */
	public static boolean isLiveJMXConnection(JVMData data) {
		boolean connected = false;

		Data cData = data.getTopLevelData(JVMLabels.CONNECTION);
		if (cData != null && cData instanceof ConnectionData) {
			ConnectionData acData = (ConnectionData) cData;
			
			// Only JMX, MQTT and BLUEMIX connections are checked for liveness; any other type, or
			// a missing connection node, counts as not connected.
			ConnectionType connectionType = acData.getConnectionType();
			if (connectionType.equals(ConnectionType.JMX) || 
				connectionType.equals(ConnectionType.MQTT) ||
				connectionType.equals(ConnectionType.BLUEMIX)) {
				
				connected = acData.isConnectionAlive();
			}
		}
		return connected;
	}

	public void dataChanged(final DataChangedEvent event) {

		final Data data = event.getData();
		// Model events may arrive on any thread, so the rebuild is posted as a UIJob to run on the
		// display thread.
		UIJob updateUIJob = new UIJob("Update SubsystemEnablementControlPage") {
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				internalDataChanged(data);
				return Status.OK_STATUS;
			}
		};
		updateUIJob.schedule();
	}

	protected void internalDataChanged(Data data) {
		if(isDisposed()) {
			return;
		}
		if (data instanceof JVMData) {
			JVMData jvmData = (JVMData) data;
			boolean isLiveJMXConnection = isLiveJMXConnection(jvmData);

			// Checkboxes are built before the live check so that new boxes are disabled too.
			createCheckBoxes(jvmData);

			// We're not working with a live connection, disable the controls
			if (!isLiveJMXConnection) {
				// Marking the page incomplete makes the wizard's canFinish false, so no changes
				// can be sent over a dead connection.
				setMessage(CONNECTION_LOST, IMessageProvider.INFORMATION);
				setPageComplete(false);
				for (Button checkBox : checkBoxes.values()) {
					if(!checkBox.isDisposed()) {
						checkBox.setEnabled(false);
					}
				}
			}
		}
	}

	private boolean isDisposed() {
		return isDisposed;
	}

	@Override
	public void dispose() {
		// Set first so UI jobs already scheduled return early in internalDataChanged.
		isDisposed = true;
		Marshaller marshaller = MarshallerImpl.getMarshaller();
		marshaller.removeDataListener(this);
		super.dispose();
	}

}
