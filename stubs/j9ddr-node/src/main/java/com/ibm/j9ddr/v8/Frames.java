/* Stand-in for the J9 DDR node.js support (not served by any registry): V8 stack frames. A frame pointer
 * fp holds the caller's fp at +0 and the return address at +8; at fp-8 a typed frame has its marker (an
 * SMI, see Layout) and a JavaScript frame its context, with its function at fp-16 and its parameters
 * above the return address. */
package com.ibm.j9ddr.v8;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.osthread.IOSStackFrame;
import com.ibm.j9ddr.corereaders.osthread.IOSThread;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Frames {
	private static final String[] MARKERS = { "NONE", "ENTRY", "ENTRY_CONSTRUCT", "EXIT", "OPTIMIZED", "INTERNAL",
			"CONSTRUCT", "ARGUMENTS_ADAPTOR" };

	protected Frames() {
	}

	/** The name of the frame type of the frame at fp ("NONE" if it is no V8 frame). */
	public static String typeName(V8Pointer any, long fp) throws CorruptDataException {
		if (fp == 0) {
			return "NONE";
		}
		long marker = Mem.ptr(fp - 8);
		if ((marker & 1) == 0) {
			int value = (int) (marker >> 32);
			return value > 0 && value < MARKERS.length ? MARKERS[value] : "NONE";
		}
		V8Pointer function = any.as(Kind.OBJECT, Mem.ptr(fp - 16));
		return Objects.IsJSFunction(function) ? "JAVA_SCRIPT" : "NONE";
	}

	public static <T extends V8Pointer> T function_slot_object(V8Pointer any, long fp) throws CorruptDataException {
		return any.as(Kind.OBJECT, Mem.ptr(fp - 16));
	}

	public static int getArgumentsLength(V8Pointer any, long fp) throws CorruptDataException {
		return Functions.formal_parameter_count(Functions.shared(function_slot_object(any, fp)));
	}

	public static <T extends V8Pointer> T GetParameter(V8Pointer any, long fp, int index) throws CorruptDataException {
		int count = getArgumentsLength(any, fp);
		return any.as(Kind.OBJECT, Mem.ptr(fp + 16 + (count - 1 - index) * Layout.kPointerSize));
	}

	/** True if the caller's frame is a construct frame. */
	public static boolean isConstructor(V8Pointer any, long fp) throws CorruptDataException {
		return "CONSTRUCT".equals(typeName(any, Mem.ptr(fp)));
	}

	/** A walk along the frame pointers: fp, sp and pc of the current frame. */
	public static class Walk {
		public long fp, sp, pc;
		private final List<long[]> frames;
		private int index = 0;

		/** Walks the V8 frames from fp on. */
		public Walk(long fp, long sp, long pc) {
			this.frames = null;
			this.fp = fp;
			this.sp = sp;
			this.pc = pc;
		}

		/** Walks the native frames of a thread, with the V8 frames that each one leads to. */
		public Walk(V8Pointer any, IOSThread thread) throws CorruptDataException {
			frames = new ArrayList<long[]>();
			Set<Long> seen = new HashSet<Long>();
			for (IOSStackFrame frame : thread.getStackFrames()) {
				long fp = frame.getBasePointer();
				if (seen.add(fp)) {
					frames.add(new long[] { fp, frame.getStackPointer(), frame.getInstructionPointer() });
				}
				try {
					for (Walk chain = new Walk(fp, frame.getStackPointer(), frame.getInstructionPointer()); !chain.done()
							&& !"NONE".equals(typeName(any, chain.fp)); chain.advance()) {
						if (seen.add(chain.fp)) {
							frames.add(new long[] { chain.fp, chain.sp, chain.pc });
						}
					}
				} catch (CorruptDataException e) {
					// a native frame that leads to no readable V8 frames
				}
			}
			set();
		}

		private void set() {
			if (index < frames.size()) {
				fp = frames.get(index)[0];
				sp = frames.get(index)[1];
				pc = frames.get(index)[2];
			} else {
				fp = 0;
			}
		}

		public boolean done() {
			return frames == null ? fp == 0 : index >= frames.size();
		}

		public void advance() throws CorruptDataException {
			if (frames != null) {
				index++;
				set();
				return;
			}
			if (fp == 0) {
				return;
			}
			pc = Mem.ptr(fp + 8);
			sp = fp + 16;
			fp = Mem.ptr(fp);
		}
	}
}
