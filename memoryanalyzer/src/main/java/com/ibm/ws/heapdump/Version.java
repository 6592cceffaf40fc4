/*
 * Holds the tool's name and version as one string constant.
 */
package com.ibm.ws.heapdump;

public class Version {
    public static final String NAME = "WASHDA v0.9.45";
}
