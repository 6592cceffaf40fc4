/*
 * Defines the string keys used to label garbage-collection data: heap and area sizes before and
 * after collections, reference and class-unloading counts, phase and pause times, per-space memory
 * figures and per-worker G1 statistics. Each constant is a compile-time String whose value begins
 * with "VGCLabels.", so every class that refers to a constant, or implements the interface, shares
 * one spelling of that key. Apart from these String constants the interface holds a single Class
 * reference to Messages and declares no methods, so it carries no state beyond its constant
 * values.
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.constants;

import com.ibm.java.diagnostics.visualizer.gc.defaultextensions.util.Messages;

/**
 * Every field here is implicitly public, static and final because it is declared in an interface,
 * whatever modifiers are written. The String values are compile-time constants, so javac copies
 * them into each class that reads them; after a value changes, those classes must be recompiled or
 * they keep the old key.
 */
public interface VGCLabels {
	/**
	 * Though written without modifiers, this field is still public, static and final, and a class
	 * implementing the interface inherits it along with the keys. Its value is the Messages Class
	 * object, not an instance; it is not a compile-time constant, so it is read at run time rather
	 * than copied into callers.
	 */
	static final Class<Messages> messageClass = Messages.class;;
	public static final String ACTION = "VGCLabels.action";
	/**
	 * The key says "unusable" while the constant name says unused; any comparison or lookup sees
	 * only the string. The trailing //$NON-NLS-1$ marker tells Eclipse's string-externalization
	 * check that this literal is not text to translate, and the same marker recurs on the lines
	 * below.
	 */
	public static final String UNUSED_HEAP = "VGCLabels.unusable.heap";//$NON-NLS-1$
	public static final String UNUSED_TENURED_HEAP = "VGCLabels.unusable.tenured.area"; //$NON-NLS-1$
	public static final String UNUSED_SOA_HEAP = "VGCLabels.unusable.soa.heap";//$NON-NLS-1$
	public static final String FRAGMENTATION = "VGCLabels.fragmentation";//$NON-NLS-1$
	/**
	 * Holds exactly the same string as ROOT_SCAN_TIMES further down, so the two constants are
	 * equal under equals and, as identical literals, refer to one interned String; any map or
	 * lookup keyed by these values treats them as a single entry.
	 */
	public static final String TIME_TAKEN_TO_SCAN_ROOTS = "VGCLabels.root.scan.times";//$NON-NLS-1$
	public static final String TRIGGERED_INTERVALS = "VGCLabels.trigger.intervals";//$NON-NLS-1$
	/**
	 * The key is "gc.intervals" and contains no word from the constant name, so a text search for
	 * that name will not find the key.
	 */
	public static final String MINI_INTERVALS = "VGCLabels.gc.intervals";//$NON-NLS-1$
	/**
	 * The reference constants pair a cleared key with a queued key for each of weak, JNI, final,
	 * phantom and soft references, ten keys in all; soft and phantom are declared interleaved, so
	 * match pairs by name rather than by position when adding another kind.
	 */
	public static final String WEAK_REFERENCES_CLEARED = "VGCLabels.weak.references.cleared";//$NON-NLS-1$
	public static final String WEAK_REFERENCES_QUEUED = "VGCLabels.weak.references.queued";//$NON-NLS-1$
	public static final String JNI_REFERENCES_CLEARED = "VGCLabels.jni.references.cleared";//$NON-NLS-1$
	public static final String JNI_REFERENCES_QUEUED = "VGCLabels.jni.references.queued";//$NON-NLS-1$
	public static final String FINAL_REFERENCES_CLEARED = "VGCLabels.final.references.cleared";//$NON-NLS-1$
	public static final String FINAL_REFERENCES_QUEUED = "VGCLabels.final.references.queued";//$NON-NLS-1$
	public static final String PHANTOM_REFERENCES_CLEARED = "VGCLabels.phantom.references.cleared";//$NON-NLS-1$
	public static final String SOFT_REFERENCES_CLEARED = "VGCLabels.soft.references.cleared";//$NON-NLS-1$
	public static final String PHANTOM_REFERENCES_QUEUED = "VGCLabels.phantom.references.queued";//$NON-NLS-1$
	public static final String SOFT_REFERENCES_QUEUED = "VGCLabels.soft.references.queued";//$NON-NLS-1$
	/**
	 * Only soft, phantom and weak references get before-collection and after-collection keys; the
	 * JNI and final kinds above have cleared and queued keys only. Before keys end in
	 * ".before.collection" and after keys in ".after.collection".
	 */
	public static final String SOFT_REFERENCES_BEFORE = "VGCLabels.soft.references.before.collection";//$NON-NLS-1$
	public static final String PHANTOM_REFERENCES_BEFORE = "VGCLabels.phantom.references.before.collection";//$NON-NLS-1$
	public static final String WEAK_REFERENCES_BEFORE = "VGCLabels.weak.references.before.collection";//$NON-NLS-1$
	public static final String SOFT_REFERENCES_AFTER = "VGCLabels.soft.references.after.collection";//$NON-NLS-1$
	public static final String PHANTOM_REFERENCES_AFTER = "VGCLabels.phantom.references.after.collection";//$NON-NLS-1$
	public static final String WEAK_REFERENCES_AFTER = "VGCLabels.weak.references.after.collection";//$NON-NLS-1$
	public static final String MAX_SOFT_REFERENCE_THRESHOLD= "VGCLabels.max.soft.reference.threshold";//$NON-NLS-1$
	public static final String DYNAMIC_SOFT_REFERENCE_THRESHOLD = "VGCLabels.dynamic.soft.reference.threshold";//$NON-NLS-1$
	/**
	 * Class and class loader unloading each get a count key here and a time key a few lines down;
	 * the loader count key spells "class.loaders" with a dot, while the loader time key spells
	 * "classloader" as one word.
	 */
	public static final String CLASSES_UNLOADED = "VGCLabels.classes.unloaded";//$NON-NLS-1$
	public static final String CLASSLOADERS_UNLOADED = "VGCLabels.class.loaders.unloaded";//$NON-NLS-1$
	public static final String OBJECTS_QUEUED_FOR_FINALIZATION = "VGCLabels.objects.queued.for.finalization";//$NON-NLS-1$
	public static final String TILT_RATIO = "VGCLabels.tilt.ratio";//$NON-NLS-1$
	public static final String CLASS_UNLOADING_TIME = "VGCLabels.class.unloading.time";//$NON-NLS-1$
	public static final String CLASSLOADER_UNLOADING_TIME = "VGCLabels.classloader.unloading.time";//$NON-NLS-1$
	/**
	 * Compaction and tenuring use matching amount and object-count keys, and the flip, failed flip
	 * and failed tenure keys further down follow the same amount and objects pairing.
	 */
	public static final String AMOUNT_COMPACTED = "VGCLabels.amount.compacted";//$NON-NLS-1$
	public static final String OBJECTS_COMPACTED = "VGCLabels.objects.compacted";//$NON-NLS-1$
	public static final String AMOUNT_TENURED = "VGCLabels.amount.tenured";//$NON-NLS-1$
	public static final String OBJECTS_TENURED = "VGCLabels.objects.tenured";//$NON-NLS-1$
	public static final String TENURE_AGE = "VGCLabels.tenure.age";//$NON-NLS-1$
	public static final String ACTIVE_THREADS = "VGCLabels.active.threads";//$NON-NLS-1$
	/**
	 * SOA and LOA each get six keys: total, free and used, before and after a collection. The
	 * total keys end in ".before" or ".after" alone, while the free and used keys end in
	 * ".before.collection" or ".after.collection", so swapping only the word total, free or used
	 * in one key does not give another valid key.
	 */
	public static final String TOTAL_SOA_AFTER_GC = "VGCLabels.total.soa.after";//$NON-NLS-1$
	public static final String TOTAL_SOA_BEFORE_GC = "VGCLabels.total.soa.before";//$NON-NLS-1$
	public static final String FREE_SOA_BEFORE_GC = "VGCLabels.free.soa.before.collection";//$NON-NLS-1$
	public static final String USED_SOA_BEFORE_GC = "VGCLabels.used.soa.before.collection";//$NON-NLS-1$
	public static final String FREE_SOA_AFTER_GC = "VGCLabels.free.soa.after.collection";//$NON-NLS-1$
	public static final String USED_SOA_AFTER_GC = "VGCLabels.used.soa.after.collection";//$NON-NLS-1$
	/**
	 * The LOA keys repeat the SOA keys word for word with "loa" in place of "soa", so the two
	 * blocks stay parallel if one is extended.
	 */
	public static final String TOTAL_LOA_AFTER_GC = "VGCLabels.total.loa.after";//$NON-NLS-1$
	public static final String TOTAL_LOA_BEFORE_GC = "VGCLabels.total.loa.before";//$NON-NLS-1$
	public static final String FREE_LOA_BEFORE_GC = "VGCLabels.free.loa.before.collection";//$NON-NLS-1$
	public static final String USED_LOA_BEFORE_GC = "VGCLabels.used.loa.before.collection";//$NON-NLS-1$
	public static final String FREE_LOA_AFTER_GC = "VGCLabels.free.loa.after.collection";//$NON-NLS-1$
	public static final String USED_LOA_AFTER_GC = "VGCLabels.used.loa.after.collection";//$NON-NLS-1$
	/**
	 * NURSERY_SIZE and NURSERY_SIZE_BEFORE_GC are distinct keys: "nursery.size" carries no before
	 * or after word, and the before key adds ".before" without "gc".
	 */
	public static final String NURSERY_SIZE = "VGCLabels.nursery.size";//$NON-NLS-1$
	public static final String NURSERY_SIZE_BEFORE_GC = "VGCLabels.nursery.size.before";//$NON-NLS-1$
	/**
	 * Free nursery heap after a collection is keyed plainly as "free.nursery.heap" while the
	 * before key ends in ".before.gc"; the same short form recurs for the free flat and free
	 * tenured heaps below, where the missing suffix is what separates the after key from the
	 * before key.
	 */
	public static final String FREE_NURSERY_HEAP_AFTER_GC = "VGCLabels.free.nursery.heap";//$NON-NLS-1$
	public static final String FREE_NURSERY_HEAP_BEFORE_GC = "VGCLabels.free.nursery.heap.before.gc";//$NON-NLS-1$
	/**
	 * The after-all-gcs keys come as a free and total pair here and for the flat heap, but the
	 * tenured heap has only a free after-all-gcs key.
	 */
	public static final String FREE_NURSERY_HEAP_AFTER_ALL_GCS = "VGCLabels.free.nursery.heap.after.all.gcs";//$NON-NLS-1$
	public static final String TOTAL_NURSERY_HEAP_AFTER_ALL_GCS = "VGCLabels.total.nursery.heap.after.all.gcs";//$NON-NLS-1$
	/**
	 * These four live nursery and permanent keys end in ".after.gc" or ".before.gc", so unlike the
	 * free nursery key after a collection they each name the point in the collection.
	 */
	public static final String LIVE_NURSERY_HEAP_AFTER_GC = "VGCLabels.live.nursery.heap.after.gc";//$NON-NLS-1$
	public static final String LIVE_NURSERY_HEAP_BEFORE_GC = "VGCLabels.live.nursery.heap.before.gc";//$NON-NLS-1$
	/**
	 * The permanent heap has live and free keys before and after a collection plus a size key
	 * further down, but no total or after-all-gcs key.
	 */
	public static final String LIVE_PERMANENT_HEAP_AFTER_GC = "VGCLabels.live.permanent.heap.after.gc";//$NON-NLS-1$
	public static final String LIVE_PERMANENT_HEAP_BEFORE_GC = "VGCLabels.live.permanent.heap.before.gc";//$NON-NLS-1$
	public static final String FREE_PERMANENT_HEAP_AFTER_GC = "VGCLabels.free.permanent.heap.after.gc";//$NON-NLS-1$
	public static final String FREE_PERMANENT_HEAP_BEFORE_GC = "VGCLabels.free.permanent.heap.before.gc";//$NON-NLS-1$
	/**
	 * FLAT_HEAP_SIZE names a size with no before or after word, while TOTAL_FLAT_HEAP_BEFORE_GC
	 * names a total before the collection; they are separate keys and do not compare equal.
	 */
	public static final String FLAT_HEAP_SIZE = "VGCLabels.flat.heap.size";//$NON-NLS-1$
	public static final String FREE_FLAT_HEAP_AFTER_GC = "VGCLabels.free.flat.heap";//$NON-NLS-1$
	public static final String FREE_FLAT_HEAP_BEFORE_GC = "VGCLabels.free.flat.heap.before.gc";//$NON-NLS-1$
	public static final String TOTAL_FLAT_HEAP_BEFORE_GC = "VGCLabels.total.flat.heap.before.gc";//$NON-NLS-1$
	public static final String FREE_FLAT_HEAP_AFTER_ALL_GCS = "VGCLabels.free.flat.heap.after.all.gcs";//$NON-NLS-1$
	public static final String TOTAL_FLAT_HEAP_AFTER_ALL_GCS = "VGCLabels.total.flat.heap.after.all.gcs";//$NON-NLS-1$
	/**
	 * Tenured and permanent size keys each end in ".heap.size", as the flat size key does, whereas
	 * the nursery size key above drops the word heap.
	 */
	public static final String TENURED_SIZE = "VGCLabels.tenured.heap.size";//$NON-NLS-1$
	public static final String PERMANENT_SIZE = "VGCLabels.permanent.heap.size";//$NON-NLS-1$
	/**
	 * Tenured heap keys give free and total before a collection, free after in the short form
	 * without a suffix, and free after all gcs; live tenured keys follow a few lines later.
	 */
	public static final String FREE_TENURED_HEAP_BEFORE_GC = "VGCLabels.free.tenured.heap.before.gc";//$NON-NLS-1$
	public static final String TOTAL_TENURED_HEAP_BEFORE_GC = "VGCLabels.total.tenured.heap.before.gc";//$NON-NLS-1$
	public static final String FREE_TENURED_HEAP_AFTER_GC = "VGCLabels.free.tenured.heap";//$NON-NLS-1$
	public static final String FREE_TENURED_HEAP_AFTER_ALL_GCS = "VGCLabels.free.tenured.heap.after.all.gcs";//$NON-NLS-1$
	/**
	 * These flat heap constants hold keys that read "normal.heap", not "flat.heap"; anything
	 * matching on the string must use "normal", whatever the constant name says.
	 */
	public static final String LIVE_FLAT_HEAP_BEFORE_GC = "VGCLabels.live.normal.heap.before.gc";//$NON-NLS-1$
	public static final String LIVE_FLAT_HEAP_AFTER_GC = "VGCLabels.live.normal.heap.after.gc";//$NON-NLS-1$
	/**
	 * This key ends in ".after.global.gc" and carries no area word; a tenured-only counterpart
	 * with the same ending is declared much further down.
	 */
	public static final String LIVE_HEAP_AFTER_GLOBAL_GC = "VGCLabels.live.heap.after.global.gc";//$NON-NLS-1$
	public static final String LIVE_TENURED_HEAP_AFTER_GC = "VGCLabels.live.tenured.heap.after.gc";//$NON-NLS-1$
	public static final String LIVE_TENURED_HEAP_BEFORE_GC = "VGCLabels.live.tenured.heap.before.gc";//$NON-NLS-1$
	/**
	 * Micro and macro fragmentation each have one tenured key, and both are separate from the
	 * general FRAGMENTATION key near the top.
	 */
	public static final String MICRO_FRAGMENTED_TENURED_HEAP = "VGCLabels.micro.fragmented.tenured.heap";//$NON-NLS-1$
	public static final String MACRO_FRAGMENTED_TENURED_HEAP = "VGCLabels.macro.fragmented.tenured.heap";//$NON-NLS-1$
	/**
	 * The three allocation keys share "amount.allocated" and end in ".total", ".tlh" or
	 * ".non.tlh".
	 */
	public static final String ALLOCATED_BYTES_TOTAL = "VGCLabels.amount.allocated.total";//$NON-NLS-1$
	public static final String ALLOCATED_BYTES_TLH = "VGCLabels.amount.allocated.tlh";//$NON-NLS-1$
	public static final String ALLOCATED_BYTES_NON_TLH = "VGCLabels.amount.allocated.non.tlh";//$NON-NLS-1$
	public static final String AMOUNT_FREED = "VGCLabels.amount.freed";//$NON-NLS-1$
	/**
	 * Flip and tenure figures come in amount and object-count pairs, each with failed variants,
	 * giving four flip keys here and, with the tenure keys above, four tenure keys.
	 */
	public static final String AMOUNT_FLIPPED = "VGCLabels.amount.flipped";//$NON-NLS-1$
	public static final String OBJECTS_FLIPPED = "VGCLabels.objects.flipped";//$NON-NLS-1$
	public static final String AMOUNT_FAILED_FLIPPED = "VGCLabels.amount.failed.flipped";//$NON-NLS-1$
	public static final String OBJECTS_FAILED_FLIPPED = "VGCLabels.objects.failed.flipped";//$NON-NLS-1$
	public static final String AMOUNT_FAILED_TENURED = "VGCLabels.amount.failed.tenured";//$NON-NLS-1$
	public static final String OBJECTS_FAILED_TENURED = "VGCLabels.objects.failed.tenured";//$NON-NLS-1$
	/**
	 * Exclusive access has its own times key, and the two pause time keys that follow differ only
	 * in the word with or without.
	 */
	public static final String EXCLUSIVE_ACCESS_TIMES = "VGCLabels.exclusive.access.times";//$NON-NLS-1$
	public static final String WARNINGS_COUNT = "VGCLabels.warning.count";//$NON-NLS-1$
	public static final String HEAP_FIXUP_TIME = "VGCLabels.heap.fixup";//$NON-NLS-1$
	public static final String PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS = "VGCLabels.pause.times.without.exclusive.access";//$NON-NLS-1$
	public static final String PAUSE_TIMES_WITH_EXCLUSIVE_ACCESS = "VGCLabels.pause.times.with.exclusive.access";//$NON-NLS-1$
	public static final String LOCKED_WITHOUT_COLLECTION = "VGCLabels.locked.without.collection";//$NON-NLS-1$
	public static final String STOP_THE_WORLD = "VGCLabels.stop.the.world";//$NON-NLS-1$
	/**
	 * This key keeps an uppercase "GC" in "post.processing.GC.time", unlike the lowercase "gc" in
	 * the other keys, so a case-sensitive comparison must match it exactly.
	 */
	public static final String POST_PROCESSING_GC_TIME = "VGCLabels.post.processing.GC.time";//$NON-NLS-1$
	public static final String CARD_CLEANING_TIMES = "VGCLabels.card.cleaning.times";//$NON-NLS-1$
	/**
	 * The intended kickoff key and the actual kickoff key differ in wording: the actual one is
	 * stored as "concurrent.kickoff", so neither key contains the word actual.
	 */
	public static final String INTENDED_KICKOFF = "VGCLabels.intended.kickoff";//$NON-NLS-1$
	public static final String ACTUAL_KICKOFF = "VGCLabels.concurrent.kickoff";//$NON-NLS-1$
	/**
	 * Trace and card keys form two pairs, target with rate and traced with cleaned;
	 * CARD_CLEANING_TIMES above is a time key, separate from the CARDS_CLEANED count key.
	 */
	public static final String TRACE_TARGET = "VGCLabels.trace.target";//$NON-NLS-1$
	public static final String TRACE_RATE = "VGCLabels.trace.rate";//$NON-NLS-1$
	public static final String CARDS_TRACED = "VGCLabels.cards.traced";//$NON-NLS-1$
	public static final String CARDS_CLEANED = "VGCLabels.cards.cleaned";//$NON-NLS-1$
	public static final String COMPACT_TIMES = "VGCLabels.compact.times";//$NON-NLS-1$
	public static final String SWEEP_TIMES = "VGCLabels.sweep.times";//$NON-NLS-1$
	public static final String MARK_TIMES = "VGCLabels.mark.times";//$NON-NLS-1$
	/**
	 * Reason and scope keys end in ".reasons" and ".scopes", plural, though both constant names
	 * end in RECORD.
	 */
	public static final String GC_REASON_RECORD = "VGCLabels.gc.reasons";//$NON-NLS-1$
	public static final String GC_SCOPE_RECORD = "VGCLabels.gc.scopes";//$NON-NLS-1$
	/**
	 * The key "request.sizes.which.triggered.failures" shares no word with the constant name; the
	 * key string is the value any comparison sees.
	 */
	public static final String MINIMUM_REQUESTED_BYTES = "VGCLabels.request.sizes.which.triggered.failures";//$NON-NLS-1$
	public static final String ROOT_SCAN_TIMES = "VGCLabels.root.scan.times";//$NON-NLS-1$
	public static final String VERSION = "VGCLabels.version";//$NON-NLS-1$
	public static final String JVM_RESTARTS = "VGCLabels.jvm.restarts";//$NON-NLS-1$
	public static final String RESTART_WARNING = "VGCLabels.restart.warning";//$NON-NLS-1$
	public static final String PINNED_CLASSES = "VGCLabels.pinned.classes";//$NON-NLS-1$
	/**
	 * Thread stop and start keys put the verb first, "stop.thread.times" and "start.thread.times",
	 * the reverse of the constant names.
	 */
	public static final String THREAD_STOP_TIMES = "VGCLabels.stop.thread.times";//$NON-NLS-1$
	public static final String THREAD_START_TIMES = "VGCLabels.start.thread.times";//$NON-NLS-1$
	public static final String ALLOCATIONS_PER_CYCLE = "VGCLabels.allocation.per.cycle";//$NON-NLS-1$
	/**
	 * SYS_TIME and SYSTEM_TIME hold distinct keys, "sys.time" and "system.time", so they never
	 * compare equal and are not two spellings of one key.
	 */
	public static final String USER_TIME = "VGCLabels.user.time";//$NON-NLS-1$
	public static final String SYS_TIME = "VGCLabels.sys.time";//$NON-NLS-1$
	public static final String SYSTEM_TIME = "VGCLabels.system.time";//$NON-NLS-1$
	public static final String STALL_TIME = "VGCLabels.stall.time";//$NON-NLS-1$
	public static final String REAL_TIME = "VGCLabels.real.time";//$NON-NLS-1$
	/**
	 * The CMS phase keys come in cpu and real pairs for mark, preclean, sweep, reset and abortable
	 * preclean, ten keys in all, each ending in ".cpu.time" or ".real.time".
	 */
	public static final String CMS_MARK_CPU_TIME = "VGCLabels.cms.mark.cpu.time"; //$NON-NLS-1$
	public static final String CMS_MARK_REAL_TIME= "VGCLabels.cms.mark.real.time"; //$NON-NLS-1$
	public static final String CMS_PRECLEAN_CPU_TIME = "VGCLabels.cms.preclean.cpu.time"; //$NON-NLS-1$
	public static final String CMS_PRECLEAN_REAL_TIME= "VGCLabels.cms.preclean.real.time"; //$NON-NLS-1$
	public static final String CMS_SWEEP_CPU_TIME = "VGCLabels.cms.sweep.cpu.time"; //$NON-NLS-1$
	public static final String CMS_SWEEP_REAL_TIME= "VGCLabels.cms.sweep.real.time"; //$NON-NLS-1$
	public static final String CMS_RESET_CPU_TIME = "VGCLabels.cms.reset.cpu.time"; //$NON-NLS-1$
	public static final String CMS_RESET_REAL_TIME= "VGCLabels.cms.reset.real.time"; //$NON-NLS-1$
	public static final String CMS_ABORTABLE_PRECLEAN_CPU_TIME = "VGCLabels.cms.abortable.preclean.cpu.time"; //$NON-NLS-1$
	public static final String CMS_ABORTABLE_PRECLEAN_REAL_TIME= "VGCLabels.cms.abortable.preclean.real.time"; //$NON-NLS-1$
	/**
	 * Heap used and heap size are each captured at mark kickoff and at remark kickoff, giving four
	 * CMS heap keys that differ only in used versus size and mark versus remark.
	 */
	public static final String CMS_HEAP_USED_AT_MARK_KICKOFF = "VGCLabels.cms.heap.used.at.mark.kickoff"; //$NON-NLS-1$
	public static final String CMS_HEAP_SIZE_AT_MARK_KICKOFF = "VGCLabels.cms.heap.size.at.mark.kickoff"; //$NON-NLS-1$
	public static final String CMS_HEAP_USED_AT_REMARK_KICKOFF = "VGCLabels.cms.heap.used.at.remark.kickoff"; //$NON-NLS-1$
	public static final String CMS_HEAP_SIZE_AT_REMARK_KICKOFF = "VGCLabels.cms.heap.size.at.remark.kickoff"; //$NON-NLS-1$
	public static final String AF_SUCCESS = "VGCLabels.af.success";//$NON-NLS-1$
	/**
	 * Eden and remembered set keys each pair an overall figure with a free figure; the eden key
	 * says "size" where the remembered set key says "total".
	 */
	public static final String EDEN_SIZE = "VGCLabels.eden.size";//$NON-NLS-1$
	public static final String FREE_EDEN = "VGCLabels.free.eden";//$NON-NLS-1$
	public static final String TOTAL_REMEMBERED_SET = "VGCLabels.total.remembered.set";//$NON-NLS-1$
	public static final String FREE_REMEMBERED_SET = "VGCLabels.free.remembered.set";//$NON-NLS-1$
	public static final String GC_ATTRIBUTES = "VGCLabels.gc.attributes";//$NON-NLS-1$
	public static final String SYSTEM_ATTRIBUTES = "VGCLabels.system.attributes";//$NON-NLS-1$
	/**
	 * NUMA keys come as common, local, non-local and total figures, once at start and once at end,
	 * eight keys in all; a separate non-local percentage key is declared further down.
	 */
	public static final String COMMON_NUMA_START = "VGCLabels.common.numa.start";//$NON-NLS-1$
	public static final String LOCAL_NUMA_START = "VGCLabels.local.numa.start"; //$NON-NLS-1$
	public static final String NON_LOCAL_NUMA_START = "VGCLabels.non.local.numa.start"; //$NON-NLS-1$
	public static final String TOTAL_NUMA_START = "VGCLabels.total.numa.start"; //$NON-NLS-1$
	public static final String COMMON_NUMA_END = "VGCLabels.common.numa.end";//$NON-NLS-1$
	public static final String LOCAL_NUMA_END = "VGCLabels.local.numa.end"; //$NON-NLS-1$
	public static final String NON_LOCAL_NUMA_END = "VGCLabels.non.local.numa.end"; //$NON-NLS-1$
	public static final String TOTAL_NUMA_END = "VGCLabels.total.numa.end"; //$NON-NLS-1$
	/**
	 * Arraylet statistics are split into primitive and reference groups, each with object, leaf
	 * and largest-object keys; ARRAYLET_LEAF further down is a separate single key.
	 */
	public static final String PRIMITIVE_ARRAYLET_OBJECTS = "VGCLabels.primitive.arraylet.objects"; //$NON-NLS-1$
	public static final String PRIMITIVE_ARRAYLET_LEAVES = "VGCLabels.primitive.arraylet.leaves"; //$NON-NLS-1$
	public static final String PRIMITIVE_ARRAYLET_LARGEST_OBJECT = "VGCLabels.primitive.arraylet.largest.object"; //$NON-NLS-1$
	public static final String REFERENCE_ARRAYLET_OBJECTS = "VGCLabels.reference.arraylet.objects"; //$NON-NLS-1$
	public static final String REFERENCE_ARRAYLET_LEAVES = "VGCLabels.reference.arraylet.leaves"; //$NON-NLS-1$
	public static final String REFERENCE_ARRAYLET_LARGEST_OBJECT = "VGCLabels.reference.arraylet.largest.object"; //$NON-NLS-1$
	/**
	 * GMP has a collection count key here and a cycle time key a few lines later, with the copy
	 * forward and scavenge time keys between them.
	 */
	public static final String GMP_COLLECTIONS = "VGCLabels.gmp.collections"; //$NON-NLS-1$
	public static final String COPY_FORWARD_TIME = "VGCLabels.copy.forward.time"; //$NON-NLS-1$
	public static final String SCAVENGE_TIME = "VGCLabels.scavenge.time"; //$NON-NLS-1$
	public static final String PARTIAL_WARNINGS = "VGCLabels.partial.warnings"; //$NON-NLS-1$
	public static final String GMP_CYCLE_TIME = "VGCLabels.gmp.cycle.time"; //$NON-NLS-1$
	/**
	 * Copied amounts and object counts are split into eden and other, four keys in all, using the
	 * same amount and objects pairing as the flip and tenure keys.
	 */
	public static final String AMOUNT_COPIED_EDEN = "VGCLabels.amount.copied.eden"; //$NON-NLS-1$
	public static final String OBJECTS_COPIED_EDEN = "VGCLabels.objects.copied.eden"; //$NON-NLS-1$
	public static final String AMOUNT_COPIED_OTHER = "VGCLabels.amount.copied.other"; //$NON-NLS-1$
	public static final String OBJECTS_COPIED_OTHER = "VGCLabels.objects.copied.other"; //$NON-NLS-1$
	public static final String NON_LOCAL_PERCENT_NUMA = "VGCLabels.non.local.percent.numa"; //$NON-NLS-1$
	public static final String ARRAYLET_LEAF = "VGCLabels.arraylet.leaf";//$NON-NLS-1$
	public static final String GC_PERCOLATED = "VGCLabels.gc.percolated";//$NON-NLS-1$
	public static final String GC_RATE = "VGCLabels.gc.rate";//$NON-NLS-1$
	/**
	 * The AF, SYS, CON and AT interval keys all end in ".intervals", as do the trigger and gc
	 * interval keys near the top; all six are distinct strings.
	 */
	public static final String AF_INTERVALS = "VGCLabels.af.intervals";//$NON-NLS-1$
	public static final String SYS_INTERVALS = "VGCLabels.sys.intervals";//$NON-NLS-1$
	public static final String CON_INTERVALS = "VGCLabels.con.intervals";//$NON-NLS-1$
	public static final String AT_INTERVALS = "VGCLabels.at.intervals";//$NON-NLS-1$
	public static final String TENURE_RATE = "VGCLabels.tenure.rate";//$NON-NLS-1$
	/**
	 * Pairs with the live heap after global gc key above but names only the tenured heap.
	 */
	public static final String LIVE_TENURED_HEAP_AFTER_GLOBAL_GC = "VGCLabels.live.tenured.heap.after.global.gc"; //$NON-NLS-1$
	/**
	 * Memory total used has before and after keys, while the allocator keys that follow exist only
	 * after a collection, split into used, available and size.
	 */
	public static final String MEMORY_TOTAL_USED_BEFORE_GC = "VGCLabels.memory.total.used.before.gc"; //$NON-NLS-1$
	public static final String MEMORY_TOTAL_USED_AFTER_GC = "VGCLabels.memory.total.used.after.gc"; //$NON-NLS-1$
	public static final String MEMORY_ALLOCATOR_USED_AFTER_GC = "VGCLabels.memory.allocator.used.after.gc"; //$NON-NLS-1$
	public static final String MEMORY_ALLOCATOR_AVAILABLE_AFTER_GC = "VGCLabels.memory.allocator.available.after.gc"; //$NON-NLS-1$
	public static final String MEMORY_ALLOCATOR_SIZE_AFTER_GC = "VGCLabels.memory.allocator.size.after.gc"; //$NON-NLS-1$
	/**
	 * From here, nine memory spaces, new, old, old pointers, old data, code, map, cell, large
	 * object and all spaces, each have four keys: used, available, size and committed. Every one
	 * of these 36 keys ends in ".after.gc", and none of the spaces has a before-gc key.
	 */
	public static final String NEW_SPACE_USED_AFTER_GC = "VGCLabels.new.space.used.after.gc"; //$NON-NLS-1$
	public static final String NEW_SPACE_AVAILABLE_AFTER_GC = "VGCLabels.new.space.available.after.gc"; //$NON-NLS-1$
	public static final String NEW_SPACE_SIZE_AFTER_GC = "VGCLabels.new.space.size.after.gc"; //$NON-NLS-1$
	public static final String NEW_SPACE_COMMITTED_AFTER_GC = "VGCLabels.new.space.committed.after.gc"; //$NON-NLS-1$
	public static final String OLD_SPACE_USED_AFTER_GC = "VGCLabels.old.space.used.after.gc"; //$NON-NLS-1$
	public static final String OLD_SPACE_AVAILABLE_AFTER_GC = "VGCLabels.old.space.available.after.gc"; //$NON-NLS-1$
	public static final String OLD_SPACE_SIZE_AFTER_GC = "VGCLabels.old.space.size.after.gc"; //$NON-NLS-1$
	public static final String OLD_SPACE_COMMITTED_AFTER_GC = "VGCLabels.old.space.committed.after.gc"; //$NON-NLS-1$
	public static final String OLD_POINTERS_USED_AFTER_GC = "VGCLabels.old.pointers.used.after.gc"; //$NON-NLS-1$
	public static final String OLD_POINTERS_AVAILABLE_AFTER_GC = "VGCLabels.old.pointers.available.after.gc"; //$NON-NLS-1$
	public static final String OLD_POINTERS_SIZE_AFTER_GC = "VGCLabels.old.pointers.size.after.gc"; //$NON-NLS-1$
	public static final String OLD_POINTERS_COMMITTED_AFTER_GC = "VGCLabels.old.pointers.committed.after.gc"; //$NON-NLS-1$
	public static final String OLD_DATA_SPACE_USED_AFTER_GC = "VGCLabels.old.data.space.used.after.gc"; //$NON-NLS-1$
	public static final String OLD_DATA_SPACE_AVAILABLE_AFTER_GC = "VGCLabels.old.data.space.available.after.gc"; //$NON-NLS-1$
	public static final String OLD_DATA_SPACE_SIZE_AFTER_GC = "VGCLabels.old.data.space.size.after.gc"; //$NON-NLS-1$
	public static final String OLD_DATA_SPACE_COMMITTED_AFTER_GC = "VGCLabels.old.data.space.committed.after.gc"; //$NON-NLS-1$
	public static final String CODE_SPACE_USED_AFTER_GC = "VGCLabels.code.space.used.after.gc"; //$NON-NLS-1$
	public static final String CODE_SPACE_AVAILABLE_AFTER_GC = "VGCLabels.code.space.available.after.gc"; //$NON-NLS-1$
	public static final String CODE_SPACE_SIZE_AFTER_GC = "VGCLabels.code.space.size.after.gc"; //$NON-NLS-1$
	public static final String CODE_SPACE_COMMITTED_AFTER_GC = "VGCLabels.code.space.committed.after.gc"; //$NON-NLS-1$
	public static final String MAP_SPACE_USED_AFTER_GC = "VGCLabels.map.space.used.after.gc"; //$NON-NLS-1$
	public static final String MAP_SPACE_AVAILABLE_AFTER_GC = "VGCLabels.map.space.available.after.gc"; //$NON-NLS-1$
	public static final String MAP_SPACE_SIZE_AFTER_GC = "VGCLabels.map.space.size.after.gc"; //$NON-NLS-1$
	public static final String MAP_SPACE_COMMITTED_AFTER_GC = "VGCLabels.map.space.committed.after.gc"; //$NON-NLS-1$
	public static final String CELL_SPACE_USED_AFTER_GC = "VGCLabels.cell.space.used.after.gc"; //$NON-NLS-1$
	public static final String CELL_SPACE_AVAILABLE_AFTER_GC = "VGCLabels.cell.space.available.after.gc"; //$NON-NLS-1$
	public static final String CELL_SPACE_SIZE_AFTER_GC = "VGCLabels.cell.space.size.after.gc"; //$NON-NLS-1$
	public static final String CELL_SPACE_COMMITTED_AFTER_GC = "VGCLabels.cell.space.committed.after.gc"; //$NON-NLS-1$
	public static final String LARGE_OBJECT_SPACE_USED_AFTER_GC = "VGCLabels.large.object.space.used.after.gc"; //$NON-NLS-1$
	public static final String LARGE_OBJECT_SPACE_AVAILABLE_AFTER_GC = "VGCLabels.large.object.space.available.after.gc"; //$NON-NLS-1$
	public static final String LARGE_OBJECT_SPACE_SIZE_AFTER_GC = "VGCLabels.large.object.space.size.after.gc"; //$NON-NLS-1$
	public static final String LARGE_OBJECT_SPACE_COMMITTED_AFTER_GC = "VGCLabels.large.object.space.committed.after.gc"; //$NON-NLS-1$
	/**
	 * The all-spaces keys use "all.spaces" where the others use a single space name, so a key
	 * built by inserting a space name needs this plural form here.
	 */
	public static final String ALL_SPACES_USED_AFTER_GC = "VGCLabels.all.spaces.used.after.gc"; //$NON-NLS-1$
	public static final String ALL_SPACES_AVAILABLE_AFTER_GC = "VGCLabels.all.spaces.available.after.gc"; //$NON-NLS-1$
	public static final String ALL_SPACES_SIZE_AFTER_GC = "VGCLabels.all.spaces.size.after.gc"; //$NON-NLS-1$
	public static final String ALL_SPACES_COMMITTED_AFTER_GC = "VGCLabels.all.spaces.committed.after.gc"; //$NON-NLS-1$
	public static final String INTERVAL_BETWEEN_GARBAGE_COLLECTIONS = "VGCLabels.interval.between.garbage.collections"; //$NON-NLS-1$
	public static final String TOTAL_TIME_IN_GC = "VGCLabels.total.time.in.gc"; //$NON-NLS-1$
	public static final String TIME_MARKING_HEAP_OBJECTS = "VGCLabels.time.marking.heap.objects"; //$NON-NLS-1$
	public static final String TIME_FREEING_GARBAGE_OBEJCTS_AND_RELATED_MEMORY = "VGCLabels.time.freeing.garbage.objects.and.related.memory"; //$NON-NLS-1$
	public static final String TIME_FREEING_OBJECTS_IN_NEW_SPACE = "VGCLabels.time.freeing.objects.in.new.space"; //$NON-NLS-1$
	public static final String TIME_EVACUATING_PAGES = "VGCLabels.time.evacuating.pages"; //$NON-NLS-1$
	/**
	 * The three keys ending in ".new" and the three compaction keys after them are two or three
	 * words long and carry no time, size or before and after word.
	 */
	public static final String NEW_NEW = "VGCLabels.new.new"; //$NON-NLS-1$
	public static final String ROOT_NEW = "VGCLabels.root.new"; //$NON-NLS-1$
	public static final String OLD_NEW = "VGCLabels.old.new"; //$NON-NLS-1$
	public static final String COMPACTION_PTRS = "VGCLabels.compaction.ptrs"; //$NON-NLS-1$
	public static final String INTRACOMPACTION_PTRS = "VGCLabels.intracompaction.ptrs"; //$NON-NLS-1$
	public static final String MISC_COMPACTION = "VGCLabels.misc.compaction"; //$NON-NLS-1$
	/**
	 * Holes size has a before and an after key, each ending in ".before" or ".after" alone, with
	 * no collection or gc word.
	 */
	public static final String HOLES_SIZE_BEFORE = "VGCLabels.holes.size.before"; //$NON-NLS-1$
	public static final String HOLES_SIZE_AFTER = "VGCLabels.holes.size.after"; //$NON-NLS-1$
	public static final String ALLOCATED = "VGCLabels.allocated"; //$NON-NLS-1$
	public static final String PROMOTED = "VGCLabels.promoted"; //$NON-NLS-1$
	/**
	 * STEPSCOUNT and STEPSTOOK keys run the words together, "stepscount" and "stepstook", with no
	 * dot inside.
	 */
	public static final String STEPSCOUNT = "VGCLabels.stepscount"; //$NON-NLS-1$
	public static final String STEPSTOOK = "VGCLabels.stepstook"; //$NON-NLS-1$
	public static final String SOURCENAME = "VGCLabels.source.name"; //$NON-NLS-1$
	public static final String PROPORTION_GC = "VGCLabels.proportion.gc"; //$NON-NLS-1$
	/**
	 * PARALLEL_TIME and its threads variant use "paralleltime" as one word, while PARALLEL_GC uses
	 * "parallel.gc" with a dot.
	 */
	public static final String PARALLEL_GC = "VGCLabels.parallel.gc";  //$NON-NLS-1$
	public static final String PARALLEL_TIME = "VGCLabels.paralleltime";  //$NON-NLS-1$
	public static final String PARALLEL_TIME_WORKERS = "VGCLabels.paralleltime.threads";  //$NON-NLS-1$
	/**
	 * G1 worker statistics put an underscore before the suffix, as in "gcworkerstart_min", rather
	 * than a dot. Each statistic has _min, _avg, _max and _diff keys; the worker start group stops
	 * there, with no _sum key.
	 */
	public static final String G1_GCWORKERSTART_MIN = "VGCLabels.g1.gcworkerstart_min"; //$NON-NLS-1$
	public static final String G1_GCWORKERSTART_AVG = "VGCLabels.g1.gcworkerstart_avg"; //$NON-NLS-1$
	public static final String G1_GCWORKERSTART_MAX = "VGCLabels.g1.gcworkerstart_max"; //$NON-NLS-1$
	public static final String G1_GCWORKERSTART_DIFF = "VGCLabels.g1.gcworkerstart_diff"; //$NON-NLS-1$
	/**
	 * From external root scanning through worker total, each G1 group adds a _sum key to the four
	 * shared suffixes, giving five keys per group.
	 */
	public static final String G1_EXTROOTSCANNING_MIN = "VGCLabels.g1.extrootscanning_min"; //$NON-NLS-1$
	public static final String G1_EXTROOTSCANNING_AVG = "VGCLabels.g1.extrootscanning_avg"; //$NON-NLS-1$
	public static final String G1_EXTROOTSCANNING_MAX = "VGCLabels.g1.extrootscanning_max"; //$NON-NLS-1$
	public static final String G1_EXTROOTSCANNING_DIFF = "VGCLabels.g1.extrootscanning_diff"; //$NON-NLS-1$
	public static final String G1_EXTROOTSCANNING_SUM = "VGCLabels.g1.extrootscanning_sum"; //$NON-NLS-1$
	public static final String G1_UPDATEREMEMBEREDSET_MIN = "VGCLabels.g1.updaterememberedset_min"; //$NON-NLS-1$
	public static final String G1_UPDATEREMEMBEREDSET_AVG = "VGCLabels.g1.updaterememberedset_avg"; //$NON-NLS-1$
	public static final String G1_UPDATEREMEMBEREDSET_MAX = "VGCLabels.g1.updaterememberedset_max"; //$NON-NLS-1$
	public static final String G1_UPDATEREMEMBEREDSET_DIFF = "VGCLabels.g1.updaterememberedset_diff"; //$NON-NLS-1$
	public static final String G1_UPDATEREMEMBEREDSET_SUM = "VGCLabels.g1.updaterememberedset_sum"; //$NON-NLS-1$
	public static final String G1_PROCESSEDBUFFERS_MIN = "VGCLabels.g1.processedbuffers_min"; //$NON-NLS-1$
	public static final String G1_PROCESSEDBUFFERS_AVG = "VGCLabels.g1.processedbuffers_avg"; //$NON-NLS-1$
	public static final String G1_PROCESSEDBUFFERS_MAX = "VGCLabels.g1.processedbuffers_max"; //$NON-NLS-1$
	public static final String G1_PROCESSEDBUFFERS_DIFF = "VGCLabels.g1.processedbuffers_diff"; //$NON-NLS-1$
	public static final String G1_PROCESSEDBUFFERS_SUM = "VGCLabels.g1.processedbuffers_sum"; //$NON-NLS-1$
	public static final String G1_SCANREMEMBEREDSET_MIN = "VGCLabels.g1.scanrememberedset_min"; //$NON-NLS-1$
	public static final String G1_SCANREMEMBEREDSET_AVG = "VGCLabels.g1.scanrememberedset_avg"; //$NON-NLS-1$
	public static final String G1_SCANREMEMBEREDSET_MAX = "VGCLabels.g1.scanrememberedset_max"; //$NON-NLS-1$
	public static final String G1_SCANREMEMBEREDSET_DIFF = "VGCLabels.g1.scanrememberedset_diff"; //$NON-NLS-1$
	public static final String G1_SCANREMEMBEREDSET_SUM = "VGCLabels.g1.scanrememberedset_sum"; //$NON-NLS-1$
	public static final String G1_CODEROOTSCANNING_MIN = "VGCLabels.g1.coderootscanning_min"; //$NON-NLS-1$
	public static final String G1_CODEROOTSCANNING_AVG = "VGCLabels.g1.coderootscanning_avg"; //$NON-NLS-1$
	public static final String G1_CODEROOTSCANNING_MAX = "VGCLabels.g1.coderootscanning_max"; //$NON-NLS-1$
	public static final String G1_CODEROOTSCANNING_DIFF = "VGCLabels.g1.coderootscanning_diff"; //$NON-NLS-1$
	public static final String G1_CODEROOTSCANNING_SUM = "VGCLabels.g1.coderootscanning_sum"; //$NON-NLS-1$
	public static final String G1_OBJECTCOPY_MIN = "VGCLabels.g1.objectcopy_min"; //$NON-NLS-1$
	public static final String G1_OBJECTCOPY_AVG = "VGCLabels.g1.objectcopy_avg"; //$NON-NLS-1$
	public static final String G1_OBJECTCOPY_MAX = "VGCLabels.g1.objectcopy_max"; //$NON-NLS-1$
	public static final String G1_OBJECTCOPY_DIFF = "VGCLabels.g1.objectcopy_diff"; //$NON-NLS-1$
	public static final String G1_OBJECTCOPY_SUM = "VGCLabels.g1.objectcopy_sum"; //$NON-NLS-1$
	public static final String G1_TERMINATION_MIN = "VGCLabels.g1.termination_min"; //$NON-NLS-1$
	public static final String G1_TERMINATION_AVG = "VGCLabels.g1.termination_avg"; //$NON-NLS-1$
	public static final String G1_TERMINATION_MAX = "VGCLabels.g1.termination_max"; //$NON-NLS-1$
	public static final String G1_TERMINATION_DIFF = "VGCLabels.g1.termination_diff"; //$NON-NLS-1$
	public static final String G1_TERMINATION_SUM = "VGCLabels.g1.termination_sum"; //$NON-NLS-1$
	/**
	 * Termination attempts form their own five-key group, separate from the termination group
	 * above even though both keys begin with "termination".
	 */
	public static final String G1_TERMINATIONATTEMPTS_MIN = "VGCLabels.g1.terminationattempts_min"; //$NON-NLS-1$
	public static final String G1_TERMINATIONATTEMPTS_AVG = "VGCLabels.g1.terminationattempts_avg"; //$NON-NLS-1$
	public static final String G1_TERMINATIONATTEMPTS_MAX = "VGCLabels.g1.terminationattempts_max"; //$NON-NLS-1$
	public static final String G1_TERMINATIONATTEMPTS_DIFF = "VGCLabels.g1.terminationattempts_diff"; //$NON-NLS-1$
	public static final String G1_TERMINATIONATTEMPTS_SUM = "VGCLabels.g1.terminationattempts_sum"; //$NON-NLS-1$
	public static final String G1_GCWORKEROTHER_MIN = "VGCLabels.g1.gcworkerother_min"; //$NON-NLS-1$
	public static final String G1_GCWORKEROTHER_AVG = "VGCLabels.g1.gcworkerother_avg"; //$NON-NLS-1$
	public static final String G1_GCWORKEROTHER_MAX = "VGCLabels.g1.gcworkerother_max"; //$NON-NLS-1$
	public static final String G1_GCWORKEROTHER_DIFF = "VGCLabels.g1.gcworkerother_diff"; //$NON-NLS-1$
	public static final String G1_GCWORKEROTHER_SUM = "VGCLabels.g1.gcworkerother_sum"; //$NON-NLS-1$
	public static final String G1_GCWORKERTOTAL_MIN = "VGCLabels.g1.gcworkertotal_min"; //$NON-NLS-1$
	public static final String G1_GCWORKERTOTAL_AVG = "VGCLabels.g1.gcworkertotal_avg"; //$NON-NLS-1$
	public static final String G1_GCWORKERTOTAL_MAX = "VGCLabels.g1.gcworkertotal_max"; //$NON-NLS-1$
	public static final String G1_GCWORKERTOTAL_DIFF = "VGCLabels.g1.gcworkertotal_diff"; //$NON-NLS-1$
	public static final String G1_GCWORKERTOTAL_SUM = "VGCLabels.g1.gcworkertotal_sum"; //$NON-NLS-1$
	/**
	 * The worker end group, like worker start, has only _min, _avg, _max and _diff keys and no
	 * _sum.
	 */
	public static final String G1_GCWORKEREND_MIN = "VGCLabels.g1.gcworkerend_min"; //$NON-NLS-1$
	public static final String G1_GCWORKEREND_AVG = "VGCLabels.g1.gcworkerend_avg"; //$NON-NLS-1$
	public static final String G1_GCWORKEREND_MAX = "VGCLabels.g1.gcworkerend_max"; //$NON-NLS-1$
	public static final String G1_GCWORKEREND_DIFF = "VGCLabels.g1.gcworkerend_diff"; //$NON-NLS-1$
	/**
	 * The remaining G1 keys are single values with no statistic suffix, one key each from
	 * coderootfixup through freecset.
	 */
	public static final String G1_CODEROOTFIXUP = "VGCLabels.g1.coderootfixup"; //$NON-NLS-1$
	public static final String G1_CODEROOTPURGE = "VGCLabels.g1.coderootpurge"; //$NON-NLS-1$
	public static final String G1_CLEARCT = "VGCLabels.g1.clearct"; //$NON-NLS-1$
	public static final String G1_OTHER = "VGCLabels.g1.other"; //$NON-NLS-1$
	public static final String G1_CHOOSECSET = "VGCLabels.g1.choosecset"; //$NON-NLS-1$
	public static final String G1_REFPROC = "VGCLabels.g1.refproc"; //$NON-NLS-1$
	public static final String G1_REFENQ = "VGCLabels.g1.refenq"; //$NON-NLS-1$
	public static final String G1_REDIRTYCARDS = "VGCLabels.g1.redirtycards"; //$NON-NLS-1$
	public static final String G1_HUMONGOUSREGISTER = "VGCLabels.g1.humongousregister"; //$NON-NLS-1$
	public static final String G1_HUMONGOUSRECLAIM = "VGCLabels.g1.humongousreclaim"; //$NON-NLS-1$
	public static final String G1_FREECSET = "VGCLabels.g1.freecset"; //$NON-NLS-1$
}
