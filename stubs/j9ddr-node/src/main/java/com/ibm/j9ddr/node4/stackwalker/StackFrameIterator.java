/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node4.stackwalker;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node4.helpers.Isolate;
import com.ibm.j9ddr.node4.helpers.StackFrame;
import com.ibm.j9ddr.node4.pointer.Address;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.v8.Frames;
import com.ibm.j9ddr.v8.Mem;


/** Walks V8 frames along the frame pointers. */
public class StackFrameIterator {
	protected final IsolatePointer isolate;
	protected final Frames.Walk walk;

	/** From the last exit from JavaScript to C++ of the isolate. */
	public StackFrameIterator(IsolatePointer isolate) throws CorruptDataException {
		this.isolate = isolate;
		long fp = Isolate.c_entry_fp(isolate.thread_local_top_()).getAddress();
		this.walk = new Frames.Walk(fp, fp, Mem.ptr(isolate.thread_local_top_().getAddress() + 8));
	}

	public StackFrameIterator(IsolatePointer isolate, State state) {
		this.isolate = isolate;
		this.walk = new Frames.Walk(state.fp.getAddress(), state.sp.getAddress(), state.pc.getAddress());
	}

	protected StackFrameIterator(IsolatePointer isolate, Frames.Walk walk) {
		this.isolate = isolate;
		this.walk = walk;
	}

	public boolean done() {
		return walk.done();
	}

	public void advance() throws CorruptDataException {
		walk.advance();
	}

	public State getState() {
		State state = new State();
		state.fp = new Address(walk.fp);
		state.sp = new Address(walk.sp);
		state.pc = new Address(walk.pc);
		return state;
	}

	public FrameType getFrame() throws CorruptDataException {
		return StackFrame.ComputeType(isolate, getState());
	}
}
