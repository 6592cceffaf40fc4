/*
 * Writes the boolean "value" field as true or false. A SnapshotException prints its trace and
 * leaves the buffer unchanged, because it is thrown before printout.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.json;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;

public class JSONBoolean extends JSON {

	public JSONBoolean() {
		super();
		className = "JSONObject";
	}

	@Override
	void printString()  {
		try {
			String valueOf = String.valueOf(MATHelper.resolveValueBool(obj, "value"));
			printout(valueOf, "");
		} catch (SnapshotException e) {
			 e.printStackTrace();
		}
	}

}
