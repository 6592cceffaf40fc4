/*
 * Keeps one thread's display state for the real-time views: its id, a colour looked up in a shared
 * ThreadColours table, a visibility flag and a shortened name. The SWT Color is built lazily and
 * rebuilt after setRGB. A visibility change marks the parent ThreadDataBuilderImpl, which resets
 * cropping on all views and notifies listeners.
 */
package com.ibm.java.diagnostics.healthcenter.rt.data;

import com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl;
import com.ibm.java.diagnostics.healthcenter.rt.ui.preferences.ThreadColours;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.RGB;

public class ThreadData extends DataImpl {

	String threadId;
	RGB rgb;
	Color color;
	boolean visible;
	String formattedName;
	
	public String getFormattedName() {
		return formattedName;
	}

	private static ThreadColours colors = new ThreadColours();
	
	public ThreadData(String threadId) {
		super(threadId, threadId);
		this.threadId = threadId;
		this.visible = true;
		this.rgb = colors.getColour(threadId);
		formattedName = formatName(threadId);
	}
	
	
	/**
	 * Drops everything up to the first "] " only when a character follows it, then trims; "[12]
	 * main" gives "main", while "main" or "x] " come back unchanged.
	 */
	private static String formatName(String name) {
		int index = name.indexOf("] ");
		if(index < 0) {
			return name;
		}
		if(index+2 <= name.length()-1) {
			return name.substring(index+2).trim();
		}
		return name;
	}

	public String getId() {
		return threadId;
	}
	
	
	public RGB getRGB() {
		return rgb;
	}
	
	/**
	 * The device is used only on the first call; later calls return the cached Color until setRGB
	 * disposes it.
	 */
	public Color getColor(Device device) {
		if(color == null) {
			color = new Color(device,rgb);
		}
		return color;		
	}


	public void setRGB(RGB rgb) {
		this.rgb = rgb;
		if(color != null) {
			color.dispose();
			color = null;
		}
	}	

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean value) {
		this.visible = value;
		ThreadDataBuilderImpl threadBuilder = (ThreadDataBuilderImpl) getParent();
		if(threadBuilder != null) {
			// Let wrapping composite know thread selection has changed 
			threadBuilder.setThreadSelectionChangeFlag(true);
		}
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

}
