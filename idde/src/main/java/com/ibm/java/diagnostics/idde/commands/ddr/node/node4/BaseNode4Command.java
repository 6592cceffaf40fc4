/*
 * Locates the V8 Isolate for node 4 commands and caches it in the shared context properties, so
 * only the first successful call in a context does the search. The search tries the RAS
 * structure's point-of-interest list first, then falls back to a scan of thread-local storage and
 * then of threads. If every route fails, IsolateNotFoundException is thrown and nothing is cached,
 * so the next call searches again.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node4;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node4.j9.DataType;
import com.ibm.j9ddr.node4.pointer.VoidPointer;
import com.ibm.j9ddr.node4.pointer.generated.J9RASPointer;
import com.ibm.j9ddr.node4.pointer.generated.ras.POIListEntryPointer;
import com.ibm.j9ddr.node4.pointer.generated.ras.POIListPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.HeapPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node4.structure.ras.PointOfInterest;
import com.ibm.java.diagnostics.commands.ddr.node.BaseNodeCommand;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.commands.ddr.node.TLSEntries;
import com.ibm.java.diagnostics.commands.ddr.node.TLSEntry;

import java.util.logging.Level;

public abstract class BaseNode4Command extends BaseNodeCommand {
	private static final String PROP_ISOLATE = "v8::internal::Isolate";
		
	public IsolatePointer getIsolate() throws CorruptDataException, IsolateNotFoundException {
		IsolatePointer isolate;
		isolate = (IsolatePointer)ctx.getProperties().get(PROP_ISOLATE);
		if (isolate != null) {
			return isolate;
		}
		else {
			J9RASPointer ras = DataType.getJ9RASPointer();

			// The POI list in the RAS structure is tried first; any exception from it, or a NULL
			// result, falls back to the TLS scan.
			if ((ras != null) && !ras.isNull()) {
				try {
					isolate = getIsolateFromPOI(ras);
				} catch (Exception e) {
					// try the TLS technique if the high end technique failed
					isolate = getIsolateFromTLS();
				}
				if ((isolate == null) || isolate.isNull()) {
					isolate = getIsolateFromTLS();
				}
			}
			else {
				// no RAS structure available, fall back to the TLS technique
				isolate = getIsolateFromTLS();
			}
			
			if ((isolate == null) || isolate.isNull()) {
				logger.log(Level.SEVERE, "Isolate not found");
				throw new IsolateNotFoundException();
			} else {
				ctx.getProperties().put(PROP_ISOLATE, isolate);
				return isolate;
			}
		}
	}
	
	/**
	 * Candidate values come from findTLS, or from findThreads when findTLS yields nothing or
	 * fails. Each candidate is accepted only if the isolate_ field of its heap points back to the
	 * same address. Unreadable candidates are logged at INFO and skipped, and NULL is returned
	 * when none matches.
	 */
	private IsolatePointer getIsolateFromTLS() throws CorruptDataException {
		TLSEntries entries = TLSEntries.EMPTY_LIST;
		try {
			entries = findTLS();
		} catch (Exception e) {
			// do nothing. 
		}

		if (!entries.hasNext()) {
			entries = findThreads();
		}

		for (TLSEntry entry : entries) {
			try {
				IsolatePointer ptr = IsolatePointer.cast(entry.data);
				HeapPointer heap = ptr.heap_();
				if (!heap.isolate_().equals(ptr)) {
					continue;
				}
				return ptr;
			} catch (Exception e) {
				logger.log(Level.INFO, e.getMessage(), e);
			}
		}
		return IsolatePointer.NULL;
	}
	
	/**
	 * Walks the list from its tail along next links and returns the data of the third entry. When
	 * that pointer is null, the pointer one word past _ptrOffset_ is read instead, for example 8
	 * bytes further on with 8-byte pointers. A list with fewer than three entries gives NULL.
	 */
	private IsolatePointer getIsolateFromPOI(J9RASPointer ras) throws Exception {
		POIListPointer list = POIListPointer.cast(ras
			.poilist().longValue());
		POIListEntryPointer entry = list.tail();

		int count = 0;
		while (entry.notNull()) {
			// the isolate is held in the third point of interest entry
			if (count++ == 2) {
				IsolatePointer iptr = IsolatePointer.cast(entry.data().ptr());
				if (iptr.isNull()) {
					int bytesPerPointer = DataType.getProcess().bytesPerPointer();
					iptr = IsolatePointer.cast( VoidPointer.cast( entry
							.data().getPointerAtOffset(PointOfInterest._ptrOffset_ + bytesPerPointer)));
				}
				return iptr;
			} else {
				entry = entry.next();
			}
		}
		return IsolatePointer.NULL;
	}
}
