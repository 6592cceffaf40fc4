/* Stand-in for the J9 DDR node.js support (not served by any registry): functions and their shared
 * information. */
package com.ibm.j9ddr.v8;

import com.ibm.j9ddr.CorruptDataException;

public class Functions {
	protected Functions() {
	}

	public static <T extends V8Pointer> T shared(V8Pointer function) throws CorruptDataException {
		if (!Objects.IsJSFunction(function)) {
			throw new CorruptDataException("Expected JSFunction here");
		}
		return function.as(Kind.SHARED_FUNCTION_INFO, function.field(Layout.JSFunction.kSharedFunctionInfoOffset));
	}

	public static <T extends V8Pointer> T Name(V8Pointer shared) throws CorruptDataException {
		return shared.as(Kind.STRING, shared.field(Layout.SharedFunctionInfo.kNameOffset));
	}

	/** The name, or the name inferred from where the function was assigned when it has none. */
	public static <T extends V8Pointer> T DebugName(V8Pointer shared) throws CorruptDataException {
		T name = Name(shared);
		if (Objects.isString(name) && Strings.length(name) > 0) {
			return name;
		}
		return shared.as(Kind.STRING, shared.field(Layout.SharedFunctionInfo.kInferredNameOffset));
	}

	public static <T extends V8Pointer> T script(V8Pointer shared) throws CorruptDataException {
		return shared.as(Kind.SCRIPT, shared.field(Layout.SharedFunctionInfo.kScriptOffset));
	}

	public static int start_position(V8Pointer shared) throws CorruptDataException {
		return Smis.ToInt(Smis.READ_FIELD(shared, Layout.SharedFunctionInfo.kStartPositionOffset));
	}

	public static int end_position(V8Pointer shared) throws CorruptDataException {
		return Smis.ToInt(Smis.READ_FIELD(shared, Layout.SharedFunctionInfo.kEndPositionOffset));
	}

	public static int formal_parameter_count(V8Pointer shared) throws CorruptDataException {
		return Smis.ToInt(Smis.READ_FIELD(shared, Layout.SharedFunctionInfo.kFormalParameterCountOffset));
	}

	/** The function's text in its script's source, or null if it has no script. */
	public static String GetSourceCode(V8Pointer shared) throws CorruptDataException {
		V8Pointer script = script(shared);
		if (!Objects.IsScript(script)) {
			return null;
		}
		String source = Scripts.source(script);
		int start = Math.max(0, Math.min(start_position(shared), source.length()));
		int end = Math.max(start, Math.min(end_position(shared), source.length()));
		return source.substring(start, end);
	}

	public static Strings.StringResult getFullSource(V8Pointer shared) throws CorruptDataException {
		Strings.StringResult result = new Strings.StringResult();
		String source = GetSourceCode(shared);
		if (source == null) {
			result.appendLog("No script for the function at " + shared.getHexAddress());
		} else {
			result.appendData(source);
		}
		return result;
	}
}
