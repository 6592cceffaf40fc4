/*
 * Supplies plot titles for a single method's timeline: the title is the method's short name and
 * the description is its full name. Both methods return null unless the list holds exactly one
 * MethodTwoDimensionalDataImpl, so several series, or data of another type, get no title.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.displayer.plot.PlotLabelProvider;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.MethodTwoDimensionalDataImpl;

import java.util.List;

public class MethodTwoDimensionalDataImplPlotLabelProvider implements
		PlotLabelProvider {
	public String getTitle(List<Data> dataSet) {
		if (dataSet != null && dataSet.size() == 1) {
			Data data = dataSet.get(0);
			if (data instanceof MethodTwoDimensionalDataImpl) {
				MethodTwoDimensionalDataImpl methodTimelineData = (MethodTwoDimensionalDataImpl) data;
				return methodTimelineData.getMethod().getShortName();
			}
		}
		return null;
	}

	public String getTitleDescription(List<Data> dataSet) {
		if (dataSet != null && dataSet.size() == 1) {
			Data data = dataSet.get(0);
			if (data instanceof MethodTwoDimensionalDataImpl) {
				MethodTwoDimensionalDataImpl methodTimelineData = (MethodTwoDimensionalDataImpl) data;
				return methodTimelineData.getMethod().getName();
			}
		}
		return null;
	}
}
