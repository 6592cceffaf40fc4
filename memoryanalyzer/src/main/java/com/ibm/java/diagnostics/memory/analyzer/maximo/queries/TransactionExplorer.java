/*
 * Finds the top-level MXTransactionImpl objects in a snapshot and shows them as an expandable tree
 * with two extra columns: how many sub-transaction entries each one holds, and how many distinct
 * transactions those entries lead to. execute computes these counts for each root first and stores
 * them in precalculatedContexts. Only then does it build TransactionsTree over the same ids, whose
 * createNode reads that map. When the tree expands a transaction, it lists the entries of its
 * Vector. Any other object expands into its outbound references. Rows start sorted by total
 * sub-transactions, largest first.
 */
package com.ibm.java.diagnostics.memory.analyzer.maximo.queries;

import com.ibm.java.diagnostics.memory.analyzer.maximo.MaximoUtilities;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.Node;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.OutgoingReferencesTree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.collect.SetInt;
import org.eclipse.mat.inspections.collectionextract.CollectionExtractionUtils;
import org.eclipse.mat.inspections.collectionextract.ExtractedCollection;
import org.eclipse.mat.query.Column;
import org.eclipse.mat.query.IDecorator;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name("Transaction Explorer")
@Category(MaximoUtilities.MENU_NAME)
@Help("Logically explore Maximo transactions.\n\n")
public class TransactionExplorer extends BasePlugin {

  @Argument
  public ISnapshot snapshot;
  
  /**
   * Keys are the root transaction ids. Any other object in the tree finds no entry here, so its
   * node's context is null and its count cells stay empty.
   */
  private Map<Integer /*Object ID*/, Context> precalculatedContexts = new HashMap<Integer, Context>();

  public IResult execute(IProgressListener listener) throws Exception {
    
    List<int[]> ids = new ArrayList<int[]>();
    // These ids are both the transactions counted below and the roots of the returned tree.
    findObjects(snapshot, ids, "psdi.txn.MXTransactionImpl");
    int[] objectIds = getArray(ids);
    
    if (objectIds.length > 0) {
      listener.beginTask("Analyzing " + MATHelper.formatNumberWithCommas(objectIds.length) + " top-level transactions...", objectIds.length);
      for (int objectId : objectIds) {
        // Cancelling stops the counting but still builds the tree over every root. Roots not
        // reached yet have no Context and show blank counts.
        if (listener.isCanceled()) {
          break;
        } else {
          //Count the total and unique subtransactions of this transaction
          Context context = new Context();
          // The Context is stored before counting, so a transaction with no extractable Vector
          // shows zero for both counts rather than blanks.
          precalculatedContexts.put(objectId, context);
          
          IObject transaction = snapshot.getObject(objectId);
          int[] subtransactions = getSubtransactions(transaction);
          if (subtransactions != null) {
            context.totalSubtransactions = subtransactions.length;
            
            // The set starts with the transaction's own id so that entries leading back to itself
            // are not counted as distinct. For example, entries leading to A, B, B and the
            // transaction itself give the set {self, A, B}, so the unique count is 3 - 1 = 2 while
            // the total is 4. Entries with no transaction child add to the total only.
            SetInt set = new SetInt();
            set.add(objectId);
            for (int subtransaction : subtransactions) {
              IObject transactableInfo = snapshot.getObject(subtransaction);
              IObject child = MATHelper.findChild(transactableInfo, "psdi.txn.MXTransactionImpl");
              if (child != null) {
                set.add(child.getObjectId());
              }
            }
            context.uniqueSubtransactions = set.size() - 1;
          }
          
          listener.worked(1);
        }
      }
      listener.done();
    }
    
    // Built even when no transactions were found, in which case the tree has no roots.
    return new TransactionsTree(snapshot, objectIds, listener);
  }
  
  /**
   * Returns the entry ids of the parent's Vector child when it can be extracted as a list.
   * Otherwise it returns null, so every caller has to allow for null.
   */
  private int[] getSubtransactions(IObject parent) throws SnapshotException {
    //Return the list of direct subtransactions
    
    IObject vector = MATHelper.findChild(parent, "java.util.Vector");
    if (vector != null) {
      ExtractedCollection decorator = CollectionExtractionUtils.extractList(vector);
      if (decorator != null) {
        return decorator.extractEntryIds();
      }
    }
    return null;
  }
  
  /**
   * Carries the counts from execute for root transactions, and null for every other node.
   */
  private class TransactionNode extends Node {
    Context context;
    
    public TransactionNode(int objectId, boolean firstLevel, Context context) {
      super(objectId, firstLevel);
      this.context = context;
    }
  }
  
  private class Context {
    int totalSubtransactions;
    int uniqueSubtransactions;
  }
  
  public class TransactionsTree extends OutgoingReferencesTree {

    public TransactionsTree(ISnapshot snapshot, int[] roots, IProgressListener listener) throws SnapshotException {
      super(snapshot, roots, listener);
    }
    
    @Override
    protected Node createNode(int objectId, boolean firstLevel) {
      // Every node in the tree, at any depth, is created here as a TransactionNode, which is what
      // makes the casts in getColumnValueAdditional and in the comparator hold.
      return new TransactionNode(objectId, firstLevel, precalculatedContexts.get(objectId));
    }

    @Override
    protected int[] getChildNodes(ISnapshot snapshot, int id) throws SnapshotException {
      //If the object is a MXTransactionImpl, return its subtransactions
      //(otherwise, return the outbound references from the object)
      
      IObject parent = snapshot.getObject(id);
      IClass parentClass = parent.getClazz();
      // doesExtend also matches subclasses, so nested transactions of any subtype expand through
      // their Vector entries, not through their raw references.
      if (parentClass.doesExtend("psdi.txn.MXTransactionImpl")) {
        return getSubtransactions(parent);
      } else {
        return snapshot.getOutboundReferentIds(id);
      }
    }
    
    @Override
    protected Column[] getColumnsOverride(IDecorator decorator) {
      // getColumnValueAdditional and the presort index refer to these two columns as 3 and 4,
      // which holds only while the inherited columns take indexes 0 to 2.
      return combineColumns(super.getColumnsOverride(decorator), new Column[] {
          new Column("Total Sub-transactions", int.class),
          new Column("Unique Sub-transactions", int.class)
      });
    }
    
    @Override
    protected Object getColumnValueAdditional(int columnIndex, Node nd) throws SnapshotException {
      TransactionNode node = (TransactionNode) nd;
      Context context = node.context;
      
      switch (columnIndex) {
        // Both count columns return null for nodes without a Context, so those cells are left
        // empty.
        case 3: return (context != null ? context.totalSubtransactions : null);
        case 4: return (context != null ? context.uniqueSubtransactions : null);
        default: return null;
      }
    }
    
    @Override
    protected int getPresortedIndex() {
      // The tree opens sorted on the Total Sub-transactions column.
      return 3;
    }
    
    @Override
    protected Column.SortDirection getPresortedDirection() {
      return Column.SortDirection.DESC;
    }
    
    @Override
    protected void sortNodes(List<Node> nodes, int presortedColumn) {
      if (presortedColumn == 3) {
        Collections.sort(nodes, new Comparator<Node>() {
          public int compare(Node n1, Node n2) {
            TransactionNode x = (TransactionNode) n1;
            TransactionNode y = (TransactionNode) n2;
            if ((x == null || y == null) || (x.context == null || y.context == null)) {
              return 0; 
            } else {
              // Comparing y to x rather than x to y gives descending order, so a root with 10
              // entries sorts before one with 3.
              return new Integer(y.context.totalSubtransactions).compareTo(new Integer(x.context.totalSubtransactions)); 
            }
          }
        });
      } else {
        super.sortNodes(nodes, presortedColumn);
      }
    }
  }  
}
