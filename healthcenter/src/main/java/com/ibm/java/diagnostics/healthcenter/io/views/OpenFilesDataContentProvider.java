/*
 * Table content provider that turns a two-dimensional data set into its array of data points, one
 * table row per point. Its dispose and inputChanged hooks do nothing.
 */
package com.ibm.java.diagnostics.healthcenter.io.views;

import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableContentProvider;

import org.eclipse.jface.viewers.Viewer;

public class OpenFilesDataContentProvider extends TableContentProvider {
	
	public Object[] internalGetElements(Object obj) {
		// Any input that is not two-dimensional data yields an empty array, so the table shows no
		// rows.
		Object[] thingsToReturn = new Object[0];

		if (obj instanceof TwoDimensionalDataImpl) {
			TwoDimensionalDataImpl data = (TwoDimensionalDataImpl)obj;
			thingsToReturn = data.getDataPoints();
		}
		return thingsToReturn;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface
	 * .viewers .Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

}
