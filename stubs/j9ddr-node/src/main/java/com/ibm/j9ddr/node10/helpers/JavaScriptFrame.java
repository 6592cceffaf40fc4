/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node10.helpers;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.ObjectPointer;
import com.ibm.j9ddr.node10.stackwalker.State;
import com.ibm.j9ddr.v8.Frames;

public class JavaScriptFrame {
	public static boolean isConstructor(State state) throws CorruptDataException {
		return Frames.isConstructor(state.fp, state.fp.getAddress());
	}

	public static ObjectPointer function_slot_object(State state) throws CorruptDataException {
		return Frames.function_slot_object(state.fp, state.fp.getAddress());
	}

	public static int getArgumentsLength(State state) throws CorruptDataException {
		return Frames.getArgumentsLength(state.fp, state.fp.getAddress());
	}

	public static ObjectPointer GetParameter(State state, int index) throws CorruptDataException {
		return Frames.GetParameter(state.fp, state.fp.getAddress(), index);
	}
}
