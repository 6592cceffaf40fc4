/*
 * Names a transaction id proxy object by reading its globalTransactionId field through
 * PersistentTranId's helper, sharing that formatting with the other transaction resolver.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.resolver;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ws.sib.comms.common.XidProxy")
public class XidProxy implements IClassSpecificNameResolver{

	public XidProxy() {
	}

	@Override
	public String resolve(IObject object) throws SnapshotException {
		// Read failures are thrown to the caller here instead of going through raiseException.
		return PersistentTranId.getGlobalTransactionId(object, "globalTransactionId"); //$NON-NLS-1$
	}
}
