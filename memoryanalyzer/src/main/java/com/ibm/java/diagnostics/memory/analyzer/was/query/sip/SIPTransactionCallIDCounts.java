/*
 * Counts SIP transactions per call ID as a value-distribution table. Transactions come from the
 * optional transactions argument or, when it is absent, from every SipTransaction instance. Each
 * transaction's call ID string is read through a fixed field path and added as a row key.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.sip;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.quantize.Quantize;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.query.IHeapObjectArgument;
import org.eclipse.mat.util.IProgressListener;

@Name("SIP Transaction Call ID Counts")
@Category("IBM Extensions/WebSphere Application Server/SIP")
@Help("SIP Transaction Call ID Counts\n\n")
public class SIPTransactionCallIDCounts extends BasePlugin {
	
	@Argument
	public ISnapshot snapshot;
			
	@Argument(isMandatory=false)
	public IHeapObjectArgument transactions;

	public IResult execute(IProgressListener listener) throws Exception
	{
		if (MATHelper.isProbablyMissingMemoryContents(snapshot)) {
			return MATHelper.getRequiredMemoryContentsResult();
		}
		
		int transactionIds[] = null;
		if (transactions == null)
		{
			transactionIds = findObjects(snapshot, "com.ibm.ws.sip.container.transaction.SipTransaction");
		}
		else {
			transactionIds = transactions.getIds(listener);
		}
		
		// One key column and one COUNT column, so addValue passes the call ID plus null for the
		// count slot, which Quantize fills by counting rows that share a key; three transactions
		// with the same call ID give a count of 3.
		Quantize quantize = Quantize.valueDistribution(new String[] { "Call ID" }).column("Count", Quantize.COUNT).build();
	
		listener.beginTask("Processing " + transactionIds.length + " transactions", transactionIds.length);
		for (int transactionId : transactionIds) {
			IObject transaction = snapshot.getObject(transactionId);
			String callId = MATHelper.resolveValueString(transaction, "m_originalRequest.m_message.m_callId.m_header.m_callId");
			quantize.addValue(transactionId, new Object[] { callId, null });
			listener.worked(1);
		}
		listener.done();
		return quantize.getResult();
	}
}
