/*
 * Labels tree elements: a TreeObject's image key is looked up through Activator.getImage, other
 * elements or null keys fall back to LabelProvider's default, and text is the element's toString.
 */
package com.ibm.java.diagnostics.idde.views.tree;

import com.ibm.java.diagnostics.idde.Activator;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * <p>
 * Provides labels for tree objects
 * </p>
 */
public class TreeLabelProvider extends LabelProvider
{
	public TreeLabelProvider()
	{
	}

	public Image getImage(Object element)
	{
		String key = null;

		if ((key == null) && (element instanceof TreeObject))
		{
			key = ((TreeObject) element).getImage();
		}

		if (key == null)
		{
			return super.getImage(element);
		}
		else
		{
			return Activator.getImage(key);
		}
	}

	public String getText(Object element) {
		
		return element.toString();
	}
}
