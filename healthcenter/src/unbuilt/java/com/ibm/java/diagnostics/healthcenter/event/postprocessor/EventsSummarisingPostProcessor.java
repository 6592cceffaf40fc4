/*
 * Rebuilds the summary and recommendations held under the top-level events data. postprocess does
 * nothing in the marshaller's event-only mode. Otherwise it clears the events subsystem value and
 * any old Recommendations entry, then lets calculateEventProperties read the "http" series from
 * the whole data set. That call fills a two-column summary table and adds information messages.
 * The table is attached only when it has rows, and always before the freshly built
 * recommendations, which setHighLevelMessage sees before they are attached.
 */
package com.ibm.java.diagnostics.healthcenter.event.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TableDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.NumberFormatter;
import com.ibm.java.diagnostics.common.datamodel.impl.data.StructuredStringDataImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TableDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.event.Messages;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.postprocessor.PostProcessorBase;

import java.text.MessageFormat;
import java.util.logging.Logger;

public class EventsSummarisingPostProcessor extends PostProcessorBase implements PostProcessor {

	
	private static final Logger TRACE = LogFactory.getTrace(EventsSummarisingPostProcessor.class);
	private static final String CLASS_NAME = EventsSummarisingPostProcessor.class.getName();
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	private static final String SPACE = " ";
	

	public void postprocess(DataBuilder data, OutputProperties properties) {
		TRACE.entering(CLASS_NAME, "postprocess"); //$NON-NLS-1$

		if(MarshallerImpl.getMarshaller().isEventOnlyMode()){
			return;
		}

		SubsystemDataBuilder eventsTopLevel = (SubsystemDataBuilder) data.getTopLevelData(JVMLabels.EVENTS);
		if (eventsTopLevel != null) {
			// Clearing the value and removing the old entry first means a repeated pass replaces
			// the recommendations rather than adding a second copy.
			eventsTopLevel.clearValue();
			eventsTopLevel.removeData("Recommendations"); //$NON-NLS-1$

			StructuredStringDataBuilder recommendations = new StructuredStringDataImpl("Recommendations"); //$NON-NLS-1$

			// Both column headers are empty strings; each row holds a label in the first column
			// and a value in the second.
			TableDataBuilder summary = new TableDataImpl("Summary", new String[] { EMPTY_STRING, EMPTY_STRING }); //$NON-NLS-1$
			calculateEventProperties("http", data, summary, recommendations); //$NON-NLS-1$

			// When there is no non-empty http series no rows are added, so the table is left out.
			if (summary.size() > 0) {
				eventsTopLevel.addData((DataBuilder) summary);
			}

			// insert summary ABOVE recommendation
			setHighLevelMessage(eventsTopLevel, recommendations);
			eventsTopLevel.addData(recommendations);
		}

		TRACE.exiting(CLASS_NAME, "postprocess"); //$NON-NLS-1$

	}

	/**
	 * Does nothing unless tag names non-empty TwoDimensionalDataBuilder data; in that case summary
	 * and recommendations stay unchanged.
	 */
	private void calculateEventProperties(String tag, Data data, TableDataBuilder summary, StructuredStringDataBuilder recommendations) {
		Data eventData = data.getData(tag);

		if (eventData instanceof TwoDimensionalDataBuilder) {
			TwoDimensionalDataBuilder eventDataBuilder = (TwoDimensionalDataBuilder) eventData;

			if (!eventDataBuilder.isEmpty()) {
				String eventUnit = eventDataBuilder.getYAxis().getUnits();

				// Max and mean both carry the y-axis unit after a space, so the same strings serve
				// the table rows and the messages.
				String max = NumberFormatter.prettyString(eventDataBuilder.getMaxY().getY())
						+ SPACE + eventUnit;

				String average = NumberFormatter.prettyString(eventDataBuilder.getMeanY())
						+ SPACE + eventUnit;

				// The event count is the number of data points in the series.
				int total = eventDataBuilder.getDataPoints().length;

				summary.addRow(new Object[] { Messages.getString("EventSummarisingPostProcessor.average.duration"), average }); //$NON-NLS-1$
				summary.addRow(new Object[] { Messages.getString("EventSummarisingPostProcessor.maximum.duration"), max }); //$NON-NLS-1$
				summary.addRow(new Object[] { Messages.getString("EventSummarisingPostProcessor.number.of.events"), total }); //$NON-NLS-1$

				// MessageFormat fills the placeholders by position, in the order tag, average, max
				// here and total, tag for the count message.
				String averageComment = MessageFormat.format(
						Messages.getString("EventSummarisingPostProcessor.information.message"), new Object[] { tag, average, max }); //$NON-NLS-1$
				String numberComment = MessageFormat.format(Messages.getString("EventSummarisingPostProcessor.number.message"), new Object[] { total, tag }); //$NON-NLS-1$

				recommendations.addInformation(averageComment);
				recommendations.addInformation(numberComment);
			}
		}
	}

}
