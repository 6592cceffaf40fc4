package com.ibm.java.diagnostics.common.extensions.parsers;

public interface FileParser extends Parser {
}
