/*
 * Finds the CopiedCacheMediator instances that a thread holds from its stack frames and reports
 * how full each one's copiedNodes table is. Each local object on each frame is taken directly if
 * it is a mediator. When recursive is set, service message and business object locals are also
 * walked through their node trees, and mediators are collected from the nodes reached. For each
 * mediator, execute stores the filled count and the entry capacity in two maps keyed by object id.
 * TestTree then shows those mediators as root rows and derives percentage, used and waste columns
 * from the maps on demand.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.xci;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.Node;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.OutgoingReferencesTree;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;
import java.util.Stack;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.collect.HashMapIntObject;
import org.eclipse.mat.collect.SetInt;
import org.eclipse.mat.query.Bytes;
import org.eclipse.mat.query.Column;
import org.eclipse.mat.query.IDecorator;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IArray;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.IStackFrame;
import org.eclipse.mat.snapshot.model.IThreadStack;
import org.eclipse.mat.snapshot.model.NamedReference;
import org.eclipse.mat.util.IProgressListener;

@Name("XCIThreadCopiedCacheMediatorsRecursive")
@Category("IBM Extensions/WebSphere Application Server/XCI")
@Help("This is a subset of WAS Overview which only shows the versions of WAS (if that's all you need).\n\n")
public class XCIThreadCopiedCacheMediatorsRecursive extends BasePlugin {

	@Argument
	public ISnapshot snapshot;

	/**
	 * The thread's object id is used to look up its stack, so a thread with no stack in the
	 * snapshot yields an empty result.
	 */
	@Argument(isMandatory = true)
	public IObject thread;

	/**
	 * When false, only locals that are mediators themselves are collected and no object trees are
	 * walked.
	 */
	@Argument
	public boolean recursive = true;

	public IResult execute(IProgressListener listener) throws Exception {
		HashMapIntObject<Integer> ccmFilled = new HashMapIntObject<Integer>();
		HashMapIntObject<Integer> ccmTotal = new HashMapIntObject<Integer>();

		// A single set shared by the frame scan and every tree walk, so a mediator reached several
		// ways is reported once.
		SetInt ccms = new SetInt();

		IThreadStack stack = snapshot.getThreadStack(thread.getObjectId());
		if (stack != null) {
			IStackFrame[] frames = stack.getStackFrames();
			if (frames != null) {
				listener.beginTask("Processing " + frames.length
						+ " stack frames", frames.length);
				for (IStackFrame frame : frames) {
					String method = frame.getText();
					// Frames without text are skipped but still count one unit of progress below.
					if (method != null) {
						for (int localId : frame.getLocalObjectsIds()) {
							IObject localObj = snapshot.getObject(localId);
							String localObjClazz = MATHelper
									.getClassName(localObj);

							if (localObjClazz
									.equals("com.ibm.xml.xci.dp.cache.dom.mediator.CopiedCacheMediator")) {
								if (!ccms.contains(localObj.getObjectId())) {
									ccms.add(localObj.getObjectId());
								}
							} else if (recursive
									&& (localObjClazz
											.equals("com.ibm.ws.sibx.smobo.x.impl.ServiceMessageObjectImpl") || localObjClazz
											.equals("com.ibm.ws.box.bomodel.impl.BusinessObjectImpl"))) {
								processNode(ccms, localObj);
							}
						}
					}
					listener.worked(1);
				}
			}
		}

		int[] objectIds = ccms.toArray();
		listener.beginTask("Processing " + objectIds.length
				+ " instances of CopiedCacheMediator", objectIds.length);
		for (int objectId : objectIds) {
			IObject obj = snapshot.getObject(objectId);

			IObject identityHashMap = MATHelper.resolveValueIObject(obj,
					"copiedNodes");

			// A copiedNodes object with no size field counts as 0 filled.
			ccmFilled.put(objectId, MATHelper.resolveValueIntFallback(
					identityHashMap, "size", 0));

			IArray identityHashMapTable = (IArray) MATHelper
					.resolveValueIObject(identityHashMap, "table");

			// Total is the entry capacity: key and value share adjacent slots, so half the table length.
			ccmTotal.put(objectId, identityHashMapTable.getLength() / 2);

			listener.worked(1);
		}

		// The mediator ids become the top-level rows, and both maps are handed over so column
		// values can be looked up per row.
		return new TestTree(snapshot, objectIds, listener, ccmFilled, ccmTotal);
	}

	/**
	 * Depth-first walk using an explicit stack instead of recursion. Children of a popped node
	 * come from two places: the mediator's children array when the node data is FastAccessData,
	 * and the builtFirstChild/following chain. Ids taken from the array go into children1, so the
	 * chain pass skips nodes already pushed from the array. Mediators are recorded as children are
	 * pushed, so the starting object itself is only expanded.
	 */
	private void processNode(SetInt ccms, IObject obj)
			throws SnapshotException, IOException {
		Stack<IObject> nodes = new Stack<IObject>();
		nodes.add(obj);
		while (nodes.size() > 0) {
			IObject node = nodes.pop();

			SetInt children1 = new SetInt();
			IObject internalNodeData = MATHelper.resolveValueIObject(node,
					"internalNodeData");
			if ((internalNodeData != null)
					&& MATHelper
							.getClassName(internalNodeData)
							.equals("com.ibm.xml.sdo.model.mediator.FastAccessDataFactory$FastAccessData")) {
				IArray internalChildren = (IArray) MATHelper
						.resolveValueIObject(internalNodeData,
								"mediator.children");
				if (internalChildren != null) {
					List<NamedReference> internalChildrenList = internalChildren
							.getOutboundReferences();
					for (NamedReference internalChild : internalChildrenList) {
						IObject internalChildObj = internalChild.getObject();
						// An array's outbound references include its class object; that reference
						// and null entries are dropped.
						if (!MATHelper.isClassObject(internalChildObj)
								&& internalChildObj != null) {
							children1.add(internalChildObj.getObjectId());

							processChild(ccms, children1, nodes,
									internalChildObj);
						}
					}
				}
			}

			// Walk the built sibling chain, stopping if it loops back on itself
			SetInt children2 = new SetInt();
			IObject child = MATHelper.resolveIObject(node, "builtFirstChild");
			while ((child != null) && !children2.contains(child.getObjectId())) {
				children2.add(child.getObjectId());

				if (!children1.contains(child.getObjectId())) {
					// A null set means this child's ids are not recorded anywhere.
					processChild(ccms, (SetInt) null, nodes, child);
				}

				child = MATHelper.resolveIObject(child, "following");
			}
		}
	}

	/**
	 * A ListAdapter is not pushed itself; each non-class element of its elementData array is
	 * pushed in its place. Any other child is pushed directly. When children is given, it receives
	 * the ids that are actually pushed, so the caller's chain pass can skip them.
	 */
	private void processChild(SetInt ccms, SetInt children, Stack<IObject> nodes,
			IObject child) throws SnapshotException, IOException {
		String clazz = MATHelper.getClassName(child);
		if (clazz
				.equals("com.ibm.xml.sdo.model.list.ListAdapter")) {
			IArray elementData = (IArray) MATHelper.resolveValueIObject(child,
					"elementData");
			List<NamedReference> internalChildrenList = elementData
					.getOutboundReferences();
			for (NamedReference internalChild : internalChildrenList) {
				IObject internalChildObj = internalChild.getObject();
				if (!MATHelper.isClassObject(internalChildObj)
						&& internalChildObj != null) {
					if (children != null) {
						children.add(internalChildObj.getObjectId());
					}
					addNode(ccms, (SetInt) null, nodes, internalChildObj);
				}
			}
		} else {
			if (children != null) {
				children.add(child.getObjectId());
			}
			addNode(ccms, (SetInt) null, nodes, child);
		}

	}

	/**
	 * With a null set no duplicate check is made and the child is always pushed. With a set, a
	 * child already in it is rejected and false is returned, and an accepted child is added.
	 */
	private boolean addNode(SetInt ccms, SetInt set, Stack<IObject> nodes, IObject child)
			throws SnapshotException {
		if ((set != null) && set.contains(child.getObjectId())) {
			return false;
		}
		
		checkCCM(ccms, child, "internalNodeData.mediator");
		// The delegate path is checked as well, so a mediator that sits one level behind the
		// node's own mediator is also found.
		checkCCM(ccms, child, "internalNodeData.mediator.delegate");
		
		nodes.push(child);
		if (set != null) {
			set.add(child.getObjectId());
		}
		return true;
	}
	
	/**
	 * Resolves the dotted field path from the node and adds the target only when its class is
	 * exactly CopiedCacheMediator; a missing target is ignored.
	 */
	private void checkCCM(SetInt ccms, IObject node,
			final String query) throws SnapshotException {
		IObject ccm = MATHelper.resolveValueIObject(node,
				query);
		if (ccm != null && MATHelper.getClassName(ccm).equals("com.ibm.xml.xci.dp.cache.dom.mediator.CopiedCacheMediator")) {
			ccms.add(ccm.getObjectId());
			return;
		}
	}

	/**
	 * Outgoing-reference tree whose roots are the mediators, with five columns appended after the
	 * base columns.
	 */
	public class TestTree extends OutgoingReferencesTree {
		HashMapIntObject<Integer> ccmFilled;
		HashMapIntObject<Integer> ccmTotal;

		public TestTree(ISnapshot snapshot, int[] objectIds,
				IProgressListener monitor, HashMapIntObject<Integer> ccmFilled,
				HashMapIntObject<Integer> ccmTotal) throws SnapshotException {
			super(snapshot, objectIds, monitor);
			this.ccmFilled = ccmFilled;
			this.ccmTotal = ccmTotal;
		}

		@Override
		protected org.eclipse.mat.query.Column[] getColumnsOverride(
				IDecorator decorator) {
			Column[] c = super.getColumnsOverride(decorator);
			return combineColumns(
					c,
					new Column[] {
							new Column("Filled", Integer.class),
							new Column("Size", Integer.class),
							new Column("% Filled", Double.class).formatting(
									NumberFormat.getPercentInstance())
									.noTotals(), new Column("Used", Bytes.class),
							new Column("Waste", Bytes.class) });
		}

		/**
		 * Creating TestNode here is what makes the cast in getColumnValueAdditional hold and gives
		 * each row its cache fields.
		 */
		protected Node createNode(int objectId, boolean firstLevel) {
			return new TestNode(objectId, firstLevel);
		}

		protected Object getColumnValueAdditional(int columnIndex, Node baseNode)
				throws SnapshotException {
			TestNode node = (TestNode) baseNode;
			// The five cases match the appended columns in order: Filled, Size, % Filled, Used,
			// Waste.
			switch (columnIndex) {
			case 3:
				// Only root rows, the mediators, have entries in the maps; referenced objects
				// under them get null.
				if (node.firstLevel) {
					return getNodeFilled(node);
				}
				break;
			case 4:
				if (node.firstLevel) {
					return getNodeTotal(node);
				}
				break;
			case 5:
				if (node.firstLevel) {
					if (node.percentFilled == null) {
						// An empty table gives 0 instead of dividing by zero. With 12 of 32 entries
						// filled this yields 0.375, shown as 38%.
						if (getNodeTotal(node) > 0) {
							node.percentFilled = (double) getNodeFilled(node)
									/ (double) getNodeTotal(node);
						} else {
							node.percentFilled = 0d;
						}
					}
					return node.percentFilled;
				}
				break;
			case 6:
				if (node.firstLevel) {
					if (node.used == null) {
						// Used is the retained size minus the waste, for example 1000 retained
						// bytes with 320 bytes of waste gives 680.
						Bytes waste = getNodeWaste(node);
						long retained = snapshot
								.getRetainedHeapSize(node.objectId);
						node.used = new Bytes(retained - waste.getValue());
					}
					return node.used;
				}
				break;
			case 7:
				if (node.firstLevel) {
					return getNodeWaste(node);
				}
				break;

			}
			return null;
		}

		// Unused table slots, counted at 8 bytes each, two slots per unused entry
		private Bytes getNodeWaste(TestNode node) {
			if (node.waste == null) {
				// Example: 32 entries with 12 filled gives 20 × 2 × 8 = 320 bytes. The product is
				// int arithmetic before it widens to long.
				node.waste = new Bytes((getNodeTotal(node) - getNodeFilled(node)) * 16);
			}
			return node.waste;
		}

		/**
		 * Read from the map on first use and cached on the node; every root id was put into both
		 * maps by execute.
		 */
		private Integer getNodeTotal(TestNode node) {
			if (node.total == null) {
				node.total = ccmTotal.get(node.objectId);
			}
			return node.total;
		}

		private Integer getNodeFilled(TestNode node) {
			if (node.filled == null) {
				node.filled = ccmFilled.get(node.objectId);
			}
			return node.filled;
		}

		/**
		 * Each field stays null until its column is first asked for, then holds the computed value
		 * for later calls.
		 */
		public class TestNode extends Node {
			public Integer filled;
			public Integer total;
			public Double percentFilled;
			public Bytes used;
			public Bytes waste;

			public TestNode(int objectId, boolean firstLevel) {
				super(objectId, firstLevel);
			}

		}

	}

}
