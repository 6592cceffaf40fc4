package com.ibm.java.diagnostics.healthcenter.api.locking;

public interface LockingEventListener {
}
