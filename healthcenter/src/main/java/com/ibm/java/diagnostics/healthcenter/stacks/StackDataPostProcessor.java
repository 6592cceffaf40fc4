/*
 * Builds, for each trigger under the stack data, a table of call sites showing how many samples
 * landed in each and what share of the trigger's samples that is. postprocess finds the stack data
 * in the model and hands it to processStackData. processStackData attaches one StackTableData to
 * each two-dimensional trigger child and fills it with rows.
 */
package com.ibm.java.diagnostics.healthcenter.stacks;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;

public class StackDataPostProcessor implements PostProcessor{

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	@Override
	public void postprocess(DataBuilder data, OutputProperties properties)
	{
		StackData stackData = StackData.getStackData(data);
		if(stackData != null)
		{
			processStackData(data, stackData);
		}
	}
	
	private void processStackData(DataBuilder data, StackData stackData)
	{
		for(DataBuilder trigger : stackData.getChildren())
		{
			if(trigger instanceof TwoDimensionalDataBuilder)
			{
				TwoDimensionalDataBuilder triggerData = (TwoDimensionalDataBuilder) trigger;
				StackTableData sampleData = stackData.createStackTable(trigger.getLabel());
				triggerData.addData(sampleData);
				
				DataPointBuilder[] stackDataPoints = triggerData.getDataPoints();
				// Every data point of the trigger counts toward the total. With 200 points and a
				// call site whose counts total 50, the row gets 50/200*100 = 25 percent; with no
				// points the loop never runs, so nothing is divided.
				int totalSamples = stackDataPoints.length;
				for(DataPointBuilder dataPoint : stackDataPoints)
				{
					if(dataPoint instanceof StackTraceDataPoint)
					{
						StackTraceDataPoint stackDataPoint = (StackTraceDataPoint)dataPoint;
						String callSite  = stackDataPoint.getStackTop();
						// Only the first data point seen for each non-empty call site makes a row.
						if(!callSite.equals(EMPTY_STRING) && !sampleData.contains(callSite))
						{
							TwoDimensionalDataBuilder callSiteCounts = (TwoDimensionalDataBuilder) triggerData.getTopLevelData(callSite);
							if(callSiteCounts != null)
							{
								double samples = callSiteCounts.getTotalY();
								double percentage = (samples/totalSamples) * 100;
								sampleData.addRow(new StackTableRow(stackDataPoint, callSite, (int)samples,  percentage));
							}
						}
					}
				}
			}
		}
	}
}
