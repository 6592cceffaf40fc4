package com.ibm.java.diagnostics.visualizer.parser.vgc;

import com.ibm.java.diagnostics.visualizer.data.DataLevel;
import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.data.TupleDataBuilder;
import com.ibm.java.diagnostics.visualizer.data.axes.XDataAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.YDataAxis;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.factory.DataFactory;
import com.ibm.java.diagnostics.visualizer.gc.defaultextensions.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.data.DataPointImpl;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData;
import com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData.TableField;
import com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData.TableType;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.AmountFlippedConverter;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.GCNumberConverter;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.NonLinearHeapPercentConverter;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class VGCDataManager {

	public static final Logger TRACE = LogFactory.getTrace(VGCDataManager.class);

	protected Source source;
	protected SourceData data;
	protected OutputProperties properties;
	protected XDataAxis xAxis;
	protected GCNumberConverter gcNumberConverter;

	// Tuples created so far, keyed by tuple name.
	private Map<String, TupleDataBuilder> allTuples = new HashMap<>();
	// The Y axis each tuple name is drawn against.
	private Map<String, YDataAxis> tupleNamesToYAxes = new HashMap<>();

	// Tuples with these names get a NonLinearHeapPercentConverter on their Y axis when created
	protected Set<String> denominatorNames = new HashSet<>();

	protected static final Map<String, DataFactory> tupleNamesToFactories = new HashMap<>();
	protected static final Map<String, TableType> tupleNamesToTableType = new HashMap<>();
	protected static final Map<String, TableField[]> tupleNamesToTableFields = new HashMap<>();
	private Map<String, AmountFlippedConverter> countTupleNamesToAmountFlippedConverters = new HashMap<>();

	private int currentGCNumber = 0;

	protected static final DataFactory heapFactory = DataFactory.getFactory(HEAP_CATEGORY);

	protected VGCDataManager() {
	}

	public VGCDataManager(Source source, SourceData data, OutputProperties properties) {
		this.source = source;
		this.data = data;
		this.properties = properties;
		createXAxis();
		createYAxes();
	}

	public void setX(double timestamp) {
		xAxis.setX(timestamp);
		// Counting starts at zero, so the first setX call gives GC number 1. The axis is moved
		// first so that the sequence UID read here belongs to the new point.
		currentGCNumber++;
		// The converter maps each X position's sequence UID to a GC number, which lets the X axis
		// be shown by GC count.
		gcNumberConverter.addPoint(xAxis.getSequenceUID(), currentGCNumber);
	}

	public double getCurrentX() {
		return xAxis.getX();
	}

	public void complete() {
		// Every tuple is added to the data, including the dynamic ones that were already added
		// when they were created.
		for (TupleDataBuilder tuple : allTuples.values().toArray(new TupleDataBuilder[0])) {
			data.addData(tuple, DataLevel.VARIANT);
		}

		if (xAxis.supportsNormalisation()) {
			xAxis.updateNormalisation(data);
		}
	}

	public void addPoint(String label, double y, String comment) {
		TupleDataBuilder tuple = getTuple(label);
		// A null comment throws here, and so does an unknown label, because getTuple returns null
		// for it.
		tuple.addDataPoint(y, comment.intern());

		// Only tuples registered in createAmountCompactedAxis have a converter. It is keyed by
		// "VGCLabels.objects.compacted", so those counts are fed to the converter on the
		// "VGCLabels.amount.compacted" axis at the current X.
		AmountFlippedConverter flippedConverter = countTupleNamesToAmountFlippedConverters.get(label);
		if (flippedConverter != null) {
			flippedConverter.addPoint(xAxis.getSequenceUID(), y);
		}
	}

	/**
	 * Sums into any existing point at the current X instead of adding a second point. For example,
	 * an existing 5 plus y = 3 gives 8, and the new comment replaces the old one. Unlike addPoint,
	 * the comment is not interned and no flipped converter is fed.
	 */
	public void addPointOrAccumulate(String label, double y, String comment) {
		TupleDataBuilder tuple = getTuple(label);
		DataPoint[] dataPoints = tuple.getDataPoints();

		List<DataPoint> finalList = new ArrayList<>();

		double currentX = getCurrentX();
		boolean found = false;
		for (DataPoint dataPoint : dataPoints) {
			// Exact double comparison, so only points recorded at this very X are merged. If
			// several match, each one has y added.
			if (dataPoint.getRawX() == currentX) {
				found = true;
				finalList.add(new DataPointImpl(tuple.getXAxis().getSequenceUID(), tuple.getXAxis().getX(),
						dataPoint.getRawY() + y, comment, tuple.getAxisPair()));
			} else {
				finalList.add(dataPoint);
			}
		}
		if (!found) {
			finalList.add(new DataPointImpl(tuple.getXAxis().getSequenceUID(), tuple.getXAxis().getX(), y, comment,
					tuple.getAxisPair()));
		}
		DataPoint[] finalArray = new DataPoint[finalList.size()];
		finalList.toArray(finalArray);
		// The whole point array is rebuilt and swapped in, so each call costs time in proportion
		// to the points already held.
		tuple.setDataPoints(finalArray);
	}

	public void updateLastComment(String label, String comment) {
		TupleDataBuilder tuple = getTuple(label);
		DataPoint dataPoint = tuple.getLastDataPoint();
		// Does nothing when the tuple has no points yet. Otherwise the comment is appended, not
		// replaced.
		if (dataPoint != null) {
			dataPoint.setComment(dataPoint.getComment() + comment);
		}
	}

	public double getLastValue(String label) {
		TupleDataBuilder tuple = getTuple(label);
		// Throws if the tuple has no points yet or the label is unknown.
		return tuple.getLastDataPoint().getRawY();
	}

	/**
	 * Calling this creates the tuple as a side effect. It returns false only when the label has no
	 * registered Y axis or factory.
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

	public boolean fieldHasValues(String label) {
		TupleDataBuilder tuple = getTuple(label);

		// False both for unknown labels and for tuples with no points.
		return (tuple != null) && !tuple.isEmpty();
	}

	/**
	 * Dynamic fields use the name itself as the display label, with no Messages lookup. They are
	 * added to the data at once, as well as again in complete. An existing tuple with the same
	 * name is replaced, but the axis mapping keeps the first axis.
	 */
	public void createDynamicCountField(String tupleName) {
		YDataAxis numberAxis = VGCAxes.prepareNumberAxis(properties);

		mapTupleNamesToAxis(new String[] { tupleName }, numberAxis);

		TupleDataBuilder tuple = heapFactory.createTupleData(tupleName, tupleName, xAxis, numberAxis);
		tuple.setTupleMetaData(new TupleMetaData(TableType.NONE, null));

		allTuples.put(tupleName, tuple);

		data.addData(tuple, DataLevel.VARIANT);
	}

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

		tuple.setTupleMetaData(new TupleMetaData(TableType.ARITHMETIC,
				new TableField[] { TableField.MEAN, TableField.MIN, TableField.MAX }));

		allTuples.put(tupleName, tuple);

		data.addData(tuple, DataLevel.VARIANT);
	}

	public void createDynamicPauseField(String tupleName) {
		YDataAxis numberAxis = VGCAxes.prepareTimeAxis(properties);

		mapTupleNamesToAxis(new String[] { tupleName }, numberAxis);

		TupleDataBuilder tuple = heapFactory.createTupleData(tupleName, tupleName, xAxis, numberAxis);
		tuple.setTupleMetaData(new TupleMetaData(TableType.NONE, null));

		allTuples.put(tupleName, tuple);

		data.addData(tuple, DataLevel.VARIANT);
	}

	/**
	 * Tuples are created lazily. A tuple is created only when its name has both a Y axis mapping
	 * and a factory.
	 */
	private TupleDataBuilder getTuple(String label) {
		TupleDataBuilder tuple = allTuples.get(label);
		if (tuple != null) {
			return tuple;
		}

		YDataAxis yAxis = tupleNamesToYAxes.get(label);
		DataFactory factory = tupleNamesToFactories.get(label);

		if ((yAxis != null) && (factory != null)) {
			// Static tuples get their display label from Messages, keyed by the tuple name.
			tuple = factory.createTupleData(label, getLabel(label), xAxis, yAxis);

			allTuples.put(label, tuple);

			if (denominatorNames.contains(label)) {
				// Modify the Y axis so that it is able to skew this tuple's raw values to percents
				// of the heaps total
				NonLinearHeapPercentConverter heapConverter = new NonLinearHeapPercentConverter(tuple);
				// If the converter cannot be added, the tuple is still returned and used, just
				// without percent display.
				try {
					tuple.getYAxis().addUnitConverter(heapConverter);
				} catch (GCAndMemoryVisualizerException e) {
					TRACE.warning("Exception adding NonLinearNonLinearHeapPercentConverter to " + label);
				}
			}

			// Table metadata comes from the static maps. A type with no fields entry gets null
			// fields.
			if (tupleNamesToTableType.containsKey(label)) {
				TableType tableType = tupleNamesToTableType.get(label);
				TableField[] tableFields = tupleNamesToTableFields.get(label);
				TupleMetaData metaData = new TupleMetaData(tableType, tableFields);
				tuple.setTupleMetaData(metaData);
			}
			return tuple;
		} else {
			TRACE.warning("Unknown tuple: " + label + " requested.");
			// The stack dump shows the caller that asked for the unmapped name. Callers must
			// handle the null return.
			Thread.dumpStack();
			return null;
		}
	}

	protected String getLabel(String name) {
		return Messages.getString(name);
	}

	/**
	 * The first mapping wins and later ones are only logged. This means the order of the
	 * create...Axis calls decides which axis a shared name ends up on.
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

	protected void createXAxis() {
		gcNumberConverter = new GCNumberConverter();
		xAxis = VGCAxes.prepareXAxis(source, gcNumberConverter, properties);
	}

	/**
	 * Only acts when no X axis exists yet. The public constructor always builds one, so this has
	 * an effect only after the protected no-arg constructor.
	 */
	public void createXAxis(boolean supportsNormalisation) {
		if (xAxis == null) {
			gcNumberConverter = new GCNumberConverter();
			xAxis = VGCAxes.prepareXAxis(source, gcNumberConverter, properties, supportsNormalisation);
		}
	}

	protected void createYAxes() {
		// One try wraps every call, so an exception from any of them skips all the axes after it.
		// Their names then stay unmapped, and getTuple returns null for them.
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
			TRACE.warning(e.toString());
		}
	}

	private void createCMSMarkHeapAxis() {
		YDataAxis heapAxis = VGCAxes.prepareHeapAxis(properties);
		String[] names = { "VGCLabels.cms.heap.used.at.mark.kickoff", "VGCLabels.cms.heap.size.at.mark.kickoff" };
		// Only the size tuple is a denominator. The used-at-kickoff tuple on the same axis can
		// then be shown as a percent of it.
		denominatorNames.add("VGCLabels.cms.heap.size.at.mark.kickoff");
		mapTupleNamesToAxis(names, heapAxis);
	}

	private void createCMSRemarkHeapAxis() {
		YDataAxis heapAxis = VGCAxes.prepareHeapAxis(properties);
		String[] names = { "VGCLabels.cms.heap.used.at.remark.kickoff", "VGCLabels.cms.heap.size.at.remark.kickoff" };
		denominatorNames.add("VGCLabels.cms.heap.size.at.remark.kickoff");
		mapTupleNamesToAxis(names, heapAxis);
	}

	private void createAmountCompactedAxis() throws GCAndMemoryVisualizerException {
		YDataAxis compactedAxis = VGCAxes.prepareObjectsMovedAxis(properties);
		String[] names = { "VGCLabels.amount.compacted" };

		// Points added for the compacted objects count are fed to this converter (see addPoint).
		AmountFlippedConverter amountCompactedConverter = new AmountFlippedConverter();
		// A failure here stops createYAxes, and every axis created after this one is skipped.
		compactedAxis.addUnitConverter(amountCompactedConverter);
		// The key differs from the name mapped below. The converter is fed by points for the
		// objects-compacted count, while the axis carries the amount compacted.
		countTupleNamesToAmountFlippedConverters.put("VGCLabels.objects.compacted", amountCompactedConverter);
		mapTupleNamesToAxis(names, compactedAxis);
	}

	private void createEdenAxis() throws GCAndMemoryVisualizerException {
		YDataAxis totalEdenAxis = VGCAxes.prepareHeapAxis(properties);
		String[] names = { "VGCLabels.free.eden", "VGCLabels.eden.size" };

		denominatorNames.add("VGCLabels.eden.size");

		mapTupleNamesToAxis(names, totalEdenAxis);
	}

	private void createNUMAStartAxis() throws GCAndMemoryVisualizerException {
		YDataAxis numaAxis = VGCAxes.prepareHeapAxis(properties);

		String[] names = { "VGCLabels.common.numa.start", "VGCLabels.local.numa.start", "VGCLabels.non.local.numa.start",
				"VGCLabels.total.numa.start" };

		denominatorNames.add("VGCLabels.total.numa.start");

		mapTupleNamesToAxis(names, numaAxis);
	}

	private void createNUMAEndAxis() throws GCAndMemoryVisualizerException {
		YDataAxis numaAxis = VGCAxes.prepareHeapAxis(properties);

		String[] names = { "VGCLabels.common.numa.end", "VGCLabels.local.numa.end", "VGCLabels.non.local.numa.end",
				"VGCLabels.total.numa.end" };

		denominatorNames.add("VGCLabels.total.numa.end");

		mapTupleNamesToAxis(names, numaAxis);
	}

	private void createRemeberedSetAxis() throws GCAndMemoryVisualizerException {
		YDataAxis rememberedSetAxis = VGCAxes.prepareHeapAxis(properties);
		String[] names = { "VGCLabels.total.remembered.set", "VGCLabels.free.remembered.set" };

		denominatorNames.add("VGCLabels.total.remembered.set");

		mapTupleNamesToAxis(names, rememberedSetAxis);
	}

	private void createFreeNurseryAxis() throws GCAndMemoryVisualizerException {
		YDataAxis freeNurseryAxis = VGCAxes.prepareHeapAxis(properties);
		String[] names = { "VGCLabels.free.nursery.heap", "VGCLabels.nursery.size", "VGCLabels.live.nursery.heap.after.gc" };

		denominatorNames.add("VGCLabels.nursery.size");

		mapTupleNamesToAxis(names, freeNurseryAxis);
	}

	private void createFreeTenuredAxis() throws GCAndMemoryVisualizerException {
		YDataAxis freeTenuredAxis = VGCAxes.prepareHeapAxis(properties);
		String[] names = { "VGCLabels.free.tenured.heap", "VGCLabels.tenured.heap.size", "VGCLabels.free.tenured.heap.after.all.gcs", "VGCLabels.live.tenured.heap.after.gc" };

		denominatorNames.add("VGCLabels.tenured.heap.size");

		mapTupleNamesToAxis(names, freeTenuredAxis);
	}

	private void createFreeNurseryBeforeAxis() throws GCAndMemoryVisualizerException {
		YDataAxis freeNurseryBeforeAxis = VGCAxes.prepareHeapAxis(properties);
		String[] names = { "VGCLabels.free.nursery.heap.before.gc", "VGCLabels.nursery.size.before", "VGCLabels.live.nursery.heap.before.gc" };

		denominatorNames.add("VGCLabels.nursery.size.before");

		mapTupleNamesToAxis(names, freeNurseryBeforeAxis);
	}

	private void createFreeTenuredBeforeAxis() throws GCAndMemoryVisualizerException {
		YDataAxis freeTenuredBeforeAxis = VGCAxes.prepareHeapAxis(properties);
		String[] names = { "VGCLabels.free.tenured.heap.before.gc", "VGCLabels.total.tenured.heap.before.gc", "VGCLabels.live.tenured.heap.before.gc" };

		denominatorNames.add("VGCLabels.total.tenured.heap.before.gc");

		mapTupleNamesToAxis(names, freeTenuredBeforeAxis);
	}

	private void createFragmentedTenuredAxis() throws GCAndMemoryVisualizerException {
		YDataAxis fragmentedTenuredAxis = VGCAxes.prepareHeapAxis(properties);
		String[] names = { "VGCLabels.micro.fragmented.tenured.heap", "VGCLabels.macro.fragmented.tenured.heap" };

		// Displayed as a percentage estimated fragmentation
		denominatorNames.add("VGCLabels.macro.fragmented.tenured.heap");

		mapTupleNamesToAxis(names, fragmentedTenuredAxis);
	}

	private void createFlatAxis() throws GCAndMemoryVisualizerException {
		YDataAxis flatAxis = VGCAxes.prepareHeapAxis(properties);
		String[] names = { "VGCLabels.free.flat.heap", "VGCLabels.flat.heap.size", "VGCLabels.amount.freed", "VGCLabels.live.normal.heap.after.gc", "VGCLabels.allocation.per.cycle" };

		// displays as percent of the flat heap size
		denominatorNames.add("VGCLabels.flat.heap.size");

		mapTupleNamesToAxis(names, flatAxis);
	}

	private void createFlatBeforeAxis() throws GCAndMemoryVisualizerException {
		YDataAxis flatBeforeAxis = VGCAxes.prepareHeapAxis(properties);
		// All of these names share one heap axis, and only the total-before-GC tuple acts as the
		// denominator for percent display.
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

}
