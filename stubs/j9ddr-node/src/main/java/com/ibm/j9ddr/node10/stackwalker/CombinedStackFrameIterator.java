/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node10.stackwalker;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.osthread.IOSThread;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.v8.Frames;

/** Walks a thread's native frames together with the V8 frames they lead to. */
public class CombinedStackFrameIterator extends StackFrameIterator {
	public CombinedStackFrameIterator(IsolatePointer isolate, IOSThread thread) throws CorruptDataException {
		super(isolate, new Frames.Walk(isolate, thread));
	}
}
