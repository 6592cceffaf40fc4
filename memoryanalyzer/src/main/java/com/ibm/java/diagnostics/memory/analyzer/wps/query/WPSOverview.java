/*
 * Provides a Memory Analyzer query that returns a titled section whose only possible content is a
 * warning: when MATHelper judges the snapshot to probably lack memory contents, MATHelper's PHD
 * warning spec is added, otherwise the section comes back empty.
 */
package com.ibm.java.diagnostics.memory.analyzer.wps.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.wps.WPSHelper;

import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.util.IProgressListener;

/**
 * 
 * MAT Query for retrieving an overview of the WebSphere Portal Server 
 *
 */

@Name("WebSphere Portal Server Overview")
@Category(WPSHelper.WPS_CATEGORY)
@Help("Provides overview information about the WebSphere Portal Server\n\n")
public class WPSOverview implements IQuery {
	/**
	 * Set by Memory Analyzer before execute runs, and passed to MATHelper to judge whether object
	 * contents are present.
	 */
	@Argument
	public ISnapshot snapshot; // injected by MAT

	public IResult execute(IProgressListener listener) throws Exception {
		SectionSpec result = new SectionSpec("WebSphere Portal Server Overview");
		
		if (MATHelper.isProbablyMissingMemoryContents(snapshot))
			result.add(MATHelper.getPHDWarningSpec());

		
		return result;
	}
	
}
