package com.ibm.java.diagnostics.visualizer.gc.realtimeV2.parser;

import com.ibm.java.diagnostics.visualizer.data.TupleDataBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Points held back until the x position they belong to is set; complete() adds them to their
 * tuples in the order they were stored.
 */
class StoredPoints {
	private final List<TupleDataBuilder> tuples;
	private final List<Double> values;
	private final List<String> comments;

	StoredPoints(int expectedPoints) {
		tuples = new ArrayList<TupleDataBuilder>(expectedPoints);
		values = new ArrayList<Double>(expectedPoints);
		comments = new ArrayList<String>(expectedPoints);
	}

	void storePoint(TupleDataBuilder tuple, double value, String comment) {
		// The three lists stay index-aligned, with one entry in each for every point.
		tuples.add(tuple);
		values.add(value);
		comments.add(comment);
	}

	void complete() {
		for (int i = 0; i < tuples.size(); i++) {
			tuples.get(i).addDataPoint(values.get(i), comments.get(i));
		}
		// The lists are cleared after adding, so one instance serves every summary without adding
		// points twice.
		tuples.clear();
		values.clear();
		comments.clear();
	}
}
