package com.ibm.java.diagnostics.memory.analyzer.was.resolver.pmi;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

/**
 * Implements a name resolver class for IBM WebSphere Application Server PMI
 * {@link com.ibm.ws.pmi.factory.StatsInstanceImpl} classes.
 * 
 */
@Subject("com.ibm.ws.pmi.factory.StatsInstanceImpl")
public class PMIStatsInstanceImpl implements IClassSpecificNameResolver
{
  /**
   * Returns the Instance name from StatsInstanceImpl.
   * 
   * @return the instance name, or null if it is not set
   */
  public static String getName (IObject object)
  {
    // Stays null when _cInstanceName is unset or unreadable.
    String s = null;

    try
    {
      // Names the instance by the class-specific name of its _cInstanceName field.
      IObject instanceName = (IObject) object.resolveValue("_cInstanceName");
      if (instanceName != null)
        s = instanceName.getClassSpecificName();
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
    return PMIStatsInstanceImpl.getName(object);
  }
}
