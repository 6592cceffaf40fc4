/*
 * Buckets JIT compile-end points by time and hotness into a summary series kept beside them under
 * the JIT subsystem. Each bucket is accumulationInterval wide in X. Within a bucket, points are
 * grouped by hotness 0 to 5 and their raw Y values are summed and counted, and one summary point
 * is written for each bucket and hotness. The summary series is created on first use, and its
 * points are replaced on every run. The interval starts at 0.1 and is replaced whenever the scale
 * controller, which the constructor registers with, reports a new scale.
 */
package com.ibm.java.diagnostics.healthcenter.jit.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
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
	private final String className;
	
	public JITCompileTimePostProcessor() {
		className = getClass().getName();
		// Registering here means each instance receives scale changes from construction onward; a
		// new interval takes effect at the next postprocess call.
		JITMethodsScaleController.getScaleController().addListener(this);
	}
	
	@Override
	public void postprocess(DataBuilder data, OutputProperties properties) {
		TRACE.entering(className, "postprocess"); //$NON-NLS-1$
		
		DataBuilder jitData = data.getTopLevelData(JVMLabels.JIT);

		if (jitData == null) {
			return;
		}

		Data methods = jitData.getData(JITLabels.COMPILE_END);
		TwoDimensionalDataBuilder methodsData = (TwoDimensionalDataBuilder) methods;
		if (methodsData == null || methodsData.isEmpty()) {
			return;
		}
		
		TwoDimensionalDataImpl methodsSummaryData = (TwoDimensionalDataImpl) jitData.getData(JITLabels.COMPILE_END_SUMMARY);
		
		if(methodsSummaryData == null) {
			// Created with the compile-end series' axis pair and added only once; later runs reuse
			// this series and overwrite its points.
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
		// Example: with minX 1.03, maxX 1.31 and an interval of 0.1, the range is 0.28, ceil(2.8)
		// is 3, and adding 1 gives 4 buckets. The offset is (int) 10.3, which is 10, so the point
		// at 1.31 maps to 13 minus 10, giving index 3.
		int numPoints = (int) Math.ceil(range / accumulationInterval) + 1;
		
		// There is one column per hotness level 0 to MAX_HOTNESS, which is why hotness is
		// range-checked below before it is used as an index.
		double[][] accumulator = new double[numPoints][MAX_HOTNESS + 1];
		long[][] accumCount = new long[numPoints][MAX_HOTNESS + 1];
		int accIdxOffset = (int) (minX / accumulationInterval); 
		
		for (DataPointBuilder point : points) {
			JITCompileDataPointImpl jitPoint = (JITCompileDataPointImpl) point;
			int hotness = jitPoint.getHotness();
			if (hotness < 0 || hotness > MAX_HOTNESS) {
				//unexpected hotness!
				continue;
			}
		
			// The bucket is chosen from scaled X, but the sum below uses raw Y.
			int idx = (int) ((jitPoint.getX() / accumulationInterval)) - accIdxOffset;
			accumulator[idx][hotness] += jitPoint.getRawY();
			accumCount[idx][hotness] += 1;
		}
		for(int pointIdx = 0; pointIdx < numPoints; pointIdx++) {
			for(int hotnessIdx = 0; hotnessIdx <= MAX_HOTNESS; hotnessIdx++) {
				// Every bucket and hotness pair gets a point, and empty ones get Y 0 and "0
				// method(s) compiled". The X values spread the buckets evenly over the raw range:
				// with raw X from 100 to 500 and 4 buckets they are 100, 200, 300 and 400.
				newPoints.add(new JITCompileSummaryDataPointImpl(0, minRawX + ((maxRawX - minRawX) * pointIdx / numPoints), 
						accumulator[pointIdx][hotnessIdx], Long.toString(accumCount[pointIdx][hotnessIdx]) + " method(s) compiled", methodsSummaryData.getAxisPair(), hotnessIdx));
			}
		}
		DataPointBuilder[] newPointsArr = new DataPointBuilder[newPoints.size()];
		newPointsArr = newPoints.toArray(newPointsArr);
		
		// Replaces all earlier summary points, so the series reflects only this run's bucketing.
		methodsSummaryData.setDataPoints(newPointsArr);
		
		TRACE.exiting(className, "postprocess"); //$NON-NLS-1$
	}

	@Override
	public void scaleChanged(double scale) {
		// Stored without checks and used for bucket width only on the next postprocess call; the
		// current summary stays as it is until then.
		this.accumulationInterval = scale;
	}
	
}
