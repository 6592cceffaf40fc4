/*
 * Collects values reported by label for each garbage collection and builds them into tuple series
 * that are added to a SourceData. Static tables, filled once per class, give each known label a
 * data factory (its category), a table type and the summary fields for its table. The public
 * constructor builds one shared x axis and many y axes, maps groups of labels onto each y axis,
 * and marks one size or total label per heap group as a denominator. Tuples are created lazily by
 * getTuple on a label's first use and then cached. A caller calls setX for each collection before
 * adding that collection's points, and calls complete() once parsing ends to hand every cached
 * tuple to the data.
 */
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
import com.ibm.java.diagnostics.visualizer.data.DataLevel;
import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.impl.data.DataPointImpl;
import com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.NonLinearHeapPercentConverter;
import java.util.ArrayList;
import java.util.List;

public class VGCDataManager {
	/**
	 * Shared logger for every instance. The shown code uses it only for warnings: unknown labels,
	 * refused axis remaps, failed converter setup and axis-creation errors.
	 */
	public static final Logger TRACE = LogFactory.getTrace(VGCDataManager.class);
	
	// Instance members
	protected Source source;
	/**
	 * Destination for finished tuples. Dynamic fields are added to it as soon as they are created,
	 * and every tuple in the allTuples cache is added again in complete().
	 */
	protected SourceData data;
	/**
	 * Passed to each VGCAxes prepare call, so every axis this manager builds is configured from
	 * the same output properties.
	 */
	protected OutputProperties properties;
	/**
	 * Single x axis shared by every tuple this manager creates. setX moves it to the current
	 * collection's timestamp, and getCurrentX and addPointOrAccumulate read the position it holds.
	 * It stays null after the protected constructor until createXAxis(boolean) runs.
	 */
	protected XDataAxis xAxis;
	
	/**
	 * Receives one (sequence id, GC number) pair from each setX call. It is handed to
	 * VGCAxes.prepareXAxis when the x axis is built, which links the axis to the running
	 * collection count.
	 */
	protected GCNumberConverter gcNumberConverter;
	
	// Cache TupleDataBuilder and YDataAxis objects, keyed by name
	private Map<String, TupleDataBuilder> allTuples = new HashMap<String, TupleDataBuilder>();
	/**
	 * getTuple refuses any label that is missing from this map. The first mapping of a name wins,
	 * as enforced by mapTupleNamesToAxis. allTuples, above, is the lazy cache that getTuple and
	 * the createDynamic methods write to and that complete() reads.
	 */
	private Map<String, YDataAxis> tupleNamesToYAxes = new HashMap<String, YDataAxis>();
	
	/**
	 * Labels that get a NonLinearHeapPercentConverter on their Y axis when getTuple first creates
	 * their tuple. Each heap-style axis creator adds one size or total label here. Being listed
	 * has no effect until that label's tuple is requested.
	 */
	protected Set<String> denominatorNames = new HashSet<String>();

	// Data factory for each tuple name
	protected static final Map<String, DataFactory> tupleNamesToFactories = new HashMap<String, DataFactory>();
	// Table type and table fields for each tuple name
	protected static final Map<String, TableType> tupleNamesToTableType = new HashMap<String, TableType>();
	/**
	 * The three static maps are filled once in the static initializer and only read afterwards, so
	 * every instance shares them. HashMap.put replaces the old value, so a name entered twice
	 * keeps the last value given. A name that has fields but no table type gets no metadata,
	 * because getTuple checks the type map before it looks up fields.
	 */
	protected static final Map<String, TableField[]> tupleNamesToTableFields = new HashMap<String, TableField[]>();
	
	// AmountFlippedConverter for each count tuple, keyed by tuple name
	private Map<String, AmountFlippedConverter> countTupleNamesToAmountFlippedConverters = 
			new HashMap<String, AmountFlippedConverter>();

	/**
	 * Counts the setX calls on this instance. It is incremented before use, so the first
	 * collection is numbered 1. countTupleNamesToAmountFlippedConverters, above, is keyed by a
	 * count label such as VGCLabels.objects.tenured, while each of its converters sits on the
	 * related amount axis. addPoint feeds these converters.
	 */
	private int currentGCNumber = 0;

	// Category names
	public static final String CATEGORY = Messages.getString("VGCParser.category"); //$NON-NLS-1$
	/**
	 * Category names are read from the message bundle when the class initializes. The factories
	 * below are looked up with these strings, so the text in the bundle decides which factory each
	 * category string selects.
	 */
	public static final String HEAP_CATEGORY = Messages.getString("VGCParser.heap.category");
	public static final String PAUSE_CATEGORY = Messages.getString("VGCParser.pause.category");
	/**
	 * Scale factor used by calculateProportionOfTimeInGC to turn a fraction of an interval into a
	 * percent.
	 */
	public static final int ONE_HUNDRED_PERCENT = 100;
	
	// Factories for each category
	protected static final DataFactory genericfactory = DataFactory.getFactory(CATEGORY);
	/**
	 * Builds the tuples for labels in heapTupleNames. Every field created by the createDynamic
	 * methods also uses this factory, whatever its axis type.
	 */
	protected static final DataFactory heapFactory = DataFactory.getFactory(HEAP_CATEGORY);
	/**
	 * Builds the tuples for labels in pauseTupleNames. genericfactory, above, covers
	 * genericTupleNames. hiddenFactory, below, covers hiddenTupleNames and is obtained with
	 * DataFactory.HIDDEN rather than a message string.
	 */
	protected static final DataFactory pauseFactory = DataFactory.getFactory(PAUSE_CATEGORY);
	
	// Factory for hidden data...
	private static final DataFactory hiddenFactory = DataFactory.getFactory(DataFactory.HIDDEN);

	static {
		// Labels assigned to the hidden factory. getTuple treats a label as known only if it
		// appears in one of these four arrays and is also mapped to a y axis. A new static label
		// therefore needs both an array entry here and an axis creator entry below.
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

		// Labels built by pauseFactory. The time axis in createTimeAxis maps many of them, and
		// getTuple also needs such an axis mapping before it will create the tuple.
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

		// Labels built by heapFactory. The heap axis creators below map them in groups, and each
		// group registers one size or total label as its denominator.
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

		// Labels built by genericfactory. They cover counts, rates, categorical series such as
		// reasons, scopes and action, and the g1 statistic labels, which are split across the
		// time, processed-buffers and termination-attempts axes.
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
		
		// Loop order matters only for a name present in more than one array. Each put replaces the
		// previous entry, so the later loop's factory wins: generic over heap, heap over pause,
		// and pause over hidden.
		for(String name:hiddenTupleNames){
			tupleNamesToFactories.put(name, hiddenFactory);
		}
		
		for(String name:pauseTupleNames){
			tupleNamesToFactories.put(name, pauseFactory);
		}
		
		for(String name:heapTupleNames){
			tupleNamesToFactories.put(name, heapFactory);
		}
		
		for(String name:genericTupleNames){
			tupleNamesToFactories.put(name, genericfactory);
		}
		
		// map tuple names to table types
		tupleNamesToTableType.put("VGCLabels.free.flat.heap.after.all.gcs", TableType.ARITHMETIC);			 //$NON-NLS-1$
		// The table type decides how getTuple builds TupleMetaData for a label. Most labels in
		// this block are ARITHMETIC; COUNT, FREQUENCY and NONE appear further down for a few
		// labels. getTuple sets no metadata for a label absent from this map, because it sets
		// metadata only when containsKey succeeds.
		tupleNamesToTableType.put("VGCLabels.total.flat.heap.after.all.gcs", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.free.nursery.heap.after.all.gcs", TableType.ARITHMETIC);			 //$NON-NLS-1$;
		tupleNamesToTableType.put("VGCLabels.total.nursery.heap.after.all.gcs", TableType.ARITHMETIC);			 //$NON-NLS-1$	
		tupleNamesToTableType.put("VGCLabels.nursery.size.before", TableType.ARITHMETIC);			 //$NON-NLS-1$		
		tupleNamesToTableType.put("VGCLabels.total.flat.heap.before.gc", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.free.tenured.heap.after.all.gcs", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.total.tenured.heap.before.gc", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.objects.flipped", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.objects.compacted", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.objects.tenured", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.objects.flipped", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.objects.failed.flipped", TableType.ARITHMETIC);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.objects.failed.tenured", TableType.ARITHMETIC);			 //$NON-NLS-1$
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
		// The only COUNT type in the map. Its fields entry below is just {TOTAL}.
		tupleNamesToTableType.put("VGCLabels.jvm.restarts", TableType.COUNT);			 //$NON-NLS-1$
		// Of the FREQUENCY labels, reasons, scopes and action have no entry in
		// tupleNamesToTableFields, so getTuple passes a null field array for them.
		// WRTLabels.gc.activity and quantum.type, set further down, do have {TOTAL}.
		tupleNamesToTableType.put("VGCLabels.gc.reasons", TableType.FREQUENCY);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.gc.scopes", TableType.FREQUENCY);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.action", TableType.FREQUENCY);			 //$NON-NLS-1$
		// These NONE types have no fields entry. getTuple still sets metadata for them, as
		// TupleMetaData(NONE, null), which is the same metadata the createDynamic count, bytes and
		// pause fields use.
		tupleNamesToTableType.put("VGCLabels.af.success", TableType.NONE);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.gc.percolated", TableType.NONE);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.gmp.collections", TableType.NONE);			 //$NON-NLS-1$
		tupleNamesToTableType.put("VGCLabels.partial.warnings", TableType.NONE);	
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
		// Fields shown in each label's summary table. Arrays that include TOTAL also show the
		// summed value across all points; the MEAN, MIN, MAX arrays leave it out. Each label gets
		// its own newly created array, so no two labels share an array object.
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
		tupleNamesToTableFields.put("VGCLabels.trigger.intervals", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.pause.times.without.exclusive.access", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.stop.the.world", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.gc.intervals", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.proportion.gc", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.paralleltime", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.paralleltime.threads", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		
		
		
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
		// A single TOTAL field, matching the COUNT table type given to this label above.
		tupleNamesToTableFields.put("VGCLabels.jvm.restarts", new TableField[]{TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.primitive.arraylet.largest.object", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.primitive.arraylet.leaves", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.primitive.arraylet.objects", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.reference.arraylet.largest.object", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.reference.arraylet.leaves", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.reference.arraylet.objects", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.warning.count", new TableField[]{MEAN, MIN, MAX});
		tupleNamesToTableFields.put("VGCLabels.amount.copied.eden", new TableField[]{MEAN, MIN, MAX, TOTAL});		
		tupleNamesToTableFields.put("VGCLabels.amount.copied.other", new TableField[]{MEAN, MIN, MAX, TOTAL});	
		tupleNamesToTableFields.put("VGCLabels.objects.copied.eden", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.objects.copied.other", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.objects.copied.other", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.arraylet.leaf", new TableField[]{MEAN, MIN, MAX, TOTAL}); //$NON-NLS-1$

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
		// Only TOTAL for these two FREQUENCY labels, so their table shows a sum and no mean,
		// minimum or maximum.
		tupleNamesToTableFields.put("WRTLabels.gc.activity", new TableField[]{TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("WRTLabels.quantum.type", new TableField[]{TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("WRTLabels.quanta.per.heartbeat", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("WRTLabels.min.gc.thread.priority", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("WRTLabels.max.gc.thread.priority", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("WRTLabels.trigger.durations", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("WRTLabels.free.heap.cycles", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.time.marking.heap.objects", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.time.freeing.garbage.objects.and.related.memory", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.time.freeing.objects.in.new.space", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.time.evacuating.pages", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.new.new", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.root.new", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.old.new", new TableField[]{MEAN, MIN, MAX, TOTAL});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.compaction.ptrs", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.intracompaction.ptrs", new TableField[]{MEAN, MIN, MAX});			 //$NON-NLS-1$
		tupleNamesToTableFields.put("VGCLabels.misc.compaction", new TableField[]{MEAN, MIN, MAX});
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

	/**
	 * Leaves the x axis, the GC number converter and the y-axis map empty. setX and complete
	 * dereference xAxis and gcNumberConverter, and with no axis mappings getTuple treats every
	 * static label as unknown. A caller using this constructor must therefore call
	 * createXAxis(boolean) and map names with mapTupleNamesToAxis first.
	 */
	protected VGCDataManager() {
	}

	/**
	 * Stores the inputs, then builds the x axis and all the y axes, so later calls can create
	 * tuples lazily. createXAxis() runs first and unconditionally, so a later createXAxis(boolean)
	 * call on this instance does nothing while xAxis is non-null.
	 */
	public VGCDataManager(Source source, SourceData data, OutputProperties properties) {
		this.source = source;
		this.data = data;
		this.properties = properties;
		createXAxis();
		createYAxes();
	}

	/**
	 * Starts a new collection. It moves the shared x axis to timestamp, bumps the GC number and
	 * records the pair with gcNumberConverter. For example, three calls at 10.0, 25.5 and 40.0
	 * record GC numbers 1, 2 and 3. Call it before adding the collection's points, because
	 * addPointOrAccumulate matches points against the x value this sets.
	 */
	public void setX(double timestamp) {
		xAxis.setX(timestamp);
		currentGCNumber++;
		// The sequence id is read after xAxis.setX, so it is whatever id the axis holds for the
		// timestamp just set.
		gcNumberConverter.addPoint(xAxis.getSequenceUID(), currentGCNumber);
	}

	/**
	 * Returns the position most recently given to setX. addPointOrAccumulate compares existing
	 * points against this value.
	 */
	public double getCurrentX() {
		return xAxis.getX();
	}

	/**
	 * Hands every cached tuple to the data at VARIANT level, then lets the x axis update its
	 * normalisation from the completed data. Call it once parsing has finished. A tuple first
	 * created after this call is not added unless complete runs again, except dynamic fields,
	 * which add themselves when created.
	 */
	public void complete() {
		// Iterates over an array copy of the cache's values rather than over the live map view.
		for (TupleDataBuilder tuple : allTuples.values().toArray(new TupleDataBuilder[0])) {
			data.addData(tuple, DataLevel.VARIANT);
		}

		// Runs after all tuples have been passed to data, so updateNormalisation receives the data
		// with every tuple already added.
		if (xAxis.supportsNormalisation()) {
			xAxis.updateNormalisation(data);
		}
	}

	/**
	 * Appends y to the label's tuple at the current x position. When label is a count label with
	 * an AmountFlippedConverter, it also feeds that converter the same y, keyed by the x sequence
	 * id. The label must be known to getTuple, otherwise tuple is null here, and comment must be
	 * non-null because intern() is called on it.
	 */
	public void addPoint(String label, double y, String comment) {
		TupleDataBuilder tuple = getTuple(label);
		// intern() returns the canonical String instance, so points with equal comment text share
		// one object.
		tuple.addDataPoint(y, comment.intern());

		// The lookup is keyed by count labels such as VGCLabels.objects.flipped; other labels find
		// no converter and skip this step. For example, adding 120 to VGCLabels.objects.tenured
		// gives the converter registered in createObjectsTenuredAxis the pair (current sequence
		// id, 120).
		AmountFlippedConverter flippedConverter = countTupleNamesToAmountFlippedConverters.get(label);
		if (flippedConverter != null) {
			flippedConverter.addPoint(xAxis.getSequenceUID(), y);
		}
	}

	/**
	 * Adds y to any existing point of the label at the current x, or appends a new point if none
	 * exists, by rebuilding the whole point array. For example, with points (5, 10) and (8, 4), a
	 * current x of 8 and y of 3, the result is (5, 10) and (8, 7) carrying the new comment. Unlike
	 * addPoint, it neither interns comment nor feeds an AmountFlippedConverter.
	 */
	public void addPointOrAccumulate(String label, double y, String comment) {
		TupleDataBuilder tuple = getTuple(label);
		// Snapshot of the current points. The loop below copies each one into finalList and
		// replaces any point that matches the current x.
		DataPoint[] dataPoints = tuple.getDataPoints();

		List<DataPoint> finalList = new ArrayList<>();

		// Matching uses exact double equality with the value set by the last setX. A point counts
		// as current only if its raw x is exactly that timestamp.
		double currentX = getCurrentX();
		boolean found = false;
		for (DataPoint dataPoint : dataPoints) {
			// Every matching point is accumulated, so if two points share the current x, y is
			// added to each of them.
			if (dataPoint.getRawX() == currentX) {
				found = true;
				// The replacement takes the accumulated raw y and the new comment, so the old
				// point's comment is dropped. Its x and sequence id come from the tuple's own x
				// axis.
				finalList.add(new DataPointImpl(tuple.getXAxis().getSequenceUID(), tuple.getXAxis().getX(),
						dataPoint.getRawY() + y, comment, tuple.getAxisPair()));
			} else {
				finalList.add(dataPoint);
			}
		}
		// No point exists at the current x yet, so one holding y alone is appended. This also
		// covers a tuple with no points at all.
		if (!found) {
			finalList.add(new DataPointImpl(tuple.getXAxis().getSequenceUID(), tuple.getXAxis().getX(), y, comment,
					tuple.getAxisPair()));
		}
		// The list is copied into an array sized exactly to its length, which is either the old
		// count or the old count plus one.
		DataPoint[] finalArray = new DataPoint[finalList.size()];
		finalList.toArray(finalArray);
		// Replaces the tuple's points with the rebuilt array. Each call does work proportional to
		// the number of existing points.
		tuple.setDataPoints(finalArray);
	}

	/**
	 * Appends comment to the text of the label's newest point. For example, a last comment of
	 * "abc" plus "def" becomes "abcdef". The label must be known to getTuple.
	 */
	public void updateLastComment(String label, String comment) {
		TupleDataBuilder tuple = getTuple(label);
		DataPoint dataPoint = tuple.getLastDataPoint();
		// If the tuple has no points yet, getLastDataPoint gives null and nothing changes.
		if (dataPoint != null) {
			dataPoint.setComment(dataPoint.getComment() + comment);
		}
	}

	/**
	 * Returns the raw, unconverted y of the label's newest point. The label must be known, and its
	 * tuple must already hold at least one point.
	 */
	public double getLastValue(String label) {
		TupleDataBuilder tuple = getTuple(label);
		return tuple.getLastDataPoint().getRawY();
	}

	/**
	 * Forces the label's tuple to be created and cached now, with its converter and table
	 * metadata, even if no point is ever added. It returns false, after logging a warning, when
	 * getTuple cannot build the tuple.
	 */
	public boolean ensureExistanceOf(String label) {
		TupleDataBuilder tuple = getTuple(label);
		if (tuple == null) {
			TRACE.warning("Unable to create tuple: " + label);
		}
		if (tuple != null) {

			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only for a label whose tuple exists and holds points. As a side effect, calling it
	 * creates the tuple for a known label. For an unknown label, getTuple logs a warning and
	 * prints a stack trace, and the result is false.
	 */
	public boolean fieldHasValues(String label) {
		TupleDataBuilder tuple = getTuple(label);

		return (tuple != null) && !tuple.isEmpty();
	}

	/**
	 * Registers a label that is not in the static tables as a plain number series. The tuple gets
	 * its own new number axis, is built by heapFactory with the label itself as display name, gets
	 * NONE metadata, and is cached and added to data at once. Because the tuple is in allTuples,
	 * getTuple later returns it without consulting the static factory map.
	 */
	public void createDynamicCountField(String tupleName) {
		YDataAxis numberAxis = VGCAxes.prepareNumberAxis(properties);

		// If the name is already mapped, this only logs a warning. The tuple below is still built
		// on the new numberAxis, not on the axis already mapped to the name.
		mapTupleNamesToAxis(new String[] { tupleName }, numberAxis);

		// Name and display label are the same string. There is no Messages lookup here, unlike the
		// getLabel call that getTuple makes for static labels.
		TupleDataBuilder tuple = heapFactory.createTupleData(tupleName, tupleName, xAxis, numberAxis);
		tuple.setTupleMetaData(new TupleMetaData(TableType.NONE, null));

		// put replaces any tuple already cached under this name. The replaced tuple is then no
		// longer returned by getTuple or added in complete.
		allTuples.put(tupleName, tuple);

		// The tuple is added here and added again in complete, since it is also in allTuples.
		data.addData(tuple, DataLevel.VARIANT);
	}

	/**
	 * Same steps as createDynamicCountField, but the tuple sits on a heap axis from
	 * prepareHeapAxis and is built by heapFactory.
	 */
	public void createDynamicBytesField(String tupleName) {
		YDataAxis bytesAxis = VGCAxes.prepareHeapAxis(properties);

		mapTupleNamesToAxis(new String[] { tupleName }, bytesAxis);

		TupleDataBuilder tuple = heapFactory.createTupleData(tupleName, tupleName, xAxis, bytesAxis);
		tuple.setTupleMetaData(new TupleMetaData(TableType.NONE, null));

		allTuples.put(tupleName, tuple);

		data.addData(tuple, DataLevel.VARIANT);
	}

	/**
	 * Creates a dynamically identified bytes field that is rendered in table form,
	 * so that the data points having that <code>tupleName</code> can be aggregated to
	 * produce the mean, minimum and maximum in the table.
	 */
	public void createDynamicBytesFieldWithTable(String tupleName) {
		YDataAxis bytesAxis = VGCAxes.prepareHeapAxis(properties);

		mapTupleNamesToAxis(new String[] { tupleName }, bytesAxis);

		TupleDataBuilder tuple = heapFactory.createTupleData(tupleName, tupleName, xAxis, bytesAxis);

		// Unlike the other dynamic fields, this tuple gets ARITHMETIC metadata and so has a
		// summary table. getTuple never overwrites this metadata, because it returns cached tuples
		// before its metadata step.
		tuple.setTupleMetaData(new TupleMetaData(TableType.ARITHMETIC,
				new TableField[] { TableField.MEAN, TableField.MIN, TableField.MAX }));

		allTuples.put(tupleName, tuple);

		data.addData(tuple, DataLevel.VARIANT);
	}

	/**
	 * Same steps as the other dynamic fields, on a time axis from prepareTimeAxis that is held in
	 * the variable numberAxis. The factory is still heapFactory, not pauseFactory.
	 */
	public void createDynamicPauseField(String tupleName) {
		YDataAxis numberAxis = VGCAxes.prepareTimeAxis(properties);

		mapTupleNamesToAxis(new String[] { tupleName }, numberAxis);

		TupleDataBuilder tuple = heapFactory.createTupleData(tupleName, tupleName, xAxis, numberAxis);
		tuple.setTupleMetaData(new TupleMetaData(TableType.NONE, null));

		allTuples.put(tupleName, tuple);

		data.addData(tuple, DataLevel.VARIANT);
	}

	/**
	 * Central lookup. It returns the cached tuple, or builds one for a label that has both a
	 * y-axis mapping and a static factory, then adds a percent converter for denominator labels
	 * and table metadata where a table type exists. Otherwise it logs a warning, prints the stack
	 * and returns null, so callers other than ensureExistanceOf and fieldHasValues need the label
	 * to be known.
	 */
	private TupleDataBuilder getTuple(String label) {
		TupleDataBuilder tuple = allTuples.get(label);
		// A cache hit returns at once, so the converter and metadata setup below happens only once
		// per label for each manager.
		if (tuple != null) {
			return tuple;
		}

		YDataAxis yAxis = tupleNamesToYAxes.get(label);
		DataFactory factory = tupleNamesToFactories.get(label);

		// Both maps must have the label. For example, VGCLabels.total.time.in.gc is in
		// pauseTupleNames and on the time axis, so a tuple is built; it has no table type, so no
		// metadata is set on it.
		if ((yAxis != null) && (factory != null)) {
			// The display label comes from getLabel, a Messages lookup that a subclass may
			// override.
			tuple = factory.createTupleData(label, getLabel(label), xAxis, yAxis);

			// The tuple is cached before the converter step, so a failure there still leaves it
			// cached and returned.
			allTuples.put(label, tuple);

			// For example, createFreeNurseryAxis added VGCLabels.nursery.size to denominatorNames,
			// so the first request for that label adds a converter built from its own tuple.
			if (denominatorNames.contains(label)) {
				// Modify the Y axis so that it is able to skew this tuple's raw values to percents
				// of the heaps total
				NonLinearHeapPercentConverter heapConverter = new NonLinearHeapPercentConverter(tuple);
				// A GCAndMemoryVisualizerException from addUnitConverter is only logged. The tuple
				// is still returned, without the converter.
				try {
					tuple.getYAxis().addUnitConverter(heapConverter);
				} catch (GCAndMemoryVisualizerException e) {
					TRACE.warning("Exception adding NonLinearNonLinearHeapPercentConverter to " + label);
				}
			}

			if (tupleNamesToTableType.containsKey(label)) {
				TableType tableType = tupleNamesToTableType.get(label);
				// Type and fields come from the static maps. A FREQUENCY or NONE label with no
				// fields entry gets null fields here.
				TableField[] tableFields = tupleNamesToTableFields.get(label);
				TupleMetaData metaData = new TupleMetaData(tableType, tableFields);
				tuple.setTupleMetaData(metaData);
			}
			return tuple;
		} else {
			// Reached when either the axis mapping or the factory is missing. This includes labels
			// whose axis creator never ran because createYAxes stopped early.
			TRACE.warning("Unknown tuple: " + label + " requested.");
			// Thread.dumpStack prints the current stack to standard error, which shows which
			// caller asked for the unknown label.
			Thread.dumpStack();
			return null;
		}
	}

	/**
	 * Maps a static label key to its display text through Messages. It is protected, so a subclass
	 * can supply the text in another way.
	 */
	protected String getLabel(String name) {
		return Messages.getString(name);
	}

	/**
	 * Assigns axis to each name that is not yet mapped. The first mapping always wins: a later
	 * attempt logs the existing and refused axis labels and leaves the map unchanged. The call
	 * order in createYAxes therefore decides the axis for any name that is listed twice.
	 */
	protected final void mapTupleNamesToAxis(String[] tupleNames, YDataAxis axis) {
		for (String name : tupleNames) {
			if (tupleNamesToYAxes.get(name) != null) {
				TRACE.warning(name + " already mapped to Axis "
						+ tupleNamesToYAxes.get(name).getLabel() + " not remapping to "
						+ axis.getLabel());
			} else {
				tupleNamesToYAxes.put(name, axis);
			}
		}
	}

	/**
	 * Builds a new converter and x axis on every call and replaces any previous pair. The public
	 * constructor calls it before the y axes are built.
	 */
	protected void createXAxis() {
		gcNumberConverter = new GCNumberConverter();
		xAxis = VGCAxes.prepareXAxis(source, gcNumberConverter, properties);
	}

	/**
	 * Variant that passes a normalisation flag to prepareXAxis. It builds nothing while an x axis
	 * already exists, so after the public constructor it has no effect. It suits instances made
	 * with the protected constructor.
	 */
	public void createXAxis(boolean supportsNormalisation) {
		if (xAxis == null) {
			gcNumberConverter = new GCNumberConverter();
			xAxis = VGCAxes.prepareXAxis(source, gcNumberConverter, properties, supportsNormalisation);
		}
	}

	/**
	 * Calls every axis creator in a fixed order inside one try block. If a creator throws
	 * GCAndMemoryVisualizerException, the creators after it never run and their labels stay
	 * unmapped, so getTuple treats those labels as unknown. For example, a failure in
	 * createAmountCompactedAxis leaves every axis from createFreeNurseryAxis onward unbuilt.
	 */
	protected void createYAxes() {
		try {
			createCMSMarkHeapAxis();
			createCMSRemarkHeapAxis();
			createAmountCompactedAxis();
			createFreeNurseryAxis();
			createFreeTenuredAxis();
			createFragmentedTenuredAxis();
			createFreeNurseryBeforeAxis();
			createFreeTenuredBeforeAxis();
			createFlatAxis();
			createFlatBeforeAxis();
			createFlatAfterAllAxis();
			createNurseryAfterAllAxis();
			createAllocatedBytesAxis();
			createFreeLOAAfterAxis();
			createFreeSOAAfterAxis();
			createFreeLOABeforeAxis();
			createFreeSOABeforeAxis();
			createPermenantAxis();
			createTimeAxis();
			createBytesAxis();
			createNumberAxis();
			createPercentAxis();
			createRateAxis();
			createAgeAxis();
			createThreadsAxis();
			createParallelThreadsAxis();
			createProcessedBuffersAxis();
			createTerminationAttemptsAxis();
			createObjectsTenuredAxis();
			createObjectsFailedTenuredAxis();
			createFlippedAxis();
			createFailedFlippedAxis();
			createRestartAxis();
			createGCReasonsAxis();
			createGCScopesAxis();
			createAFSuccessAxis();
			createActionAxis();
			createEdenAxis();
			createRemeberedSetAxis();
			createNUMAStartAxis();
			createNUMAEndAxis();
			createCopiedFromEdenAxis();
			createCopiedFromOtherAxis();
			createGCPercolatedAxis();
			createGCActivityAxis();
			createDiscreteNumberAxis();
			createQuantumTypeAxis();
		} catch (GCAndMemoryVisualizerException e) {
			// Only the exception text is logged. Construction continues with whatever axes were
			// mapped before the failure.
			TRACE.warning(e.toString());
		}
	}

	/**
	 * The used and size labels share one heap axis. The size label is the denominator, so its
	 * tuple gets the percent converter when first created.
	 */
	private void createCMSMarkHeapAxis() {
		YDataAxis heapAxis = VGCAxes.prepareHeapAxis(properties);
		String[] names = { "VGCLabels.cms.heap.used.at.mark.kickoff", "VGCLabels.cms.heap.size.at.mark.kickoff" };
		denominatorNames.add("VGCLabels.cms.heap.size.at.mark.kickoff");
		mapTupleNamesToAxis(names, heapAxis);
	}

	/**
	 * Same layout as createCMSMarkHeapAxis, applied to the remark values, with the remark size
	 * label as denominator.
	 */
	private void createCMSRemarkHeapAxis() {
		YDataAxis heapAxis = VGCAxes.prepareHeapAxis(properties);
		String[] names = { "VGCLabels.cms.heap.used.at.remark.kickoff", "VGCLabels.cms.heap.size.at.remark.kickoff" };
		denominatorNames.add("VGCLabels.cms.heap.size.at.remark.kickoff");
		mapTupleNamesToAxis(names, heapAxis);
	}

	/**
	 * The amount axis carries the converter, but the map is keyed by the count label
	 * VGCLabels.objects.compacted. Values added to that count tuple through addPoint therefore
	 * reach a converter that lives on a different axis.
	 */
	private void createAmountCompactedAxis() throws GCAndMemoryVisualizerException {
		YDataAxis compactedAxis = VGCAxes.prepareObjectsMovedAxis(properties);
		String[] names = { "VGCLabels.amount.compacted" };

		// Points added for the compacted objects count are fed to this converter (see addPoint).
		AmountFlippedConverter amountCompactedConverter = new AmountFlippedConverter();
		// addUnitConverter can throw, which is why this creator declares the exception and can
		// stop createYAxes early.
		compactedAxis.addUnitConverter(amountCompactedConverter);
		countTupleNamesToAmountFlippedConverters.put("VGCLabels.objects.compacted", amountCompactedConverter);
		mapTupleNamesToAxis(names, compactedAxis);
	}

	/**
	 * Free eden and eden size share one heap axis, and eden.size is the denominator.
	 */
	private void createEdenAxis() throws GCAndMemoryVisualizerException {
		YDataAxis totalEdenAxis = VGCAxes.prepareHeapAxis(properties);
		String[] names = { "VGCLabels.free.eden", "VGCLabels.eden.size" };

		denominatorNames.add("VGCLabels.eden.size");

		mapTupleNamesToAxis(names, totalEdenAxis);
	}

	/**
	 * Three component labels and a total share one heap axis. The total label is the denominator,
	 * and its tuple gets the percent converter when first requested.
	 */
	private void createNUMAStartAxis() throws GCAndMemoryVisualizerException {
		YDataAxis numaAxis = VGCAxes.prepareHeapAxis(properties);

		String[] names = { "VGCLabels.common.numa.start", "VGCLabels.local.numa.start", "VGCLabels.non.local.numa.start",
				"VGCLabels.total.numa.start" };

		denominatorNames.add("VGCLabels.total.numa.start");

		mapTupleNamesToAxis(names, numaAxis);
	}

	/**
	 * Same layout as createNUMAStartAxis, applied to the end-of-collection values, with the end
	 * total as denominator.
	 */
	private void createNUMAEndAxis() throws GCAndMemoryVisualizerException {
		YDataAxis numaAxis = VGCAxes.prepareHeapAxis(properties);

		String[] names = { "VGCLabels.common.numa.end", "VGCLabels.local.numa.end", "VGCLabels.non.local.numa.end",
				"VGCLabels.total.numa.end" };

		denominatorNames.add("VGCLabels.total.numa.end");

		mapTupleNamesToAxis(names, numaAxis);
	}

	/**
	 * Total and free remembered-set values share one heap axis. The total is listed first; order
	 * inside names only decides which label is mapped first, which matters only for a name already
	 * mapped elsewhere.
	 */
	private void createRemeberedSetAxis() throws GCAndMemoryVisualizerException {
		YDataAxis rememberedSetAxis = VGCAxes.prepareHeapAxis(properties);
		String[] names = { "VGCLabels.total.remembered.set", "VGCLabels.free.remembered.set" };

		denominatorNames.add("VGCLabels.total.remembered.set");

		mapTupleNamesToAxis(names, rememberedSetAxis);
	}

	/**
	 * Free, size and live nursery values share one axis. nursery.size is the denominator.
	 */
	private void createFreeNurseryAxis() throws GCAndMemoryVisualizerException {
		YDataAxis freeNurseryAxis = VGCAxes.prepareHeapAxis(properties);
		String[] names = { "VGCLabels.free.nursery.heap", "VGCLabels.nursery.size", "VGCLabels.live.nursery.heap.after.gc" };

		denominatorNames.add("VGCLabels.nursery.size");

		mapTupleNamesToAxis(names, freeNurseryAxis);
	}

	/**
	 * Four labels share one axis, with tenured.heap.size as the denominator.
	 * free.tenured.heap.after.all.gcs, a hidden label, is placed on this axis too.
	 */
	private void createFreeTenuredAxis() throws GCAndMemoryVisualizerException {
		YDataAxis freeTenuredAxis = VGCAxes.prepareHeapAxis(properties);
		String[] names = { "VGCLabels.free.tenured.heap", "VGCLabels.tenured.heap.size", "VGCLabels.free.tenured.heap.after.all.gcs", "VGCLabels.live.tenured.heap.after.gc" };

		denominatorNames.add("VGCLabels.tenured.heap.size");

		mapTupleNamesToAxis(names, freeTenuredAxis);
	}

	/**
	 * Before-collection nursery axis. nursery.size.before is the denominator and is itself a
	 * hidden label.
	 */
	private void createFreeNurseryBeforeAxis() throws GCAndMemoryVisualizerException {
		YDataAxis freeNurseryBeforeAxis = VGCAxes.prepareHeapAxis(properties);
		String[] names = { "VGCLabels.free.nursery.heap.before.gc", "VGCLabels.nursery.size.before", "VGCLabels.live.nursery.heap.before.gc" };

		denominatorNames.add("VGCLabels.nursery.size.before");

		mapTupleNamesToAxis(names, freeNurseryBeforeAxis);
	}

	/**
	 * Before-collection tenured values. total.tenured.heap.before.gc, a hidden label, is the
	 * denominator.
	 */
	private void createFreeTenuredBeforeAxis() throws GCAndMemoryVisualizerException {
		YDataAxis freeTenuredBeforeAxis = VGCAxes.prepareHeapAxis(properties);
		String[] names = { "VGCLabels.free.tenured.heap.before.gc", "VGCLabels.total.tenured.heap.before.gc", "VGCLabels.live.tenured.heap.before.gc" };

		denominatorNames.add("VGCLabels.total.tenured.heap.before.gc");

		mapTupleNamesToAxis(names, freeTenuredBeforeAxis);
	}

	/**
	 * Micro and macro fragmentation values share one heap axis.
	 */
	private void createFragmentedTenuredAxis() throws GCAndMemoryVisualizerException {
		YDataAxis fragmentedTenuredAxis = VGCAxes.prepareHeapAxis(properties);
		String[] names = { "VGCLabels.micro.fragmented.tenured.heap", "VGCLabels.macro.fragmented.tenured.heap" };

		// Displayed as a percentage estimated fragmentation
		denominatorNames.add("VGCLabels.macro.fragmented.tenured.heap");

		mapTupleNamesToAxis(names, fragmentedTenuredAxis);
	}

	/**
	 * Five flat-heap labels share one axis, with flat.heap.size as the denominator. amount.freed
	 * and allocation.per.cycle sit on the same axis as the size.
	 */
	private void createFlatAxis() throws GCAndMemoryVisualizerException {
		YDataAxis flatAxis = VGCAxes.prepareHeapAxis(properties);
		String[] names = { "VGCLabels.free.flat.heap", "VGCLabels.flat.heap.size", "VGCLabels.amount.freed", "VGCLabels.live.normal.heap.after.gc", "VGCLabels.allocation.per.cycle" };

		// displays as percent of the flat heap size
		denominatorNames.add("VGCLabels.flat.heap.size");

		mapTupleNamesToAxis(names, flatAxis);
	}

	/**
	 * Largest group: the before-collection flat values and every per-space used, available, size
	 * and committed after-collection label share this one axis. total.flat.heap.before.gc is the
	 * single denominator for all of them.
	 */
	private void createFlatBeforeAxis() throws GCAndMemoryVisualizerException {
		YDataAxis flatBeforeAxis = VGCAxes.prepareHeapAxis(properties);
		String[] names = { "VGCLabels.total.flat.heap.before.gc", "VGCLabels.free.flat.heap.before.gc",
				"VGCLabels.live.normal.heap.before.gc", "VGCLabels.memory.total.used.before.gc",
				"VGCLabels.memory.total.used.after.gc", "VGCLabels.memory.allocator.used.after.gc",
				"VGCLabels.memory.allocator.available.after.gc", "VGCLabels.memory.allocator.size.after.gc",
				"VGCLabels.new.space.used.after.gc", "VGCLabels.new.space.available.after.gc",
				"VGCLabels.new.space.size.after.gc", "VGCLabels.new.space.committed.after.gc",
				"VGCLabels.old.space.used.after.gc", "VGCLabels.old.space.available.after.gc",
				"VGCLabels.old.space.size.after.gc", "VGCLabels.old.space.committed.after.gc",
				"VGCLabels.old.pointers.used.after.gc", "VGCLabels.old.pointers.available.after.gc",
				"VGCLabels.old.pointers.size.after.gc", "VGCLabels.old.pointers.committed.after.gc",
				"VGCLabels.old.data.space.used.after.gc", "VGCLabels.old.data.space.available.after.gc",
				"VGCLabels.old.data.space.size.after.gc", "VGCLabels.old.data.space.committed.after.gc",
				"VGCLabels.code.space.used.after.gc", "VGCLabels.code.space.available.after.gc",
				"VGCLabels.code.space.size.after.gc", "VGCLabels.code.space.committed.after.gc",
				"VGCLabels.map.space.used.after.gc", "VGCLabels.map.space.available.after.gc",
				"VGCLabels.map.space.size.after.gc", "VGCLabels.map.space.committed.after.gc",
				"VGCLabels.cell.space.used.after.gc", "VGCLabels.cell.space.available.after.gc",
				"VGCLabels.cell.space.size.after.gc", "VGCLabels.cell.space.committed.after.gc",
				"VGCLabels.large.object.space.used.after.gc", "VGCLabels.large.object.space.available.after.gc",
				"VGCLabels.large.object.space.size.after.gc", "VGCLabels.large.object.space.committed.after.gc",
				"VGCLabels.all.spaces.used.after.gc", "VGCLabels.all.spaces.available.after.gc",
				"VGCLabels.all.spaces.size.after.gc", "VGCLabels.all.spaces.committed.after.gc",
				"VGCLabels.holes.size.before", "VGCLabels.holes.size.after", "VGCLabels.allocated",
				"VGCLabels.promoted" };

		// Displays as percent of heap before
		denominatorNames.add("VGCLabels.total.flat.heap.before.gc");

		mapTupleNamesToAxis(names, flatBeforeAxis);
	}


	/**
	 * Permanent heap size and its live values before and after collection share one axis, with the
	 * size as denominator.
	 */
	private void createPermenantAxis() throws GCAndMemoryVisualizerException {
		YDataAxis permenantBeforeAxis = VGCAxes.prepareHeapAxis(properties); 
		String[] names = new String[]{
				"VGCLabels.permanent.heap.size",
				"VGCLabels.live.permanent.heap.before.gc",
				"VGCLabels.live.permanent.heap.after.gc",	
		};
		denominatorNames.add("VGCLabels.permanent.heap.size");
		mapTupleNamesToAxis(names, permenantBeforeAxis); 
	}
	
	/**
	 * Both after-all-collections flat labels are hidden labels. The total one is the denominator.
	 */
	private void createFlatAfterAllAxis() throws GCAndMemoryVisualizerException {
		YDataAxis flatAfterAllAxis = VGCAxes.prepareHeapAxis(properties); 
		String[] names = new String[]{
				"VGCLabels.free.flat.heap.after.all.gcs",
				"VGCLabels.total.flat.heap.after.all.gcs"
		};
		denominatorNames.add("VGCLabels.total.flat.heap.after.all.gcs");
		mapTupleNamesToAxis(names, flatAfterAllAxis); 
	}
	
	/**
	 * Same pattern for the hidden nursery after-all labels, with the total as denominator. Unlike
	 * its neighbours, it declares no exception.
	 */
	private void createNurseryAfterAllAxis() {
		YDataAxis nurseryAfterAllAxis = VGCAxes.prepareHeapAxis(properties); 
		String[] names = new String[]{
				"VGCLabels.free.nursery.heap.after.all.gcs",
				"VGCLabels.total.nursery.heap.after.all.gcs"
		};
		denominatorNames.add("VGCLabels.total.nursery.heap.after.all.gcs");
		mapTupleNamesToAxis(names, nurseryAfterAllAxis); 
	}
	
	
	/**
	 * Total, tlh and non-tlh allocation amounts share one axis, with the total as denominator.
	 */
	private void createAllocatedBytesAxis() throws GCAndMemoryVisualizerException {
		YDataAxis createAllocatedBytesAxis = VGCAxes.prepareHeapAxis(properties); 
		String[] names = new String[]{				
				"VGCLabels.amount.allocated.total",
				"VGCLabels.amount.allocated.tlh",
				"VGCLabels.amount.allocated.non.tlh",
		};
		denominatorNames.add("VGCLabels.amount.allocated.total");
		mapTupleNamesToAxis(names, createAllocatedBytesAxis); 
	}

	
	 
	/**
	 * Free, used and total values after collection share one axis. The total is the denominator.
	 */
	private void createFreeLOAAfterAxis() throws GCAndMemoryVisualizerException {
		YDataAxis freeLOAAfterAxis = VGCAxes.prepareHeapAxis(properties); 
		String[] names = new String[]{
				"VGCLabels.free.loa.after.collection",
				"VGCLabels.used.loa.after.collection",
				"VGCLabels.total.loa.after",
	
		};
		denominatorNames.add("VGCLabels.total.loa.after");
		mapTupleNamesToAxis(names, freeLOAAfterAxis); 
	}
	
	 
	/**
	 * Free and total values after collection share one axis, with the total as denominator.
	 */
	private void createFreeSOAAfterAxis() throws GCAndMemoryVisualizerException {
		YDataAxis freeSOAAfterAxis = VGCAxes.prepareHeapAxis(properties); 
		String[] names = new String[]{
				"VGCLabels.free.soa.after.collection",
				"VGCLabels.total.soa.after",
	
		};
		denominatorNames.add("VGCLabels.total.soa.after");
		mapTupleNamesToAxis(names, freeSOAAfterAxis); 
	}

	
	/**
	 * Free and total values before collection share one axis, with the total as denominator.
	 */
	private void createFreeLOABeforeAxis() throws GCAndMemoryVisualizerException {
		YDataAxis freeLOABeforeAxis= VGCAxes.prepareHeapAxis(properties); 
		String[] names = new String[]{
				"VGCLabels.free.loa.before.collection",
				"VGCLabels.total.loa.before",
				
		};
		denominatorNames.add("VGCLabels.total.loa.before");
		mapTupleNamesToAxis(names, freeLOABeforeAxis); 
	}
	 
	/**
	 * Same pattern as createFreeLOABeforeAxis, with its own total label as denominator.
	 */
	private void createFreeSOABeforeAxis() throws GCAndMemoryVisualizerException {
		YDataAxis freeSOABeforeAxis= VGCAxes.prepareHeapAxis(properties); 
		String[] names = new String[]{
				"VGCLabels.free.soa.before.collection",
				"VGCLabels.total.soa.before",
				
		};
		denominatorNames.add("VGCLabels.total.soa.before");
		mapTupleNamesToAxis(names, freeSOABeforeAxis); 

	}
 
	/**
	 * One time axis shared by the pause, interval, CPU-time and real-time labels, and by the g1
	 * labels other than processed buffers and termination attempts, which have their own axes. No
	 * denominator is registered here, so none of these tuples gets a percent converter.
	 */
	private void createTimeAxis() {
	YDataAxis timeAxis = VGCAxes.prepareTimeAxis(properties); 
	String[] names = new String[]{
			"VGCLabels.mark.times",
			"VGCLabels.sweep.times",
			"VGCLabels.compact.times",
			"VGCLabels.copy.forward.time",
			"VGCLabels.scavenge.time",
			"VGCLabels.card.cleaning.times",	
			"VGCLabels.pause.times.with.exclusive.access",
			"VGCLabels.exclusive.access.times",	
			"VGCLabels.heap.fixup",
			"VGCLabels.class.unloading.time",
			"VGCLabels.classloader.unloading.time",		
			"VGCLabels.trigger.intervals",			
			"VGCLabels.pause.times.without.exclusive.access",
			"VGCLabels.stop.the.world",	
			"VGCLabels.gc.intervals",	
			"VGCLabels.root.scan.times",
			"VGCLabels.stop.thread.times",
			"VGCLabels.start.thread.times",			
			"VGCLabels.user.time",
			"VGCLabels.sys.time",
			"VGCLabels.system.time",
			"VGCLabels.stall.time",
			"VGCLabels.real.time",
	
			"VGCLabels.cms.mark.cpu.time",
			"VGCLabels.cms.mark.real.time",
			"VGCLabels.cms.preclean.cpu.time",
			"VGCLabels.cms.preclean.real.time",		
			"VGCLabels.cms.sweep.cpu.time",
			"VGCLabels.cms.sweep.real.time",
			"VGCLabels.cms.reset.cpu.time",		
			"VGCLabels.cms.reset.real.time",
			"VGCLabels.cms.abortable.preclean.cpu.time",
			"VGCLabels.cms.abortable.preclean.real.time",			
			"VGCLabels.partial.warnings",	
			"VGCLabels.gmp.cycle.time",
			"VGCLabels.af.intervals",
			"VGCLabels.sys.intervals",
			"VGCLabels.con.intervals",
			"VGCLabels.at.intervals",
			"WRTLabels.synch.gc.durations",
			"WRTLabels.min.exclusive.access", 
			"WRTLabels.max.exclusive.access",						
			"WRTLabels.mean.exclusive.access",
			"WRTLabels.min.gc.quantum.time",
			"WRTLabels.max.gc.quantum.time",						
			"WRTLabels.mean.gc.quantum.time",
			"WRTLabels.trigger.durations",
			
			"VGCLabels.post.processing.GC.time",
			"VGCLabels.interval.between.garbage.collections",
			
			"VGCLabels.time.marking.heap.objects",
			"VGCLabels.time.freeing.garbage.objects.and.related.memory",
			"VGCLabels.time.freeing.objects.in.new.space",
			
			"VGCLabels.time.evacuating.pages",
			
			"VGCLabels.total.time.in.gc",
			
			"VGCLabels.new.new",
			"VGCLabels.root.new",
			"VGCLabels.old.new",
			
			"VGCLabels.compaction.ptrs",
			"VGCLabels.intracompaction.ptrs",
			"VGCLabels.misc.compaction",			
			"VGCLabels.stepstook",
			"VGCLabels.paralleltime",
			
			"VGCLabels.g1.gcworkerstart_min",
			"VGCLabels.g1.gcworkerstart_avg",
			"VGCLabels.g1.gcworkerstart_max",
			"VGCLabels.g1.gcworkerstart_diff",
			"VGCLabels.g1.extrootscanning_min",
			"VGCLabels.g1.extrootscanning_avg",
			"VGCLabels.g1.extrootscanning_max",
			"VGCLabels.g1.extrootscanning_diff",
			"VGCLabels.g1.extrootscanning_sum",
			"VGCLabels.g1.updaterememberedset_min",
			"VGCLabels.g1.updaterememberedset_avg",
			"VGCLabels.g1.updaterememberedset_max",
			"VGCLabels.g1.updaterememberedset_diff",
			"VGCLabels.g1.updaterememberedset_sum",
			"VGCLabels.g1.scanrememberedset_min",
			"VGCLabels.g1.scanrememberedset_avg",
			"VGCLabels.g1.scanrememberedset_max",
			"VGCLabels.g1.scanrememberedset_diff",
			"VGCLabels.g1.scanrememberedset_sum",
			"VGCLabels.g1.coderootscanning_min",
			"VGCLabels.g1.coderootscanning_avg",
			"VGCLabels.g1.coderootscanning_max",
			"VGCLabels.g1.coderootscanning_diff",
			"VGCLabels.g1.coderootscanning_sum",
			"VGCLabels.g1.objectcopy_min",
			"VGCLabels.g1.objectcopy_avg",
			"VGCLabels.g1.objectcopy_max",
			"VGCLabels.g1.objectcopy_diff",
			"VGCLabels.g1.objectcopy_sum",
			"VGCLabels.g1.termination_min",
			"VGCLabels.g1.termination_avg",
			"VGCLabels.g1.termination_max",
			"VGCLabels.g1.termination_diff",
			"VGCLabels.g1.termination_sum",
			"VGCLabels.g1.gcworkerother_min",
			"VGCLabels.g1.gcworkerother_avg",
			"VGCLabels.g1.gcworkerother_max",
			"VGCLabels.g1.gcworkerother_diff",
			"VGCLabels.g1.gcworkerother_sum",
			"VGCLabels.g1.gcworkertotal_min",
			"VGCLabels.g1.gcworkertotal_avg",
			"VGCLabels.g1.gcworkertotal_max",
			"VGCLabels.g1.gcworkertotal_diff",
			"VGCLabels.g1.gcworkertotal_sum",
			"VGCLabels.g1.gcworkerend_min",
			"VGCLabels.g1.gcworkerend_avg",
			"VGCLabels.g1.gcworkerend_max",
			"VGCLabels.g1.gcworkerend_diff",
			"VGCLabels.g1.coderootfixup",
			"VGCLabels.g1.coderootpurge",
			"VGCLabels.g1.clearct",
			"VGCLabels.g1.other",
			"VGCLabels.g1.choosecset",
			"VGCLabels.g1.refproc",
			"VGCLabels.g1.refenq",
			"VGCLabels.g1.redirtycards",
			"VGCLabels.g1.humongousregister",
			"VGCLabels.g1.humongousreclaim",
			"VGCLabels.g1.freecset",
			
			"VGCLabels.locked.without.collection",
	};
	mapTupleNamesToAxis(names, timeAxis); 
	}

	/**
	 * Byte-valued labels that are not heap occupancy: request sizes, trace targets, kickoff values
	 * and the WRT free-heap statistics. They use prepareBytesAxis instead of prepareHeapAxis, and
	 * no denominator is set.
	 */
	private void createBytesAxis() {
		YDataAxis bytesAxis = VGCAxes.prepareBytesAxis(properties); 
		String[] names = new String[]{	
				"VGCLabels.request.sizes.which.triggered.failures",
				"VGCLabels.cards.traced",
				"VGCLabels.trace.target",
				"VGCLabels.intended.kickoff",
				"VGCLabels.concurrent.kickoff",
				"VGCLabels.arraylet.leaf",	
				"WRTLabels.free.heap.min", 
				"WRTLabels.free.heap.max",
				"WRTLabels.free.heap.mean",	
				"WRTLabels.free.immortal.min", 
				"WRTLabels.free.immortal.max",
				"WRTLabels.free.immortal.mean",
				"WRTLabels.free.heap.cycles",
				
				
		};
		mapTupleNamesToAxis(names, bytesAxis);
	}
	
	/**
	 * Plain count series, such as reference counts, unloaded classes and object counts. The object
	 * count labels here are also the keys addPoint uses to feed the AmountFlippedConverters on the
	 * amount axes.
	 */
	private void createNumberAxis() {
		YDataAxis numberAxis = VGCAxes.prepareNumberAxis(properties); 
		String[] names = new String[]{
				"VGCLabels.cards.cleaned",
				"VGCLabels.soft.references.cleared",
				"VGCLabels.phantom.references.cleared",
				"VGCLabels.weak.references.cleared",
				"VGCLabels.soft.references.before.collection",
				"VGCLabels.phantom.references.before.collection",
				"VGCLabels.weak.references.before.collection",
				"VGCLabels.soft.references.after.collection",
				"VGCLabels.phantom.references.after.collection",
				"VGCLabels.weak.references.after.collection",
				"VGCLabels.max.soft.reference.threshold",
				"VGCLabels.weak.references.queued",
				"VGCLabels.soft.references.queued",
				"VGCLabels.phantom.references.queued",
				"VGCLabels.final.references.queued",
				"VGCLabels.final.references.cleared",
				"VGCLabels.jni.references.cleared",
				"VGCLabels.jni.references.queued",
				"VGCLabels.dynamic.soft.reference.threshold",
				"VGCLabels.classes.unloaded",
				"VGCLabels.class.loaders.unloaded",
				"VGCLabels.objects.queued.for.finalization",
				"VGCLabels.pinned.classes",
				"VGCLabels.objects.flipped",
				"VGCLabels.objects.compacted",
				"VGCLabels.objects.tenured",
				"VGCLabels.objects.failed.flipped",
				"VGCLabels.objects.failed.tenured",
				"VGCLabels.primitive.arraylet.largest.object",
				"VGCLabels.primitive.arraylet.leaves",
				"VGCLabels.primitive.arraylet.objects",
				"VGCLabels.reference.arraylet.largest.object",
				"VGCLabels.reference.arraylet.leaves",
				"VGCLabels.reference.arraylet.objects",	
				"VGCLabels.warning.count",		
				"VGCLabels.gmp.collections",	
				"VGCLabels.objects.copied.eden",
				"VGCLabels.objects.copied.other",
				"VGCLabels.non.local.percent.numa",			
				"WRTLabels.min.gc.thread.priority",
				"WRTLabels.max.gc.thread.priority",
				"VGCLabels.stepscount",
		};
		mapTupleNamesToAxis(names, numberAxis); 
	}
	
	/**
	 * A separate discrete number axis used only for quanta.per.heartbeat.
	 */
	private void createDiscreteNumberAxis() {
		YDataAxis numberAxis = VGCAxes.prepareDiscreteNumberAxis(properties); 
		String[] names = new String[]{
				"WRTLabels.quanta.per.heartbeat",
		};
		mapTupleNamesToAxis(names, numberAxis); 
	}
	
	/**
	 * tilt.ratio and proportion.gc share one percent axis. No converter is attached, so values are
	 * plotted as they are added.
	 */
	private void createPercentAxis() {
		YDataAxis percentAxis = VGCAxes.preparePercentAxis(properties); 
		String[] names = new String[]{
				"VGCLabels.tilt.ratio",
				"VGCLabels.proportion.gc",			
		};
		mapTupleNamesToAxis(names, percentAxis);
	}
	
	/**
	 * trace.rate is the only label on the rate axis.
	 */
	private void createRateAxis() {
		YDataAxis rateAxis = VGCAxes.prepareRateAxis(properties); 
		String[] names = new String[]{
				"VGCLabels.trace.rate",
		};
		mapTupleNamesToAxis(names, rateAxis);
	}

	/**
	 * tenure.age is the only label on the age axis.
	 */
	private void createAgeAxis() {
		YDataAxis ageAxis = VGCAxes.prepareAgeAxis(properties); 
		String[] names = new String[]{
				"VGCLabels.tenure.age",
		};
		mapTupleNamesToAxis(names, ageAxis);
	}
	
	/**
	 * The active thread count and the parallel GC value share one threads axis.
	 */
	private void createThreadsAxis() {
		YDataAxis threadsAxis = VGCAxes.prepareThreadsAxis(properties); 
		String[] names = new String[]{
				"VGCLabels.active.threads",
				"VGCLabels.parallel.gc",
		};
		mapTupleNamesToAxis(names, threadsAxis);
	}
	/**
	 * paralleltime.threads gets its own axis from prepareParallelThreadsAxis, separate from the
	 * threads axis above.
	 */
	private void createParallelThreadsAxis() {
		YDataAxis threadsAxis = VGCAxes.prepareParallelThreadsAxis(properties); 
		String[] names = new String[]{
				"VGCLabels.paralleltime.threads",
		};
		mapTupleNamesToAxis(names, threadsAxis);
	}
	/**
	 * The five processed-buffer statistics get an axis of their own, which is why they are absent
	 * from createTimeAxis.
	 */
	private void createProcessedBuffersAxis() {
		YDataAxis threadsAxis = VGCAxes.prepareProcessedBuffersAxis(properties); 
		String[] names = new String[]{
				"VGCLabels.g1.processedbuffers_min",
				"VGCLabels.g1.processedbuffers_avg",
				"VGCLabels.g1.processedbuffers_max",
				"VGCLabels.g1.processedbuffers_diff",
				"VGCLabels.g1.processedbuffers_sum",
		};
		mapTupleNamesToAxis(names, threadsAxis);
	}
	
	/**
	 * The five termination-attempt statistics also get their own axis and are absent from
	 * createTimeAxis.
	 */
	private void createTerminationAttemptsAxis() {
		YDataAxis threadsAxis = VGCAxes.prepareTerminationAttemptsAxis(properties); 
		String[] names = new String[]{
				"VGCLabels.g1.terminationattempts_min",
				"VGCLabels.g1.terminationattempts_avg",
				"VGCLabels.g1.terminationattempts_max",
				"VGCLabels.g1.terminationattempts_diff",
				"VGCLabels.g1.terminationattempts_sum",
		};
		mapTupleNamesToAxis(names, threadsAxis);
	}
	
	 
	/**
	 * Amount tenured goes on an objects-moved axis that carries a new AmountFlippedConverter. The
	 * converter is registered under the count label VGCLabels.objects.tenured, so addPoint fills
	 * it.
	 */
	private void createObjectsTenuredAxis() throws GCAndMemoryVisualizerException {
		YDataAxis objectsTenuredAxis = VGCAxes.prepareObjectsMovedAxis(properties); 
		AmountFlippedConverter amountTenuredConverter = new AmountFlippedConverter();
		String[] names = new String[]{"VGCLabels.amount.tenured",};
		objectsTenuredAxis.addUnitConverter(amountTenuredConverter);
		countTupleNamesToAmountFlippedConverters.put("VGCLabels.objects.tenured", amountTenuredConverter);
		mapTupleNamesToAxis(names, objectsTenuredAxis);
	}
	 
	/**
	 * Same pairing for failed tenuring: the converter on the amount axis is keyed by
	 * VGCLabels.objects.failed.tenured.
	 */
	private void createObjectsFailedTenuredAxis() throws GCAndMemoryVisualizerException {
		YDataAxis objectsTenuredAxis = VGCAxes.prepareObjectsMovedAxis(properties); 
		AmountFlippedConverter amountFailedTenuredConverter = new AmountFlippedConverter();
		String[] names = new String[]{"VGCLabels.amount.failed.tenured"};
		objectsTenuredAxis.addUnitConverter(amountFailedTenuredConverter);
		countTupleNamesToAmountFlippedConverters.put("VGCLabels.objects.failed.tenured", 
				amountFailedTenuredConverter);
		
		mapTupleNamesToAxis(names, objectsTenuredAxis);
	}

	 
	/**
	 * Same pairing for flipped amounts: the converter is keyed by VGCLabels.objects.flipped.
	 */
	private void createFlippedAxis() throws GCAndMemoryVisualizerException {
		YDataAxis flippedAxis = VGCAxes.prepareObjectsMovedAxis(properties); 
		AmountFlippedConverter amountFlippedConverter= new AmountFlippedConverter();
		String[] names = new String[]{
				"VGCLabels.amount.flipped",
				
		};
		flippedAxis.addUnitConverter(amountFlippedConverter);
		countTupleNamesToAmountFlippedConverters.put("VGCLabels.objects.flipped", amountFlippedConverter);
		
		mapTupleNamesToAxis(names, flippedAxis);
	}
	
	 
	/**
	 * Same pairing for failed flips: the converter is keyed by VGCLabels.objects.failed.flipped.
	 */
	private void createFailedFlippedAxis() throws GCAndMemoryVisualizerException {
		YDataAxis flippedAxis = VGCAxes.prepareObjectsMovedAxis(properties); 
		AmountFlippedConverter amountFailedFlippedConverter= new AmountFlippedConverter();
		String[] names = new String[]{
				"VGCLabels.amount.failed.flipped",
				
		};
		flippedAxis.addUnitConverter(amountFailedFlippedConverter);
		countTupleNamesToAmountFlippedConverters.put("VGCLabels.objects.failed.flipped", amountFailedFlippedConverter);
		
		mapTupleNamesToAxis(names, flippedAxis);
	}
	
	
	/**
	 * Uses prepareObjectsCopiedAxis instead of the objects-moved axis, with the same converter
	 * pairing, keyed by VGCLabels.objects.copied.eden.
	 */
	private void createCopiedFromEdenAxis() throws GCAndMemoryVisualizerException {
		YDataAxis copiedEdenAxis = VGCAxes.prepareObjectsCopiedAxis(properties); 
		AmountFlippedConverter amountCopiedConverter= new AmountFlippedConverter();
		String[] names = new String[]{
				"VGCLabels.amount.copied.eden",
				
		};
		copiedEdenAxis.addUnitConverter(amountCopiedConverter);
		countTupleNamesToAmountFlippedConverters.put("VGCLabels.objects.copied.eden", amountCopiedConverter);
		
		mapTupleNamesToAxis(names, copiedEdenAxis);
	}
	
	/**
	 * Same as createCopiedFromEdenAxis for the other copied amounts, keyed by
	 * VGCLabels.objects.copied.other.
	 */
	private void createCopiedFromOtherAxis() throws GCAndMemoryVisualizerException {
		YDataAxis copiedEdenAxis = VGCAxes.prepareObjectsCopiedAxis(properties); 
		AmountFlippedConverter amountCopiedConverter= new AmountFlippedConverter();
		String[] names = new String[]{
				"VGCLabels.amount.copied.other",
				
		};
		copiedEdenAxis.addUnitConverter(amountCopiedConverter);
		countTupleNamesToAmountFlippedConverters.put("VGCLabels.objects.copied.other", amountCopiedConverter);
		
		mapTupleNamesToAxis(names, copiedEdenAxis);
	}
		
	/**
	 * jvm.restarts, the only COUNT-table label, gets its own restart axis.
	 */
	private void createRestartAxis() {
		YDataAxis restartAxis = VGCAxes.prepareRestartAxis(properties); 
		String[] names  = new String[] {
				"VGCLabels.jvm.restarts",
		};
		mapTupleNamesToAxis(names, restartAxis);
	}
	
	/**
	 * The FREQUENCY label WRTLabels.gc.activity goes on an event axis.
	 */
	private void createGCActivityAxis() {
		YDataAxis gcActivityAxis = VGCAxes.prepareEventAxis(properties); 
		String[] names = new String[] {
				"WRTLabels.gc.activity",
		};
		mapTupleNamesToAxis(names, gcActivityAxis);
	}
	
	/**
	 * The FREQUENCY label WRTLabels.quantum.type goes on its own quantum-type axis.
	 */
	private void createQuantumTypeAxis() {
		YDataAxis quantumTypeAxis = VGCAxes.prepareQuantumTypeAxis(properties); 
		String[] names = new String[] {
				"WRTLabels.quantum.type",
		};
		mapTupleNamesToAxis(names, quantumTypeAxis);
	}

	
	/**
	 * Categorical GC reasons, a FREQUENCY label, get a dedicated axis.
	 */
	private void createGCReasonsAxis() {
		YDataAxis gcReasonsAxis = VGCAxes.prepareGCReasonsAxis(properties); 
		String[] names = new String[] {
				"VGCLabels.gc.reasons",
		};
		mapTupleNamesToAxis(names, gcReasonsAxis);
	}
	
	/**
	 * GC scopes, also a FREQUENCY label, get a scope axis from prepareGCScopeAxis.
	 */
	private void createGCScopesAxis() {
		YDataAxis gcReasonsAxis = VGCAxes.prepareGCScopeAxis(properties); 
		String[] names = new String[] {
				"VGCLabels.gc.scopes",
		};
		mapTupleNamesToAxis(names, gcReasonsAxis);
	}
	
	/**
	 * af.success is a hidden label with table type NONE, placed on its own axis.
	 */
	private void createAFSuccessAxis() {
		YDataAxis afSuccessAxis = VGCAxes.prepareAFSuccessAxis(properties); 
		String[] names = new String[] {
				"VGCLabels.af.success",
		};
		mapTupleNamesToAxis(names, afSuccessAxis);
	}
	

	/**
	 * gc.percolated is a hidden label with table type NONE, placed on its own axis.
	 */
	private void createGCPercolatedAxis() {
		YDataAxis gcPercolatedAxis = VGCAxes.prepareGCPercolatedAxis(properties); 
		String[] names = new String[] {
				"VGCLabels.gc.percolated",
		};
		mapTupleNamesToAxis(names, gcPercolatedAxis);
	}
	
	/**
	 * action is a FREQUENCY label with no fields entry, placed on its own axis.
	 */
	private void createActionAxis() {
		YDataAxis actionAxis = VGCAxes.prepareActionAxis(properties); 
		String[] names = new String[] {
				"VGCLabels.action",
		};
		mapTupleNamesToAxis(names, actionAxis);
	}
	
	/* 
	 * @return the accumulated time as a percentage of the interval between the two timestamps
	 */
	public static double calculateProportionOfTimeInGC(final double startTimestamp, final double endTimestamp, 
			final double accumulatedTime) {
		// For example, a start of 1000, an end of 3000 and an accumulated time of 500 give 500 /
		// 2000 * 100 = 25. Timestamps and accumulated time must use the same unit. Equal
		// timestamps make the divisor zero, which by double arithmetic gives Infinity, or NaN when
		// the accumulated time is also zero. A negative interval gives a negative result.
		return (accumulatedTime / (endTimestamp - startTimestamp)) * ONE_HUNDRED_PERCENT;
	}

}
