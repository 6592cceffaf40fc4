/* Stand-in for the J9 DDR plug-in API (not served by any registry): only the members the project calls.
 * It builds on the host program's utils API, so the idde module compiles it. */
package com.ibm.j9ddr.plugins;

import com.ibm.dtfj.image.ImageAddressSpace;
import com.ibm.dtfj.image.ImageProcess;
import com.ibm.dtfj.image.ImageSection;
import com.ibm.java.diagnostics.utils.IContext;

import java.util.List;

/** A context that runs commands on the native side of a process. */
public interface INativeContext extends IContext {
	ImageAddressSpace getAddressSpace();

	ImageProcess getProcess();

	List<ImageSection> getMemorySections();
}
