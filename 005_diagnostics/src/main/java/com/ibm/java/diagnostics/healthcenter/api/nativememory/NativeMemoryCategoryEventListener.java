package com.ibm.java.diagnostics.healthcenter.api.nativememory;

public interface NativeMemoryCategoryEventListener {
}
