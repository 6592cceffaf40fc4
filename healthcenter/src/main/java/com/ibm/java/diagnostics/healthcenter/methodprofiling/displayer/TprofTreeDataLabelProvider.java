/*
 * Labels tprof tree rows. A SubsystemDataImpl item has its label inserted into a localized
 * template, and other elements use the superclass text. getIcon returns the same pid icon for
 * every element.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling.displayer;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.impl.data.SubsystemDataImpl;
import com.ibm.java.diagnostics.healthcenter.displayer.structured.TreeDataLabelProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;

public class TprofTreeDataLabelProvider extends TreeDataLabelProvider {
	
	/**
	 * Formatted with the item's label as argument 0.
	 */
	private static final String LABEL_TEMPLATE = Messages.getString("TprofTreeDataLabelProvider.label.template"); //$NON-NLS-1$
	
	public TprofTreeDataLabelProvider(List<Data> displayProperties) {
		super();
		this.dataList=displayProperties;
	}
	
	@Override
	public String getText(Object element) {
		
		if (element instanceof SubsystemDataImpl) {
			SubsystemDataImpl tprofDataItem = (SubsystemDataImpl)element;
			
			String label = tprofDataItem.getLabel();
			// Quote handling in MessageFormat applies to the template only, so any quotes inside
			// the label pass through as text.
			return MessageFormat.format(LABEL_TEMPLATE,label);
		}

		return super.getText(element);
	}
	
	
	/**
	 * The element is ignored. A malformed URL prints the stack trace and returns null.
	 */
	public ImageDescriptor getIcon(Data element) {
		try {
			URL url = new URL("platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/pid.gif");
		
			ImageDescriptor PID_ICON = ImageDescriptor.createFromURL(url);
	
			return PID_ICON;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return null;
	}
}
