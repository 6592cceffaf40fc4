package com.ibm.java.diagnostics.healthcenter.methodprofiling.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.common.datamodel.impl.data.DataPointImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.postprocessor.PostProcessorBase;

import java.util.logging.Logger;

public class PercentTprofDataPostProcessor extends PostProcessorBase implements PostProcessor{

	private static final String CLASS_NAME = PercentTprofDataPostProcessor.class.getName();
	private static final Logger TRACE = LogFactory.getTrace(PercentTprofDataPostProcessor.class);
	private static final DataFactory factory = DataFactory.getFactory();
	
	/**
	 * Created once on the first postprocess call and then shared by every later call and instance,
	 * so axes from later properties are never picked up.
	 */
	private static AxisPair numberAxisPair = null;
	
	@Override
	public void postprocess(DataBuilder data, OutputProperties properties) {

		
		TRACE.entering(CLASS_NAME, "postprocess");
		//instantiate the axes that will be used in the percentage datapoints
		if(numberAxisPair == null){
		XDataAxis xAxis = AxisUtil.prepareXAxis(properties);
		YDataAxis numberAxis = AxisUtil.prepareNumberAxis(properties);
		numberAxisPair = factory.createAxisPair(xAxis, numberAxis);
		}
		
		SubsystemDataBuilder profilingTopLevel = (SubsystemDataBuilder) data.getTopLevelData(JVMLabels.PROFILING);
		if(profilingTopLevel !=null){
			Data tprofData = data.getData(JVMLabels.TPROF); 
			if(tprofData !=null){
				Data numberOfSamplesData = tprofData.getTopLevelData("NumberOfSamples");
				if(numberOfSamplesData !=null){
					calculatePercentages(numberOfSamplesData);
				}
			}
		}
		
		TRACE.exiting(CLASS_NAME, "postprocess");
	}

	/**
	 * Calculates the number of samples for each tree level, adds a percentage number to the datamodel
	 * and creates a datapoint of this value.
	 * @param parentData data of current level in the Tprof tree
	 */
	private void calculatePercentages(Data parentData) {
		//Calculate the total number of samples, to calculate percentages
		int pidTotal = calculateNumberOfSamples(parentData);
		// Each total is the sum of NumberOfSamples across all children of the level above, so a
		// node's percentage is its share among its siblings, not of the whole tree.
		Data[] pids = parentData.getChildren();
		for(Data pid : pids){
			
			Data[] pidChildren = pid.getChildren();
			for(Data pidChild : pidChildren){	
				if(pidChild.getLabel().startsWith("NumberOfSamples")){
					
					calculateAndStorePercentage(pidChild, pidTotal);
				}
				if(pidChild.getLabel().startsWith("TID:")){
					Data[] tidChildren = pidChild.getChildren();
					// The thread total is summed over the children of the owning pid, so each
					// thread's share is relative to the other threads of that pid.
					int tidTotal = calculateNumberOfSamples(pid);
					
					for(Data tidChild : tidChildren){
						if(tidChild.getLabel().startsWith("NumberOfSamples")){
							calculateAndStorePercentage(tidChild, tidTotal);
						}
						if(tidChild.getLabel().startsWith("MODULE_NAME:")){
							Data[] moduleNameChildren = tidChild.getChildren();
							// Module totals come from the children of the enclosing thread entry,
							// one level above the module being rated.
							int moduleNameTotal = calculateNumberOfSamples(pidChild);
							
							for(Data moduleNameChild : moduleNameChildren){
								if(moduleNameChild.getLabel().startsWith("NumberOfSamples")){
									calculateAndStorePercentage(moduleNameChild, moduleNameTotal);
								}
								// Unlike the other prefixes this one includes a trailing space, so
								// a symbol label without it is skipped.
								if(moduleNameChild.getLabel().startsWith("SYMBOL_NAME: ")){
									Data[] symbolNameChildren = moduleNameChild.getChildren();
									int symbolNameTotal = calculateNumberOfSamples(tidChild);
									
									for(Data symbolNameChild : symbolNameChildren){
										if(symbolNameChild.getLabel().startsWith("NumberOfSamples")){
											calculateAndStorePercentage(symbolNameChild, symbolNameTotal);
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Calculates the percentage of samples for the current tree item and stores the value in the datamodel
	 * @param treeLevel current data in the Tprof tree
	 * @param total number of samples contained in the parent tree items of this item
	 */
	private void calculateAndStorePercentage(Data treeLevel, int total){
		// Works only when the tree nodes are TwoDimensionalDataImpl builders; any other Data type
		// throws ClassCastException here.
		double totalY = ((TwoDimensionalDataImpl)treeLevel).getTotalY();
		// A total of zero gives Infinity or NaN, which Math.round turns into Long.MAX_VALUE or 0
		// rather than failing.
		double percentage = (totalY/total) * 100;	//proportion*100 = percentage
		// Rounds to two decimal places: 12.3456 becomes 1234.56, rounds to 1235, then divides back
		// to 12.35.
		percentage *= 100;	//ensure we only have two decimal places of the percentage
		percentage = Math.round(percentage);
		percentage = percentage/100;
		
		
		//DataBuilders that will be used to add the percentage data to the subsystem data
		DataBuilder currentDataLevel = (DataBuilder) ((DataBuilder)treeLevel).getParent();
		
		//Label of the current Tprof tree level
		String currentLabel = treeLevel.getLabel().split("NumberOfSamples")[1];	
		String label = "Percentage".concat(currentLabel);
		
		//Data that will hold the percentage and be added to the data model
		DataBuilder percentageData = new TwoDimensionalDataImpl(label, numberAxisPair);
		//Add percentage data item to the data model
		currentDataLevel.addData(percentageData);
		
		//Create a datapoint of this percentage data
		createNewDataPoint(((TwoDimensionalDataImpl)treeLevel).getMeanX(),percentage, percentageData);
	}
	
	/**
	 * Calculates the total number of samples that exists for the data point current level
	 * @param currentData parent data item in the Tprof tree
	 * @return number of samples in parent Tprof item
	 */
	private int calculateNumberOfSamples(Data currentData){
		// Summing double totals into an int truncates each fraction on every addition.
		int total = 0;
		Data[] items = currentData.getChildren();
		for(Data item : items){
			Data[] itemChildren = item.getChildren();
			for(Data itemChild : itemChildren){
				if(itemChild.getLabel().startsWith("NumberOfSamples")){
					total += ((TwoDimensionalDataImpl) itemChild).getTotalY();
				}
			}
		}
		
		return total;
	}
	
	/**
	 * Creates and adds a datapoint to the specified parent Data item in the data model
	 * @param currentTimestamp the date at which this datapoint will be placed
	 * @param percentage value for the datapoint
	 * @param currentData parent data item of the percentage data
	 */
	private void createNewDataPoint(double currentTimestamp, double percentage, DataBuilder currentData){
		//create a new datapoint
		DataPointBuilder dataPointBuilder = new DataPointImpl(0, currentTimestamp, percentage, numberAxisPair);
		//add the datapoint to the given data item
		((TwoDimensionalDataBuilder)currentData).addDataPointBuilder(dataPointBuilder);
	}
}
