/*
 * Summarises file IO after data is collected. It reads the IO subsystem's file-open and file-close
 * series, totals their Y values, and writes both totals as an information line in a newly built
 * recommendations entry, together with a no-problem note. That entry first sets the subsystem's
 * high-level message and is then attached under the IO subsystem. Nothing is done in event-only
 * mode, or when the data holds no IO subsystem.
 */
package com.ibm.java.diagnostics.healthcenter.io.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.impl.data.StructuredStringDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.io.IOLabels;
import com.ibm.java.diagnostics.healthcenter.io.Messages;
import com.ibm.java.diagnostics.healthcenter.postprocessor.PostProcessorBase;

import java.text.MessageFormat;
import java.util.logging.Logger;

/**
 * Post processor to parse the data model to determine if potential problems have occurred.
 */
public class IOAnalyserPostProcessor extends PostProcessorBase implements
		PostProcessor {
	private static final Logger TRACE = LogFactory.getTrace(IOAnalyserPostProcessor.class);
	private static final String CLASS_NAME = IOAnalyserPostProcessor.class.getName();


	@Override
	public void postprocess(DataBuilder data, OutputProperties properties) {
		TRACE.entering(CLASS_NAME, "postprocess"); //$NON-NLS-1$

		if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			// Nothing to analyse in event-only mode.
			return;
		}

		// The top-level IO entry is cast to SubsystemDataBuilder, so whatever is stored under that
		// label must be one.
		SubsystemDataBuilder ioTopLevel = (SubsystemDataBuilder) data.getTopLevelData(JVMLabels.IO);
		if (ioTopLevel != null) {

			ioTopLevel.clearValue();

            // The earlier recommendations entry is removed before a new one is built and added
            // below, so each run starts from an empty entry.
            ioTopLevel.removeData(IOLabels.RECOMMENDATION_LABEL);
            StructuredStringDataBuilder recommendations = new StructuredStringDataImpl(IOLabels.RECOMMENDATION_LABEL);

			Data opens = ((DataBuilder) ioTopLevel).getData(IOLabels.FILE_OPEN);
			Data closes = ((DataBuilder) ioTopLevel).getData(IOLabels.FILE_CLOSE);

			// A series that is absent leaves its count at 0, so the message then reports 0 for it
			// rather than failing.
			double openNumber = 0, closeNumber = 0;

            if (opens != null) {
            	// The series is cast to TwoDimensionalData and its Y values are totalled. Both
            	// totals are doubles, so MessageFormat prints them as numbers, for example 12
            	// opens and 11 closes.
            	openNumber = ((TwoDimensionalData) opens).getTotalY();
            }
            if (closes != null) {
            	closeNumber = ((TwoDimensionalData) closes).getTotalY();
            }

			String msg = MessageFormat.format(
					Messages.getString("IOAnalyserPostProcessor.openedAndClosedFiles"), //$NON-NLS-1$
					openNumber, closeNumber);
					recommendations.addInformation(msg);
					// Always report that no problem was detected
					recommendations.addGoodThing(Messages.getString("IO.no.problem.detected")); //$NON-NLS-1$
					// The recommendations are complete before this call, so the high-level message
					// is derived from every line added above.
					setHighLevelMessage(ioTopLevel, recommendations);

					(ioTopLevel).addData(recommendations);
		}

		TRACE.exiting(CLASS_NAME, "postprocess"); //$NON-NLS-1$
	}
}
