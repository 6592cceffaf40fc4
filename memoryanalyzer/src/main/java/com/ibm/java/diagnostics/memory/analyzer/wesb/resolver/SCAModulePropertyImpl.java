/*
 * Supplies the Memory Analyzer label for heap objects of the class named in @Subject. It reads the
 * object's "name" and "value" fields through MATHelper and joins them into one string. The label
 * is empty when either field is missing or the snapshot read throws.
 */
package com.ibm.java.diagnostics.memory.analyzer.wesb.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ws.sibx.admin.runtime.moduleprops.SCAModulePropertyImpl") 
public class SCAModulePropertyImpl implements IClassSpecificNameResolver {

	@Override
	public String resolve(IObject object) {
		try {
			String name = MATHelper.resolveValueString(object,"name");
			String value = MATHelper.resolveValueString(object,"value");
				
			// Both parts must be present and non-empty. For name "timeout" and value "30", the
			// label is timeout(30).
			if (name == null || name.equals("") || value == null || value.equals("")) {
				return "";
			} else {
				return name + "(" + value + ")";
			}
		
		} catch (SnapshotException e) {
			// A failed snapshot read yields an empty label instead of propagating, so one
			// unreadable object does not break labelling of the rest.
			return "";
		} 
	}		
}
