/*
 * Computes additional GC statistics from tuples a verbose GC parser has already stored, and adds
 * them as new tuples to the data set and to each of its variants. `postprocess` passes every
 * aggregate through `addNewTupleData`, which runs the `calculate` methods in a fixed order because
 * later steps read tuples that earlier steps may have added, for example amount freed feeding GC
 * rate and fragmentation. Each step looks up its input tuples by label key, returns quietly when a
 * needed tuple is absent, and pairs points by array index or by sequence UID. A new tuple is built
 * with a shared data factory, given arithmetic table metadata, and attached with
 * `AggregateData.add`.
 */
package com.ibm.java.diagnostics.visualizer.postprocessor.vgc.analysis;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.DataSet;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.TupleDataBuilder;
import com.ibm.java.diagnostics.visualizer.data.UnstructuredData;
import com.ibm.java.diagnostics.visualizer.data.Variant;
import com.ibm.java.diagnostics.visualizer.data.axes.AxisPair;
import com.ibm.java.diagnostics.visualizer.data.axes.DataAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.XDataAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.YDataAxis;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.factory.DataFactory;
import com.ibm.java.diagnostics.visualizer.gc.defaultextensions.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData;
import com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData.TableField;
import com.ibm.java.diagnostics.visualizer.parser.vgc.InstanceVGCParser;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCGCScopes;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.NonLinearHeapPercentConverter;
import com.ibm.java.diagnostics.visualizer.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Post processor to add derived output data to the {@link DataSet} model
 */
public class DerivedVGCDataPostProcessor implements PostProcessor {
	/**
	 * Method name passed to the trace logger's entering and exiting calls for `addSummaryData`.
	 */
	private static final String ADD_SUMMARY_DATA_METHOD = "addSummaryData";
	/**
	 * Substring tested against point comments; a point whose comment contains it is left out of
	 * the fragmentation and unusable-heap results.
	 */
	public static final String SCAVENGE = "scavenge";
	/**
	 * Localised comment attached to each point computed here rather than copied from a parsed
	 * point.
	 */
	private static final String CALCULATED_DATA = Messages
			.getString("DerivedVGCDataPostProcessor.calculated.data.comment");

	private static final Logger TRACE = LogFactory.getTrace(DerivedVGCDataPostProcessor.class);
	/**
	 * Factory obtained with `DataFactory.HIDDEN`; only `calculateFreeAfterAlls` uses it, so its
	 * flat after-all-GCs tuple is built separately from the heap factory's tuples.
	 */
	private DataFactory hiddenFactory = DataFactory.getFactory(DataFactory.HIDDEN);
	private final String className = this.getClass().getName();

	/*
	 * Private data creation factory for Heap and Arithmetic tuples.
	 */
	private static final DataFactory heapFactory = InstanceVGCParser.heapFactory;

	/**
	 * Marker searched for in the version label text; `isV8` uses it to skip the steps that read
	 * tenured, nursery, SOA/LOA or scope data.
	 */
	private static final String V8 = "V8";

	/**
	 * Handles the whole data set first and then each variant, so derived tuples are added to every
	 * aggregate separately and never merged across them.
	 */
	@Override
	public void postprocess(DataSet input, OutputProperties outputProperties) {
		TRACE.entering(className, "postprocess");
		// Call the addition of summary data first for the data set
		addSummaryData(input, outputProperties);

		// Now call the addition of summary data for all the variants
		Variant[] variants = input.getVariants();
		// Each variant keeps its own tuples, so the same derivations are repeated for every
		// variant with the variant's own data.
		for (int i = 0; i < variants.length; i++) {
			addSummaryData(variants[i], outputProperties);
		}
		TRACE.exiting(className, "postprocess");
	}

	/**
	 * Wraps `addNewTupleData` in trace entry and exit records and adds no logic of its own.
	 */
	private void addSummaryData(AggregateData input, OutputProperties outputProperties) {
		TRACE.entering(className, ADD_SUMMARY_DATA_METHOD);
		addNewTupleData(input, outputProperties);
		TRACE.exiting(className, ADD_SUMMARY_DATA_METHOD);
	}
	/**
	 * Returns true only when a version entry exists and its text contains the `V8` marker; a
	 * missing entry counts as not V8.
	 */
	private boolean isV8(AggregateData agd)
	{
		UnstructuredData versionID = agd.getUnstructuredData("VGCLabels.version");
		// The null check matters because an aggregate without the version entry returns null here,
		// and that must not throw.
		if(versionID != null && versionID.getValue().contains(V8))
		{
			return true;
		}
		return false;
	}
	/**
	 * Runs every derivation in order; the order matters because `calculateOccupancies` may create
	 * the flat heap tuples that the free/used, unusable-heap and amount-freed steps read, and
	 * amount freed must exist before GC rate and fragmentation.
	 */
	private void addNewTupleData(AggregateData input, OutputProperties outputProperties) {

		try {
			UnstructuredData[] unstructuredDataArray = input.getUnstructuredData();
			// With no unstructured entries there is no version label, so every derivation runs;
			// otherwise the V8 check decides which steps to skip.
			if (unstructuredDataArray.length == 0) {
				// If this throws `GCAndMemoryVisualizerException`, the catch below logs it and
				// none of the later steps in this block run for this aggregate.
				calculateOccupancies(input, outputProperties);
				calculateUnusableHeap(input);
				calculateFreeOrUsedBeforeAndAfterGC(input);
				calculateUsedHeapAfterGlobalGCs(input);
				calculateUsedSOALOA(input);
				calculateUsedTenuredAndNursery(input);
				calculateAmountFreed(input);
				// GC rate reads the amount-freed tuple, which `calculateAmountFreed` has just
				// created when the parser did not supply one.
				calculateRateOfGC(input);
				calculateTenureRate(input);
				// Fragmentation needs both the amount-freed and the unusable-heap tuples, so it
				// must stay after both of the steps that may create them.
				calculateFragmentation(input, outputProperties);
				calculateNumaStartTotal(input);
				calculateNumaEndTotal(input);
				calculateUsedTenuredHeapAfterGlobalGCs(input);
			} 
			else 
			{
				// `isV8` is checked again before each group; the answer does not change between
				// calls because these steps never add unstructured data.
				if(!isV8(input))
				{
					calculateOccupancies(input, outputProperties);
				}
				calculateUnusableHeap(input);
				calculateFreeOrUsedBeforeAndAfterGC(input);
				if(!isV8(input))
				{
					calculateUsedHeapAfterGlobalGCs(input);
					calculateUsedSOALOA(input);
					calculateUsedTenuredAndNursery(input);
				}
				calculateAmountFreed(input);
				calculateRateOfGC(input);
				if(!isV8(input))
				{
					calculateTenureRate(input);
				}
				calculateFragmentation(input, outputProperties);
				calculateNumaStartTotal(input);
				calculateNumaEndTotal(input);
				if(!isV8(input))
				{
					calculateUsedTenuredHeapAfterGlobalGCs(input);
				}
			}
		} catch (GCAndMemoryVisualizerException e) {
			// don't write out any exception stack traces or messages above this level.
			// just add a trace warning if something goes wrong.
			TRACE.warning(e.toString());

		}
	}

	/**
	 * Divides amount freed by the GC interval at the same array index and keeps the sequence UID
	 * and x of the amount-freed point; for example, 4096 freed over an interval of 2 gives a rate
	 * of 2048.
	 */
	private void calculateRateOfGC(AggregateData input) {
		TupleData amountFreedData = input.getTupleData("VGCLabels.amount.freed");
		TupleData intervalData = input.getTupleData("VGCLabels.gc.intervals");

		// Both tuples are required; if either is absent, no rate tuple is added at all.
		if (amountFreedData == null || intervalData == null) {
			return;
		}

		DataPoint[] amountFreeds = amountFreedData.getDataPoints();
		DataPoint[] intervals = intervalData.getDataPoints();

		AxisPair axisPair = amountFreedData.getAxisPair();
		String ID_LABEL = "VGCLabels.gc.rate";
		TupleDataBuilder rateOfGCData = heapFactory.createTupleData(ID_LABEL, Messages.getString(ID_LABEL), axisPair);
		TupleMetaData metaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC, new TableField[] {
				TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX,
				TupleMetaData.TableField.TOTAL });
		rateOfGCData.setTupleMetaData(metaData);

		// The two tuples are paired by index, not by sequence UID, so the interval tuple must have
		// at least as many points as the amount-freed tuple.
		for (int index = 0; index < amountFreeds.length; index++) {
			double interval = intervals[index].getRawY();
			// Points with a zero or negative interval are skipped rather than divided, so the rate
			// tuple can have fewer points than its source.
			if (interval > 0.0) {
				double y = amountFreeds[index].getRawY();
				double rateOfGC = y / interval;
				rateOfGCData.addDataPoint(amountFreeds[index].getSequenceUID(), amountFreeds[index].getRawX(),
						rateOfGC, CALCULATED_DATA);
			}
		}
		input.add(rateOfGCData);
	}

	/**
	 * Same per-index division as `calculateRateOfGC`, but with the amount tenured in place of the
	 * amount freed; for example, 300 tenured over an interval of 3 gives 100.
	 */
	private void calculateTenureRate(AggregateData input) {
		TupleData amountFreedData = input.getTupleData("VGCLabels.amount.tenured");
		TupleData intervalData = input.getTupleData("VGCLabels.gc.intervals");

		if (amountFreedData == null || intervalData == null) {
			return;
		}

		DataPoint[] amountFreeds = amountFreedData.getDataPoints();
		DataPoint[] intervals = intervalData.getDataPoints();

		AxisPair axisPair = amountFreedData.getAxisPair();
		String ID_LABEL = "VGCLabels.tenure.rate";
		TupleDataBuilder tenureRateData = heapFactory.createTupleData(ID_LABEL, Messages.getString(ID_LABEL), axisPair);
		TupleMetaData metaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC, new TableField[] {
				TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX,
				TupleMetaData.TableField.TOTAL });
		tenureRateData.setTupleMetaData(metaData);

		// Points are paired by index with the interval tuple, and intervals that are not positive
		// are skipped.
		for (int index = 0; index < amountFreeds.length; index++) {
			double interval = intervals[index].getRawY();
			if (interval > 0.0) {
				double y = amountFreeds[index].getRawY();
				double rateOfGC = y / interval;
				tenureRateData.addDataPoint(amountFreeds[index].getSequenceUID(), amountFreeds[index].getRawX(),
						rateOfGC, CALCULATED_DATA);
			}
		}
		input.add(tenureRateData);
	}

	/**
	 * Fills in whichever of free or used flat heap is absent, before and after GC, as the total
	 * minus the one that is known.
	 */
	private void calculateFreeOrUsedBeforeAndAfterGC(AggregateData input) {
		String freeFlatHeapBeforeGCLabel = "VGCLabels.free.flat.heap.before.gc";
		String usedFlatHeapBeforeGCLabel = "VGCLabels.live.normal.heap.before.gc";
		String totalFlatHeapBeforeGCLabel = "VGCLabels.total.flat.heap.before.gc";
		String freeFlatHeapAfterGCLabel = "VGCLabels.free.flat.heap";
		String usedFlatHeapAfterGCLabel = "VGCLabels.live.normal.heap.after.gc";
		String totalFlatHeapAfterGCLabel = "VGCLabels.flat.heap.size";
		// The calls come in pairs so that either direction can be derived: if free is known, the
		// first call builds used (a total of 100 and free of 30 give 70), and the second call then
		// returns early because used now exists.
		calculateMissingDifferenceTuple(input, freeFlatHeapBeforeGCLabel, totalFlatHeapBeforeGCLabel,
				usedFlatHeapBeforeGCLabel);
		calculateMissingDifferenceTuple(input, usedFlatHeapBeforeGCLabel, totalFlatHeapBeforeGCLabel,
				freeFlatHeapBeforeGCLabel);
		calculateMissingDifferenceTuple(input, freeFlatHeapAfterGCLabel, totalFlatHeapAfterGCLabel,
				usedFlatHeapAfterGCLabel);
		calculateMissingDifferenceTuple(input, usedFlatHeapAfterGCLabel, totalFlatHeapAfterGCLabel,
				freeFlatHeapAfterGCLabel);

	}

	/**
	 * Builds a tuple holding only the live-heap-after-GC points whose collection was a global one,
	 * matching points to the scope tuple by sequence UID.
	 */
	private void calculateUsedHeapAfterGlobalGCs(AggregateData input) {
		int GLOBAL_GC_SCOPE = VGCGCScopes.nameToInt("global");
		TupleData amountFreeAfterTuple = input.getTupleData("VGCLabels.live.normal.heap.after.gc");
		TupleData gcScopesTuple = input.getTupleData("VGCLabels.gc.scopes");
		if (amountFreeAfterTuple == null || gcScopesTuple == null) {
			return;
		}
		TupleDataBuilder amountFreeAfterGlobalGCTuple = heapFactory.createTupleData("VGCLabels.live.heap.after.global.gc",
				Messages.getString("VGCLabels.live.heap.after.global.gc"), amountFreeAfterTuple.getAxisPair());
		TupleMetaData amountFreeAfterGlobalGCMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
				new TableField[] { TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX });
		amountFreeAfterGlobalGCTuple.setTupleMetaData(amountFreeAfterGlobalGCMetaData);

		// Tracks whether any point matched, so an empty global-only tuple is never added.
		boolean addThisTupleData = false;
		for (DataPoint sequenceScopeDate : gcScopesTuple.getDataPoints()) {
			// The scope value is compared as a double with the integer code for global; the live
			// point must also exist for the same sequence UID.
			if (sequenceScopeDate.getRawY() == GLOBAL_GC_SCOPE && (amountFreeAfterTuple.getDataPoint(sequenceScopeDate.getSequenceUID()) != null)) {
				DataPoint amountFreeAfterDP = amountFreeAfterTuple.getDataPoint(sequenceScopeDate.getSequenceUID());
				amountFreeAfterGlobalGCTuple.addDataPoint(amountFreeAfterDP);
				addThisTupleData = true;
			}
		}
		// Added only when at least one global collection had a live-heap point; the points added
		// are the live-heap tuple's own point objects.
		if (addThisTupleData) {
			input.add(amountFreeAfterGlobalGCTuple);
		}
	}

	/**
	 * Same filtering as `calculateUsedHeapAfterGlobalGCs`, applied to the live tenured heap, which
	 * `calculateUsedTenuredAndNursery` may have created just before this step.
	 */
	private void calculateUsedTenuredHeapAfterGlobalGCs(AggregateData input) {
		if (input == null) {
			return;
		}
		int GLOBAL_GC_SCOPE = VGCGCScopes.nameToInt("global");
		TupleData amountFreeAfterTuple = input.getTupleData("VGCLabels.live.tenured.heap.after.gc");
		TupleData gcScopesTuple = input.getTupleData("VGCLabels.gc.scopes");
		if (amountFreeAfterTuple == null || gcScopesTuple == null) {
			return;
		}
		TupleDataBuilder amountFreeAfterGlobalGCTuple = heapFactory.createTupleData("VGCLabels.live.tenured.heap.after.global.gc",
				Messages.getString("VGCLabels.live.tenured.heap.after.global.gc"), amountFreeAfterTuple.getAxisPair());
		TupleMetaData amountFreeAfterGlobalGCMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC,
				new TableField[] { TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX });
		amountFreeAfterGlobalGCTuple.setTupleMetaData(amountFreeAfterGlobalGCMetaData);
		boolean addThisTupleData = false;
		for (DataPoint sequenceScopeDate : gcScopesTuple.getDataPoints()) {
			if (sequenceScopeDate.getRawY() == GLOBAL_GC_SCOPE && (amountFreeAfterTuple.getDataPoint(sequenceScopeDate.getSequenceUID()) != null)) {
				DataPoint amountFreeAfterDP = amountFreeAfterTuple.getDataPoint(sequenceScopeDate.getSequenceUID());
				amountFreeAfterGlobalGCTuple.addDataPoint(amountFreeAfterDP);
				addThisTupleData = true;
			}
		}
		if (addThisTupleData) {
			input.add(amountFreeAfterGlobalGCTuple);
		}
	}

	/**
	 * Produces the flat heap size and free flat heap tuples from tenured plus nursery when the
	 * parser gave no flat figures; when it did, it derives live heap after GC as size minus free.
	 */
	private void calculateOccupancies(AggregateData input, OutputProperties outputProperties) throws GCAndMemoryVisualizerException {
		TupleData totalData = input.getTupleData("VGCLabels.flat.heap.size");
		TupleData freeData = input.getTupleData("VGCLabels.free.flat.heap");
		DataPoint[] freeDataPoints = null;
		YDataAxis yAxis = VGCAxes.prepareHeapAxis(outputProperties);
		AxisPair axisPair = null;
		// When both flat tuples exist, only their points and the x axis are taken; the y axis
		// comes from the heap axis prepared for the output properties.
		if (totalData != null && freeData != null) {
			freeDataPoints = freeData.getDataPoints();
			axisPair = InstanceVGCParser.heapFactory.createAxisPair(totalData.getXAxis(), yAxis);
		} else {
			// Fallback path: all four tenured and nursery tuples must be present, because the flat
			// figures are the index-wise sums of tenured and nursery.
			TupleData tenuredTotalData = input.getTupleData("VGCLabels.tenured.heap.size");
			TupleData nurseryTotalData = input.getTupleData("VGCLabels.nursery.size");
			TupleData tenuredFreeData = input.getTupleData("VGCLabels.free.tenured.heap");
			TupleData nurseryFreeData = input.getTupleData("VGCLabels.free.nursery.heap");
			if (tenuredTotalData == null || tenuredFreeData == null || nurseryTotalData == null || nurseryFreeData == null) {
				return; // without one or more of these tuples, nothing can be derived
			}
			axisPair = InstanceVGCParser.heapFactory.createAxisPair(tenuredTotalData.getXAxis(), yAxis);
			DataPoint[] tenuredTotalDataPoints = tenuredTotalData.getDataPoints();
			DataPoint[] tenuredFreeDataPoints = tenuredFreeData.getDataPoints();
			// Tenured total and tenured free must have the same number of points, since they are
			// summed by index.
			if (tenuredTotalDataPoints.length != tenuredFreeDataPoints.length) {
				// error condition
				return;
			}
			DataPoint[] nurseryTotalDataPoints = nurseryTotalData.getDataPoints();
			DataPoint[] nurseryFreeDataPoints = nurseryFreeData.getDataPoints();
			// Both nursery arrays must also match the tenured length, so all four can be walked
			// with one index.
			if (nurseryTotalDataPoints.length != tenuredFreeDataPoints.length || nurseryFreeDataPoints.length != tenuredFreeDataPoints.length) {
				// error condition
				return;
			}
			TupleDataBuilder freeDataTuple = InstanceVGCParser.heapFactory.createTupleData("VGCLabels.free.flat.heap",
					Messages.getString("VGCLabels.free.flat.heap"), axisPair);
			TupleDataBuilder totalDataTuple = InstanceVGCParser.heapFactory.createTupleData("VGCLabels.flat.heap.size",
					Messages.getString("VGCLabels.flat.heap.size"), axisPair);
			TupleMetaData freeDataMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC, new TableField[] {
					TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX });
			TupleMetaData totalDataMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC, new TableField[] {
					TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX });
			freeDataTuple.setTupleMetaData(freeDataMetaData);
			totalDataTuple.setTupleMetaData(totalDataMetaData);
			// Each flat point takes its sequence UID and x from the nursery free point and its
			// comment from the tenured free point; for example, nursery free 10 and tenured free
			// 50 give a flat free of 60.
			for (int index = 0; index < tenuredTotalDataPoints.length; index++) {
				// calculate a tuple for free space after gc
				int sequenceUID = nurseryFreeDataPoints[index].getSequenceUID();
				double x = nurseryFreeDataPoints[index].getRawX();
				// The flat total below reuses the same x, UID and comment, with nursery size plus
				// tenured size as y.
				double y = nurseryFreeDataPoints[index].getRawY() + tenuredFreeDataPoints[index].getRawY();
				String comment = tenuredFreeDataPoints[index].getComment();
				freeDataTuple.addDataPoint(sequenceUID, x, y, comment);
				// calculate a tuple for total 'size'
				y = nurseryTotalDataPoints[index].getRawY() + tenuredTotalDataPoints[index].getRawY();
				totalDataTuple.addDataPoint(sequenceUID, x, y, comment);
			}
			// The flat before-GC and after-all-GCs free tuples are derived from the same tenured
			// and nursery split, sharing this axis pair.
			calculateFreeBefores(input, axisPair);
			calculateFreeAfterAlls(input, axisPair);
			input.add(totalDataTuple);
			input.add(freeDataTuple);
		}
		// In the fallback branch `totalData` and `freeDataPoints` are still null, so this block
		// runs only when the flat tuples existed from the start; otherwise live heap is derived
		// later by `calculateFreeOrUsedBeforeAndAfterGC`.
		if (totalData != null && !totalData.isEmpty() && freeDataPoints != null) {
			TupleDataBuilder usedData = InstanceVGCParser.heapFactory.createTupleData("VGCLabels.live.normal.heap.after.gc",
					Messages.getString("VGCLabels.live.normal.heap.after.gc"), axisPair);
			TupleMetaData meta = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC, new TableField[] {
					TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX });
			usedData.setTupleMetaData(meta);
			calculateOccupanciesForSpecificUnitAwareDataPoints(usedData, totalData, freeDataPoints, axisPair);
			input.add(usedData);
		}

	}

	/**
	 * Fills `usedData` with total minus free, index by index, after registering a non-linear heap
	 * percent converter on the y axis.
	 */
	private void calculateOccupanciesForSpecificUnitAwareDataPoints(TupleDataBuilder usedData, TupleData totalData,
			DataPoint[] freeDataPoints, AxisPair axisPair) throws GCAndMemoryVisualizerException {
		DataAxis totalDataAxis = axisPair.getYAxis();
		DataPoint[] dataPoints = totalData.getDataPoints();
		// The converter is built from the total tuple and added to the y axis before the length
		// check, so it is registered even when no points are produced.
		NonLinearHeapPercentConverter nonLinearConverter = new NonLinearHeapPercentConverter(totalData);
		totalDataAxis.addUnitConverter(nonLinearConverter);
		// Free and total must have the same length, because the points are paired by index and not
		// by sequence UID.
		if (freeDataPoints.length != dataPoints.length) {
			// error condition
			return;
		}
		for (int index = 0; index < dataPoints.length; index++) {
			int sequenceUID = dataPoints[index].getSequenceUID();
			double x = dataPoints[index].getRawX();
			// Used heap is the total heap minus the free heap; for example, 512 total and 128 free
			// give 384.
			double y = dataPoints[index].getRawY() - freeDataPoints[index].getRawY();
			String comment = dataPoints[index].getComment();
			usedData.addDataPoint(sequenceUID, x, y, comment);
		}

	}

	/**
	 * Derives amount freed per collection when the parser gave none, by one of three strategies in
	 * order of preference: nursery-aware, flat heap with resizing taken into account, or live heap
	 * before and after.
	 */
	private void calculateAmountFreed(AggregateData input) {
		TupleData amountFreedTuple = input.getTupleData("VGCLabels.amount.freed");
		// A parsed amount-freed tuple is never replaced.
		if (amountFreedTuple != null) {
			return; // already exists
		}
		TupleData freeNurseryHeapBeforeGC = input.getTupleData("VGCLabels.free.nursery.heap.before.gc");
		TupleData freeNurseryHeapAfterGC = input.getTupleData("VGCLabels.free.nursery.heap");
		TupleData freeHeapBefore = input.getTupleData("VGCLabels.free.flat.heap.before.gc");
		TupleData freeHeapAfter = input.getTupleData("VGCLabels.free.flat.heap");
		TupleMetaData newAmountFreedMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC, new TableField[] {
				TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX, TupleMetaData.TableField.TOTAL });
		TupleData heapSizeTuple = input.getTupleData("VGCLabels.flat.heap.size");
		// The nursery branch reads the flat free before and after, nursery free after, amount
		// tenured and GC scope tuples without null checks, so it expects all of them to be
		// present.
		if (freeNurseryHeapBeforeGC != null && !freeNurseryHeapBeforeGC.isEmpty()) {
			TupleData tenuredTuple = input.getTupleData("VGCLabels.amount.tenured");
			DataPoint[] freeHeapBeforeDataPoints = freeHeapBefore.getDataPoints();
			DataPoint[] freeHeapAfterDataPoints = freeHeapAfter.getDataPoints();
			DataPoint[] nurseryHeapBeforeDataPoints = freeNurseryHeapBeforeGC.getDataPoints();
			DataPoint[] nurseryHeapAfterDataPoints = freeNurseryHeapAfterGC.getDataPoints();
			DataPoint[] tenuredDataPoints = tenuredTuple.getDataPoints();
			// drop a trailing before point that has no matching after point
			if (nurseryHeapBeforeDataPoints.length == nurseryHeapAfterDataPoints.length + 1) {
				// Trims a single extra before point at the end, which leaves before and after with
				// equal lengths.
				nurseryHeapBeforeDataPoints = Arrays.copyOf(nurseryHeapBeforeDataPoints,
						nurseryHeapBeforeDataPoints.length - 1);
			}
			// Any other length difference means the arrays cannot be paired by index, and no tuple
			// is added.
			if (nurseryHeapBeforeDataPoints.length != nurseryHeapAfterDataPoints.length) {
				return;
			}

			AxisPair axisPair = freeHeapAfter.getAxisPair();
			String ID_LABEL = "VGCLabels.amount.freed";
			TupleDataBuilder newAmountFreed = heapFactory.createTupleData(ID_LABEL, Messages.getString(ID_LABEL), axisPair);
			newAmountFreed.setTupleMetaData(newAmountFreedMetaData);
			// Advances only on non-global collections, because the amount-tenured tuple is indexed
			// separately from the nursery points.
			int tenuredIndex = 0;
			// Starts at -1, which is not the global code, so points before any scope entry use the
			// nursery figures; later points without a scope entry keep the last scope seen.
			int scope = -1;
			TupleData scopeTuple = input.getTupleData("VGCLabels.gc.scopes");
			for (int index = 0; index < nurseryHeapBeforeDataPoints.length; index++) {
				String comment = nurseryHeapAfterDataPoints[index].getComment();
				DataPoint scopeDatapoint = scopeTuple.getDataPoint(nurseryHeapAfterDataPoints[index]
						.getSequenceUID());
				// The scope is looked up by the sequence UID of the nursery after point.
				if (scopeDatapoint != null) {
					scope = (int) scopeDatapoint.getRawY();
				}
				double before;
				double after;
				// A global collection uses the whole flat heap; for example, 100 free before and
				// 400 free after give 300 freed.
				if (scope == VGCGCScopes.GLOBAL_INT) {
					before = freeHeapBeforeDataPoints[index].getRawY();
					after = freeHeapAfterDataPoints[index].getRawY();
				} else { // non-global collection: use the nursery figures
					before = nurseryHeapBeforeDataPoints[index].getRawY();
					// Subtracts the amount moved to tenured space from nursery free after; for
					// example, nursery free 5 before and 40 after with 3 tenured give 37 minus 5,
					// which is 32 freed.
					after = nurseryHeapAfterDataPoints[index].getRawY() - tenuredDataPoints[tenuredIndex].getRawY();
					tenuredIndex++;
				}
				// Freed is after minus before because these inputs are free space, which grows
				// when garbage is collected.
				double freed = after - before;
				// clamp a negative result to zero
				if (freed < 0.0) {
					freed = 0.0;
				}
				// The x and sequence UID come from the before point and the comment from the after
				// point.
				newAmountFreed.addDataPoint(nurseryHeapBeforeDataPoints[index].getSequenceUID(), nurseryHeapBeforeDataPoints[index].getRawX(), freed, comment);
			}
			input.add(newAmountFreed);
			return;
		} else if (freeHeapBefore != null && freeHeapAfter != null) {
			// no nursery data - use the flat heap, adjusted for heap size changes

			DataPoint[] freeHeapBeforeDataPoints = freeHeapBefore.getDataPoints();
			// This branch also reads the flat heap size tuple without a null check, indexing it
			// alongside the free arrays.
			DataPoint[] freeHeapAfterDataPoints = freeHeapAfter.getDataPoints();
			DataPoint[] heapSizeDataPoints = heapSizeTuple.getDataPoints();

			// Only the shorter of the before and after arrays is walked, so extra trailing points
			// on either side are ignored.
			int count = 0;
			if (freeHeapBeforeDataPoints.length < freeHeapAfterDataPoints.length) {
				count = freeHeapBeforeDataPoints.length;
			} else {
				count = freeHeapAfterDataPoints.length;
			}

			AxisPair axisPair = freeHeapAfter.getAxisPair();
			String ID_LABEL = "VGCLabels.amount.freed";
			TupleDataBuilder newAmountFreed = heapFactory.createTupleData(ID_LABEL, Messages.getString(ID_LABEL), axisPair);
			newAmountFreed.setTupleMetaData(newAmountFreedMetaData);
			for (int index = 0; index < count; index++) {
				double after = freeHeapAfterDataPoints[index].getRawY();
				double before = freeHeapBeforeDataPoints[index].getRawY();
				// The heap size change since the previous point is subtracted, so free space that
				// appears only because the heap grew is not counted as freed.
				double heapChange = 0.0;
				if (index > 0) {
					double sizeBefore = heapSizeDataPoints[index - 1].getRawY();
					double sizeAfter = heapSizeDataPoints[index].getRawY();
					heapChange = sizeBefore - sizeAfter;
				}
				// Example: sizes of 1000 then 1200 give a heap change of -200; with 100 free
				// before and 500 after, 400 minus 200 leaves 200 freed. The first point gets no
				// adjustment.
				double freed = after - before + heapChange;
				if (freed < 0.0) {
					freed = 0.0;
				}
				newAmountFreed.addDataPoint(freeHeapAfterDataPoints[index].getSequenceUID(), freeHeapAfterDataPoints[index].getRawX(), freed,
						CALCULATED_DATA);
			}
			input.add(newAmountFreed);
			return;
		}
		// fall back to the live heap before and after gc
		else {
			// Last resort: live heap before minus live heap after, used only when neither nursery
			// nor flat free before and after are available.
			TupleData liveHeapBeforeGC = input.getTupleData("VGCLabels.live.normal.heap.before.gc");
			TupleData liveHeapAfterGC = input.getTupleData("VGCLabels.live.normal.heap.after.gc");
			// When the live heap before tuple is absent, the method ends without adding a tuple.
			if (liveHeapBeforeGC != null) {
				DataPoint[] liveHeapBeforeDataPoints = liveHeapBeforeGC.getDataPoints();
				DataPoint[] liveHeapAfterDataPoints = liveHeapAfterGC.getDataPoints();
				// Before and after must have equal lengths, since they are paired by index.
				if (liveHeapBeforeDataPoints.length != liveHeapAfterDataPoints.length) { return; }

				AxisPair axisPair = liveHeapAfterGC.getAxisPair();
				String ID_LABEL = "VGCLabels.amount.freed";
				TupleDataBuilder newAmountFreed = heapFactory.createTupleData(ID_LABEL, Messages.getString(ID_LABEL), axisPair);
				newAmountFreed.setTupleMetaData(newAmountFreedMetaData);
				for (int index = 0; index < liveHeapBeforeDataPoints.length; index++) {
					String comment = liveHeapAfterDataPoints[index].getComment();
					double before = liveHeapBeforeDataPoints[index].getRawY();
					double after = liveHeapAfterDataPoints[index].getRawY();
					// Here the inputs are used space, so freed is before minus after, the reverse
					// of the free-space branches, and is clamped at zero as well.
					double freed = before - after;
					// clamp a negative result to zero
					if (freed < 0.0) {
						freed = 0.0;
					}
					newAmountFreed.addDataPoint(liveHeapBeforeDataPoints[index].getSequenceUID(), liveHeapBeforeDataPoints[index].getRawX(), freed,
							comment);
				}
				input.add(newAmountFreed);
				return;
			}
		}

	}

	/**
	 * Builds the flat free-before-GC tuple as tenured plus nursery free before, summed index by
	 * index.
	 */
	private void calculateFreeBefores(AggregateData input, AxisPair axisPair) {
		TupleData freeBeforeTenured = input.getTupleData("VGCLabels.free.tenured.heap.before.gc");
		TupleData freeBeforeNursery = input.getTupleData("VGCLabels.free.nursery.heap.before.gc");
		// Only the tenured tuple is checked; the nursery tuple is expected to exist and to have at
		// least as many points when tenured does.
		if (freeBeforeTenured != null) {
			DataPoint[] freeBeforeTenuredDataPoints = freeBeforeTenured.getDataPoints();
			DataPoint[] freeBeforeNurseryDataPoints = freeBeforeNursery.getDataPoints();
			TupleDataBuilder freeBeforeFlat = InstanceVGCParser.heapFactory.createTupleData("VGCLabels.free.flat.heap.before.gc",
					Messages.getString("VGCLabels.free.flat.heap.before.gc"), axisPair);
			TupleMetaData freeBeforeFlatMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC, new TableField[] {
					TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX });
			freeBeforeFlat.setTupleMetaData(freeBeforeFlatMetaData);
			for (int index = 0; index < freeBeforeTenuredDataPoints.length; index++) {
				// For example, 70 tenured free plus 20 nursery free before a GC give a flat
				// free-before value of 90.
				double y = freeBeforeTenuredDataPoints[index].getRawY() + freeBeforeNurseryDataPoints[index].getRawY();
				freeBeforeFlat.addDataPoint(freeBeforeTenuredDataPoints[index].getSequenceUID(), freeBeforeTenuredDataPoints[index].getRawX(), y,
						CALCULATED_DATA);
			}
			input.add(freeBeforeFlat);
		}
	}

	/**
	 * Same index-wise sum as `calculateFreeBefores`, for free space after all GCs, but the
	 * resulting tuple comes from the hidden factory.
	 */
	private void calculateFreeAfterAlls(AggregateData input, AxisPair axisPair) {
		TupleData freeAfterAllTenured = input.getTupleData("VGCLabels.free.tenured.heap.after.all.gcs");
		TupleData freeAfterAllNursery = input.getTupleData("VGCLabels.free.nursery.heap.after.all.gcs");
		if (freeAfterAllTenured != null) {
			DataPoint[] freeBeforeTenuredDataPoints = freeAfterAllTenured.getDataPoints();
			DataPoint[] freeBeforeNurseryDataPoints = freeAfterAllNursery.getDataPoints();
			// The nursery tuple is used without a null check once the tenured tuple exists, and it
			// must have at least as many points.
			TupleDataBuilder freeAfterAllFlat = hiddenFactory.createTupleData("VGCLabels.free.flat.heap.after.all.gcs",
					Messages.getString("VGCLabels.free.flat.heap.before.gc"), axisPair);
			TupleMetaData freeAfterAllFlatMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC, new TableField[] {
					TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX });
			freeAfterAllFlat.setTupleMetaData(freeAfterAllFlatMetaData);
			for (int index = 0; index < freeBeforeTenuredDataPoints.length; index++) {
				double y = freeBeforeTenuredDataPoints[index].getRawY() + freeBeforeNurseryDataPoints[index].getRawY();
				freeAfterAllFlat.addDataPoint(freeBeforeTenuredDataPoints[index].getSequenceUID(), freeBeforeTenuredDataPoints[index].getRawX(), y,
						CALCULATED_DATA);
			}
			input.add(freeAfterAllFlat);
		}
	}

	/**
	 * Totals the common, local and non-local NUMA figures at GC start, index by index, using the
	 * common tuple's axes.
	 */
	private void calculateNumaStartTotal(AggregateData input) {
		TupleData commonNumaTuple = input.getTupleData("VGCLabels.common.numa.start");
		if (commonNumaTuple == null) {
			return;
		}
		TupleData localNumaTuple = input.getTupleData("VGCLabels.local.numa.start");
		TupleData nonLocalNumaTuple = input.getTupleData("VGCLabels.non.local.numa.start");
		DataPoint[] commonNumaDataPoints = commonNumaTuple.getDataPoints();
		DataPoint[] localNumaDataPoints = localNumaTuple.getDataPoints();
		DataPoint[] nonLocalNumaDataPoints = nonLocalNumaTuple.getDataPoints();
		TupleDataBuilder numaTotalTuple = heapFactory.createTupleData("VGCLabels.total.numa.start",
				Messages.getString("VGCLabels.total.numa.start"), commonNumaTuple.getAxisPair());
		TupleMetaData numaTotalMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC, new TableField[] {
				TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX });
		numaTotalTuple.setTupleMetaData(numaTotalMetaData);
		// The local and non-local tuples must exist and have at least as many points as the common
		// tuple; for example, 2 plus 5 plus 1 gives a total of 8.
		for (int index = 0; index < commonNumaDataPoints.length; index++) {
			double y = commonNumaDataPoints[index].getRawY() + localNumaDataPoints[index].getRawY() + nonLocalNumaDataPoints[index].getRawY();
			numaTotalTuple.addDataPoint(commonNumaDataPoints[index].getSequenceUID(), commonNumaDataPoints[index].getRawX(), y, CALCULATED_DATA);
		}
		input.add(numaTotalTuple);

	}

	/**
	 * Same summation as `calculateNumaStartTotal`, for the figures at GC end.
	 */
	private void calculateNumaEndTotal(AggregateData input) {
		TupleData commonNumaTuple = input.getTupleData("VGCLabels.common.numa.end");
		if (commonNumaTuple == null) {
			return;
		}
		TupleData localNumaTuple = input.getTupleData("VGCLabels.local.numa.end");
		TupleData nonLocalNumaTuple = input.getTupleData("VGCLabels.non.local.numa.end");
		DataPoint[] commonNumaDataPoints = commonNumaTuple.getDataPoints();
		DataPoint[] localNumaDataPoints = localNumaTuple.getDataPoints();
		DataPoint[] nonLocalNumaDataPoints = nonLocalNumaTuple.getDataPoints();
		TupleDataBuilder numaTotalTuple = heapFactory.createTupleData("VGCLabels.total.numa.end",
				Messages.getString("VGCLabels.total.numa.end"), commonNumaTuple.getAxisPair());
		TupleMetaData numaTotalMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC, new TableField[] {
				TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX });
		numaTotalTuple.setTupleMetaData(numaTotalMetaData);
		for (int index = 0; index < commonNumaDataPoints.length; index++) {
			double y = commonNumaDataPoints[index].getRawY() + localNumaDataPoints[index].getRawY() + nonLocalNumaDataPoints[index].getRawY();
			numaTotalTuple.addDataPoint(commonNumaDataPoints[index].getSequenceUID(), commonNumaDataPoints[index].getRawX(), y, CALCULATED_DATA);
		}
		input.add(numaTotalTuple);

	}

	/**
	 * Computes fragmentation as unusable heap divided by the request size that triggered the
	 * failure, matched by sequence UID.
	 */
	private void calculateFragmentation(AggregateData input, OutputProperties outputProperties) {
		TupleData amountFreedTuple = input.getTupleData("VGCLabels.amount.freed");
		TupleData unableToExpandTuple = input.getTupleData("VGCLabels.unusable.heap");
		TupleData requestedTuple = input.getTupleData("VGCLabels.request.sizes.which.triggered.failures");
		// all three tuples are needed
		if (amountFreedTuple == null || unableToExpandTuple == null || requestedTuple == null) { return; }
		// The x axis comes from the amount-freed tuple and the y axis is a plain number axis,
		// because the result is a ratio rather than a heap size.
		DataPoint[] unableToExpandDatapoints = unableToExpandTuple.getDataPoints();
		XDataAxis xAxis = amountFreedTuple.getXAxis();
		YDataAxis yAxis = VGCAxes.prepareNumberAxis(outputProperties);
		AxisPair axisPair = heapFactory.createAxisPair(xAxis, yAxis);
		String ID_LABEL = "VGCLabels.fragmentation";
		TupleDataBuilder fragmentationTuple = InstanceVGCParser.heapFactory.createTupleData(ID_LABEL, Messages.getString(ID_LABEL), axisPair);
		TupleMetaData fragmentationMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC, new TableField[] {
				TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX });
		fragmentationTuple.setTupleMetaData(fragmentationMetaData);

		int dataPointCount = 0;
		for (int index = 0; index < unableToExpandDatapoints.length; index++) {
			String originalComment = unableToExpandDatapoints[index].getComment();
			// Points whose comment contains the scavenge, sys or con substrings are skipped; this
			// is a plain substring test, so any comment containing those letters is excluded.
			if (originalComment.indexOf(SCAVENGE) == -1 && originalComment.indexOf("sys") == -1 && originalComment.indexOf("con") == -1) {
				DataPoint uep = unableToExpandDatapoints[index];
				int sequence = uep.getSequenceUID();
				// Unusable-heap points with no request recorded for the same sequence UID are
				// skipped.
				DataPoint rdp = requestedTuple.getDataPoint(sequence);
				if (rdp == null) {
					continue;
				}
				double requested = rdp.getRawY();
				double x = uep.getRawX();
				// For example, 600 unusable for a request of 200 gives 3.0; under Java double
				// arithmetic a request of zero gives infinity or NaN rather than an exception.
				double y = uep.getRawY() / requested;
				// The raw unusable value and the request are appended to the comment, separated by
				// a comma.
				String comment = uep.getComment() + uep.getRawY() + "," + requested;
				fragmentationTuple.addDataPoint(sequence, x, y, comment);
				dataPointCount++;
			}
		}
		// The tuple is added only when at least one point qualified.
		if (dataPointCount > 0) {
			input.add(fragmentationTuple);
		}
	}

	/**
	 * Builds the unusable heap tuple, choosing between copying the free-before data directly and
	 * matching SOA points against flat heap points.
	 */
	private void calculateUnusableHeap(AggregateData input) {
		TupleData unusableHeap = null;
		TupleData freeHeapBefore = input.getTupleData("VGCLabels.free.tenured.heap.before.gc");
		// handle gencon gc
		boolean gencon = true;
		// Empty or absent tenured data falls back to SOA free before, then to flat free before;
		// only a non-empty tenured tuple leaves `gencon` true.
		if (freeHeapBefore == null || freeHeapBefore.isEmpty()) {
			freeHeapBefore = input.getTupleData("VGCLabels.free.soa.before.collection");
			if (freeHeapBefore == null) {
				freeHeapBefore = input.getTupleData("VGCLabels.free.flat.heap.before.gc");
			}
			// With `gencon` true, both helper methods return null, so no unusable heap tuple is
			// produced in that case.
			gencon = false;
		}
		TupleData flatHeapSize = input.getTupleData("VGCLabels.flat.heap.size");
		int flatHeapSizeLength = 0;
		if (flatHeapSize != null) {
			flatHeapSizeLength = flatHeapSize.length();
		}
		// use the free heap data directly when it has more than 90% as many points as the flat heap size
		boolean soaCheckOK = (freeHeapBefore != null && freeHeapBefore.length() > flatHeapSizeLength * 0.9);

		// The free-before tuple is used directly when it has more than 90% as many points as the
		// flat heap size tuple; for example, 95 of 100 qualifies, but 90 of 100 does not. Without
		// a size tuple the threshold is 0, so any non-empty source qualifies.
		if (soaCheckOK) {
			TupleData freeHeap = input.getTupleData("VGCLabels.free.flat.heap");
			AxisPair axisPair = freeHeap.getAxisPair();
			unusableHeap = doUnusableHeapFromSOA(freeHeapBefore, axisPair, gencon);
		} else if (freeHeapBefore != null && !freeHeapBefore.isEmpty()) {
			// The matching path runs only when the direct path was rejected and the source has
			// points.
			unusableHeap = mashTogetherSOAAndFlatHeapForUnusableHeap(input, gencon);
		}
		// Helpers can return null or a tuple with every point filtered out, so both cases are
		// checked before adding.
		if (unusableHeap != null && !unusableHeap.isEmpty()) {
			input.add(unusableHeap);
		}
	}

	/**
	 * For each flat free-before point, uses the SOA point at exactly the same x if there is one,
	 * otherwise the flat point's own value; the flat point's UID, x and comment are kept.
	 */
	private TupleData mashTogetherSOAAndFlatHeapForUnusableHeap(AggregateData input, boolean gencon) {
		TupleDataBuilder newTuple = null;
		TupleData freeHeapBefore = input.getTupleData("VGCLabels.free.soa.before.collection");
		TupleData totalHeapBefore = input.getTupleData("VGCLabels.free.flat.heap.before.gc");
		// Returns null for gencon or when either the SOA or the flat before tuple is missing.
		if (gencon || freeHeapBefore == null || totalHeapBefore == null) { return newTuple; }
		DataPoint[] soaDataPoints = freeHeapBefore.getDataPoints();
		DataPoint[] heapBeforeDataPoints = totalHeapBefore.getDataPoints();
		AxisPair axisPair = totalHeapBefore.getAxisPair();
		String soaAsYDataLabel = "VGCLabels.unusable.heap";
		newTuple = InstanceVGCParser.heapFactory.createTupleData(soaAsYDataLabel, Messages.getString(soaAsYDataLabel), axisPair);
		TupleMetaData newTupleMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC, new TableField[] {
				TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX });
		newTuple.setTupleMetaData(newTupleMetaData);

		// Match each flat heap point with the soa point at the same x, if there is one;
		// otherwise fall back to the flat heap value.

		int soaPointI = 0;
		// The SOA cursor is kept between flat points, so when both arrays are sorted by x the walk
		// stays close to linear; the SOA array must not be empty.
		for (int htI = 0; htI < heapBeforeDataPoints.length; ++htI) {
			String originalComment = heapBeforeDataPoints[htI].getComment();
			// Flat points whose comment contains the scavenge, sys or con substrings produce no
			// output point.
			if (originalComment.indexOf(SCAVENGE) != -1 || originalComment.indexOf("sys") != -1 || originalComment.indexOf("con") != -1) {
				continue;
			}
			// Moves forward while the SOA x is behind, stopping at the last SOA point.
			while (soaDataPoints[soaPointI].getRawX() < heapBeforeDataPoints[htI].getRawX() && soaPointI < soaDataPoints.length - 1) {
				soaPointI++; // move forward until soa is not behind
			}

			// Then moves back while the SOA x is ahead, stopping at the first point; for SOA x
			// values of 1, 3 and 5 and a flat x of 4, the cursor goes to 5 and then back to 3.
			while (soaDataPoints[soaPointI].getRawX() > heapBeforeDataPoints[htI].getRawX() && soaPointI > 0) {
				soaPointI--; // or back if soa is ahead of the flat point
			}
			double unusablePercentage;
			// Only an exact x match takes the SOA value; in the example above, 3 does not equal 4,
			// so the flat value is used.
			if (soaDataPoints[soaPointI].getRawX() == heapBeforeDataPoints[htI].getRawX()) {
				unusablePercentage = soaDataPoints[soaPointI].getRawY();
			} else {
				unusablePercentage = heapBeforeDataPoints[htI].getRawY();
			}

			newTuple.addDataPoint(heapBeforeDataPoints[htI].getSequenceUID(), heapBeforeDataPoints[htI].getRawX(), unusablePercentage,
					heapBeforeDataPoints[htI].getComment());
		}
		return newTuple;
	}

	/**
	 * Copies the free-before points into an unusable heap tuple on the given axis pair, leaving
	 * out filtered comments; gencon input yields null.
	 */
	private TupleData doUnusableHeapFromSOA(TupleData freeHeapBefore, AxisPair axisPair, boolean gencon) {
		TupleDataBuilder newTuple = null;
		if (gencon) {
			// not currently processed for gencon
			return newTuple;
		}
		TupleData soaTuple = freeHeapBefore;
		if (soaTuple != null) {
			DataPoint[] soaDataPoints = soaTuple.getDataPoints();
			String soaAsYDataLabel = "VGCLabels.unusable.heap";
			newTuple = InstanceVGCParser.heapFactory.createTupleData(soaAsYDataLabel, Messages.getString(soaAsYDataLabel), axisPair);
			TupleMetaData newTupleMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC, new TableField[] {
					TupleMetaData.TableField.MEAN, TupleMetaData.TableField.MIN, TupleMetaData.TableField.MAX });
			newTuple.setTupleMetaData(newTupleMetaData);

			// Each kept point keeps its UID, x, y and comment unchanged.
			for (int dp = 0; dp < soaDataPoints.length; ++dp) {
				String originalComment = soaDataPoints[dp].getComment();
				// Uses the same scavenge, sys and con substring filter as fragmentation and the
				// matching path.
				if (originalComment.indexOf(SCAVENGE) != -1 || originalComment.indexOf("sys") != -1 || originalComment.indexOf("con") != -1) {
					continue;
				}
				newTuple.addDataPoint(soaDataPoints[dp].getSequenceUID(), soaDataPoints[dp].getRawX(), soaDataPoints[dp].getRawY(), soaDataPoints[dp].getComment());
			}
		}
		return newTuple;
	}

	/**
	 * Derives used SOA and LOA, before and after collection, as total minus free.
	 */
	private void calculateUsedSOALOA(AggregateData input) {
		try {
			calculateMissingDifferenceTuple(input, "VGCLabels.free.soa.before.collection", "VGCLabels.total.soa.before", "VGCLabels.used.soa.before.collection");
			calculateMissingDifferenceTuple(input, "VGCLabels.free.loa.before.collection", "VGCLabels.total.loa.before", "VGCLabels.used.loa.before.collection");
			calculateMissingDifferenceTuple(input, "VGCLabels.free.soa.after.collection", "VGCLabels.total.soa.after", "VGCLabels.used.soa.after.collection");
			calculateMissingDifferenceTuple(input, "VGCLabels.free.loa.after.collection", "VGCLabels.total.loa.after", "VGCLabels.used.loa.after.collection");
		} catch (Throwable t) {
			// Any throwable from these calls is logged, which stops the remaining calls in this
			// method but lets the rest of `addNewTupleData` carry on.
			TRACE.warning(t.toString());
		}

	}

	/**
	 * Derives live nursery and live tenured heap after GC as size minus free; any throwable is
	 * logged and the rest of the derivations still run.
	 */
	private void calculateUsedTenuredAndNursery(AggregateData input) {
		try {
			calculateMissingDifferenceTuple(input, "VGCLabels.free.nursery.heap", "VGCLabels.nursery.size", "VGCLabels.live.nursery.heap.after.gc");
			calculateMissingDifferenceTuple(input, "VGCLabels.free.tenured.heap", "VGCLabels.tenured.heap.size", "VGCLabels.live.tenured.heap.after.gc");
		} catch (Throwable t) {
			TRACE.warning(t.toString());
		}

	}

	/**
	 * Shared helper: creates `newTupleName` as total minus known, index by index, unless that
	 * tuple already exists or either input is missing or empty.
	 */
	private void calculateMissingDifferenceTuple(AggregateData input, String knownTupleName, String totalTupleName, String newTupleName) {
		TupleData knownTuple = input.getTupleData(knownTupleName);
		TupleData totalTuple = input.getTupleData(totalTupleName);
		// An existing tuple with the target name is never overwritten, which lets callers try each
		// direction in turn.
		if (input.getTupleData(newTupleName) != null) {
			return; // already defined so leave it alone
		}
		if (totalTuple == null || totalTuple.isEmpty()) {
			return;
		}

		if (knownTuple == null || knownTuple.isEmpty()) {
			return;
		}

		// The new tuple copies the known tuple's axes and metadata, so it has the same units and
		// table fields as its source.
		TupleDataBuilder newTuple = heapFactory.createTupleData(newTupleName, Messages.getString(newTupleName), knownTuple.getXAxis(),
				knownTuple.getYAxis());
		newTuple.setTupleMetaData(knownTuple.getTupleMetaData());
		DataPoint[] knownTupleDataPoints = knownTuple.getDataPoints();
		DataPoint[] totalTupleDataPoints = totalTuple.getDataPoints();
		// When the lengths differ, the builder is discarded without being added.
		if (knownTupleDataPoints.length != totalTupleDataPoints.length) {
			return; // the point lists must line up
		}
		for (int index = 0; index < knownTupleDataPoints.length; index++) {
			// For example, a total of 256 and a known free value of 56 give 200 used; points are
			// paired by index and take the known point's UID and x.
			double difference = totalTupleDataPoints[index].getRawY() - knownTupleDataPoints[index].getRawY();
			newTuple.addDataPoint(knownTupleDataPoints[index].getSequenceUID(), knownTupleDataPoints[index].getRawX(), difference,
					CALCULATED_DATA);
		}
		input.add(newTuple);
	}

}
