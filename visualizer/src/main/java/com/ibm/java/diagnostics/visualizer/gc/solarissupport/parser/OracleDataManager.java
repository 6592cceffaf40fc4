/*
 * Adds the G1 heap and time tuple names to the tuple maps that VGCDataManager declares, then maps
 * the same names to a heap axis and a time axis when the y axes are created. The static block
 * fills the factory, table type and table field entries once, when the class is loaded, so they
 * are in place before any constructor runs.
 */
package com.ibm.java.diagnostics.visualizer.gc.solarissupport.parser;

import static com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData.TableField.MAX;
import static com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData.TableField.MEAN;
import static com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData.TableField.MIN;
import static com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData.TableField.TOTAL;

import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData.TableField;
import com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData.TableType;
import com.ibm.java.diagnostics.visualizer.parser.vgc.VGCDataManager;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

/**
 * The data manager of the G1 parser: the VGC tuples plus the G1 heap and time tuples.
 */
public class OracleDataManager extends VGCDataManager {

	/**
	 * Sizes from the G1 log lines, built by heapFactory and shown in tables with mean, minimum and
	 * maximum.
	 */
	private static final String[] HEAP_TUPLES = { OracleVGCLabels.USED_EDEN_BEFORE, OracleVGCLabels.EDEN_SIZE_BEFORE,
			OracleVGCLabels.USED_EDEN_AFTER, OracleVGCLabels.USED_SURVIVOR_BEFORE, OracleVGCLabels.USED_SURVIVOR_AFTER,
			OracleVGCLabels.USED_HEAP_BEFORE, OracleVGCLabels.HEAP_SIZE_BEFORE, OracleVGCLabels.USED_HEAP_AFTER,
			OracleVGCLabels.HEAP_SIZE_AFTER, OracleVGCLabels.HUMONGOUS_ALLOCATION };

	/**
	 * Durations, built by pauseFactory; unlike the heap tuples, their tables also show a total.
	 */
	private static final String[] TIME_TUPLES = { OracleVGCLabels.CLEANUP_TIME, OracleVGCLabels.CONCURRENT_MARK_TIME,
			OracleVGCLabels.COUNT_TIME, OracleVGCLabels.SAFEPOINT_TOTAL_TIME, OracleVGCLabels.SAFEPOINT_PREP_TIME };

	static {
		for (String name : HEAP_TUPLES) {
			tupleNamesToFactories.put(name, heapFactory);
			tupleNamesToTableType.put(name, TableType.ARITHMETIC);
			tupleNamesToTableFields.put(name, new TableField[] { MEAN, MIN, MAX });
		}
		for (String name : TIME_TUPLES) {
			tupleNamesToFactories.put(name, pauseFactory);
			tupleNamesToTableType.put(name, TableType.ARITHMETIC);
			tupleNamesToTableFields.put(name, new TableField[] { MEAN, MIN, MAX, TOTAL });
		}
	}

	public OracleDataManager(Source source, SourceData data, OutputProperties properties) {
		super(source, data, properties);
	}

	@Override
	protected void createYAxes() {
		// The base axes are created first; the names in each array are then mapped to an axis
		// prepared from the output properties.
		super.createYAxes();
		mapTupleNamesToAxis(HEAP_TUPLES, VGCAxes.prepareHeapAxis(properties));
		mapTupleNamesToAxis(TIME_TUPLES, VGCAxes.prepareTimeAxis(properties));
	}
}
