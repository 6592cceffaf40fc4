package com.ibm.java.diagnostics.visualizer.parser.vgc;
import static com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData.TableField.MAX;
import static com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData.TableField.MEAN;
import static com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData.TableField.MIN;
import static com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData.TableField.TOTAL;
import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.data.TupleDataBuilder;
import com.ibm.java.diagnostics.visualizer.data.axes.XDataAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.YDataAxis;
import com.ibm.java.diagnostics.visualizer.factory.DataFactory;
import com.ibm.java.diagnostics.visualizer.gc.defaultextensions.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData.TableField;
import com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData.TableType;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.AmountFlippedConverter;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.GCNumberConverter;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Holds the parsing state for one source and three class-wide lookup tables keyed by tuple label
 * key. The tables give the DataFactory that creates each tuple (its category), the TableType that
 * shapes its summary row, and the TableField list shown in that row. The static block fills the
 * tables once at class load, and every instance shares them; the maps declared without static
 * belong to one manager only.
 */
public class VGCDataManager {
	public static final Logger TRACE = LogFactory.getTrace(VGCDataManager.class);
	
	// Instance members
	protected Source source;
	protected SourceData data;
	protected OutputProperties properties;
	protected XDataAxis xAxis;
	
	protected GCNumberConverter gcNumberConverter;
	
	// Cache TupleDataBuilder and YDataAxis objects, keyed by name
	private Map<String, TupleDataBuilder> allTuples = new HashMap<String, TupleDataBuilder>();
	/**
	 * As instance fields, both caches start empty for each new manager, so builders and axes made
	 * while reading one source are never seen by another manager.
	 */
	private Map<String, YDataAxis> tupleNamesToYAxes = new HashMap<String, YDataAxis>();
	
	/**
	 * A set, so registering the same name twice leaves one entry.
	 */
	protected Set<String> denominatorNames = new HashSet<String>();

	// Data factory for each tuple name
	protected static final Map<String, DataFactory> tupleNamesToFactories = new HashMap<String, DataFactory>();
	// Table type and table fields for each tuple name
	protected static final Map<String, TableType> tupleNamesToTableType = new HashMap<String, TableType>();
	/**
	 * These three maps are static and shared by every instance. Class initialisation finishes
	 * before any thread can use them, and the shown code writes to them only in the static block
	 * below. A later put from anywhere would change the lookup for all managers at once. The
	 * arrays stored here are kept by reference, so changing one after lookup changes that tuple's
	 * fields for everyone. A name with no entry gets null from get(), and callers have to cope
	 * with that.
	 */
	protected static final Map<String, TableField[]> tupleNamesToTableFields = new HashMap<String, TableField[]>();
	
	// AmountFlippedConverter for each count tuple, keyed by tuple name
	private Map<String, AmountFlippedConverter> countTupleNamesToAmountFlippedConverters = 
			new HashMap<String, AmountFlippedConverter>();

	/**
	 * Starts at 0 for every new manager; none of the static tables depends on it.
	 */
	private int currentGCNumber = 0;

	// Category names
	public static final String CATEGORY = Messages.getString("VGCParser.category"); //$NON-NLS-1$
	/**
	 * Like CATEGORY, these are resolved through Messages when the class loads, so they hold
	 * whatever text the bundle gives at that moment. The factories below are fetched with that
	 * text, not with the key.
	 */
	public static final String HEAP_CATEGORY = Messages.getString("VGCParser.heap.category");
	public static final String PAUSE_CATEGORY = Messages.getString("VGCParser.pause.category");
	public static final int ONE_HUNDRED_PERCENT = 100;
	
	// Factories for each category
	protected static final DataFactory genericfactory = DataFactory.getFactory(CATEGORY);
	/**
	 * Java initialises static fields in textual order, so the category strings must stay declared
	 * above these factories. For the same reason the maps and hiddenFactory must stay above the
	 * static block that fills them.
	 */
	protected static final DataFactory heapFactory = DataFactory.getFactory(HEAP_CATEGORY);
	/**
	 * Each category has one factory, fetched once and shared by every name routed to it.
	 */
	protected static final DataFactory pauseFactory = DataFactory.getFactory(PAUSE_CATEGORY);
	
	// Factory for hidden data...
	private static final DataFactory hiddenFactory = DataFactory.getFactory(DataFactory.HIDDEN);

	static {
		// Names in this array are routed to the hidden factory. The four arrays here are local to
		// the block, so once it ends the names live on only as keys in tupleNamesToFactories.
		// Listing a name twice in one array puts the same factory twice and changes nothing.
		final String[] hiddenTupleNames = {
				"VGCLabels.free.flat.heap.after.all.gcs", //$NON-NLS-1$
				"VGCLabels.total.flat.heap.after.all.gcs", //$NON-NLS-1$
				"VGCLabels.free.nursery.heap.after.all.gcs", //$NON-NLS-1$
				"VGCLabels.total.nursery.heap.after.all.gcs", //$NON-NLS-1$
				"VGCLabels.nursery.size.before", //$NON-NLS-1$
				"VGCLabels.total.flat.heap.before.gc", //$NON-NLS-1$
				"VGCLabels.free.tenured.heap.after.all.gcs", //$NON-NLS-1$
				"VGCLabels.total.tenured.heap.before.gc", //$NON-NLS-1$
				"VGCLabels.objects.flipped", //$NON-NLS-1$
				"VGCLabels.objects.compacted", //$NON-NLS-1$
				"VGCLabels.objects.tenured", //$NON-NLS-1$
				"VGCLabels.objects.flipped", //$NON-NLS-1$
				"VGCLabels.objects.failed.flipped", //$NON-NLS-1$
				"VGCLabels.objects.failed.tenured", //$NON-NLS-1$
				"VGCLabels.af.success", //$NON-NLS-1$
				"VGCLabels.gmp.collections", //$NON-NLS-1$
				"VGCLabels.partial.warnings", //$NON-NLS-1$
				"VGCLabels.gmp.cycle.time", //$NON-NLS-1$
				"VGCLabels.objects.copied.eden", //$NON-NLS-1$
				"VGCLabels.objects.copied.other", //$NON-NLS-1$
				"VGCLabels.non.local.percent.numa", //$NON-NLS-1$
				"VGCLabels.arraylet.leaf", //$NON-NLS-1$
				"VGCLabels.gc.percolated" }; //$NON-NLS-1$

		// Names routed to the pause factory. The category only picks the factory; the table type
		// and fields come from the separate maps further down.
		final String[] pauseTupleNames = { "VGCLabels.mark.times", //$NON-NLS-1$
				"VGCLabels.sweep.times", //$NON-NLS-1$
				"VGCLabels.compact.times", //$NON-NLS-1$
				"VGCLabels.card.cleaning.times", //$NON-NLS-1$
				"VGCLabels.pause.times.with.exclusive.access", //$NON-NLS-1$
				"VGCLabels.exclusive.access.times", //$NON-NLS-1$
				"VGCLabels.heap.fixup", //$NON-NLS-1$
				"VGCLabels.class.unloading.time", //$NON-NLS-1$
				"VGCLabels.classloader.unloading.time", //$NON-NLS-1$
				"VGCLabels.trigger.intervals", //$NON-NLS-1$
				"VGCLabels.pause.times.without.exclusive.access", //$NON-NLS-1$
				"VGCLabels.gc.intervals", //$NON-NLS-1$
				"VGCLabels.root.scan.times", //$NON-NLS-1$
				"VGCLabels.stop.thread.times", //$NON-NLS-1$
				"VGCLabels.stop.the.world", //$NON-NLS-1$
				"VGCLabels.start.thread.times", //$NON-NLS-1$
				"VGCLabels.user.time", //$NON-NLS-1$
				"VGCLabels.sys.time", //$NON-NLS-1$
				"VGCLabels.system.time", //$NON-NLS-1$
				"VGCLabels.stall.time", //$NON-NLS-1$
				"VGCLabels.real.time", //$NON-NLS-1$
				"VGCLabels.cms.mark.cpu.time", //$NON-NLS-1$
				"VGCLabels.cms.mark.real.time", //$NON-NLS-1$
				"VGCLabels.cms.preclean.cpu.time", //$NON-NLS-1$
				"VGCLabels.cms.preclean.real.time", //$NON-NLS-1$
				"VGCLabels.cms.sweep.cpu.time", //$NON-NLS-1$
				"VGCLabels.cms.sweep.real.time", //$NON-NLS-1$
				"VGCLabels.cms.reset.cpu.time", //$NON-NLS-1$
				"VGCLabels.cms.reset.real.time", //$NON-NLS-1$
				"VGCLabels.cms.abortable.preclean.cpu.time", //$NON-NLS-1$
				"VGCLabels.cms.abortable.preclean.real.time", //$NON-NLS-1$
				"VGCLabels.copy.forward.time", //$NON-NLS-1$
				"VGCLabels.scavenge.time", //$NON-NLS-1$
				"VGCLabels.af.intervals", //$NON-NLS-1$
				"VGCLabels.sys.intervals", //$NON-NLS-1$
				"VGCLabels.con.intervals", //$NON-NLS-1$
				"VGCLabels.at.intervals", //$NON-NLS-1$
				"WRTLabels.synch.gc.durations", //$NON-NLS-1$
				"WRTLabels.min.exclusive.access", //$NON-NLS-1$
				"WRTLabels.max.exclusive.access", //$NON-NLS-1$
				"WRTLabels.mean.exclusive.access", //$NON-NLS-1$
				"WRTLabels.min.gc.quantum.time", //$NON-NLS-1$
				"WRTLabels.max.gc.quantum.time", //$NON-NLS-1$
				"WRTLabels.mean.gc.quantum.time", //$NON-NLS-1$
				"VGCLabels.post.processing.GC.time", //$NON-NLS-1$
				"VGCLabels.interval.between.garbage.collections", //$NON-NLS-1$
				"VGCLabels.total.time.in.gc", //$NON-NLS-1$
				"VGCLabels.time.marking.heap.objects", //$NON-NLS-1$
				"VGCLabels.time.freeing.garbage.objects.and.related.memory", //$NON-NLS-1$
				"VGCLabels.time.freeing.objects.in.new.space", //$NON-NLS-1$
				"VGCLabels.time.evacuating.pages", //$NON-NLS-1$
				"VGCLabels.new.new", //$NON-NLS-1$
				"VGCLabels.root.new", //$NON-NLS-1$
				"VGCLabels.old.new", //$NON-NLS-1$
				"VGCLabels.compaction.ptrs", //$NON-NLS-1$
				"VGCLabels.intracompaction.ptrs", //$NON-NLS-1$
				"VGCLabels.misc.compaction", //$NON-NLS-1$
				"VGCLabels.stepstook", //$NON-NLS-1$
				"VGCLabels.proportion.gc", //$NON-NLS-1$
				"VGCLabels.paralleltime",  //$NON-NLS-1$
				"VGCLabels.locked.without.collection"}; //$NON-NLS-1$

		// Names routed to the heap factory. Several of these, such as the memory.*.after.gc and
		// holes.size entries, have a factory here but no table type or table fields below.
		final String[] heapTupleNames = { "VGCLabels.amount.compacted", //$NON-NLS-1$
				"VGCLabels.free.nursery.heap", //$NON-NLS-1$
				"VGCLabels.nursery.size", //$NON-NLS-1$
				"VGCLabels.live.nursery.heap.after.gc", //$NON-NLS-1$
				"VGCLabels.free.tenured.heap", //$NON-NLS-1$
				"VGCLabels.tenured.heap.size", //$NON-NLS-1$
				"VGCLabels.live.tenured.heap.after.gc", //$NON-NLS-1$
				"VGCLabels.free.nursery.heap.before.gc", //$NON-NLS-1$
				"VGCLabels.live.nursery.heap.before.gc", //$NON-NLS-1$
				"VGCLabels.free.tenured.heap.before.gc", //$NON-NLS-1$
				"VGCLabels.live.tenured.heap.before.gc", //$NON-NLS-1$
				"VGCLabels.micro.fragmented.tenured.heap", //$NON-NLS-1$
				"VGCLabels.macro.fragmented.tenured.heap", //$NON-NLS-1$
				"VGCLabels.free.flat.heap", //$NON-NLS-1$
				"VGCLabels.flat.heap.size", //$NON-NLS-1$
				"VGCLabels.amount.freed", //$NON-NLS-1$
				"VGCLabels.amount.allocated.total", //$NON-NLS-1$
				"VGCLabels.amount.allocated.tlh", //$NON-NLS-1$
				"VGCLabels.amount.allocated.non.tlh", //$NON-NLS-1$
				"VGCLabels.live.normal.heap.after.gc", //$NON-NLS-1$
				"VGCLabels.allocation.per.cycle", //$NON-NLS-1$
				"VGCLabels.free.flat.heap.before.gc", //$NON-NLS-1$
				"VGCLabels.live.normal.heap.before.gc", //$NON-NLS-1$
				"VGCLabels.permanent.heap.size", //$NON-NLS-1$
				"VGCLabels.live.permanent.heap.before.gc", //$NON-NLS-1$
				"VGCLabels.live.permanent.heap.after.gc", //$NON-NLS-1$
				"VGCLabels.free.loa.after.collection", //$NON-NLS-1$
				"VGCLabels.used.loa.after.collection", //$NON-NLS-1$
				"VGCLabels.total.loa.after", //$NON-NLS-1$
				"VGCLabels.free.soa.after.collection", //$NON-NLS-1$
				"VGCLabels.total.soa.after", //$NON-NLS-1$
				"VGCLabels.free.loa.before.collection", //$NON-NLS-1$
				"VGCLabels.total.loa.before", //$NON-NLS-1$
				"VGCLabels.free.soa.before.collection", //$NON-NLS-1$
				"VGCLabels.total.soa.before", //$NON-NLS-1$
				"VGCLabels.amount.tenured", //$NON-NLS-1$
				"VGCLabels.amount.flipped", //$NON-NLS-1$
				"VGCLabels.amount.failed.flipped", //$NON-NLS-1$
				"VGCLabels.amount.failed.tenured", //$NON-NLS-1$
				"VGCLabels.tenure.age", //$NON-NLS-1$
				"VGCLabels.tilt.ratio", //$NON-NLS-1$
				"VGCLabels.cms.heap.used.at.mark.kickoff", //$NON-NLS-1$
				"VGCLabels.cms.heap.size.at.mark.kickoff", //$NON-NLS-1$
				"VGCLabels.cms.heap.used.at.remark.kickoff", //$NON-NLS-1$
				"VGCLabels.cms.heap.size.at.remark.kickoff", //$NON-NLS-1$
				"VGCLabels.eden.size", 	 //$NON-NLS-1$
				"VGCLabels.free.eden",
				"VGCLabels.free.remembered.set",
				"VGCLabels.total.remembered.set",
				"VGCLabels.common.numa.start", //$NON-NLS-1$
				"VGCLabels.local.numa.start", //$NON-NLS-1$
				"VGCLabels.non.local.numa.start", //$NON-NLS-1$
				"VGCLabels.common.numa.end", //$NON-NLS-1$
				"VGCLabels.local.numa.end", //$NON-NLS-1$
				"VGCLabels.non.local.numa.end", //$NON-NLS-1$
				"VGCLabels.amount.copied.eden", //$NON-NLS-1$
				"VGCLabels.amount.copied.other", //$NON-NLS-1$
				"WRTLabels.free.heap.min", //$NON-NLS-1$
				"WRTLabels.free.heap.max", //$NON-NLS-1$
				"WRTLabels.free.heap.mean", //$NON-NLS-1$
				"WRTLabels.free.immortal.min", //$NON-NLS-1$
				"WRTLabels.free.immortal.max", //$NON-NLS-1$
				"WRTLabels.free.immortal.mean", //$NON-NLS-1$
				"WRTLabels.free.heap.cycles", //$NON-NLS-1$
				"VGCLabels.memory.total.used.before.gc",//$NON-NLS-1$
				"VGCLabels.memory.total.used.after.gc",//$NON-NLS-1$
				"VGCLabels.memory.allocator.used.after.gc",//$NON-NLS-1$
				"VGCLabels.memory.allocator.available.after.gc",//$NON-NLS-1$
				"VGCLabels.memory.allocator.size.after.gc",//$NON-NLS-1$
				"VGCLabels.new.space.used.after.gc",//$NON-NLS-1$
				"VGCLabels.new.space.available.after.gc",//$NON-NLS-1$
				"VGCLabels.new.space.size.after.gc",//$NON-NLS-1$
				"VGCLabels.new.space.committed.after.gc",//$NON-NLS-1$
				"VGCLabels.old.space.used.after.gc",//$NON-NLS-1$
				"VGCLabels.old.space.available.after.gc",//$NON-NLS-1$
				"VGCLabels.old.space.size.after.gc",//$NON-NLS-1$
				"VGCLabels.old.space.committed.after.gc",//$NON-NLS-1$
				"VGCLabels.old.pointers.used.after.gc",//$NON-NLS-1$
				"VGCLabels.old.pointers.available.after.gc",//$NON-NLS-1$
				"VGCLabels.old.pointers.size.after.gc",//$NON-NLS-1$
				"VGCLabels.old.pointers.committed.after.gc",//$NON-NLS-1$
				"VGCLabels.old.data.space.used.after.gc",//$NON-NLS-1$
				"VGCLabels.old.data.space.available.after.gc",//$NON-NLS-1$
				"VGCLabels.old.data.space.size.after.gc",//$NON-NLS-1$
				"VGCLabels.old.data.space.committed.after.gc",//$NON-NLS-1$
				"VGCLabels.code.space.used.after.gc",//$NON-NLS-1$
				"VGCLabels.code.space.available.after.gc",//$NON-NLS-1$
				"VGCLabels.code.space.size.after.gc",//$NON-NLS-1$
				"VGCLabels.code.space.committed.after.gc",//$NON-NLS-1$
				"VGCLabels.map.space.used.after.gc",//$NON-NLS-1$
				"VGCLabels.map.space.available.after.gc",//$NON-NLS-1$
				"VGCLabels.map.space.size.after.gc",//$NON-NLS-1$
				"VGCLabels.map.space.committed.after.gc",//$NON-NLS-1$
				"VGCLabels.cell.space.used.after.gc",//$NON-NLS-1$
				"VGCLabels.cell.space.available.after.gc",//$NON-NLS-1$
				"VGCLabels.cell.space.size.after.gc",//$NON-NLS-1$
				"VGCLabels.cell.space.committed.after.gc",//$NON-NLS-1$
				"VGCLabels.large.object.space.used.after.gc",//$NON-NLS-1$
				"VGCLabels.large.object.space.available.after.gc",//$NON-NLS-1$
				"VGCLabels.large.object.space.size.after.gc",//$NON-NLS-1$
				"VGCLabels.large.object.space.committed.after.gc",//$NON-NLS-1$
				"VGCLabels.all.spaces.used.after.gc",//$NON-NLS-1$
				"VGCLabels.all.spaces.available.after.gc",//$NON-NLS-1$
				"VGCLabels.all.spaces.size.after.gc",//$NON-NLS-1$
				"VGCLabels.all.spaces.committed.after.gc",//$NON-NLS-1$
				"VGCLabels.holes.size.before", //$NON-NLS-1$
				"VGCLabels.holes.size.after", //$NON-NLS-1$
				"VGCLabels.allocated", //$NON-NLS-1$
				"VGCLabels.promoted" }; //$NON-NLS-1$

		// Names routed to the generic factory. The G1 worker statistics are split by suffix (_min,
		// _avg, _max, _diff, _sum), and each suffix is a tuple of its own with its own table row.
		final String[] genericTupleNames = { "VGCLabels.trace.target", //$NON-NLS-1$
				"VGCLabels.request.sizes.which.triggered.failures", //$NON-NLS-1$
				"VGCLabels.intended.kickoff", //$NON-NLS-1$
				"VGCLabels.concurrent.kickoff", //$NON-NLS-1$
				"VGCLabels.cards.cleaned", //$NON-NLS-1$
				"VGCLabels.cards.traced", //$NON-NLS-1$
				"VGCLabels.soft.references.cleared", //$NON-NLS-1$
				"VGCLabels.phantom.references.cleared", //$NON-NLS-1$
				"VGCLabels.weak.references.cleared", //$NON-NLS-1$
				"VGCLabels.soft.references.before.collection", //$NON-NLS-1$
				"VGCLabels.phantom.references.before.collection", //$NON-NLS-1$
				"VGCLabels.weak.references.before.collection", //$NON-NLS-1$
				"VGCLabels.soft.references.after.collection", //$NON-NLS-1$
				"VGCLabels.phantom.references.after.collection", //$NON-NLS-1$
				"VGCLabels.weak.references.after.collection", //$NON-NLS-1$
				"VGCLabels.max.soft.reference.threshold", //$NON-NLS-1$
				"VGCLabels.weak.references.queued", //$NON-NLS-1$
				"VGCLabels.soft.references.queued", //$NON-NLS-1$
				"VGCLabels.phantom.references.queued", //$NON-NLS-1$
				"VGCLabels.final.references.queued", //$NON-NLS-1$
				"VGCLabels.final.references.cleared", //$NON-NLS-1$
				"VGCLabels.jni.references.cleared", //$NON-NLS-1$
				"VGCLabels.jni.references.queued", //$NON-NLS-1$
				"VGCLabels.dynamic.soft.reference.threshold", //$NON-NLS-1$
				"VGCLabels.classes.unloaded", //$NON-NLS-1$
				"VGCLabels.class.loaders.unloaded", //$NON-NLS-1$
				"VGCLabels.objects.queued.for.finalization", //$NON-NLS-1$
				"VGCLabels.pinned.classes", //$NON-NLS-1$
				"VGCLabels.trace.rate", //$NON-NLS-1$
				"VGCLabels.jvm.restarts", //$NON-NLS-1$
				"VGCLabels.gc.reasons", //$NON-NLS-1$
				"VGCLabels.gc.scopes", //$NON-NLS-1$
				"VGCLabels.action", //$NON-NLS-1$
				"VGCLabels.primitive.arraylet.largest.object", //$NON-NLS-1$
				"VGCLabels.primitive.arraylet.leaves", //$NON-NLS-1$
				"VGCLabels.primitive.arraylet.objects", //$NON-NLS-1$
				"VGCLabels.reference.arraylet.largest.object", //$NON-NLS-1$
				"VGCLabels.reference.arraylet.leaves", //$NON-NLS-1$
				"VGCLabels.reference.arraylet.objects", //$NON-NLS-1$
				"WRTLabels.gc.activity", //$NON-NLS-1$
				"WRTLabels.quanta.per.heartbeat", //$NON-NLS-1$
				"VGCLabels.warning.count", //$NON-NLS-1$
				"WRTLabels.min.gc.thread.priority", //$NON-NLS-1$
				"WRTLabels.max.gc.thread.priority", //$NON-NLS-1$
				"WRTLabels.trigger.durations", //$NON-NLS-1$
				"WRTLabels.quantum.type", //$NON-NLS-1$
				"VGCLabels.stepscount",  //$NON-NLS-1$
				"VGCLabels.active.threads",  //$NON-NLS-1$
				"VGCLabels.parallel.gc",  //$NON-NLS-1$
				"VGCLabels.paralleltime.threads", //$NON-NLS-1$
				"VGCLabels.g1.gcworkerstart_min", //$NON-NLS-1$
				"VGCLabels.g1.gcworkerstart_avg", //$NON-NLS-1$
				"VGCLabels.g1.gcworkerstart_max", //$NON-NLS-1$
				"VGCLabels.g1.gcworkerstart_diff", //$NON-NLS-1$
				"VGCLabels.g1.extrootscanning_min", //$NON-NLS-1$
				"VGCLabels.g1.extrootscanning_avg", //$NON-NLS-1$
				"VGCLabels.g1.extrootscanning_max", //$NON-NLS-1$
				"VGCLabels.g1.extrootscanning_diff", //$NON-NLS-1$
				"VGCLabels.g1.extrootscanning_sum", //$NON-NLS-1$
				"VGCLabels.g1.updaterememberedset_min", //$NON-NLS-1$
				"VGCLabels.g1.updaterememberedset_avg", //$NON-NLS-1$
				"VGCLabels.g1.updaterememberedset_max", //$NON-NLS-1$
				"VGCLabels.g1.updaterememberedset_diff", //$NON-NLS-1$
				"VGCLabels.g1.updaterememberedset_sum", //$NON-NLS-1$
				"VGCLabels.g1.processedbuffers_min", //$NON-NLS-1$
				"VGCLabels.g1.processedbuffers_avg", //$NON-NLS-1$
				"VGCLabels.g1.processedbuffers_max", //$NON-NLS-1$
				"VGCLabels.g1.processedbuffers_diff", //$NON-NLS-1$
				"VGCLabels.g1.processedbuffers_sum", //$NON-NLS-1$
				"VGCLabels.g1.scanrememberedset_min", //$NON-NLS-1$
				"VGCLabels.g1.scanrememberedset_avg", //$NON-NLS-1$
				"VGCLabels.g1.scanrememberedset_max", //$NON-NLS-1$
				"VGCLabels.g1.scanrememberedset_diff", //$NON-NLS-1$
				"VGCLabels.g1.scanrememberedset_sum", //$NON-NLS-1$
				"VGCLabels.g1.coderootscanning_min", //$NON-NLS-1$
				"VGCLabels.g1.coderootscanning_avg", //$NON-NLS-1$
				"VGCLabels.g1.coderootscanning_max", //$NON-NLS-1$
				"VGCLabels.g1.coderootscanning_diff", //$NON-NLS-1$
				"VGCLabels.g1.coderootscanning_sum", //$NON-NLS-1$
				"VGCLabels.g1.objectcopy_min", //$NON-NLS-1$
				"VGCLabels.g1.objectcopy_avg", //$NON-NLS-1$
				"VGCLabels.g1.objectcopy_max", //$NON-NLS-1$
				"VGCLabels.g1.objectcopy_diff", //$NON-NLS-1$
				"VGCLabels.g1.objectcopy_sum", //$NON-NLS-1$
				"VGCLabels.g1.termination_min", //$NON-NLS-1$
				"VGCLabels.g1.termination_avg", //$NON-NLS-1$
				"VGCLabels.g1.termination_max", //$NON-NLS-1$
				"VGCLabels.g1.termination_diff", //$NON-NLS-1$
				"VGCLabels.g1.termination_sum", //$NON-NLS-1$
				"VGCLabels.g1.terminationattempts_min", //$NON-NLS-1$
				"VGCLabels.g1.terminationattempts_avg", //$NON-NLS-1$
				"VGCLabels.g1.terminationattempts_max", //$NON-NLS-1$
				"VGCLabels.g1.terminationattempts_diff", //$NON-NLS-1$
				"VGCLabels.g1.terminationattempts_sum", //$NON-NLS-1$
				"VGCLabels.g1.gcworkerother_min", //$NON-NLS-1$
				"VGCLabels.g1.gcworkerother_avg", //$NON-NLS-1$
				"VGCLabels.g1.gcworkerother_max", //$NON-NLS-1$
				"VGCLabels.g1.gcworkerother_diff", //$NON-NLS-1$
				"VGCLabels.g1.gcworkerother_sum", //$NON-NLS-1$
				"VGCLabels.g1.gcworkertotal_min", //$NON-NLS-1$
				"VGCLabels.g1.gcworkertotal_avg", //$NON-NLS-1$
				"VGCLabels.g1.gcworkertotal_max", //$NON-NLS-1$
				"VGCLabels.g1.gcworkertotal_diff", //$NON-NLS-1$
				"VGCLabels.g1.gcworkertotal_sum", //$NON-NLS-1$
				"VGCLabels.g1.gcworkerend_min", //$NON-NLS-1$
				"VGCLabels.g1.gcworkerend_avg", //$NON-NLS-1$
				"VGCLabels.g1.gcworkerend_max", //$NON-NLS-1$
				"VGCLabels.g1.gcworkerend_diff", //$NON-NLS-1$
				"VGCLabels.g1.coderootfixup", //$NON-NLS-1$
				"VGCLabels.g1.coderootpurge", //$NON-NLS-1$
				"VGCLabels.g1.clearct", //$NON-NLS-1$
				"VGCLabels.g1.other", //$NON-NLS-1$
				"VGCLabels.g1.choosecset", //$NON-NLS-1$
				"VGCLabels.g1.refproc", //$NON-NLS-1$
				"VGCLabels.g1.refenq", //$NON-NLS-1$
				"VGCLabels.g1.redirtycards", //$NON-NLS-1$
				"VGCLabels.g1.humongousregister", //$NON-NLS-1$
				"VGCLabels.g1.humongousreclaim", //$NON-NLS-1$
				"VGCLabels.g1.freecset", //$NON-NLS-1$
				}; //$NON-NLS-1$
		
		// HashMap.put replaces any earlier value for the same key. So if a name sits in more than
		// one array, it keeps the category of the last loop that sees it: generic over heap, heap
		// over pause, pause over hidden. Reordering these loops would change which factory wins
		// such a clash. A name that appears in no array has no factory entry.
		for(String name:hiddenTupleNames){
			tupleNamesToFactories.put(name, hiddenFactory);
		}
		
		for(String name:pauseTupleNames){
			tupleNamesToFactories.put(name, pauseFactory);
		}
		
		for(String name:heapTupleNames){
			tupleNamesToFactories.put(name, heapFactory);
		}
		
		// Runs last, so on any clash the generic factory is the one that stays.
		for(String name:genericTupleNames){
			tupleNamesToFactories.put(name, genericfactory);
		}
		
		// map tuple names to table types
		tupleNamesToTableType.put("VGCLabels.free.flat.heap.after.all.gcs", TableType.ARITHMETIC);			 //$NON-NLS-1$
		// Table types are set apart from categories. Names routed to the hidden factory, such as
		// the after.all.gcs totals, still get an ARITHMETIC type here. Many named in the arrays
		// above, for example VGCLabels.allocated, VGCLabels.promoted and VGCLabels.stepstook, get
		// none, so a lookup for them returns null rather than NONE.
		tupleNamesToTableType.put("VGCLabels.total.flat.heap.after.all.gcs", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.free.nursery.heap.after.all.gcs", TableType.ARITHMETIC);			 //$NON-NLS-1$;
		tupleNamesToTableType.put("VGCLabels.total.nursery.heap.after.all.gcs", TableType.ARITHMETIC);			 //$NON-NLS-1$	
		tupleNamesToTableType.put("VGCLabels.nursery.size.before", TableType.ARITHMETIC);			 //$NON-NLS-1$		
		tupleNamesToTableType.put("VGCLabels.total.flat.heap.before.gc", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.free.tenured.heap.after.all.gcs", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.total.tenured.heap.before.gc", TableType.ARITHMETIC);			 //$NON-NLS-1$
		// A key repeated in this block takes the value of its last put. Every repeat here carries
		// the same ARITHMETIC type, so the order of the repeats does not matter today.
		tupleNamesToTableType.put("VGCLabels.objects.flipped", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.objects.compacted", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.objects.tenured", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.objects.flipped", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.objects.failed.flipped", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.objects.failed.tenured", TableType.ARITHMETIC);			 //$NON-NLS-1$
		// Worked example of the three tables for one name: VGCLabels.mark.times is routed to
		// pauseFactory, gets TableType.ARITHMETIC here, and gets the fields MEAN, MIN, MAX and
		// TOTAL further down.
		tupleNamesToTableType.put("VGCLabels.mark.times", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.sweep.times", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.compact.times", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.copy.forward.time", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.scavenge.time", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.card.cleaning.times", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.gmp.cycle.time", TableType.ARITHMETIC);			 //$NON-NLS-1$	
		tupleNamesToTableType.put("VGCLabels.pause.times.with.exclusive.access", TableType.ARITHMETIC);			 //$NON-NLS-1$	
		tupleNamesToTableType.put("VGCLabels.locked.without.collection", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.post.processing.GC.time", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.interval.between.garbage.collections", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.exclusive.access.times", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.heap.fixup", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.class.unloading.time", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.classloader.unloading.time", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.trigger.intervals", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.pause.times.without.exclusive.access", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.stop.the.world", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.gc.intervals", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.proportion.gc", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.paralleltime", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.paralleltime.threads", TableType.ARITHMETIC);			 //$NON-NLS-1$
		
		
		// The blank lines above only split the list; the entries below follow the same rules.
		tupleNamesToTableType.put("VGCLabels.root.scan.times", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.stop.thread.times", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.start.thread.times", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.user.time", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.sys.time", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.system.time", TableType.ARITHMETIC);		 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.stall.time", TableType.ARITHMETIC);		 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.real.time", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.cms.mark.cpu.time", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.cms.mark.real.time", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.cms.preclean.cpu.time", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.cms.preclean.real.time", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.cms.sweep.cpu.time", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.cms.sweep.real.time", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.cms.reset.cpu.time", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.cms.reset.real.time", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.cms.abortable.preclean.cpu.time", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.cms.abortable.preclean.real.time", TableType.ARITHMETIC);			 //$NON-NLS-1$ 
		tupleNamesToTableType.put("VGCLabels.amount.compacted", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.free.nursery.heap", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.nursery.size", TableType.ARITHMETIC);			 //$NON-NLS-1$		
		tupleNamesToTableType.put("VGCLabels.eden.size", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.free.eden", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.common.numa.start", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.local.numa.start", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.non.local.numa.start", TableType.ARITHMETIC);	
		tupleNamesToTableType.put("VGCLabels.non.local.percent.numa", TableType.ARITHMETIC);	//$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.common.numa.end", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.local.numa.end", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.non.local.numa.end", TableType.ARITHMETIC);	
		tupleNamesToTableType.put("VGCLabels.total.remembered.set", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.free.remembered.set", TableType.ARITHMETIC);		
		tupleNamesToTableType.put("VGCLabels.live.nursery.heap.after.gc", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.free.tenured.heap", TableType.ARITHMETIC);				 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.tenured.heap.size", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.live.tenured.heap.after.gc", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.free.nursery.heap.before.gc", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.live.nursery.heap.before.gc", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.free.tenured.heap.before.gc", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.live.tenured.heap.before.gc", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.micro.fragmented.tenured.heap", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.macro.fragmented.tenured.heap", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.free.flat.heap", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.flat.heap.size", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.amount.freed", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.amount.allocated.total", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.amount.allocated.tlh", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.amount.allocated.non.tlh", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.live.normal.heap.after.gc", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.allocation.per.cycle", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.free.flat.heap.before.gc", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.live.normal.heap.before.gc", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.permanent.heap.size", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.live.permanent.heap.before.gc", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.live.permanent.heap.after.gc", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.free.loa.after.collection", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.used.loa.after.collection", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.total.loa.after", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.free.soa.after.collection", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.total.soa.after", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.free.loa.before.collection", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.total.loa.before", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.free.soa.before.collection", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.total.soa.before", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.amount.tenured", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.amount.flipped", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.amount.failed.flipped", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.amount.failed.tenured", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.tenure.age", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.active.threads", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.parallel.gc", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.tilt.ratio", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.cms.heap.used.at.mark.kickoff", TableType.ARITHMETIC);			 //$NON-NLS-1$ 
		tupleNamesToTableType.put("VGCLabels.cms.heap.size.at.mark.kickoff", TableType.ARITHMETIC);			 //$NON-NLS-1$ 
		tupleNamesToTableType.put("VGCLabels.cms.heap.used.at.remark.kickoff", TableType.ARITHMETIC);			 //$NON-NLS-1$ 
		tupleNamesToTableType.put("VGCLabels.cms.heap.size.at.remark.kickoff", TableType.ARITHMETIC);			 //$NON-NLS-1$  
		tupleNamesToTableType.put("VGCLabels.trace.target", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.request.sizes.which.triggered.failures", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.intended.kickoff", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.concurrent.kickoff", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.cards.cleaned", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.cards.traced", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.soft.references.cleared", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.phantom.references.cleared", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.weak.references.cleared", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.soft.references.before.collection", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.phantom.references.before.collection", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.weak.references.before.collection", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.soft.references.after.collection", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.phantom.references.after.collection", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.weak.references.after.collection", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.max.soft.reference.threshold", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.weak.references.queued", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.soft.references.queued", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.phantom.references.queued", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.final.references.queued", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.final.references.cleared", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.jni.references.cleared", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.jni.references.queued", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.dynamic.soft.reference.threshold", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.classes.unloaded", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.class.loaders.unloaded", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.objects.queued.for.finalization", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.pinned.classes", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.trace.rate", TableType.ARITHMETIC);			 //$NON-NLS-1$
		// The only COUNT entry. Its fields entry further down is TOTAL alone, which matches a row
		// that reports a single count.
		tupleNamesToTableType.put("VGCLabels.jvm.restarts", TableType.COUNT);			 //$NON-NLS-1$
		// These three FREQUENCY entries have no entry in tupleNamesToTableFields, so a fields
		// lookup for them returns null. The two WRT FREQUENCY entries further down do have one:
		// TOTAL alone.
		tupleNamesToTableType.put("VGCLabels.gc.reasons", TableType.FREQUENCY);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.gc.scopes", TableType.FREQUENCY);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.action", TableType.FREQUENCY);			 //$NON-NLS-1$
		// An explicit NONE is not the same as having no entry: get() returns TableType.NONE here
		// and null for a name that was never put. None of these four names has a table fields
		// entry.
		tupleNamesToTableType.put("VGCLabels.af.success", TableType.NONE);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.gc.percolated", TableType.NONE);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.gmp.collections", TableType.NONE);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.partial.warnings", TableType.NONE);	
		// These two copied.* amounts keep the ARITHMETIC type even though, unlike most entries,
		// they have no NLS marker.
		tupleNamesToTableType.put("VGCLabels.amount.copied.eden", TableType.ARITHMETIC);	
		tupleNamesToTableType.put("VGCLabels.amount.copied.other", TableType.ARITHMETIC);	
		tupleNamesToTableType.put("VGCLabels.objects.copied.eden", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.objects.copied.other", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.primitive.arraylet.largest.object", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.primitive.arraylet.leaves", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.primitive.arraylet.objects", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.reference.arraylet.largest.object", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.reference.arraylet.leaves", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.reference.arraylet.objects", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.warning.count", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.arraylet.leaf", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.af.intervals", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.sys.intervals", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.con.intervals", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.at.intervals", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("WRTLabels.synch.gc.durations", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("WRTLabels.min.exclusive.access", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("WRTLabels.max.exclusive.access", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("WRTLabels.mean.exclusive.access", TableType.ARITHMETIC);		
		tupleNamesToTableType.put("WRTLabels.free.heap.min", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("WRTLabels.free.heap.max", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("WRTLabels.free.heap.mean", TableType.ARITHMETIC);	
		tupleNamesToTableType.put("WRTLabels.free.immortal.min", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("WRTLabels.free.heap.max", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("WRTLabels.free.heap.mean", TableType.ARITHMETIC);	
		tupleNamesToTableType.put("WRTLabels.min.gc.quantum.time", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("WRTLabels.max.gc.quantum.time", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("WRTLabels.mean.gc.quantum.time", TableType.ARITHMETIC);
		// The WRT entries with a frequency table; unlike the VGC ones, they also have fields lists
		// (TOTAL only) further down.
		tupleNamesToTableType.put("WRTLabels.gc.activity", TableType.FREQUENCY);			 //$NON-NLS-1$
		tupleNamesToTableType.put("WRTLabels.quantum.type", TableType.FREQUENCY);			 //$NON-NLS-1$
		tupleNamesToTableType.put("WRTLabels.quanta.per.heartbeat", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("WRTLabels.min.gc.thread.priority", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("WRTLabels.max.gc.thread.priority", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("WRTLabels.trigger.durations", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("WRTLabels.free.heap.cycles", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.time.marking.heap.objects", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.time.freeing.garbage.objects.and.related.memory", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.time.freeing.objects.in.new.space", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.time.evacuating.pages", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.new.new", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.root.new", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.old.new", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.compaction.ptrs", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.intracompaction.ptrs", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.misc.compaction", TableType.ARITHMETIC);
		// G1 worker statistics, one ARITHMETIC entry per suffix. gcworkerstart and gcworkerend
		// have no _sum key in any of the three tables, while the other split statistics have all
		// five suffixes.
		tupleNamesToTableType.put("VGCLabels.g1.gcworkerstart_min", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.gcworkerstart_avg", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.gcworkerstart_max", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.gcworkerstart_diff", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.extrootscanning_min", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.extrootscanning_avg", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.extrootscanning_max", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.extrootscanning_diff", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.extrootscanning_sum", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.updaterememberedset_min", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.updaterememberedset_avg", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.updaterememberedset_max", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.updaterememberedset_diff", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.updaterememberedset_sum", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.processedbuffers_min", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.processedbuffers_avg", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.processedbuffers_max", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.processedbuffers_diff", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.processedbuffers_sum", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.scanrememberedset_min", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.scanrememberedset_avg", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.scanrememberedset_max", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.scanrememberedset_diff", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.scanrememberedset_sum", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.coderootscanning_min", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.coderootscanning_avg", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.coderootscanning_max", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.coderootscanning_diff", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.coderootscanning_sum", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.objectcopy_min", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.objectcopy_avg", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.objectcopy_max", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.objectcopy_diff", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.objectcopy_sum", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.termination_min", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.termination_avg", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.termination_max", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.termination_diff", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.termination_sum", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.terminationattempts_min", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.terminationattempts_avg", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.terminationattempts_max", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.terminationattempts_diff", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.terminationattempts_sum", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.gcworkerother_min", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.gcworkerother_avg", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.gcworkerother_max", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.gcworkerother_diff", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.gcworkerother_sum", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.gcworkertotal_min", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.gcworkertotal_avg", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.gcworkertotal_max", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.gcworkertotal_diff", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.gcworkertotal_sum", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.gcworkerend_min", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.gcworkerend_avg", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.gcworkerend_max", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.gcworkerend_diff", TableType.ARITHMETIC);
		// The G1 single-value phases that follow carry no suffix, and each is one ARITHMETIC
		// tuple.
		tupleNamesToTableType.put("VGCLabels.g1.coderootfixup", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.coderootpurge", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.clearct", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.other", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.choosecset", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.refproc", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.refenq", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.redirtycards", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.humongousregister", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.humongousreclaim", TableType.ARITHMETIC);
		tupleNamesToTableType.put("VGCLabels.g1.freecset", TableType.ARITHMETIC);
		
		// map table tuple names to the fields that need to be put in the table
		tupleNamesToTableFields.put("VGCLabels.free.flat.heap.after.all.gcs", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		// Each put builds a fresh array, so no two names share one, and the field order is kept
		// exactly as written. TOTAL is listed for the per-collection times, counts and amounts,
		// such as mark.times or amount.freed. Sizes, levels and thresholds such as
		// free.tenured.heap or tenure.age list only MEAN, MIN and MAX.
		tupleNamesToTableFields.put("VGCLabels.total.flat.heap.after.all.gcs", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.free.nursery.heap.after.all.gcs", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$;
		tupleNamesToTableFields.put("VGCLabels.total.nursery.heap.after.all.gcs", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$	
		tupleNamesToTableFields.put("VGCLabels.nursery.size.before", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$		
		tupleNamesToTableFields.put("VGCLabels.eden.size", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.free.eden", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.common.numa.start",  new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.local.numa.start",  new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.non.local.numa.start",  new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.non.local.percent.numa",  new TableField[]{MEAN, MIN, MAX});	 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.common.numa.end",  new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.local.numa.end",  new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.non.local.numa.end",  new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.total.remembered.set", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.free.remembered.set", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.total.flat.heap.before.gc", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.free.tenured.heap.after.all.gcs", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.total.tenured.heap.before.gc", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		// A key put twice here keeps the array from its last put; both puts of this name build
		// identical arrays.
		tupleNamesToTableFields.put("VGCLabels.objects.flipped", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.objects.compacted", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.objects.tenured", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.objects.flipped", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.objects.failed.flipped", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.objects.failed.tenured", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.mark.times", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.sweep.times", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.compact.times", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.copy.forward.time", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.scavenge.time", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.card.cleaning.times", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.gmp.cycle.time", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$	
		tupleNamesToTableFields.put("VGCLabels.pause.times.with.exclusive.access", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$	
		tupleNamesToTableFields.put("VGCLabels.locked.without.collection", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.post.processing.GC.time", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.interval.between.garbage.collections", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.exclusive.access.times", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.heap.fixup", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.class.unloading.time", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.classloader.unloading.time", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		// Not every pause-category name carries TOTAL. trigger.intervals, gc.intervals,
		// proportion.gc, paralleltime and paralleltime.threads list only MEAN, MIN and MAX,
		// whereas af/sys/con/at.intervals further down include TOTAL.
		tupleNamesToTableFields.put("VGCLabels.trigger.intervals", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.pause.times.without.exclusive.access", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.stop.the.world", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.gc.intervals", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.proportion.gc", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.paralleltime", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.paralleltime.threads", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		
		
		
		// The blank lines above only split the list; the entries below follow the same rules.
		tupleNamesToTableFields.put("VGCLabels.root.scan.times", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.stop.thread.times", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.start.thread.times", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.user.time", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.sys.time", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.system.time", new TableField[]{MEAN, MIN, MAX, TOTAL});		 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.stall.time", new TableField[]{MEAN, MIN, MAX, TOTAL});		 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.real.time", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.cms.mark.cpu.time", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.cms.mark.real.time", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.cms.preclean.cpu.time", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.cms.preclean.real.time", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.cms.sweep.cpu.time", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.cms.sweep.real.time", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.cms.reset.cpu.time", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.cms.reset.real.time", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.cms.abortable.preclean.cpu.time", new TableField[]{MEAN, MIN, MAX, TOTAL});
		tupleNamesToTableFields.put("VGCLabels.cms.abortable.preclean.real.time", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$//$NON-NLS-1$ 
		// amount.compacted is the first heap-category name here with TOTAL. The free, size and
		// live entries that follow it list only MEAN, MIN and MAX.
		tupleNamesToTableFields.put("VGCLabels.amount.compacted", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.free.nursery.heap", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.nursery.size", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.live.nursery.heap.after.gc", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.free.tenured.heap", new TableField[]{MEAN, MIN, MAX});				 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.tenured.heap.size", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.live.tenured.heap.after.gc", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.free.nursery.heap.before.gc", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.live.nursery.heap.before.gc", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.free.tenured.heap.before.gc", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.live.tenured.heap.before.gc", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.micro.fragmented.tenured.heap", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.macro.fragmented.tenured.heap", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.free.flat.heap", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.flat.heap.size", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		// The amounts freed and allocated add TOTAL, in contrast with the free, size and live
		// levels around them.
		tupleNamesToTableFields.put("VGCLabels.amount.freed", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.amount.allocated.total", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.amount.allocated.tlh", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.amount.allocated.non.tlh", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.live.normal.heap.after.gc", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.allocation.per.cycle", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.free.flat.heap.before.gc", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.live.normal.heap.before.gc", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.permanent.heap.size", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.live.permanent.heap.before.gc", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.live.permanent.heap.after.gc", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.free.loa.after.collection", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.used.loa.after.collection", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.total.loa.after", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.free.soa.after.collection", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.total.soa.after", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.free.loa.before.collection", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.total.loa.before", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.free.soa.before.collection", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.total.soa.before", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.amount.tenured", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.amount.flipped", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.amount.failed.flipped", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.amount.failed.tenured", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.tenure.age", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.active.threads", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.parallel.gc", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.tilt.ratio", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.cms.heap.used.at.mark.kickoff", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$ 
		tupleNamesToTableFields.put("VGCLabels.cms.heap.size.at.mark.kickoff", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$ 
		tupleNamesToTableFields.put("VGCLabels.cms.heap.used.at.remark.kickoff", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$ 
		tupleNamesToTableFields.put("VGCLabels.cms.heap.size.at.remark.kickoff", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$  
		tupleNamesToTableFields.put("VGCLabels.trace.target", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.request.sizes.which.triggered.failures", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.intended.kickoff", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.concurrent.kickoff", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		// Among the generic counters, the cleared, queued, unloaded and card counts carry TOTAL.
		// The before/after-collection reference counts and the thresholds do not.
		tupleNamesToTableFields.put("VGCLabels.cards.cleaned", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.cards.traced", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.soft.references.cleared", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.phantom.references.cleared", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.weak.references.cleared", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.soft.references.before.collection", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.phantom.references.before.collection", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.weak.references.before.collection", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.soft.references.after.collection", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.phantom.references.after.collection", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.weak.references.after.collection", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.max.soft.reference.threshold", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.weak.references.queued", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.soft.references.queued", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.phantom.references.queued", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.final.references.queued", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.final.references.cleared", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.jni.references.cleared", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.jni.references.queued", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.dynamic.soft.reference.threshold", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.classes.unloaded", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.class.loaders.unloaded", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.objects.queued.for.finalization", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.pinned.classes", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.trace.rate", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		// TOTAL alone, paired with the COUNT type given to this name above.
		tupleNamesToTableFields.put("VGCLabels.jvm.restarts", new TableField[]{TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.primitive.arraylet.largest.object", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.primitive.arraylet.leaves", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.primitive.arraylet.objects", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.reference.arraylet.largest.object", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.reference.arraylet.leaves", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.reference.arraylet.objects", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.warning.count", new TableField[]{MEAN, MIN, MAX});
		// These two entries have no NLS marker, but their arrays follow the same MEAN, MIN, MAX,
		// TOTAL layout as the objects.copied entries below.
		tupleNamesToTableFields.put("VGCLabels.amount.copied.eden", new TableField[]{MEAN, MIN, MAX, TOTAL});		
		tupleNamesToTableFields.put("VGCLabels.amount.copied.other", new TableField[]{MEAN, MIN, MAX, TOTAL});	
		tupleNamesToTableFields.put("VGCLabels.objects.copied.eden", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.objects.copied.other", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.objects.copied.other", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.arraylet.leaf", new TableField[]{MEAN, MIN, MAX, TOTAL}); //$NON-NLS-1$

		// Unlike trigger.intervals and gc.intervals, these four interval tuples include TOTAL.
		tupleNamesToTableFields.put("VGCLabels.af.intervals", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.sys.intervals", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.con.intervals", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.at.intervals", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$

		tupleNamesToTableFields.put("WRTLabels.synch.gc.durations", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("WRTLabels.min.exclusive.access", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("WRTLabels.max.exclusive.access", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("WRTLabels.mean.exclusive.access", new TableField[]{MEAN, MIN, MAX});		
		tupleNamesToTableFields.put("WRTLabels.free.heap.min", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("WRTLabels.free.heap.max", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("WRTLabels.free.heap.mean", new TableField[]{MEAN, MIN, MAX});	
		tupleNamesToTableFields.put("WRTLabels.free.immortal.min", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("WRTLabels.free.immortal.max", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("WRTLabels.free.immortal.mean", new TableField[]{MEAN, MIN, MAX});	
		tupleNamesToTableFields.put("WRTLabels.min.gc.quantum.time", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("WRTLabels.max.gc.quantum.time", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("WRTLabels.mean.gc.quantum.time", new TableField[]{MEAN, MIN, MAX, TOTAL});		
		// TOTAL alone for the two WRT FREQUENCY tuples; the only other name with a single-field
		// list is jvm.restarts.
		tupleNamesToTableFields.put("WRTLabels.gc.activity", new TableField[]{TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("WRTLabels.quantum.type", new TableField[]{TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("WRTLabels.quanta.per.heartbeat", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("WRTLabels.min.gc.thread.priority", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("WRTLabels.max.gc.thread.priority", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("WRTLabels.trigger.durations", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("WRTLabels.free.heap.cycles", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		// Of the time.* entries, only time.marking.heap.objects carries TOTAL. The other three
		// list only MEAN, MIN and MAX.
		tupleNamesToTableFields.put("VGCLabels.time.marking.heap.objects", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.time.freeing.garbage.objects.and.related.memory", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.time.freeing.objects.in.new.space", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.time.evacuating.pages", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.new.new", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.root.new", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		// old.new is the one entry of this group with TOTAL; new.new and root.new list only MEAN,
		// MIN and MAX.
		tupleNamesToTableFields.put("VGCLabels.old.new", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.compaction.ptrs", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.intracompaction.ptrs", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.misc.compaction", new TableField[]{MEAN, MIN, MAX});
		// Every G1 entry lists only MEAN, MIN and MAX, the _sum series included, so no G1 row
		// shows TOTAL.
		tupleNamesToTableFields.put("VGCLabels.g1.gcworkerstart_min", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.gcworkerstart_avg", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.gcworkerstart_max", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.gcworkerstart_diff", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.extrootscanning_min", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.extrootscanning_avg", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.extrootscanning_max", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.extrootscanning_diff", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.extrootscanning_sum", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.updaterememberedset_min", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.updaterememberedset_avg", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.updaterememberedset_max", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.updaterememberedset_diff", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.updaterememberedset_sum", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.processedbuffers_min", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.processedbuffers_avg", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.processedbuffers_max", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.processedbuffers_diff", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.processedbuffers_sum", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.scanrememberedset_min", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.scanrememberedset_avg", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.scanrememberedset_max", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.scanrememberedset_diff", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.scanrememberedset_sum", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.coderootscanning_min", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.coderootscanning_avg", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.coderootscanning_max", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.coderootscanning_diff", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.coderootscanning_sum", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.objectcopy_min", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.objectcopy_avg", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.objectcopy_max", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.objectcopy_diff", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.objectcopy_sum", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.termination_min", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.termination_avg", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.termination_max", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.termination_diff", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.termination_sum", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.terminationattempts_min", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.terminationattempts_avg", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.terminationattempts_max", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.terminationattempts_diff", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.terminationattempts_sum", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.gcworkerother_min", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.gcworkerother_avg", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.gcworkerother_max", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.gcworkerother_diff", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.gcworkerother_sum", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.gcworkertotal_min", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.gcworkertotal_avg", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.gcworkertotal_max", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.gcworkertotal_diff", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.gcworkertotal_sum", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.gcworkerend_min", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.gcworkerend_avg", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.gcworkerend_max", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.gcworkerend_diff", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.coderootfixup", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.coderootpurge", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.clearct", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.other", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.choosecset", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.refproc", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.refenq", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.redirtycards", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.humongousregister", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.humongousreclaim", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.g1.freecset", new TableField[]{MEAN, MIN, MAX});
	}
}
