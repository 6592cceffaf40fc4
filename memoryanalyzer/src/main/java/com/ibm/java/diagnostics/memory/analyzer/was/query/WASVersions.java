/*
 * Shows only the WebSphere version information. It creates an empty section and lets
 * WASOverview.getWASVersionsSection fill it from the snapshot, which makes the listener unused
 * here.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;

import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.util.IProgressListener;

@Name("WAS Versions")
@Category("IBM Extensions/WebSphere Application Server")
@Help("This is a subset of WAS Overview which only shows the versions of WAS (if that's all you need).\n\n")
public class WASVersions extends BasePlugin {

	@Override
	public IResult execute(IProgressListener listener) throws Exception {
		SectionSpec result = new SectionSpec("WebSphere Application Server Versions");
		WASOverview.getWASVersionsSection(result, snapshot);
		return result;
	}
}
