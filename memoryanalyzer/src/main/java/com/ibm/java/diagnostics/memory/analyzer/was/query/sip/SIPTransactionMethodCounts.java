/*
 * Counts SIP transactions per request method as a value-distribution table. Transactions come from
 * the optional argument or from all SipTransaction instances. Each method is read through
 * SIPTransactionList.getMethod, so it follows the same cseq header path as the transaction list
 * and is null when that header is missing.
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

@Name("SIP Transaction Method Counts")
@Category("IBM Extensions/WebSphere Application Server/SIP")
@Help("SIP Transaction Method Counts\n\n")
public class SIPTransactionMethodCounts extends BasePlugin {
			
	@Argument
	public ISnapshot snapshot;

	@Argument(isMandatory = false)
	public IHeapObjectArgument transactions;

	public IResult execute(IProgressListener listener) throws Exception {
		if (MATHelper.isProbablyMissingMemoryContents(snapshot)) {
			return MATHelper.getRequiredMemoryContentsResult();
		}

		int transactionIds[] = null;
		if (transactions == null) {
			transactionIds = findObjects(snapshot, "com.ibm.ws.sip.container.transaction.SipTransaction");
		} else {
			transactionIds = transactions.getIds(listener);
		}

		// The single key column holds the method and Quantize fills the COUNT column, hence the
		// null second element in each row; two INVITE transactions yield one row with count 2.
		Quantize quantize = Quantize.valueDistribution(new String[] { "Method" }).column("Count", Quantize.COUNT)
				.build();

		listener.beginTask("Processing " + transactionIds.length + " transactions", transactionIds.length);
		for (int transactionId : transactionIds) {
			IObject transaction = snapshot.getObject(transactionId);
			String method = SIPTransactionList.getMethod(transaction);

			quantize.addValue(transactionId, new Object[] { method, null });
			listener.worked(1);
		}
		listener.done();
		return quantize.getResult();
	}
}
