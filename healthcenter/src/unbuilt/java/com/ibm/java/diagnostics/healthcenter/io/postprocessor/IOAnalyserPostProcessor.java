/*
 * Rebuilds the IO subsystem's recommendation after data is collected. It fetches the top-level IO
 * data and discards its current value and any earlier recommendation. It then totals the Y values
 * of the file-open and file-close series into one information line and adds a fixed no-problem
 * message. The finished recommendation is passed to the base class's setHighLevelMessage and then
 * attached to the subsystem. When no IO data exists, nothing is changed.
 */
package com.ibm.java.diagnostics.healthcenter.io.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.impl.data.StructuredStringDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.io.IOLabels;
import com.ibm.java.diagnostics.healthcenter.io.Messages;
import com.ibm.java.diagnostics.healthcenter.postprocessor.PostProcessorBase;

import java.text.MessageFormat;
import java.util.logging.Logger;

public class IOAnalyserPostProcessor extends PostProcessorBase implements PostProcessor {

	private final static Logger TRACE = LogFactory.getTrace(IOAnalyserPostProcessor.class);
	private static final String CLASS_NAME = IOAnalyserPostProcessor.class.getName();

	@Override
	public void postprocess(DataBuilder dataBuilder, OutputProperties outputProperties) {
		TRACE.entering(CLASS_NAME, "postprocess");

		// The cast requires any top-level IO entry to be a SubsystemDataBuilder; null is handled
		// by the check below.
		SubsystemDataBuilder subsystemData = (SubsystemDataBuilder) dataBuilder.getTopLevelData(JVMLabels.IO);

		if (subsystemData != null) {
			// Clearing the value and dropping the old recommendation first means repeated
			// postprocess runs replace the advice instead of adding a second recommendation entry.
			subsystemData.clearValue();
			subsystemData.removeData(IOLabels.RECOMMENDATION_LABEL);

			StructuredStringDataBuilder recommendation = new StructuredStringDataImpl(IOLabels.RECOMMENDATION_LABEL);

			DataBuilder fileOpen = subsystemData.getData(IOLabels.FILE_OPEN);
			DataBuilder fileClose = subsystemData.getData(IOLabels.FILE_CLOSE);
			
			// A missing series counts as zero, so the message still formats: open data totalling
			// 12 with no close data yields 12 and 0.
			double fileOpenY = 0;
			double fileCloseY = 0;
			if (fileOpen != null) {
				TwoDimensionalData d = (TwoDimensionalData) fileOpen;
				fileOpenY = d.getTotalY();
			}
			if (fileClose != null) {
				TwoDimensionalData d = (TwoDimensionalData) fileClose;
				fileCloseY = d.getTotalY();
			}
			String infoTemplate = Messages.getString("IOAnalyserPostProcessor.openedAndClosedFiles");
			// The open total is passed as the first template argument and the close total as the
			// second.
			String info = MessageFormat.format(infoTemplate, fileOpenY, fileCloseY);
			recommendation.addInformation(info);
			recommendation.addGoodThing(Messages.getString("IO.no.problem.detected"));

			// The high-level message is derived from the recommendation before the recommendation
			// itself is added under the subsystem.
			this.setHighLevelMessage(subsystemData, recommendation);
			subsystemData.addData(recommendation);
		}

		TRACE.exiting(CLASS_NAME, "postprocess");
	}
}
