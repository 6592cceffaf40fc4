package com.ibm.java.diagnostics.healthcenter.methodprofiling.views;

import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableDataRowLabelProvider;

/**
 * The method name cell of a profile row; a name longer than the column's default length also
 * shows whole as the cell's tooltip.
 */
public class ProfileMethodNameLabelProvider extends TableDataRowLabelProvider {
	private final int length;

	public ProfileMethodNameLabelProvider(int index, int length) {
		super(index);
		this.length = length;
	}

	@Override
	public String getToolTipText(Object element) {
		String text = getText(element);
		return text != null && text.length() > length ? text : null;
	}
}
