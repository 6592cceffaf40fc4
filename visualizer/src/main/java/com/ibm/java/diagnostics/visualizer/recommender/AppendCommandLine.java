/*
 * Joins the options stored under "command.line" into one space-separated string and adds it as a
 * single comment; does nothing when no options are stored.
 */
package com.ibm.java.diagnostics.visualizer.recommender;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.StructuredData;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;
import java.util.TreeMap;

/**
 * Runs last: gathers the command line options the other recommendations
 * suggested into one comment.
 */
public class AppendCommandLine extends RecommendationBase implements Recommendation {

	public void recommend(AggregateData data) {
		StructuredData commandLine = data.getStructuredData("command.line");
		if (commandLine == null || commandLine.getContents().isEmpty()) {
			return;
		}
		StringBuilder options = new StringBuilder();
		// Copying into a TreeMap orders the options by key, so the output order is stable; the
		// keys must be mutually comparable or the copy throws.
		for (Object option : new TreeMap<Object, Object>(commandLine.getContents()).values()) {
			// Spaces go only between options: values x and y give "x y".
			if (options.length() > 0) {
				options.append(' ');
			}
			options.append(option);
		}
		addComment(data, MessageFormat.format(RecommendationLabels.COMMAND_LINE, options.toString()));
	}
}
