/*
 * Implemented by post types that decode themselves from a binary DataInput.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.hamanager;

import java.io.DataInput;
import java.io.IOException;

public interface HAManagerBBPostImporter {
	void importFromStream(DataInput in) throws IOException;
}
