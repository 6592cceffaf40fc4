/* Stand-in for the J9 DDR plug-in API (not served by any registry): only the members the project calls.
 * It builds on the host program's utils API, so the idde module compiles it. */
package com.ibm.j9ddr.plugins;

import com.ibm.j9ddr.StructureReader;
import com.ibm.j9ddr.tools.ddrinteractive.Context;
import com.ibm.java.diagnostics.utils.IContext;

/** A context that reads a VM through its structure descriptions. */
public interface IDDRContext extends IContext {
	StructureReader getVMData();

	/** The DDR context of the process, whose process field the commands read. */
	Context getLegacyContext();
}
