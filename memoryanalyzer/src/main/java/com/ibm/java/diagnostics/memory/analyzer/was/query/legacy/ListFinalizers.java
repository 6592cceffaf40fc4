/*
 * Lists java.lang.ref.Finalizer instances as an outgoing-references tree of the objects they hold.
 * getFinalizerObjectIds finds the Finalizer objects and, for each one, swaps in the id of its
 * first outgoing referent whose display name does not contain java.lang.ref. execute then hands
 * the resulting ids to OutgoingReferencesTree, or returns an error result when no instances exist.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.legacy;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.OutgoingReferencesTree;

import java.util.logging.Level;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name("List Finalizers")
@Category("IBM Extensions/WebSphere Application Server")
@Help("List all finalizers instances and what they hold.\n\n")
public class ListFinalizers extends BasePlugin {
	public static final String CLASS_FINALIZER = "java.lang.ref.Finalizer";
	
	@Override
	public IResult execute(IProgressListener listener) throws Exception {
		int[] objectArray = getFinalizerObjectIds(this.snapshot, listener);
		if (objectArray == null) {
			return getErrorNoInstancesFound(CLASS_FINALIZER);
		}
		return new OutgoingReferencesTree(this.snapshot, objectArray, listener);
	}
	
	/**
	 * Returns null rather than an empty array when there are no Finalizer instances. The array
	 * from findObjects is overwritten in place, and an entry with no qualifying referent keeps the
	 * Finalizer's own id. The finally block closes the listener however the loop ends, including
	 * on cancellation.
	 */
	public static int[] getFinalizerObjectIds(ISnapshot snapshot, IProgressListener listener) throws SnapshotException {
	    int[] objectArray = findObjects(snapshot,CLASS_FINALIZER);
		if (objectArray.length == 0) {
			return null;
		}
		final int l = objectArray.length;
		try {
			listener.beginTask("Processing " + l + " instances of " + ListFinalizers.CLASS_FINALIZER, l);
			for ( int i = 0;  i < l ; i++) {
				if (listener.isCanceled()) {
					throw new IProgressListener.OperationCanceledException();
				}
				final int[] refs = snapshot.getOutboundReferentIds(objectArray[i]);
				int foundCount = 0; // Only the first non-reference referent replaces the finalizer
				for (int j = 0; j < refs.length; j++) {
					IObject obj = snapshot.getObject(refs[j]);
					String displayName = obj.getDisplayName();
					// The test is on display-name text, so any referent whose name contains
					// java.lang.ref, for example another java.lang.ref.Finalizer, is passed over.
					if (!displayName.contains("java.lang.ref")) {
						// Later matches leave the entry unchanged and are only logged. For
						// example, two plain referents keep the first one and log once.
						if (++foundCount == 1) {
							objectArray[i] = refs[j];
						} else if (MATHelper.LOG.isLoggable(Level.SEVERE)) {
							MATHelper.LOG.severe("More than one non-reference outgoing referent");		
						}
					}
				}
				listener.worked(1);
			}
			return objectArray;
		} finally {
			listener.done();
		}
	}
	
}
