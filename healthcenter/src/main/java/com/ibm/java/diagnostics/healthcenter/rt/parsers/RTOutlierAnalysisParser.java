package com.ibm.java.diagnostics.healthcenter.rt.parsers;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TableData;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetaData;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePointHandler;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracedThread;
import com.ibm.java.diagnostics.healthcenter.rt.RTLabels;
import com.ibm.java.diagnostics.healthcenter.rt.RTViewController;
import com.ibm.java.diagnostics.healthcenter.rt.SessionPreferences;
import com.ibm.java.diagnostics.healthcenter.rt.data.OutlierData;
import com.ibm.java.diagnostics.healthcenter.rt.data.ThreadDataBuilderImpl;
import com.ibm.java.diagnostics.healthcenter.rt.views.RTView;
import com.ibm.java.diagnostics.healthcenter.rt.views.RTViewRegistry;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.util.Iterator;

/**
 * This class deals with all incoming trace and common data. It routes the output
 * of trace to the RTViews currently known to the RTViewRegistry. By
 * centralizing the trace parsing in this way we allow the RTViews to remain
 * ignorant of the underlying parse mechanism.
 */
public class RTOutlierAnalysisParser implements TracePointHandler {

	/* Axis for the main output data */
	private AxisPair axisPair = null;

	/* Axis for the histogram data */
	private AxisPair histogramAxisPair = null;

	/* Reference back to the main data parsed by the underlying sources module */
	private DataBuilder jvmData;

	/* The subsystem for RT Outlier Analysis */
	private DataBuilder outlierData = null;

	/* The preferences of this session */
	private SessionPreferences preferences = RTViewController.getInstance().getSessionPreferences();

	/* The main time based axis */
	private XDataAxis xAxis = null;

	/* The main measurement axis */
	private YDataAxis yAxis = null;
	
	private static final DataFactory factory = DataFactory.getFactory();

	/**
	 * Builds the histogram axis pair from the same props as the main axes, but with an amount axis
	 * on Y in place of a time axis; meta is not read here.
	 */
	private void createHistogramAxis(OutputProperties props, TraceMetaData meta) {

		XDataAxis xAxis = AxisUtil.prepareXAxis(props);

		YDataAxis yAxis = AxisUtil.prepareAmountAxis(props);

		histogramAxisPair = factory.createAxisPair(xAxis, yAxis);
	}

	/**
	 * Forwards missing-data notices to every registered view, with no event-only or supported-VM
	 * check, unlike handleTracePoint.
	 */
	public void handleMissingData(DynamicSource source, TraceMetaData meta, TracedThread thread, double rawTimeStamp, int bytesMissing,
			DataBuilder data, OutputProperties props) {
		Iterator<RTView> views = RTViewRegistry.getInstance().getViewList().iterator();
		while (views.hasNext()) {
			RTView view = views.next();
			view.handleMissingData(source, meta, thread, rawTimeStamp, bytesMissing, data, props);
		}
	}

	/**
	 * Trace points are dropped in event-only mode or when the VM level set at trace start is
	 * unsupported; otherwise the registry dispatches them.
	 */
	public void handleTracePoint(DynamicSource source, TraceMetaData meta, TracePoint tp, DataBuilder data, OutputProperties props) {
		if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}

		if (!RTViewController.getInstance().isSupportedVM()) {
			return;
		}

		RTViewRegistry.getInstance().handleTracePoint(source, meta, tp, data, props);
	}

	public void handleTraceStart(DynamicSource source, TraceMetaData meta, DataBuilder data, OutputProperties props) {
		// Stored before the supported-VM check, so jvmData is set even when the rest of setup is
		// skipped.
		jvmData = data;

		RTViewController controller = RTViewController.getInstance();

		Data envData = data.getTopLevelData(JVMLabels.ENVIRONMENT);
		if (envData != null) {
			TableData tData = (TableData) envData.getData("System");
			if (tData != null) {
				// Stays -1 when the environment row is absent, not a string or not a number,
				// because any exception is swallowed.
				int procesors = -1;
				try {
					// Takes column 1 of the "Number of available processors" row as a decimal
					// string, e.g. "8" gives 8.
					procesors = Integer.parseInt((String) tData.get("Number of available processors").getRowData()[1]);
				} catch (Exception e) {
				}
				controller.setNumberOfProcessors(procesors);
			}
		}
		// Must run before isSupportedVM below, which depends on the level set here.
		controller.setVMLevel(meta.getVMVersion(),data);

		if (!controller.isSupportedVM()) {
			// On an unsupported VM no outlier subsystem, axes or view setup is created, so later
			// trace points are also ignored.
			return;
		}

		/*
		 * Set up the main subsystem for the RT Outlier Analysis
		 */
		outlierData = new OutlierData(RTLabels.RTOA_DATA_LABEL, "com.ibm.java.diagnostics.healthcenter.rt.ui.perspective");
		jvmData.addData(outlierData);
		StructuredStringDataBuilder recommendationStructuredString = factory.createStructuredStringData(RTLabels.RTOA_RECOMMENDATION_LABEL);		
		outlierData.addData(recommendationStructuredString);

		/*
		 * Construct the axis pair to place data on
		 */
		xAxis = AxisUtil.prepareXAxis(props);
		yAxis = AxisUtil.prepareTimeAxis(props);

		// Sets histogramAxisPair, which must exist before the registry call below hands it to the
		// views.
		createHistogramAxis(props, meta);

		axisPair = factory.createAxisPair(xAxis, yAxis);

		// Views receive both axis pairs and the subsystem only after all of them are built.
		RTViewRegistry.getInstance().handleTraceStart(axisPair, histogramAxisPair, outlierData, preferences);

		jvmData.addData(outlierData);

		// Add the thread selection data
		outlierData.addData(new ThreadDataBuilderImpl(RTLabels.RTOA_THREADS, props));
	}

}
