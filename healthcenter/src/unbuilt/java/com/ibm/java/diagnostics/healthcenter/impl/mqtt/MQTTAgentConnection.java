package com.ibm.java.diagnostics.healthcenter.impl.mqtt;

import com.ibm.java.diagnostics.healthcenter.connection.AgentConnection;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.AgentConnectionImpl;

/**
 * This takes data from MQTT messages and holds information about the agent connection
 */
public class MQTTAgentConnection extends AgentConnectionImpl {

	private String agentID;
	private String agentIdentifier;
	private String agentTopic;

	public MQTTAgentConnection(String l_hostName, int lport, String l_agentID) {
		hostName = l_hostName;
		port = lport;
		
		// The ID text is expected as "topic/.../agentID\nidentifier". For
		// "ibm/healthcenter/abc\nxyz": identifier "xyz", agentID "abc", topic "ibm/healthcenter/".
		agentIdentifier = l_agentID.substring(l_agentID.lastIndexOf('\n') + 1);
		// With no newline, lastIndexOf gives -1 and substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		String s = l_agentID.substring(0, l_agentID.lastIndexOf('\n'));
		agentID = s.substring(s.lastIndexOf('/') + 1);
		// The topic keeps its trailing slash so the agent ID can be appended directly.
		agentTopic = s.substring(0, s.lastIndexOf('/') + 1);
	}

	@Override
	public ConnectionType getConnectionType() {
		return ConnectionType.MQTT;
	}

	@Override
	public boolean startSession() {
		return false;
	}
	
	/**
	 * MQTTAgentConnection is unique by its agent ID.
	 * 
	 * @return the agent ID for this connection.
	 */
	public String getAgentID(){
		return agentID;
	}
	
	/**
	 * Produces topic + agentID + "(identifier)", e.g. "ibm/healthcenter/abc(xyz)"; lookups by name
	 * compare against this string.
	 */
	@Override
	public String getDescription(){
		StringBuilder builder = new StringBuilder();
		builder.append(agentTopic);
		builder.append(agentID);
		builder.append('(');
		builder.append(agentIdentifier);
		builder.append(')');
		return builder.toString();
	}
	
	/**
	 * @return The topic to append to the header for the specific agent to subscribe to data. 
	 */
	public String getAgentTopic(){
		return agentTopic;
	}
	
	/**
	 * Two MQTT agent connections are the same when they have the same agent ID.
	 */
	@Override
	public boolean isEqual(AgentConnection agentConnection) {
		// The identifier and topic play no part, so agents with one ID but different topics count
		// as the same.
		if((agentConnection instanceof MQTTAgentConnection) &&
				agentID.equals(((MQTTAgentConnection) agentConnection).getAgentID())){
			return true;
		}
		return false;
	}
}
