/*
 * Holds the fields of one agent callback work item and maps the numeric operation code read for it
 * to an HAManagerAgentOperation.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.hamanager;

/**
 * Model of a Work Item within the HAManager WorkQueue
 *
 */
public class HAManagerAgentCallback extends HAManagerWorkQueueItem {
	public String GroupName;
	public HAManagerAgentOperation Operation;
	public String Sender;
	public String Callback;
	public byte[] Message;

	public String getDescription() {
		return "Agent Callback";
	}

	/**
	 * A null code leaves Operation unchanged. Codes 0 and 10 to 13 map to named operations, e.g.
	 * 12 gives DataStackMembershipChanged. Any other code throws an Error instead of using
	 * Unknown.
	 */
	public void setOperation(Integer op) {
		if (op != null) {
			switch (op) {
			case 0:
				this.Operation = HAManagerAgentOperation.AgentDestroyed;
				break;
			case 10:
				this.Operation = HAManagerAgentOperation.DataStackTerminated;
				break;
			case 11:
				this.Operation = HAManagerAgentOperation.DataStackMessageReceived;
				break;
			case 12:
				this.Operation = HAManagerAgentOperation.DataStackMembershipChanged;
				break;
			case 13:
				this.Operation = HAManagerAgentOperation.DataStackEvent;
				break;
			default:
				throw new Error("Unknown agent operation " + op);
			}
		}
	}
}
