package com.ibm.java.diagnostics.commands.ddr.node.node12;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node12.j9.DataType;
import com.ibm.j9ddr.node12.pointer.VoidPointer;
import com.ibm.j9ddr.node12.pointer.generated.J9RASPointer;
import com.ibm.j9ddr.node12.pointer.generated.ras.POIListEntryPointer;
import com.ibm.j9ddr.node12.pointer.generated.ras.POIListPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.HeapPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.node12.structure.ras.PointOfInterest;
import com.ibm.java.diagnostics.commands.ddr.node.BaseNodeCommand;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.commands.ddr.node.TLSEntries;
import com.ibm.java.diagnostics.commands.ddr.node.TLSEntry;

import java.util.logging.Level;

public abstract class BaseNode12Command extends BaseNodeCommand {
	public BaseNode12Command() {
		super();
	}
	
	@Override
	public IsolatePointer getIsolate() throws CorruptDataException, IsolateNotFoundException {
		// The isolate is cached in the context properties, so the lookup below happens only once
		// per context.
		IsolatePointer isolate = (IsolatePointer) ctx.getProperties().get(PROP_ISOLATE);
		if (isolate != null)
			return isolate;
		
		J9RASPointer ras = DataType.getJ9RASPointer();
		if ((ras != null) && (!ras.isNull())) {
			// Any failure reading the POI list, or a NULL result, falls back to the thread-local
			// search instead of aborting.
			try {
				isolate = getIsolateFromPOI(ras);
			} catch (Exception e) {
				isolate = getIsolateFromTLS();
			}
			if ((isolate == null) || isolate.isNull()) {
				isolate = getIsolateFromTLS();
			}
		} else {
			isolate = getIsolateFromTLS();
		}
		
		// A NULL result from either search is not cached, so a later call will search again.
		if ((isolate != null) && (!isolate.isNull())) {
			ctx.getProperties().put(PROP_ISOLATE, isolate);
			return isolate;
		}
		
		logger.log(Level.SEVERE, "Isolate not found");
		throw new IsolateNotFoundException();
	}

	
	private IsolatePointer getIsolateFromTLS() throws CorruptDataException {
		TLSEntries tlsEntries = TLSEntries.EMPTY_LIST;
		try {
			tlsEntries = findTLS();
		} catch( Exception e) {}
		if (! tlsEntries.hasNext()) {
			tlsEntries = findThreads();
		}
		
		for (TLSEntry entry : tlsEntries) {
			try {
				IsolatePointer possibleIsolate = IsolatePointer.cast(entry.data);
				HeapPointer heap = possibleIsolate.heap_();
				// A candidate counts as the isolate only if its heap points back to it, which
				// filters out unrelated TLS values.
				if (heap.isolate_().equals(possibleIsolate)) {
					return possibleIsolate;
				}
			} catch (Exception e) {
				logger.log(Level.INFO, e.getMessage(), e);
			}
		}
		
		return IsolatePointer.NULL;
	}

	/**
	 * Attempt to retrieve the isolate from the POI list. The Isolate is expected to be the data pointer of the third entry counted from the tail.
	 * @param ras the root ras struct
	 * @return the isolate obtained from the POI list, or IsolatePointer.NULL if the list is too short
	 * @throws Exception if something goes wrong
	 */	
	private IsolatePointer getIsolateFromPOI(J9RASPointer ras) throws Exception {
		POIListPointer list = POIListPointer.cast(ras.poilist().longValue());
		POIListEntryPointer entry = list.tail();

		// walk back from the tail, counting the POI entries
		int count = 0;
		while (entry.notNull()) {
			// count++ == 2 picks the third entry walking from the tail, so lists with fewer than
			// three entries return NULL.
			if (count++ == 2) {
				IsolatePointer iptr = IsolatePointer.cast(entry.data().ptr());
				if (iptr.isNull()) {
					// otherwise the data is held one pointer past the ptr field
					int bytesPerPointer = DataType.getProcess().bytesPerPointer();
					iptr = IsolatePointer.cast(VoidPointer.cast(entry.data().getPointerAtOffset(PointOfInterest._ptrOffset_ + bytesPerPointer)));
				}
				return iptr;
			}
			// Despite starting at the tail, each step goes through next(), the list's own link.
			entry = entry.next();
		}
		
		return IsolatePointer.NULL;
	}

	private static final String PROP_ISOLATE = "v8::internal::Isolate";
}
