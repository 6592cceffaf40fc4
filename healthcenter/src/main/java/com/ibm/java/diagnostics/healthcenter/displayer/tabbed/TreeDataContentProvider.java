package com.ibm.java.diagnostics.healthcenter.displayer.tabbed;

import com.ibm.java.diagnostics.common.datamodel.data.TableData;
import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Shows the rows of a <tt>TableData</tt> as a tree: a row whose cell holds a collection (a list
 * of arguments, say) has the collection's items as children.
 */
public class TreeDataContentProvider implements ITreeContentProvider {

	public Object[] getElements(Object input) {
		if (input instanceof TableData) {
			TableDataRow[] rows = ((TableData) input).getContents();
			if (rows != null) {
				// The contents array is returned as is.
				return rows;
			}
		}
		return new Object[0];
	}

	public Object[] getChildren(Object parent) {
		if (parent instanceof TableDataRow) {
			Object[] row = ((TableDataRow) parent).getRowData();
			if (row != null) {
				// Only the first collection cell in a row gives children; later ones are ignored.
				for (Object cell : row) {
					if (cell instanceof Collection) {
						// Children are the collection's items. Unless an item is itself a
						// TableDataRow, it has no children, so the tree is usually two levels
						// deep.
						return ((Collection<?>) cell).toArray();
					}
				}
			}
		}
		return new Object[0];
	}

	public Object getParent(Object element) {
		// Because no parent is known, the viewer cannot walk up from a child element.
		return null;
	}

	public boolean hasChildren(Object element) {
		return getChildren(element).length > 0;
	}

	public void dispose() {
		// nothing held
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// rows are read from the input each time
	}
}
