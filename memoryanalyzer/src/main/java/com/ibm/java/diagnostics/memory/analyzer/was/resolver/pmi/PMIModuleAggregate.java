package com.ibm.java.diagnostics.memory.analyzer.was.resolver.pmi;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

/**
 * Implements a name resolver class for IBM WebSphere Application Server PMI
 * {@link com.ibm.ws.pmi.server.ModuleAggregate} classes.
 * 
 */
@Subject("com.ibm.ws.pmi.server.ModuleAggregate")
public class PMIModuleAggregate implements IClassSpecificNameResolver
{
  /**
   * Return the name from name field.
   * 
   * @param object
   * @return the name, or null if it is not set
   */
  public static String getName (IObject object)
  {
    // Stays null when the name field is null or the read fails, so the object shows no name.
    String s = null;

    try
    {
      IObject name = (IObject) object.resolveValue("name");
      if (name != null)
        s = name.getClassSpecificName();
    }
    catch (SnapshotException se)
    {
      // A read failure is only printed; the caller gets null rather than an exception.
      se.printStackTrace();
    }

    return s;
  }

  /**
   * Return the data table from Module Aggregate.
   * 
   * @param i
   * @return the values of the data table
   */
  public static IObject[] getDataTableValues (IObject i)
  {
    IObject[] objectArray = null;
    IObject tm = null;

    try
    {
      // Finds the TreeMap held under dataTable, then takes its values.
      tm = MATHelper.findChild(i, "dataTable", "java.util.TreeMap");

      objectArray = MATHelper.getValuesFromTreeMap(tm);
    }
    catch (SnapshotException se)
    {
      // On failure objectArray stays null, so callers must check for null before iterating.
      se.printStackTrace();
    }

    return objectArray;
  }

  /** {@inheritDoc}  */
  public String resolve (IObject object)
  {
    // Delegates to getName, so the label is the class-specific name of the name field.
    return PMIModuleAggregate.getName(object);
  }
}
