package com.ibm.java.diagnostics.memory.analyzer.was.resolver.pmi;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

/**
 * Implements a name resolver class for IBM WebSphere Application Server PMI
 * {@link com.ibm.ws.pmi.server.data.SpdGroupBase} classes.
 * 
 */
@Subject("com.ibm.ws.pmi.server.data.SpdGroupBase")
public class PMISpdGroupBase implements IClassSpecificNameResolver
{
  /**
   * Returns myValue from SpdGroupBase. Most likely SpdDataImpl.
   * 
   * @return the myValue object
   */
  public static IObject getMyValue (IObject object)
  {
    IObject s = null;

    try
    {
      // Yields null on a read failure, because the exception is only printed.
      s = (IObject) object.resolveValue("myValue");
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
    // Passes myValue to PMISpdDataImpl, which resolves that object's stat field.
    IObject myValue = getMyValue(object);
    if (myValue == null)
    {
      return null;
    }
    return PMISpdDataImpl.getName(myValue);
  }
}
