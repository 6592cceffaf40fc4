/*
 * Reports, for each thread whose stack is in a JDBC prepared-statement execute, the thread name
 * and that statement's SQL. Each thread's frames are scanned with a two-state loop. State 0 looks
 * for the execute frame and takes the statement from that frame's locals. State 1 appends the
 * first following frame outside the rsadapter JDBC package. Threads with no stack, or with no
 * matching frame and statement local, add no row.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.database;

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
import org.eclipse.mat.snapshot.model.IStackFrame;
import org.eclipse.mat.snapshot.model.IThreadStack;
import org.eclipse.mat.snapshot.registry.ClassSpecificNameResolverRegistry;
import org.eclipse.mat.util.IProgressListener;

@Name("Running Queries")
@Category("IBM Extensions/WebSphere Application Server/Database (JDBC)")
@Help("List each thread that is executing a database query\n\n")
@CommandName("running_queries")
public class RunningQueries
	extends BasePlugin
{
	public IResult execute(final IProgressListener listener) throws Exception
	{
		final List<SimpleListItem> list = new ArrayList<SimpleListItem>();
		final int[] threadIds = findObjects(snapshot, "java.lang.Thread");
		for (int threadId : threadIds)
		{
			final IObject thread = snapshot.getObject(threadId);
			String threadName = ClassSpecificNameResolverRegistry.resolve(thread);

			final IThreadStack stack = snapshot.getThreadStack(threadId);
			if (stack != null)
			{
				// 0 means still searching for the execute frame, and 1 means a row was added and a
				// caller is being looked for. Because state never returns to 0, a thread yields at
				// most one row.
				int state = 0;
				final IStackFrame[] frames = stack.getStackFrames();
				SimpleListItem lastItem = null;
				if (frames != null)
				{
					for (IStackFrame frame : frames)
					{
						String method = frame.getText();
						if (method != null)
						{
							if (state == 0 && method.startsWith("at com.ibm.ws.rsadapter.jdbc.WSJdbcPreparedStatement.execute"))
							{
								// The WSJcc statement class is tried first, with WSJdbc as the
								// fallback. If neither is a local of the frame, state stays 0 and
								// later frames are still checked.
								IObject localObj = findFirstLocal("com.ibm.ws.rsadapter.jdbc.WSJccPreparedStatement", frame);
								if (localObj == null)
									localObj = findFirstLocal("com.ibm.ws.rsadapter.jdbc.WSJdbcPreparedStatement", frame);
								if (localObj != null)
								{
									String sql = MATHelper.resolveValueString(localObj, "sql");
									lastItem = new SimpleListItem(threadName, sql);
									list.add(lastItem);
									state = 1;
								}
							}
							else if (state == 1)
							{
								// Append the first caller outside the JDBC adapter
								if (!method.startsWith("at com.ibm.ws.rsadapter.jdbc"))
								{
									// For example, frames "at
									// ...WSJdbcPreparedStatement.executeQuery", "at
									// com.ibm.ws.rsadapter.jdbc.Other" and "at app.Dao.load" give
									// a value of "sql (at app.Dao.load)". When no such caller
									// exists, the SQL is left without an appended caller.
									String value = lastItem.value;
									lastItem.value = value + " (" + method + ")";
									break;
								}
							}
						}
					}
				}

			}
		}
		return new QuerySpec("Running Queries", SimpleListItem.createListResult(list));
	}

	private IObject findFirstLocal(String className, IStackFrame frame)
	throws SnapshotException
	{
		// Matching is by substring, so any local whose class name contains className counts, and
		// the first one in the frame's local list is returned. The result is null when none match.
		for (int localId : frame.getLocalObjectsIds())
		{
			IObject localObj = snapshot.getObject(localId);
			String cl = MATHelper.getClassName(localObj);
			if (cl.contains(className))
				return localObj;
		}
		return null;
	}
}
