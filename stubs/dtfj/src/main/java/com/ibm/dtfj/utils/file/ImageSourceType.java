/* Stand-in for the DTFJ file utilities (not served by any registry): only the members the project calls. */
package com.ibm.dtfj.utils.file;

public enum ImageSourceType {
	CORE, JAVACORE, PHD
}
