package com.ibm.java.diagnostics.healthcenter.api.io;

public interface FileData {
}
