package com.ibm.java.diagnostics.memory.analyzer.was.resolver.liberty;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

/**
 * Implements a name resolver class for IBM WebSphere Application Server Liberty and Libery-Z
 * Profile {@link com.ibm.ws.classloading.internal.AppClassLoader} classes.
 * 
 */
@Subject("com.ibm.ws.classloading.internal.AppClassLoader")
public class AppClassLoader implements IClassSpecificNameResolver
{
  /** {@inheritDoc}  */
  public String resolve (IObject object)
  {
    try
    {
      // The path is dotted, so this reads the id field of the id object held in the loader's
      // config field.
      return MATHelper.resolveValueString(object, "config.id.id");
    }
    catch (SnapshotException se)
    {
      // The exception goes to MATHelper; null is returned only so the method compiles if
      // raiseException returns normally.
      MATHelper.raiseException(se);
      return null;
    }
  }
}
