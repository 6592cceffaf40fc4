/*
 * Writes a cache invalidation in a fixed layout: the id is serialized on its own and written with
 * a length prefix, followed by constant values, the cause, the source and a true flag. Reading is
 * not supported.
 */
package com.ibm.ws.cache;

import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

/** A cache invalidation as a server writes it into replication messages (test data). */
public class InvalidateByIdEvent implements Externalizable {
	private static final long serialVersionUID = 1L;
	public Object id;
	public int causeOfInvalidation, source;

	public InvalidateByIdEvent() {
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		ByteArrayOutputStream key = new ByteArrayOutputStream();
		// Closing o before key.size() is read flushes its buffered bytes into key, so the length
		// prefix matches the bytes written after it.
		try (ObjectOutputStream o = new ObjectOutputStream(key)) {
			o.writeObject(id);
		}
		out.writeInt(key.size());
		out.write(key.toByteArray());
		out.writeLong(1_700_000_000_000L);
		out.writeLong(42);
		out.writeInt(causeOfInvalidation);
		out.writeInt(source);
		out.writeBoolean(true);
	}

	public void readExternal(ObjectInput in) {
		throw new UnsupportedOperationException();
	}
}
