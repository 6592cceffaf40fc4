/*
 * Lists SIP transactions as a tree with extra columns read from each transaction's fields. execute
 * picks the transaction ids, builds one TransactionsNode per id and fills it from fixed field
 * paths. It then wraps the prebuilt node list in a TransactionsTree, whose column overrides expose
 * those fields. The static helpers repeat single lookups for other queries, and findHeader walks
 * the message's linked header chain.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.sip;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.Node;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.OutgoingReferencesTree;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.Column;
import org.eclipse.mat.query.IDecorator;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.query.IHeapObjectArgument;
import org.eclipse.mat.util.IProgressListener;

@Name("SIP Transactions")
@Category("IBM Extensions/WebSphere Application Server/SIP")
@Help("List SIP Transactions\n\n")
public class SIPTransactionList extends BasePlugin {
	
	@Argument
	public ISnapshot snapshot;
			
	@Argument(isMandatory=false)
	public IHeapObjectArgument transactions;
	
	@Argument(isMandatory=false)
	public boolean onlyClientTransactions;
	
	@Argument(isMandatory=false)
	public boolean onlyServerTransactions;
	
	/**
	 * Holds the values shown in the added columns; fields left unset keep their defaults, so a
	 * missing max-forwards header shows 0 while a missing proxy branch timeout shows as null.
	 */
	public class TransactionsNode extends Node {
		long transactionId;
		String method;
		long sequenceNumber;
		int maxForwards;
		String callId;
		Integer proxyBranchTimeout;
		
		public TransactionsNode(int objectId, boolean incoming)
		{
			super (objectId, incoming);
		}
	}
	
	/**
	 * Passes null ids to the superclass and then sets elements to the prebuilt nodes, so the rows
	 * are exactly the nodes execute filled in.
	 */
	public class TransactionsTree extends OutgoingReferencesTree {

		public TransactionsTree(ISnapshot snapshot, int[] ids, IProgressListener listener, List<Node> elements) throws SnapshotException
		{
			super (snapshot, ids, listener);
			this.elements = elements;
		}
				
		/**
		 * Nodes the tree creates itself are also TransactionsNode instances, which the cast in
		 * getColumnValueAdditional relies on.
		 */
		@Override
		protected Node createNode(int objectId, boolean flat)
		{
			return new TransactionsNode(objectId, flat);
		}
		
		@Override
		protected Column[] getColumnsOverride(IDecorator decorator)
		{
			return combineColumns(
					super.getColumnsOverride(decorator),
					new Column[]
							{
							new Column("Transaction ID", Long.class).noTotals(),
							new Column("Method", String.class),
							new Column("Sequence Number", Long.class).noTotals(),
							new Column("Max Fowards", Integer.class).noTotals(),
							new Column("Call ID", String.class),
							new Column("Proxy Branch Timeout", Integer.class).noTotals(),
							}
					);
		}
		
		/**
		 * Cases 3 to 8 follow the six added columns in order, so the switch assumes the superclass
		 * supplies columns 0 to 2; adding or reordering columns means renumbering these cases.
		 */
		@Override
		protected Object getColumnValueAdditional(int columnIndex, Node nd) throws SnapshotException
		{
			TransactionsNode node = (TransactionsNode)nd;
			switch (columnIndex)
			{
			case 3:
				return node.transactionId;
			case 4:
				return node.method;
			case 5:
				return node.sequenceNumber;
			case 6:
				return node.maxForwards;
			case 7:
				return node.callId;
			case 8:
				return node.proxyBranchTimeout;
			default:
				return null;
			}
		}
	}
	
	public IResult execute(IProgressListener listener) throws Exception
	{
		if (MATHelper.isProbablyMissingMemoryContents(snapshot)) {
			return MATHelper.getRequiredMemoryContentsResult();
		}
		
		int transactionIds[] = null;
		// An explicit transactions argument wins over both flags. Otherwise onlyClientTransactions
		// is checked before onlyServerTransactions, so setting both lists client transactions
		// only, and setting neither lists all SipTransaction instances.
		if (transactions == null)
		{
			transactionIds = findObjects(snapshot, (onlyClientTransactions) ? "com.ibm.ws.sip.container.transaction.ClientTransaction" : ((onlyServerTransactions) ? "com.ibm.ws.sip.container.transaction.ServerTransaction" : "com.ibm.ws.sip.container.transaction.SipTransaction"));
		}
		else {
			transactionIds = transactions.getIds(listener);
		}
		
		List<Node> list = new ArrayList<Node>();
		
		listener.beginTask("Processing " + transactionIds.length + " transactions", transactionIds.length);
		for (int transactionId : transactionIds) {
			IObject transaction = snapshot.getObject(transactionId);
			TransactionsNode node = new TransactionsNode(transactionId, true);
			list.add(node);
			
			// m_transactionID
			node.transactionId = MATHelper.resolveValueLong(transaction, "m_transactionID");
			
			// m_originalRequest.m_message.m_cseq.m_header
			IObject cseq = (IObject)transaction.resolveValue("m_originalRequest.m_message.m_cseq.m_header");
			if (cseq != null)
			{
				node.sequenceNumber = MATHelper.resolveValueLong(cseq, "m_seqNumber");
				node.method = MATHelper.resolveValueString(cseq, "m_method");
			}
			
			// m_originalRequest.m_message.m_top
			IObject header = (IObject)transaction.resolveValue("m_originalRequest.m_message.m_top");
			// The max-forwards value comes from the first header in the chain whose class matches
			// exactly; no chain or no match leaves it at 0.
			IObject maxForwardsHeader = (header != null) ? findHeader(header, "com.ibm.ws.jain.protocol.ip.sip.header.MaxForwardsHeaderImpl") : null;
			if (maxForwardsHeader != null)
			{
				node.maxForwards = MATHelper.resolveValueInt(maxForwardsHeader, "m_maxForwards");
			}
			
			// m_originalRequest.m_message.m_callId
			node.callId = MATHelper.resolveValueString(transaction, "m_originalRequest.m_message.m_callId.m_header.m_callId");	
						
			// m_listener._proxyBranchTimeOut
			IObject mListener = (IObject)transaction.resolveValue("m_listener");
			if (mListener != null) {
				Integer proxyBranchTimeout = (Integer)mListener.resolveValue("_proxyBranchTimeOut");
				if (proxyBranchTimeout != null ) {
					node.proxyBranchTimeout = proxyBranchTimeout;
				}
			}
			listener.worked(1);
		}
		listener.done();
		return new TransactionsTree(snapshot, null, listener, list);
	}
	
	/**
	 * Returns null when the transaction has no listener, the same fallback execute uses for its
	 * column.
	 */
	public static Integer getProxyBranchTimeout(IObject transaction) throws SnapshotException {
		IObject mListener = (IObject)transaction.resolveValue("m_listener");
		if (mListener != null) {
			return (Integer)mListener.resolveValue("_proxyBranchTimeOut");
		} else {
			return null;
		}
	}
	
	/**
	 * This and getMethod read the same cseq header path as execute and return null when that
	 * header is absent.
	 */
	public static Long getSequenceNumber(IObject transaction) throws SnapshotException {
		IObject cseq = (IObject)transaction.resolveValue("m_originalRequest.m_message.m_cseq.m_header");
		if (cseq != null)
		{
			return MATHelper.resolveValueLong(cseq, "m_seqNumber");
		} else {
			return null;
		}
	}
	
	public static String getMethod(IObject transaction) throws SnapshotException {
		IObject cseq = (IObject)transaction.resolveValue("m_originalRequest.m_message.m_cseq.m_header");
		if (cseq != null)
		{
			return MATHelper.resolveValueString(cseq, "m_method");
		} else {
			return null;
		}
	}
	
	
	/**
	 * Recurses along m_next until a header object of exactly the named class is found, returning
	 * null at the end of the chain; recursion depth grows with the number of headers.
	 */
	public IObject findHeader(IObject headerEntry, String findClass) throws SnapshotException
	{
		IObject header = (IObject)headerEntry.resolveValue("m_header");
		
		String clazz = MATHelper.getClassName(header);
		if (findClass.equals(clazz))
		{
			return header;
		}
		
		IObject next = (IObject)headerEntry.resolveValue("m_next");
		if (next != null) {
			return findHeader(next, findClass);
		}
		
		return null;
	}
}
