/*
 * Shows a data set's structured data as a sorted, collapsible SWT tree inside a composite taken
 * from the output properties, and copies the selected rows to the clipboard as indented text.
 * display clears that composite, adds a label and a TreeViewer, and builds a StructuredTree that
 * serves as both the viewer's input and its content provider. StructuredTree turns each variant's
 * chosen structured data, and any maps nested in it, into child nodes, while non-map entries
 * become "key = value" strings. copyToClipboard works on the viewer kept by the last display call,
 * so it does nothing until a display has found a composite.
 */
package com.ibm.java.diagnostics.visualizer.displayer.structured;

import com.ibm.java.diagnostics.visualizer.data.DataSet;
import com.ibm.java.diagnostics.visualizer.data.StructuredData;
import com.ibm.java.diagnostics.visualizer.data.Variant;
import com.ibm.java.diagnostics.visualizer.data.ids.ID;
import com.ibm.java.diagnostics.visualizer.display.DataDisplayer;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class StructuredDataDisplayer implements DataDisplayer {
	/**
	 * Cleared at the start of each display call and set again only when a composite is found, so
	 * copyToClipboard never reads a viewer from an earlier display.
	 */
	private TreeViewer tree = null;
	private Composite composite;
	
	public StructuredDataDisplayer() {
	}
	
	public void dispose() {
	}
	
	public String[] getFileSaveExtensions() {
		return null;
	}

	public String getDefaultFileSaveExtension() {
		return null;
	}

	public boolean isSaveAsDirectory() {
		return false;
	}

	public void print() throws GCAndMemoryVisualizerException {
	}

	public Object display(DataSet data, OutputProperties props) {
		// The composite is looked up by this class's name; when none is registered nothing is
		// drawn and null is returned.
		composite = (Composite) props.getDisplayerProperties(getClass().getName());
		tree = null;
		if (composite != null) {
			// Disposing the old children first means each call replaces the previous tree rather
			// than adding a second one below it.
			Control[] oldchildren = composite.getChildren();
			for (int i = 0 ; i < oldchildren.length ; i++) {
				oldchildren[i].dispose();
			}
			
			GridLayout gridLayout = new GridLayout();

			composite.setLayout(gridLayout);
			Label label = new Label(composite, SWT.NONE);
			label.setText(data.getLabel());
			TreeViewer newTree = new TreeViewer(composite);
			StructuredTree treeData = new StructuredTree(data, props);
			newTree.setContentProvider(treeData);
			// The default comparator sorts siblings by their label text, which gives a fixed order
			// even though children are kept in a HashSet.
			newTree.setComparator(new ViewerComparator());
			newTree.setLabelProvider(new StructuredDataLabelProvider());
			newTree.setInput(treeData);
			newTree.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
			newTree.expandToLevel(2);
			newTree.refresh();			
			// The composite's context menu is shared with the tree only while both the composite
			// and its menu are still alive.
			if (!composite.isDisposed() && composite.getMenu() != null && !composite.getMenu().isDisposed()) {
				newTree.getControl().setMenu(composite.getMenu());				
			}
			tree = newTree;
			composite.layout();
		}
		return composite;
	}

	/**
	 * The label is a node's own label, or for leaf strings the "key = value" text itself; no icons
	 * are shown.
	 */
	static class StructuredDataLabelProvider implements ILabelProvider {
		public Image getImage(Object element) {
			return null;
		}

		public String getText(Object element) {
			if (element instanceof StructuredTree) {
				return ((StructuredTree) element).getLabel();
			} else {
				return element.toString();
			}
		}

		public void addListener(ILabelProviderListener listener) {
		}

		public void dispose() {
		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {
		}
		
	}
	/**
	 * Each node holds a label, an optional parent and an unordered set of children that mixes
	 * subtrees and strings. Because children form a set, two equal "key = value" strings under one
	 * node show only once.
	 */
	class StructuredTree implements ITreeContentProvider {
		private String label;
		private Set children;
		/**
		 * This zero-length array only sets the element type for toArray.
		 */
		private Object[] templateArray = new Object[0];
		private StructuredTree parent;
		private StructuredTree(String label) {
			this.label = label;
			this.children = new HashSet();
		}
		public String getLabel() {
			return label;
		}
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof StructuredTree) {
				return ((StructuredTree)inputElement).children.toArray(templateArray);
			}
			return null;
		}
		public void dispose() {
		}
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {		
		}
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof StructuredTree) {
				return ((StructuredTree)parentElement).children.toArray(templateArray);
			}
			return null;
		}
		public Object getParent(Object element) {
			if (element instanceof StructuredTree) {
				return ((StructuredTree)element).parent;
			}
			return null;
		}
		public boolean hasChildren(Object element) {
			if (element instanceof StructuredTree) {
				return !((StructuredTree)element).children.isEmpty();
			}
			return false;
		}
		private StructuredTree(String label, StructuredTree parent) {
			this(label);
			this.parent = parent;
		}
		/**
		 * Builds the root from a data set. With one variant, its fields hang directly under the
		 * root. With two or more variants, each gets its own labelled node; for example, variants
		 * A and B that both hold field F give root→A→F and root→B→F.
		 */
		StructuredTree(DataSet dataSet, OutputProperties properties) {
			this(dataSet.getLabel());
			Variant[] variants = dataSet.getVariants();
			if (variants.length > 0) {
				StructuredTree currentParent;
				Variant[] variant = variants;
				for (int j = 0, l = variants.length; j < l; j++) {
					if (variants.length > 1) {
						// Variant nodes are made without a parent, so getParent returns null for
						// them.
						currentParent = new StructuredTree(variant[j].getLabel());
						addBox(currentParent);
					} else {
						currentParent = this;
					}
					// Only IDs in the displayed-fields set are looked up; a variant that lacks one
					// simply adds no node for it.
					for (Iterator i = properties.getStructuredFieldsToDisplay().getAllIDsToDisplay(); i.hasNext();) {
						ID id = (ID) i.next();
						StructuredData sdata = variant[j].getStructuredData(id);
						if (sdata != null) {
							StructuredTree subTree = new StructuredTree(sdata.getDisplayName(), sdata.getContents(), currentParent);
							currentParent.addBox(subTree);
						} 
					}
				}
			}
		}
		/**
		 * Builds a subtree recursively: a map value becomes a child node built the same way, and
		 * any other value becomes a leaf string. Keys are cast to String, so a map with other key
		 * types makes this constructor throw.
		 */
		StructuredTree(String label, Map data, StructuredTree parent) {
			this(label, parent);
			for (Iterator i = data.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				String key = (String) entry.getKey();
				Object value = entry.getValue();
				if (value instanceof Map) {
					StructuredTree subTree = new StructuredTree(key, (Map) value, this);
					addBox(subTree);
				} else {
					addFlatThing(key, value);
				}
			}
		}
		public void addBox(StructuredTree b) {
			children.add(b);
		}
		public void addFlatThing(String thing, Object value) {
			// Entries with a null key are dropped rather than shown as "null = value".
			if (thing != null) {
				String newEntry = thing + " = " + value;
				children.add(newEntry);
			}
		}
	}

	public void save(String fileName) throws GCAndMemoryVisualizerException {
		
	}
	
	/**
	 * Writes each selected row on its own line, indented by one tab for each level it sits below
	 * the shallowest selected row. For example, selecting a depth-2 node and its depth-3 child
	 * puts the child on the second line with one tab.
	 */
	public void copyToClipboard() {
		if (tree == null) {
			return;
		}
		ISelection s = tree.getSelection();
		StringBuffer result = new StringBuffer();
		if (s instanceof TreeSelection) {
			TreeSelection t = (TreeSelection) s;
			TreePath[] paths = t.getPaths();
			String lineSeperator = "";
			int minDepth = Integer.MAX_VALUE;
			for (TreePath path : paths) {
				int currentDepth = path.getSegmentCount();
				// A path whose last segment is EMPTY counts as depth 1 when finding the minimum
				// depth.
				if (path.getLastSegment() == TreePath.EMPTY) {
					currentDepth = 1;
				}
				minDepth = Math.min(minDepth, currentDepth);
			}
			for (TreePath path: paths) {
				Object pathSegment = path.getLastSegment();
				if (pathSegment == TreePath.EMPTY) {
					pathSegment = path.getFirstSegment(); 
				}
				result.append(lineSeperator);
				
				for (int i = 0 ; i < path.getSegmentCount() - minDepth; i++) {
					result.append('\t');
				}
				if (pathSegment instanceof String) {
					result.append((String) pathSegment);
				} else if (pathSegment instanceof StructuredTree) {
					StructuredTree newTree = (StructuredTree) path.getLastSegment();
					result.append(newTree.getLabel());
				}
				// The separator is set only after the first row, so the text has no leading line
				// break.
				lineSeperator = System.getProperty("line.separator");
			}
		}
		// The clipboard is left untouched when nothing was selected or no text was produced.
		if (result.length() > 0) {
			Clipboard myClipboard = new Clipboard(Display.getCurrent());
			TextTransfer plainTextTransfer = TextTransfer.getInstance();
			myClipboard.setContents(new Object[] { result.toString() },
					new Transfer[] { plainTextTransfer });	
		}
		
	}
}
