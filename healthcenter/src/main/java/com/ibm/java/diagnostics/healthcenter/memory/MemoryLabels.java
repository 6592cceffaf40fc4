/*
 * Localized display strings for the memory subsystem, each read once from this package's message
 * bundle when the class first loads and then held as a constant. Each key is the class name, a dot
 * and the field name, so renaming a field means renaming its bundle key to match.
 */
package com.ibm.java.diagnostics.healthcenter.memory;

public class MemoryLabels {
	/**
	 * Allocation and byte captions each come as a deep and a shallow pair.
	 */
	public static final String ALLOCATION_DEEP_LABEL = Messages.getString("MemoryLabels.ALLOCATION_DEEP_LABEL"); //$NON-NLS-1$
	public static final String ALLOCATION_SHALLOW_LABEL = Messages.getString("MemoryLabels.ALLOCATION_SHALLOW_LABEL"); //$NON-NLS-1$
	public static final String BYTES_DEEP_LABEL = Messages.getString("MemoryLabels.BYTES_DEEP_LABEL"); //$NON-NLS-1$
	public static final String BYTES_SHALLOW_LABEL = Messages.getString("MemoryLabels.BYTES_SHALLOW_LABEL"); //$NON-NLS-1$
	public static final String CAPABILITY_SUBSYSTEM_DESCRIPTION = Messages.getString("MemoryLabels.CAPABILITY_SUBSYSTEM_DESCRIPTION"); //$NON-NLS-1$
	public static final String CAPABILITY_SUBSYSTEM_LABEL = Messages.getString("MemoryLabels.CAPABILITY_SUBSYSTEM_LABEL"); //$NON-NLS-1$
	/**
	 * The memory size captions, free, physical, private, total physical and virtual, are separate
	 * keys that do not share a common caption.
	 */
	public static final String FREE_PYHSICAL_MEMORY_SIZE = Messages.getString("MemoryLabels.FREE_PYHSICAL_MEMORY_SIZE"); //$NON-NLS-1$
	public static final String MEMORY_COUNTERS_LABEL = Messages.getString("MemoryLabels.MEMORY_COUNTERS_LABEL"); //$NON-NLS-1$
	public static final String MEMORY_SUMMARY = Messages.getString("MemoryLabels.MEMORY_SUMMARY"); //$NON-NLS-1$
	public static final String PHYSICAL_MEMORY_SIZE = Messages.getString("MemoryLabels.PHYSICAL_MEMORY_SIZE"); //$NON-NLS-1$
	public static final String PRIVATE_MEMORY_SIZE = Messages.getString("MemoryLabels.PRIVATE_MEMORY_SIZE"); //$NON-NLS-1$
	public static final String RECOMMENDATION_LABEL = Messages.getString("MemoryLabels.RECOMMENDATION_LABEL"); //$NON-NLS-1$
	public static final String TOTAL_PHYSICAL_MEMORY_SIZE = Messages.getString("MemoryLabels.TOTAL_PHYSICAL_MEMORY_SIZE"); //$NON-NLS-1$
	public static final String VIRTUAL_MEMORY_SIZE = Messages.getString("MemoryLabels.VIRTUAL_MEMORY_SIZE"); //$NON-NLS-1$
}
