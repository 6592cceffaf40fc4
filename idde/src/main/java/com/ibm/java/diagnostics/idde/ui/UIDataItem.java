package com.ibm.java.diagnostics.idde.ui;

import org.eclipse.core.resources.IResource;

/**
 * An item shown in a tree or table: a name, an optional workspace resource, an image (a path in the
 * plug-in or a shared image key) and a tooltip. Items sort by name.
 */
public class UIDataItem implements Comparable<UIDataItem> {

	protected String name;
	protected IResource resource;
	protected String image;
	protected String tooltip;

	public UIDataItem() {
	}

	public UIDataItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public IResource getResource() {
		return resource;
	}

	public void setResource(IResource resource) {
		this.resource = resource;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * @return the tooltip, or the name when none is set
	 */
	public String getTooltip() {
		return (tooltip == null) ? name : tooltip;
	}

	/**
	 * @param column
	 *            the table column
	 * @return the tooltip for a column of a table row: the item's tooltip
	 */
	public String getTooltip(int column) {
		// The column is ignored here, so every column of the row shows the same tooltip. A
		// subclass can override this for per-column text.
		return getTooltip();
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	@Override
	public int compareTo(UIDataItem other) {
		// A null name sorts as an empty string, so unnamed items come first. Case is ignored, so
		// "abc" and "ABC" compare as 0.
		String mine = (name == null) ? "" : name; //$NON-NLS-1$
		String theirs = (other.getName() == null) ? "" : other.getName(); //$NON-NLS-1$
		return mine.compareToIgnoreCase(theirs);
	}

	@Override
	public boolean equals(Object o) {
		// Equality stays identity-based even when compareTo returns 0. A sorted set would
		// therefore keep only one of two items named "a" and "A".
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public String toString() {
		// This is null when no name has been set.
		return name;
	}
}
