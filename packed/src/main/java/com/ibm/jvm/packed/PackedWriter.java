package com.ibm.jvm.packed;

import com.ibm.jvm.packed.reflect.PackedField;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes one kind of packed object (or a field of a mixed packed object) to a serialization
 * stream. {@link WriterFactory} hands out one instance per kind.
 */
interface PackedWriter {

	/** The marker byte written before an object this writer handles. */
	byte getMarkerByte();

	/** Writes the object held in a field of a mixed packed owner. */
	void writeAsMixedField(PackedField packedField, PackedObject owner, ObjectOutputStream objectOutputStream, PackedSerialContext serialContext) throws IOException;

	/** Writes a packed object found on its own (a top-level object or an array element). */
	void writePackedObject(PackedObject packedObject, ObjectOutputStream objectOutputStream, PackedSerialContext serialContext) throws IOException;
}
