/*
 * Supplies the text and icon for each row of the agent table. Column 1 shows the agent's
 * description, with an in-use note for JMX agents, or a plain string row as is; column 0 shows a
 * lock icon only for JMX agents that need security. The provider creates the lock image in its
 * constructor and owns it until dispose releases it.
 */
package com.ibm.java.diagnostics.healthcenter.gui.wizards;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.impl.jmx.JMXAgentConnection;
import com.ibm.java.diagnostics.healthcenter.impl.mqtt.MQTTAgentConnection;

import java.net.URL;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Contains an object to calculate the column text/icons for columns in the data table
 *
 */
public class JVMListLabelProvider implements ITableLabelProvider {
	private static final String SPACE = " "; //$NON-NLS-1$
	private static final Logger TRACE = LogFactory.getTrace(JVMListLabelProvider.class);
	private static final String PORT_IN_USE = Messages.getString("SearchForJvmPage.in.use");
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	private static final String LOCK_ICON = "platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/deadlock_view.gif"; //$NON-NLS-1$
	
	/**
	 * Stays null if loading fails, and then no row shows an icon.
	 */
	private Image image = null;

	public JVMListLabelProvider() {
		super();
		try {
			URL url = new URL(LOCK_ICON);
			ImageDescriptor descriptor = ImageDescriptor.createFromURL(url);
			image = descriptor.createImage();
		} catch (Throwable e) {
			// A failed image load is only logged at fine level, so the table still works without
			// the icon.
			TRACE.fine(e.toString());
		}
	}

	/**
	 * Listeners are ignored, because labels never change for a given element.
	 */
	public void addListener(ILabelProviderListener listener) {
	}

	public void dispose() {
		if (image != null){
			image.dispose();
		}
	}

	/**
	 * False means property changes never cause a label refresh.
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
	}

	public String getColumnText(Object object, int index) {
		String text = EMPTY_STRING;
		// Only column 1 has text; every other column gets the empty string. For example, a JMX
		// agent described as "X" that is already in use shows "X" followed by a space and the
		// in-use message.
		if (index == 1) {
			if (object instanceof JMXAgentConnection) {
				JMXAgentConnection agent = (JMXAgentConnection) object;
				text = agent.getDescription();
				if (agent.isAgentAlreadyInUse()){
					text+=(SPACE + PORT_IN_USE);
				}
			} else if (object instanceof MQTTAgentConnection) {
				MQTTAgentConnection agent = (MQTTAgentConnection) object;
				text = agent.getDescription();
			} else if(object instanceof String){
				// Plain string rows are shown unchanged.
				text = (String)object;
			}
		}
		return text;
	}

	public Image getColumnImage(Object object, int index) {
		Image im = null;
		if (index == 0) {
			if (object instanceof JMXAgentConnection) {
				JMXAgentConnection properties = (JMXAgentConnection) object;
				// Only a JMX agent with security enabled gets the lock icon; MQTT agents and
				// string rows never get one.
				if (properties.isSecurityEnabled()) { //If security information found then means  
													  //the Target JVM requires authorised access
					im = image;
				}
			}
		}
		return im;
	}	
}
