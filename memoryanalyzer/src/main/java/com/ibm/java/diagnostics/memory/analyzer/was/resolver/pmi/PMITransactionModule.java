package com.ibm.java.diagnostics.memory.analyzer.was.resolver.pmi;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

/**
 * Implements a name resolver class for IBM WebSphere Application Server PMI
 * {@link com.ibm.ws.pmi.server.modules.TransactionModule} classes.
 * 
 */
@Subject("com.ibm.ws.pmi.server.modules.TransactionModule")
public class PMITransactionModule implements IClassSpecificNameResolver
{
  /**
   * Return the name from name field.
   * 
   * @param object
   * @return the name, or null if it is not set
   */
  public static String getName (IObject object)
  {
    // Stays null when the name field is unset or unreadable.
    String s = null;

    try
    {
      // Names the module by the class-specific name of its name field.
      IObject name = (IObject) object.resolveValue("name");
      if (name != null)
        s = name.getClassSpecificName();
    }
    catch (SnapshotException se)
    {
      se.printStackTrace();
    }

    return s;
  }

  /** {@inheritDoc}  */
  public String resolve (IObject object)
  {
    return PMITransactionModule.getName(object);
  }
}
