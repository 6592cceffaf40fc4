/*
 * Defines a Memory Analyzer query, listed under the QRadar menu category, that returns a text
 * message about version information for a snapshot. Memory Analyzer fills in the snapshot field
 * before calling execute. Execute then picks one of two fixed messages based on the MATHelper
 * check.
 */
package com.ibm.java.diagnostics.memory.analyzer.qradar.queries;

import com.ibm.java.diagnostics.memory.analyzer.qradar.QRadarUtilities;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.util.IProgressListener;

@Name("QRadar Version")
@Category(QRadarUtilities.MENU_NAME)
@Help("Show version information\n\n")

public class QRadarVersion implements IQuery {
	
	/**
	 * Injected by Memory Analyzer with the currently open snapshot before execute runs.
	 */
	@Argument
	public ISnapshot snapshot;
	
	@Override
	public IResult execute(IProgressListener listener) throws Exception {
		// MATHelper.isProbablyMissingMemoryContents(snapshot) - weak assurance that what you have is a core and not an hprof
		if (MATHelper.isProbablyMissingMemoryContents(snapshot)){
			// The second argument marks the text as HTML for TextResult.
			return new TextResult("Version information only available with core dumps", true);
		}

		// Returned for any snapshot that the heuristic does not flag.
		return new TextResult("Could not find version information", true);
	}

}
