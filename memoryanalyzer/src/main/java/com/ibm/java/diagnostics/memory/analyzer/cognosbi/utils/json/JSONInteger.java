/*
 * Writes the int "value" field in decimal through String.valueOf. A SnapshotException prints its
 * trace and appends nothing.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.json;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;

public class JSONInteger extends JSON {

	public JSONInteger() {
		super();
		className = "JSONInteger";
	}

	@Override
	void printString()  {
		try {
			String valueOf = String.valueOf(MATHelper.resolveValueInt(obj, "value"));
			printout(valueOf, "");
		} catch (SnapshotException e) {
			  e.printStackTrace();
		}
	}

}
