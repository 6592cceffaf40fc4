/*
 * Reads a string reached through the classNamesRef path and attribute attr of an owner object. The
 * second constructor forwards the nesting level and the frame-skipping flag to the base class.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;

public class BISearchRefString extends BISearchRule{

	public BISearchRefString(ISnapshot snapshot, String componentName,
			List<String> classNames, List<String> classNamesRef, String attr) {
		super(snapshot, componentName, classNames, classNamesRef, attr);
	}
	
	public BISearchRefString(ISnapshot snapshot, String componentName,
			List<String> classNames, List<String> classNamesRef, String attr, int nestedObject, boolean skipNoneCognosFrame) {
		super(snapshot, componentName, classNames, classNamesRef, attr, nestedObject, skipNoneCognosFrame);
	}

	@Override
	protected String resolvObjectAsString(IObject ownerObject,
			List<String> classNamesRef, String attr) {
		String result = null;
		try {
			result = MATHelper.resolveValueRefString(ownerObject, classNamesRef, attr);
		} catch (SnapshotException e) {
			// On a snapshot failure the stack trace is printed and the method returns null, just
			// as when no string was found.
			e.printStackTrace();
		}
		return result;
	}

}
