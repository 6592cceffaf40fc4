package com.ibm.xml.xci;

import java.util.ArrayList;
import java.util.List;

/** Test heap: XCI cursors, held by a static list, each holding a buffer. */
public class Cursor {
	static final List<Cursor> CURSORS = new ArrayList<Cursor>();

	final byte[] buffer = new byte[4000];

	/**
	 * Held by the static list, so both cursors and their 4000-byte buffers stay reachable.
	 */
	public static void make() {
		CURSORS.add(new Cursor());
		CURSORS.add(new Cursor());
	}
}
