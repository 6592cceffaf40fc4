/*
 * Gathers the display text for the garbage collection summary and tuning advice as constants, each
 * resolved once at class initialization through this package's Messages, with the key
 * "SummarisingPostProcessorLabels." plus the field name. A key that is absent from the bundle does
 * not cause a failure. Instead the constant becomes the key between exclamation marks, such as
 * "!SummarisingPostProcessorLabels.SUMMARY!", which makes the gap visible wherever the label
 * appears.
 */
package com.ibm.java.diagnostics.healthcenter.gc.postprocessor.analysis;

public class SummarisingPostProcessorLabels {
	/**
	 * Each label is fetched with the one-argument lookup, so any MessageFormat placeholders in the
	 * bundle text are kept as written. Code that needs values filled in must format the text
	 * itself or use the two-argument lookup with the key.
	 */
	public static final String ALLOCATION_FAILURE_COUNT = Messages.getString("SummarisingPostProcessorLabels.ALLOCATION_FAILURE_COUNT"); //$NON-NLS-1$
	public static final String AMOUNT_FLIPPED = Messages.getString("SummarisingPostProcessorLabels.AMOUNT_FLIPPED"); //$NON-NLS-1$
	public static final String COMPACTION_FORCED = Messages.getString("SummarisingPostProcessorLabels.COMPACTION_FORCED"); //$NON-NLS-1$
	public static final String COMPACTION_FRAGMENTED = Messages.getString("SummarisingPostProcessorLabels.COMPACTION_FRAGMENTED"); //$NON-NLS-1$
	public static final String COMPACTION_LOW_MEMORY = Messages.getString("SummarisingPostProcessorLabels.COMPACTION_LOW_MEMORY"); //$NON-NLS-1$
	public static final String CONCURRENT_COLLECTION_COUNT = Messages.getString("SummarisingPostProcessorLabels.CONCURRENT_COLLECTION_COUNT"); //$NON-NLS-1$
	public static final String FORCED_COLLECTION_COUNT = Messages.getString("SummarisingPostProcessorLabels.FORCED_COLLECTION_COUNT"); //$NON-NLS-1$
	public static final String GC_MODE = Messages.getString("SummarisingPostProcessorLabels.GC_MODE"); //$NON-NLS-1$
	public static final String GLOBAL_COLLECTIONS = Messages.getString("SummarisingPostProcessorLabels.GLOBAL_COLLECTIONS"); //$NON-NLS-1$
	public static final String GMP_COLLECTION_COUNT = Messages.getString("SummarisingPostProcessorLabels.GMP_COLLECTION_COUNT"); //$NON-NLS-1$
	public static final String GMP_CYCLE_COUNT = Messages.getString("SummarisingPostProcessorLabels.GMP_CYCLE_COUNT"); //$NON-NLS-1$
	public static final String GMP_MEAN_COLLECTIONS = Messages.getString("SummarisingPostProcessorLabels.GMP_MEAN_COLLECTIONS"); //$NON-NLS-1$
	/**
	 * Like every field here, this text is fixed when the class loads and does not follow later
	 * changes to the default locale.
	 */
	public static final String INCREASE_HEAP = Messages.getString("SummarisingPostProcessorLabels.INCREASE_HEAP"); //$NON-NLS-1$
	public static final String LARGEST_MEMORY_REQUEST = Messages.getString("SummarisingPostProcessorLabels.LARGEST_MEMORY_REQUEST"); //$NON-NLS-1$
	public static final String MEAN_GC_PAUSE_TIME = Messages.getString("SummarisingPostProcessorLabels.MEAN_GC_PAUSE_TIME"); //$NON-NLS-1$
	public static final String MEAN_INTERVAL_COLLECTIONS = Messages.getString("SummarisingPostProcessorLabels.MEAN_INTERVAL_COLLECTIONS"); //$NON-NLS-1$
	public static final String MINOR_COLLECTIONS = Messages.getString("SummarisingPostProcessorLabels.MINOR_COLLECTIONS"); //$NON-NLS-1$
	public static final String NUMBER_OF_COLLECTIONS = Messages.getString("SummarisingPostProcessorLabels.NUMBER_OF_COLLECTIONS"); //$NON-NLS-1$
	public static final String PGC_COLLECTION_COUNT = Messages.getString("SummarisingPostProcessorLabels.PGC_COLLECTION_COUNT"); //$NON-NLS-1$
	public static final String PROPORTION_OF_TIME_SPENT_IN_GARBAGE_COLLECTION_PAUSES = Messages.getString("SummarisingPostProcessorLabels.PROPORTION_OF_TIME_SPENT_IN_GARBAGE_COLLECTION_PAUSES"); //$NON-NLS-1$
	public static final String PROPORTION_OF_TIME_SPENT_UNPAUSED = Messages.getString("SummarisingPostProcessorLabels.PROPORTION_OF_TIME_SPENT_UNPAUSED"); //$NON-NLS-1$
	public static final String RATE_OF_GARBAGE_COLLECTION = Messages.getString("SummarisingPostProcessorLabels.RATE_OF_GARBAGE_COLLECTION"); //$NON-NLS-1$
	public static final String SUMMARY = Messages.getString("SummarisingPostProcessorLabels.SUMMARY"); //$NON-NLS-1$
	public static final String TOTAL_NUMBER_OF_QUANTUM_COLLECTIONS = Messages.getString("SummarisingPostProcessorLabels.TOTAL_NUMBER_OF_QUANTUM_COLLECTIONS"); //$NON-NLS-1$
	/**
	 * A new label needs both a field here and a matching key in the bundle, with the key suffix
	 * identical to the field name as in every existing entry.
	 */
	public static final String TUNING_RECOMMENDATION = Messages.getString("SummarisingPostProcessorLabels.TUNING_RECOMMENDATION"); //$NON-NLS-1$
}
