package com.ibm.java.diagnostics.memory.analyzer.was.resolver.osgi;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

/**
 * Implements a name resolver class for IBM WebSphere Application Server Liberty and Libery-Z
 * Profile {@link org.eclipse.osgi.internal.framework.EquinoxBundle} classes.
 * 
 */
@Subject("org.eclipse.osgi.internal.framework.EquinoxBundle")
public class EquinoxBundle implements IClassSpecificNameResolver
{
  /** {@inheritDoc}  */
  public String resolve (IObject object)
  {
    try
    {
      // Resolves the dotted path module.location, so the bundle is labelled with its location.
      return MATHelper.resolveValueString(object, "module.location");
    }
    catch (SnapshotException se)
    {
      // MATHelper reports the exception; the null return exists only for the case where
      // raiseException returns.
      MATHelper.raiseException(se);
      return null;
    }
  }
}
