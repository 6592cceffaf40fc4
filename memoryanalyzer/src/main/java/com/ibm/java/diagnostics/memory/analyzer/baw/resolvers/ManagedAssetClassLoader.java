/*
 * Names a workflow asset class loader in snapshot views by its parent loader's class specific
 * name, or null when there is no parent; any failure is passed to MATHelper and yields null.
 */
package com.ibm.java.diagnostics.memory.analyzer.baw.resolvers;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.lombardisoftware.server.core.ManagedAssetClassLoader")
public class ManagedAssetClassLoader implements IClassSpecificNameResolver {

	public String resolve(IObject obj) {
		try {
			IObject parent = (IObject)obj.resolveValue("parent");
			if (parent == null)
				return null;
			return parent.getClassSpecificName();
		} catch (Throwable e) {
			MATHelper.raiseException(e, getClass().getCanonicalName());
			return null;
		}
	}
}
