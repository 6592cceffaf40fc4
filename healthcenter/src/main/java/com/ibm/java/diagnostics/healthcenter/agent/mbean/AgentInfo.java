package com.ibm.java.diagnostics.healthcenter.agent.mbean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Named facts about the running agent (for example "verbosegcfilename"), sent to clients with
 * the MBean.
 */
public class AgentInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The map is only touched inside synchronized methods because HashMap is not thread-safe on
	 * its own.
	 */
	private final Map<String, String> info = new HashMap<String, String>();

	/**
	 * @return the value stored under key, or null if the agent has none
	 */
	public synchronized String getInfo(String key) {
		return info.get(key);
	}
}
