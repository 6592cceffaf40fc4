package com.ibm.java.diagnostics.healthcenter.displayer.tabbed;

import com.ibm.java.diagnostics.common.datamodel.data.StringData;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * LabelProvider used for returning a column value for a StringData value
 */
 class StringDataValueLabelProvider extends ColumnLabelProvider{
	@Override
	public String getText(Object element) {
		// Anything that is not a StringData gets no text.
		if(element != null && element instanceof StringData){
			StringData data = (StringData)element;
			return data.getValue();
		}
		return null;
	}
}
