package com.ibm.java.diagnostics.memory.analyzer.was.resolver.liberty;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

/**
 * Implements a name resolver class for IBM WebSphere Application Server Liberty and Libery-Z
 * Profile {@link com.ibm.ws.classloading.internal.GatewayClassLoader} classes.
 * 
 */
@Subject("com.ibm.ws.classloading.internal.GatewayClassLoader")
public class GatewayClassLoader implements IClassSpecificNameResolver
{
  /** {@inheritDoc}  */
  public String resolve (IObject object)
  {
    try
    {
      // Resolves the dotted path config.appName, so the loader is labelled with the application
      // name held in its config object.
      return MATHelper.resolveValueString(object, "config.appName");
    }
    catch (SnapshotException se)
    {
      // MATHelper reports the exception; the null return covers the case where raiseException
      // returns instead of throwing.
      MATHelper.raiseException(se);
      return null;
    }
  }
}
