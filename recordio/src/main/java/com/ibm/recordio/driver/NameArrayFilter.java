package com.ibm.recordio.driver;

import com.ibm.recordio.IDirectory;
import com.ibm.recordio.INameArrayFilter;

import java.util.Vector;

/**
 * Selects either the subdirectories or the files of a directory. A directory that implements
 * {@link INameArrayFilterCallback} selects them itself; otherwise each listed name is a
 * directory when the configured driver finds a directory of that name there.
 */
public class NameArrayFilter implements INameArrayFilter
{
  private final boolean _isDirectoryOnly;

  /**
   * @param isDirectoryOnly true to select directories, false to select files
   */
  public NameArrayFilter (boolean isDirectoryOnly)
  {
    _isDirectoryOnly = isDirectoryOnly;
  }

  public String[] select (IDirectory dir)
  {
    // The directory's own answer is returned without checking each name.
    if (dir instanceof INameArrayFilterCallback) {
      INameArrayFilterCallback callback = (INameArrayFilterCallback) dir;
      return _isDirectoryOnly ? callback.selectDirectories () : callback.selectFiles ();
    }
    final String[] names = dir.list ();
    final String base = dir.getAbsolutePath ();
    final Vector selected = new Vector ();
    // An empty listing gives an empty result.
    for (int i = 0; i < names.length; i++) {
      // Any name that is not an existing directory counts as a file, including one removed since
      // listing.
      boolean isDirectory = Configuration.getDirectory (base, names[i]).exists ();
      if (isDirectory == _isDirectoryOnly) {
        selected.addElement (names[i]);
      }
    }
    // The result keeps the order of the listing.
    final String[] result = new String[selected.size ()];
    selected.copyInto (result);
    return result;
  }
}
