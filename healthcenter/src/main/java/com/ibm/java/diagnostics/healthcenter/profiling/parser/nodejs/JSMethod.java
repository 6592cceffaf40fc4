/*
 * Represents a JavaScript function from a profile as a Method with three precomputed display
 * names. The short name adds "()" unless the function is synthetic or anonymous. The medium and
 * full names also add the script and line: the file name alone in the medium name, the whole path
 * in the full name. Identity rests on the numeric id: equals compares ids, also through MethodNode
 * wrappers, and hashCode is derived from the id.
 */
package com.ibm.java.diagnostics.healthcenter.profiling.parser.nodejs;

import com.ibm.java.diagnostics.common.datamodel.impl.data.Method;
import com.ibm.java.diagnostics.common.datamodel.impl.data.MethodNode;

import java.io.File;

public class JSMethod implements Method{	
	
	private final static String[] SYNTHETIC_METHODS = {"(root)", "(garbage collector)", "(program)"};
	
	private final long numericId;
	private String stringId = null;
	private final String shortName;
	private final String mediumName;
 	private final String fullName;
 
	public JSMethod(long id, String script, String function, int lineNumber) {
		numericId = id;
		// For example "foo" becomes "foo()", while "(program)" and "(anonymous function)" stay as
		// they are.
		shortName = isSynthetic(function) ? function : isAnonymous(function) ? function :  function + "()";
		String shortScript = isBlank(script) ? "" : new File (script).getName();
		mediumName = shortName + (isBlank(script) ? "" : (" (" + shortScript + ":" + lineNumber + ")"));
		fullName = shortName + (isBlank(script) ? "" : (" (" + script + ":" + lineNumber + ")"));
	}

	@Override
	public String getUniqueId() {
		// The hex form is built on first use and cached, for example id 255 gives "ff".
		if (stringId == null){
			stringId = Long.toHexString(numericId);
		}
		return stringId;
	}

	@Override
	public long getUniqueIdAsNumber() {
		return numericId;
	}

	@Override
	public boolean isNameKnown() {
		return true;
	}

	@Override
	public String getName() {
		return fullName;
	}
	
	/**
	 * Picks the longest form that fits the limit, but falls back to the short name even when that
	 * name is longer than the limit.
	 */
	public String getName(int limit) {
		if(fullName.length() <= limit) {
			return fullName;
		} else if(mediumName.length() <= limit) {
			return mediumName;
		} else {
			return shortName;
		}
	}

	@Override
	public String getShortName() {
		return shortName;
	}


	public String getMethodName() {
		return fullName;
	}


	public String getName(boolean showPackageName, boolean showClassName, boolean showParameters) {
		// showParameters has no effect; the short name is used only when both package and class
		// are hidden.
		return !showPackageName && !showClassName ? shortName : mediumName;
	}

	private static boolean isBlank(String s) {
		return s == null || "".equals(s.trim()) ? true : false;
	}
	
	private static boolean isAnonymous(String s) {
		return "(anonymous function)".equals(s) ? true : false;
	}
	
	private static boolean isSynthetic(String s) {
		for(String synthetic : SYNTHETIC_METHODS) {
			if(synthetic.equals(s)) return true;
		}
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj){
			return true;
		}else if(obj instanceof JSMethod){
			JSMethod method = (JSMethod) obj;
			if(numericId == method.numericId)
				return true;
		}else if(obj instanceof MethodNode){
			Method method = ((MethodNode) obj).getMethod();
			if (this.equals(method)){
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// The cast keeps the low 32 bits of the id, so equal ids always give equal hashes.
		return (int)numericId;
	}

}
