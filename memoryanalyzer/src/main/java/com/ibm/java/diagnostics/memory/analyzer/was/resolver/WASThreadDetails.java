package com.ibm.java.diagnostics.memory.analyzer.was.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.was.query.WASOverview;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.Column;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.extension.IThreadDetailsResolver;
import org.eclipse.mat.snapshot.extension.IThreadInfo;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.NamedReference;
import org.eclipse.mat.util.IProgressListener;

/**
 * Custom column that provides the WAS thread ID for a Java Thread object.
 */

public class WASThreadDetails implements IThreadDetailsResolver {

	/**
	 * Holds a single column, so index 0 is the only valid index used below.
	 */
	private static final Column[] cols = new Column[] { new Column("WAS Thread ID") }; //$NON-NLS-1$

	public WASThreadDetails() {
	}

	@Override
	public void complementDeep(IThreadInfo thread, IProgressListener listener) throws SnapshotException {

	}

	@Override
	public void complementShallow(IThreadInfo thread, IProgressListener listener) throws SnapshotException {

		IObject obj = thread.getThreadObject();

		ISnapshot snapshot = obj.getSnapshot();

		// JUL stays the default when the version lookup throws, since the catch leaves this value
		// untouched.
		boolean useJUL = true; // Assume the JUL based approach, also used if version detection fails
		try {
			String useJULThreadID = MATHelper.getSystemProperty(snapshot, "com.ibm.websphere.logging.useJULThreadID"); //$NON-NLS-1$
			// The version is compared as a number, so 8.5 itself switches to Java thread ids.
			if (WASOverview.getWASMajorVersion(snapshot) >= 8.5) {
				useJUL = false; // Versions 8.5 and beyond use Java thread ids
			}
			// An explicit system property overrides the version-based choice, in either direction.
			if (useJULThreadID != null) {
				useJUL = Boolean.parseBoolean(useJULThreadID); // explicitly instructed whether to use the JUL Thread ID
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		// Setting an empty value first ensures the cell is never null, even when neither lookup
		// finds an id.
		thread.setValue(cols[0], ""); // put an empty value in by default, just so no cell is shown as null //$NON-NLS-1$
		try {
			if (useJUL) {
				processJavaUtilLogging(thread, obj, snapshot);
			} else {
				processJavaThreadId(thread, obj, snapshot);
			}
		} catch (SnapshotException se) {
			MATHelper.raiseException(se);

		}
	}

	/**
	 * Shows the Java thread id in hex, taking uniqueId and falling back to tid; if both are absent
	 * the cell stays empty.
	 */
	private void processJavaThreadId(IThreadInfo thread, IObject obj, ISnapshot snapshot) throws SnapshotException {
		Long uniqueId = MATHelper.resolveValueLong(obj, "uniqueId"); // standard java thread has this field //$NON-NLS-1$

		if (uniqueId == null) {
			// fall back to the 'tid' field
			uniqueId = MATHelper.resolveValueLong(obj, "tid"); //$NON-NLS-1$
		}
		if (uniqueId != null) {
			thread.setValue(cols[0], MATHelper.toHex(uniqueId));
		}
	}

	private void processJavaUtilLogging(IThreadInfo thread, IObject obj, ISnapshot snapshot) throws SnapshotException {
		/*
		 * The JUL thread ID is kept in a thread local: look for the entry of the thread's threadLocals table
		 * whose weakly referenced key is referenced from a java.util.logging.LogRecord class, and take the
		 * Integer stored as that entry's value.
		 */

		try {
			IObject threadLocals = MATHelper.resolveIObject(obj, "threadLocals"); //$NON-NLS-1$
			if (threadLocals != null) {
				final IObject table = MATHelper.resolveIObject(threadLocals, "table"); //$NON-NLS-1$
				if (table != null) {
					// Walks every entry of the thread-local table, because the slot that holds the
					// logging id is not fixed.
					for (NamedReference ref : table.getOutboundReferences()) {
						IObject weakref = MATHelper.resolveIObject(ref.getObject(), "referent"); //$NON-NLS-1$
						if (weakref != null) {
							int[] weakrefInbounds = snapshot.getInboundRefererIds(weakref.getObjectId());
							for (int weakrefInbound : weakrefInbounds) {
								IObject o = snapshot.getObject(weakrefInbound);
								String clsName = MATHelper.getClassName(o);
								// A substring match also accepts subclasses or nested names that
								// contain the LogRecord class name.
								if (clsName.contains("java.util.logging.LogRecord")) { //$NON-NLS-1$

									IObject intObj = MATHelper.resolveIObject(ref.getObject(), "value"); //$NON-NLS-1$
									if (intObj != null) {
										Integer id = MATHelper.resolveValueInt(intObj, "value"); //$NON-NLS-1$
										if (id != null) {
											thread.setValue(cols[0], MATHelper.toHex(id));
											// Stops at the first Integer found, so later matching
											// entries are ignored.
											return;
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Throwable t) {
			// Any failure, including runtime errors, is wrapped so that complementShallow reports
			// it through raiseException.
			throw new SnapshotException(t);
		}
	}

	@Override
	public Column[] getColumns() {
		return cols;
	}
}
