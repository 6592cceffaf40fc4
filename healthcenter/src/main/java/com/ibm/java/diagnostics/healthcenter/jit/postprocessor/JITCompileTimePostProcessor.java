/*
 * Turns the JIT compile-end points into a bucketed summary series: each compile's raw Y is added
 * to a bucket chosen by its X and hotness, and one summary point is written per bucket and
 * hotness. The bucket width comes from the shared scale controller, whose setScale calls
 * scaleChanged on every registered listener, so a new width applies on the next postprocess run.
 * The summary series is created once under the JIT data and its points are replaced on each run.
 */
package com.ibm.java.diagnostics.healthcenter.jit.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.jit.JITCompileDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.jit.JITCompileSummaryDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.jit.JITLabels;
import com.ibm.java.diagnostics.healthcenter.jit.JITMethodsScaleController;
import com.ibm.java.diagnostics.healthcenter.jit.JITMethodsScaleListener;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class JITCompileTimePostProcessor implements PostProcessor, JITMethodsScaleListener {
	
	private double accumulationInterval = 0.1;

	private static final Logger TRACE = LogFactory.getTrace(JITCompileTimePostProcessor.class);

	private static final int MAX_HOTNESS = 5;

	/* class name for logging purposes */
	private final String className = getClass().getName();
	
	/**
	 * Registers this post processor with the scale controller.
	 */
	public JITCompileTimePostProcessor() {
		// Registering here lets setScale on the shared controller reach this instance, and the
		// controller keeps a reference to it in its listener set.
		JITMethodsScaleController.getScaleController().addListener(this);
	}
	
	@Override
	public void postprocess (DataBuilder data, OutputProperties props) {
		
		TRACE.entering(this.className, "postprocess");
		
		DataBuilder jitData = data.getTopLevelData(JVMLabels.JIT);
		if (jitData == null) {
			return;
		}
		
		TwoDimensionalDataBuilder methodsData = (TwoDimensionalDataBuilder) jitData.getData(JITLabels.COMPILE_END);
		
		// An empty series returns here, before getMinX and getMaxX are read.
		if (methodsData == null || methodsData.isEmpty()) {
			return;
		}
		
		TwoDimensionalDataImpl methodsSummaryData = (TwoDimensionalDataImpl) jitData.getData(JITLabels.COMPILE_END_SUMMARY);
		
		if (methodsSummaryData == null) { 
			// The summary series is created once, with the compile-end axes, and reused on later
			// runs.
			methodsSummaryData = new TwoDimensionalDataImpl(JITLabels.COMPILE_END_SUMMARY, methodsData.getAxisPair());
			jitData.addData(methodsSummaryData);
		}
		
		DataPointBuilder[] points = methodsData.getDataPoints();

		List<DataPointBuilder> newPoints = new ArrayList<DataPointBuilder>();

		double minX = methodsData.getMinX().getX();
		double minRawX = methodsData.getMinX().getRawX();
		double maxX = methodsData.getMaxX().getX();
		double maxRawX = methodsData.getMaxX().getRawX();
		double range = maxX - minX;
		// Example: minX 0.25, maxX 1.0, width 0.1 give range 0.75, ceil(7.5) = 8, plus one makes 9
		// buckets, indices 0 to 8.
		int numPoints = (int)Math.ceil(range / accumulationInterval) + 1;		
		double[][] accumulator = new double[numPoints][MAX_HOTNESS + 1];
		long[][] accumCount = new long[numPoints][MAX_HOTNESS + 1];
		int accIdxOffset = (int)(minX / accumulationInterval);
		
		for (DataPointBuilder point : points) {
			JITCompileDataPointImpl jitPoint = (JITCompileDataPointImpl) point;
			int hotness = jitPoint.getHotness();
			// Hotness below 0 or above MAX_HOTNESS has no column, so such a compile adds to no
			// bucket.
			if (hotness < 0 || hotness > MAX_HOTNESS) {
				continue;
			}
			// With the example above the offset is (int)(2.5) = 2, so a point at 0.25 lands in
			// bucket 0 and one at 1.0 in bucket 10 - 2 = 8.
			int idx = (int)(jitPoint.getX() / accumulationInterval) - accIdxOffset ;
			
			/* add y values at this x value for each hotness */
			accumulator[idx][hotness] += jitPoint.getRawY();
			accumCount[idx][hotness]++;
		}
		
		/* create a new level of data points for each interval value such that the Y values equal the summed Y values of the methods */
		for (int pointIdx = 0; pointIdx < numPoints; pointIdx++) {
			for (int hotnessIdx = 0; hotnessIdx <= MAX_HOTNESS; hotnessIdx++) {
				// Empty buckets still get a point, with Y 0 and a count of 0, so 9 buckets yield
				// 54 points, spaced from minRawX in steps of (maxRawX - minRawX) / numPoints.
				newPoints.add(
						new JITCompileSummaryDataPointImpl(
								0,
								minRawX + ((maxRawX-minRawX) * pointIdx / numPoints),
								accumulator[pointIdx][hotnessIdx],
								Long.toString(accumCount[pointIdx][hotnessIdx]) + " method(s) compiled",
								methodsSummaryData.getAxisPair(), hotnessIdx));
			}
		}
		
		DataPointBuilder[] newPointsArr = new DataPointBuilder[newPoints.size()];
		newPointsArr = newPoints.toArray(newPointsArr);
		
		methodsSummaryData.setDataPoints(newPointsArr);
		
		TRACE.exiting(this.className, "postprocess");
	}

	@Override
	public void scaleChanged(double scale) {
		// Summary points already built keep the old width until postprocess runs again.
		this.accumulationInterval = scale;
	}
	
}
