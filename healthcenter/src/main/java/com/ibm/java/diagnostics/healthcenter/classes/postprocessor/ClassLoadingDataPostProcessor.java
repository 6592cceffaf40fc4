/*
 * Writes the class-loading summary for the classes subsystem: it counts every loaded-class point
 * and those served from the shared class cache, reads the GC subsystem's total of unloaded
 * classes, and checks the command line for -Xshareclasses. From these it builds one good-thing
 * message (loads, or loads and unloads) plus advice to use class sharing when neither sign of
 * sharing is found, and adds an information line when trace data was dropped. The subsystem's
 * value and old recommendation node are cleared first, and a fresh empty node is attached even
 * when there is no loaded-classes data.
 */
package com.ibm.java.diagnostics.healthcenter.classes.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StringData;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.impl.data.StructuredStringDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.classes.ClassesLabels;
import com.ibm.java.diagnostics.healthcenter.classes.datamodel.ClassLoadingDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.environment.labels.EnvironmentLabels;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCLabels;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetricsUtil;
import com.ibm.java.diagnostics.healthcenter.postprocessor.PostProcessorBase;

import java.text.MessageFormat;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClassLoadingDataPostProcessor extends PostProcessorBase implements PostProcessor {
	private static final Logger TRACE = LogFactory.getTrace(ClassLoadingDataPostProcessor.class);
	private static final String CLASS_NAME = ClassLoadingDataPostProcessor.class.getName();
	/**
	 * The lazy group stops at the first "@@@" after the option; with no "@@@" after it, find fails
	 * and sharing is not inferred from the command line.
	 */
	private static final Pattern SHARECLASSES_MATCHER = Pattern.compile("-Xshareclasses(.*?)@@@");

	@Override
	public void postprocess(DataBuilder data, OutputProperties properties) {
		TRACE.entering(CLASS_NAME, "postprocess");

		SubsystemDataBuilder classesParentData = (SubsystemDataBuilder) data.getTopLevelData(ClassesLabels.DATA_LABEL);
		DataBuilder gcParentData = data.getTopLevelData(JVMLabels.GARBAGE_COLLECTION);
		if (classesParentData != null) {
			Data loads = classesParentData.getData(ClassesLabels.LOADED_CLASSES);

			classesParentData.clearValue();
			classesParentData.removeData(ClassesLabels.RECOMMENDATION_LABEL);
			StructuredStringDataBuilder recommendations = new StructuredStringDataImpl(ClassesLabels.RECOMMENDATION_LABEL);
			// The node is attached here, while still empty, so the later getData lookup by
			// RECOMMENDATION_LABEL returns this node.
			classesParentData.addData(recommendations);

			if (loads != null) {
				int totalLoads = 0;
				// Long because it comes from Math.round of a double total; loads stay int as they
				// are counted one per point.
				long totalUnloads = 0;
				int fromSharedCache = 0;
				for (DataPointBuilder point : ((TwoDimensionalData) loads).getDataPoints()) {
					ClassLoadingDataPointImpl classPoint = (ClassLoadingDataPointImpl) point;
					totalLoads++;
					// Each point is one loaded class, so e.g. 5 points with 2 cached give
					// totalLoads 5 and fromSharedCache 2.
					if (classPoint.getClassLoadingEvent().wasCachedInSharedClasses()) {
						fromSharedCache++;
					}
				}

				Data unloads = null;
				if (gcParentData != null) {
					unloads = gcParentData.getData(GCLabels.CLASSES_UNLOADED);
					if (unloads != null) {
						// The unload series' y values are summed and rounded: e.g. 3.0 + 4.0 gives
						// 7.
						totalUnloads = Math.round(((TwoDimensionalData) unloads).getTotalY());
					}
				}

				if (classesParentData instanceof SubsystemDataBuilder) {
					SubsystemDataBuilder classesData = classesParentData;
					classesData.clearValue();
					StringBuffer recommendation = new StringBuffer();
					// The unload count is quoted whenever GC data holds an unloaded-classes
					// series; a series that sums to zero still uses the loads-and-unloads message.
					if (unloads != null) {
						String loadsAndUnloadsMsg = MessageFormat.format(Messages.getString("ClassLoadingDataPostProcessor.loadedAndUnloadedClasses"),
								totalLoads, totalUnloads);
						recommendation.append(loadsAndUnloadsMsg);
					} else {
						String loadsMsg = MessageFormat.format(Messages.getString("ClassLoadingDataPostProcessor.loadedClasses"), totalLoads);
						recommendation.append(loadsMsg);
					}
					boolean classSharingSetOnCommandLine = false;
					Data environmentData = data.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);
					if (environmentData != null) {
						Data commandLineData = environmentData.getData(EnvironmentLabels.COMMAND_LINE);
						if (commandLineData instanceof StringData) {
							String commandLine = ((StringData) commandLineData).getValue();
							Matcher policyMatcher = SHARECLASSES_MATCHER.matcher(commandLine);

							if (policyMatcher.find()) {
								classSharingSetOnCommandLine = true;
							}
						}
					}
					// Either a cached load or the option counts as sharing; e.g. 0 cached loads
					// and no match adds the separator and the sharing advice.
					boolean isClassSharing = (fromSharedCache > 0) || classSharingSetOnCommandLine;
					if (!isClassSharing) {
						recommendation.append(Messages.getString("ClassLoadingDataPostProcessor.phraseSeparator"));
						String classSharingAdvice = Messages.getString("ClassLoadingDataPostProcessor.classSharingAdvice");
						recommendation.append(classSharingAdvice);
					}
					StructuredStringDataBuilder recData = (StructuredStringDataBuilder) classesData
							.getData(ClassesLabels.RECOMMENDATION_LABEL);
					recData.addGoodThing(recommendation.toString());
					double missingDataRate = TraceMetricsUtil.getMissingDataRatio(data);
					// Any ratio above zero, however small, adds the dropped-data note.
					if (missingDataRate > 0) {
						String missingDataMsg = Messages.getString("ClassLoadingDataPostProcessor.droppedData.descriptive");
						recData.addInformation(missingDataMsg);
					}
					// Called once the node holds all of this run's lines.
					setHighLevelMessage(classesData, recData);
				}
			}
		}
		TRACE.exiting(CLASS_NAME, "postprocess");
	}
}
