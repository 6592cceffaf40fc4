package com.ibm.java.diagnostics.idde.commands.ddr.node.node6;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node6.j9.DataType;
import com.ibm.j9ddr.node6.pointer.VoidPointer;
import com.ibm.j9ddr.node6.pointer.generated.J9RASPointer;
import com.ibm.j9ddr.node6.pointer.generated.ras.POIListEntryPointer;
import com.ibm.j9ddr.node6.pointer.generated.ras.POIListPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.HeapPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node6.structure.ras.PointOfInterest;
import com.ibm.java.diagnostics.commands.ddr.node.BaseNodeCommand;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.commands.ddr.node.TLSEntries;
import com.ibm.java.diagnostics.commands.ddr.node.TLSEntry;

import java.util.logging.Level;

public abstract class BaseNode6Command extends BaseNodeCommand {

	private static final String PROP_ISOLATE = "v8::internal::Isolate";

	/*
	 *	The isolate is looked up in the points of interest list when a RAS
	 *	structure is available, otherwise in thread local storage or the
	 *	thread list. The result is cached in the context properties.
	 */

	public IsolatePointer getIsolate() throws CorruptDataException,
	IsolateNotFoundException {

		// Only a non-null isolate is cached, so a failed lookup is repeated on every call.
		Object prop = ctx.getProperties().get(PROP_ISOLATE);
		IsolatePointer v8isolate;
		J9RASPointer pointer = null;

		// early exit
		if (prop != null) {
			// return previous known answer
			v8isolate = (IsolatePointer) prop;
			return v8isolate;
		} 

		pointer = DataType.getJ9RASPointer();
		// When a RAS structure is present, an exception or a NULL result from the
		// points-of-interest path falls back to TLS.
		if ( null != pointer && !pointer.isNull()) {
			try {
				v8isolate = getIsolateFromPOI(pointer);
			} catch (Exception e) {
				v8isolate = getIsolateFromTLS();
			}
			if (v8isolate == null || v8isolate.isNull()) {
				v8isolate = getIsolateFromTLS();
			}
		}
		else { 
			v8isolate = getIsolateFromTLS();
		}

		if (( v8isolate != null) && (!v8isolate.isNull() ) ) {
			// remember it
			ctx.getProperties().put(PROP_ISOLATE, v8isolate);
			return v8isolate;

		}

		// v8Isolate not found
		logger.log(Level.SEVERE, "Isolate not found");
		throw new IsolateNotFoundException();
	}

	/**
	 * Returns IsolatePointer.NULL rather than throwing when no entry qualifies.
	 */
	private IsolatePointer getIsolateFromTLS() throws CorruptDataException {
		TLSEntries entries = TLSEntries.EMPTY_LIST;

		// findTLS() may throw, in which case the thread list is used instead
		try {
			entries = findTLS();
		} catch (Exception e) {		  
			// silent catch 
		}
		// when TLS fails, look in the threads.
		// for some types of core dump the entries are empty
		if ( ! entries.hasNext()) {
			entries = findThreads();
		}
		// Entries that cannot be read are logged at INFO and skipped, so one bad entry does not
		// stop the search.
		for ( TLSEntry entry : entries ) {
			try {
				// an entry is an isolate if its heap points back to it
				IsolatePointer v8isolatePtr = 
						IsolatePointer.cast(entry.data);
				HeapPointer v8heapPtr = v8isolatePtr.heap_();
				if (v8heapPtr.isolate_().equals(v8isolatePtr)) {
					return v8isolatePtr;
				}
			} catch (Exception e) {
				// possible exceptions
				// corruptDataException when trying to read TLS , PotentialAddressFault when computing heap() from the isolate()
				logger.log(Level.INFO, e.getMessage(), e);
			}
		}
		return IsolatePointer.NULL;
	}

	private IsolatePointer getIsolateFromPOI( J9RASPointer v8jprasPtr ) throws Exception {
		POIListPointer listOfPOIPointers = POIListPointer.cast(v8jprasPtr.poilist().longValue());
		// The walk starts at the tail and follows next. A list with fewer than three entries
		// yields NULL.
		POIListEntryPointer POIPtr = listOfPOIPointers.tail();
		IsolatePointer v8isolate;
		// the isolate is the third point of interest on the list
		for(int count = 0; POIPtr.notNull() ; POIPtr = POIPtr.next(),count++) {
			if(count == 2) {
				v8isolate = IsolatePointer.cast(POIPtr.data().ptr());
				if ( v8isolate.isNull() ) {
					// fall back to the pointer stored one pointer further on
					int pointerSize = DataType.getProcess().bytesPerPointer();
					v8isolate = IsolatePointer.cast( VoidPointer.cast(POIPtr.data().getPointerAtOffset(PointOfInterest._ptrOffset_  + pointerSize)));
				}
				return v8isolate;
			}
		}
		return IsolatePointer.NULL;
	}
}
