/* Stand-in for the J9 DDR node.js support (not served by any registry): walks the objects of a heap,
 * page by page (Page: +0 next, +8 area start, +16 top), each object followed by the next. */
package com.ibm.j9ddr.v8;

import com.ibm.j9ddr.CorruptDataException;

public class HeapWalk {
	private final V8Pointer heap;
	private long page;
	private long cursor;
	private long top;
	private boolean warning;
	private long lastSize;

	public HeapWalk(V8Pointer heap) {
		this.heap = heap;
	}

	public void init() throws CorruptDataException {
		warning = false;
		enter(Mem.ptr(heap.getAddress() + 16));
	}

	private void enter(long page) throws CorruptDataException {
		this.page = page;
		if (page != 0) {
			cursor = Mem.ptr(page + 8);
			top = Mem.ptr(page + 16);
		}
	}

	/** The next object, or a null pointer at the end of the heap. */
	public <T extends V8Pointer> T next() throws CorruptDataException {
		while (page != 0) {
			if (cursor >= top) {
				enter(Mem.ptr(page));
				continue;
			}
			V8Pointer object = heap.as(Kind.HEAP_OBJECT, cursor + Layout.kHeapObjectTag);
			long size = 0;
			try {
				size = Objects.isHeapObject(object) ? Objects.size(object) : 0;
			} catch (CorruptDataException e) {
				size = 0;
			}
			if (size <= 0) {
				// the rest of the page cannot be walked
				warning = true;
				cursor = top;
				continue;
			}
			cursor += size;
			lastSize = size;
			return heap.as(Kind.HEAP_OBJECT, object.getAddress());
		}
		return heap.as(Kind.HEAP_OBJECT, 0);
	}

	/** The next object (as next). */
	public <T extends V8Pointer> T nextObject() throws CorruptDataException {
		return next();
	}

	/** Bytes of the object returned last. */
	public int sizeOfLastObject() {
		return (int) lastSize;
	}

	/** True if the heap's GC state says a collection was running when the core was written. */
	public boolean isInGC() throws CorruptDataException {
		return Mem.i32(heap.getAddress() + 12) != 0;
	}

	/** True if part of a page was skipped because an object there could not be read. */
	public boolean hasWarning() {
		return warning;
	}
}
