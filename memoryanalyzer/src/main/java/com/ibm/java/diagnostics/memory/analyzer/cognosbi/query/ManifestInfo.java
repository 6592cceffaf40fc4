/*
 * Builds a report section listing manifest details found in the snapshot. ManifestInfoHelper,
 * given the snapshot, returns the manifests, and each becomes a row of name, jar name, version and
 * description in that order. The list goes through COGNOSBIHelper.indentationRemoval.
 * COGNOSBIHelper.addToQuerySpec then attaches it to the section as a table titled Manifest
 * Information, under the column titles in processTitle.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.ManifestInfoHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.util.IProgressListener;

/**
 * List the manifest information found in the heap dump.
 */
@Name("Manifest Info")
@Category("IBM Extensions/Cognos Analytics Extensions/Utilities")
@CommandName("manifest")
@Help("Manifest")
public class ManifestInfo implements IQuery {

	/**
	 * Supplied by MAT; it is handed both to the manifest helper and to the table builder.
	 */
	@Argument
	public ISnapshot snapshot;

	@Override
	public IResult execute(IProgressListener listener) throws Exception {

		SectionSpec results = new SectionSpec("Manifest Information");

		List<BITableResultData> list = new ArrayList<BITableResultData>();

		/* Begin Manifest Info */
		ManifestInfoHelper aManifestHelper = new ManifestInfoHelper(snapshot);
		List<ManifestInfoHelper.AManifest> manifests = aManifestHelper.getManifestInfo();
		for (ManifestInfoHelper.AManifest aManifest : manifests) {

			COGNOSBIHelper.addRow(Arrays.asList(aManifest.getName(), aManifest.getJarName(), aManifest.getVersion(),
					aManifest.getDescription()), list);

		}
		// Title order must match the order of values added in each row above.
		String[] processTitle = { "Name", "Jar", "Version", "Description" };
		/* End Manifest Info */

		COGNOSBIHelper.indentationRemoval(list, 0);
		COGNOSBIHelper.addToQuerySpec(snapshot, "Manifest Information", results, processTitle, list);

		return results;
	}

}
