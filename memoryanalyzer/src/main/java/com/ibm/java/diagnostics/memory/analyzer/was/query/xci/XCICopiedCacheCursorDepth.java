/*
 * For one thread chosen by the user, walks every frame of its stack and collects each
 * CopiedCacheCursor found among the frame's local objects, remembering the text and index of the
 * first frame in array order that holds it. The cursor ids then become the roots of an
 * outgoing-references tree, whose subclass adds depth, frame text and frame offset columns. These
 * extra values are filled in only for root rows and are computed on first request, then cached on
 * the row's node, so a cursor's depth is worked out at most once.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.xci;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.Node;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.OutgoingReferencesTree;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.collect.SetInt;
import org.eclipse.mat.query.Column;
import org.eclipse.mat.query.IDecorator;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.IStackFrame;
import org.eclipse.mat.snapshot.model.IThreadStack;
import org.eclipse.mat.util.IProgressListener;

@Name("XCICopiedCacheCursorDepth")
@Category("IBM Extensions/WebSphere Application Server/XCI")
@Help("Detailed information about CopiedCacheCursors.\n\n")
public class XCICopiedCacheCursorDepth extends BasePlugin
{
	@Argument(isMandatory = true)
	public IObject thread;
	
	public IResult execute(IProgressListener listener) throws Exception
	{
		// Ids of cursors already recorded, which keeps each cursor tied to the first frame that
		// holds it; the two maps below are keyed by the same object id.
		SetInt copiedCacheCursors = new SetInt();
		Map<Integer, String> frameNames = new HashMap<Integer, String>();
		Map<Integer, Integer> frameOffsets = new HashMap<Integer, Integer>();
		
		IThreadStack stack = snapshot.getThreadStack(thread.getObjectId());
		if (stack != null)
		{
			IStackFrame[] frames = stack.getStackFrames();
			if (frames != null)
			{
				// Counts every frame, including frames without text, so the offset stored is the
				// frame's position in the stack array, 0 for the first.
				int frameOffset = 0;
				for (IStackFrame frame : frames)
				{
					String frameText = frame.getText();
					if (frameText != null)
					{
						for (int localObjId : frame.getLocalObjectsIds())
						{
							IObject localObj = snapshot.getObject(localObjId);
							String localObjClass = MATHelper.getClassName(localObj);
							// If a cursor is a local in frames 0 and 3, only frame 0 is recorded,
							// because the set check skips the later match.
							if (localObjClass.equals("com.ibm.xml.xci.dp.cache.dom.CopiedCacheCursor") && !copiedCacheCursors.contains(localObj.getObjectId()))
							{
								copiedCacheCursors.add(localObj.getObjectId());
								frameNames.put(localObj.getObjectId(), frame.getText());
								frameOffsets.put(localObj.getObjectId(), frameOffset);

							}						
						}
					}
					frameOffset++;
				}
			}
		}
		
		return new TestTree(snapshot, copiedCacheCursors.toArray(), listener, frameNames, frameOffsets);
	}

	public class TestTree extends OutgoingReferencesTree
	{
		Map<Integer, String> frameNames;
		Map<Integer, Integer> frameOffsets;
		
		public TestTree(ISnapshot snapshot, int[] roots, IProgressListener listener, Map<Integer, String> frameNames, Map<Integer, Integer> frameOffsets) throws SnapshotException
		{
			super(snapshot, roots, listener);
			this.frameNames = frameNames;
			this.frameOffsets = frameOffsets;
		}
		
		@Override
		protected Column[] getColumnsOverride(IDecorator decorator)
		{
			return combineColumns(super.getColumnsOverride(decorator), new Column[]
			{
				new Column("Depth", Integer.class),
				new Column("Top-Most Frame", String.class),
				new Column("Top-Most Frame Offset", Integer.class).noTotals()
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
					// Only root rows, the cursors themselves, get a depth; rows for referenced
					// objects show an empty cell.
					if (node.firstLevel)
					{
						return getNodeDepth(node);						
					}
					return null;
				case 4:
					if (node.firstLevel)
					{
						// Read once from the map filled in execute and kept on the node.
						if (node.topMostFrame == null)
						{
							node.topMostFrame = frameNames.get(node.objectId);
						}
						return node.topMostFrame;
					}
					return null;
				case 5:
					if (node.firstLevel)
					{
						if (node.topMostFrameOffset == null)
						{
							node.topMostFrameOffset = frameOffsets.get(node.objectId);
						}
						return node.topMostFrameOffset;
					}
					return null;
			}
			return null;
		}
		
		/**
		 * Counts the links in the originalNode chain: a cursor whose
		 * contextNode.internalNodeData.originalNode is null has depth 0, and one whose first
		 * originalNode has no further internalNodeData.originalNode has depth 1.
		 */
		private Integer getNodeDepth(TestNode node) throws SnapshotException
		{
			if (node.depth == null)
			{
				// Setting depth before walking the chain marks the node as computed, so later
				// calls return the cached count.
				node.depth = 0;
				IObject obj = snapshot.getObject(node.objectId);
				IObject originalNode = MATHelper.resolveValueIObject(obj, "contextNode.internalNodeData.originalNode");
				while (originalNode != null)
				{
					node.depth++;
					originalNode = MATHelper.resolveValueIObject(originalNode, "internalNodeData.originalNode");	
				}				
			}
			return node.depth;
		}
		
		public class TestNode extends Node
		{
			/**
			 * Per-row caches, null until the matching column is first asked for.
			 */
			public Integer depth;
			public String topMostFrame;
			public Integer topMostFrameOffset;
			
			public TestNode(int objectId, boolean firstLevel)
			{
				super(objectId, firstLevel);
			}
		}
	}	
}
