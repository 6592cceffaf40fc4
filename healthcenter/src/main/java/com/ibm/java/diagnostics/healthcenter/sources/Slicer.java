/*
 * Declares a listener for source changes that is bound to one source and a settable slice size,
 * can report whether any source or an unseen source is available, and starts a parse into a data
 * builder that returns a progress indicator.
 */
package com.ibm.java.diagnostics.healthcenter.sources;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator;

import java.io.InputStream;

public interface Slicer extends SourceListener {
  public Source getSource();

  public String getSourceName();

  public int getSliceSize();

  public void setSliceSize(int sliceSize);

  public ProgressIndicator triggerParse(DataBuilder data, OutputProperties properties);

  public void notifySourceChanged(InputStream inputStream);

  public boolean isEnabled();

  public boolean isAnySourceAvailable();

  public boolean isUnseenSourceAvailable();
}
