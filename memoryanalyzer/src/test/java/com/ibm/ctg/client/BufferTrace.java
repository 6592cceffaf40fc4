/*
 * make() fills a static MemoryHandler's buffer with four Record objects, one for each trace kind.
 * It also keeps a channel, a container and a byte array reachable through the static keep array.
 */
package com.ibm.ctg.client;

/** Test heap: the Gateway's trace buffer with an entry, an exit, a message and a data record (EBCDIC, no message); a channel. */
public class BufferTrace {
	static MemoryHandler activeMH;
	static Object[] keep;

	public static void make() {
		activeMH = new MemoryHandler();
		// The buffer ends in a null slot. The entry, return and data records carry parameter
		// arrays, and the message record has none.
		activeMH.buffer = new Object[] {
				new Record(1, "ENTRY", "flow", new Object[] { Integer.valueOf(1), "Worker-1", "ECI" }),
				new Record(2, "RETURN", "flow", new Object[] { "0", "Worker-1" }),
				new Record(3, "CTG6400I Gateway started", "init", null),
				new Record(4, null, "###data", new Object[] { Integer.valueOf(4), "Worker-1",
						new byte[] { (byte) 0xC8, (byte) 0xC5, (byte) 0xD3, (byte) 0xD3, (byte) 0xD6 }, Integer.valueOf(-1),
						Integer.valueOf(-1), Boolean.TRUE }), null };
		// ProductQueriesTest passes the byte array at index 2 to arraydump by its address.
		keep = new Object[] { new Channel(), new ChannelContainer(), "HELLO, WORLD".getBytes() };
	}
}

class MemoryHandler {
	Object[] buffer;
}

class Record {
	String message, sourceClassName = "com.ibm.ctg.server.JavaGateway", sourceMethodName;
	long sequenceNumber, millis = 1700000000000L;
	int threadID = 7;
	Object[] parameters;

	Record(long sequenceNumber, String message, String method, Object[] parameters) {
		this.sequenceNumber = sequenceNumber;
		this.message = message;
		this.sourceMethodName = method;
		this.parameters = parameters;
	}
}

class Channel {
	String channelName = "CHAN1";
}

class ChannelContainer {
	String containerName = "INPUT";
	Object data = "payload";
}
