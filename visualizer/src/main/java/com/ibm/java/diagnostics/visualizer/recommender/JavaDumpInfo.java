package com.ibm.java.diagnostics.visualizer.recommender;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.parser.javadump.InstanceJavaDumpParser;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;
import java.util.Map;

/**
 * A javacore holds only the last few collections: says so, and points to the
 * verbose GC log where the run wrote one.
 */
public class JavaDumpInfo extends RecommendationBase implements Recommendation {

	public void recommend(AggregateData data) {
		// Only javacore data carries the structured dump contents read below.
		if (!isJavacore(data)) {
			return;
		}
		Map info = data.getStructuredData(InstanceJavaDumpParser.class.getName()).getContents();
		// For any javacore, the history comment is added first, whatever the verbose GC state.
		addComment(data, RecommendationLabels.JAVACORE_HISTORY);
		// A known log file is pointed to. If there is no log but verbose GC was enabled, nothing
		// more is said. The warning comes only when neither key is present.
		if (info.get(InstanceJavaDumpParser.VERBOSEGCLOG) != null) {
			addComment(data, MessageFormat.format(RecommendationLabels.JAVACORE_VERBOSE_LOG,
					info.get(InstanceJavaDumpParser.VERBOSEGCLOG)));
		} else if (info.get(InstanceJavaDumpParser.VERBOSEGCENABLED) == null) {
			addWarning(data, RecommendationLabels.JAVACORE_NO_VERBOSE_GC);
		}
	}
}
