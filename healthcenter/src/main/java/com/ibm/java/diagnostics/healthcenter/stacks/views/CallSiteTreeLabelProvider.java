/*
 * Label provider for call site tree nodes: each node shows its call site entry, and a node below
 * the top level whose parent has a positive count also shows its count as a percentage of the
 * parent's. Elements that are not CallSiteNode instances use the base labels. Icons tell nodes
 * without a parent apart from nodes with one.
 */
package com.ibm.java.diagnostics.healthcenter.stacks.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.NumberFormatter;
import com.ibm.java.diagnostics.healthcenter.displayer.structured.TreeDataLabelProvider;
import com.ibm.java.diagnostics.healthcenter.stacks.CallSiteNode;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * This class will apply the same formatting rules as for the TreeDataLabelProvider but will also add the percentage
 * that each call site node makes up of its parent count.
 * 
 */
public class CallSiteTreeLabelProvider extends TreeDataLabelProvider {

	/**
	 * Entry first, then percentage in brackets, such as an entry followed by (25%).
	 */
	private static final String NAME_AND_PERCENTAGE_TEMPLATE = "{0} ({1}%)"; //$NON-NLS-1$


	public CallSiteTreeLabelProvider(List<Data> displayProperties) {
		// Nodes found in this list are treated as top level and shown without a percentage.
		dataList = displayProperties;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof CallSiteNode){
			CallSiteNode callSiteNode = (CallSiteNode)element;
			double count = callSiteNode.getCount();
			boolean isTopLevel = dataList.contains(callSiteNode);
			String callSite = callSiteNode.getCallSite().getEntry();
		
			// A count of -1 or below gets no percentage.
			if (!isTopLevel && count > -1) {
				CallSiteNode parent = callSiteNode.getParentNode();
				if (parent != null) {
					double parentCount = parent.getCount();
					// A zero parent count would divide by zero, so the plain entry is shown
					// instead.
					if (parentCount > 0) {
						// For example a count of 30 under a parent count of 120 gives 0.25, scaled
						// to 25 before NumberFormatter formats it.
						double weight = count / parentCount;
						weight = weight * 100D;
						String formattedWeight = NumberFormatter.prettyString(weight);
						return MessageFormat.format(NAME_AND_PERCENTAGE_TEMPLATE, callSite, formattedWeight);
					}
				}
			}
			return callSite;
		} else {
			return super.getText(element);
		}
	}
	

	@Override
	public ImageDescriptor getIcon(Data element) {
		// Both descriptors are built on every call, before the element type is checked; a
		// malformed URL is printed and gives no icon.
		try {
			URL iconUrl = new URL(
					"platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/class_obj.gif");
			ImageDescriptor class_icon = ImageDescriptor.createFromURL(iconUrl);

			iconUrl = new URL(
					"platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/method.gif");
			ImageDescriptor method_icon = ImageDescriptor.createFromURL(iconUrl);

			if (!(element instanceof CallSiteNode)) {
				return null;
			}

			// Nodes whose getParent() is null get the class icon, all others the method icon.
			if (((CallSiteNode) element).getParent() == null) {
				return class_icon;
			} else {
				return method_icon;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
	}
}
