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
 * Finds agents by publishing an identify request over MQTT and collecting the replies on a
 * background IdentifyAgents thread. Each search first clears the results of the previous one from
 * agentList.
 */
public class MQTTAgentConnectionManager implements AgentConnectionManager
{
	private static final Logger TRACE = LogFactory.getTrace(MQTTAgentConnectionManager.class);
	private static final String MQTT_IDENTIFY_THREAD_NAME = "Identify agents";

	private final ConnectionProperties properties;

	/* The agent list holds a list of agents that respond to the MQTT identify messages */
	private final List<AgentConnection> agentList;

	/* On a separate thread iterate to find the number of MQTT agents available, then return the first one found */
	private IdentifyAgents identifyThread;
	
	/**
	 * Broker port for the current search. The identify thread reads it when it builds the URL and
	 * each found connection.
	 */
	private int port;

	/**
	 * Construct an MQTT Connection.
	 * @param properties
	 */
	public MQTTAgentConnectionManager(final ConnectionProperties properties)
	{
		this.properties = properties;
		this.agentList = new ArrayList<AgentConnection>();
		this.port = 0;
	}

	@Override
	public AgentConnection getHealthCenterAgent() throws HealthCenterConnectionException  
	{
		return getHealthCenterAgentForPort(this.properties.getPort());
	}

	@Override
	public AgentConnection getHealthCenterAgentForPort(int port) throws HealthCenterConnectionException 
	{
		if (this.agentList != null)
		{
			this.agentList.clear();
		}
				
		/* Set the connection port */
		this.port = port;
		
		/* Find agents in a separate thread to this one */
		this.identifyThread = new IdentifyAgents(MQTT_IDENTIFY_THREAD_NAME);
		// The wait loop below spins without sleeping and ends only when the identify thread exits.
		// That needs a reply, a failed broker connection, or 3 s without any reply; each leads to done().
		this.identifyThread.start();
		final long searchStart = System.currentTimeMillis();
		
		/* Enter a busy wait until we find at least one communication and procced immediately */
		while (this.identifyThread.isAlive())
		{
			if(this.agentList.size() > 0)
			{
				/* We have found at least one agent so we can return it! */
				this.identifyThread.done();
			}
			else if (System.currentTimeMillis() - searchStart >= 3000)
			{
				/* No agent has answered in time */
				this.identifyThread.done();
			}
		}

		/* If there are no agents then return a null */
		if (this.agentList.size()== 0)
		{
			// Null, not an exception, means no agent answered before the identify thread ended.
			return null;
		}

		/* Otherwise as we are looking for a single agent here we return the first one found. */
		return this.agentList.get(0);
	}
	
	/**
	 * A count of 0 means keep every agent that answers. A negative count returns the emptied list
	 * without searching.
	 */
	@Override
	public List<AgentConnection> getHealthCenterAgentsForPort(int port, int numberOfAgentsRequired) throws HealthCenterConnectionException 
	{
		if(this.agentList != null)
		{
			this.agentList.clear();
		}
		
		/* If a negative number of agents is requested then return now */
		if(numberOfAgentsRequired < 0)
		{
			/* No agents required return now */
			return this.agentList;
		}	
				
		/* Set the connection port */
		this.port = port;
		
		/* Start searching for agents */
		this.identifyThread = new IdentifyAgents(MQTT_IDENTIFY_THREAD_NAME);
		this.identifyThread.start();
		
		int lastAgentCount = 0;
		
		/* Enter a busy wait until we find at least numberOfAgentsRequired number of applications */
		while (this.identifyThread.isAlive())
		{
			// Each pass waits 3 s, then stops the search once enough agents are found or once a
			// pass adds none. For example, with 2 required: 1 agent after 3 s and 3 after 6 s
			// calls done(), and the first 2 are returned.
			try
			{
				/* Allow time for agents to respond before checking again */
				Thread.sleep(3000);
				
				final int newAgentCount = this.agentList.size();

				if(numberOfAgentsRequired != 0 && numberOfAgentsRequired <= newAgentCount)
				{
					/* We have found enough agents to so we can return them! */
					this.identifyThread.done();
				}
				else if (newAgentCount == lastAgentCount)
				{
					/* We have found 0 new agents */
					/* Transfer data back to consumer. */
					this.identifyThread.done();
				}
				else
				{
					/* We have found some new agents but not enough */
					lastAgentCount = newAgentCount;
				}
			}
			catch (InterruptedException e)
			{
				/* Do nothing */
				e.printStackTrace();
			}				
		}

		/* If the number of found agents is more than the number required truncate them into a new list */
		if(numberOfAgentsRequired != 0 && this.agentList.size() > numberOfAgentsRequired)
		{				
			// subList is a view backed by agentList, not a copy. Like the full list returned
			// below, it changes when the next search clears agentList.
			return this.agentList.subList(0, numberOfAgentsRequired);
		}

		/* Else leave them untouched */
		return this.agentList;
	}

	/**
	 * The argument is matched against getDescription(), so it must be the full
	 * "topicID(identifier)" text, not just the agent ID. This search always uses the configured
	 * port.
	 */
	@Override
	public AgentConnection getHealthCenterAgent(final String agentID) throws HealthCenterConnectionException 
	{			
		if(this.agentList != null)
		{
			this.agentList.clear();
		}
		
		/* Default to the properties passed in */
		this.port = this.properties.getPort();
				
		/* Start searching for agents */
		this.identifyThread = new IdentifyAgents(MQTT_IDENTIFY_THREAD_NAME);
		this.identifyThread.start();
		
		int lastAgentCount = 0;
		
		/* Enter a busy wait until we can find no more agents */
		while (this.identifyThread.isAlive())
		{
			try
			{
				/* Allow time for agents to respond before checking again */
				Thread.sleep(3000);
				
				final int newAgentCount = this.agentList.size();

				if (newAgentCount == lastAgentCount)
				{
					/* We have found 0 new agents */
					/* Transfer data back to consumer. */
					this.identifyThread.done();
				}
				else
				{
					/* We have found some new agents */
					lastAgentCount = newAgentCount;
				}
			}
			catch (InterruptedException e)
			{
				/* Do nothing */
				e.printStackTrace();
			}				
		}
		
		AgentConnection agentToReturn = null;
		
		for(final AgentConnection tempAgent : this.agentList)
		{
			if(tempAgent.getDescription().equals(agentID))
			{
				agentToReturn = tempAgent;
				break;
			}
		}
		
		// No match gives null, and the miss is only logged at INFO.
		if(agentToReturn == null)
		{
			final String msg = Messages.getString("AgentConnection.no.agent.with.that.name"); //$NON-NLS-1$
			final String formatted = MessageFormat.format(msg, agentID, this.properties.getHostName(), this.properties.getPort());
			if(TRACE.isLoggable(Level.INFO))
			{
				TRACE.info(formatted);
			}
		}	
		
		return agentToReturn;
	}

	/**
	 * Utility IdentifyAgents thread for discovery of different agents
	 *
	 */
	private class IdentifyAgents extends Thread implements MqttCallback
	{
		/* We will expect identify messages to be received here */
		private static final String BASETOPIC = "ibm/healthcenter"; //$NON-NLS-1$

		private boolean threadDone = false;

		public IdentifyAgents(final String scanThreadName)
		{
			super(scanThreadName);
		}

		public void done()
		{
			this.threadDone = true;
		}

		@Override
		public void run()
		{
			final Random random = new Random();
			/* Create a unique string for the client ID */
			final String clientId = "HCID_" + Integer.toString(random.nextInt(99999999)); //$NON-NLS-1$
			final String protocol = "tcp://"; //$NON-NLS-1$
			String url = protocol + MQTTAgentConnectionManager.this.properties.getHostName() + ":" + MQTTAgentConnectionManager.this.port; //$NON-NLS-1$
			
			final MqttConnectOptions conOpt = new MqttConnectOptions();
			
			if( MQTTAgentConnectionManager.this.properties.getUserName() != null)
			{
				conOpt.setUserName(MQTTAgentConnectionManager.this.properties.getUserName());
			}
			if(MQTTAgentConnectionManager.this.properties.getPassword() != null )
			{
				conOpt.setPassword(MQTTAgentConnectionManager.this.properties.getPassword().toCharArray());

			}
			
			// With a BlueMix connection and a positive BlueMix port, the broker is reached on the
			// local loopback at that port instead of the configured host and port.
			if(MQTTAgentConnectionManager.this.properties.getConnectionType().equals(ConnectionType.BLUEMIX) 
				&& MQTTAgentConnectionManager.this.properties.getBlueMixport() > 0)
			{
				url =  protocol + "127.0.0.1" + ":" + MQTTAgentConnectionManager.this.properties.getBlueMixport(); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			MqttClient client = null;

			try
			{
				/* Create a new synchronous client */
				client = new MqttClient(url,clientId, null);
				// The callback is set before connecting, and the /id subscription is made before
				// the identify request is published, so early replies reach messageArrived.
				client.setCallback(this);

				/* Connect the client */
				client.connect(conOpt);

				/* Only pick up the messages sent as responses to the identify request */
				client.subscribe(BASETOPIC + "/id"); //$NON-NLS-1$
				/* Now send an identify request for any and all agents   */
				client.publish(BASETOPIC + "/identify", new MqttMessage()); //$NON-NLS-1$

				final String msg = Messages.getString("MQTTAgentConnectionManager.searching.for.agents"); //$NON-NLS-1$
				final String formatted = MessageFormat.format(msg, MQTTAgentConnectionManager.this.properties.getHostName(), MQTTAgentConnectionManager.this.port);
				if(TRACE.isLoggable(Level.FINE))
				{
					TRACE.fine(formatted);
				}

			}
			catch (final MqttPersistenceException e)
			{
				e.printStackTrace();
				this.done();
			}
			catch (final MqttSecurityException e)
			{
				e.printStackTrace();
				this.done();
			}
			catch (final MqttException e)
			{
				// MqttPersistenceException and MqttSecurityException extend MqttException, so
				// their catches must come first. Each of these cases calls done() here.
				final String msg = Messages.getString("MQTTAgentConnectionManager.no.broker.found"); //$NON-NLS-1$
				final String formatted = MessageFormat.format(msg, MQTTAgentConnectionManager.this.properties.getHostName(), MQTTAgentConnectionManager.this.port);
				if(TRACE.isLoggable(Level.FINE))
				{
					TRACE.fine(formatted);
				}

				/* Nothing found, exit now*/
				this.done();
			}

			/* Wait here for a while to allow any agents to respond to the identify request */
			while(!this.threadDone)
			{
				try
				{
					Thread.sleep(3000);
					// While nothing has answered, a FINE message is logged every 3 s until done()
					// is called.
					if(MQTTAgentConnectionManager.this.agentList.size() == 0)
					{
						final String messageProperty = Messages.getString("MQTTAgentConnectionManager.no.agents.found"); //$NON-NLS-1$

						if(TRACE.isLoggable(Level.FINE))
						{
							TRACE.fine(messageProperty);
						}
					}

				} catch (final InterruptedException e)
				{
					e.printStackTrace();
				}
			}

			try
			{
				// client stays null if its constructor threw. Disconnect is tried only on a live
				// connection, and close runs either way.
				if(client != null)
				{
					/* Disconnect the client and close it */
					if(client.isConnected())
					{
						client.disconnect();
					}
					client.close();
				}
			} catch (final MqttException e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void connectionLost(final Throwable cause)
		{
			/* Do nothing */
		}

		@Override
		public void deliveryComplete(final IMqttDeliveryToken token)
		{
			/* Do nothing */
		}

		/**
		 * Runs on the MQTT client's callback thread, once per message on the /id topic. The
		 * payload text must have the form MQTTAgentConnection splits.
		 */
		@Override
		public void messageArrived(final String topic, final MqttMessage message) throws Exception
		{
			/* Create a new agent connection from this message */
			final AgentConnection foundAgent = new MQTTAgentConnection(MQTTAgentConnectionManager.this.properties.getHostName(), MQTTAgentConnectionManager.this.port, message.toString());

			/* Add the agent to the table */
			MQTTAgentConnectionManager.this.addAgentToTable(foundAgent);
		}
	}

	/**
	 * Add the received agent to the connection table if it is not already in the table
	 *
	 * @param newAgent
	 */
	private void addAgentToTable(AgentConnection newAgent)
	{
	  // Duplicates are decided by isEqual, that is by agent ID alone, so the first reply for an ID
	  // is kept.
	  for (final AgentConnection agent : this.agentList)
	  {
	    if (agent.isEqual(newAgent))
	    {
	      return;
	    }
	  }
	  this.agentList.add(newAgent);
	}
}
