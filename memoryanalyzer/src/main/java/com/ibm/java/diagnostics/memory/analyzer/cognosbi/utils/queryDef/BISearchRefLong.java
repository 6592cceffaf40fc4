/*
 * Reads a long reached through the classNamesRef path and attribute attr of an owner object and
 * returns it as decimal text. The second constructor turns on the additional-search flag through
 * setDoAdditionalSearch.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;

public class BISearchRefLong extends BISearchRule {

	public BISearchRefLong(ISnapshot snapshot, String componentName,
			List<String> classNames, List<String> classNamesRef, String attr) {
		super(snapshot, componentName, classNames, classNamesRef, attr);
	}
	
	/**
	 * search multiple long values
	 */
	public BISearchRefLong(ISnapshot snapshot, String componentName,
			List<String> classNames, List<String> classNamesRef,  String attr,
			boolean searchNext) {
		super(snapshot, componentName, classNames, classNamesRef, attr);
		this.setDoAdditionalSearch(searchNext);
	}

	@Override
	protected String resolvObjectAsString(IObject ownerObject,
			List<String> classNamesRef, String attr) {
		long result = 0;
		try {
			result = MATHelper.resolveValueRefLong(ownerObject, classNamesRef, attr);
		} catch (SnapshotException e) {
			e.printStackTrace();
		}
		// A value of 0, whether stored or left over after a snapshot failure, is reported as null.
		// For example, 1500 becomes "1500".
		if (result == 0)
			return null;
		else
			return String.valueOf(result);
	}
}
