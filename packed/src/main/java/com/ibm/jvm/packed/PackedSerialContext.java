package com.ibm.jvm.packed;

import java.io.PrintStream;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Tracks the objects written to one stream: each gets an id in write order, so a later write of
 * the same object becomes an indirection to that id. Debug lines go to the given stream, if any.
 */
public class PackedSerialContext {

	/**
	 * Keyed by identity, so equal but distinct objects get separate ids. Nothing is removed, so
	 * ids are consecutive from 0.
	 */
	private final Map<Object, Integer> written = new IdentityHashMap<Object, Integer>();

	private final PrintStream debugLog;

	/**
	 * @param debugLog where debug lines go; null turns debugging off
	 */
	public PackedSerialContext(PrintStream debugLog) {
		this.debugLog = debugLog;
	}

	/** Registers the object as written and returns its id. */
	int objectWrite(Object object) {
		// The id is the entry count before insertion: the first object gets 0, the third gets 2.
		// Callers look the object up first, since registering it again replaces its id.
		int id = written.size();
		written.put(object, Integer.valueOf(id));
		return id;
	}

	/** The id of the object if it was written before, else -1. */
	int getLastWrittenOffset(Object object) {
		Integer id = written.get(object);
		return id == null ? -1 : id.intValue();
	}

	boolean debugEnabled() {
		return debugLog != null;
	}

	void log(String text) {
		// Callers check debugEnabled first; with no stream this would throw NullPointerException.
		debugLog.println(text);
	}
}
