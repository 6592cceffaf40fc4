/*
 * Runs as a Memory Analyzer query over a heap snapshot and turns gateway objects and static
 * counters found there into one report section. execute fills a single SectionSpec by calling
 * three helpers in a fixed order: thread-manager resource tables, then daemon-wide transaction
 * counters, then one text block per IPIC connection. Each helper looks classes up by fully
 * qualified name and returns without adding anything when that lookup gives null. Otherwise it
 * reads field values by name through resolveValue or the static field list. The only shared state
 * is the snapshot argument, which every helper reads.
 */
package com.ibm.java.diagnostics.memory.analyzer.ctg.query;

import java.util.Collection;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.IContextObject;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.Field;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.query.ObjectListResult;
import org.eclipse.mat.snapshot.query.SnapshotQuery;
import org.eclipse.mat.util.IProgressListener;

/**
 * These annotations set the display name, menu category and help text under which Memory Analyzer
 * offers this query.
 */
@Name("Statistics")
@Category("IBM Extensions/CICS Transaction Gateway")
@Help("Gateway Daemon statistics")
public class CtgConfigQuery implements IQuery {

	/**
	 * The framework fills this argument before execute runs, and all three helpers read the heap
	 * through it.
	 */
	@Argument public ISnapshot snapshot;
		
	/**
	 * Report order follows the call order: the three resource sections come first, then the daemon
	 * table, then one entry per IPIC server; an exception in any helper propagates, so no partial
	 * section is returned.
	 */
	public IResult execute(IProgressListener listener) throws Exception {
		SectionSpec result = new SectionSpec("CICS TG Statistics");
		extractCMWTStats(result);
		extractGDStats(result);
		extractIPICConnections(result, listener);
		return result;
	}

	/**
	 * Collects instances of the connection class and its subclasses, because the lookup flag is
	 * true; each surviving instance becomes its own QuerySpec titled with its INI definition name,
	 * and the listener is used only by the nested list query.
	 */
	private void extractIPICConnections(SectionSpec result, IProgressListener listener) throws SnapshotException {
		Collection<IClass> connectionClasses = snapshot.getClassesByName("com.ibm.ctg.server.isc.Connection", true);

		if (connectionClasses == null) return;

		for (IClass connectionClass : connectionClasses) {
			int[] connectionIds = connectionClass.getObjectIds();

			for (int j = 0; j < connectionIds.length; j++) {
				IResult lookupResult = null;
				IObject connection = snapshot.getObject(connectionIds[j]);

				// A connection without an INI definition name is skipped, and the scan goes on
				// with the next instance.
				if (connection.resolveValue("INIFileDefinitionName") == null) continue;

				// The two names are String objects rendered through getClassSpecificName, while
				// port resolves to a boxed primitive and is printed with toString.
				String iniDefinition = ((IObject) connection.resolveValue("INIFileDefinitionName")).getClassSpecificName();
				String hostname = ((IObject) connection.resolveValue("hostname")).getClassSpecificName();
				String port = connection.resolveValue("port").toString();

				StringBuffer results = new StringBuffer();

				results.append("CICS server: ");
				results.append(hostname);
				results.append(":");
				results.append(port);

				//connected field doesn't exist on all dumps. If not there, default to toCICS object != null
				Boolean connectedObj = (Boolean) connection.resolveValue("connected");
				boolean connected = false;
				if (connectedObj == null) {
					IObject toCICSObj = (IObject) connection.resolveValue("toCICS");
					connected = toCICSObj != null;
				} else {
					connected = connectedObj;
				}

				if (connected) {
					// The field found here picks the layout: if sessionLimit resolves, the
					// connection keeps a collection of pools, and if it does not, there is a
					// single sessionPool object.
					Object sessions = connection.resolveValue("sessionLimit");

					if (sessions != null) {
						results.append("\nSend sessions: ");
						results.append(sessions.toString());
						results.append("\n");

						// Runs the named snapshot query on the sessionPools object; the cast on
						// the next lines relies on that query returning an
						// ObjectListResult.Outbound.
						SnapshotQuery poolLookup = SnapshotQuery.lookup("extract_list_values", snapshot); 
						IObject sessionPools = (IObject) connection.resolveValue("sessionPools");
						poolLookup.setArgument("list", sessionPools);
						lookupResult = poolLookup.execute(listener);

						ObjectListResult.Outbound localResults = (ObjectListResult.Outbound) lookupResult;
						List<?> elements = localResults.getElements();
						for (int k = 0; k < elements.size(); k++) {
							// Each list element's context carries the heap object id, which is
							// resolved back to the pool object itself.
							IContextObject poolContext = localResults.getContext(elements.get(k));
							IObject sessionPool = snapshot.getObject(poolContext.getObjectId());
							
							// Both counts come from the elementCount of the pool's collections, so
							// allocated is derived: 10 sessions with 3 free prints Total 10 and
							// Allocated 7, and pools are numbered from 0 in list order.
							int poolSize = Integer.parseInt(((IObject) sessionPool.resolveValue("allSessions")).resolveValue("elementCount").toString());
							int free = Integer.parseInt(((IObject) sessionPool.resolveValue("freeSessions")).resolveValue("elementCount").toString());

							results.append("Session Pool ");
							results.append(k);
							results.append("\n\tTotal Sessions: ");
							results.append(poolSize);
							results.append("\n\tAllocated Sessions: ");
							results.append((poolSize - free));
							results.append("\n");
						}
					} else {
						// In this layout the pool already stores its maximum and allocated counts,
						// so both are printed directly with no subtraction.
						IObject sessionPool = (IObject) connection.resolveValue("sessionPool");
						String poolSize = sessionPool.resolveValue("maxPoolSize").toString();
						String allocated = sessionPool.resolveValue("currentlyAllocatedSessions").toString();

						results.append("\n\tTotal Sessions: ");
						results.append(poolSize);
						results.append("\n\tAllocated Sessions: ");
						results.append(allocated);
						results.append("\n");
					}
				}

				// Disconnected connections still get an entry that shows only host and port, and
				// two connections with the same INI name produce two entries with the same title.
				result.add(new QuerySpec("IPIC Server : " + iniDefinition, new TextResult(results.toString())));
			}			
		}
	}

	/**
	 * Builds HTML tables for every titled thread manager, including subclasses, and sorts them
	 * into three buffers by title prefix; once the class lookup succeeds, all three sections are
	 * added, even if a buffer stays empty.
	 */
	private void extractCMWTStats(SectionSpec result) throws SnapshotException {
		//Extract client, admin and stats resources
		Collection<IClass> threadManagerClasses = snapshot.getClassesByName("com.ibm.ctg.server.ThreadManager", true);

		if (threadManagerClasses == null) return;

		StringBuffer clientResources = new StringBuffer();
		StringBuffer adminResources = new StringBuffer();
		StringBuffer statsResources = new StringBuffer();

		for (IClass threadManagerClass : threadManagerClasses) {
			int[] threadManagerIds = threadManagerClass.getObjectIds();

			for (int i = 0; i < threadManagerIds.length; i++) {
				IObject threadManager = snapshot.getObject(threadManagerIds[i]);

				// As with IPIC connections, a thread manager without a title is skipped, and
				// later instances of this class are still processed.
				if (threadManager.resolveValue("strObjectsTitle") == null) continue;

				String type = ((IObject) threadManager.resolveValue("strObjectsTitle")).getClassSpecificName();
				String maxObj = threadManager.resolveValue("maximumNoObjects").toString();
				String initObj = threadManager.resolveValue("initialNoObjects").toString();
				String currentObj = threadManager.resolveValue("currentNoObjects").toString();
				// allocatedObjects is optional; when it does not resolve, allocCount stays null
				// and the matching LALLOC row is left out below.
				Object allocated = threadManager.resolveValue("allocatedObjects");
				String allocCount = null;
				if (allocated != null) {
					allocCount = threadManager.resolveValue("allocatedObjects").toString();
				}

				int currentObjInt = Integer.parseInt(currentObj);
				// available is the element count of the reusable collection, and the CALLOC row is
				// current minus available, so 20 current objects with 5 reusable gives 15.
				int	available =	Integer.parseInt(((IObject) threadManager.resolveValue("reusable")).resolveValue("elementCount").toString());

				StringBuffer info = new StringBuffer();

				StringBuffer currentResource;

				// Prefixes are tested in order, so statsapi wins over localadmin, and any title
				// matching neither prefix falls into the client group.
				if (type.startsWith("statsapi")) {
					currentResource = statsResources;
				} else if (type.startsWith("localadmin")) {
					currentResource = adminResources;
				} else {
					currentResource = clientResources;
				}

				// The title suffix only switches the row labels between the WT_ and CM_ sets; the
				// values and the optional last row are the same in both branches.
				if (type.endsWith("Worker")) {
					info.append("<table class=\"result\">");
					info.append("<thead><tr><th>Statistic</th><th>Value</th></tr></thead>");
					info.append("<tr><td>"); info.append("WT_SMAX"); info.append("</td><td>"); info.append(maxObj); info.append("</td></tr>");
					info.append("<tr><td>"); info.append("WT_SINIT"); info.append("</td><td>"); info.append(initObj); info.append("</td></tr>");
					info.append("<tr><td>"); info.append("WT_CCURR"); info.append("</td><td>"); info.append(currentObj); info.append("</td></tr>");
					info.append("<tr><td>"); info.append("WT_CALLOC"); info.append("</td><td>"); info.append(currentObjInt - available); info.append("</td></tr>");
					if (allocCount != null) {
						info.append("<tr><td>"); info.append("WT_LALLOC"); info.append("</td><td>"); info.append(allocCount); info.append("</td></tr>");
					}
					info.append("</table><br>");
				} else {
					info.append("<table class=\"result\">");
                    info.append("<thead><tr><th>Statistic</th><th>Value</th></tr></thead>");
                    info.append("<tr><td>"); info.append("CM_SMAX"); info.append("</td><td>"); info.append(maxObj); info.append("</td></tr>");
					info.append("<tr><td>"); info.append("CM_SINIT"); info.append("</td><td>"); info.append(initObj); info.append("</td></tr>");
					info.append("<tr><td>"); info.append("CM_CCURR"); info.append("</td><td>"); info.append(currentObj); info.append("</td></tr>");
					info.append("<tr><td>"); info.append("CM_CALLOC"); info.append("</td><td>"); info.append((currentObjInt - available)); info.append("</td></tr>");
					if (allocCount != null) {
						info.append("<tr><td>"); info.append("CM_LALLOC"); info.append("</td><td>"); info.append(allocCount); info.append("</td></tr>");
					}
					info.append("</table><br>");
				}
				// Tables are appended rather than replaced, so several managers of one group show
				// as consecutive tables in the same section.
				currentResource.append(info.toString());
			}
		}

		// The true flag makes each TextResult render its buffer as HTML rather than as plain text.
		result.add(new QuerySpec("Client resources", new TextResult(clientResources.toString(), true)));
		result.add(new QuerySpec("Admin resources", new TextResult(adminResources.toString(), true)));
		result.add(new QuerySpec("Stats resources", new TextResult(statsResources.toString(), true)));
	}

	/**
	 * Reads only static fields, so no instances are visited; the false flag excludes subclasses,
	 * and if several class entries share the name, their values are added together.
	 */
	private void extractGDStats(SectionSpec result) throws SnapshotException {
		Collection<IClass> workCounters = snapshot.getClassesByName("com.ibm.ctg.server.WorkCounter", false);

		if (workCounters == null) return;

		// Counters start at zero, so a field missing from the class shows as 0 in the table, and
		// each value is parsed from the field value's string form.
		int currentXaTxn = 0;
		int xaCommitCount = 0;
		int xaRollbackCount = 0;
		int luwCommitCount = 0;
		int luwRollbackCount = 0;
		int currentLuwTxn = 0;
		int currentTxn = 0;
		int txnCount = 0;
		int syncFail = 0;

		for (IClass workCounter : workCounters) {
			List<Field> fields = workCounter.getStaticFields();

			for (Field field : fields) {
				String fieldName = field.getName();

				if (fieldName.equals("requestCount")) {
					Integer.parseInt(field.getValue().toString());
				} else if (fieldName.equals("xaTxnCurrentCount")) {
					currentXaTxn += Integer.parseInt(field.getValue().toString());
				} else if (fieldName.equals("xaTxnCommitCount")) {
					xaCommitCount += Integer.parseInt(field.getValue().toString());
				} else if (fieldName.equals("xaTxnRollbackCount")) {
					xaRollbackCount += Integer.parseInt(field.getValue().toString());
				} else if (fieldName.equals("luwTxnCommitCount")) {
					luwCommitCount += Integer.parseInt(field.getValue().toString());
				} else if (fieldName.equals("luwTxnRollbackCount")) {
					luwRollbackCount += Integer.parseInt(field.getValue().toString());
				} else if (fieldName.equals("luwTxnCurrentCount")) {
					currentLuwTxn += Integer.parseInt(field.getValue().toString());
				} else if (fieldName.equals("syncTxnCurrentCount")) {
					currentTxn += Integer.parseInt(field.getValue().toString());
				} else if (fieldName.equals("syncTxnCount")) {
					txnCount += Integer.parseInt(field.getValue().toString());
				} else if (fieldName.equals("syncFailCount")) {
					syncFail += Integer.parseInt(field.getValue().toString());
				}
			}
		}

		// Rows are written in this fixed order whatever order the static fields come in.
		StringBuffer html = new StringBuffer();
		html.append("<table class=\"result\">");
		html.append("<thead><tr><th>Statistic</th><th>Value</th></tr></thead>");
		html.append("<tbody>");
		html.append("<tr><td>GD_CSYNCTXN</td><td>"); html.append(currentTxn); html.append("</td></tr>");
		html.append("<tr><td>GD_LSYNCTXN</td><td>"); html.append(txnCount); html.append("</td></tr>");
		html.append("<tr><td>GD_LSYNCFAIL</td><td>"); html.append(syncFail); html.append("</td></tr>");
		html.append("<tr><td>GD_CLUWTXN</td><td>"); html.append(currentLuwTxn); html.append("</td></tr>");
		html.append("<tr><td>GD_LLUWTXNC</td><td>"); html.append(luwCommitCount); html.append("</td></tr>");
		html.append("<tr><td>GD_LLUWTXNR</td><td>"); html.append(luwRollbackCount); html.append("</td></tr>");
		html.append("<tr><td>GD_CXATXN</td><td>"); html.append(currentXaTxn); html.append("</td></tr>");
		html.append("<tr><td>GD_LXATXNC</td><td>"); html.append(xaCommitCount); html.append("</td></tr>");
		html.append("<tr><td>GD_LXATXNR</td><td>"); html.append(xaRollbackCount); html.append("</td></tr>");
		html.append("</tbody></table>");

		// The table is added whenever the lookup is non-null, so an empty class collection still
		// yields a table of zeros.
		result.add(new QuerySpec("Gateway Daemon statistics", new TextResult(html.toString(), true)));
	}

}
