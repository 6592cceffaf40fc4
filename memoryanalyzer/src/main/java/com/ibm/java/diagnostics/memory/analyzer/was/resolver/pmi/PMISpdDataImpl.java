package com.ibm.java.diagnostics.memory.analyzer.was.resolver.pmi;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

/**
 * Implements a name resolver class for IBM WebSphere Application Server PMI
 * {@link com.ibm.ws.pmi.server.data.SpdDataImpl} classes.
 * 
 */
@Subject("com.ibm.ws.pmi.server.data.SpdDataImpl")
public class PMISpdDataImpl implements IClassSpecificNameResolver
{
  /**
   * Returns the name of the stat from SpdDataImpl.
   * 
   * @return the stat name, or null if there is no stat
   */
  public static String getName (IObject object)
  {
    // Returns null when stat is null, and also when it could not be read.
    IObject s = getStat(object);

    if (s != null)
      return s.getClassSpecificName();
    else
      return null;
  }

  public static IObject getStat (IObject object)
  {
    IObject s = null;

    try
    {
      // Yields null on a read failure, because the exception is only printed.
      s = (IObject) object.resolveValue("stat");
    }
    catch (SnapshotException e)
    {
      e.printStackTrace();
    }

    return s;
  }

  /** {@inheritDoc}  */
  public String resolve (IObject object)
  {
    return PMISpdDataImpl.getName(object);
  }
}
