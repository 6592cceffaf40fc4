package com.ibm.java.diagnostics.healthcenter.impl.mqtt;

import com.ibm.java.diagnostics.healthcenter.connection.AgentConnection;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.AgentConnectionImpl;

public class MQTTAgentConnection extends AgentConnectionImpl
{

	/* The AgentID used to describe the agent */
	private String agentID;
	
	/* A Unique identifier for this 'agent', by combining the agent and the agent topic it is unlikely that anything else */
	/* Will share this unique set */
	private String agentIdentifier;
	
	/* This is the agent topic used to subscribe to the data feed from this agent */
	private String agentTopic;
	
	/**
	 * Construct a MQTT Agent Connection
	 * 
	 * This is currently constructed from information received in response to a 'identify' MQTT message.
	 *
	 */
	public MQTTAgentConnection(String hostname, int port, String agentIdentifier)
	{
		// The identify payload is expected as "topic/agentID\nidentifier". For example, "a/b/c\nd"
		// gives agentIdentifier "d", agentID "c" and agentTopic "a/b/", which keeps its trailing
		// slash.
		this.hostName = hostname;
		this.port = port;
		/* Split up the string into names */
		this.agentIdentifier = agentIdentifier.substring(agentIdentifier.lastIndexOf('\n') + 1);
		// The payload must contain a newline, or this substring throws
		// StringIndexOutOfBoundsException. With no '/' the agentID is the whole part and the topic
		// is empty.
		final String topicAndAgentID = agentIdentifier.substring(0, agentIdentifier.lastIndexOf('\n'));
		this.agentID = topicAndAgentID.substring(topicAndAgentID.lastIndexOf('/') + 1);
		this.agentTopic = topicAndAgentID.substring(0,topicAndAgentID.lastIndexOf('/') + 1);		
	}

	@Override
	public ConnectionType getConnectionType()
	{
		return ConnectionType.MQTT;
	}

	@Override	
	public boolean startSession()
	{		
		/* Do nothing, start session not required for MQTT */
		return false;
	}

	/*
	 *
	 * @see com.ibm.java.diagnostics.healthcenter.connection.AgentConnection#getAgentID()
	 */
	@Override
	public String getAgentID()
	{
		return this.agentID;
	}
	
	/*
	 * Get a description of this agent. 
	 * 
	 * For MQTT agents this is currently build from the agent Topic and an agent ID.
	 * 
	 * @see com.ibm.java.diagnostics.healthcenter.connection.AgentConnection#getDescription()
	 */
	@Override
	public String getDescription()
	{
		// Because agentTopic keeps its trailing '/', the example above yields "a/b/c(d)". The
		// manager's getHealthCenterAgent(String) matches callers against this exact text.
		final String description = this.agentTopic +  this.agentID +'(' + this.agentIdentifier + ')';
		return description;
	}
	
	/**
	 * @return the agent topic
	 */
	public String getAgentTopic()
	{
		return this.agentTopic;
	}	

	/**
	 * Only agent IDs are compared, and topic and identifier are ignored. Two agents with the same
	 * ID on different topics therefore count as one when the manager removes duplicates.
	 */
	@Override
	public boolean isEqual(AgentConnection connection)
	{
		if(connection instanceof MQTTAgentConnection)
		{
			/* Check whether the agent IDs are same or not  */
			if(this.agentID.equals(((MQTTAgentConnection)connection).getAgentID()))
			{
				return true;
			}
		}
		return false;
	}
}
