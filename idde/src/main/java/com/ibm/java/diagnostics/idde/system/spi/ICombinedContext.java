package com.ibm.java.diagnostics.idde.system.spi;

import com.ibm.java.diagnostics.utils.IContext2;

import java.util.List;

/**
 * A context of a session that combines the views of one process of a dump (native, DTFJ and,
 * where the dump has them, DDR structures).
 */
public interface ICombinedContext extends IContext2 {

	/**
	 * True when this context can also use the DDR structures of the dump.
	 */
	public boolean isDDRAvailable();

	/**
	 * @return the parts of this context that are of the given type (for example IDTFJContext)
	 */
	public <T> List<T> getContexts(Class<T> type);
}
