/*
 * Builds a short display label for a SIP transaction object in a heap snapshot from its method,
 * sequence number and proxy branch timeout, all read through SIPTransactionList; the subclasses
 * only choose which heap class the label applies to.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.resolver.sip;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.was.query.sip.SIPTransactionList;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.model.IObject;

public abstract class SipTransaction implements IClassSpecificNameResolver {

	@Override
	public String resolve(IObject sipTran) {
		// Starts empty and each present part adds its own leading space, so method INVITE with
		// sequence 1 gives " INVITE:1", and with neither part present the label stays empty.
		String displayName = "";
		try {
			String method = SIPTransactionList.getMethod(sipTran);
			Long sequenceNumber = SIPTransactionList.getSequenceNumber(sipTran);
			if (method != null)
				displayName += " " + method + ":" + sequenceNumber;
			Integer branch = SIPTransactionList.getProxyBranchTimeout(sipTran);
			if (branch != null)
				displayName += " ProxyBranchTimeout: " + branch;
			return displayName;
		} catch (SnapshotException e) {
			MATHelper.raiseException(e);
		}
		return null;
	}

}
