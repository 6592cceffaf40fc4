/*
 * Query that runs the analyzer's analyzealarms mode through the shared text-query flow, with no
 * extra settings.
 */
package com.ibm.ws.heapdump.mat;

import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Name;

/**
 * Analyzes the alarm manager structures.
 */
@Name("AlarmManager")
@Category("IBM Extensions/WebSphere Application Server")
public class AlarmManagerQuery extends AbstractTextQuery {

	protected String getAnalyzerCommandName() {
		return "analyzealarms";
	}
	
}
