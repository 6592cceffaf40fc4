/*
 * A callback that receives the stream to read after a source changes.
 */
package com.ibm.java.diagnostics.healthcenter.sources;
import java.io.InputStream;

public interface SourceListener {

	public void notifySourceChanged(InputStream inputStream);
}
