/*
 * Builds the first page of the new-connection wizard, with one tab each for JMX, MQTT and Bluemix
 * settings, and keeps the shared ConnectionProperties of the owning NewConnectionWizard in step
 * with what the user enters. createControl builds the widgets and registers this page as the
 * modify, selection and focus listener on most of them, so edits reach handleEvent. handleEvent
 * stores the changed value, validates it and sets the error message, the validHost and validPort
 * flags and nextPage. Switching tabs calls switchConnection on the properties, reloads that tab's
 * host and port, and revalidates them. getNextPage checks the truststore for SSL JMX connections,
 * stores host and port again, and writes preferences only when both are valid.
 */
package com.ibm.java.diagnostics.healthcenter.gui.wizards;

import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.MessageFormat;

import javax.net.ssl.KeyManagerFactory;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The page listens to its own widgets, and the validity flags below persist between events.
 * isPageComplete reads those flags, and canFlipToNextPage reads nextPage, so both depend on what
 * the last handled event left behind.
 */
@SuppressWarnings("restriction") 
public class ConnectionsPage extends WizardPage implements SelectionListener, ModifyListener, FocusListener {

	/**
	 * Plugin id and icon path that the constructor passes to AbstractUIPlugin to load the wizard
	 * banner image.
	 */
	static final String COM_IBM_JAVA_DIAGNOSTICS_HEALTHCENTER_GUI = "com.ibm.java.diagnostics.healthcenter.gui"; //$NON-NLS-1$
	static final String CONNECTION_DIALOG_ICON = "icons/connector_wiz.png"; //$NON-NLS-1$
	
	/**
	 * Loaded once when the class initialises. The host and URL texts are MessageFormat patterns
	 * filled with the text the user entered; the port text is appended as it is.
	 */
	private static final String PORT_IS_NOT_VALID = Messages.getString("JvmDetailsPage.invalid.port"); //$NON-NLS-1$
	private static final String HOSTNAME_IS_NOT_VALID = Messages.getString("JvmDetailsPage.invalid.hostname"); //$NON-NLS-1$
	private static final String URL_IS_NOT_VALID = Messages.getString("JvmDetailsPage.invalid.url");  //$NON-NLS-1$
	/**
	 * Pattern filled in createControl with the number of ports to scan beyond the entered one.
	 */
	private static final String SCAN_UPWARDS_FOR_AVAILABLE_PORTS = Messages.getString("JvmDetailsPage.scan.tickbox"); //$NON-NLS-1$
	private static final String PORT = Messages.getString("JvmDetailsPage.port"); //$NON-NLS-1$
	private static final String HOSTNAME = Messages.getString("JvmDetailsPage.hostname"); //$NON-NLS-1$
	/**
	 * One host combo per tab. Each combo's drop-down list comes from the recent hosts stored for
	 * its own connection type.
	 */
	private Combo hostTextJMX;
	private Combo hostTextMQTT;
	private Combo hostTextBlueMix;
	/**
	 * Starts true, so isPageComplete is true before any input has been checked.
	 */
	private boolean validHost = true;

	private Text portTextJMX;
	private Text portTextMQTT;
	private Text emailAddress;
	private Text orgName;
	private Text applicationName;
	private Text spaceName;
	private Label emailAddressLabel;
	private Label applicationNameLabel;
	private Label orgNameLabel;
	
	private Label spaceNameLabel;
	private boolean validPort = true;
	/**
	 * The Bluemix flags start false. Until each field has been validated, handleEvent falls back
	 * to checkBluemixFields, which then reports that field as unset.
	 */
	private boolean validEmail = false;
	private boolean validPassword = false;
	private boolean validOrg = false;
	private boolean validSpace = false;
	private boolean validApp = false;

	private Button scanButton;

	private Label userLabelJMX;
	private Label userLabelMQTT;
	
	private Text usernameTextJMX;
	private Text usernameTextMQTT;
	
	private Label passLabelJMX;
	private Label passLabelMQTT;
	private Label passLabelBlueMix;
	
	private Text passwordTextJMX;
	private Text passwordTextMQTT;
	private Text passwordTextBlueMix;
	
	private Button noSecurityButtonJMX;
	private Button noSecurityButtonMQTT;
	
	private Button authButtonJMX;
	private Button authButtonMQTT;

	private Button sslButtonJMX;
	private Button sslWithAuthButton;
	
	private Label sslTruststoreLocationLabelJMX;
	private Text sslTruststoreLocationTextJMX;
	private Button sslTruststoreLocationBrowseButtonJMX;
	
	private Label sslTruststorePasswordLabelJMX;
	private Text sslTruststorePasswordTextJMX;

	private Label sslTruststoreCertificatePasswordLabelJMX;
	private Text sslTruststoreCertificatePasswordTextJMX;

	/**
	 * Stays null while an error is shown. canFlipToNextPage only looks at whether this is
	 * non-null, so clearing it is what disables Next.
	 */
	private IWizardPage nextPage = null;
	/**
	 * Default host and port text in the tab listener when no known tab index is selected.
	 */
	private static String EMPTY_STRING = ""; //$NON-NLS-1$
	/**
	 * Reassigned on every getProperties call. setVisible reads it directly and relies on
	 * createControl having called getProperties first.
	 */
	private NewConnectionWizard newConnectionWizard;
	private static final String TITLE = Messages.getString("ConnectionsPage.title"); //$NON-NLS-1$
	private static final String DESCRIPTION = Messages.getString("ConnectionsPage.title.tip"); //$NON-NLS-1$

	/**
	 * Every read or write of connection settings goes through here. The cast fails with
	 * ClassCastException if the page belongs to any wizard other than a NewConnectionWizard.
	 */
	private ConnectionProperties getProperties(){
		newConnectionWizard = (NewConnectionWizard) this.getWizard();
		return newConnectionWizard.getConnectionProperties();
	}

	/**
	 * Registers the page under the name "main". The wizard field set here is set again by
	 * getProperties once the page is attached, and the later code uses that value.
	 */
	public ConnectionsPage() {
		super("main"); //$NON-NLS-1$
		setTitle(TITLE);
		setDescription(DESCRIPTION);
		newConnectionWizard = (NewConnectionWizard) this.getWizard();
		try {
			// Any failure while loading the icon is caught below, and the page then shows without
			// an image.
			ImageDescriptor icon = AbstractUIPlugin.imageDescriptorFromPlugin(COM_IBM_JAVA_DIAGNOSTICS_HEALTHCENTER_GUI, CONNECTION_DIALOG_ICON);
			if (icon!=null) {
				setImageDescriptor(icon);
			}
		} catch (Throwable e) {
			// problems loading the icon are ignored
		}
	}
	
	public void createControl(Composite pageContainer) {
		final Composite composite = new Composite(pageContainer, SWT.NULL);
		composite.setData(new GridData());
		GridLayout layout = new GridLayout();
		// This single GridLayout object is also handed to the JMX group, the MQTT group and the
		// Bluemix composite, so a change to it affects all of them.
		layout.numColumns=3;
		composite.setLayout(layout);

		final TabFolder folder = new TabFolder(composite, SWT.NONE);
		folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));


		/**
		 * JMX Configuration
		 */
		TabItem tab1 = new TabItem(folder, SWT.NONE);
		tab1.setText("JMX"); //$NON-NLS-1$

		Group group = new Group(folder, SWT.NULL);
		group.setLayout(layout);

		Label hostLabel = new Label(group, SWT.NONE);
		hostLabel.setText(HOSTNAME);
		hostTextJMX = new Combo(group, SWT.BORDER);

		// Recent hosts and the current host are loaded only when a host name is stored; otherwise
		// the combo starts empty.
		if(getProperties().getHostName()!=null){
			hostTextJMX.setItems(getProperties().getRecentHosts(ConnectionType.JMX));
			hostTextJMX.setText(getProperties().getHostName());
		}

		// Host combos are validated on focus loss rather than on each keystroke, through focusLost
		// and handleEvent.
		hostTextJMX.addFocusListener(this);
		hostTextJMX.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		Label portLabel = new Label(group, SWT.NONE);
		portLabel.setText(PORT);
		portLabel.setLayoutData(new GridData());
		portTextJMX = new Text(group, SWT.BORDER);
		// The text is set before the modify listener is added, so filling the initial value does
		// not call handleEvent.
		portTextJMX.setText(Integer.toString(getProperties().getPort()));
		portTextJMX.addModifyListener(this);
		portTextJMX.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		scanButton = new Button(group, SWT.CHECK);
		// The label counts only the ports beyond the entered one. For example, if
		// getNumPortsToScan returns 10, the pattern is filled with 9.
		int numberOfExtraPorts = getProperties().getNumPortsToScan()-1;
		String scanMessage = MessageFormat.format(SCAN_UPWARDS_FOR_AVAILABLE_PORTS, numberOfExtraPorts);
		scanButton.setText(scanMessage);
		// Checkbox state comes from the properties. Toggling it reaches handleEvent, which stores
		// the new state with setScan.
		scanButton.setSelection(getProperties().shouldAutoScan());
		scanButton.addSelectionListener(this);

		// Two-column layout: the radio choices sit on the left, and a three-column grid of label,
		// field and browse button or spacer sits on the right.
		Group security = new Group(group, SWT.NULL);
		security.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		security.setText(Messages.getString("JvmDetailsPage.security")); //$NON-NLS-1$
		security.setLayout(new GridLayout(2, false));
		
		Group securitySelectionGroup = new Group(security, SWT.NULL);
		securitySelectionGroup.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, true, 1, 1));
		securitySelectionGroup.setLayout(new GridLayout(1, false));

		Group securityValues = new Group(security, SWT.NULL);
		securityValues.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		securityValues.setLayout(new GridLayout(3, false));
		
		
		
		
		// No security is preselected. handleEvent treats authentication as on when the
		// authentication or SSL-with-authentication option is chosen, and SSL as on when the SSL
		// or SSL-with-authentication option is chosen.
		noSecurityButtonJMX = new Button(securitySelectionGroup, SWT.RADIO);
		noSecurityButtonJMX.setText(Messages.getString("JvmDetailsPage.use.no.security")); //$NON-NLS-1$
		noSecurityButtonJMX.setSelection(true);
		noSecurityButtonJMX.addSelectionListener(this);
		
		authButtonJMX = new Button(securitySelectionGroup, SWT.RADIO);
		authButtonJMX.setText(Messages.getString("JvmDetailsPage.use.auth.mbean")); //$NON-NLS-1$
		authButtonJMX.addSelectionListener(this);

		sslButtonJMX = new Button(securitySelectionGroup, SWT.RADIO);
		sslButtonJMX.setText(Messages.getString("JvmDetailsPage.use.ssl")); //$NON-NLS-1$
		sslButtonJMX.addSelectionListener(this);
		
		sslWithAuthButton = new Button(securitySelectionGroup, SWT.RADIO);
		sslWithAuthButton.setText(Messages.getString("JvmDetailsPage.use.ssl.with.auth")); //$NON-NLS-1$
		sslWithAuthButton.addSelectionListener(this);

		
		userLabelJMX = new Label(securityValues, SWT.NONE);
		userLabelJMX.setText(Messages.getString("JvmDetailsPage.username")); //$NON-NLS-1$
		usernameTextJMX = new Text(securityValues, SWT.BORDER);
		usernameTextJMX.addModifyListener(this);
		usernameTextJMX.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Fills the third grid column so that the password label starts a new row.
		new Label(securityValues, SWT.NONE); // spacer
		
		passLabelJMX = new Label(securityValues, SWT.NONE);
		passLabelJMX.setText(Messages.getString("JvmDetailsPage.password")); //$NON-NLS-1$
		passwordTextJMX = new Text(securityValues, SWT.PASSWORD | SWT.BORDER);
		passwordTextJMX.addModifyListener(this);
		passwordTextJMX.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		new Label(securityValues, SWT.NONE); // spacer

		sslTruststoreLocationLabelJMX = new Label(securityValues, SWT.NONE);
		sslTruststoreLocationLabelJMX.setText(Messages.getString("JvmDetailsPage.ssl.truststore.location")); //$NON-NLS-1$
		sslTruststoreLocationTextJMX = new Text(securityValues, SWT.BORDER);
		sslTruststoreLocationTextJMX.addModifyListener(this);
		sslTruststoreLocationTextJMX.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		sslTruststoreLocationBrowseButtonJMX = new Button(securityValues, SWT.PUSH);
		sslTruststoreLocationBrowseButtonJMX.setText(Messages.getString("JvmDetailsPage.ssl.truststore.location.browse")); //$NON-NLS-1$
		// Copies the chosen file path into the location field. That setText fires modifyText, so
		// the new path is stored and validated like typed input.
		sslTruststoreLocationBrowseButtonJMX.addSelectionListener(new SelectionAdapter() {
		    public void widgetSelected(SelectionEvent e) {
			      FileDialog fd = new FileDialog(composite.getShell());
			      fd.setText(Messages.getString("JvmDetailsPage.ssl.truststore.location")); //$NON-NLS-1$
			      String selectedFile = fd.open();
			      // null when the dialog is cancelled
			      if (selectedFile != null) {
			    	  sslTruststoreLocationTextJMX.setText(selectedFile);
			      }
		    }
		  });
		
		sslTruststorePasswordLabelJMX = new Label(securityValues, SWT.NONE);
		sslTruststorePasswordLabelJMX.setText(Messages.getString("JvmDetailsPage.ssl.truststore.password")); //$NON-NLS-1$
		sslTruststorePasswordTextJMX = new Text(securityValues, SWT.PASSWORD | SWT.BORDER);
		sslTruststorePasswordTextJMX.addModifyListener(this);
		sslTruststorePasswordTextJMX.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		new Label(securityValues, SWT.NONE); // spacer

		sslTruststoreCertificatePasswordLabelJMX = new Label(securityValues, SWT.NONE);
		sslTruststoreCertificatePasswordLabelJMX.setText(Messages.getString("JvmDetailsPage.ssl.truststore.certificate.password")); //$NON-NLS-1$
		sslTruststoreCertificatePasswordTextJMX = new Text(securityValues, SWT.PASSWORD | SWT.BORDER);
		sslTruststoreCertificatePasswordTextJMX.addModifyListener(this);
		sslTruststoreCertificatePasswordTextJMX.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		new Label(securityValues, SWT.NONE); // spacer

		// Every credential and SSL field starts disabled to match the preselected no-security
		// option. handleEvent enables them again when a radio button changes.
		userLabelJMX.setEnabled(false);
		usernameTextJMX.setEnabled(false);
		passLabelJMX.setEnabled(false);
		passwordTextJMX.setEnabled(false);
		
		sslTruststoreLocationLabelJMX.setEnabled(false);
		sslTruststoreLocationTextJMX.setEnabled(false);
		sslTruststoreLocationBrowseButtonJMX.setEnabled(false);
		sslTruststorePasswordLabelJMX.setEnabled(false);
		sslTruststorePasswordTextJMX.setEnabled(false);
		sslTruststoreCertificatePasswordLabelJMX.setEnabled(false);
		sslTruststoreCertificatePasswordTextJMX.setEnabled(false);
		
		// Pointing nextPage at the search page here lets the user press Next before editing
		// anything. The same assignment is repeated after each tab.
		nextPage = newConnectionWizard.getPage("search"); //$NON-NLS-1$

		tab1.setControl(group);
		/**
		 * End of JMX config
		 */





		/**
		 * MQTT Configuration
		 */
		TabItem tab2 = new TabItem(folder, SWT.NONE);
		// The MQTT tab has the same host, port and security layout as JMX, but no scan checkbox
		// and no SSL options.
		tab2.setText("MQTT"); //$NON-NLS-1$

		Group group2 = new Group(folder, SWT.NULL);
		group2.setLayout(layout);

		Label hostLabel2 = new Label(group2, SWT.NONE);
		hostLabel2.setText(HOSTNAME);
		hostLabel2.setLayoutData(new GridData());
		hostTextMQTT = new Combo(group2, SWT.BORDER);

		// Same prefill as the JMX tab, but with the recent hosts stored for MQTT.
		if(getProperties().getHostName()!=null){
			hostTextMQTT.setItems(getProperties().getRecentHosts(ConnectionType.MQTT));
			hostTextMQTT.setText(getProperties().getHostName());
		}

		hostTextMQTT.addFocusListener(this);
		hostTextMQTT.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		Label portLabel2 = new Label(group2, SWT.NONE);
		portLabel2.setText(PORT);
		portLabel2.setLayoutData(new GridData());
		portTextMQTT = new Text(group2, SWT.BORDER);
		// Shows the same stored port as the JMX tab, because both read getPort from the shared
		// properties.
		portTextMQTT.setText(Integer.toString(getProperties().getPort()));
		portTextMQTT.addModifyListener(this);
		portTextMQTT.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		Group security2 = new Group(group2, SWT.NULL);
		security2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		security2.setText(Messages.getString("JvmDetailsPage.security")); //$NON-NLS-1$
		security2.setLayout(new GridLayout(2, false));
		
		Group securitySelectionGroup2 = new Group(security2, SWT.NULL);
		securitySelectionGroup2.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, true, 1, 1));
		securitySelectionGroup2.setLayout(new GridLayout(1, false));

		Group securityValues2 = new Group(security2, SWT.NULL);
		securityValues2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		securityValues2.setLayout(new GridLayout(3, false));
		
		// MQTT offers only no security or username and password, so no SSL state is derived for
		// this tab.
		noSecurityButtonMQTT = new Button(securitySelectionGroup2, SWT.RADIO);
		noSecurityButtonMQTT.setText(Messages.getString("JvmDetailsPage.use.no.security")); //$NON-NLS-1$
		noSecurityButtonMQTT.setSelection(true);
		noSecurityButtonMQTT.addSelectionListener(this);
		
		authButtonMQTT = new Button(securitySelectionGroup2, SWT.RADIO);
		authButtonMQTT.setText(Messages.getString("JvmDetailsPage.use.auth.simple")); //$NON-NLS-1$
		authButtonMQTT.addSelectionListener(this);
		
		userLabelMQTT = new Label(securityValues2, SWT.NONE);
		userLabelMQTT.setText(Messages.getString("JvmDetailsPage.username")); //$NON-NLS-1$
		usernameTextMQTT = new Text(securityValues2, SWT.BORDER);
		usernameTextMQTT.addModifyListener(this);
		usernameTextMQTT.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		new Label(securityValues2, SWT.NONE); // spacer
		
		passLabelMQTT = new Label(securityValues2, SWT.NONE);
		passLabelMQTT.setText(Messages.getString("JvmDetailsPage.password")); //$NON-NLS-1$
		passwordTextMQTT = new Text(securityValues2, SWT.PASSWORD | SWT.BORDER);
		passwordTextMQTT.addModifyListener(this);
		passwordTextMQTT.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		new Label(securityValues2, SWT.NONE); // spacer
		
		new Label(securityValues2, SWT.NONE); // spacer
		
		// Starts disabled to match the preselected no-security option, as on the JMX tab.
		userLabelMQTT.setEnabled(false);
		usernameTextMQTT.setEnabled(false);
		passLabelMQTT.setEnabled(false);
		passwordTextMQTT.setEnabled(false);
		
		nextPage = newConnectionWizard.getPage("search"); //$NON-NLS-1$

		tab2.setControl(group2);
		/**
		 * End of MQTT config
		 */


		/**
		 * Bluemix Config
		 */



		TabItem tab3 = new TabItem(folder, SWT.NONE);
		// The Bluemix tab has no port field; the tab listener and getNextPage force validPort to
		// true for it.
		tab3.setText("Bluemix"); //$NON-NLS-1$

		Composite group3 = new Composite(folder, SWT.NULL);
		group3.setLayout(layout);

		Group otherFields = new Group(group3, SWT.NULL);
		otherFields.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		otherFields.setLayout(new GridLayout(2, false));

		applicationNameLabel = new Label(otherFields, SWT.NONE);
		applicationNameLabel.setText(Messages.getString("JvmDetailsPage.application")); //$NON-NLS-1$
		applicationName = new Text(otherFields, SWT.BORDER);
		// Each Bluemix text is prefilled before its listener is added, so the prefill does not
		// validate the field. The matching flag stays false until an event or checkBluemixFields
		// sets it.
		if(getProperties().getBlueMixApplication()!=null){
			applicationName.setText(getProperties().getBlueMixApplication());
		}
		applicationName.addModifyListener(this);
		applicationName.setLayoutData(new GridData(SWT.FILL, SWT.RIGHT, true, false, 1, 1));

		Label url = new Label(otherFields, SWT.NONE);
		url.setText(Messages.getString("JvmDetailsPage.url")); //$NON-NLS-1$
		// The URL combo feeds setHostname just as the JMX and MQTT host combos do.
		hostTextBlueMix = new Combo(otherFields, SWT.BORDER);
		if(getProperties().getHostName()!=null){
			hostTextBlueMix.setItems(getProperties().getRecentHosts(ConnectionType.BLUEMIX));
			hostTextBlueMix.setText(getProperties().getHostName());
		}

		hostTextBlueMix.addFocusListener(this);
		hostTextBlueMix.setLayoutData(new GridData(SWT.FILL, SWT.RIGHT, true, false, 1, 1));

		orgNameLabel = new Label(otherFields, SWT.NONE);
		orgNameLabel.setText(Messages.getString("JvmDetailsPage.orgName")); //$NON-NLS-1$
		orgName = new Text(otherFields, SWT.BORDER);

		if(getProperties().getOrg_name()!=null){
			orgName.setText(getProperties().getOrg_name());
		}

		orgName.addModifyListener(this);
		orgName.setLayoutData(new GridData(SWT.FILL, SWT.RIGHT, true, false, 1, 1));

		spaceNameLabel = new Label(otherFields, SWT.NONE);
		spaceNameLabel.setText(Messages.getString("JvmDetailsPage.spacename"));
		spaceNameLabel.setLayoutData(new GridData());
		spaceName = new Text(otherFields, SWT.BORDER);

		if(getProperties().getSpaceName()!=null){
			spaceName.setText(getProperties().getSpaceName());
		}

		spaceName.addModifyListener(this);
		spaceName.setLayoutData(new GridData(SWT.FILL, SWT.RIGHT , true, false, 1, 1));

		// The password is never prefilled, so validPassword stays false until the user types one.
		Group credentials = new Group(group3, SWT.NULL);
		credentials.setText(Messages.getString("ConnectionsPage.bluemix.credentials")); //$NON-NLS-1$
		credentials.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		GridLayout newLayout = new GridLayout();
		newLayout.numColumns=2;
		credentials.setLayout(newLayout);

		emailAddressLabel = new Label(credentials, SWT.NONE);
		emailAddressLabel.setText(Messages.getString("JvmDetailsPage.email")); //$NON-NLS-1$
		emailAddress = new Text(credentials, SWT.BORDER);

		if(getProperties().getEmailAddress()!=null){
			emailAddress.setText(getProperties().getEmailAddress());
		}

		emailAddress.addModifyListener(this);
		emailAddress.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		passLabelBlueMix = new Label(credentials, SWT.NONE);
		passLabelBlueMix.setText(Messages.getString("JvmDetailsPage.password")); //$NON-NLS-1$
		passwordTextBlueMix = new Text(credentials, SWT.PASSWORD | SWT.BORDER);
		passwordTextBlueMix.addModifyListener(this);
		passwordTextBlueMix.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		nextPage = newConnectionWizard.getPage("search"); //$NON-NLS-1$

		tab3.setControl(group3);


		/**
		 * END OF Bluemix config
		 */
		
		setControl(composite);

		// Tab indexes 0, 1 and 2 follow the order in which the tab items were created. Reordering
		// the tabs would make this listener switch to the wrong connection type.
		folder.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				// A default selection is handled the same way as an ordinary tab selection.
				widgetSelected(arg0); 
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// If the selection index matches none of the three branches, setHostname is called
				// with an empty host.
				String setHostName = EMPTY_STRING;
				String setPortText = EMPTY_STRING;

				if (folder.getSelectionIndex() == 0){

					// Switches the shared properties first, so the host and port read next belong
					// to the JMX connection.
					getProperties().switchConnection(ConnectionType.JMX);

					hostTextJMX.setItems(getProperties().getRecentHosts(ConnectionType.JMX));
					hostTextJMX.setText(getProperties().getHostName());

					// Setting the port text fires modifyText. handleEvent therefore also validates
					// the port, now under the JMX connection type.
					portTextJMX.setText(Integer.toString(getProperties().getPort()));

					setHostName = hostTextJMX.getText().trim();
					setPortText = portTextJMX.getText().trim();
					// The result of setPort becomes the port flag that isPageComplete checks.
					validPort = getProperties().setPort(ConnectionProperties.convertStringPortToInt(setPortText));
					// On a tab switch the selected port always follows the entered port, whether
					// or not auto-scan is on.
					getProperties().setSelectedPort(getProperties().getPort());

				}else if (folder.getSelectionIndex() == 1){
					
					getProperties().switchConnection(ConnectionType.MQTT);
					
					hostTextMQTT.setItems(getProperties().getRecentHosts(ConnectionType.MQTT));
					hostTextMQTT.setText(getProperties().getHostName());

					portTextMQTT.setText(Integer.toString(getProperties().getPort()));

					setHostName = hostTextMQTT.getText().trim();
					setPortText = portTextMQTT.getText().trim();
					validPort = getProperties().setPort(ConnectionProperties.convertStringPortToInt(setPortText));
					getProperties().setSelectedPort(getProperties().getPort());
					
				}else if (folder.getSelectionIndex() == 2){
					
					getProperties().switchConnection(ConnectionType.BLUEMIX);
					
					hostTextBlueMix.setItems(getProperties().getRecentHosts(ConnectionType.BLUEMIX));
					if(getProperties().getHostName()!=null){
						hostTextBlueMix.setText(getProperties().getHostName());
					}
					// These setText calls also fire modify events. Each Bluemix field that has a
					// stored value is therefore re-stored and re-validated as the tab opens.
					if(getProperties().getOrg_name()!=null){
						orgName.setText(getProperties().getOrg_name());
					}
					if(getProperties().getEmailAddress()!=null){
						emailAddress.setText(getProperties().getEmailAddress());
					}
					if(getProperties().getSpaceName()!=null){
						spaceName.setText(getProperties().getSpaceName());
					}
					if(getProperties().getBlueMixApplication()!=null){
						applicationName.setText(getProperties().getBlueMixApplication());
					}

					setHostName = hostTextBlueMix.getText().trim();
					// Bluemix has no port, so the flag is forced true; otherwise an invalid port
					// left from another tab would block the page.
					validPort = true;
				}

				// Runs for whichever tab is now selected. The result feeds isPageComplete when
				// updateButtons queries the page.
				validHost = getProperties().setHostname(setHostName);
				newConnectionWizard.getContainer().updateButtons();

				
			}

		});

	}
	
	

	/**
	 * Text edits, selections and focus loss all go through the one handler, which works out which
	 * widget changed from the event source.
	 */
	public void modifyText(ModifyEvent arg0) {
		handleEvent(arg0);
	}

	public void widgetDefaultSelected(SelectionEvent arg0) {
		handleEvent(arg0);
	}

	public void widgetSelected(SelectionEvent arg0) {
		handleEvent(arg0);
	}


	/**
	 * Depends only on nextPage. handleEvent clears nextPage when errors exist and sets it back to
	 * the search page when none remain.
	 */
	@Override  
	public boolean canFlipToNextPage()  {  
		if (nextPage!=null){
			return true;
		}

		return false;  
	}  


	/**
	 * Because this override reads only the two flags, the setPageComplete calls in handleEvent do
	 * not change its result. SSL and Bluemix field errors block navigation through nextPage
	 * instead.
	 */
	@Override
	public boolean isPageComplete() {
		if(!validHost || !validPort){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Validates all Bluemix fields and returns the collected error messages.
	 */
	private StringBuffer checkBluemixFields(){
		
		StringBuffer errorMsg = new StringBuffer();
		
		validHost = getProperties().setHostname(hostTextBlueMix.getText());
		
		if (!validHost){
			errorMsg.append(MessageFormat.format(URL_IS_NOT_VALID, hostTextBlueMix.getText()));
		}
		
		String appName = applicationName.getText() != null ? applicationName.getText() : null;
		// An empty field counts as unset; no other format check is made.
		if(appName != null && appName.length() != 0){
			validApp = true;
		}else{
			validApp = false;
			errorMsg.append(Messages.getString("app.unset"));
		}
		
		String email = emailAddress.getText() != null ? emailAddress.getText() : null;
		if(email != null && email.length() != 0){
			validEmail = true;
		}else{
			validEmail = false;
			errorMsg.append(Messages.getString("email.unset"));
		}
		
		String password = passwordTextBlueMix.getText() != null ? passwordTextBlueMix.getText() : null;
		if(password != null && password.length() != 0){
			validPassword = true;
		}else{
			validPassword = false;
			errorMsg.append(Messages.getString("password.unset"));
		}
		
		String org = orgName.getText() != null ? orgName.getText() : null;
		if(org != null && org.length() != 0){
			validOrg = true;
		}else{
			validOrg = false;
			errorMsg.append(Messages.getString("org.unset"));
		}
		String space = spaceName.getText() != null ? spaceName.getText() : null;
		if(space != null && space.length() != 0){
			validSpace = true;
		}else{
			validSpace = false;
			errorMsg.append(Messages.getString("space.unset"));
		}
		return errorMsg;
	}


	/**
	 * Branches on the connection type held by the properties, which the tab listener sets, rather
	 * than on the tab the widget lives in. Each branch stores the changed value and collects
	 * errors, and the shared tail then handles the port error, the message and nextPage.
	 */
	private synchronized void handleEvent(TypedEvent event) {

		StringBuffer errorMsg = new StringBuffer();
		if(getProperties().getConnectionType().equals(ConnectionType.JMX)){

			((NewConnectionWizard)getWizard()).setCanFinish(false);
			// Recomputed from the radio buttons on every event, so the credential and SSL checks
			// below always follow the current choice.
			boolean authenticationEnabled = (authButtonJMX.getSelection() || sslWithAuthButton.getSelection());
			boolean sslEnabled = (sslButtonJMX.getSelection() || sslWithAuthButton.getSelection());
			if(event.getSource()==hostTextJMX){

				validHost = getProperties().setHostname(hostTextJMX.getText());

			} else if(event.getSource()==portTextJMX){

				validPort = getProperties().setPort(ConnectionProperties.convertStringPortToInt(portTextJMX.getText()));

				// While auto-scan is on, the selected port is not updated from the typed port
				// here.
				if(!getProperties().shouldAutoScan()){
					getProperties().setSelectedPort(getProperties().getPort());
				}

			}else if(event.getSource()==scanButton){

				// When scanning is turned off, the selected port is reset to the entered port.
				getProperties().setScan(scanButton.getSelection());
				if(getProperties().shouldAutoScan()){
					((NewConnectionWizard)getWizard()).setCanFinish(false);
				}else{
					getProperties().setSelectedPort(getProperties().getPort());
					((NewConnectionWizard)getWizard()).setCanFinish(false);
				}
			}else if(event.getSource()==usernameTextJMX || event.getSource()==passwordTextJMX){
				// Username and password are stored together, whichever of the two fields changed.
				getProperties().setAuthentication(usernameTextJMX.getText(), passwordTextJMX.getText());
			}else if(event.getSource()==noSecurityButtonJMX || event.getSource()==authButtonJMX || event.getSource()==sslButtonJMX || event.getSource()==sslWithAuthButton){
				userLabelJMX.setEnabled(authenticationEnabled);
				usernameTextJMX.setEnabled(authenticationEnabled);
				passLabelJMX.setEnabled(authenticationEnabled);
				passwordTextJMX.setEnabled(authenticationEnabled);
				getProperties().setAuthenticationEnabled(authenticationEnabled);
				
				sslTruststoreLocationLabelJMX.setEnabled(sslEnabled);
				sslTruststoreLocationTextJMX.setEnabled(sslEnabled);
				sslTruststoreLocationBrowseButtonJMX.setEnabled(sslEnabled);
				sslTruststorePasswordLabelJMX.setEnabled(sslEnabled);
				sslTruststorePasswordTextJMX.setEnabled(sslEnabled);
				sslTruststoreCertificatePasswordLabelJMX.setEnabled(sslEnabled);
				sslTruststoreCertificatePasswordTextJMX.setEnabled(sslEnabled);
				getProperties().setSSLEnabled(sslEnabled);
			}else if(event.getSource()==sslTruststoreLocationTextJMX || event.getSource()==sslTruststorePasswordTextJMX || event.getSource()==sslTruststoreCertificatePasswordTextJMX){
				// If the certificate password is left empty, the truststore password is passed for
				// both passwords. For example, store password "a" with an empty certificate
				// password gives the values (location, "a", "a").
				if("".equals(sslTruststoreCertificatePasswordTextJMX.getText())) {
					getProperties().setSSLvalues(sslTruststoreLocationTextJMX.getText(), sslTruststorePasswordTextJMX.getText(), sslTruststorePasswordTextJMX.getText());
				} else {
					getProperties().setSSLvalues(sslTruststoreLocationTextJMX.getText(), sslTruststorePasswordTextJMX.getText(), sslTruststoreCertificatePasswordTextJMX.getText());
				}
			}
			// Checked on every JMX event, not only when a credential field changes, so the message
			// always reflects the whole form.
			if(authenticationEnabled==true && (usernameTextJMX.getText().length()==0 || passwordTextJMX.getText().length()==0)){
				
				errorMsg.append(Messages.getString("AgentConnection.credentials.required")); //$NON-NLS-1$
				
			}
			
			// A missing location or store password gives one message. Otherwise only the file's
			// existence is checked here; the store itself is opened in getNextPage.
			if(sslEnabled==true) {
				if(sslTruststoreLocationTextJMX.getText().length()==0 || sslTruststorePasswordTextJMX.getText().length()==0){
					if(errorMsg.length()>0){
						errorMsg.append("\n");
					}
					errorMsg.append(Messages.getString("AgentConnection.ssl.values.required")); //$NON-NLS-1$
				} else {
					File ts = new File(sslTruststoreLocationTextJMX.getText());
					if(!(ts.exists())){
						errorMsg.append(Messages.getString("AgentConnection.ssl.truststore.not.found"));
					}
				}
			}
			
			if(errorMsg.length() > 0){
				setPageComplete(false);
				setMessage(errorMsg.toString(), ERROR);
				nextPage = null;
			} else {
				setMessage(null, ERROR);
				setPageComplete(true);
				nextPage = getWizard().getPage("search"); //$NON-NLS-1$
			}
			
			if (!validHost){
				errorMsg.append(MessageFormat.format(HOSTNAME_IS_NOT_VALID, hostTextJMX.getText()));
			}
		}
		else if(((NewConnectionWizard)getWizard()).getConnectionProperties().getConnectionType().equals(ConnectionType.MQTT)){
			((NewConnectionWizard)getWizard()).setCanFinish(false);
			// This check reads the widget texts directly, so it is correct even though the changed
			// value is stored after it.
			boolean authenticationEnabled = authButtonMQTT.getSelection();
			if(authenticationEnabled==true && (usernameTextMQTT.getText().length()==0 || passwordTextMQTT.getText().length()==0)){
				
				errorMsg.append(Messages.getString("AgentConnection.credentials.required")); //$NON-NLS-1$
				
			}
			if(event.getSource()==hostTextMQTT){
				validHost = getProperties().setHostname(hostTextMQTT.getText());
			} else if(event.getSource()==portTextMQTT){
				validPort = getProperties().setPort(ConnectionProperties.convertStringPortToInt(portTextMQTT.getText()));
				getProperties().setSelectedPort(getProperties().getPort());
			}else if(event.getSource()==usernameTextMQTT){
				// Unlike JMX, MQTT stores username and password separately, one per event.
				String username = usernameTextMQTT.getText() != null ? usernameTextMQTT.getText() : null;
				getProperties().setUsername(username);
			}else if(event.getSource()==passwordTextMQTT){
				String password = passwordTextMQTT.getText() != null ? passwordTextMQTT.getText() : null;
				getProperties().setPassword(password);
			}else if(event.getSource()==noSecurityButtonMQTT || event.getSource()==authButtonMQTT ){
				userLabelMQTT.setEnabled(authenticationEnabled);
				usernameTextMQTT.setEnabled(authenticationEnabled);
				passLabelMQTT.setEnabled(authenticationEnabled);
				passwordTextMQTT.setEnabled(authenticationEnabled);
				getProperties().setAuthenticationEnabled(authenticationEnabled);
			}
			
			// While the host is invalid, the host error is added on every MQTT event, so it stays
			// visible until the host is fixed.
			if (!validHost){
				errorMsg.append(MessageFormat.format(HOSTNAME_IS_NOT_VALID, hostTextMQTT.getText()));
			}
		}else if(getProperties().getConnectionType().equals(ConnectionType.BLUEMIX)){
			((NewConnectionWizard)getWizard()).setCanFinish(false);
			// Only the changed field is checked in this chain. The fallback below covers fields
			// that have not been validated yet.
			if(event.getSource()==hostTextBlueMix){
				validHost = getProperties().setHostname(hostTextBlueMix.getText());
				
				if (!validHost){
					errorMsg.append(MessageFormat.format(URL_IS_NOT_VALID, hostTextBlueMix.getText()));
				}
			}else if(event.getSource()==applicationName){
				String appName = applicationName.getText() != null ? applicationName.getText() : null;
				getProperties().setBlueMixApplication(appName);
				if(appName != null && appName.length() != 0){
					validApp = true;
				}else{
					validApp = false;
					errorMsg.append(Messages.getString("app.unset"));
				}
				
			}else if(event.getSource()==emailAddress){
				String email = emailAddress.getText() != null ? emailAddress.getText() : null;
				getProperties().setEmailAddress(email);
				if(email != null && email.length() != 0){
					validEmail = true;
				}else{
					validEmail = false;
					errorMsg.append(Messages.getString("email.unset"));
				}
			}else if(event.getSource()==passwordTextBlueMix){
				String password = passwordTextBlueMix.getText() != null ? passwordTextBlueMix.getText() : null;
				getProperties().setPassword(password);
				if(password != null && password.length() != 0){
					validPassword = true;
				}else{
					validPassword = false;
					errorMsg.append(Messages.getString("password.unset"));
				}
			}
			else if(event.getSource()==orgName){
				String org = orgName.getText() != null ? orgName.getText() : null;
				getProperties().setOrg_name(org);
				if(org != null && org.length() != 0){
					validOrg = true;
				}else{
					validOrg = false;
					errorMsg.append(Messages.getString("org.unset"));
				}
			}
			else if(event.getSource()==spaceName){
				String space = spaceName.getText() != null ? spaceName.getText() : null;
				getProperties().setSpaceName(space);
				if(space != null && space.length() != 0){
					validSpace = true;
				}else{
					validSpace = false;
					errorMsg.append(Messages.getString("space.unset"));
				}
			}
			// If the changed field was fine but some flag is still false, the full check is run so
			// that every missing field is named. For example, typing an email first leaves
			// validOrg false, so checkBluemixFields reports the app, password, org and space as
			// unset.
			if((!validEmail || !validPassword || !validHost || !validOrg || !validSpace || !validApp) && errorMsg.length() <= 0){
				errorMsg = checkBluemixFields();
			}
		}
		
		// Applies to every connection type. For Bluemix the tab listener has already forced the
		// flag true.
		if (!validPort){
			errorMsg.append(PORT_IS_NOT_VALID);
		}

		// Errors clear nextPage, which disables Next. Otherwise nextPage points back at the search
		// page, and updateButtons then queries canFlipToNextPage and isPageComplete again.
		if( errorMsg.length() > 0){
			setPageComplete(false);
			setMessage(errorMsg.toString(), ERROR);
			nextPage = null;
		} else {
			setMessage(null, ERROR);
			setPageComplete(true);
			nextPage = getWizard().getPage("search"); //$NON-NLS-1$
		}
		getWizard().getContainer().updateButtons();
	}

	/**
	 * Runs when the wizard asks for the following page, and is the last chance to reject the
	 * entered settings before moving on.
	 */
	public IWizardPage getNextPage() {
		if(getProperties().getConnectionType().equals(ConnectionType.JMX)){
			if(sslButtonJMX.getSelection() || sslWithAuthButton.getSelection()) {
				FileInputStream fis = null;
				try {
					// The truststore is opened as a JKS keystore with the store password. A wrong
					// store password or an unreadable file surfaces as IOException and keeps the
					// user on this page with an error message.
					KeyStore keystore =  KeyStore.getInstance("JKS");
					fis = new FileInputStream(new File(sslTruststoreLocationTextJMX.getText()));
					keystore.load(fis, sslTruststorePasswordTextJMX.getText().toCharArray());
					// Key manager setup uses the certificate password, or the store password when
					// that field is empty, as in handleEvent. An UnrecoverableKeyException is
					// reported as a wrong certificate password.
					KeyManagerFactory kmf = KeyManagerFactory.getInstance("IBMX509");
					if("".equals(sslTruststoreCertificatePasswordTextJMX.getText())) {
						kmf.init(keystore, sslTruststorePasswordTextJMX.getText().toCharArray());
					} else {
						kmf.init(keystore, sslTruststoreCertificatePasswordTextJMX.getText().toCharArray());	
					}
				} catch (NoSuchAlgorithmException e) {
				} catch (UnrecoverableKeyException e) {
					setPageComplete(false);
					setMessage(Messages.getString("AgentConnection.ssl.truststore.certificate.password.incorrect"), ERROR);
					return null;
				} catch (KeyStoreException e) {
				} catch (CertificateException e) {
				} catch (IOException e) {
					setPageComplete(false);
					setMessage(Messages.getString("AgentConnection.ssl.truststore.password.incorrect"), ERROR);
					return null;
				} finally {
					try {
						if(fis != null) {
							fis.close();
						}
					} catch (IOException e) {}
				}
			}
			// Stores the current JMX host and port again, in case a field changed without firing
			// the event that would normally store it, such as a host combo that never lost focus.
			validHost = getProperties().setHostname(hostTextJMX.getText());
			validPort = getProperties().setPort(ConnectionProperties.convertStringPortToInt(portTextJMX.getText()));
		}
		else if(((NewConnectionWizard)getWizard()).getConnectionProperties().getConnectionType().equals(ConnectionType.MQTT)){
			validHost = getProperties().setHostname(hostTextMQTT.getText());
			validPort = getProperties().setPort(ConnectionProperties.convertStringPortToInt(portTextMQTT.getText()));
		}else if(((NewConnectionWizard)getWizard()).getConnectionProperties().getConnectionType().equals(ConnectionType.BLUEMIX)){
			validHost = getProperties().setHostname(hostTextBlueMix.getText());
			validPort = true; // Bluemix connections don't need a port
		}
		
		// Preferences are written only when both host and port are valid. Each branch passes the
		// active connection type.
		if(validHost && validPort){
			if(getProperties().getConnectionType().equals(ConnectionType.JMX)) {
				getProperties().writePreferences(ConnectionType.JMX);
			}else if (getProperties().getConnectionType().equals(ConnectionType.MQTT)){
				getProperties().writePreferences(ConnectionType.MQTT);
			}else if (getProperties().getConnectionType().equals(ConnectionType.BLUEMIX)){
				getProperties().writePreferences(ConnectionType.BLUEMIX);
			}
		}
		// Returns null whenever the last handleEvent found errors, which stops the wizard from
		// advancing.
		return nextPage;
	}

	/**
	 * Each time the page is shown, Finish is disabled through the wizard field that getProperties
	 * set during createControl.
	 */
	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		if (visible)
		{
			newConnectionWizard.setCanFinish(false);
		}
	}



	/**
	 * Gaining focus needs no action. Validation happens when focus leaves the host combos.
	 */
	public void focusGained(FocusEvent arg0) {
	}

	/**
	 * The host combos only register a focus listener, so this is where their hosts get stored and
	 * validated.
	 */
	public void focusLost(FocusEvent arg0) {
		handleEvent(arg0);

	}



}
