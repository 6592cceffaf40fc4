package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.json;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;

/**
 * Writes the String "value" field in double quotes, with backslashes, quotes and line breaks escaped.
 */
public class JSONString extends JSON {

	public JSONString() {
		super();
		className = "JSONString";
	}

	@Override
	void printString()  {
		try {
			String valueOf = String.valueOf(MATHelper.resolveValueString(obj, "value"));
			valueOf = valueOf.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
			printout("\"" + valueOf + "\"" , "");
		} catch (SnapshotException e) {
			 e.printStackTrace();
		}
	}

}
