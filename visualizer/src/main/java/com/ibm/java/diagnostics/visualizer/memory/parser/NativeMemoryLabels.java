/*
 * Message keys for native-memory series; callers pass them to Messages.getString to get the text
 * shown to users.
 */
package com.ibm.java.diagnostics.visualizer.memory.parser;

import com.ibm.java.diagnostics.visualizer.memory.util.Messages;

public interface NativeMemoryLabels {
	
	Class<Messages> messageClass = Messages.class;
	
	/**
	 * Each value is a lookup key, not display text.
	 */
	public static final String PINNED_MEMORY = "NativeMemoryLabels.pinned"; //$NON-NLS-1$
	public static final String MEMORY_IN_USE = "NativeMemoryLabels.inuse"; //$NON-NLS-1$
	public static final String FREE = "NativeMemoryLabels.free"; //$NON-NLS-1$
	public static final String VIRTUAL = "NativeMemoryLabels.aix.virtual"; //$NON-NLS-1$ 
	public static final String RESERVED_ADDRESS = "NativeMemoryLabels.reserved"; //$NON-NLS-1$
	public static final String PAGE_SPACE = "NativeMemoryLabels.paging"; //$NON-NLS-1$
}
