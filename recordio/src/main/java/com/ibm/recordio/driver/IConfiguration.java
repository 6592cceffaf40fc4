package com.ibm.recordio.driver;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A driver's configuration: the file and directory factories it registers.
 * {@link Configuration} asks them in order for each file or directory name.
 */
public interface IConfiguration
{
  /**
   * Factories earlier in theFactories are asked first for each file name.
   */
  void addFileFactories (Vector theFactories);

  /**
   * Same order rule as for file factories.
   */
  void addDirectoryFactories (Vector theFactories);

  /** The registered {@link IFileFactory} instances. */
  Enumeration getFileFactories ();

  /** The registered {@link IDirectoryFactory} instances. */
  Enumeration getDirectoryFactories ();
}
