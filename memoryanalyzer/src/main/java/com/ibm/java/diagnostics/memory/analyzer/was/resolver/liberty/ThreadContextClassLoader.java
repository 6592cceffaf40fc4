package com.ibm.java.diagnostics.memory.analyzer.was.resolver.liberty;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

/**
 * Implements a name resolver class for IBM WebSphere Application Server Liberty and Libery-Z
 * Profile {@link com.ibm.ws.classloading.internal.ThreadContextClassLoader} classes.
 * 
 */
@Subject("com.ibm.ws.classloading.internal.ThreadContextClassLoader")
public class ThreadContextClassLoader implements IClassSpecificNameResolver
{
  /** {@inheritDoc}  */
  public String resolve (IObject object)
  {
    try
    {
      // Uses the loader's key field, read through MATHelper as a string, as its display name.
      return MATHelper.resolveValueString(object, "key");
    }
    catch (SnapshotException se)
    {
      // Failures are handed to MATHelper; null is the fallback if raiseException does not throw.
      MATHelper.raiseException(se);
      return null;
    }
  }
}
