package com.ibm.recordio.os390nonvsam;

import com.ibm.recordio.IDirectory;
import com.ibm.recordio.driver.IDirectoryFactory;

/**
<CODE>com.ibm.recordio.os390nonvsam.DirectoryFactory</CODE> makes the
directories of the z/OS non-VSAM driver: "//" is the root directory (the
high level qualifiers), a name of one qualifier ("//USER") the directory of
the data sets under that high level qualifier, and a longer name
("//USER.PDS") a partitioned data set. Other names are left to other
factories.
*/
public class DirectoryFactory implements IConstants, IDirectoryFactory {

  /**
   * The "//" root is tested before the dot test, because "//" has no dot and would otherwise
   * become a high level qualifier directory. Null names and names of other drivers give null, so
   * another factory can try them.
   */
  public IDirectory getDirectory(String dirName) {
    if (!FileFactory.isDataSetName(dirName)) return null;
    if (dirName.equals(OS390_PREFIX)) return new RootDirectory();
    if (dirName.indexOf('.') < 0) return new HlqDirectory(dirName);
    return new PdsDirectory(dirName);
  }

  /**
   * Only the base directory decides whether this factory applies; the combined name then goes
   * through the one-argument form and its checks.
   */
  public IDirectory getDirectory(String baseDir, String dirName) {
    if (!FileFactory.isDataSetName(baseDir)) return null;
    return getDirectory(DataSetName.combineDirAndFileNames(baseDir, dirName, false));
  }
}
