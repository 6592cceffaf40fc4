/*
 * Wizard page that finds running monitoring agents on the host given earlier in the wizard and
 * lists them in a single-selection table. Each time the page is shown it checks the host name. It
 * then starts one of two worker threads, chosen by connection type. ScanThread probes JMX ports
 * one by one, while a ProgressUpdaterThread counts down a timeout on the label. IdentifyAgents
 * connects to an MQTT broker, publishes an identify request and turns each reply into a table
 * entry. Both paths feed addAgentToTable, which fills jvmListBacking and auto-selects the first
 * row through selectAgent; selectAgent decides whether the wizard may finish. Hiding or disposing
 * the page sets flags that the threads poll, and the threads reach widgets only through the saved
 * Display.
 */
package com.ibm.java.diagnostics.healthcenter.gui.wizards;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.connection.AgentConnection;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.connection.HealthCenterConnectionException;
import com.ibm.java.diagnostics.healthcenter.impl.bluemix.BlueMixClient;
import com.ibm.java.diagnostics.healthcenter.impl.bluemix.BlueMixClientException;
import com.ibm.java.diagnostics.healthcenter.impl.jmx.JMXAgentConnection;
import com.ibm.java.diagnostics.healthcenter.impl.jmx.JMXAgentConnectionManager;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionProperties;
import com.ibm.java.diagnostics.healthcenter.impl.mqtt.MQTTAgentConnection;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SearchForJvmPage extends WizardPage {

	/**
	 * Help context id used both to attach context help to the page and to open help when a JMX
	 * scan finds nothing.
	 */
	private static final String			CONTEXT_HELP_LINK					= "com.ibm.java.diagnostics.healthcenter.gui.helpContext";

	private static final Logger			TRACE								= com.ibm.java.diagnostics.common.util.logging.LogFactory
																					.getTrace(SearchForJvmPage.class);

	private static final String			FINISHED_SEARCH						= Messages
																					.getString("NewConnectionModel.finished.search"); //$NON-NLS-1$
	private static final String			SEARCHING_HOST_ON_PORT				= Messages
																					.getString("NewConnectionModel.searching.host.on.port"); //$NON-NLS-1$
	private static final String			SEARCHING_FOR_JVMS					= Messages
																					.getString("NewConnectionModel.searching.for.jvms"); //$NON-NLS-1$

	private static final String			SCAN_THREAD_NAME					= "JVM Scan"; //$NON-NLS-1$
	private static final String			SEARCHING							= Messages
																					.getString("SearchForJvmPage.searching.for.jvms"); //$NON-NLS-1$
	private static final String			INVALID_HOST_NAME					= Messages
																					.getString("JvmDetailsPage.invalid.hostname"); //$NON-NLS-1$

	private static final String			URL_IS_NOT_VALID					= Messages
																					.getString("JvmDetailsPage.invalid.url"); //$NON-NLS-1$

	private static final String			CHECKING_HOST						= Messages
																					.getString("SearchForJvmPage.checking.host"); //$NON-NLS-1$
	private static final String			NO_PORTS_FOUND						= Messages
																					.getString("SearchForJvmPage.no.ports.found"); //$NON-NLS-1$
	private static final String			NO_PORT_FOUND						= Messages
																					.getString("SearchForJvmPage.no.port.found"); //$NON-NLS-1$
	/**
	 * Pattern filled with host name, port and seconds left before the per-port timeout ends.
	 */
	private static final String			SEARCHING_HOST_ON_PORT_WITH_TIMEOUT	= Messages
																					.getString("NewConnectionModel.searching.host.on.port.with.timeout"); //$NON-NLS-1$

	private static final String			MQTT_IDENTIFY_THREAD_NAME			= "Identify agents";											//$NON-NLS-1$
	private static final String			MQTT_NO_BROKER_FOUND				= Messages
																					.getString("AvailableAgentsPage.no.broker.found");												//$NON-NLS-1$
	private static final String			MQTT_NO_BLUEMIX_BROKER_FOUND		= Messages
																					.getString("AvailableAgentsPage.no.bluemix.broker.found");										//$NON-NLS-1$
	private static final String			MQTT_SEARCHING						= Messages
																					.getString("AvailableAgentsPage.searching.for.agents");											//$NON-NLS-1$
	private static final String			BLUEMIX_MQTT_SEARCHING				= Messages
																					.getString("AvailableAgentsPage.searching.for.bluemix.agents");									//$NON-NLS-1$
	private static final String			MQTT_NO_AGENTS						= Messages
																					.getString("AvailableAgentsPage.no.agents.found");												//$NON-NLS-1$
	private static final String			MQTT_SELECT_AGENT					= Messages
																					.getString("AvailableAgentsPage.select.agent");

	/**
	 * Shared by both search paths: the JMX scan shows task names here, the MQTT search shows the
	 * host and port it queries.
	 */
	private Label						progressLabel;
	private ProgressBar					progressBar;

	/**
	 * Indeterminate bar shown only for MQTT and BLUEMIX searches; it is switched to SWT.ERROR when
	 * no broker or connection is found.
	 */
	private ProgressBar					throbber;

	private TableViewer					jvmList;
	/**
	 * Written by worker threads (scan thread and MQTT callback thread) and read by the viewer's
	 * content provider; it is final because it is the viewer's input object.
	 */
	private final List<AgentConnection>	jvmListBacking;
	private Display						display;
	/**
	 * Recreated on every setVisible call, so each showing of the page starts with a fresh,
	 * uncanceled monitor.
	 */
	private ScanningProgress			scanProgress;
	/**
	 * Replaced for every port probed; kept in a field so stopScanning can halt the countdown that
	 * is currently running.
	 */
	private ProgressUpdaterThread		updater;
	private ScanThread					scanThread;
	private IdentifyAgents				identifyThread;
	/**
	 * Reassigned from getWizard() in createControl, and that value is the one the other methods
	 * use.
	 */
	private NewConnectionWizard			newConnectionWizard	= (NewConnectionWizard) getWizard();

	/**
	 * Registers the page under the fixed name "search" and uses the argument only as the visible
	 * title. Icon lookup failures are only traced, so the page is still built without an icon.
	 */
	protected SearchForJvmPage(String pageName) {
		super("search"); //$NON-NLS-1$
		setTitle(pageName);
		try {
			ImageDescriptor icon = AbstractUIPlugin
					.imageDescriptorFromPlugin(
							"com.ibm.java.diagnostics.healthcenter.gui", "icons/connector_wiz.png"); //$NON-NLS-1$ //$NON-NLS-2$
			if (icon != null) {
				setImageDescriptor(icon);
			}
		}
		catch (Throwable e) {
			TRACE.warning(e.toString());
		}

		try {
			ImageDescriptor icon = AbstractUIPlugin
					.imageDescriptorFromPlugin(
							"com.ibm.java.diagnostics.healthcenter.gui", "icons/connector_wiz.png"); //$NON-NLS-1$ //$NON-NLS-2$
			if (icon != null) {
				setImageDescriptor(icon);
			}
		}
		catch (Throwable e) {
			TRACE.warning(e.toString());
		}

		jvmListBacking = new ArrayList<>();
	}

	/**
	 * Reads the wizard's connection properties on every call, so values changed on the earlier
	 * page are picked up each time the page is shown.
	 */
	private ConnectionProperties getProperties() {
		return newConnectionWizard.getConnectionProperties();
	}

	/**
	 * @see org.eclipse.jface.wizard.IWizardPage#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);

		// Must be created before checkHostName, which reports its progress through scanProgress.
		scanProgress = new ScanningProgress();

		// The host check only guards showing the page. On hide it is skipped so the branches below
		// can still stop the running thread. On an invalid host the method returns before any
		// search thread starts.
		if (visible && !checkHostName()) {
			// The hostname wasn't valid.
			throbber.setVisible(false);
			setListForInvalidHost();
			return;
		}

		// JMX uses the determinate progress bar. MQTT and BLUEMIX share the same steps and differ
		// only in the isBlueMix flag given to IdentifyAgents.
		if (getProperties().getConnectionType().equals(ConnectionType.JMX)) {
			//JMX

			if (visible) {
				progressBar.setVisible(true);
				throbber.setVisible(false);
				setMessage(null, IMessageProvider.ERROR);
				setDescription(SEARCHING);
				// Clearing the backing list and refreshing removes results from an earlier showing
				// before the new thread begins adding entries.
				clearListData();
				jvmList.refresh();
				scanThread = new ScanThread(SCAN_THREAD_NAME);
				scanThread.start();
			}
			else {
				stopScanning();
			}

		}
		else if (((NewConnectionWizard) getWizard()).getConnectionProperties()
				.getConnectionType().equals(ConnectionType.MQTT)) {
			//MQTT
			if (visible) {
				progressBar.setVisible(false);
				throbber.setVisible(true);
				throbber.setState(SWT.NORMAL);
				setMessage(null, IMessageProvider.ERROR);
				setDescription(MQTT_SELECT_AGENT);
				clearListData();
				jvmList.refresh();
				identifyThread = new IdentifyAgents(MQTT_IDENTIFY_THREAD_NAME,
						false);
				identifyThread.start();
			}
			else {
				stopIdentifyThread();
			}
		}
		else if (((NewConnectionWizard) getWizard()).getConnectionProperties()
				.getConnectionType().equals(ConnectionType.BLUEMIX)) {
			//BlueMix
			if (visible) {
				progressBar.setVisible(false);
				throbber.setVisible(true);
				throbber.setState(SWT.NORMAL);
				setMessage(null, IMessageProvider.ERROR);
				setDescription(MQTT_SELECT_AGENT);
				clearListData();
				jvmList.refresh();
				identifyThread = new IdentifyAgents(MQTT_IDENTIFY_THREAD_NAME,
						true);
				identifyThread.start();
			}
			else {
				stopIdentifyThread();
			}
		}

		// Also runs when the page is hidden. On show, label updates queued by the worker thread
		// run later on the display thread and replace this text.
		progressLabel.setText(MessageFormat.format(CHECKING_HOST,
				getProperties().getDisplayableHostName()));

	}

	private void clearListData() {
		if (jvmListBacking != null) {
			jvmListBacking.clear();
		}
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite pageContainer) {
		// The wizard is taken here and the Display saved, because worker threads later post all
		// widget updates through display.
		newConnectionWizard = (NewConnectionWizard) getWizard();
		display = pageContainer.getDisplay();

		Composite composite = new Composite(pageContainer, SWT.NONE);
		composite.setData(new GridData());

		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		composite.setLayout(layout);

		progressLabel = new Label(composite, SWT.NULL);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		progressLabel.setLayoutData(gd);
		progressLabel.setEnabled(false);

		// Both bars sit in the same single column; setVisible decides which of them is visible for
		// the connection type.
		throbber = new ProgressBar(composite, SWT.INDETERMINATE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		throbber.setLayoutData(gd);
		throbber.setVisible(false);

		progressBar = new ProgressBar(composite, SWT.NULL);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		progressBar.setLayoutData(gd);
		progressBar.setEnabled(false);

		//select Agent part
		gd = new GridData(GridData.FILL_BOTH
				| GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL);
		// Single-selection table with a 20-pixel picture column and a 400-pixel description
		// column, filled by the label provider.
		Table table = new Table(composite, SWT.SINGLE | SWT.FULL_SELECTION);
		TableColumn pictureColumn = new TableColumn(table, SWT.NONE);
		pictureColumn.setWidth(20);
		TableColumn descriptionColumn = new TableColumn(table, SWT.NONE);
		descriptionColumn.setWidth(400);
		jvmList = new TableViewer(table);
		JVMListContentProvider listContentProvider = new JVMListContentProvider();
		jvmList.setContentProvider(listContentProvider);
		// The input is the backing list itself, so each refresh re-reads whatever the worker
		// threads have added.
		jvmList.setInput(jvmListBacking);
		jvmList.setLabelProvider(new JVMListLabelProvider());
		table.setLayoutData(gd);
		// Kept disabled until addAgentToTable adds the first agent or the scan finishes.
		table.setEnabled(false);

		table.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				// Double-click or Enter is handled exactly like a plain selection.
				widgetSelected(event);
			}

			@Override
			public void widgetSelected(SelectionEvent event) {

				// With SWT.SINGLE the first selected item is the only one.
				TableItem item = ((Table) event.getSource()).getSelection()[0];
				Object data = item.getData();
				if (data instanceof AgentConnection) {
					selectAgent((AgentConnection) data);
				}
			}
		});
		PlatformUI.getWorkbench()
				.getHelpSystem()
				.setHelp(composite,
						CONTEXT_HELP_LINK);
		setControl(composite);

		PlatformUI.getWorkbench()
				.getHelpSystem()
				.setHelp(composite,
						CONTEXT_HELP_LINK);
		setControl(composite);
	}

	/**
	 * Stops whichever worker belongs to the current connection type; every non-JMX type uses the
	 * identify thread.
	 */
	@Override
	public void dispose() {
		super.dispose();
		if (getProperties().getConnectionType().equals(ConnectionType.JMX)) {
			stopScanning();
		}
		else {
			stopIdentifyThread();
		}
	}

	/**
	 * Checks the agent's reported security state against the user's settings and then records the
	 * agent on the wizard even when finishing is blocked. Later setMessage calls replace earlier
	 * ones. For example, an agent that needs authentication while authentication is disabled, and
	 * also probably uses SSL while SSL is enabled, ends with the SSL-values message and canFinish
	 * false.
	 */
	private void selectAgent(AgentConnection agentConnection) {
		boolean canFinish = true;
		setMessage(null);

		// Check the auth/ssl status
		if (agentConnection.isSecurityEnabled()) {
			// With authentication configured, an error is shown only when the agent reports the
			// credentials as wrong.
			if (getProperties().isAuthenticationEnabled()) {
				if (!agentConnection.isCredentialsCorrect()) {
					String message = Messages
							.getString("SearchForJvmPage.invalid.credentials"); //$NON-NLS-1$
					setMessage(message, IMessageProvider.ERROR);
					canFinish = false;
				}
			}
			else {
				setMessage(
						Messages.getString("AgentConnection.auth.required"), IMessageProvider.ERROR); //$NON-NLS-1$
				canFinish = false;
			}
		}
		// Likely SSL always blocks finishing: with SSL enabled the values are reported as
		// incorrect, and without it SSL is reported as maybe required.
		if (agentConnection.isSSLProbablyUsed()) {
			if (getProperties().isSSLEnabled()) {
				setMessage(
						Messages.getString("AgentConnection.ssl.values.incorrect"), IMessageProvider.ERROR); //$NON-NLS-1$
				canFinish = false;
			}
			else {
				setMessage(Messages
						.getString("AgentConnection.ssl.maybe.required"), IMessageProvider.ERROR); //$NON-NLS-1$
				canFinish = false;
			}
		}

		newConnectionWizard.setAgentConnection(agentConnection);
		newConnectionWizard.setCanFinish(canFinish);
		newConnectionWizard.getContainer().updateButtons();

		// The chosen agent's port replaces the configured starting port in the shared properties.
		getProperties().setSelectedPort(agentConnection.getPortNumber());
	}

	@Override
	public IWizardPage getPreviousPage() {
		// Back always leads to the page named "main", whatever page came before.
		return newConnectionWizard.getPage("main"); //$NON-NLS-1$
	}

	/**
	 * Only sets flags. ScanThread checks its flag between ports, so a probe that is running
	 * completes first; the updater stops within about one second.
	 */
	private void stopScanning() {
		if (scanThread != null) {
			scanThread.done();
		}
		if (updater != null) {
			updater.stopUpdates();
		}
		if (scanProgress != null) {
			scanProgress.setCanceled(true);
		}
	}

	private void stopIdentifyThread() {
		if (identifyThread != null) {
			identifyThread.done();
		}
	}

	/**
	 * Reported to scanProgress as a one-unit task. Validation uses the raw host name, while the
	 * label shows the displayable form.
	 */
	private boolean checkHostName() {
		boolean retval = false;
		String name = MessageFormat.format(CHECKING_HOST,
				getProperties().getDisplayableHostName());

		scanProgress.beginTask(name, 1);
		retval = getProperties().validateHostName(getProperties().getHostName());
		scanProgress.worked(1);

		return retval;
	}

	/**
	 * With auto-scan the message names the whole range. For example, starting port 5000 with 3
	 * ports to scan gives top port 5000 + 3 - 1 = 5002; without auto-scan only the single port
	 * appears.
	 */
	private void setNoAgentFoundMessage() {
		String startingPort = Integer.toString(getProperties().getPort());
		String hostName = getProperties().getDisplayableHostName();
		String message = null;

		if (getProperties().shouldAutoScan()) {
			int topPort = getProperties().getPort()
					+ getProperties().getNumPortsToScan() - 1;
			String topOfRange = Integer.toString(topPort);
			message = MessageFormat
					.format(NO_PORTS_FOUND, hostName, startingPort, topOfRange);
		}
		else {
			message = MessageFormat.format(NO_PORT_FOUND, hostName,
					startingPort);
		}

		setMessage(message, IMessageProvider.ERROR);
	}

	/**
	 * Called from setVisible on the display thread, where syncExec runs the runnable straight
	 * away. BLUEMIX connections get the URL message and the other types get the host-name message;
	 * in both cases the table is emptied and finishing is blocked.
	 */
	private void setListForInvalidHost() {
		jvmListBacking.clear();

		display.syncExec(new Runnable() {
			@Override
			public void run() {
				if (newConnectionWizard.getConnectionProperties()
						.getConnectionType().equals(ConnectionType.BLUEMIX)) {
					setMessage(
							MessageFormat.format(URL_IS_NOT_VALID, getProperties()
									.getDisplayableHostName()),
							IMessageProvider.ERROR);
				}
				else {
					setMessage(MessageFormat.format(INVALID_HOST_NAME,
							getProperties()
									.getDisplayableHostName()),
							IMessageProvider.ERROR);
				}

				jvmList.refresh();
				jvmList.getTable().setEnabled(false);
				newConnectionWizard.setCanFinish(false);
				newConnectionWizard.getContainer().updateButtons();
			}
		});
	}

	/**
	 * Probes one port at a time on its own thread; done() lets the page end the loop before the
	 * next port.
	 */
	private class ScanThread extends Thread {
		private boolean	threadDone	= false;

		public ScanThread(String scanThreadName) {
			super(scanThreadName);
		}

		public void done() {
			threadDone = true;
		}

		@Override
		public void run() {

			// Auto-scan probes getNumPortsToScan consecutive ports starting at getPort; otherwise
			// only the starting port is probed.
			boolean scanRequired = getProperties().shouldAutoScan();

			if (scanProgress != null) {
				scanProgress
						.beginTask(
								SEARCHING_FOR_JVMS,
								scanRequired ? getProperties()
										.getNumPortsToScan() : 1);
			}
			int startPort = getProperties().getPort();

			// The count is re-read on each pass, and the loop stops as soon as done() has been
			// called. For example, start port 9000 with 3 ports probes 9000, 9001 and 9002.
			for (int i = 0; i < (scanRequired ? getProperties()
					.getNumPortsToScan() : 1) && !threadDone; ++i) {
				int port = i + startPort;
				// The first port keeps the SEARCHING_FOR_JVMS text set by beginTask; later ports
				// show host and port.
				if (i > 0) {
					scanProgress.setTaskName(MessageFormat.format(
							SEARCHING_HOST_ON_PORT, getProperties()
									.getDisplayableHostName(),
							Integer.toString(port)));
				}

				// A canceled monitor only greys out the label and bar; the loop itself ends
				// through threadDone.
				if ((scanProgress != null) && scanProgress.isCanceled()) {
					scanProgress.done();
				}

				// Start a thread to update the progress monitor
				updater = new ProgressUpdaterThread(scanProgress, port);
				updater.start();

				JMXAgentConnection agent = null;

				try {
					JMXAgentConnectionManager manager = new JMXAgentConnectionManager(
							getProperties());
					// A null result or an exception means nothing usable on this port; the
					// exception is only traced and the scan moves on.
					agent = manager.getHealthCenterAgentForPort(port);
				}
				catch (HealthCenterConnectionException e) {
					TRACE.warning(e.toString());
				}

				// Ends the countdown for this port before any table update, so the label stops
				// showing a timeout for a finished probe.
				updater.stopUpdates();

				if (agent != null) {
					addAgentToTable(agent);
				}

				if (scanProgress != null) {
					// Passes the count of ports done so far, not an increment. After the second of
					// 3 ports the bar shows 2 * 100 / 3 = 66 percent.
					scanProgress.worked(i + 1);
				}
			}

			// Final state is applied only when the loop ran to completion; a stopped scan leaves
			// the table as it is.
			if (!threadDone) {
				scanProgress.setTaskName(FINISHED_SEARCH);
				scanProgress.done();

				// Clear the table if there were no JVMs found
				display.syncExec(new Runnable() {
					@Override
					public void run() {
						// An empty list after a full scan shows the no-agent error, opens help,
						// disables the table and blocks finishing.
						if (jvmListBacking.size() < 1) {
							setNoAgentFoundMessage();
							PlatformUI
									.getWorkbench()
									.getHelpSystem()
									.displayHelp(
											CONTEXT_HELP_LINK);
							jvmList.refresh();
							jvmList.getTable().setEnabled(false);
							newConnectionWizard.setCanFinish(false);
							newConnectionWizard.getContainer().updateButtons();
						}
					}
				});

			}

		}
	}

	/**
	 * Called from the scan thread and from the MQTT callback thread. Duplicates found by isEqual
	 * are dropped without a refresh. The list is changed on the calling thread, while the viewer
	 * update runs on the display thread. Each new agent reselects row 0, so the wizard's chosen
	 * agent is reset to the first row.
	 */
	private void addAgentToTable(AgentConnection agent) {
		// Skip agents that are already in the table
		for (AgentConnection existingAgent : jvmListBacking) {
			if (existingAgent.isEqual(agent)) {
				// Already in the table so no point in refreshing
				return;
			}
		}

		jvmListBacking.add(agent);

		display.syncExec(new Runnable() {
			@Override
			public void run() {
				// The wizard may already be closed while a worker thread still reports agents.
				if (!jvmList.getTable().isDisposed()) {
					jvmList.refresh(true);

					// Pre-select the first entry
					TableItem tableItem = jvmList.getTable().getItem(0);

					// Enable selection, set the selection, and focus
					jvmList.getTable().setEnabled(true);
					jvmList.getTable().setSelection(tableItem);
					jvmList.getTable().setFocus();

					// Call this as if the user had selected it...
					Object data = tableItem.getData();
					if (data instanceof AgentConnection) {
						selectAgent((AgentConnection) data);
					}
				}
			}
		});
	}

	/**
	 * Rewrites the label about once per second with the seconds left of a 60-second window for one
	 * port. It only affects the display and does not end the probe. After 3 ticks elapsed is 3000,
	 * so the label shows (60000 - 3000) / 1000 = 57.
	 */
	class ProgressUpdaterThread extends Thread {

		private static final int		MILLISECONDS_PER_SECOND	= 1000;
		private IProgressMonitor	progressMonitor;
		private boolean				doUpdates				= true;
		private int					port;

		ProgressUpdaterThread(IProgressMonitor progressMonitor, int port) {
			this.progressMonitor = progressMonitor;
			this.port = port;
		}

		@Override
		public void run() {
			// A null monitor leaves the thread with nothing to do.
			if (progressMonitor != null) {

				final int timeout = 60000; // 60sec
				int elapsed = 0;

				while (doUpdates && (elapsed < timeout)) {
					elapsed += MILLISECONDS_PER_SECOND;

					try {
						Thread.sleep(MILLISECONDS_PER_SECOND);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}

					// Checked again after the sleep, so a stop that arrives during the sleep does
					// not write one more countdown over newer text.
					if (doUpdates) {
						progressMonitor
								.setTaskName(MessageFormat
										.format(SEARCHING_HOST_ON_PORT_WITH_TIMEOUT,
												getProperties()
														.getDisplayableHostName(),
												Integer.toString(port),
												(timeout - elapsed)
														/ MILLISECONDS_PER_SECOND));
					}
				}
			}
		}

		public void stopUpdates() {
			doUpdates = false;
		}
	}

	/**
	 * Progress monitor that forwards progress to this page's label and bar through the Display.
	 * beginTask and done are queued asynchronously, while worked and setTaskName wait for the
	 * display thread. The cancel flag is only stored, for ScanThread to read.
	 */
	class ScanningProgress implements IProgressMonitor {

		private int		totalWork;
		private int		currentWork;
		private boolean	cancelled	= false;

		@Override
		public void beginTask(String name, int totalWork) {
			final String finalName = name;
			this.totalWork = totalWork;

			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					if (!progressLabel.isDisposed()
							&& !progressBar.isDisposed()
							&& !jvmList
									.getTable()
									.isDisposed()) {
						progressLabel.setText(finalName);
						progressLabel.setEnabled(true);
						// Each new task starts the bar from zero.
						progressBar.setSelection(0);
						progressBar.setEnabled(true);
					}
				}
			});

		}

		@Override
		public void done() {
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					if (!progressLabel.isDisposed()
							&& !progressBar.isDisposed()
							&& !jvmList
									.getTable()
									.isDisposed()) {
						progressLabel.setEnabled(false);
						progressBar.setEnabled(false);
						// Finishing a task enables the table even when the scan found no agents;
						// the runnable queued by the end of the scan disables it again in that
						// case.
						jvmList.getTable().setEnabled(true);
					}
				}
			});
		}

		@Override
		public boolean isCanceled() {
			return cancelled;
		}

		public void setCanceled(boolean value) {
			cancelled = value;
		}

		@Override
		public void worked(int work) {
			// Takes an absolute amount of work, not an increment, to match how ScanThread calls
			// it.
			currentWork = work;

			display.syncExec(new Runnable() {
				@Override
				public void run() {
					// A zero total skips the update and so avoids dividing by zero.
					if (totalWork > 0) {
						int percentage = (currentWork * 100) / totalWork;
						if (!progressBar.isDisposed()) {
							progressBar.setSelection(percentage);
						}
					}
				}
			});
		}

		@Override
		public void internalWorked(double work) {
		}

		@Override
		public void setTaskName(String name) {
			final String finalName = name;

			display.syncExec(new Runnable() {
				@Override
				public void run() {
					if (!progressLabel.isDisposed()) {
						progressLabel.setText(finalName);
					}
				}
			});
		}

		@Override
		public void subTask(String name) {
		}
	}

	/**
	 * Discovers agents over MQTT and also acts as the client's callback. It connects to the
	 * broker, subscribes to BASETOPIC/id and publishes an empty message to BASETOPIC/identify.
	 * Each reply on the id topic becomes an MQTTAgentConnection in the table. The thread then
	 * polls every 3 seconds until done(), and the connection stays open so late replies are still
	 * added. At the end it disconnects and closes the client.
	 */
	private class IdentifyAgents extends Thread implements MqttCallback {

		private static final String	BASETOPIC	= "ibm/healthcenter";	//$NON-NLS-1$
		private boolean				threadDone	= false;
		private boolean				isBlueMix	= false;

		public IdentifyAgents(String scanThreadName, boolean isBlueMix) {
			super(scanThreadName);
			this.isBlueMix = isBlueMix;
		}

		public void done() {
			threadDone = true;
		}

		@Override
		public void run() {
			// Create and connect the client
			String port = Integer.toString(getProperties().getPort());
			Random random = new Random();
			// A random suffix from 0 to 99999998 makes it unlikely that two clients on one broker
			// share an id.
			String clientId = "HCID_" + random.nextInt(99999999);	//$NON-NLS-1$
			String protocol = "tcp://";								//$NON-NLS-1$
			String url = protocol + getProperties().getHostName() + ":"
					+ port;
			MqttConnectOptions conOpt = new MqttConnectOptions();
			MqttClient client = null;
			// Credentials are set only when present, so an anonymous connection is attempted
			// otherwise.
			if (getProperties().getUserName() != null) {
				conOpt.setUserName(getProperties().getUserName());
			}
			if (getProperties().getPassword() != null) {
				conOpt.setPassword(getProperties().getPassword().toCharArray());
			}

			if (isBlueMix) {
				try {
					getProperties().setBlueMixPort(0);
					int blueMixPort = BlueMixClient
							.getBlueMixPort(getProperties());
					getProperties().setBlueMixPort(blueMixPort);
					url = protocol + "127.0.0.1" + ":" + blueMixPort;//$NON-NLS-1$ //$NON-NLS-2$
				}
				catch (UnsupportedClassVersionError e) {
					setNoBlueMixConnectionFound(Messages
							.getString("Bluemixconnection.badJavaVersion"));//$NON-NLS-1$
					return;
				}
				catch (BlueMixClientException e) {
					setNoBlueMixConnectionFound(e.getMessage());
					return;
				}
			}

			try {
				client = new MqttClient(url, clientId, null);
				client.setCallback(this);
				client.connect(conOpt);
				// Subscribing before publishing the identify request means the client is already
				// listening when replies are sent on the id topic.
				client.subscribe(BASETOPIC + "/id");				//$NON-NLS-1$
				client.publish(BASETOPIC + "/identify",
						new MqttMessage());		//$NON-NLS-1$
				setSearchingForAgents(port, isBlueMix);
			}
			catch (MqttPersistenceException e) {
				e.printStackTrace();
				setNoBrokerFound(port);
			}
			catch (MqttSecurityException e) {
				// A security failure is shown through the BLUEMIX error path with the
				// invalid-credentials text, whatever the connection type.
				e.printStackTrace();
				setNoBlueMixConnectionFound(Messages
						.getString("SearchForJvmPage.invalid.credentials")); //$NON-NLS-1$
			}
			catch (MqttException e) {
				setNoBrokerFound(port);
			}
			// While the list is still empty, the no-agents notice is shown again every 3 seconds;
			// once an agent arrives the notice stops being refreshed.
			while (!threadDone) {
				try {
					Thread.sleep(3000L);
					if (!threadDone && jvmListBacking.size() == 0) {
						setNoAgentsFound(port, isBlueMix);
					}
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				if (client != null) {
					if (client.isConnected()) {
						client.disconnect();
					}
					client.close();
				}
			}
			catch (MqttException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Shows the raw host name and port, with a BLUEMIX-specific wording when that flag is set.
		 */
		private void setSearchingForAgents(final String port,
				final boolean isBlueMix) {
			display.syncExec(new Runnable() {
				@Override
				public void run() {
					String message;

					if (isBlueMix) {
						message = MessageFormat.format(BLUEMIX_MQTT_SEARCHING,
								getProperties()
										.getHostName(), port);
					}
					else {
						message = MessageFormat.format(MQTT_SEARCHING,
								getProperties()
										.getHostName(), port);
					}

					progressLabel.setText(message);
				}
			});
		}

		private void setNoAgentsFound(final String port, final boolean isBlueMix) {
			display.syncExec(new Runnable() {
				@Override
				public void run() {
					// threadDone is checked again on the display thread, because the page may have
					// been hidden after the worker's own check.
					if (threadDone || jvmList.getTable().isDisposed()) {
						return;
					}

					setMessage(MQTT_NO_AGENTS, IMessageProvider.INFORMATION);
					jvmList.refresh();
					jvmList.getTable().setEnabled(false);
					newConnectionWizard.setCanFinish(false);
					newConnectionWizard.getContainer().updateButtons();
				}
			});
		}

		/**
		 * Reports the broker as unreachable and then calls done() so run() skips the polling loop
		 * and goes to cleanup.
		 */
		private void setNoBrokerFound(final String port) {
			display.syncExec(new Runnable() {
				@Override
				public void run() {
					String message;

					message = MessageFormat
							.format(MQTT_NO_BROKER_FOUND, getProperties()
									.getHostName(), port);

					displayMessage(message);
				}
			});
			done();
		}

		/**
		 * Touches widgets directly, so it must run on the display thread; both callers invoke it
		 * inside syncExec.
		 */
		private void displayMessage(String message) {
			setMessage(message, IMessageProvider.ERROR);

			throbber.setState(SWT.ERROR);
			jvmList.refresh();
			jvmList.getTable().setEnabled(false);
			newConnectionWizard.setCanFinish(false);
			newConnectionWizard.getContainer().updateButtons();
		}

		/**
		 * A null text selects the generic message with the host name; otherwise the given error
		 * text is shown as it is.
		 */
		private void setNoBlueMixConnectionFound(final String errorMessage) {
			display.syncExec(new Runnable() {
				@Override
				public void run() {
					String message;

					if (errorMessage == null) {
						message = MessageFormat.format(
								MQTT_NO_BLUEMIX_BROKER_FOUND, getProperties()
										.getHostName());
					}
					else {
						message = errorMessage;
					}

					displayMessage(message);
				}
			});
			done();
		}

		/**
		 * Lost connections and delivery receipts are not acted on; discovery relies only on
		 * messageArrived.
		 */
		@Override
		public void connectionLost(Throwable cause) {
		}

		@Override
		public void deliveryComplete(IMqttDeliveryToken token) {
		}

		@Override
		public void messageArrived(String topic, MqttMessage message)
				throws Exception {
			// Runs on the MQTT client's thread. The payload string is combined with the configured
			// host and port (not the resolved BLUEMIX port), and addAgentToTable filters out
			// repeated replies.
			AgentConnection agent = new MQTTAgentConnection(getProperties()
					.getHostName(), getProperties().getPort(),
					message.toString());
			addAgentToTable(agent);
		}
	}

}
