package com.ibm.java.diagnostics.healthcenter.api.cpu;

public interface CpuEventListener {
}
