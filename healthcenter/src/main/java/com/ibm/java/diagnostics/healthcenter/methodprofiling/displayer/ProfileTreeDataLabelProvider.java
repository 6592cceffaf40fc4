/*
 * Builds the text and icons for method-profile tree rows. A method node is named according to the
 * profiling preferences. Unless the node is top-level or its weight is -1 or below, the weight is
 * appended through a localized template. Other elements fall back to the superclass text.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling.displayer;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.NumberFormatter;
import com.ibm.java.diagnostics.common.datamodel.impl.data.Method;
import com.ibm.java.diagnostics.common.datamodel.impl.data.MethodNode;
import com.ibm.java.diagnostics.healthcenter.displayer.structured.TreeDataLabelProvider;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.ProfilingPreferencesHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;

public class ProfileTreeDataLabelProvider extends TreeDataLabelProvider {
	
	/**
	 * Formatted with the method name as argument 0 and the pretty-printed weight as argument 1.
	 */
	private static final String NAME_AND_PERCENTAGE_TEMPLATE = Messages.getString("ProfileTreeDataLabelProvider.name.and.percentage.template"); //$NON-NLS-1$
	private final ProfilingPreferencesHelper profileTreePreferencesHelper;

	public ProfileTreeDataLabelProvider(List<Data> displayProperties) {
		super();
		profileTreePreferencesHelper = new ProfilingPreferencesHelper();
		
		
		this.dataList = displayProperties;
	}

	@Override
	public String getText(Object element) {
		
		if (element instanceof MethodNode) {
			
			MethodNode methodNode = (MethodNode)element;
			double weight = methodNode.getWeight();
			Method method = methodNode.getMethod();
			
			// Package, class and parameter parts are each included or left out according to the
			// current preference values.
			String methodName = method.getName(profileTreePreferencesHelper.getShowPackageName(), profileTreePreferencesHelper.getShowClassName(), profileTreePreferencesHelper.getShowParameters());
			
			// Top-level nodes and weights of -1 or less, such as -1.0, show only the name. A
			// weight of -0.5 still gets a figure appended.
			if (methodNode.isTopLevel() || weight <= -1 ){
				return methodName;
			}
			
			String formattedWeight = NumberFormatter.prettyString(weight);
			
			return MessageFormat.format(NAME_AND_PERCENTAGE_TEMPLATE,methodName, formattedWeight);
		}

		return super.getText(element);
	}
	
	
	public ImageDescriptor getIcon(Data element) {
		try {
			URL url = new URL("platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/method.gif");
		
			ImageDescriptor METHOD_ICON = ImageDescriptor.createFromURL(url);
	
			url = new URL("platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/methods_obj.gif");
			ImageDescriptor METHOD_OBJECT_ICON = ImageDescriptor.createFromURL(url);
			
			// A null element gets the methods-object icon and any other element gets the
			// single-method icon. A malformed URL prints the stack trace and yields null.
			if (element == null) {
				return METHOD_OBJECT_ICON;
			}
			return METHOD_ICON;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return null;
	}
	

}
