/*
 * A source whose data is produced when it is asked for by identifiers.
 */
package com.ibm.java.diagnostics.healthcenter.sources;

public interface RequestableSource extends Source {

	public void request(String... identifiers);
}
