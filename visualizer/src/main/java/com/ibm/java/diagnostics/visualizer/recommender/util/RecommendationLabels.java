/*
 * Holds each recommender text as a constant read from the messages bundle through
 * Messages.getString. None of these is a compile-time constant, so all 74 lookups run once, in
 * declaration order, when the interface is first initialized. A key that the bundle lacks gives
 * the key wrapped in exclamation marks, not an exception. Each key is "RecommendationLabels."
 * followed by the constant's name in lower case, with underscores turned into dots. A new label
 * has to follow that rule to find its text.
 */
package com.ibm.java.diagnostics.visualizer.recommender.util;

/**
 * The labels of the summary entries and the texts of the recommendations,
 * read from this package's messages.
 */
public interface RecommendationLabels {
	/**
	 * Following the key rule, ACTION_LOW_ON_HEAP reads RecommendationLabels.action.low.on.heap.
	 */
	public static final String ACTION_LOW_ON_HEAP = Messages.getString("RecommendationLabels.action.low.on.heap"); //$NON-NLS-1$
	public static final String ACTION_SOFT_REFS = Messages.getString("RecommendationLabels.action.soft.refs"); //$NON-NLS-1$
	public static final String ACTION_TRANSIENT_HEAP = Messages.getString("RecommendationLabels.action.transient.heap"); //$NON-NLS-1$
	public static final String ARRAYLET_LEAVES = Messages.getString("RecommendationLabels.arraylet.leaves"); //$NON-NLS-1$
	/**
	 * A MessageFormat pattern. LookforExcessiveClassUnloading fills its argument with the rounded
	 * share of total pause time spent unloading classes, as a Long. For example, 150 ms of
	 * unloading in 1000 ms of pauses gives 15.
	 */
	public static final String BALANCED_FOR_CLASS_UNLOADING = Messages.getString("RecommendationLabels.balanced.for.class.unloading"); //$NON-NLS-1$
	/**
	 * LookForLargeAllocations formats this with the largest request size that triggered a failure,
	 * truncated to a Long. With a plain {0}, MessageFormat applies the locale's number format, so
	 * large sizes show grouping separators.
	 */
	public static final String BALANCED_FOR_LARGE_ALLOCATIONS = Messages.getString("RecommendationLabels.balanced.for.large.allocations"); //$NON-NLS-1$
	/**
	 * LookForLongGlobals formats this with the longest global pause as a Double, without rounding
	 * it first.
	 */
	public static final String BALANCED_FOR_LONG_GLOBALS = Messages.getString("RecommendationLabels.balanced.for.long.globals"); //$NON-NLS-1$
	/**
	 * LookForLongPauses formats this with the mean pause rounded to a Long, so 512.6 shows as 513.
	 */
	public static final String BALANCED_FOR_LONG_PAUSES = Messages.getString("RecommendationLabels.balanced.for.long.pauses"); //$NON-NLS-1$
	/**
	 * LookForGCPercolated formats this with the number of points in the percolated series, as an
	 * Integer. As with every pattern passed to MessageFormat, a literal apostrophe in the text has
	 * to be written twice.
	 */
	public static final String BALANCED_FOR_PERCOLATED = Messages.getString("RecommendationLabels.balanced.for.percolated"); //$NON-NLS-1$
	public static final String COMMAND_LINE = Messages.getString("RecommendationLabels.command.line"); //$NON-NLS-1$
	public static final String EXCESSIVE_COMPACTION = Messages.getString("RecommendationLabels.excessive.compaction"); //$NON-NLS-1$
	public static final String EXCESSIVE_GC = Messages.getString("RecommendationLabels.excessive.gc"); //$NON-NLS-1$
	public static final String EXCESSIVE_TENURING = Messages.getString("RecommendationLabels.excessive.tenuring"); //$NON-NLS-1$
	public static final String FINALIZERS_QUEUED = Messages.getString("RecommendationLabels.finalizers.queued"); //$NON-NLS-1$
	public static final String FRAGMENTATION = Messages.getString("RecommendationLabels.fragmentation"); //$NON-NLS-1$
	public static final String FULL_COLLECTIONS = Messages.getString("RecommendationLabels.full.collections"); //$NON-NLS-1$
	public static final String GC_MODE = Messages.getString("RecommendationLabels.gc.mode"); //$NON-NLS-1$
	public static final String GLOBAL_COLLECTIONS = Messages.getString("RecommendationLabels.global.collections"); //$NON-NLS-1$
	public static final String GMP_COLLECTIONS = Messages.getString("RecommendationLabels.gmp.collections"); //$NON-NLS-1$
	public static final String GMP_DUTY = Messages.getString("RecommendationLabels.gmp.duty"); //$NON-NLS-1$
	public static final String HEAP_EXHAUSTION = Messages.getString("RecommendationLabels.heap.exhaustion"); //$NON-NLS-1$
	public static final String HEAP_TUNING_BALANCED = Messages.getString("RecommendationLabels.heap.tuning.balanced"); //$NON-NLS-1$
	public static final String HEAP_TUNING_GENCON = Messages.getString("RecommendationLabels.heap.tuning.gencon"); //$NON-NLS-1$
	public static final String HEAP = Messages.getString("RecommendationLabels.heap"); //$NON-NLS-1$
	public static final String HEARTBEATS = Messages.getString("RecommendationLabels.heartbeats"); //$NON-NLS-1$
	public static final String JAVACORE_HISTORY = Messages.getString("RecommendationLabels.javacore.history"); //$NON-NLS-1$
	public static final String JAVACORE_NO_VERBOSE_GC = Messages.getString("RecommendationLabels.javacore.no.verbose.gc"); //$NON-NLS-1$
	public static final String JAVACORE_VERBOSE_LOG = Messages.getString("RecommendationLabels.javacore.verbose.log"); //$NON-NLS-1$
	public static final String JNI_ARRAYLETS = Messages.getString("RecommendationLabels.jni.arraylets"); //$NON-NLS-1$
	public static final String JVM_RESTARTS = Messages.getString("RecommendationLabels.jvm.restarts"); //$NON-NLS-1$
	public static final String LARGEST_ALLOCATION = Messages.getString("RecommendationLabels.largest.allocation"); //$NON-NLS-1$
	public static final String LARGEST_HEAP_SIZE = Messages.getString("RecommendationLabels.largest.heap.size"); //$NON-NLS-1$
	public static final String LARGEST_LIVE_HEAP_AFTER_GLOBAL = Messages.getString("RecommendationLabels.largest.live.heap.after.global"); //$NON-NLS-1$
	public static final String LARGE_ALLOCATIONS = Messages.getString("RecommendationLabels.large.allocations"); //$NON-NLS-1$
	public static final String LONGEST_PAUSE = Messages.getString("RecommendationLabels.longest.pause"); //$NON-NLS-1$
	public static final String LONGEST_QUANTUM_PAUSE = Messages.getString("RecommendationLabels.longest.quantum.pause"); //$NON-NLS-1$
	public static final String LONG_GLOBALS_AFTER_AF = Messages.getString("RecommendationLabels.long.globals.after.af"); //$NON-NLS-1$
	public static final String LONG_PAUSES = Messages.getString("RecommendationLabels.long.pauses"); //$NON-NLS-1$
	public static final String LOW_GC_OVERHEAD = Messages.getString("RecommendationLabels.low.gc.overhead"); //$NON-NLS-1$
	public static final String MARK_SWEEP_COLLECTIONS = Messages.getString("RecommendationLabels.mark.sweep.collections"); //$NON-NLS-1$
	public static final String MEAN_AMOUNT_FLIPPED = Messages.getString("RecommendationLabels.mean.amount.flipped"); //$NON-NLS-1$
	public static final String MEAN_AMOUNT_TENURED = Messages.getString("RecommendationLabels.mean.amount.tenured"); //$NON-NLS-1$
	public static final String MEAN_INCREMENTS = Messages.getString("RecommendationLabels.mean.increments"); //$NON-NLS-1$
	public static final String MEAN_INTERVAL_BETWEEN_COLLECTIONS = Messages.getString("RecommendationLabels.mean.interval.between.collections"); //$NON-NLS-1$
	public static final String MEAN_LIVE_HEAP_AFTER_GLOBAL = Messages.getString("RecommendationLabels.mean.live.heap.after.global"); //$NON-NLS-1$
	public static final String MEAN_NURSERY_SIZE = Messages.getString("RecommendationLabels.mean.nursery.size"); //$NON-NLS-1$
	public static final String MEAN_PAUSE = Messages.getString("RecommendationLabels.mean.pause"); //$NON-NLS-1$
	public static final String MEAN_QUANTUM_PAUSE = Messages.getString("RecommendationLabels.mean.quantum.pause"); //$NON-NLS-1$
	public static final String MEMORY_LEAK = Messages.getString("RecommendationLabels.memory.leak"); //$NON-NLS-1$
	public static final String NATIVE_EXHAUSTION = Messages.getString("RecommendationLabels.native.exhaustion"); //$NON-NLS-1$
	public static final String NATIVE_LEAK = Messages.getString("RecommendationLabels.native.leak"); //$NON-NLS-1$
	public static final String NATIVE_NO_LEAK = Messages.getString("RecommendationLabels.native.no.leak"); //$NON-NLS-1$
	public static final String NUMA_IN_USE = Messages.getString("RecommendationLabels.numa.in.use"); //$NON-NLS-1$
	public static final String NUMA_NON_LOCAL = Messages.getString("RecommendationLabels.numa.non.local"); //$NON-NLS-1$
	public static final String NUMBER_OF_COLLECTIONS = Messages.getString("RecommendationLabels.number.of.collections"); //$NON-NLS-1$
	public static final String NUMBER_OF_CYCLES = Messages.getString("RecommendationLabels.number.of.cycles"); //$NON-NLS-1$
	public static final String NURSERY_COLLECTIONS = Messages.getString("RecommendationLabels.nursery.collections"); //$NON-NLS-1$
	public static final String NURSERY = Messages.getString("RecommendationLabels.nursery"); //$NON-NLS-1$
	public static final String OCCUPANCY_GOOD = Messages.getString("RecommendationLabels.occupancy.good"); //$NON-NLS-1$
	public static final String OCCUPANCY_HIGH = Messages.getString("RecommendationLabels.occupancy.high"); //$NON-NLS-1$
	public static final String OCCUPANCY_LOW = Messages.getString("RecommendationLabels.occupancy.low"); //$NON-NLS-1$
	public static final String PARTIAL_COLLECTIONS = Messages.getString("RecommendationLabels.partial.collections"); //$NON-NLS-1$
	public static final String PARTIAL_WARNINGS = Messages.getString("RecommendationLabels.partial.warnings"); //$NON-NLS-1$
	/**
	 * LookForPinnedClasses formats this with the pinned classes peak, rounded to a Long.
	 */
	public static final String PINNED_CLASSES = Messages.getString("RecommendationLabels.pinned.classes"); //$NON-NLS-1$
	/**
	 * The key is a literal, so renaming a constant leaves its key unchanged. The naming rule holds
	 * only while both are changed together.
	 */
	public static final String PROPORTION_OF_TIME_SPENT_IN_GARBAGE_COLLECTION_PAUSES = Messages.getString("RecommendationLabels.proportion.of.time.spent.in.garbage.collection.pauses"); //$NON-NLS-1$
	public static final String QUANTA = Messages.getString("RecommendationLabels.quanta"); //$NON-NLS-1$
	public static final String QUANTUM_PAUSE_SUMMARY = Messages.getString("RecommendationLabels.quantum.pause.summary"); //$NON-NLS-1$
	public static final String RATE_OF_GARBAGE_COLLECTION = Messages.getString("RecommendationLabels.rate.of.garbage.collection"); //$NON-NLS-1$
	public static final String SHORTEST_QUANTUM_PAUSE = Messages.getString("RecommendationLabels.shortest.quantum.pause"); //$NON-NLS-1$
	public static final String SYNCHRONOUS_COLLECTIONS = Messages.getString("RecommendationLabels.synchronous.collections"); //$NON-NLS-1$
	public static final String SYSTEM_GCS = Messages.getString("RecommendationLabels.system.gcs"); //$NON-NLS-1$
	public static final String TENURED_AREA = Messages.getString("RecommendationLabels.tenured.area"); //$NON-NLS-1$
	public static final String TRY_GENCON = Messages.getString("RecommendationLabels.try.gencon"); //$NON-NLS-1$
	/**
	 * The last lookup. Any constant added to this list is read during the same single
	 * initialization as the others.
	 */
	public static final String YOUNG_COLLECTIONS = Messages.getString("RecommendationLabels.young.collections"); //$NON-NLS-1$
}
