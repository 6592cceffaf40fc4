/*
 * Work item for a group callback, carrying the group name, sender, message bytes, callback and
 * operation; setOperation turns a numeric code into an HAManagerGroupOperation.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.hamanager;

public class HAManagerGroupCallback extends HAManagerWorkQueueItem {

	public final static String DESCRIPTION = "Group Callback";
	
	@Override
	public String getDescription() {
		return DESCRIPTION;
	}
	
	public String GroupName;
	public HAManagerGroupOperation Operation;
	public byte[] Message;
	public String Sender;
	public String Callback;
	
	/**
	 * Codes 0 to 6 map in enum order after Unknown; for example, 4 gives OnMessage. A null code
	 * leaves Operation as it was, and any other code throws an Error.
	 */
	public void setOperation(Integer op) {
		if (op != null) {
			switch (op) {
			case 0:
				this.Operation = HAManagerGroupOperation.MayActive;
				break;
			case 1:
				this.Operation = HAManagerGroupOperation.MayActiveCancelled;
				break;
			case 2:
				this.Operation = HAManagerGroupOperation.Activate;
				break;
			case 3:
				this.Operation = HAManagerGroupOperation.Deactivate;
				break;
			case 4:
				this.Operation = HAManagerGroupOperation.OnMessage;
				break;
			case 5:
				this.Operation = HAManagerGroupOperation.MembershipChanged;
				break;
			case 6:
				this.Operation = HAManagerGroupOperation.IsAlive;
				break;
			default:
				throw new Error("Unknown operation " + op);
			}
		}
	}
}
