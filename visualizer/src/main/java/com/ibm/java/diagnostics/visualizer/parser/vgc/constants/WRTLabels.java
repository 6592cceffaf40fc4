/*
 * String constants naming garbage-collection statistics and settings, each a dotted key under the
 * shared "WRTLabels." prefix, many of them grouped as minimum, maximum and mean triples. The class
 * holds only public static final fields and has no behaviour. These are compile-time constant
 * Strings, so Java copies their values into every class that uses them. Changing a value therefore
 * needs those classes recompiled. Any lookup sees the key text, not the field name.
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.constants;

public class WRTLabels {
	/**
	 * Free heap triple. The immortal, pause, exclusive access and per-quantum groups below repeat
	 * the same min, max, mean shape, so keep a new statistic's three keys together.
	 */
	public static final String FREE_HEAP_MINIMUM = "WRTLabels.free.heap.min"; //$NON-NLS-1$
	public static final String FREE_HEAP_MAXIMUM = "WRTLabels.free.heap.max"; //$NON-NLS-1$
	public static final String FREE_HEAP_MEAN = "WRTLabels.free.heap.mean"; //$NON-NLS-1$
	
	public static final String FREE_IMMORTAL_MINIMUM = "WRTLabels.free.immortal.min"; //$NON-NLS-1$
	public static final String FREE_IMMORTAL_MAXIMUM = "WRTLabels.free.immortal.max"; //$NON-NLS-1$
	public static final String FREE_IMMORTAL_MEAN = "WRTLabels.free.immortal.mean"; //$NON-NLS-1$
	
	public static final String FREE_HEAP_CYCLES = "WRTLabels.free.heap.cycles"; //$NON-NLS-1$
	
	/**
	 * These are single counts rather than triples: objects queued for finalization, then cleared
	 * soft, weak and phantom references, then unloaded classes and loaders.
	 */
	public static final String OBJECTS_QUEUED = "WRTLabels.objects.queued.for.finalization"; //$NON-NLS-1$
	
	public static final String SOFT_REFS_CLEARED = "WRTLabels.soft.references.cleared"; //$NON-NLS-1$
	public static final String WEAK_REFS_CLEARED = "WRTLabels.weak.references.cleared"; //$NON-NLS-1$
	public static final String PHANTOM_REFS_CLEARED = "WRTLabels.phantom.references.cleared"; //$NON-NLS-1$
	
	public static final String CLASSES_UNLOADED = "WRTLabels.classes.unloaded"; //$NON-NLS-1$
	public static final String CLASSLOADERS_UNLOADED = "WRTLabels.class.loaders.unloaded"; //$NON-NLS-1$
	
	/**
	 * Lower and upper bound keys for GC thread priority.
	 */
	public static final String MIN_GC_THREAD_PRIO = "WRTLabels.min.gc.thread.priority"; //$NON-NLS-1$
	public static final String MAX_GC_THREAD_PRIO = "WRTLabels.max.gc.thread.priority"; //$NON-NLS-1$
	public static final String ATTRIBUTES = "WRTLabels.attributes";
	public static final String QUANTA_PER_HEARTBEAT = "WRTLabels.quanta.per.heartbeat";
	public static final String SYNCH_GC_DURATIONS = "WRTLabels.synch.gc.durations";
	public static final String ND_SWEEP_MAX_PAGES = "WRTLabels.nondeterministic.sweep.max.pages";
	public static final String ND_SWEEP_TOTAL_PAGES = "WRTLabels.nondeterministic.sweep.total.pages";
	public static final String ND_SWEEP_TIMES = "WRTLabels.nondeterministic.sweep.times";

	/**
	 * The MIN, MAX and MEAN_PAUSE fields hold quantum-time keys. The overall mean pause is the
	 * separate MEAN_PAUSE_OVERALL key below, so pick the field by its value, not its name.
	 */
	public static final String MIN_PAUSE = "WRTLabels.min.gc.quantum.time"; //$NON-NLS-1$
	public static final String MAX_PAUSE = "WRTLabels.max.gc.quantum.time"; //$NON-NLS-1$
	public static final String MEAN_PAUSE = "WRTLabels.mean.gc.quantum.time"; //$NON-NLS-1$
	public static final String MIN_EXCLUSIVE_ACCESS = "WRTLabels.min.exclusive.access"; //$NON-NLS-1$
	public static final String MAX_EXCLUSIVE_ACCESS = "WRTLabels.max.exclusive.access"; //$NON-NLS-1$
	public static final String MEAN_EXCLUSIVE_ACCESS = "WRTLabels.mean.exclusive.access"; //$NON-NLS-1$
	public static final String GC_ACTIVITY = "WRTLabels.gc.activity"; //$NON-NLS-1$
	public static final String EVENT_ID = "WRTLabels.event.id"; //$NON-NLS-1$
	public static final String QUANTA_PER_CYCLE = "WRTLabels.quanta.per.cycle"; //$NON-NLS-1$
	public static final String TRIGGER_DURATIONS = "WRTLabels.trigger.durations"; //$NON-NLS-1$
	public static final String CYCLE_DURATIONS = "WRTLabels.cycle.durations"; //$NON-NLS-1$
	public static final String CONCURRENT_GC_COUNT = "WRTLabels.concurrent.gc.count"; //$NON-NLS-1$
	public static final String MEAN_PAUSE_OVERALL = "WRTLabels.mean.pause"; //$NON-NLS-1$
	public static final String CYCLE_INTERVALS = "WRTLabels.cycle.intervals"; //$NON-NLS-1$
	public static final String MEAN_CYCLE_INTERVAL = "WRTLabels.mean.cycle.interval"; //$NON-NLS-1$
	public static final String MINIMUM_PAUSE_PER_QUANTUM = "WRTLabels.minimum.pause.per.quantum"; //$NON-NLS-1$
	public static final String MAXIMUM_PAUSE_PER_QUANTUM = "WRTLabels.maximum.pause.per.quantum"; //$NON-NLS-1$
	public static final String MEAN_PAUSE_PER_QUANTUM = "WRTLabels.mean.pause.per.quantum"; //$NON-NLS-1$
	/**
	 * Key for the quantum type, whose values are the names kept in WRTQuantumTypes.
	 */
	public static final String QUANTUM_TYPE = "WRTLabels.quantum.type"; //$NON-NLS-1$
}
