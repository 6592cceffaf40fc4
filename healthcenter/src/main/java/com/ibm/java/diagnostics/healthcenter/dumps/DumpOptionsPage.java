/*
 * Builds the dump wizard's only page: three unchecked check boxes for heap, system and Java dumps,
 * whose selections are copied into the owning DumpWizard. The page casts its wizard to DumpWizard
 * throughout, so it must belong to one. Every selection change recomputes the wizard's finish
 * flag, which is true only while at least one box is checked, and asks the container to refresh
 * its buttons. After the boxes exist, checkCapabilities may disable some of them based on the
 * agent configuration read from the marshaller's root data. The page ends the wizard: it reports
 * no next page and never allows flipping forward.
 */
package com.ibm.java.diagnostics.healthcenter.dumps;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.StringData;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.ControllableSingleConfigurableItemData;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionData;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.environment.labels.EnvironmentLabels;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.data.JVMDataImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class DumpOptionsPage extends WizardPage implements SelectionListener, ModifyListener {

	private static final String PAGE_DESCRIPTION = Messages.getString("dump.dialog.description"); //$NON-NLS-1$
	/**
	 * Check box labels, read from the dumps message bundle each time a page is constructed.
	 */
	private String HEAP_DUMP_MESSAGE = Messages.getString("heap.dump.message");
	private String SYSTEM_DUMP_MESSAGE = Messages.getString("system.dump.message");
	private String JAVA_DUMP_MESSAGE = Messages.getString("java.dump.message");
	private Button heapCheckBox;
	private Button systemCheckBox;
	private Button javaCheckBox;

	// Capability configuration keys
	private static final String HEAPDUMP_CAPABILITY = "capability.dump.heap"; //$NON-NLS-1$
	private static final String SYSTEMDUMP_CAPABILITY = "capability.dump.system"; //$NON-NLS-1$
	private static final String JAVADUMP_CAPABILITY = "capability.dump.java"; //$NON-NLS-1$

	// Lowest major agent.jar version counted as a new agent.
	private static final int newAgentMajorVersion = 3;

	/**
	 * The page's internal name is always "options", the same text as DumpWizard.OPTIONS; the
	 * argument is used only as the visible title.
	 */
	public DumpOptionsPage(String pageName) {
		super("options"); //$NON-NLS-1$
		setTitle(pageName);
		setDescription(PAGE_DESCRIPTION);
	}

	@Override
	public void createControl(Composite pageContainer) {
		Composite composite = new Composite(pageContainer, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		composite.setLayout(layout);
		setControl(composite);

		// Each box starts unchecked, and that false state is written to the wizard at once, so the
		// wizard's flags match the page even if they held other values before.
		heapCheckBox = new Button(composite, SWT.CHECK);
		heapCheckBox.setText(HEAP_DUMP_MESSAGE);

		heapCheckBox.setSelection(false);
		heapCheckBox.addSelectionListener(this);
		((DumpWizard) getWizard()).setHeapDump(heapCheckBox.getSelection());

		systemCheckBox = new Button(composite, SWT.CHECK);
		systemCheckBox.setText(SYSTEM_DUMP_MESSAGE); //$NON-NLS-1$
		systemCheckBox.setSelection(false);
		systemCheckBox.addSelectionListener(this);
		((DumpWizard) getWizard()).setSystemDump(systemCheckBox.getSelection());

		javaCheckBox = new Button(composite, SWT.CHECK);
		javaCheckBox.setText(JAVA_DUMP_MESSAGE); //$NON-NLS-1$
		javaCheckBox.setSelection(false);
		javaCheckBox.addSelectionListener(this);
		((DumpWizard) getWizard()).setJavaDump(javaCheckBox.getSelection());

		composite.layout();

		// This must run after all three boxes are created, because it calls setEnabled on them.
		// Every box is still unchecked at this point, so the check below sets the finish flag to
		// false.
		checkCapabilities();
		if (((DumpWizard) getWizard()).getJavaDump() || ((DumpWizard) getWizard()).getSystemDump()
				|| ((DumpWizard) getWizard()).getHeapDump())
			((DumpWizard) getWizard()).setCanFinish(true);
		else
			((DumpWizard) getWizard()).setCanFinish(false);
	}

	/**
	 * Changes enablement only when isNewAgent is true and root data exists; otherwise enablement
	 * is left as it is. When configuration data is present, each box follows its capability
	 * entry's isEnabled, and a missing entry disables that box. When there is no configuration
	 * node, all three boxes are disabled. Enablement does not change the selection.
	 */
	private void checkCapabilities() {
		// Check to see if target agent supports specific capabilities, disable checkboxes otherwise
		if (isNewAgent()) {
			Marshaller marshaller = MarshallerImpl.getMarshaller();
			Data rootData = marshaller.getData(null);
			if (rootData != null) {
				Data sourceConfig = rootData.getTopLevelData(SubsystemDataBuilder.CONFIGURATION);
				ConnectionData connectionData = (ConnectionData) rootData
						.getTopLevelData(JVMLabels.CONNECTION);
				if (sourceConfig != null) {
					// Host: Agent configuration information available
					ControllableSingleConfigurableItemData heapConfig = (ControllableSingleConfigurableItemData) sourceConfig
							.getData(HEAPDUMP_CAPABILITY);
					if (heapConfig != null) {
						heapCheckBox.setEnabled(heapConfig.isEnabled());
					} else {
						heapCheckBox.setEnabled(false);
					}
					ControllableSingleConfigurableItemData javaConfig = (ControllableSingleConfigurableItemData) sourceConfig
							.getData(JAVADUMP_CAPABILITY);
					if (javaConfig != null) {
						javaCheckBox.setEnabled(javaConfig.isEnabled());
					} else {
						javaCheckBox.setEnabled(false);
					}
					// The system box also requires that the connection entry is absent or that its
					// type is not ConnectionType.BLUEMIX. For example, an enabled system
					// capability over that connection type still leaves the box disabled.
					ControllableSingleConfigurableItemData systemConfig = (ControllableSingleConfigurableItemData) sourceConfig
							.getData(SYSTEMDUMP_CAPABILITY);
					// A configuration without a connection entry is treated as a non-Bluemix
					// connection.
					if ((systemConfig != null) && (connectionData == null
							|| !connectionData.getConnectionType().equals(ConnectionType.BLUEMIX))) {
						systemCheckBox.setEnabled(systemConfig.isEnabled());
					} else {
						// System dumps are not offered for Bluemix connections
						systemCheckBox.setEnabled(false);
					}
				} else {
					// Host: No agent configuration information available
					heapCheckBox.setEnabled(false);
					javaCheckBox.setEnabled(false);
					systemCheckBox.setEnabled(false);
				}
			}
		}
	}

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
	 * All three listener callbacks pass their event to handleEvent.
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent arg0) {
		handleEvent(arg0);
	}

	@Override
	public void widgetSelected(SelectionEvent arg0) {
		handleEvent(arg0);
	}

	@Override
	public void modifyText(ModifyEvent arg0) {
		handleEvent(arg0);
	}

	/**
	 * Returning null here, and false from canFlipToNextPage, keeps this the last page, so only
	 * Finish or Cancel can close the wizard.
	 */
	@Override
	public IWizardPage getNextPage() {
		return null;
	}

	@Override
	public boolean canFlipToNextPage() {
		return false;
	}

	/**
	 * Copies the selection of whichever box fired into the matching wizard flag, then recomputes
	 * the finish flag from all three. For example, checking only the heap box gives true;
	 * unchecking it again leaves all flags false, so the finish flag becomes false. updateButtons
	 * makes the container re-read canFinish so that the Finish button follows the flag.
	 */
	private synchronized void handleEvent(TypedEvent event) {
		if (event.getSource() == heapCheckBox)
			((DumpWizard) getWizard()).setHeapDump(heapCheckBox.getSelection());
		else if (event.getSource() == systemCheckBox)
			((DumpWizard) getWizard()).setSystemDump(systemCheckBox.getSelection());
		else if (event.getSource() == javaCheckBox)
			((DumpWizard) getWizard()).setJavaDump(javaCheckBox.getSelection());

		if (((DumpWizard) getWizard()).getJavaDump() || ((DumpWizard) getWizard()).getSystemDump()
				|| ((DumpWizard) getWizard()).getHeapDump())
			((DumpWizard) getWizard()).setCanFinish(true);
		else
			((DumpWizard) getWizard()).setCanFinish(false);

		getWizard().getContainer().updateButtons();
	}

	/**
	 * Treats the first character of the agent.jar version string as the major version. For
	 * example, "3.1" gives 3, which meets newAgentMajorVersion, while "2.5" gives 2. If there is
	 * no environment data or no version entry, the result is false.
	 */
	private boolean isNewAgent() {
		boolean newAgent = false;

		Marshaller marshaller = MarshallerImpl.getMarshaller();
		Data data = marshaller.getData(null);
		Data environmentData = ((JVMDataImpl) data).getEnvironmentData();
		if (environmentData != null) {
			StringData agentVersion = (StringData) environmentData
					.getData(EnvironmentLabels.AGENT_JAR_VERSION);
			if (agentVersion != null) {
				String Version = agentVersion.getValue();
				String major = Version.substring(0, 1);
				if (Integer.parseInt(major) >= newAgentMajorVersion) {
					// this is a new agent.jar
					newAgent = true;
				}
			}
		}
		return newAgent;
	}
}
