/*
 * Builds the connection data for a source read from the given file.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling;
import java.io.File;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionDataBuilder;

public interface ConnectionDataFactory {

	public ConnectionDataBuilder createConnectionData(File sourceFile);
}
