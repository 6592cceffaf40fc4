/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node6.iterators;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.HeapPointer;
import com.ibm.j9ddr.v8.HeapWalk;

/** Walks the objects of a heap. */
public class HeapIterator extends HeapWalk {
	public HeapIterator(HeapPointer heap) {
		super(heap);
	}

	public HeapObjectPointer nextObject() throws CorruptDataException {
		return super.nextObject();
	}

	public HeapObjectPointer next() throws CorruptDataException {
		return super.next();
	}
}
