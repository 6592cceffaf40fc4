/* Stand-in for the DTFJ API (not served by any registry): only the members the project calls. */
package com.ibm.dtfj.java;

/** Where a frame is: its toString gives the class, method and line. */
public interface JavaLocation {
}
