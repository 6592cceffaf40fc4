package com.ibm.recordio.unicode;

import com.ibm.recordio.IDirectory;
import com.ibm.recordio.driver.IDirectoryFactory;

import java.io.File;

/**
<CODE>com.ibm.recordio.unicode.DirectoryFactory</CODE> makes the directories
of the File I/O records driver: directories of the local file system. Names
in the z/OS data set notation (starting with "//") are left to other
factories.
*/
public class DirectoryFactory implements IConstants, IDirectoryFactory {

  /**
   * A null name or a "//" data set name gives null, so another factory can take it.
   */
  public IDirectory getDirectory(String dirName) {
    if (!FileFactory.isLocal(dirName)) return null;
    return new Directory(new File(dirName));
  }

  /**
   * Only the base directory decides locality; dirName is resolved under it.
   */
  public IDirectory getDirectory(String baseDir, String dirName) {
    if (!FileFactory.isLocal(baseDir)) return null;
    return new Directory(new File(baseDir, dirName));
  }
}
