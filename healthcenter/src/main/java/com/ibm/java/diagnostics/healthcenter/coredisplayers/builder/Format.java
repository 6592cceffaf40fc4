/*
 * Output formats a builder can render: plain text, JSON or XML.
 */
package com.ibm.java.diagnostics.healthcenter.coredisplayers.builder;

public enum Format {
	TEXT,
	JSON,
	XML;
}
