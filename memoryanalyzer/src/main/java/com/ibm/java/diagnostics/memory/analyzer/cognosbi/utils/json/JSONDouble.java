/*
 * Writes the double "value" field through String.valueOf, so 1 prints as 1.0. A SnapshotException
 * prints its trace and appends nothing.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.json;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;

public class JSONDouble extends JSON {

	public JSONDouble() {
		super();
		className = "JSONDouble";
	}

	@Override
	void printString()  {
		try {
			String valueOf = String.valueOf(MATHelper.resolveValueDouble(obj, "value"));
			printout(valueOf, "");
		} catch (SnapshotException e) {
			 e.printStackTrace();
		}
	}

}
