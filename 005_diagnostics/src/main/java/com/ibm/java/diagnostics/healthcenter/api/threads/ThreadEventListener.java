package com.ibm.java.diagnostics.healthcenter.api.threads;

public interface ThreadEventListener {
}
