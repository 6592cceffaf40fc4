/*
 * Reads a byte array reached through the classNamesRef path and attribute attr of an owner object.
 * It returns the bytes as trimmed text. The third constructor also sets the raw-request flag.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;

public class BISearchRefBytes  extends BISearchRule{

	public BISearchRefBytes(ISnapshot snapshot, String componentName,
			List<String> classNames, List<String> classNamesRef, String attr) {
		super(snapshot, componentName, classNames, classNamesRef, attr);
	}
	
	public BISearchRefBytes(ISnapshot snapshot, String componentName,
			List<String> classNames, List<String> classNamesRef, List<String> attrs) {
		super(snapshot, componentName, classNames, classNamesRef, attrs);
	}

	public BISearchRefBytes(ISnapshot snapshot, String componentName,
			List<String> classNames, List<String> classNamesRef, String attr,
			boolean isRawRequest) {
		super(snapshot, componentName, classNames, classNamesRef, attr);
		this.setIsRawReqest(isRawRequest);
	}

	@Override
	protected String resolvObjectAsString(IObject ownerObject,
			List<String> classNamesRef, String attr) {
		byte[] result = null;
		try {
			result = MATHelper.resolveValueRefBytes(ownerObject, classNamesRef, attr);
		} catch (SnapshotException e) {
			e.printStackTrace();
		}
		// A missing array or a snapshot failure yields an empty string rather than null.
		if (result == null) return "";
		
		// new String(byte[]) decodes with the platform default charset; trim then removes leading
		// and trailing whitespace and control characters.
		return new String(result).trim();
	}
}
