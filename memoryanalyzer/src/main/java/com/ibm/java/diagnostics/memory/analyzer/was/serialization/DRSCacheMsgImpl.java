/*
 * Reads the custom serialized form of a DRS cache message into a DeserializedObject, storing each
 * value as a named field in the order the stream holds them: an action code, instance ID,
 * timestamp, agent ID, message and acknowledgement IDs, entry and property keys, a value, domain
 * and instance names and a server ID. The class also carries code tables whose values line up with
 * name arrays: each message action code equals the index of its name in MESSAGE_TYPE, and the
 * second code set indexes ACTIONS the same way.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.serialization;

import com.ibm.pd.parse.serialization.DeserializedObject;
import com.ibm.pd.parse.serialization.IDeserializer;
import com.ibm.pd.parse.serialization.ISerializationProvider;

import java.io.IOException;

/**
 * Handle deserialization of com.ibm.ws.drs.message.DRSCacheMsgImpl
 */
public class DRSCacheMsgImpl implements IDeserializer {

	/**
	 * Fully qualified name of the serialized class whose stream layout this deserializer reads.
	 */
	public static final String CLASS = "com.ibm.ws.drs.message.DRSCacheMsgImpl";

	/**
	 * Message action codes 0 to 31; each value equals the index of its name in MESSAGE_TYPE, so
	 * ACTION_PING (19) gives "ping" and ACTION_PROMOTED_BACKUPS (31) gives "promoted_backups".
	 */
	public static final short ACTION_UNKNOWN = 0;
	public static final short ACTION_CREATE_ENTRY = 1;
	public static final short ACTION_CREATE_ENTRY_PROP = 2;
	public static final short ACTION_UPDATE_ENTRY = 3;
	public static final short ACTION_UPDATE_ENTRY_PROP = 4;
	public static final short ACTION_GET_ENTRY_REQUEST = 5;
	public static final short ACTION_GET_ENTRY_RESPONSE = 6;
	public static final short ACTION_GET_ENTRY_PROP_REQUEST = 7;
	public static final short ACTION_GET_ENTRY_PROP_RESPONSE = 8;
	public static final short ACTION_REMOVE_ENTRY = 9;
	public static final short ACTION_REMOVE_ENTRY_PROP = 10;
	public static final short ACTION_ENTRY_ID_EXISTS_REQUEST = 11;
	public static final short ACTION_ENTRY_ID_EXISTS_RESPONSE = 12;
	public static final short ACTION_PROP_ID_EXISTS_REQUEST = 13;
	public static final short ACTION_PROP_ID_EXISTS_RESPONSE = 14;
	public static final short ACTION_BOOTSTRAP_REQUEST = 15;
	public static final short ACTION_PART_TOPIC = 16;
	public static final short ACTION_OTHER_ENTRY_PARTS = 17;
	public static final short ACTION_LEAVING = 18;
	public static final short ACTION_PING = 19;
	public static final short ACTION_ACK = 20;
	public static final short ACTION_BOOTSTRAP_RESPONSE = 21;
	public static final short ACTION_ANNOUNCE_ENTRIES = 22;
	public static final short ACTION_RENOUNCE_ENTRIES = 23;
	public static final short ACTION_BROADCAST = 24;
	public static final short ACTION_RESPONSE = 25;
	public static final short ACTION_SOLICIT_ENTRIES_REQUEST = 26;
	public static final short ACTION_SOLICIT_ENTRIES_RESPONSE = 27;
	public static final short ACTION_DOMAIN_METRICS_REQUEST = 28;
	public static final short ACTION_DOMAIN_METRICS_RESPONSE = 29;
	public static final short ACTION_REMOVE_LOCAL_ENTRY = 30;
	public static final short ACTION_PROMOTED_BACKUPS = 31;
	
	/**
	 * The reads are positional, so their order must match the stream exactly; reordering or
	 * skipping one would shift every later value into the wrong field.
	 */
	@Override
	public void read(DeserializedObject deserializedObj, ISerializationProvider stream)
			throws IOException, ClassNotFoundException {
		// The action is stored as read and is not checked against the known codes, so a value
		// outside 0 to 31 is kept unchanged.
		short action = stream.readShort();
		deserializedObj.setField("action", action, Short.class);
		
		long instanceID = stream.readLong();
		deserializedObj.setField("instanceID", instanceID, Long.class);
		
		long timestamp = stream.readLong();
		deserializedObj.setField("timestamp", timestamp, Long.class);
		
		// The cast accepts a String or null; any other object type at this position raises
		// ClassCastException and ends the read.
		String agentID = (String)stream.readObject();
		deserializedObj.setField("agentID", agentID, String.class);
		
		long msgId = stream.readLong();
		deserializedObj.setField("msgId", msgId, Long.class);
		
		long ackMsgId = stream.readLong();
		deserializedObj.setField("ackMsgId", ackMsgId, Long.class);
		
		// Entry key, property key and value are kept as whatever object the stream yields and are
		// declared with type Object.
		Object entryKey = stream.readObject();
		deserializedObj.setField("entryKey", entryKey, Object.class);
		
		Object propKey = stream.readObject();
		deserializedObj.setField("propKey", propKey, Object.class);
		
		Object objValue = stream.readObject();
		deserializedObj.setField("objValue", objValue, Object.class);
		
		String drsDomainName = (String)stream.readObject();
		deserializedObj.setField("drsDomainName", drsDomainName, String.class);
		
		String drsInstanceName = (String)stream.readObject();
		deserializedObj.setField("drsInstanceName", drsInstanceName, String.class);
		
		// The server ID is stored under the field name _hamServerID, not serverId.
		String serverId = (String)stream.readObject();
		deserializedObj.setField("_hamServerID", serverId, String.class);
	}

	/**
	 * Readable names for the message action codes, 32 entries for indices 0 to 31; indexing with
	 * any other code throws ArrayIndexOutOfBoundsException.
	 */
	public static final String[] MESSAGE_TYPE = new String[] {
		"unknown",
		"create_entry",
		"create_entry_prop",
		"update_entry",
		"update_entry_prop",
		"get_entry_request",
		"get_entry_response",
		"get_entry_prop_request",
		"get_entry_prop_response",
		"remove_entry",
		"remove_entry_prop",
		"entry_id_exists_request",
		"entry_id_exists_response",
		"prop_id_exists_request",
		"prop_id_exists_response",
		"bootstrap_request",
		"part_topic",
		"other_entry_parts",
		"leaving",
		"ping",
		"ack",
		"bootstrap_response",
		"announce_entries",
		"renounce_entries",
		"broadcast",
		"response",
		"solicit_entries_request",
		"solicit_entries_response",
		"domain_metrics_request",
		"domain_metrics_response",
        "remove_local_entry",
        "promoted_backups"
	};
	
	/**
	 * A separate code set whose values 0 to 8 index the ACTIONS names, for example LRU (2) gives
	 * "LRU" and DISK_OVERFLOW (8) gives "DISK_OVERFLOW".
	 */
	public static final int UNSET = 0;
	public static final int DIRECT = 1;
	public static final int LRU = 2;
	public static final int TIMEOUT = 3;
	public static final int DISK_TIMEOUT = 4;
	public static final int CLEAR_ALL = 5;
	public static final int INACTIVE = 6;
	public static final int DISK_GARBAGE_COLLECTOR = 7;
	public static final int DISK_OVERFLOW = 8;

	public static final String[] ACTIONS =
	{
	    "UNSET",
	    "DIRECT",
	    "LRU",
	    "TIMEOUT",
	    "DISK_TIMEOUT",
	    "CLEAR_ALL",
	    "INACTIVE",
	    "DISK_GARBAGE_COLLECTOR",
	    "DISK_OVERFLOW"
	};

	/**
	 * A further code set starting at 1, with no matching name table in this class.
	 */
	public static final int MEMORY = 1;
	public static final int REMOTE = 2;
	public static final int DISK = 3;
	public static final int NOOP = 4;
	public static final int LOCAL = 5;
	
}
