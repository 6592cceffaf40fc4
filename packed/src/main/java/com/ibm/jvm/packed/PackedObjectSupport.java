package com.ibm.jvm.packed;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Entry point of packed object serialization: writes any packed object through the writer
 * {@link WriterFactory} picks for its class.
 */
public class PackedObjectSupport {

	private PackedObjectSupport() {
	}

	/**
	 * Writes a null marker, an indirection to an object written before, or the writer's marker
	 * byte and the object's new id followed by what the writer writes.
	 */
	public static void writePackedObject(PackedObject packedObject, ObjectOutputStream objectOutputStream, PackedSerialContext serialContext) throws IOException {
		if (packedObject == null) {
			objectOutputStream.writeByte(7);	// null marker
			return;
		}
		// A non-negative offset means this context has already written the object, so only an
		// indirection to it follows.
		int indirectOffset = serialContext.getLastWrittenOffset(packedObject);
		if (indirectOffset >= 0) {
			objectOutputStream.writeByte(8);	// indirection marker
			objectOutputStream.writeInt(indirectOffset);
			return;
		}
		PackedWriter writer = WriterFactory.getPackedWriter(packedObject.getClass());
		objectOutputStream.writeByte(writer.getMarkerByte());
		// The new id goes out ahead of the writer's contents.
		objectOutputStream.writeInt(serialContext.objectWrite(packedObject));
		writer.writePackedObject(packedObject, objectOutputStream, serialContext);
	}
}
