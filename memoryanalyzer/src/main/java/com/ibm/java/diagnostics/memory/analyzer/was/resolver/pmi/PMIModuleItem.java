package com.ibm.java.diagnostics.memory.analyzer.was.resolver.pmi;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

/**
 * Implements a name resolver class for IBM WebSphere Application Server PMI
 * {@link com.ibm.ws.pmi.server.ModuleItem} classes.
 * 
 */
@Subject("com.ibm.ws.pmi.server.ModuleItem")
public class PMIModuleItem implements IClassSpecificNameResolver
{
  /**
   * Returns the name of the instance from ModuleItem.
   * 
   * @return the instance name, or null if it is not set
   */
  public String resolve (IObject object)
  {
    // Stays null if instance is null or cannot be read.
    String s = null;

    try
    {
      // The label comes from the resolved name of the referenced instance object, not from this
      // object.
      IObject instance = (IObject) object.resolveValue("instance");
      if (instance != null)
        s = instance.getClassSpecificName();
    }
    catch (SnapshotException se)
    {
      se.printStackTrace();
    }

    return s;
  }
}
