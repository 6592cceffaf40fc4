package com.ibm.recordio.driver;

import com.ibm.recordio.IDirectory;

/**
 * Makes a driver's directories; returns null for a name the driver does not handle, so that
 * {@link Configuration} asks the next factory.
 */
public interface IDirectoryFactory
{
  IDirectory getDirectory (String dirName);

  /**
   * dirName names an entry inside baseDir; NameArrayFilter passes an absolute base path.
   */
  IDirectory getDirectory (String baseDir, String dirName);
}
