/*
 * Reads an int reached through the classNamesRef path and attribute attr of an owner object and
 * returns it as decimal text.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;

public class BISearchRefInt extends BISearchRule{

	public BISearchRefInt(ISnapshot snapshot, String componentName,
			List<String> classNames, List<String> classNamesRef, String attr) {
		super(snapshot, componentName, classNames, classNamesRef, attr);
	}

	@Override
	protected String resolvObjectAsString(IObject ownerObject,
			List<String> classNamesRef, String attr) {
		int result = 0;
		try {
			result = MATHelper.resolveValueRefInt(ownerObject, classNamesRef, attr);
		} catch (SnapshotException e) {
			e.printStackTrace();
		}
		// Zero doubles as the "not found" marker. A stored 0 and a snapshot failure both return
		// null, while for example 42 returns "42".
		if (result == 0)
			return null;
		else
			return String.valueOf(result);
	}

}
