package com.ibm.recordio.unicode;

import java.util.Enumeration;
import java.util.Vector;

/**
<CODE>com.ibm.recordio.unicode.Configuration</CODE> is the configuration of
the File I/O records driver (the default of
<CODE>com.ibm.recordio.driver.Configuration</CODE>): it registers the
driver's file and directory factories, which handle record files and
directories of the local file system.
*/
public class Configuration extends com.ibm.recordio.driver.Configuration
  implements IConstants {

  /**
   * The built-in factory is added first in the constructor; added factories follow in the order
   * given.
   */
  private final Vector _fileFactories = new Vector();
  private final Vector _directoryFactories = new Vector();

  public Configuration() {
    _fileFactories.addElement(loadFileFactory("com.ibm.recordio.unicode.FileFactory"));
    _directoryFactories.addElement(loadDirectoryFactory("com.ibm.recordio.unicode.DirectoryFactory"));
  }

  /**
   * Elements are appended as given, without a type check or removal of duplicates.
   */
  public void addFileFactories(Vector theFactories) {
    for (int i = 0; i < theFactories.size(); i++) {
      _fileFactories.addElement(theFactories.elementAt(i));
    }
  }

  public void addDirectoryFactories(Vector theFactories) {
    for (int i = 0; i < theFactories.size(); i++) {
      _directoryFactories.addElement(theFactories.elementAt(i));
    }
  }

  /**
   * Vector.elements() walks the list itself, not a copy.
   */
  public Enumeration getFileFactories() {
    return _fileFactories.elements();
  }

  public Enumeration getDirectoryFactories() {
    return _directoryFactories.elements();
  }
}
