package com.ibm.java.diagnostics.healthcenter.classes.datamodel;

/**
 * A class load: the class and whether it came from the shared classes cache.
 */
public class ClassLoadingEvent {

	/**
	 * Both fields are final, so an event never changes after it is built.
	 */
	private final String className;
	private final boolean cachedInSharedClasses;

	public ClassLoadingEvent(String className, boolean cachedInSharedClasses) {
		this.className = className;
		this.cachedInSharedClasses = cachedInSharedClasses;
	}

	public String getClassName() {
		return className;
	}

	public boolean wasCachedInSharedClasses() {
		return cachedInSharedClasses;
	}
}
