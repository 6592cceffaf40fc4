/*
 * Names SpdGroupBase objects in a heap snapshot by reading their myValue field and passing that
 * object to PMISpdDataImpl.getName, whose result becomes the displayed name.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.resolver.pmi;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ws.pmi.server.data.SpdGroupBase")
public class PMISpdAggregate implements  IClassSpecificNameResolver {

	public static IObject getValue(IObject obj) {
		try {
			return (IObject) obj.resolveValue("myValue");
		} catch (SnapshotException e) {
			e.printStackTrace();
			// A failed lookup is printed and yields null, which resolve passes unchanged to
			// getName.
			return null;
		}
	}

	public String resolve(IObject thisObj) {
		IObject parent = getValue(thisObj);
		return PMISpdDataImpl.getName(parent);
	}

		
}
