/*
 * Lists every java.io.File instance in the snapshot with a link to its address and the value of
 * its path field. Object IDs come from COGNOSBIHelper, and each is resolved and turned into a row.
 * The finished list passes through COGNOSBIHelper.indentationRemoval and is then returned as one
 * table inside a report section named File Usage.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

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
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

/**
 * List the java.io.File objects and their paths in the heap dump.
 *
 */
@Name("File Usage")
@Category("IBM Extensions/Cognos Analytics Extensions/Overview")
@Help("File Usage\n\n")
@CommandName("File_info")
public class FileUsage implements IQuery {

	@Argument
	/** snapshot is provided by MAT. */
	public ISnapshot snapshot;

	@Override
	public IResult execute(IProgressListener listener) throws Exception {
		String className = "java.io.File";
		// get all object IDs of this class from MAT
		int[] ids = COGNOSBIHelper.getObjectIDs(className, snapshot);

		// prepare table output
		List<BITableResultData> list = new ArrayList<BITableResultData>();

		for (int i = 0; i < ids.length; i++) {
			try {
				// Any failure while resolving or reading one object silently drops just that row,
				// and the loop goes on to the next ID.
				IObject fileObject = snapshot.getObject(ids[i]);
				String objectLink = MATHelper.getObjectHtmlLink(fileObject.getObjectAddress(),
						MATHelper.toHex(fileObject.getObjectAddress()));
				// Reads the File object's path field as a string through MATHelper.
				String name = MATHelper.resolveValueString(fileObject, "path");
				COGNOSBIHelper.addRow(Arrays.asList(objectLink, name), list);
			} catch (Exception e) {
			}
		}

		COGNOSBIHelper.indentationRemoval(list, 0);
		// build section specific table
		SectionSpec results = new SectionSpec("File Usage");

		String[] clusterNodeViewTitle = { "File Name", "ObjectAdress" };
		// Each row holds the address link first and the path second.
		results.add(new QuerySpec("File Usage", new BITableResult(list, snapshot, false, clusterNodeViewTitle)));

		return results;
	}

}
