/*
 * Names a pool worker thread by its name field, and first asks HungThreads whether the thread
 * counts as hung so such threads stand out in Memory Analyzer's lists.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.was.query.HungThreads;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ws.util.ThreadPool$Worker")
public class ThreadPoolWorker implements IClassSpecificNameResolver{

	public ThreadPoolWorker() {
	}

	@Override
	public String resolve(IObject object) {
		try {
			StringBuilder sb = new StringBuilder();
			
			// The hung check runs before the name is read, so a hung worker named W reads "[HUNG]
			// W" and others read just "W".
			if (HungThreads.isThreadHung(object)) {
				sb.append("[HUNG] "); //$NON-NLS-1$
			}
			
			sb.append(MATHelper.resolveValueString(object, "name")); //$NON-NLS-1$
			
			return sb.toString();
		} catch (SnapshotException e) {
			// A failed read falls through to return null.
			MATHelper.raiseException(e);
		}
		return null;
	}
}
