/*
 * Builds a WebSphere Application Server report section for Memory Analyzer from a heap snapshot.
 * The report covers detected products, a hung-thread warning, server identity and platform
 * details, two heap-breakdown pies and application states. execute runs these stages in a fixed
 * order and calls workedAnotherOne after each of its six stages. The classloader pie adds up
 * dominated heap per classloader category from the static classloaderMap. Its "Applications" total
 * and its WAS Runtime plus Eclipse Framework totals then feed the alternative pie, which carves
 * named components out of that runtime figure. Product detection merges four separate probes into
 * one list that both the report and getWASMajorVersion use.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query;

import com.ibm.java.diagnostics.memory.analyzer.util.EnhancedInstant;
import com.ibm.java.diagnostics.memory.analyzer.util.ListResultWithContext;
import com.ibm.java.diagnostics.memory.analyzer.util.SimpleListItem;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.Node;
import com.ibm.java.diagnostics.memory.analyzer.was.SecurityStatistics;
import com.ibm.java.diagnostics.memory.analyzer.was.query.legacy.WASHttpSessions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.collect.ArrayInt;
import org.eclipse.mat.collect.HashMapIntObject;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.IResultPie;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.Histogram;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.IObjectArray;
import org.eclipse.mat.snapshot.model.NamedReference;
import org.eclipse.mat.snapshot.query.PieFactory;
import org.eclipse.mat.util.IProgressListener;

@Name("WAS Overview")
@Category("IBM Extensions" + "/" + "WebSphere Application Server")
@CommandName("supplement_was_overview")
@Help("Provide an overview of information related to WebSphere Application Server, including a breakdown of heap usage by WAS component.\n\n")
public class WASOverview extends BasePlugin {
	
	public static final String CLAZZ_WAS_PRODUCT = "com.ibm.websphere.product.WASProduct";
	public static final String CLAZZ_WAS_PRODUCT_V8 = "com.ibm.websphere.product.WASDirectory";

	public static final String CLAZZ_SERVER_NAME = "com.ibm.websphere.runtime.ServerName";
	public static final String CLASS_EXTREME_SCALE_RUNTIME_INFO = "com.ibm.ws.objectgrid.runtime.RuntimeInfo";

	/**
	 * Maps each category label, which becomes a pie slice label, to classloader names. An entry
	 * ending in ".*" matches by prefix; any other entry must equal the loader's class name or its
	 * manager.data.symbolicName value exactly. The map is static and shared by every caller of
	 * pieClassloaders.
	 */
	public static Map<String, List<String>> classloaderMap = new HashMap<String, List<String>>();

	public static final String CLASSLOADER_TYPE_JAVA_RUNTIME = "Java Runtime and Unknown";

	public static final String CLASSLOADER_TYPE_WAS_RUNTIME = "WAS Runtime";

	public static final String CLASSLOADER_TYPE_SIB = "Service Integration Bus";

	public static final String CLASSLOADER_TYPE_WPS_RUNTIME = "Process Server Runtime";

	public static final String CLASSLOADER_TYPE_EMF = "Eclipse Framework";


	static {
		// Every category key must be present before pieClassloaders runs. It seeds one zero
		// counter per key, and checkClassloader adds to clmap.get(key) with no null check.
		classloaderMap.put(CLASSLOADER_TYPE_JAVA_RUNTIME, new ArrayList<String>());
		classloaderMap.put(CLASSLOADER_TYPE_WAS_RUNTIME, new ArrayList<String>());
		classloaderMap.put(CLASSLOADER_TYPE_SIB, new ArrayList<String>());
		classloaderMap.put(CLASSLOADER_TYPE_WPS_RUNTIME, new ArrayList<String>());
		classloaderMap.put(CLASSLOADER_TYPE_EMF, new ArrayList<String>());

		classloaderMap.get(CLASSLOADER_TYPE_JAVA_RUNTIME).add("com.ibm.oti.vm.BootstrapClassLoader");
		
		classloaderMap.get(CLASSLOADER_TYPE_WAS_RUNTIME).add("com.ibm.ws.runtime");
		classloaderMap.get(CLASSLOADER_TYPE_WAS_RUNTIME).add("com.ibm.ws.bootstrap");
		classloaderMap.get(CLASSLOADER_TYPE_WAS_RUNTIME).add("com.ibm.ws.admin.core");
		// This exact name also matches the Eclipse Framework prefix "org.eclipse". Which category
		// gets it depends on the HashMap iteration order in pieClassloaders, because the first
		// matching category wins.
		classloaderMap.get(CLASSLOADER_TYPE_WAS_RUNTIME).add("org.eclipse.core.launcher.Main$StartupClassLoader");
		classloaderMap.get(CLASSLOADER_TYPE_WAS_RUNTIME).add("com.ibm.ws.portletcontainer.internal");
		classloaderMap.get(CLASSLOADER_TYPE_WAS_RUNTIME).add("com.ibm.ws.proxy");
		classloaderMap.get(CLASSLOADER_TYPE_WAS_RUNTIME).add("com.ibm.ws.wccmbase");
		classloaderMap.get(CLASSLOADER_TYPE_WAS_RUNTIME).add("com.ibm.ws.sib.wccm");
		
		classloaderMap.get(CLASSLOADER_TYPE_SIB).add("com.ibm.ws.sib.server");
		
		classloaderMap.get(CLASSLOADER_TYPE_WPS_RUNTIME).add("com.ibm.soacore.runtime");

		// This is the only wildcard entry. checkClassloader strips the ".*" and tests the
		// remaining "org.eclipse" as a prefix.
		classloaderMap.get(CLASSLOADER_TYPE_EMF).add("org.eclipse.*");
		classloaderMap.get(CLASSLOADER_TYPE_EMF).add("com.ibm.ws.emf");
	}	
	
	/**
	 * Each stage appends its QuerySpec to one SectionSpec only when it has something to show.
	 * listener.done runs in finally, so progress is closed even when a stage throws.
	 */
	@Override
	public IResult execute(IProgressListener listener) throws Exception {
		
		SectionSpec result = new SectionSpec("WebSphere Application Server Overview");
		
		// Must equal the number of workedAnotherOne calls below, which is six, so the progress bar
		// reaches its end on a normal run.
		int numTasks = 6;
		listener.beginTask("Interrogating Dump for WAS Information", numTasks);
		
		try {			
			getWASVersionsSection(result, snapshot);
			MATHelper.workedAnotherOne(listener, numTasks);
			
			// Collected separately and attached only if checkHungThreads added a child, so an
			// empty Warnings heading never appears.
			SectionSpec warnings = new SectionSpec("Warnings");
			checkHungThreads(listener, warnings);
			
			if (warnings.getChildren().size() > 0) {
				result.add(warnings);
			}
			
			MATHelper.workedAnotherOne(listener, numTasks);
			
			List<SimpleListItem> list = new ArrayList<SimpleListItem>();
		
			// Null unless exactly one ServerName class has a fullName that splits into at least
			// three parts, so all four server rows appear together or not at all.
			WASServer server = getServerInfo(snapshot);
			if (server != null) {
				list.add(new SimpleListItem("Server Name", server.server));
				list.add(new SimpleListItem("Node", server.node));
				list.add(new SimpleListItem("Cell", server.cell));
				list.add(new SimpleListItem("Full Server Name", server.getFullName()));
			}
			
			TimeZone tz = MATHelper.getSnapshotTimeZone(snapshot);
			if (tz != null) {
				list.add(new SimpleListItem("Time Zone", tz.getID()));
			}
			// A value of zero or below is treated as unknown and produces no row.
			int bitMode = MATHelper.getBitMode(snapshot);
			
			if (bitMode > 0) {
				list.add(new SimpleListItem("Bit Mode", bitMode + " bit"));
			}
			
			
			Calendar startup = MATHelper.getSnapshotApproximateStartupTime(snapshot);
			if (startup != null) {
				list.add(new SimpleListItem("Inferred Startup Time", MATHelper.getSnapshotDateFormat(snapshot).format(startup.getTime())));
			}
			
			EnhancedInstant dumpTime = MATHelper.getSnapshotCreationDate(snapshot);
			if (dumpTime != null) {
				list.add(new SimpleListItem("Approximate Time of the Dump", dumpTime.toString()));
				
				if (startup != null) {
					// Uptime is dump time minus inferred startup time. For example, a startup at
					// 10:00:00 and a dump at 12:30:00 give 9,000,000 ms, which processMilliseconds
					// formats.
					long diff = dumpTime.getTimeInMillis() - startup.getTimeInMillis();
					list.add(new SimpleListItem("Inferred uptime until the dump", MATHelper.processMilliseconds(diff)));
				}
			}
			Long pid = MATHelper.getPID(snapshot);
			if (pid != null) {
				list.add(new SimpleListItem("PID", pid + ""));
			}
			
			//LPAR name, ASID, etc
			IClass[] platimpls = findClasses(snapshot, "com.ibm.ws.management.util.PlatformHelperImpl", false);
			// The Sysplex, LPAR and Type rows are read from the class object itself, and only when
			// exactly one PlatformHelperImpl class exists.
			if (platimpls.length == 1) {
				IClass platimpl = platimpls[0];
				list.add(new SimpleListItem("Sysplex", MATHelper.resolveValueString(platimpl, "sysplexName")));
				list.add(new SimpleListItem("LPAR", MATHelper.resolveValueString(platimpl, "systemName")));
				list.add(new SimpleListItem("Type", MATHelper.resolveValueString(platimpl, "jvmType")));
				
				// ASID and started task rows are nested under the platform check, so they appear
				// only when that helper class was also found.
				IClass[] serverimpls = findClasses(snapshot, "com.ibm.websphere.runtime.ServerName", false);
				if (serverimpls.length == 1) {
					IClass serverimpl = serverimpls[0];
					Integer asid = MATHelper.resolveValueInt(serverimpl, "my_asid");
					if (asid != null) {
						// Shows decimal and hex side by side. For example, an ASID of 300 renders
						// as "300 (0x12c)".
						list.add(new SimpleListItem("ASID", asid + " (0x" + Integer.toHexString(asid) + ")"));
					}
					list.add(new SimpleListItem("Started Task ID", MATHelper.resolveValueString(serverimpl, "my_jsabpref")));
				}
			}		
			
			if (list.size() > 0) {
				result.add(new QuerySpec("Server Information", SimpleListItem.createListResult(list)));
			}
			MATHelper.workedAnotherOne(listener, numTasks);
			
			IResultPie pie = null;
			
			// pie stays null when memory contents are probably missing. The next block uses the
			// same guard, so pie.getSlices() is never reached with a null pie.
			if (! MATHelper.isProbablyMissingMemoryContents(snapshot)) {
				PieFactory wasPie = bakeWASPie(snapshot, listener);
				pie = wasPie.build();
				result.add(new QuerySpec("What is consuming the Java heap? [By Classloader] [Experimental]", pie));
			}
			MATHelper.workedAnotherOne(listener, numTasks);
			
			// These stay zero when the classloader pie is skipped, and bakeAlternativePie then
			// leaves out its Applications and WAS Runtime slices.
			long applications = 0;
			long runtime = 0;
			
			//	Rebuild with a more workable format
			if (! MATHelper.isProbablyMissingMemoryContents(snapshot)) {
				List<SimpleListItem> pielist = new ArrayList<SimpleListItem>();
				List<IResultPie.Slice> slices = new ArrayList<IResultPie.Slice>();
	
				for (IResultPie.Slice slice : pie.getSlices()) {
					slices.add(slice);
					
					// Slice values are doubles, and the cast truncates them to whole bytes.
					long l = (long) slice.getValue();
					if (slice.getLabel().equals("Applications")) {
						applications = l;
					}
					// runtime adds up only the WAS Runtime and Eclipse Framework slices. Java
					// Runtime, Service Integration Bus, Process Server and Unknown are left out of
					// it.
					if (slice.getLabel().equals(CLASSLOADER_TYPE_WAS_RUNTIME)) {
						runtime += l;
					}
					if (slice.getLabel().equals(CLASSLOADER_TYPE_EMF)) {
						runtime += l;
					}
				}
				// Sorts a copy of the slices, leaving the built pie untouched, so the list shows
				// the largest consumer first.
				Collections.sort(slices, new Comparator<IResultPie.Slice>() {
	
					@Override
					public int compare(IResultPie.Slice x, IResultPie.Slice y) {
						// Compares y to x for descending order. For example, values 500, 2000 and
						// 100 come out as 2000, 500, 100.
						return new Double(y.getValue()).compareTo(x.getValue());
					}
				});
				
				for (IResultPie.Slice slice : slices) {
					pielist.add(new SimpleListItem(slice.getLabel(), MATHelper.formatNumberWithBytes((long) slice.getValue())));
				}
	
				if (pielist.size() > 0) {
					// Reuses the pie's title so the same figures also appear as a readable sorted
					// table.
					result.add(new QuerySpec("What is consuming the Java heap? [By Classloader] [Experimental]", SimpleListItem.createListResult(pielist)));
				}
			}
			
			// Built even when memory contents are missing; in that case applications and runtime
			// are both zero.
			PieFactory alternativePie = bakeAlternativePie(snapshot, listener, applications, runtime);
			IResultPie alternativePieResult = alternativePie.build();
			
			result.add(new QuerySpec("What is consuming the Java heap? [Alternative] [Experimental]", alternativePieResult));
			MATHelper.workedAnotherOne(listener, numTasks);
			
			// com.ibm.ws.management.status.AbstractStatusReport
			IObject statusReport = MATHelper.findSingleton(snapshot, "com.ibm.ws.management.status.AbstractStatusReport");
			if (statusReport != null) {
				// "cache.m" resolves the map held inside the status report's cache field.
				IObject cacheObject = (IObject) statusReport.resolveValue("cache.m");
				if (cacheObject != null) {
					//	HashMap of <Application Name>, <State Constant>
					Map<IObject, IObject> map = MATHelper.resolveMap(cacheObject);
					
					if (map.size() > 0) {
						List<SimpleListItem> statusList = new ArrayList<SimpleListItem>();
						for (Map.Entry<IObject, IObject> kv : map.entrySet()) {
							IObject key = kv.getKey();
							IObject val = kv.getValue();
							
							String state = MATHelper.getStringObjectValue(val);
							
							// Only the five j2ee.state constants get named labels; a null value or
							// any other string shows as "Unknown".
							if (state == null) {
								state = "Unknown";
							} else if (state.equals("j2ee.state.starting")) {
								state = "Starting";
							} else if (state.equals("j2ee.state.running")) {
								state = "Running";
							} else if (state.equals("j2ee.state.stopping")) {
								state = "Stopping";
							} else if (state.equals("j2ee.state.stopped")) {
								state = "Stopped";
							} else if (state.equals("j2ee.state.failed")) {
								state = "Failed";
							} else {
								state = "Unknown";
							}
							
							statusList.add(new SimpleListItem(MATHelper.getStringObjectValue(key), state));
						}
						
						result.add(new QuerySpec("Application Status", SimpleListItem.createListResult(statusList)));						
					}
				}
			}
			MATHelper.workedAnotherOne(listener, numTasks);
			
		} finally {
			listener.done();
		}
		
		return result;
	}
	
	
	/**
	 * Adds nothing when no hung threads are found. If building the detailed table throws
	 * SnapshotException, a plain count of the hung threads is shown instead.
	 */
	private void checkHungThreads(IProgressListener listener,
			SectionSpec warnings) throws SnapshotException {
		int[] hungThreadObjectIds = HungThreads.getHungThreadIds(snapshot);
		if (hungThreadObjectIds.length > 0) {
			try {
				warnings.add(new QuerySpec("Hung Threads", HungThreads.getHungThreadsResult(snapshot, listener, hungThreadObjectIds)));
			} catch (SnapshotException s) {
				warnings.add(new QuerySpec("Hung Threads", new TextResult(hungThreadObjectIds.length + " hung threads detected.", true)));
			}

		}
	}


	/**
	 * Starts from the used heap size, removes everything pieClassloaders attributed, and shows the
	 * positive remainder as "Unknown". For example, 1000 MB used with 900 MB attributed gives a
	 * 100 MB Unknown slice.
	 */
	public static PieFactory bakeWASPie(ISnapshot snapshot, IProgressListener listener) throws SnapshotException {
		long total = snapshot.getSnapshotInfo().getUsedHeapSize();
		
		PieFactory pie = new PieFactory(snapshot, total);
		
		total -= pieClassloaders(snapshot, pie, listener);
		
		if (total > 0) {
			pie.addSlice(-1, "Unknown", 0, total);
		}
		
		return pie;
	}


	/**
	 * Adds one slice for the combined retained size of every HTTP session object and returns that
	 * size so a caller can subtract it from a total.
	 */
	public static long pieSessions(ISnapshot snapshot, IProgressListener listener, PieFactory pie) throws SnapshotException {
		long size = 0;
		int totalSessionsCount = 0;
		
		int[] sessions = WASHttpSessions.getSessions(snapshot);
		
		totalSessionsCount += sessions.length;
		size += MATHelper.getCustomizedRetainedSetSize(snapshot, listener, sessions);
		
		pie.addSlice(-1, "HTTP Sessions (" + totalSessionsCount + " sessions)", 0, size);		
		
		return size;
	}


	/**
	 * Works in two passes. The first pass charges each direct child of the dominator tree's root
	 * to a classloader, and the second classifies each loader and adds its total to a category.
	 * Returns the sum of all slices added here, which bakeWASPie subtracts from the used heap.
	 */
	protected static long pieClassloaders(
			ISnapshot snapshot, PieFactory pie, IProgressListener listener)
			throws SnapshotException {
		
		
		long applicationsSize = 0;
		long added = 0;

		Map<String, Long> clmap = new HashMap<String, Long>();
		for (String key : classloaderMap.keySet()) {
			clmap.put(key, 0L);
		}
		
		// In Memory Analyzer, -1 stands for the dominator tree's virtual root, so these are the
		// objects with no dominator other than the GC roots.
		int[] dominatedIds = snapshot.getImmediateDominatedIds(-1);
	
		HashMapIntObject<Node> classloaderDominators = new HashMapIntObject<Node>();
		
		for (int dominatedId : dominatedIds) {
			int classloaderId = -1;
			if (snapshot.isClass(dominatedId)) {
				IClass cl = (IClass) snapshot.getObject(dominatedId);
				// A class object is charged to the loader that defined it, a loader to itself, and
				// any other object to the loader of its class.
				classloaderId = cl.getClassLoaderId();
			} else if (snapshot.isClassLoader(dominatedId)) {
				classloaderId = dominatedId;
			} else {
				classloaderId = snapshot.getClassOf(dominatedId).getClassLoaderId();
			}
			
			Node node = classloaderDominators.get(classloaderId);
			
			if (node == null) {
				node = new Node(classloaderId, true);
				classloaderDominators.put(classloaderId, node);
			}
			
			// Retained sizes of different root children are summed per loader in one Node keyed by
			// loader id.
			node.retainedHeap += snapshot.getRetainedHeapSize(dominatedId);
		}
		
		
		boolean found;
		StringBuilder sb = new StringBuilder();
		sb.append("Unknown classloaders: ");
		
		found = false;
		
		for (Object nodeObject : classloaderDominators.getAllValues()) {
			Node node = (Node) nodeObject;
			
			IObject obj = snapshot.getObject(node.objectId);
			
			String classloaderName = MATHelper.getClassName(obj);
			// May be null; both name checks in checkClassloader allow for that.
			String dclname = MATHelper.resolveValueString(obj, "manager.data.symbolicName");
		
			// This check comes before any name matching, so the zero-address loader always goes to
			// the Java Runtime category.
			if (obj.getObjectAddress() == 0) {
				//	An object address of 0x0 generally corresponds to the
				//	bootstrap classloader
				
				clmap.put(CLASSLOADER_TYPE_JAVA_RUNTIME, clmap.get(CLASSLOADER_TYPE_JAVA_RUNTIME) + node.retainedHeap);
			} else if
				("com.ibm.ws.classloader.CompoundClassLoader".equals(classloaderName) ||
				"com.ibm.ws.jsp.webcontainerext.JSPExtensionClassLoader".equals(classloaderName) ||
				"com.ibm.ws.classloader.JarClassLoader".equals(classloaderName)) {
				
				// These three loader classes are matched here rather than through classloaderMap,
				// and their heap goes to the separate "Applications" total.
				applicationsSize += node.retainedHeap;
			} else {
				boolean foundInMaps = false;
				
				for (Map.Entry<String, List<String>> kv : classloaderMap.entrySet()) {
					boolean foundCl = checkClassloader(clmap, sb, node, classloaderName, dclname, kv);
					
					// found becomes true once any loader matches a category. The warning listing
					// unmatched loaders is raised only in that case.
					found = found || foundCl;
					
					if (foundCl) {
						foundInMaps = true;
						break;
					}
				}
				
				// An unmatched loader's heap is added to no slice here, so bakeWASPie ends up
				// counting it in its Unknown remainder.
				if (!foundInMaps) {
					sb.append(classloaderName);
					
					if (dclname != null) {
						sb.append(" (");
						sb.append(dclname);
						sb.append(')');
					}
					
					// Each unmatched name is followed by ", ", so the warning text ends with a
					// trailing separator.
					sb.append(", ");	
				}
			}								
		}
		
		if (found) {
			MATHelper.raiseWarning(sb.toString());
		}
		
		// The Applications slice is always added, even at zero; category slices are added only
		// when their total is positive.
		pie.addSlice(-1, "Applications", 0, applicationsSize);
		added += applicationsSize;
		
		for (Map.Entry<String, Long> kv : clmap.entrySet()) {			
			if (kv.getValue() > 0) {
				pie.addSlice(-1, kv.getKey(), 0, kv.getValue());
				added += kv.getValue();				
			}
		}
		
		return added;
	}


	/**
	 * Tests one category's entries in list order, adds the node's retained heap to that category
	 * on the first match, and returns true. A null name never matches, because String.equals(null)
	 * is false and the prefix test checks for null first. For example, a dclname of
	 * "com.ibm.ws.runtime" equals a WAS Runtime entry and is charged there.
	 */
	private static boolean checkClassloader(
			Map<String, Long> clmap, StringBuilder sb, Node node,
			String classloaderName, String dclname,
			Map.Entry<String, List<String>> kv) {
		for (String mapval : kv.getValue()) {			
			if (mapval.endsWith(".*")) {
				// Strips the two-character ".*" suffix, so "org.eclipse.*" becomes the prefix
				// "org.eclipse".
				mapval = mapval.substring(0, mapval.length() - 2);
			
				if ((classloaderName != null && classloaderName.startsWith(mapval)) || 
						(dclname != null && dclname.startsWith(mapval))) {
					
					clmap.put(kv.getKey(), clmap.get(kv.getKey()) + node.retainedHeap);
					return true;
				} else {
					continue;
				}
			} else {
				if (mapval.equals(classloaderName) || mapval.equals(dclname)) {
					clmap.put(kv.getKey(), clmap.get(kv.getKey()) + node.retainedHeap);
					return true;
				} else {
					continue;
				}
			}
		}
		
		return false;
	}
	
	
	/**
	 * Charges each named component the retained set of its matching classes and all their
	 * instances, then adds security cache, statement cache, Applications and remaining WAS Runtime
	 * slices. Whatever positive amount of the used heap is left becomes "Unknown". Each retained
	 * set is computed on its own, so the remainder can fall to zero or below, and then no Unknown
	 * slice is added.
	 */
	public static PieFactory bakeAlternativePie(ISnapshot snapshot, IProgressListener listener, long applications, long runtime) throws SnapshotException {
		long total = snapshot.getSnapshotInfo().getUsedHeapSize();
		PieFactory pie = new PieFactory(snapshot, total);
		
		Map<String, String> patterns = new HashMap<String, String>();
		
		patterns.put("Dynacache", "com\\.ibm\\.ws\\.cache\\..*");
		patterns.put("3rd Party (Oracle)", "oracle\\..*");
		patterns.put("Portal Runtime", "com\\.ibm\\.wps\\..*");
		// The "\\$" escapes the inner-class separator so the regex matches it literally.
		patterns.put("Threads", "com\\.ibm\\.ws\\.util\\.ThreadPool\\$Worker");
		
		//HTTP Sessions
		int[] sessions = WASHttpSessions.getSessions(snapshot);
		// The label carries the session count, for example "HTTP Sessions (42)". That is why the
		// check below uses startsWith.
		patterns.put("HTTP Sessions (" + sessions.length + ")", "com\\.ibm\\.ws\\.webcontainer\\.httpsession\\.MemorySessionContext");
		
		for (Map.Entry<String, String> kv : patterns.entrySet()) {
			// Passing true also includes subclasses of each matching class.
			Collection<IClass> classes = snapshot.getClassesByName(Pattern.compile(kv.getValue()), true);
			
			ArrayInt objs = new ArrayInt();
			
			if (classes != null) {				
				for (IClass clazz : classes) {
					objs.add(clazz.getObjectId());
					// Both the class object and every instance go into the set, so static data
					// held by the class is also charged to the slice.
					objs.addAll(clazz.getObjectIds());
				}
			}
			
			long add = getRetainedSetSize(snapshot, listener, objs.toArray());
			pie.addSlice(-1, kv.getKey(), 0, add);
			
			total -= add;
			
			// Sessions, Dynacache and Threads are taken out of runtime, so the WAS Runtime slice
			// shows only what remains of it. For example, 800 runtime minus 300, 200 and 100
			// leaves 200.
			if (kv.getKey().startsWith("HTTP Sessions")) {
				runtime -= add;
			} else if (kv.getKey().startsWith("Dynacache")) {
				runtime -= add;
			} else if (kv.getKey().startsWith("Threads")) {
				runtime -= add;
			}
		}
		
		SecurityStatistics securityStats = WASSecurity.getSecurityStatistics(snapshot);
		
		// Always added, even when the auth cache holds nothing.
		pie.addSlice(-1, "Security AuthCache (" + securityStats.authCacheEntries + " entries)", 0, securityStats.authCacheHeap);
		total -= securityStats.authCacheHeap;
		
		int[] statementCacheObjects = CachedStatements.getStatementCacheObjects(snapshot, listener);
		long statementCacheObjetsMinRetainedSize = getRetainedSetSize(snapshot, listener, statementCacheObjects);
		
		pie.addSlice(-1, "Statement Cache (" + statementCacheObjects.length + " entries)", 0, statementCacheObjetsMinRetainedSize);
		total -= statementCacheObjetsMinRetainedSize;
		
		
		if (applications > 0) {
			pie.addSlice(-1, "Applications", 0, applications);
			total -= applications;
		}
		
		// Skipped when the subtractions above brought runtime to zero or below.
		if (runtime > 0) {
			pie.addSlice(-1, CLASSLOADER_TYPE_WAS_RUNTIME, 0, runtime);
			total -= runtime;			
		}
		
		if (total > 0) {
			pie.addSlice(-1, "Unknown", 0, total);
		}
		
		return pie;
	}


	/**
	 * Takes the retained set of the whole group at once, so an object kept alive by several
	 * members counts once. It then sums shallow sizes through the histogram's used heap size.
	 */
	private static long getRetainedSetSize(ISnapshot snapshot,
			IProgressListener listener, int[] objs) throws SnapshotException {
		int[] retainedSet = snapshot.getRetainedSet(objs, listener);
		
		Histogram histogram = snapshot.getHistogram(retainedSet, listener);
		long add = histogram.getUsedHeapSize();
		return add;
	}
	
	
	/**
	 * Returns 0 when no product reports itself as the main application server. If several do, the
	 * last one in getWASProducts order wins.
	 */
	public static float getWASMajorVersion(ISnapshot snapshot) throws SnapshotException {
		float result = 0;

		List<WASProduct> products = getWASProducts(snapshot);
		
		for (WASProduct product : products) {
			if (product.isMainWebSphereApplicationServer()) {
				result = product.getMajorVersion();
			}
		}
		
		return result;
	}	
	
	
	/**
	 * With no products, adds the missing-memory warning when contents are probably missing, and
	 * otherwise a not-a-WAS-dump warning. Products are listed with six columns.
	 */
	public static void getWASVersionsSection(SectionSpec result, ISnapshot snapshot) throws SnapshotException {
		List<WASProduct> products = getWASProducts(snapshot);
		
		if (products.size() == 0) {
			if (MATHelper.isProbablyMissingMemoryContents(snapshot)) {
				result.add(MATHelper.getPHDWarningSpec());
			} else {
				result.add(new QuerySpec("Warning", new TextResult("This does not appear to be a WebSphere Application Server dump.", true)));
			}
		} else {
			result.add(new QuerySpec("Running Products", new ListResultWithContext<WASProduct>(WASProduct.class, products, new String[] { "object", "name", "version", "buildDate", "buildLevel", "installDirectory" })));
		}
		
		return;
	}	
	
	

	/**
	 * The probes run independently and append in this order, which sets the list order shown in
	 * the report and used by getWASMajorVersion.
	 */
	public static List<WASProduct> getWASProducts(ISnapshot snapshot) throws SnapshotException {
		List<WASProduct> result = new ArrayList<WASProduct>();
		
		processWASLessThan8(snapshot, result);
		processWAS8(snapshot, result);
		processPortal(snapshot, result);
		processLiberty(snapshot, result);
		
		return result;
	}
	
	/**
	 * Creates one product per ProductServiceImpl instance that has an iProperties object, filling
	 * it from that properties map's product, version, ProfileDirectory and buildnumber keys.
	 */
	private static void processPortal(ISnapshot snapshot, List<WASProduct> result) throws SnapshotException {
		
		for (int productId: findObjects(snapshot, "com.ibm.wps.services.product.ProductServiceImpl"))
		{
			IObject wpsProduct = snapshot.getObject(productId);
    		IObject props = (IObject)wpsProduct.resolveValue("iProperties");
    		if (props != null)
    		{
    			final WASProduct wps = new WASProduct();
    			wps.objectId = wpsProduct.getObjectId();
    			result.add(wps);
    			
    			Map<String, String> map = MATHelper.resolveProperties(props);
    			
	    		wps.name = map.get("product");
	        	wps.version = map.get("version");
	        	wps.installDirectory = map.get("ProfileDirectory");
	        	wps.buildLevel = map.get("buildnumber");
    		}
		}
		
		
	}
	/**
	 * Each WASDirectory object supplies the install directory shared by all the product instances
	 * it references.
	 */
	private static void processWAS8(ISnapshot snapshot, List<WASProduct> result) throws SnapshotException {

		
		for (int productId: findObjects(snapshot, CLAZZ_WAS_PRODUCT_V8))
		{
			IObject dir = snapshot.getObject(productId);

			String installDirectory = MATHelper.resolveValueString(dir, "m_sWasLocation");

			IObject instances = (IObject)dir.resolveValue("m_wpiWASProductInstances");

			if (instances != null)
			{
				for (int instance: snapshot.getOutboundReferentIds(instances.getObjectId()))
				{
					// don't care about the class template
					if (!snapshot.isClass(instance)) 
					{
						IObject pinfo = snapshot.getObject(instance);
						final WASProduct product = new WASProduct();
						product.installDirectory = installDirectory;
						product.name = MATHelper.resolveValueString(pinfo, "m_sName");
						product.version = MATHelper.resolveValueString(pinfo, "m_sVersion");
						product.buildDate = MATHelper.resolveValueString(pinfo, "m_sBuildDate");
						product.buildLevel = MATHelper.resolveValueString(pinfo, "m_sBuildLevel");
						product.objectId = instance;
						result.add(product);
						
						// Run after the fields are set, because it reads product.version and may
						// append to it.
						handleExtendedProductInformation(snapshot, product);
					}
				}
				
			}
		}
		
		
	}

	/**
	 * Only BootstrapConfig objects whose initProps contain websphere.product.info yield a product.
	 * These products get no version or build fields.
	 */
	private static void processLiberty(ISnapshot snapshot, List<WASProduct> result) throws SnapshotException {
		for (int configId: findObjects(snapshot, "com.ibm.ws.kernel.boot.BootstrapConfig"))
		{
			IObject config = snapshot.getObject(configId);
			Object initPropsObj = config.resolveValue("initProps");
			if (initPropsObj != null)
			{
    			Map<String, IObject> initProps = MATHelper.resolveMapWithStringKeys((IObject)initPropsObj);
    			if (initProps != null) {
	    			if (initProps.get("websphere.product.info") != null)
	    			{
		    			final WASProduct product = new WASProduct();
		    			product.installDirectory = MATHelper.getStringObjectValue(initProps.get("wlp.install.dir"));
		    			product.name = MATHelper.getStringObjectValue(initProps.get("websphere.product.info"));
		    			product.objectId = configId;
		    			result.add(product);
	    			}
    			}
			}
		}
	}

	/**
	 * resolveMapArray exposes the entries behind the products map, and an entry becomes a product
	 * only when both its name and buildInfo resolve.
	 */
	private static void processWASLessThan8(ISnapshot snapshot,	List<WASProduct> result) throws SnapshotException {
		for (int productId: findObjects(snapshot, CLAZZ_WAS_PRODUCT))
    	{
    		IObject productObject = snapshot.getObject(productId);
    		IObject productsObjs = MATHelper.resolveIObject(productObject, "products");
    		if (productsObjs != null)
    		{
    			Object productsArray = MATHelper.resolveMapArray(productsObjs);
    			if (productsArray != null && productsArray instanceof IObjectArray)
    			{
	    			for (NamedReference ref: ((IObjectArray)productsArray).getOutboundReferences())
	    			{
	    				IObject wasProduct = ref.getObject();
	    				if (wasProduct != null)
	    				{
	    					IObject name = MATHelper.resolveIObject(wasProduct, "name");
	    					IObject buildInfo = MATHelper.resolveIObject(wasProduct, "buildInfo");
	    					if (name != null && buildInfo != null)
	    					{
				    			final WASProduct product = new WASProduct();
				    			product.name = MATHelper.getStringObjectValue(name);
				    			product.version = MATHelper.resolveValueString(wasProduct, "version");
				    			product.installDirectory = MATHelper.resolveValueString(productObject, "productDirName");
				    			product.buildDate = MATHelper.resolveValueString(buildInfo, "date");
				    			product.buildLevel = MATHelper.resolveValueString(buildInfo, "level");
				    			// Uses the entry's own id rather than the WASProduct holder's, so
				    			// each row points at its own product object.
				    			product.objectId = wasProduct.getObjectId();
				    			result.add(product);
				    			
				    			handleExtendedProductInformation(snapshot, product);
	    					}
	    				}
	    			}
    			}
    		}
    	}
	}
	
	/**
	 * For eXtreme Scale products, scans the RuntimeInfo class's references for strings that start
	 * with "v" and end with ")". It appends the text before the "(" to the version, dropping the
	 * one character just before it. For example, with version "7.0" and string "v1.2 (abc)", the
	 * '(' is at index 5, so "v1.2" is kept and the version becomes "7.0 (v1.2)".
	 */
	private static void handleExtendedProductInformation(ISnapshot snapshot,
			WASProduct product) throws SnapshotException {
		if (product.isExtremeScale()) {
			IClass[] xsRuntimeInfos = BasePlugin.findClasses(snapshot, CLASS_EXTREME_SCALE_RUNTIME_INFO, true);
			if (xsRuntimeInfos.length == 1) {
				IClass xsRuntimeInfo = xsRuntimeInfos[0];
				for (NamedReference xsReference : xsRuntimeInfo.getOutboundReferences()) {
					IObject refObj = xsReference.getObject();
					String versionString = MATHelper.getStringObjectValue(refObj, true);
					if (versionString != null && versionString.startsWith("v") && versionString.endsWith(")")) {
						versionString = versionString.substring(0, versionString.indexOf('(')-1);
						String version = product.version;
						product.version = version + " (" + versionString + ")";
					}
				}				
			}
		}		
	}	
	
	
	
	/**
	 * Splits the static fullName with WASServer.SEPARATOR_PATTERN; the first three parts become
	 * cell, node and server, and any further parts are ignored. Fewer than three parts, a missing
	 * fullName, or anything other than one ServerName class gives null.
	 */
	public static WASServer getServerInfo(ISnapshot snapshot) throws SnapshotException{
		WASServer result = null;
		
		IClass[] classes = findClasses(snapshot, CLAZZ_SERVER_NAME, false);
		if (classes.length == 1)
		{
			IClass clz = classes[0];
			String fullName = MATHelper.resolveValueString(clz, "fullName");
			if (fullName != null)
			{
				String[] pieces = WASServer.SEPARATOR_PATTERN.split(fullName);
				if (pieces.length > 2)
				{
					result = new WASServer();
					result.objectId = clz.getObjectId();
					result.cell = pieces[0];
					result.node = pieces[1];
					result.server = pieces[2];
				}
			}
		}


		return result;
	}
}
