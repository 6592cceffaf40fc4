/* Stand-in for the DTFJ API (not served by any registry): only the members the project calls. */
package com.ibm.dtfj.image;

import java.io.File;
import java.io.IOException;

public interface ImageFactory {
	Image getImage(File imageFile) throws IOException;
}
