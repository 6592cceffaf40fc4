/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node12.pointer;

import com.ibm.j9ddr.node12.pointer.generated.v8.internal.CodePointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.FixedArrayPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.HeapPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.JSFunctionPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.JSObjectPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.MapPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.ScriptPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.SharedFunctionInfoPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.StringPointer;
import com.ibm.j9ddr.v8.Kind;
import com.ibm.j9ddr.v8.V8Pointer;

/** Base of this version's pointers: the shared reader makes pointers of this version's classes. */
public abstract class AbstractPointer extends V8Pointer {

	protected AbstractPointer(long address) {
		super(address);
	}

	protected V8Pointer make(Kind kind, long address) {
		switch (kind) {
		case HEAP_OBJECT:
			return HeapObjectPointer.cast(address);
		case FIXED_ARRAY:
			return FixedArrayPointer.cast(address);
		case STRING:
			return StringPointer.cast(address);
		case MAP:
			return MapPointer.cast(address);
		case JS_OBJECT:
			return JSObjectPointer.cast(address);
		case JS_FUNCTION:
			return JSFunctionPointer.cast(address);
		case SHARED_FUNCTION_INFO:
			return SharedFunctionInfoPointer.cast(address);
		case SCRIPT:
			return ScriptPointer.cast(address);
		case CODE:
			return CodePointer.cast(address);
		case ISOLATE:
			return IsolatePointer.cast(address);
		case HEAP:
			return HeapPointer.cast(address);
		default:
			return com.ibm.j9ddr.node12.pointer.generated.v8.internal.ObjectPointer.cast(address);
		}
	}
}
