/*
 * Finds every CopiedCacheMediator in the snapshot and, for each, records how many entries its
 * copiedNodes map holds and how long that map's table array is. These two counts, keyed by
 * mediator id, are handed to an outgoing-references tree rooted at the mediators, whose subclass
 * adds Filled, Size, % Filled and Waste columns. Only root rows get these values; each is taken
 * from the maps or derived from them on first request and then cached on the row's node.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.xci;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.Node;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.OutgoingReferencesTree;

import java.text.NumberFormat;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.collect.HashMapIntObject;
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
import org.eclipse.mat.util.IProgressListener;

@Name("XCICopiedCacheMediators")
@Category("IBM Extensions/WebSphere Application Server/XCI")
@Help("Summarize statistics about CopiedCacheMediators\n\n")
public class XCICopiedCacheMediators extends BasePlugin
{
	/**
	 * The snapshot given to the query; it is searched for mediators and passed on to build the
	 * tree.
	 */
	@Argument
	public ISnapshot snapshot;
	
	public IResult execute(IProgressListener listener) throws Exception
	{
		HashMapIntObject<Integer> ccmFilled = new HashMapIntObject<Integer>();
		HashMapIntObject<Integer> ccmTotal = new HashMapIntObject<Integer>();
		int[] objectIds = BasePlugin.findObjects(snapshot, "com.ibm.xml.xci.dp.cache.dom.mediator.CopiedCacheMediator");
		// One unit of progress per mediator, matched by the worked call at the end of each loop
		// pass.
		listener.beginTask("Processing " + objectIds.length + " instances of CopiedCacheMediator", objectIds.length);
		for (int objectId : objectIds)
		{
			IObject obj = snapshot.getObject(objectId);


			IObject identityHashMap = MATHelper.resolveValueIObject(obj, "copiedNodes");
			// The map's size field, with 0 passed as the fallback value.
			ccmFilled.put(objectId, MATHelper.resolveValueIntFallback(identityHashMap, "size", 0));

			IArray identityHashMapTable = (IArray)MATHelper.resolveValueIObject(identityHashMap, "table");
			// Table length in slots, which counts key and value slots together, hence the factor 2
			// applied to the filled count below.
			ccmTotal.put(objectId, identityHashMapTable.getLength());
			
			listener.worked(1);
		}
		// All mediators found become roots, in the order the search returned them.
		return new TestTree(snapshot, objectIds, listener, ccmFilled, ccmTotal);
	}
	
	public class TestTree extends OutgoingReferencesTree
	{
		HashMapIntObject<Integer> ccmFilled;
		HashMapIntObject<Integer> ccmTotal;
		
		public TestTree(ISnapshot snapshot, int[] roots, IProgressListener listener, HashMapIntObject<Integer> ccmFilled, HashMapIntObject<Integer> ccmTotal) throws SnapshotException
		{
			super(snapshot, roots, listener);
			this.ccmFilled = ccmFilled;
			this.ccmTotal = ccmTotal;
		}
		
		@Override
		protected Column[] getColumnsOverride(IDecorator decorator)
		{
			return combineColumns(super.getColumnsOverride(decorator), new Column[]
			  {
				new Column("Filled", Integer.class),
				new Column("Size", Integer.class),
				new Column("% Filled", Double.class).formatting(NumberFormat.getPercentInstance()).noTotals(),
				new Column("Waste", Bytes.class)
			  });
		}
		
		protected Node createNode(int objectId, boolean firstLevel)
		{
			return new TestNode(objectId, firstLevel);
		}
		
		protected Object getColumnValueAdditional(int columnIndex, Node nd) throws SnapshotException
		{
			TestNode node = (TestNode)nd;
			switch (columnIndex)
			{
				case 3:
					// Rows below the root are referenced objects, not mediators, so their extra
					// cells stay empty.
					if (node.firstLevel)
					{
						return getNodeFilled(node);
					}
					return null;
				case 4:
					if (node.firstLevel)
					{
						return getNodeTotal(node);
					}
					return null;
				case 5:
					if (node.firstLevel)
					{
						if (node.percentFilled == null)
						{
							// A table of length 0 would make the ratio divide by zero, so it is
							// reported as 0.0 instead.
							if (getNodeTotal(node) > 0)
							{
								// Each entry takes a key slot and a value slot, so 12 filled in 64 slots
								// is 24 / 64 = 0.375, which the percent formatter shows as 38%.
								node.percentFilled = (double)(2 * getNodeFilled(node)) / (double)getNodeTotal(node);
							}
							else
							{
								node.percentFilled = 0.0;
							}
						}
						return node.percentFilled;
					}
					return null;
				case 6:
					if (node.firstLevel)
					{
						// Unused table slots, counted at 8 bytes each
						if (node.bytes == null)
						{
							// With 64 slots and 12 filled (24 slots), the waste is (64 - 24) * 8 = 320 bytes.
							node.bytes = new Bytes((getNodeTotal(node) - 2 * getNodeFilled(node)) * 8);
						}
						return node.bytes;
					}
					return null;
			}
			return null;
		}
		
		/**
		 * Copies the table length from the map into the node on first use, so the percent and
		 * waste cells reuse it without another lookup.
		 */
		private Integer getNodeTotal(TestNode node)
		{
			if (node.total == null)
			{
				node.total = ccmTotal.get(node.objectId);
			}
			return node.total;
		}
			
		/**
		 * Same lazy copy for the entry count read from copiedNodes.size.
		 */
		private Integer getNodeFilled(TestNode node)
		{
			if (node.filled == null)
			{
				node.filled = ccmFilled.get(node.objectId);
			}
			return node.filled;
		}
		
		public class TestNode extends Node
		{
			/**
			 * Null until first computed; each getter or column case fills its own field once.
			 */
			public Integer filled;
			public Integer total;
			public Double percentFilled;
			public Bytes bytes;
			
			public TestNode(int objectId, boolean firstLevel)
			{
				super(objectId, firstLevel);
			}
		}
	}
}
