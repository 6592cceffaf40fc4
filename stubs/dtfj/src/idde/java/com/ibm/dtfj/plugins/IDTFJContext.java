/* Stand-in for the DTFJ plug-in API (not served by any registry): only the members the project calls.
 * It builds on the host program's utils API, so the idde module compiles it. */
package com.ibm.dtfj.plugins;

import com.ibm.dtfj.image.Image;
import com.ibm.dtfj.image.ImageAddressSpace;
import com.ibm.dtfj.image.ImageProcess;
import com.ibm.dtfj.java.JavaRuntime;
import com.ibm.java.diagnostics.utils.IContext;

/** A context that runs commands on one image, address space, process and (if any) Java runtime. */
public interface IDTFJContext extends IContext {
	Image getImage();

	ImageAddressSpace getAddressSpace();

	ImageProcess getProcess();

	/** @return the Java runtime, or null for a process without one */
	JavaRuntime getRuntime();
}
