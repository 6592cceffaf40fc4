/*
 * Builds a lazily expanded MAT result tree over heap-snapshot objects. The constructor turns the
 * root object ids into Node rows, and each expansion asks the subclass's getChildNodes for child
 * ids. A node's label, shallow size and retained size are cached in its fields: only the presorted
 * column is filled eagerly, so rows can be sorted, and the rest is filled on the first
 * getColumnValue call. Size values are returned as Bytes objects when that class loads, otherwise
 * as plain longs. The prefix lists the parent's reference names that point at a node, and the
 * suffix lists its GC root types.
 */
package com.ibm.java.diagnostics.memory.analyzer.util.legacy;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.Column;
import org.eclipse.mat.query.IContextObject;
import org.eclipse.mat.query.IDecorator;
import org.eclipse.mat.query.IIconProvider;
import org.eclipse.mat.query.ResultMetaData;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.GCRootInfo;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.NamedReference;
import org.eclipse.mat.snapshot.query.Icons;
import org.eclipse.mat.util.IProgressListener;
import org.eclipse.mat.util.VoidProgressListener;

public abstract class DefaultTree extends Tree implements IIconProvider, IDecorator {
	// If CALCULATE_TOTALS=true, numeric columns that have totals disabled (such as "Retained Heap") are recreated with totals.
	// If CALCULATE_TOTALS=false, column totals will not be available in the "Retained Heap" column.

	public static final int COLUMN_INDEX_CLASS_NAME = 0;

	public static final int COLUMN_INDEX_SHALLOW_HEAP = 1;

	public static final int COLUMN_INDEX_RETAINED_HEAP = 2;

	public static final int COLUMN_INDEX_MAX_BUILTIN = COLUMN_INDEX_RETAINED_HEAP;

	public static boolean CALCULATE_TOTALS = false;

	static {
		// Read once at class load; any property value other than "true", ignoring case, leaves
		// totals off.
		CALCULATE_TOTALS = Boolean.parseBoolean(System.getProperty("CALCULATE_TOTALS", "false"));
	}

	// If this is the value used as the requested ID when creating a new node then it's a dummy node
	public static final int DUMMY_NODE_ID = -1;

	/**
	 * Top-level rows; this stays null when the constructor is given null roots, so getElements
	 * then returns null.
	 */
	protected List<Node> elements;

	// Selects Bytes or long depending on whether the Bytes API is available
	protected final static boolean HAS_SMART_BYTES;

	protected final static Class<?> BYTES_CLASS;

	protected final static Constructor<?> BYTES_CLASS_CONSTRUCTOR;

	static {
		boolean has_smart_bytes = false;
		// long.class is the fallback column type, and the constructor stays null unless the lookup
		// succeeds.
		Class<?> bytes_class = long.class;
		Constructor<?> bytes_class_constructor = null;
		try {
			bytes_class = Class.forName("org.eclipse.mat.query.Bytes");
			bytes_class_constructor = bytes_class.getDeclaredConstructor(new Class[] {long.class});
			// Reached only when both the Bytes class and its long constructor were found, so
			// HAS_SMART_BYTES guarantees a usable constructor.
			has_smart_bytes = true;
		} catch (Throwable e) {
			// Bytes is not available, fall back to long
		}
		HAS_SMART_BYTES = has_smart_bytes;
		BYTES_CLASS = bytes_class;
		BYTES_CLASS_CONSTRUCTOR = bytes_class_constructor;
	}

	public DefaultTree(ISnapshot snapshot, int[] roots, IProgressListener listener) throws SnapshotException {
		// Must run before prepareSet, because the calculate methods read the snapshot field that
		// initialize sets.
		initialize(snapshot);
		if (roots != null) {
			elements = prepareSet(snapshot, roots, listener, true);
		}
	}

	/**
	 * Hook for building the top-level rows; the default ignores the snapshot argument and
	 * delegates to prepare.
	 */
	protected List<Node> prepareSet(ISnapshot snapshot, int[] roots, IProgressListener listener, boolean firstLevel) throws SnapshotException {
		return prepare(roots, listener, firstLevel);
	}

	/**
	 * Creates one node per id in array order and computes only the presorted column's value, which
	 * is enough to sort; other values wait for lazy lookup. A presorted index outside 0 to 2
	 * computes nothing and keeps input order. Cancellation is checked after each node, and the
	 * finally block calls done even on cancel or failure.
	 */
	protected List<Node> prepare(int[] objectIds, IProgressListener listener, boolean firstLevel) throws SnapshotException {
		try {
			listener.beginTask("Preparing " + objectIds.length + " displayable results", objectIds.length);
			// retrieve the index of children to be presorted, so it can be calculated in order here.
			final int presortedColumn = getPresortedIndex();
			final int l = objectIds.length;
			final List<Node> result = new ArrayList<Node>(l);
			for (int ii = 0; ii < l; ii++) {
				final Node node = createNode(objectIds[ii], firstLevel);
				switch (presortedColumn) {
				case COLUMN_INDEX_CLASS_NAME:
					calculateLabel(node);
					break;
				case COLUMN_INDEX_SHALLOW_HEAP:
					calculateShallowHeap(node);
					break;
				case COLUMN_INDEX_RETAINED_HEAP:
					calculateRetainedHeap(node);
					break;
				}
				result.add(node);
				if (listener.isCanceled())
					throw new IProgressListener.OperationCanceledException();
				MATHelper.workedAnotherOne(listener, l);
			}
			sortNodes(result, presortedColumn);
			return result;
		} finally {
			listener.done();
		}
	}

	/**
	 * Same steps as the array variant, but fills and sorts the given list in place and returns
	 * that same list.
	 */
	protected List<Node> prepare(List<Node> elements, IProgressListener listener) throws SnapshotException {
		try {
			final int l = elements.size();
			listener.beginTask("Preparing " + l + " displayable results", l);
			final int presortedColumn = getPresortedIndex();
			for (Node node : elements) {
				switch (presortedColumn) {
				case COLUMN_INDEX_CLASS_NAME:
					calculateLabel(node);
					break;
				case COLUMN_INDEX_SHALLOW_HEAP:
					calculateShallowHeap(node);
					break;
				case COLUMN_INDEX_RETAINED_HEAP:
					calculateRetainedHeap(node);
					break;
				}
				if (listener.isCanceled())
					throw new IProgressListener.OperationCanceledException();
				MATHelper.workedAnotherOne(listener, l);
			}
			sortNodes(elements, presortedColumn);
			return elements;
		} finally {
			listener.done();
		}
	}

	/**
	 * Any index other than 0, 1 or 2 leaves the list unsorted.
	 */
	protected void sortNodes(final List<Node> result, int presortedColumn) {
		switch (presortedColumn) {
		case COLUMN_INDEX_CLASS_NAME:
			sortByClassName(result);
			break;
		case COLUMN_INDEX_SHALLOW_HEAP:
			sortByShallowHeap(result);
			break;
		case COLUMN_INDEX_RETAINED_HEAP:
			sortByRetainedHeap(result);
			break;
		}
	}

	/**
	 * Ascending by label, ignoring case; every label must already be computed, because a null
	 * label throws NullPointerException.
	 */
	public static void sortByClassName(List<Node> result) {
		Collections.sort(result, new Comparator<Node>() {
			public int compare(Node o1, Node o2) {
				return o1.label.compareToIgnoreCase(o2.label);
			}
		});
	}

	/**
	 * Largest first: retained sizes 10, 30, 20 sort to 30, 20, 10. Collections.sort is stable, so
	 * equal sizes keep their input order.
	 */
	public static void sortByRetainedHeap(List<Node> result) {
		Collections.sort(result, new Comparator<Node>() {
			public int compare(Node o1, Node o2) {
				return o1.retainedHeap < o2.retainedHeap ? 1 : o1.retainedHeap == o2.retainedHeap ? 0 : -1;
			}
		});
	}

	/**
	 * Largest-first order by shallow size, with the same stable handling of ties.
	 */
	public static void sortByShallowHeap(List<Node> result) {
		Collections.sort(result, new Comparator<Node>() {
			public int compare(Node o1, Node o2) {
				return o1.shallowHeap < o2.shallowHeap ? 1 : o1.shallowHeap == o2.shallowHeap ? 0 : -1;
			}
		});
	}

	/**
	 * Builds one node's children when it is expanded. Dummy nodes (negative id) and a null child
	 * array give an empty list. Children get no precomputed values, no sorting and no progress
	 * steps. Each child records the parent's id, which getPrefix needs.
	 */
	protected List<Node> prepare(ISnapshot snapshot, Node node, IProgressListener listener, boolean firstLevel) throws SnapshotException {
		if (node.objectId < 0)
					return new ArrayList<Node>();
		int[] objectIds = getChildNodes(snapshot, node.objectId);
		if (objectIds == null) {
			return new ArrayList<Node>();
		} else {
			List<Node> result = new ArrayList<Node>(objectIds.length);
			for (int ii = 0; ii < objectIds.length; ii++) {
				Node newNode = createNode(objectIds[ii], firstLevel);
				result.add(newNode);
				newNode.setParentNode(node);
				if (listener.isCanceled())
					throw new IProgressListener.OperationCanceledException();
			}
			return result;
		}
	}
	
	/**
	 * Defines the tree's shape; returning null or an empty array makes the node a leaf.
	 */
	protected abstract int[] getChildNodes(ISnapshot snapshot, int id) throws SnapshotException;

	protected Node createNode(int objectId, boolean firstLevel) {
		return new Node(objectId, firstLevel);
	}

	protected Node createDummyNode(String label) {
		// DUMMY_NODE_ID is negative, and the accessors below treat a negative id as having no
		// snapshot object.
		return createDummyNode(label, DUMMY_NODE_ID);
	}

	protected Node createDummyNode(String label, int dummyId) {
		// Uses createNode so subclass node types apply; the preset label and zero sizes let the
		// lazy getters return them without querying the snapshot.
		Node result = createNode(dummyId, false);
		result.label = label;
		result.retainedHeap = 0;
		result.shallowHeap = 0;
		return result;
	}

	protected int getPresortedIndex() {
		// Index 2 (retained heap) by default. getResultMetaData declares presorting only for
		// indexes of 0 or more.
		return COLUMN_INDEX_RETAINED_HEAP;
	}

	@Override
	public ResultMetaData getResultMetaData() {
		final int presortedIndex = getPresortedIndex();
		ResultMetaData.Builder builder = new ResultMetaData.Builder();
		if (presortedIndex >= 0) {
			builder = builder.setIsPreSortedBy(presortedIndex, getPresortedDirection());
		}
		return builder.build();
	}

	protected Column.SortDirection getPresortedDirection() {
		// Descending, matching the largest-first order of the size comparators.
		return Column.SortDirection.DESC;
	}

	public final Column[] getColumns() {
		// Passing this tree as the decorator attaches prefix and suffix to the class name column.
		Column[] result = getColumnsOverride(DefaultTree.this);
		if (CALCULATE_TOTALS) {
			for (int i = 0; i < result.length; i++) {
				final Column col = result[i];
				// A numeric column built with noTotals is replaced by a new Column that keeps only
				// its label and type, so totals are computed.
				if (col.isNumeric() && !col.getCalculateTotals())
					result[i] = new Column(col.getLabel(), col.getType());
			}
			return result;
		} else {
			return result;
		}
	}

	/**
	 * Column order must match the COLUMN_INDEX constants, because indexes 0 to 2 are served by the
	 * built-in getters; extra columns belong at index 3 and up.
	 */
	protected Column[] getColumnsOverride(IDecorator decorator) {
		return new Column[] { new Column("Class Name", String.class).decorator(decorator), new Column("Shallow Heap", BYTES_CLASS),
				new Column("Retained Heap", BYTES_CLASS).noTotals() };
	}

	/**
	 * Concatenates a then b: 3 built-in columns plus 2 extra give 5, with the extras at indexes 3
	 * and 4.
	 */
	public static Column[] combineColumns(Column[] a, Column[] b) {
		Column[] result = new Column[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	public List<?> getElements() {
		return this.elements;
	}

	public boolean hasChildren(Object element) {
		// Every row shows as expandable; a leaf is known only when getChildren returns an empty
		// list.
		return true;
	}

	public List<?> getChildren(Object parent) {
		try {
			Node parentNode = (Node) parent;
			// Children are rebuilt on every call, without caching. SnapshotException is wrapped
			// because this method declares no checked exceptions.
			return prepare(this.snapshot, parentNode, new VoidProgressListener(), false);
		} catch (SnapshotException e) {
			throw new RuntimeException(e);
		}
	}

	public Object getColumnValue(Object row, int columnIndex) {
		try {
			Node node = (Node) row;
			return this.dontOverrideUnlessExigentGetColumnValueInternal(columnIndex, node);
		} catch (SnapshotException e) {
			throw new RuntimeException(e);
		}
	}

	// DO NOT OVERRIDE THIS METHOD UNLESS ESSENTIAL PLEASE. USE THE 'getColumnValueAdditional' instead
	protected Object dontOverrideUnlessExigentGetColumnValueInternal(int columnIndex, Node node) throws SnapshotException {
		// Indexes 0 to 2 read the node cache; any other index goes to getColumnValueAdditional,
		// and anything it throws is passed to MATHelper.raiseException.
		switch (columnIndex) {
		case COLUMN_INDEX_CLASS_NAME:
			return getObjectLabel(node);
		case COLUMN_INDEX_SHALLOW_HEAP:
			return getObjectShallowHeap(node);
		case COLUMN_INDEX_RETAINED_HEAP:
			return getObjectRetainedHeap(node);
		default:
			try {
				return getColumnValueAdditional(columnIndex, node);
			} catch (Throwable t) {
				MATHelper.raiseException(t);
			}
			// Reached only if raiseException returns normally.
			return null;
		}
	}

	protected Object getObjectRetainedHeap(Node node) throws SnapshotException {
		// -1 is the Node constructor's "not computed" marker; dummies get 0, and real objects are
		// computed once and then cached.
		if (node.retainedHeap == -1) {
			if (node.objectId < 0)
				node.retainedHeap = 0;
			else {
				calculateRetainedHeap(node);
			}
		}
		// Wraps the long in a Bytes through reflection, rethrowing each reflective failure as
		// SnapshotException.
		if (HAS_SMART_BYTES) {
			try {
				return BYTES_CLASS_CONSTRUCTOR.newInstance(node.retainedHeap);
			} catch (InstantiationException e) {
				throw new SnapshotException(e);
			} catch (IllegalAccessException e) {
				throw new SnapshotException(e);
			} catch (IllegalArgumentException e) {
				throw new SnapshotException(e);
			} catch (InvocationTargetException e) {
				throw new SnapshotException(e);
			}
		} else
		{
			return node.retainedHeap;
		}
	}

	protected Object getObjectShallowHeap(Node node) throws SnapshotException {
		// Same caching as the retained size: -1 means not computed, and dummies get 0.
		if (node.shallowHeap == -1) {
			if (node.objectId < 0)
				node.shallowHeap = 0;
			else {
				calculateShallowHeap(node);
			}
		}
		if (HAS_SMART_BYTES) {
			try {
				return BYTES_CLASS_CONSTRUCTOR.newInstance(node.shallowHeap);
			} catch (InstantiationException e) {
				throw new SnapshotException(e);
			} catch (IllegalAccessException e) {
				throw new SnapshotException(e);
			} catch (IllegalArgumentException e) {
				throw new SnapshotException(e);
			} catch (InvocationTargetException e) {
				throw new SnapshotException(e);
			}
		} else
		{
			return node.shallowHeap;
		}
	}

	@SuppressWarnings("deprecation")
	protected Object getObjectLabel(Node node) throws SnapshotException {
		// A null label means not computed; dummies get an empty label instead of a snapshot
		// lookup.
		if (node.label == null) {
			if (node.objectId < 0)
				node.label = "";
			else {
				calculateLabel(node);
			}
		}
		return node.label;
	}

	@SuppressWarnings("deprecation")
	protected void calculateLabel(Node node) throws SnapshotException {
		IObject obj = snapshot.getObject(node.objectId);
		node.label = obj.getDisplayName();
	}

	protected void calculateShallowHeap(Node node) throws SnapshotException {
		node.shallowHeap = snapshot.getHeapSize(node.objectId);
	}

	protected void calculateRetainedHeap(Node node) throws SnapshotException {
		node.retainedHeap = snapshot.getRetainedHeapSize(node.objectId);
	}

	/**
	 * Returns null for any index past the built-ins unless a subclass overrides it.
	 */
	protected Object getColumnValueAdditional(int columnIndex, Node node) throws SnapshotException {
		return null;
	}

	public IContextObject getContext(Object row) {
		final Node rowNode = (Node) row;
		// Dummy rows expose no context; real rows expose only their object id.
		if (rowNode.objectId < 0)
			return null;
		return new IContextObject() {
			public int getObjectId() {
				return rowNode.objectId;
			}
		};
	}

	public URL getIcon(Object row) {
		Node rowNode = (Node) row;
		// Dummy rows have no icon.
		if (rowNode.objectId < 0)
					return null;
		return Icons.forObject(snapshot, rowNode.objectId);
	}

	/**
	 * Final so dummy rows always get no prefix; custom text goes in getPrefix. Snapshot failures
	 * here become Error, not RuntimeException.
	 */
	public final String prefix(Object row) {
		Node node = (Node) row;
		if (node.objectId >= 0) {
			try {
				return getPrefix(node);
			} catch (SnapshotException e) {
				throw new Error(e);
			}
		}
		return null;
	}

	protected String getPrefix(Node node) throws SnapshotException {
		// Computed once and cached. Top-level nodes (parentId -1) get an empty string.
		if (node.prefix == null) {
			if (node.parentId >= 0) {
				IObject parentObj = snapshot.getObject(node.parentId);
				// Despite its name, parentAddress holds this node's own address, which is matched
				// against the parent's outbound references.
				long parentAddress = snapshot.mapIdToAddress(node.objectId);
				node.prefix = extractAttribute(parentObj, parentAddress);
			}
			if (node.prefix == null)
				node.prefix = "";
		}
		return node.prefix;
	}

	/**
	 * Joins the names of every reference from heapObject that points at the address. Two fields,
	 * next and prev, pointing there give "next, prev"; no match gives an empty string, not null.
	 */
	protected String extractAttribute(IObject heapObject, long parentAddress) {
		StringBuilder s = new StringBuilder();
		List<NamedReference> refs = heapObject.getOutboundReferences();
		for (NamedReference reference : refs) {
			if (reference.getObjectAddress() == parentAddress) {
				if (s.length() > 0) {
					s.append(", ");
				}
				s.append(reference.getName());
			}
		}
		return s.toString();
	}

	public String suffix(Object row) {
		try {
			Node node = (Node) row;
			if (node.objectId < 0)
				return null;
			// Null for dummies, and null whenever the snapshot returns no root info; otherwise the
			// object's set of root types as text.
			GCRootInfo[] roots = snapshot.getGCRootInfo(node.objectId);
			return roots == null ? null : GCRootInfo.getTypeSetAsString(roots);
		} catch (SnapshotException e) {
			throw new RuntimeException(e);
		}
	}
}
