package com.ibm.java.diagnostics.healthcenter.threads.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.displayer.structured.TreeDataLabelProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * This ILabelProvider will display an image on the left of the label  based on
 * the data provided.
 * 
 */
public class ThreadStackTreeLabelProvider extends TreeDataLabelProvider {

	/**
	 * @param displayProperties
	 *            The properties for the fields we want to display
	 */
	public ThreadStackTreeLabelProvider(List<Data> displayProperties) {
		dataList = displayProperties;
	}
	
	@Override
	public String getText(Object element) {
		if (element instanceof ThreadStackNode){
			ThreadStackNode node= (ThreadStackNode) element;
			return node.getName();
		}
		return super.getText(element);
	}

	/**
	 * Frames get the method icon and thread nodes the thread icon; other types get no icon.
	 */
	public ImageDescriptor getIcon(Data element) {
		try {
			URL methodUrl = new URL("platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/method.gif"); //$NON-NLS-1$

			ImageDescriptor method_icon = ImageDescriptor.createFromURL(methodUrl);

			URL threadUrl = new URL("platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/threads.gif"); //$NON-NLS-1$

			ImageDescriptor thread_icon = ImageDescriptor.createFromURL(threadUrl);
			
			if (element instanceof ThreadStackNode) {
				return method_icon;
			} else if (element instanceof ThreadStackTreeData) {
				return thread_icon;
			}

		} catch (MalformedURLException e) {
			// Only reachable if a fixed URL literal is malformed; no icon is then shown.
			e.printStackTrace();
		}
		return null;
	}

}
