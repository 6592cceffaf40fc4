/*
 * Reports each dispatcher HTTP connection pool found in the snapshot as a table row, then lets
 * COGNOSBIHelper add running report service information to the same section. For each
 * ConnectionPool instance, host, port and maximum pool size come from its concretePool. Process
 * details and used-connection counts come from its processFacade and are read inside a separate
 * try block, so a pool lacking them still yields a row with default values. Used counts are
 * derived from the allocatedConnections bitsets.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query.dispatcher;

import static java.util.Arrays.asList;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name("Connection Pool Information")
@Category("IBM Extensions/Cognos Analytics Extensions/Cognos Business Intelligence/Dispatcher")
@Help("Connection Pool Information")
@CommandName("disp_connection_pool")
public class ConnectionUsage implements IQuery {

	@Argument
	public ISnapshot snapshot;

	public IResult execute(IProgressListener listener) throws Exception {
		SectionSpec results = new SectionSpec("Dispatcher Connection Pool");
		createDispatcherQueueInfo(results);
		// Runs after the pool table is added, so whatever this helper adds to results follows that
		// table.
		COGNOSBIHelper.createAllRunningReportServices(snapshot, results);
		return results;
	}

	private void createDispatcherQueueInfo(SectionSpec results) throws Exception {
		List<BITableResultData> list = new ArrayList<BITableResultData>();
		String className = "com.cognos.pogo.http.ConnectionPool";
		int[] objects = COGNOSBIHelper.getObjectIDs(className, snapshot);
		if (objects != null) {
			for (int id : objects) {
				try {
					IObject worker = snapshot.getObject(id);
					if (!MATHelper.isClassObject(worker)) {
						String objectLink = MATHelper.getObjectHtmlLink(worker.getObjectAddress(),
								MATHelper.toHex(worker.getObjectAddress()));
						// These three reads sit outside the inner try, so a failure here drops the
						// pool's row entirely instead of falling back to defaults.
						String host = MATHelper.resolveValueRefString(worker, asList("concretePool", "host"), "value");
						int port = MATHelper.resolveValueRefInt(worker, asList("concretePool"), "port");
						int maxPoolSize = MATHelper.resolveValueRefInt(worker, asList("concretePool"), "maxPoolSize");

						// Defaults shown when the inner reads fail: 0 for numbers, false for
						// affine-only and NA for the process name.
						int pid = 0;
						boolean afineOnly = false;
						String processName = "NA";
						int maxNonAffineConnections = 0;
						int maxAffineConnections = 0;
						int affineUsedSize = 0;
						int nonAffineUsedSize = 0;
						// Reads stop at the first exception and values read before it are kept: if
						// reading processName throws, pid and afineOnly keep their read values
						// while the later fields stay at their defaults.
						try {
							pid = MATHelper.resolveValueInt(worker, "processID");
							afineOnly = MATHelper.resolveValueBool(worker, "affineOnly");
							processName = MATHelper.resolveValueRefString(worker, asList("processFacade", "processName"), "value");
							maxNonAffineConnections = MATHelper.resolveValueRefInt(worker, asList("processFacade"), "maxNonAffineConnections");
							maxAffineConnections = MATHelper.resolveValueRefInt(worker, asList("processFacade"), "maxAffineConnections");
							IObject affineUsedObj = MATHelper.resolveIObjectRef(worker, asList("processFacade", "affinePool", "concretePool", "allocatedConnections"));
							IObject nonAffineUsedObj = MATHelper.resolveIObjectRef(worker, asList("processFacade", "nonAffinePool", "concretePool", "allocatedConnections"));
							// The used counts are the number of set bits across all bitset words.
							long[] affineUsed = MATHelper.getBitSetFromObject(affineUsedObj);
							long[] nonAffineUsed = MATHelper.getBitSetFromObject(nonAffineUsedObj);
							// For example, words {0b1011, 0b1} give 3 + 1 = 4 connections; a null
							// bitset leaves the count at 0.
							if (affineUsed != null) {
								for (long word : affineUsed) {
									affineUsedSize += Long.bitCount(word);
								}
							}
							if (nonAffineUsed != null) {
								for (long word : nonAffineUsed) {
									nonAffineUsedSize += Long.bitCount(word);
								}
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						COGNOSBIHelper.addRow(
								asList(new String[] {  objectLink, host,
										String.valueOf(port), String.valueOf(pid), processName,
										String.valueOf(afineOnly), String.valueOf(maxPoolSize),
										String.valueOf(maxNonAffineConnections),
										String.valueOf(maxAffineConnections),
										String.valueOf(affineUsedSize), String.valueOf(nonAffineUsedSize) }),
								list);
					}
				} catch (Exception ignored) {
					// objects that cannot be read are skipped
				}
			}
		}

		if (list.size() > 0) {
			// Titles must match the eleven values of each row, in the same order.
			String[] title = { "objectLink", "host", "port", "pid", "processName", "afineOnly", "maxPoolSize",
					"maxNonAffineConnections", "maxAffineConnections", "affineUsed", "nonAffineUsed" };
			COGNOSBIHelper.indentationRemoval(list, 0);
			results.add(new QuerySpec("Detail", new BITableResult(list, snapshot, false, title)));
		} else {
			// Shown when no ConnectionPool instance exists or every instance was skipped.
			results.add(new QuerySpec("Detail",
					new TextResult(new StringBuilder().append("No instance of ").append(className).append(" is found")
							.toString())));
		}
	}
}
