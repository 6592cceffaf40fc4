/*
 * Supplies the Node 10 isolate lookup and caches the result in the context properties under
 * "v8::internal::Isolate", so later commands reuse it. The POI list in the J9RAS structure is
 * tried first. The TLS search is used when that structure is missing, when the POI lookup throws,
 * or when it yields a null pointer. If neither finds a non-null isolate, the failure is logged and
 * IsolateNotFoundException is thrown.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node10;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node10.j9.DataType;
import com.ibm.j9ddr.node10.pointer.generated.J9RASPointer;
import com.ibm.j9ddr.node10.pointer.generated.ras.POIListEntryPointer;
import com.ibm.j9ddr.node10.pointer.generated.ras.POIListPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.HeapPointer;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.java.diagnostics.commands.ddr.node.BaseNodeCommand;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.commands.ddr.node.TLSEntries;
import com.ibm.java.diagnostics.commands.ddr.node.TLSEntry;

import java.util.logging.Level;

public abstract class BaseNode10Command extends BaseNodeCommand {

	private static final String PROP_ISOLATE = "v8::internal::Isolate";
	
	public IsolatePointer getIsolate() throws CorruptDataException, IsolateNotFoundException {
		IsolatePointer isolate = (IsolatePointer) ctx.getProperties().get(PROP_ISOLATE);
		if (isolate != null ) {
			return isolate;
		} else {
			J9RASPointer ras = DataType.getJ9RASPointer();
			if (ras != null && !ras.isNull()) {
				try {
					isolate = getIsolateFromPOI(ras);
				} catch (Exception e) {
					isolate = getIsolateFromTLS();
				}
				if (isolate == null || isolate.isNull()) {
					isolate = getIsolateFromTLS();
				}
			} else {
				isolate = getIsolateFromTLS();
			}
		}
		
		if (isolate != null && !isolate.isNull()) {
			ctx.getProperties().put(PROP_ISOLATE, isolate);
			return isolate;
		}
		
		logger.log(Level.SEVERE, "Isolate not found");
		throw new IsolateNotFoundException();
	} 
	
	private IsolatePointer getIsolateFromTLS() throws CorruptDataException {
		
		TLSEntries entries = TLSEntries.EMPTY_LIST;

		try {
			// Find TLS using the registers
			entries = findTLS();
		} catch (Exception e) {
			// Ignore
		}
		// Falls back to scanning executable memory when the register route throws or finds
		// nothing.
		if (!entries.hasNext()) {
			// No TLS entries found using registers
			entries = findThreads();
		}
		
		for (TLSEntry entry : entries) {
			
			try {
				IsolatePointer ptr = IsolatePointer.cast(entry.data);
				HeapPointer heap = ptr.heap_();
				// A candidate is accepted only if its heap's isolate_ field points back to it.
				// Candidates that cannot be read are logged at INFO and skipped.
				if (heap.isolate_().equals(ptr)) {
					return ptr;
				}
			} catch (Exception e) {
				// Log and continue to next entry
				logger.log(Level.INFO, e.getMessage(), e);
			}

		}
		
		return IsolatePointer.NULL;
	}

	private IsolatePointer getIsolateFromPOI(J9RASPointer ras) throws Exception {
		// Get isolate from POI list
		POIListPointer list = POIListPointer.cast(ras.poilist().longValue());
		POIListEntryPointer entry = list.tail();
		int count = 0;
		while (entry.notNull()) {
			// Takes the third entry counting from the tail, where count is 0, 1 and then 2. A list
			// with fewer than three entries yields NULL, which sends getIsolate to the TLS search.
			if (count++ == 2) {
				IsolatePointer isolate = IsolatePointer.cast(entry.data().ptr());
				return isolate;
			}
			entry = entry.next();
		}
		return IsolatePointer.NULL;
	}
	
}
