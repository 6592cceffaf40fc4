/*
 * Finds Health Center agents through an MQTT broker. Each lookup clears the shared agent list,
 * records the port and starts an IdentifyAgents thread. That thread connects to the broker,
 * subscribes to ibm/healthcenter/id and publishes an empty message to ibm/healthcenter/identify.
 * Each reply on the id topic becomes an MQTTAgentConnection, which is added unless an equal one is
 * already listed. The calling thread watches the list and calls done() when its own stop rule is
 * met, after which the search thread disconnects and ends. The lookups differ only in that stop
 * rule and in how they pick from the list.
 */
package com.ibm.java.diagnostics.healthcenter.impl.mqtt;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.connection.AgentConnection;
import com.ibm.java.diagnostics.healthcenter.connection.AgentConnectionManager;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.connection.HealthCenterConnectionException;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionProperties;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

/**
 * Class to implement MQTT compatible AgentConnectionManager
 */
public class MQTTAgentConnectionManager implements AgentConnectionManager {

	private static final String MQTT_IDENTIFY_THREAD_NAME = "Identify agents";
	
	private final ConnectionProperties properties;
	/**
	 * Written by the MQTT callback thread and read by the calling thread; it is cleared at the
	 * start of each lookup so earlier results do not carry over.
	 */
	private final List<AgentConnection> agentList;
	private IdentifyAgents identifyThread;
	
	/**
	 * Set by each lookup before the search thread starts; it is used both in the broker URL and in
	 * each agent connection that gets created.
	 */
	private int port;
	
	private static final Logger TRACE = LogFactory.getTrace(MQTTAgentConnectionManager.class);

	/**
	 * Create an MQTT compatible ConnectionManager
	 * @param properties - the properties where all the information is held on the connection
	 */
	public MQTTAgentConnectionManager(ConnectionProperties properties) {
		this.properties = properties;
		agentList = new ArrayList<AgentConnection>();
		port = 0;
	}

	@Override
	public AgentConnection getHealthCenterAgent() throws HealthCenterConnectionException {
		return getHealthCenterAgentForPort(properties.getPort());
	}

	/**
	 * Checks the list in a loop without sleeping and calls done() once one agent is seen or 3000
	 * ms have passed. It then waits for the thread to exit, which can take up to one more 3-second
	 * sleep. Returns null when nothing was found.
	 */
	public AgentConnection getHealthCenterAgentForPort(int port) throws HealthCenterConnectionException {
		if (agentList != null) {
			agentList.clear();
		}
		this.port = port;
		identifyThread = new IdentifyAgents(MQTT_IDENTIFY_THREAD_NAME);
		identifyThread.start();
		
		long searchStart = System.currentTimeMillis();
		while(identifyThread.isAlive()){
			if(agentList.size() > 0 || System.currentTimeMillis() - searchStart > 3000){
				identifyThread.done();
			}
		}
		if(agentList.size() == 0) return null;
		return agentList.get(0);
	}
	
	/**
	 * A negative count returns the cleared, empty list without searching; 0 means no limit.
	 */
	public List<AgentConnection> getHealthCenterAgentsForPort(int port, int numberOfAgents) throws HealthCenterConnectionException {
		if (agentList != null) {
			agentList.clear();
		}
		if (numberOfAgents < 0) {
			return agentList;
		}
		this.port = port;
		identifyThread = new IdentifyAgents(MQTT_IDENTIFY_THREAD_NAME);
		identifyThread.start();
		
		int numberOfAgentsFound = 0;
		while(identifyThread.isAlive()){
			try {
				//sleep enough time so that all agents are found 
				Thread.sleep(3000); 
				
				int agentListSize = agentList.size();
				// For example, with numberOfAgents 2: if one agent is found after the first
				// 3-second sleep, that differs from 0, so the loop goes round again; if there is
				// still one after the next sleep, the count has held steady and done() is called.
				// If two are found at once, 2 > 2 is false and the search stops straight away.
				if (numberOfAgents == 0 || numberOfAgents > agentListSize) {
					if (agentListSize != numberOfAgentsFound) {
						numberOfAgentsFound = agentListSize;
						continue;
					}
				}
				identifyThread.done();

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}

		if (numberOfAgents == 0 || agentList.size() <= numberOfAgents) {
			return agentList;
		}

		// Returns the first numberOfAgents in arrival order, as a subList view backed by
		// agentList.
		return agentList.subList(0, numberOfAgents);
	}
	
	/**
	 * Uses the configured port and keeps searching until the count holds steady across a 3-second
	 * sleep. It then returns the first agent whose getDescription equals agentName exactly, or
	 * logs at INFO and returns null.
	 */
	public AgentConnection getHealthCenterAgent(String agentName) throws HealthCenterConnectionException {
		if (agentList != null) {
			agentList.clear();
		}
		this.port = properties.getPort();
		identifyThread = new IdentifyAgents(MQTT_IDENTIFY_THREAD_NAME);
		identifyThread.start();
		
		int numberOfAgentsFound = 0;
		while(identifyThread.isAlive()){
			try {
				//sleep enough time so that all agents are found
				Thread.sleep(3000);
				
				int agentListSize = agentList.size();
				if (agentListSize != numberOfAgentsFound) {
					numberOfAgentsFound = agentListSize;
					continue;
				}
					
				identifyThread.done();

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}

		AgentConnection agentToReturn = null; 
		for (AgentConnection tempAgent : agentList) {
			if (tempAgent.getDescription().equals(agentName)) {
				agentToReturn = tempAgent;
				break;
			}
		}

		if (agentToReturn == null) {
			String error = Messages.getString("AgentConnection.no.agent.with.that.name"); //$NON-NLS-1$
			error = MessageFormat.format(error, new Object[] {agentName, properties.getHostName(), properties.getPort()});
			if (TRACE.isLoggable(Level.INFO)) {
				TRACE.info(error);
			}
		}
		
		return agentToReturn;
	}
	
	
	/**
	 * Acts both as the search thread and as the MQTT callback, so messageArrived runs on the MQTT
	 * client's thread while run sleeps.
	 */
	private class IdentifyAgents extends Thread implements MqttCallback{
		private static final String BASETOPIC = "ibm/healthcenter";
		private boolean threadDone = false;
		
		public IdentifyAgents(String scanThreadName) {
			super(scanThreadName);
		}
		
		public void done(){
			threadDone = true;
		}
		
		public void run(){
			Random random = new Random();
		    // The suffix is a random number from 0 up to, but not including, 99999999.
		    String clientId = "HCID_" + random.nextInt(99999999); //randomly generate a client id for the server to talk to
		    
		    String protocol = "tcp://";
		    String url = protocol + properties.getHostName() + ":" + port;
		    
		    MqttConnectOptions conOpt = new MqttConnectOptions();
		    
		    if(properties.getUserName() != null){
		    	conOpt.setUserName(properties.getUserName());
		    }
	    	if(properties.getPassword() != null){
	    		conOpt.setPassword(properties.getPassword().toCharArray());
	    	}
		     

		    //bluemix connections go through a local port
		    if(properties.getConnectionType().equals(ConnectionType.BLUEMIX) && properties.getBlueMixport() > 0) {
		        url = protocol + "127.0.0.1" + ":" + properties.getBlueMixport(); 
		    }
		    
		    MqttClient client = null;
		    
		    //Connect to mqtt broker and send identify message
			try {
				client = new MqttClient(url, clientId, null);
				// The callback is set before subscribing, and the subscription is made before the
				// identify message is published, so replies to the identify message are not
				// missed.
				client.setCallback(this);
				client.connect(conOpt);
				client.subscribe(BASETOPIC + "/id");
			    client.publish(BASETOPIC + "/identify", new MqttMessage());
			    String message = Messages.getString("MQTTAgentConnectionManager.searching.for.agents"); //$NON-NLS-1$
			    message = MessageFormat.format(message, properties.getHostName(), port);
			    if(TRACE.isLoggable(Level.FINE)){
			    	TRACE.fine(message);
			    }
			} catch (MqttPersistenceException e) {
				e.printStackTrace();
				done();
			} catch (MqttSecurityException e) {
				e.printStackTrace();
				done();
			} catch (MqttException e) {
				String message = Messages.getString("MQTTAgentConnectionManager.no.broker.found"); //$NON-NLS-1$
				message = MessageFormat.format(message, properties.getHostName(), port);
				if(TRACE.isLoggable(Level.FINE)){
					TRACE.fine(message);
				}
			    // Every connection failure calls done(), so the wait loop below is skipped and the
			    // thread ends, which lets the callers' isAlive loops finish.
			    done();
			}
			// Runs until done() is called; because it sleeps 3 seconds at a time, the thread can
			// end up to 3 seconds after done().
			while(!threadDone){
				try {
					//sleep 3 seconds at a time so that if all agents have been found the thread is finished
					Thread.sleep(3000);
					if(agentList.size() == 0){
						String message = Messages.getString("MQTTAgentConnectionManager.no.agents.found"); //$NON-NLS-1$
						if(TRACE.isLoggable(Level.FINE)){
					    	TRACE.fine(message);
					    }
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				// Disconnects only if the client is connected, but always closes a client that was
				// created.
				if(client != null){
					if(client.isConnected()){
						client.disconnect();
					}
					client.close();
				}
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void connectionLost(Throwable cause) {
		}

		@Override
		public void deliveryComplete(IMqttDeliveryToken token) {
		}

		@Override
		public void messageArrived(String topic, MqttMessage message) throws Exception {
			// MQTTAgentConnection parses the message text into topic, agent ID and identifier; the
			// connection takes the current port field.
			AgentConnection agent = new MQTTAgentConnection(properties.getHostName(), port, message.toString());
			addAgentToTable(agent);
		}
	}
	
	/**
	 * Two entries count as equal when isEqual says so; for MQTT connections that means the same
	 * agent ID, so repeated replies from one agent are listed once.
	 */
	private void addAgentToTable(AgentConnection agent){
		for(AgentConnection entryAgent: agentList){
			if(entryAgent.isEqual(agent)){
				return; //already has this agent
			}
		}
		agentList.add(agent);
	}
}
