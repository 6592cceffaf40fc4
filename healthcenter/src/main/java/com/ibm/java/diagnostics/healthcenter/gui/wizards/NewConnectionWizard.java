package com.ibm.java.diagnostics.healthcenter.gui.wizards;

import com.ibm.java.diagnostics.healthcenter.connection.AgentConnection;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionDataBuilder;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.impl.jmx.JMXAgentConnection;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.JMXConnectionDataImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MQTTConnectionDataImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionProperties;
import com.ibm.java.diagnostics.healthcenter.impl.mqtt.MQTTAgentConnection;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard used to create a new connection to an agent.
 *
 */
public class NewConnectionWizard extends Wizard {
	
	private static final String SEARCH_PAGE_NAME = Messages.getString("NewConnectionWizard.search.for.a.jvm");
	private static final String INITIAL_PAGE_NAME = Messages.getString("NewConnectionWizard.initial.page");
	private static final String NEW_CONNECTION_WIZARD = Messages.getString("NewConnectionWizard.new.connection.wizard");
	
	public static final String MAIN = "main";
	public static final String SEARCH = "search";
	public static final String AVAILABLE = "available";
	public static final String INITIAL = "initial";
	private static final String DEBUG_OUTPUT = "com.ibm.CORBA.Debug.Output";

	
	private ConnectionProperties props;
	private boolean canFinish = false;
	private AgentConnection agentConnection;
	
	public NewConnectionWizard(ConnectionProperties properties) {
		props = properties;
		// Runs before any page is created so ORB debug output is already redirected when a
		// connection is opened.
		redirectOrbFFDC();
	}
	
	public ConnectionProperties getConnectionProperties() {
		return props;
	}

	public boolean canFinish(){
		return this.canFinish;
	}
	
	/**
	 * Inform the wizard which agent is chosen in order to tell it that it can be finished. 
	 * 
	 */
	public void setAgentConnection(AgentConnection agentConnection) {
		this.agentConnection = agentConnection;
		// Only a non-null agent enables Finish; clearing the agent always disables it.
		if (agentConnection != null) {
			this.canFinish = true;
		} else {
			this.canFinish = false;
		}
	}
	
	@Override 
	public void addPages(){		
		setWindowTitle(NEW_CONNECTION_WIZARD);
		
		// Order sets the page sequence: initial, then connections, then search.
		addPage(new InitialConnectionPage(INITIAL_PAGE_NAME));
		addPage(new ConnectionsPage());
		addPage(new SearchForJvmPage(SEARCH_PAGE_NAME));
	}
	
	/**
	 * Called once the connection wizard has been put in a suitable state to connect. 
	 * 
	 * Builds the connection data for the chosen agent according to its connection type,
	 * stores the connection preferences and connects. If the agent can no longer be
	 * contacted an error is displayed.
	 * <p>
	 * 
	 * @return false if the user declined to connect or the connection type is not supported, otherwise true.
	 */
	public boolean performFinish(){
		boolean confirmed = true;
		boolean connected = false;
		ConnectionDataBuilder connectionData = null;
		
		// Precondition: an agent must already be set, because Finish cannot be enabled while the
		// agent is null.
		if (agentConnection.isAgentAlreadyInUse()){
			confirmed = confirmSupercedeExistingConnection(agentConnection.getPortNumber());
		}
		if (confirmed) {
			
			//Let builder know it needs to construct something according to type
			if(agentConnection instanceof JMXAgentConnection) {				
				connectionData = new JMXConnectionDataImpl((JMXAgentConnection) agentConnection);
				
				getConnectionProperties().writePreferences(ConnectionType.JMX);
			
			} else if(getConnectionProperties().getConnectionType().equals(ConnectionType.MQTT)){

				connectionData = new MQTTConnectionDataImpl((MQTTAgentConnection) agentConnection, getConnectionProperties());
				
				getConnectionProperties().writePreferences(ConnectionType.MQTT);
			
			} else if(getConnectionProperties().getConnectionType().equals(ConnectionType.BLUEMIX)){
				connectionData = new MQTTConnectionDataImpl((MQTTAgentConnection) agentConnection, getConnectionProperties());
				
				getConnectionProperties().writePreferences(ConnectionType.BLUEMIX);
			} else {
				// Unsupported types leave the wizard open without trying to connect.
				return false;
			}
			
			connected = connectionData.connect(MarshallerImpl.getMarshaller());
			
			if (!connected){
				displayErrorAgentNotAvailable(agentConnection);
				// Returning true still closes the wizard after the error; the agent is cleared
				// first so Finish is not enabled with a stale choice.
				setAgentConnection(null);
				return true;
				
			}
		}
		return connected;
	}
	
	
	
	/**
	 * Display a dialog during the pre-connection part of the wizard, which allows the user
	 * to confirm their decision to connect or not.   
	 * 
	 * @param port the port of the target agent to which you want to connect
	 * @return true if and only if the user confirmed that they want to connect
	 */
	protected boolean confirmSupercedeExistingConnection(int port){
		boolean confirmed = true;
		String template =  Messages.getString("GUIAgentConnection.client.already.connected");
		String supercedeMessage = MessageFormat.format(template, Integer.toString(port));
		String confirmConnection =  Messages.getString("GUIAgentConnection.confirm.connection.title");
		String[] buttonNames = {
				Messages.getString("GUIAgentConnection.ConnectButtonLabel"),
				Messages.getString("GUIAgentConnection.CancelButtonLabel")};
		// Button 0 is Connect and is the default, so only index 0 confirms; closing the dialog
		// returns another index and counts as a refusal.
		MessageDialog dialog = new MessageDialog(null, confirmConnection, null,
				supercedeMessage, MessageDialog.QUESTION, buttonNames, 0);
		int index = dialog.open();
		confirmed = (index == 0) ? true : false; 
		
		return confirmed;
	}
	

	/**
	 * Display the no-longer available error page
	 */
	protected void displayErrorAgentNotAvailable(AgentConnection connection) {
		String agentDescription = connection.getDescription();
		String noAgentMessage = MessageFormat.format(Messages.getString("NewConnectionWizard.agent.no.longer.available"), agentDescription);
		MessageDialog.openError(this.getShell(), Messages.getString("NewConnectionWizard.unable.to.contact.agent"), 
				noAgentMessage);
	}
	
	public void setCanFinish(boolean canFinish){
		this.canFinish = canFinish;
		
		// Finish can never be enabled without a chosen agent, whatever the caller passes.
		if(this.agentConnection == null){
			this.canFinish = false;
		}
	}
	
	private void redirectOrbFFDC() {
		// Does not override a value the user has already set; otherwise sends output to the OS
		// null device.
		if (System.getProperty(DEBUG_OUTPUT) == null) {
			if (System.getProperty("os.name").toLowerCase().contains("windows")) {
				System.setProperty(DEBUG_OUTPUT, "nul");
			} else {
				System.setProperty(DEBUG_OUTPUT, "/dev/null");
			}
		}
	}	
	
}
