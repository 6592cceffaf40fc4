package com.ibm.recordio.driver;

/**
 * A directory that selects its own files and subdirectories; {@link NameArrayFilter} asks it
 * instead of testing each name.
 */
public interface INameArrayFilterCallback
{
  /**
   * NameArrayFilter returns this array unchanged, so it should list files only.
   */
  String[] selectFiles ();

  String[] selectDirectories ();
}
