package com.ibm.java.diagnostics.memory.analyzer.was.resolver.pmi;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

/**
 * Implements a name resolver class for IBM WebSphere Application Server PMI
 * {@link com.ibm.ws.pmi.factory.StatsGroupImpl} classes.
 * 
 */
@Subject("com.ibm.ws.pmi.factory.StatsGroupImpl")
public class PMIStatsGroupImpl implements IClassSpecificNameResolver
{
  /**
   * Returns the group name from StatsGroupImpl.
   * 
   * @return the group name, or null if it is not set
   */
  public static String getName (IObject object)
  {
    // Stays null when _cGroupName is unset or unreadable.
    String s = null;

    try
    {
      // Names the group by the class-specific name of its _cGroupName field.
      IObject groupName = (IObject) object.resolveValue("_cGroupName");
      if (groupName != null)
        s = groupName.getClassSpecificName();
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
    return PMIStatsGroupImpl.getName(object);
  }
}
