/*
 * Names a thread pool object in Memory Analyzer by its pool name plus its current size and its
 * configured size range, all read from the object's fields in one step.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ws.util.ThreadPool")
public class ThreadPool implements IClassSpecificNameResolver{

	public ThreadPool() {
	}

	@Override
	public String resolve(IObject object) {
		String result = null;
		try{
			// The name comes from the class-specific name of the object in the name field; for
			// name Default, poolSize_ 5, minimumPoolSize_ 1 and maximumPoolSize_ 10 the result is
			// "Default pool with 5 threads from range of 1 -> 10".
			result = ((IObject)object.resolveValue("name")).getClassSpecificName() + " pool with " +  //$NON-NLS-1$ //$NON-NLS-2$
		String.valueOf((Integer)object.resolveValue("poolSize_")) + " threads from range of " +  //$NON-NLS-1$ //$NON-NLS-2$
		String.valueOf((Integer)object.resolveValue("minimumPoolSize_")) + " -> " + //$NON-NLS-1$ //$NON-NLS-2$
		String.valueOf((Integer)object.resolveValue("maximumPoolSize_")); //$NON-NLS-1$
		}catch (SnapshotException e) {
			// If any field read fails, result stays null after raiseException returns.
			MATHelper.raiseException(e);
		}
		return result;
	}
}
