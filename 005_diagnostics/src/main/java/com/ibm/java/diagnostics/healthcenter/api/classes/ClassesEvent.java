package com.ibm.java.diagnostics.healthcenter.api.classes;

public interface ClassesEvent {
}
