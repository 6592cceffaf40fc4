/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node10.helpers;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node10.stackwalker.FrameType;
import com.ibm.j9ddr.node10.stackwalker.State;
import com.ibm.j9ddr.v8.Frames;

public class StackFrame {
	public static FrameType ComputeType(IsolatePointer isolate, State state) throws CorruptDataException {
		return FrameType.valueOf(Frames.typeName(isolate, state.fp.getAddress()));
	}
}
