/*
 * Scans every java.lang.Thread in the snapshot and keeps those whose resolved name contains
 * filterThreadNames, or all of them when the filter or the name is null. It walks each kept
 * thread's stack frames in array order. A frame in AbstractAsyncFuture.waitForCompletion starts a
 * row pairing the thread name with the channel name of the first AsyncFuture local. Later
 * AioSocketIOChannel read or write frames prefix that row, and an HTTP synchWrite or
 * readSingleBlock frame appends the request method and URI. Rows are returned as a list result,
 * with progress reported once per thread.
 */
package com.ibm.java.diagnostics.memory.analyzer.internal.was.query;

import com.ibm.java.diagnostics.memory.analyzer.util.SimpleListItem;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.IPrimitiveArray;
import org.eclipse.mat.snapshot.model.IStackFrame;
import org.eclipse.mat.snapshot.model.IThreadStack;
import org.eclipse.mat.snapshot.registry.ClassSpecificNameResolverRegistry;
import org.eclipse.mat.util.IProgressListener;

@Name("Wait For Completion Information")
@CommandName("wait_for_completion_info")
@Category("IBM Extensions/Internal/WebSphere Application Server")
@Help("Provide statistics on threads that are in com.ibm.io.async.AbstractAsyncFuture.waitForCompletion\n\n")
public class WaitForCompletionInfo extends BasePlugin {
	
	/**
	 * Substring filter on thread names; null keeps every thread.
	 */
	public String filterThreadNames;
	
	@Override
	public IResult execute(final IProgressListener listener) throws Exception {
		try {
			List<SimpleListItem> list = new ArrayList<SimpleListItem>();
			int[] threadIds = findObjects(snapshot, "java.lang.Thread");
			int numTasks = threadIds.length;
			listener.beginTask("Find All Threads", numTasks);
			for (int threadId : threadIds) {
				IObject thread = snapshot.getObject(threadId);
				String threadName = ClassSpecificNameResolverRegistry
						.resolve(thread);
				if (filterThreadNames == null || threadName == null
						|| threadName.contains(filterThreadNames)) {
					IThreadStack stack = snapshot.getThreadStack(threadId);
					// Holds the row made from the latest waitForCompletion frame, so later frames
					// of the same stack can decorate it. It is reset for each thread, so a row is
					// never changed by another thread's frames.
					SimpleListItem lastItem = null;
					if (stack != null ) {
						IStackFrame[] frames = stack.getStackFrames();
						if (frames != null) {
							for (IStackFrame frame : frames) {
								String method = frame.getText();
								if (method != null) {
									if (method.startsWith("at com.ibm.io.async.AbstractAsyncFuture.waitForCompletion")) {
										IObject localObj = findFirstLocal("com.ibm.io.async.AsyncFuture", frame);
										if (localObj != null) {
											IObject channel = (IObject) localObj.resolveValue("channel");
											String resolvedChannel = channel.getClassSpecificName();
											if (resolvedChannel != null) {
												// Removes every occurrence of "null:" from the
												// channel name before it is shown.
												resolvedChannel = resolvedChannel.replace("null:", "");
												lastItem = new SimpleListItem(threadName, resolvedChannel);
												list.add(lastItem);
											}
										}
									} else if (method.contains("AioSocketIOChannel.readAIO") && lastItem != null) {
										// The prefix is added again for each matching frame, so a
										// value "chan" becomes "Read: chan", and two read frames
										// give "Read: Read: chan".
										lastItem.value = "Read: " + lastItem.value;
									} else if (method.contains("AioSocketIOChannel.writeAIO") && lastItem != null) {
										lastItem.value = "Write: " + lastItem.value;
									} else if (method.startsWith("at com.ibm.ws.http.channel.impl.HttpServiceContextImpl.synchWrite") || 
											method.startsWith("at com.ibm.ws.http.channel.impl.HttpServiceContextImpl.readSingleBlock")) {
										// The " (" check appends HTTP details at most once per
										// row, giving for example "Read: chan (GET /x)". A field
										// that resolves to null is appended as the text "null".
										if (lastItem != null && !lastItem.value.contains(" (")) {
											IObject localObj = findFirstLocal("com.ibm.ws.http.channel.inbound.impl.HttpInboundServiceContextImpl", frame);
											if (localObj != null) {
												lastItem.value += " (";
												lastItem.value += getByteArrayAsString(localObj, "reqMethod.byteArray");
												lastItem.value += " ";
												lastItem.value += getByteArrayAsString(localObj, "myRequest.myURIBytes");
												lastItem.value += ")";
											}
										}
									}
								}
							}
						}
					}
					
				}
				// Advanced for every thread, filtered or not, so the work done matches numTasks.
				MATHelper.workedAnotherOne(listener, numTasks);
			}
			return new QuerySpec("Wait For Completion Information",
					SimpleListItem.createListResult(list));
		} finally {
			// Runs even when the scan throws, so the progress task is always closed.
			listener.done();
		}
	}

	/**
	 * Resolves a dotted field path, such as "myRequest.myURIBytes", to a primitive array and
	 * decodes its bytes with the platform default charset. Returns null when the path resolves to
	 * null.
	 */
	private String getByteArrayAsString(IObject localObj, String resolveId)
			throws SnapshotException {
		IPrimitiveArray bytes = (IPrimitiveArray) localObj.resolveValue(resolveId);
		if (bytes != null) {
			return new String((byte[]) bytes.getValueArray());
		}
		return null;
	}

	/**
	 * Returns the first local of the frame whose class name contains className as a substring, not
	 * only an exact match, in the order given by getLocalObjectsIds. Returns null when no local
	 * matches.
	 */
	private IObject findFirstLocal(String className, IStackFrame frame)
			throws SnapshotException {
		for (int localId : frame.getLocalObjectsIds()) {
			IObject localObj = snapshot.getObject(localId);
			String localClassName = MATHelper.getClassName(localObj);
			if (localClassName.contains(className)) {
				return localObj;
			}
		}
		return null;
	}
}
