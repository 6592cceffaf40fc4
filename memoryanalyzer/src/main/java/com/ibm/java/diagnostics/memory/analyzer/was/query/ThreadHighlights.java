/*
 * Builds a "Thread Highlights" result for a heap snapshot by scanning each chosen thread's stack
 * frames for known WebSphere JDBC, web container and SOAP calls. Each match becomes a labelled
 * node that points at a local object found in that frame. `execute` picks the thread ids, builds
 * one node list per thread and stores it in `highlights`, then returns a `ThreadHighlightsTree`
 * rooted at those threads. The tree's `prepare` reads `highlights` for first-level rows, so
 * `execute` must have filled the map before the tree is expanded.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.Node;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.OutgoingReferencesTree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.collect.SetInt;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.IStackFrame;
import org.eclipse.mat.snapshot.model.IThreadStack;
import org.eclipse.mat.snapshot.query.IHeapObjectArgument;
import org.eclipse.mat.snapshot.registry.ClassSpecificNameResolverRegistry;
import org.eclipse.mat.util.IProgressListener;

@Name("Thread Highlights")
@Category("IBM Extensions/WebSphere Application Server")
@Help("List potentially interesting highlights about threads (doesn't work with PHDs).\n\n")
@CommandName("supplement_thread_highlights")
public class ThreadHighlights extends BasePlugin {

	@Argument
	public ISnapshot snapshot;

	@Argument(isMandatory = false)
	public IHeapObjectArgument threads;

	// marks an explicit highlight node; its child (int) is the object the
	// highlight refers to
	private static final int INDEX_KEYVALUECHILD = -2;

	/**
	 * Set at the start of `execute`; when false, each thread gets only one advisory node and its
	 * stack is not read.
	 */
	private boolean hasMemoryContents;
	/**
	 * Keyed by thread object id, with one entry put for every id in `threadIds`; read by
	 * `ThreadHighlightsTree.prepare` when a first-level thread row is expanded.
	 */
	private Map<Integer, List<Node>> highlights = new HashMap<Integer, List<Node>>();

	public IResult execute(IProgressListener listener) throws Exception {
		this.hasMemoryContents = !MATHelper.isProbablyMissingMemoryContents(snapshot);

		int[] threadIds = null;
		if (threads != null) {
			// Requested ids are collected in a set, so duplicates collapse, and any object that is
			// not a `java.lang.Thread` instance is dropped with a warning rather than failing the
			// query.
			SetInt potentialThreadIds = new SetInt();
			for (int id : threads.getIds(listener)) {
				IObject potentialThread = snapshot.getObject(id);
				if (MATHelper.isInstanceof(potentialThread, "java.lang.Thread")) {
					potentialThreadIds.add(id);
				} else {
					MATHelper.raiseWarning("Thread Highlights was requested with a non-thread object @ "
							+ MATHelper.toHex(potentialThread));
				}
			}
			threadIds = potentialThreadIds.toArray();
		} else {
			// With no `threads` argument, the roots are the ids `findObjects` returns for the
			// class name `java.lang.Thread`.
			threadIds = findObjects(snapshot, "java.lang.Thread");
		}
		listener.beginTask("Searching for highlights in " + threadIds.length + " threads", threadIds.length);

		try {

			for (int threadId : threadIds) {
				List<Node> result = new ArrayList<Node>();

				IObject thread = snapshot.getObject(threadId);
				if (hasMemoryContents) {

					try {
						// initialise the class info cache
						ClassSpecificNameResolverRegistry.resolve(thread);

						IThreadStack stack = snapshot.getThreadStack(threadId);
						if (stack != null) {

							// `state` 0 means no prepared-statement execute frame seen yet; 1
							// means one was found and the first later frame outside
							// `com.ibm.ws.rsadapter.jdbc` is awaited; 2 stops the SQL check. For
							// frames [execute, rsadapter.jdbc.X, com.app.Dao.load], state goes 0→1
							// at execute, stays 1 at X, and becomes 2 at Dao, whose text is
							// appended to the label.
							int state = 0;
							IStackFrame[] frames = stack.getStackFrames();
							ThreadHighlightsExplicitNode sqlQuery = null;

							if (frames != null) {
								for (IStackFrame frame : frames) {
									String method = frame.getText();

									if (method != null) {
										// if we find a symptom (e.g. a given
										// SQL
										// query), and no related cause, then
										// check for
										// a cause

										if (state == 0
												&& method
														.startsWith("at com.ibm.ws.rsadapter.jdbc.WSJdbcPreparedStatement.execute")) {
											// The Jcc statement class is tried before the Jdbc
											// one. Matching is by substring of the local's class
											// name.
											IObject localObj = findFirstLocal(
													"com.ibm.ws.rsadapter.jdbc.WSJccPreparedStatement", frame);
											if (localObj == null)
												localObj = findFirstLocal(
														"com.ibm.ws.rsadapter.jdbc.WSJdbcPreparedStatement", frame);
											if (localObj != null) {
												String sql = MATHelper.resolveValueString(localObj, "sql");
												if (sql != null && sql.length() > 0) {
													sqlQuery = addResult(snapshot, result, "Executing SQL query",
															localObj);
												}
												// `state` advances even when the `sql` field is
												// empty; then `sqlQuery` stays null, no SQL node
												// exists, and the caller frame is not appended.
												state = 1;
											}
										} else if (state == 1
												&& !method.startsWith("at com.ibm.ws.rsadapter.jdbc")) {
											// add the stack frame
											if (sqlQuery != null) {
												String label = sqlQuery.label;
												sqlQuery.label = label + " (" + method + ")";
											}
											state = 2;
										}
									}

									// These HTTP checks run on every frame regardless of `state`,
									// so each matching frame adds its own nodes.
									if (method != null
											&& method.startsWith("at com.ibm.ws.webcontainer.WebContainer.handleRequest(")) {
										IObject WCCRequestImpl = findFirstLocal(
												"com.ibm.ws.webcontainer.channel.WCCRequestImpl", frame);
										if (WCCRequestImpl != null) {

											IObject HttpInboundServiceContextImpl = (IObject) WCCRequestImpl
													.resolveValue("isc");
											if (HttpInboundServiceContextImpl != null) {

												Integer localPort = MATHelper
														.resolveValueInt(HttpInboundServiceContextImpl, "myLocalPort");
												Integer remotePort = MATHelper.resolveValueInt(
														HttpInboundServiceContextImpl, "myRemotePort");
												String remoteAddr = MATHelper.resolve(HttpInboundServiceContextImpl,
														"myRemoteAddr");
												String localAddr = MATHelper.resolve(HttpInboundServiceContextImpl,
														"myLocalAddr");

												// add the HTTP channel as a
												// child
												if (localPort != null && remotePort != null
														&& !MATHelper.isEmpty(remoteAddr)
														&& !MATHelper.isEmpty(localAddr)) {
													addResult(snapshot, result,
															"Processing from " + remoteAddr + ":" + remotePort
																	+ " to " + localAddr + ":" + localPort,
															HttpInboundServiceContextImpl);
												}
											}
											addResult(snapshot, result,
													"Processing incoming HTTP request: "
															+ WCCRequestImpl.getClassSpecificName(),
													WCCRequestImpl);
										}
									}
									if (method != null
											&& method.startsWith("at org.apache.soap.util.net.HTTPUtils.buildSocket(")) {
										IObject obj = findFirstLocal("java.net.URL", frame);
										if (obj != null) {
											addResult(snapshot, result,
													"Executing outgoing HTTP request: " + obj.getClassSpecificName(),
													obj);
										}
									}

								}
							}
						}

					} catch (Throwable se) {
						// Any failure while reading the stack keeps the nodes found so far, adds
						// an error node pointing at the thread, and then passes the throwable to
						// `MATHelper.raiseException`.
						addResult(snapshot, result,
								"Error searching thread " + MATHelper.toHex(thread) + ": " + se.getLocalizedMessage(),
								thread);
						MATHelper.raiseException(se, ThreadHighlights.class.getCanonicalName());
					}

					// Guarantees a thread with memory contents never shows an empty list.
					if (result.size() == 0) {
						addResult(snapshot, result, "No highlights found", thread);
					}
				} else {
					addResult(snapshot,
							result,
							"You must use a different dump type (e.g. system dump, HPROF, etc.). This is a dump without memory contents (e.g. PHD, etc,).",
							thread);
				}
				// Nodes are shown in the reverse of the order they were found while walking the
				// frames.
				Collections.reverse(result);
				highlights.put(threadId, result);
			}
			// Progress is reported once, for all threads together, after the loop.
			MATHelper.workedAnotherOne(listener, threadIds.length);

		} finally {
			listener.done();
		}

		return new ThreadHighlightsTree(snapshot, threadIds, listener);
	}

	/**
	 * The node's own id is the `INDEX_KEYVALUECHILD` sentinel so that `prepare` can recognise it.
	 * The real object id is kept in `child`, and the row shows that object's shallow and retained
	 * sizes.
	 */
	private ThreadHighlightsExplicitNode addResult(ISnapshot snapshot, List<Node> result, String title, IObject obj)
			throws SnapshotException {
		ThreadHighlightsExplicitNode node = new ThreadHighlightsExplicitNode(INDEX_KEYVALUECHILD, false);
		node.label = title;
		node.shallowHeap = snapshot.getHeapSize(obj.getObjectId());
		node.retainedHeap = snapshot.getRetainedHeapSize(obj.getObjectId());
		node.child = obj.getObjectId();
		result.add(node);
		return node;
	}

	/**
	 * Returns the first local in the frame whose class name contains `className`, or null. Because
	 * this is a substring test, "java.net.URL" also matches a local of class
	 * java.net.URLConnection.
	 */
	private IObject findFirstLocal(String className, IStackFrame frame) throws SnapshotException {
		for (int localId : frame.getLocalObjectsIds()) {
			IObject localObj = snapshot.getObject(localId);
			String cl = MATHelper.getClassName(localObj);
			if (cl.contains(className))
				return localObj;
		}
		return null;
	}

	public class ThreadHighlightsTree extends OutgoingReferencesTree {
		public ThreadHighlightsTree(ISnapshot snapshot, int[] roots, IProgressListener listener)
				throws SnapshotException {
			super(snapshot, roots, listener);
		}

		@Override
		protected Node createNode(int objectId, boolean firstLevel) {
			return new ThreadHighlightsNode(objectId, firstLevel);
		}

		/**
		 * There are three cases. A thread root lists its prepared highlights; a highlight node
		 * yields the one object it refers to; every other node falls back to ordinary outgoing
		 * references.
		 */
		@Override
		protected List<Node> prepare(ISnapshot snapshot, Node parentNode, IProgressListener listener, boolean firstLevel)
				throws SnapshotException {
			// for the first level only, add the pre-prepared highlights
			if (parentNode.firstLevel) {
				return highlights.get(parentNode.objectId);
			} else if (parentNode.objectId == INDEX_KEYVALUECHILD) {
				ThreadHighlightsExplicitNode wsnec = (ThreadHighlightsExplicitNode) parentNode;
				// The referenced object is created as a non-first-level node with a real id, so
				// expanding it further reaches `super.prepare`.
				Node n = createNode(wsnec.child, false);
				List<Node> result = new ArrayList<Node>();
				result.add(n);
				return result;
			}

			return super.prepare(snapshot, parentNode, listener, firstLevel);

		}
	}

	private class ThreadHighlightsNode extends Node {

		public ThreadHighlightsNode(int objectId, boolean firstLevel) {
			super(objectId, firstLevel);
		}

	}

	/**
	 * Carries the referenced object's id in `child`, because its inherited object id holds the
	 * `INDEX_KEYVALUECHILD` sentinel.
	 */
	private class ThreadHighlightsExplicitNode extends ThreadHighlightsNode {
		public int child;

		public ThreadHighlightsExplicitNode(int objectId, boolean firstLevel) {
			super(objectId, firstLevel);
		}
	}
}
