package com.ibm.ws.drs.message;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/** A replication message as a server writes it into the HA manager's work items (test data). */
public class DRSCacheMsgImpl implements Externalizable {
	private static final long serialVersionUID = 1L;
	public short action;
	public String agentID, drsInstanceName, serverId;
	public Object objValue;

	public DRSCacheMsgImpl() {
	}

	/**
	 * The write order is the message layout, and a reader must take the fields in the same order.
	 * writeObject(null) still writes a null marker, keeping later fields in place.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeShort(action);
		out.writeLong(7); // instance id
		out.writeLong(1_700_000_000_000L); // time stamp
		out.writeObject(agentID);
		out.writeLong(100); // message id
		out.writeLong(99); // acknowledged message id
		out.writeObject(null); // entry key
		out.writeObject(null); // property key
		out.writeObject(objValue);
		out.writeObject("DRS_DOMAIN");
		out.writeObject(drsInstanceName);
		out.writeObject(serverId);
	}

	public void readExternal(ObjectInput in) {
		throw new UnsupportedOperationException();
	}
}
