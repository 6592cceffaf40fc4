package com.ibm.java.diagnostics.visualizer.parser.vgc;
import com.ibm.java.diagnostics.visualizer.data.axes.YDataAxis;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.AmountFlippedConverter;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VGCDataManager {
	/**
	 * Never assigned in this class. Every VGCAxes.prepare call reads it, so each axis is built
	 * from whatever it holds when its create method runs.
	 */
	protected OutputProperties properties; 
	/**
	 * Holds the one total name of each heap axis, for example "VGCLabels.total.loa.after" for the
	 * LOA-after axis. Every such name is also listed among that axis's own tuple names. Being a
	 * set, a name added twice leaves one entry.
	 */
	protected Set<String> denominatorNames = new HashSet<String>(); 
	/**
	 * Keyed by the name of a count tuple, such as "VGCLabels.objects.tenured". Each value is the
	 * converter attached to the axis of the matching amount tuple. createNumberAxis places the
	 * count names on the number axis, so this map is the only link from a count to the converter
	 * of its amount. Putting a key a second time replaces the earlier converter.
	 */
	private Map<String,AmountFlippedConverter> countTupleNamesToAmountFlippedConverters = new HashMap<String,AmountFlippedConverter>();


	 
	private void createPermenantAxis() throws GCAndMemoryVisualizerException {
		YDataAxis permenantBeforeAxis = VGCAxes.prepareHeapAxis(properties); 
		String[] names = new String[]{
				"VGCLabels.permanent.heap.size",
				"VGCLabels.live.permanent.heap.before.gc",
				"VGCLabels.live.permanent.heap.after.gc",	
		};
		// The size is the denominator, and it is also listed in names, so it is plotted on the
		// same axis as the live amounts before and after collection.
		denominatorNames.add("VGCLabels.permanent.heap.size");
		mapTupleNamesToAxis(names, permenantBeforeAxis); 
	}
	
	private void createFlatAfterAllAxis() throws GCAndMemoryVisualizerException {
		YDataAxis flatAfterAllAxis = VGCAxes.prepareHeapAxis(properties); 
		String[] names = new String[]{
				"VGCLabels.free.flat.heap.after.all.gcs",
				"VGCLabels.total.flat.heap.after.all.gcs"
		};
		// Only the total is a denominator; the free flat heap shares its axis.
		denominatorNames.add("VGCLabels.total.flat.heap.after.all.gcs");
		mapTupleNamesToAxis(names, flatAfterAllAxis); 
	}
	
	private void createNurseryAfterAllAxis() {
		YDataAxis nurseryAfterAllAxis = VGCAxes.prepareHeapAxis(properties); 
		String[] names = new String[]{
				"VGCLabels.free.nursery.heap.after.all.gcs",
				"VGCLabels.total.nursery.heap.after.all.gcs"
		};
		// Only the total is a denominator; the free nursery heap shares its axis.
		denominatorNames.add("VGCLabels.total.nursery.heap.after.all.gcs");
		mapTupleNamesToAxis(names, nurseryAfterAllAxis); 
	}
	
	
	private void createAllocatedBytesAxis() throws GCAndMemoryVisualizerException {
		YDataAxis createAllocatedBytesAxis = VGCAxes.prepareHeapAxis(properties); 
		String[] names = new String[]{				
				"VGCLabels.amount.allocated.total",
				"VGCLabels.amount.allocated.tlh",
				"VGCLabels.amount.allocated.non.tlh",
		};
		// The total is the denominator; the tlh and non-tlh amounts share its axis.
		denominatorNames.add("VGCLabels.amount.allocated.total");
		mapTupleNamesToAxis(names, createAllocatedBytesAxis); 
	}

	
	 
	private void createFreeLOAAfterAxis() throws GCAndMemoryVisualizerException {
		YDataAxis freeLOAAfterAxis = VGCAxes.prepareHeapAxis(properties); 
		String[] names = new String[]{
				"VGCLabels.free.loa.after.collection",
				"VGCLabels.used.loa.after.collection",
				"VGCLabels.total.loa.after",
	
		};
		// Only the total is a denominator; free and used LOA after collection are plotted against
		// it on the same axis.
		denominatorNames.add("VGCLabels.total.loa.after");
		mapTupleNamesToAxis(names, freeLOAAfterAxis); 
	}
	
	 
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
	 * Before-collection LOA values get an axis and denominator of their own, separate from the
	 * after-collection axis built by createFreeLOAAfterAxis.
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
	 * Before-collection SOA values get an axis and denominator of their own, separate from the
	 * after-collection axis built by createFreeSOAAfterAxis.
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
	 * All timings share this single time axis, including the per-phase G1 worker statistics. The
	 * G1 processed-buffer and termination-attempt series are kept off it, on the axes built by
	 * createProcessedBuffersAxis and createTerminationAttemptsAxis.
	 */
	private void createTimeAxis() {
	YDataAxis timeAxis = VGCAxes.prepareTimeAxis(properties); 
	// The gcworkerstart and gcworkerend series have min, avg, max and diff entries but no _sum,
	// unlike the other G1 worker series in this list.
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
	 * objects.flipped, objects.tenured, objects.failed.flipped, objects.failed.tenured,
	 * objects.copied.eden and objects.copied.other are also keys of
	 * countTupleNamesToAmountFlippedConverters, which ties them to converters on the amount axes.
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
	 * "WRTLabels.quanta.per.heartbeat" gets a discrete number axis, apart from the general number
	 * axis built by createNumberAxis.
	 */
	private void createDiscreteNumberAxis() {
		YDataAxis numberAxis = VGCAxes.prepareDiscreteNumberAxis(properties); 
		String[] names = new String[]{
				"WRTLabels.quanta.per.heartbeat",
		};
		mapTupleNamesToAxis(names, numberAxis); 
	}
	
	private void createPercentAxis() {
		YDataAxis percentAxis = VGCAxes.preparePercentAxis(properties); 
		String[] names = new String[]{
				"VGCLabels.tilt.ratio",
				"VGCLabels.proportion.gc",			
		};
		mapTupleNamesToAxis(names, percentAxis);
	}
	
	private void createRateAxis() {
		YDataAxis rateAxis = VGCAxes.prepareRateAxis(properties); 
		String[] names = new String[]{
				"VGCLabels.trace.rate",
		};
		mapTupleNamesToAxis(names, rateAxis);
	}

	private void createAgeAxis() {
		YDataAxis ageAxis = VGCAxes.prepareAgeAxis(properties); 
		String[] names = new String[]{
				"VGCLabels.tenure.age",
		};
		mapTupleNamesToAxis(names, ageAxis);
	}
	
	private void createThreadsAxis() {
		YDataAxis threadsAxis = VGCAxes.prepareThreadsAxis(properties); 
		String[] names = new String[]{
				"VGCLabels.active.threads",
				"VGCLabels.parallel.gc",
		};
		mapTupleNamesToAxis(names, threadsAxis);
	}
	/**
	 * Parallel-time thread counts get their own axis, separate from the active threads and
	 * parallel GC values in createThreadsAxis.
	 */
	private void createParallelThreadsAxis() {
		YDataAxis threadsAxis = VGCAxes.prepareParallelThreadsAxis(properties); 
		String[] names = new String[]{
				"VGCLabels.paralleltime.threads",
		};
		mapTupleNamesToAxis(names, threadsAxis);
	}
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
	
	 
	private void createObjectsTenuredAxis() throws GCAndMemoryVisualizerException {
		YDataAxis objectsTenuredAxis = VGCAxes.prepareObjectsMovedAxis(properties); 
		// Each converter-bearing axis gets a fresh converter. The same instance is added to the
		// axis and stored in the map under the count name, which is how the amount and its count
		// are paired.
		AmountFlippedConverter amountTenuredConverter = new AmountFlippedConverter();
		String[] names = new String[]{"VGCLabels.amount.tenured",};
		objectsTenuredAxis.addUnitConverter(amountTenuredConverter);
		countTupleNamesToAmountFlippedConverters.put("VGCLabels.objects.tenured", amountTenuredConverter);
		mapTupleNamesToAxis(names, objectsTenuredAxis);
	}
	 
	private void createObjectsFailedTenuredAxis() throws GCAndMemoryVisualizerException {
		YDataAxis objectsTenuredAxis = VGCAxes.prepareObjectsMovedAxis(properties); 
		AmountFlippedConverter amountFailedTenuredConverter = new AmountFlippedConverter();
		String[] names = new String[]{"VGCLabels.amount.failed.tenured"};
		objectsTenuredAxis.addUnitConverter(amountFailedTenuredConverter);
		countTupleNamesToAmountFlippedConverters.put("VGCLabels.objects.failed.tenured", 
				amountFailedTenuredConverter);
		
		mapTupleNamesToAxis(names, objectsTenuredAxis);
	}

	 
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
	 * The copied amounts use the objects-copied axis, while the flipped and tenured amounts use
	 * the objects-moved axis. Each still gets its own converter, keyed by its count name.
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
		
	private void createRestartAxis() {
		YDataAxis restartAxis = VGCAxes.prepareRestartAxis(properties); 
		String[] names  = new String[] {
				"VGCLabels.jvm.restarts",
		};
		mapTupleNamesToAxis(names, restartAxis);
	}
	
	private void createGCActivityAxis() {
		YDataAxis gcActivityAxis = VGCAxes.prepareEventAxis(properties); 
		String[] names = new String[] {
				"WRTLabels.gc.activity",
		};
		mapTupleNamesToAxis(names, gcActivityAxis);
	}
	
	private void createQuantumTypeAxis() {
		YDataAxis quantumTypeAxis = VGCAxes.prepareQuantumTypeAxis(properties); 
		String[] names = new String[] {
				"WRTLabels.quantum.type",
		};
		mapTupleNamesToAxis(names, quantumTypeAxis);
	}

	
	private void createGCReasonsAxis() {
		YDataAxis gcReasonsAxis = VGCAxes.prepareGCReasonsAxis(properties); 
		String[] names = new String[] {
				"VGCLabels.gc.reasons",
		};
		mapTupleNamesToAxis(names, gcReasonsAxis);
	}
	
	private void createGCScopesAxis() {
		YDataAxis gcReasonsAxis = VGCAxes.prepareGCScopeAxis(properties); 
		String[] names = new String[] {
				"VGCLabels.gc.scopes",
		};
		mapTupleNamesToAxis(names, gcReasonsAxis);
	}
	
	private void createAFSuccessAxis() {
		YDataAxis afSuccessAxis = VGCAxes.prepareAFSuccessAxis(properties); 
		String[] names = new String[] {
				"VGCLabels.af.success",
		};
		mapTupleNamesToAxis(names, afSuccessAxis);
	}
	

	private void createGCPercolatedAxis() {
		YDataAxis gcPercolatedAxis = VGCAxes.prepareGCPercolatedAxis(properties); 
		String[] names = new String[] {
				"VGCLabels.gc.percolated",
		};
		mapTupleNamesToAxis(names, gcPercolatedAxis);
	}
	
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
		// The result is a percentage of the interval between the two timestamps, not a fraction.
		// For example, 50 accumulated over the interval 1000 to 1500 gives 50 / 500 * 100 = 10.
		// With equal timestamps the double division yields Infinity, or NaN when accumulatedTime
		// is also zero. Nothing here clamps the value, so a reversed interval gives a negative
		// result, and accumulated time longer than the interval gives more than 100.
		return (accumulatedTime / (endTimestamp - startTimestamp)) * 100;
	}

}
