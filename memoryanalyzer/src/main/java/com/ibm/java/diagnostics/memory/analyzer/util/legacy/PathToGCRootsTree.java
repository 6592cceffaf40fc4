package com.ibm.java.diagnostics.memory.analyzer.util.legacy;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.IPathsFromGCRootsComputer;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.query.Icons;
import org.eclipse.mat.util.IProgressListener;

/**
 * PathToGCRootsTree draws a tree of the paths from the selected objects
 * towards their GC roots. The children of a node are the next objects on the
 * shortest paths from that node to the GC roots.
 * 
 */
public class PathToGCRootsTree extends DefaultTree {

	Map<IClass, Set<String>> excludeMap = null;

	public PathToGCRootsTree(ISnapshot snapshot, int[] roots, IProgressListener listener) throws SnapshotException {
		this(snapshot, roots, listener, null);
	}

	public PathToGCRootsTree(ISnapshot snapshot, int[] roots, IProgressListener listener, Map<IClass, Set<String>> excludeMap)
			throws SnapshotException {
		super(snapshot, roots, listener);
		// excludeMap is assigned after super returns, so the first-level nodes built by the
		// constructor are prepared before it is set; only later getChildren calls see it.
		this.excludeMap = excludeMap;
	}

	@Override
	protected int[] getChildNodes(ISnapshot snapshot, int id) throws SnapshotException {
		// Takes the second entry of each shortest path, the next object after this one towards a
		// GC root; a path of length 1 means the object is itself a root and adds nothing.
		List<Integer> rootPathIDs = new ArrayList<Integer>();
		IPathsFromGCRootsComputer computer = snapshot.getPathsFromGCRoots(id, excludeMap);
		int[] path = null;
		// Drains every shortest path; the same next object can appear more than once if several
		// paths pass through it.
		while ((path = computer.getNextShortestPath()) != null) {
			if (path.length > 1)
				rootPathIDs.add(path[1]);
		}
		int[] objectArray = new int[rootPathIDs.size()];
		for (int i = 0; i < objectArray.length; i++) {
			objectArray[i] = rootPathIDs.get(i);
		}
		return objectArray;
	}

	@Override
	public URL getIcon(Object row) {
		Node rowNode = (Node) row;
		if (rowNode.objectId < 0)
					return null;
		// Uses the inbound icon, since the children here are objects that hold references to the
		// parent.
		return Icons.inbound(snapshot, rowNode.objectId);
	}
}
