/*
 * Scans the snapshot for AgeStats objects and reports two of them: the one with the smallest
 * lastAccessTime and the one with the largest. Each row shows that object's creation, modification
 * and last access times, formatted by COGNOSBIHelper.getTimeStringWithLocalTimeZone, plus its
 * address link. The smallest-access row comes first.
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
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

/**
 * Report the PDC age statistics with the smallest and the largest last access time.
 */
public class PDCUsage implements IQuery {

	@Argument
	public ISnapshot snapshot;

	@Override
	public IResult execute(IProgressListener listener) throws Exception {
		String className = "com.ibm.cognos.pdc.core.diagnostics.AgeStatistics$AgeStats";
		// get all object IDs of this class from MAT
		int[] ids = COGNOSBIHelper.getObjectIDs(className, snapshot);

		// prepare table output
		List<BITableResultData> list = new ArrayList<BITableResultData>();

		// Starting at Long.MAX_VALUE means any real lastAccessTime below it replaces these values.
		// With no objects, the first row is built from this sentinel and the address 0.
		long youngestCreateTime = Long.MAX_VALUE;
		long youngestModificationTime = Long.MAX_VALUE;
		long youngestLastAccessTime = Long.MAX_VALUE;
		String youngestAddress = "0";
		// Starting at 0 means an object is taken here only if its lastAccessTime is above 0. With
		// no such object, this row shows zero times and an empty address.
		long oldestCreateTime = 0;
		long oldestModificationTime = 0;
		long oldestLastAccessTime = 0;
		String oldestLastAccessTimeAddr = "";

		for (int i = 0; i < ids.length; i++) {
			try {
				IObject pdcObject = snapshot.getObject(ids[i]);
				String objectLink = MATHelper.getObjectHtmlLink(pdcObject.getObjectAddress(),
						MATHelper.toHex(pdcObject.getObjectAddress()));
				// All three fields are read before any tracker changes. If one read throws,
				// neither row takes partial values from that object.
				long create = MATHelper.resolveValueLong(pdcObject, "creationTime");
				long modify = MATHelper.resolveValueLong(pdcObject, "modificationTime");
				long lastAccess = MATHelper.resolveValueLong(pdcObject, "lastAccessTime");
				// The strict comparison keeps the first object seen among ties. Example: last
				// access times 500, 300, 900 in scan order leave 300 here and 900 in the oldest
				// set.
				if (youngestLastAccessTime > lastAccess) {
					youngestCreateTime = create;
					youngestModificationTime = modify;
					youngestLastAccessTime = lastAccess;
					youngestAddress = objectLink;
				}

				if (oldestLastAccessTime < lastAccess) {
					oldestCreateTime = create;
					oldestModificationTime = modify;
					oldestLastAccessTime = lastAccess;
					oldestLastAccessTimeAddr = objectLink;
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}

		COGNOSBIHelper.addRow(Arrays.asList(COGNOSBIHelper.getTimeStringWithLocalTimeZone(youngestCreateTime, snapshot),
				COGNOSBIHelper.getTimeStringWithLocalTimeZone(youngestModificationTime, snapshot),
				COGNOSBIHelper.getTimeStringWithLocalTimeZone(youngestLastAccessTime, snapshot), youngestAddress),
				list);
		COGNOSBIHelper.addRow(Arrays.asList(COGNOSBIHelper.getTimeStringWithLocalTimeZone(oldestCreateTime, snapshot),
				COGNOSBIHelper.getTimeStringWithLocalTimeZone(oldestModificationTime, snapshot),
				COGNOSBIHelper.getTimeStringWithLocalTimeZone(oldestLastAccessTime, snapshot), oldestLastAccessTimeAddr),
				list);
		COGNOSBIHelper.indentationRemoval(list, 0);
		// build section specific table
		SectionSpec results = new SectionSpec("PDC Usage");
		String[] pdcUsageTile = { "create Time", "Modification Time", "Last Access Time", "ObjectAdress" };
		results.add(new QuerySpec("PDC Usage", new BITableResult(list, snapshot, false, pdcUsageTile)));
		return results;
	}

}
