/*
 * Builds a top transaction whose vector holds three TransactableInfo entries, two of which point
 * at the same transaction a. Counting entries therefore gives 3, while counting distinct
 * transactions gives 2.
 */
package psdi.txn;

import java.util.Vector;

/** Test heap: a transaction with three sub-transaction entries naming two distinct transactions. */
public class MXTransactionImpl {
	static MXTransactionImpl top;

	Vector<TransactableInfo> subtransactions = new Vector<TransactableInfo>();

	public static void make() {
		top = new MXTransactionImpl();
		MXTransactionImpl a = new MXTransactionImpl(), b = new MXTransactionImpl();
		top.subtransactions.add(new TransactableInfo(a));
		top.subtransactions.add(new TransactableInfo(a));
		top.subtransactions.add(new TransactableInfo(b));
	}
}

class TransactableInfo {
	MXTransactionImpl txn;

	TransactableInfo(MXTransactionImpl txn) {
		this.txn = txn;
	}
}
