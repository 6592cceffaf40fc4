package com.ibm.recordio.os390nonvsam;

import java.util.Enumeration;
import java.util.Vector;

/**
<CODE>com.ibm.recordio.os390nonvsam.Configuration</CODE> is the configuration of
the z/OS drivers, chosen with the system property
<CODE>com.ibm.recordio.Config</CODE>: it registers the file factories of
keyed (VSAM) clusters and of sequential data sets and PDS members, and the
directory factory of the root, high level qualifier and PDS directories. They
handle names in the data set notation (starting with "//").
*/
public class Configuration extends com.ibm.recordio.driver.Configuration
  implements IConstants {

  private final Vector _fileFactories = new Vector();
  private final Vector _directoryFactories = new Vector();

  public Configuration() {
    // The constructor registers the VSAM file factory before the non-VSAM one, and anything added
    // later follows both, so the enumerations keep that order.
    _fileFactories.addElement(loadFileFactory("com.ibm.recordio.os390vsam.FileFactory"));
    _fileFactories.addElement(loadFileFactory("com.ibm.recordio.os390nonvsam.FileFactory"));
    _directoryFactories.addElement(loadDirectoryFactory("com.ibm.recordio.os390nonvsam.DirectoryFactory"));
  }

  public void addFileFactories(Vector theFactories) {
    // Elements are copied one at a time, so later changes to theFactories are not seen here; a
    // null vector throws NullPointerException.
    for (int i = 0; i < theFactories.size(); i++) {
      _fileFactories.addElement(theFactories.elementAt(i));
    }
  }

  public void addDirectoryFactories(Vector theFactories) {
    for (int i = 0; i < theFactories.size(); i++) {
      _directoryFactories.addElement(theFactories.elementAt(i));
    }
  }

  public Enumeration getFileFactories() {
    return _fileFactories.elements();
  }

  public Enumeration getDirectoryFactories() {
    return _directoryFactories.elements();
  }
}
