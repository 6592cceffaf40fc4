/*
 * Lists the supported output formats: text, JSON and XML.
 */
package com.ibm.java.diagnostics.data;

public enum Format{TEXT,JSON,XML};
