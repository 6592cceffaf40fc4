/*
 * Names each com.example.MyClass object in the snapshot views by the class-specific name of the
 * object held in its nameField field, or gives no name when that field is null.
 */
package com.ibm.java.diagnostics.memory.analyzer.maximo.resolvers;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.example.MyClass")
public class MyClassNameResolver implements IClassSpecificNameResolver {

  public String resolve(IObject object) {
    
    try {
      //Resolve the object's name field
      IObject name = (IObject) object.resolveValue("nameField");
      
      //Show the name field's own class-specific name
      return (name == null ? null : name.getClassSpecificName());
      
    } catch (Throwable t) {
      // Any failure is passed to MATHelper along with this resolver's class name, and the object
      // is left unnamed.
      MATHelper.raiseException(t, this.getClass().getCanonicalName());
      return null;
    }
  }
}
