/*
 * Builds the class histogram recommendations after parsing: postprocess finds the classes
 * subsystem and drops any earlier histogram recommendation list, then largestClass and
 * mostInstances each scan the latest snapshot of the class list and add one information line. The
 * two scans share one recommendations builder, which is summarised by setHighLevelMessage and
 * attached only if either scan added a line, so a missing or empty class list leaves no
 * recommendation node. Only points whose x equals the list's maximum x are counted, so older
 * snapshots are ignored.
 */
package com.ibm.java.diagnostics.healthcenter.classes.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.StructuredStringDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.classes.ClassHistogramLabels;
import com.ibm.java.diagnostics.healthcenter.classes.ClassesLabels;
import com.ibm.java.diagnostics.healthcenter.classes.datamodel.ClassHistogramDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.postprocessor.PostProcessorBase;

import java.text.MessageFormat;
import java.util.logging.Logger;

public class ClassHistogramPostProcessor extends PostProcessorBase implements PostProcessor {
	private static final Logger TRACE = LogFactory.getTrace(ClassHistogramPostProcessor.class);
	private static final String CLASS_NAME = ClassHistogramPostProcessor.class.getName();

	@Override
	public void postprocess(DataBuilder data, OutputProperties properties) {
		TRACE.entering(CLASS_NAME, "postprocess");
		
		SubsystemDataBuilder classesData = (SubsystemDataBuilder) data.getTopLevelData(ClassesLabels.DATA_LABEL);
		if (classesData != null) {
			// Any recommendation node from an earlier run is dropped, so the one built below
			// replaces it rather than sitting beside it.
			classesData.removeData(ClassHistogramLabels.RECOMMENDATION_LABEL);
			
			StructuredStringDataBuilder recommendations = new StructuredStringDataImpl(ClassHistogramLabels.RECOMMENDATION_LABEL);

			largestClass(classesData, recommendations);
			
			mostInstances(classesData, recommendations);
			
			if (recommendations.hasChildren()){
				setHighLevelMessage(classesData, recommendations);
				classesData.addData(recommendations);
			}
		}
		TRACE.exiting(CLASS_NAME, "postprocess");
	}
	
	/**
	 * The casts below throw ClassCastException if the list is not a TwoDimensionalDataBuilder or
	 * holds points that are not ClassHistogramDataPointImpl.
	 */
	private void largestClass(SubsystemDataBuilder classTopLevel, StructuredStringDataBuilder recommendations){
		DataBuilder classHistogramList = classTopLevel.getData(ClassHistogramLabels.CLASS_LIST);
	
		ClassHistogramDataPointImpl largestClassDP = null;
		if(classHistogramList == null || classHistogramList.isEmpty()){
			return;
		}
		
		// The newest snapshot time; points are compared with it by exact double equality, so only
		// points stamped with this very x are picked.
		double timestamp = ((TwoDimensionalDataBuilder) classHistogramList).getMaxX().getRawX();
		
		for (DataPointBuilder point : ((TwoDimensionalDataBuilder) classHistogramList).getDataPoints()){
			if(point.getRawX() == timestamp) {
				ClassHistogramDataPointImpl cHDP = (ClassHistogramDataPointImpl) point;
				// Strict > keeps the first point seen on a size tie; e.g. sizes 40, 90, 90 pick
				// the first 90.
				if(largestClassDP == null || cHDP.getSize() > largestClassDP.getSize()){
					largestClassDP = cHDP;
				}
			}
		}
		
		if(largestClassDP != null){
			// Message arguments are {0} the class name from getComment, {1} the size with units
			// and {2} the instance count.
			recommendations.addInformation(MessageFormat.format(
					Messages.getString("ClassHistogram.largest.class"),
					largestClassDP.getComment(),
					largestClassDP.formatYWithUnits(),
					largestClassDP.getCount()));
		}
	}
	
	private void mostInstances(SubsystemDataBuilder classTopLevel, StructuredStringDataBuilder recommendations){
		DataBuilder classHistogramList = classTopLevel.getData(ClassHistogramLabels.CLASS_LIST);
	
		ClassHistogramDataPointImpl mostInstanceDP = null;
		if(classHistogramList == null || classHistogramList.isEmpty()){
			return;
		}

		double timestamp = ((TwoDimensionalDataBuilder) classHistogramList).getMaxX().getRawX();
		
		for (DataPointBuilder point : ((TwoDimensionalDataBuilder) classHistogramList).getDataPoints()){
			if(point.getRawX() == timestamp) {
				ClassHistogramDataPointImpl cHDP = (ClassHistogramDataPointImpl) point;
				// Same scan as largestClass but ranked by instance count; ties again keep the
				// earliest point.
				if(mostInstanceDP == null || cHDP.getCount() > mostInstanceDP.getCount()){
					mostInstanceDP = cHDP;
				}
			}
		}

		if(mostInstanceDP != null){
			// Arguments here are name, count, then size, the reverse order of largestClass's last
			// two.
			recommendations.addInformation(MessageFormat.format(
					Messages.getString("ClassHistogram.most.instances"),
					new Object[] {mostInstanceDP.getComment(),
						mostInstanceDP.getCount(),
						mostInstanceDP.formatYWithUnits()
					}
				)
			);
		}
	}
}
