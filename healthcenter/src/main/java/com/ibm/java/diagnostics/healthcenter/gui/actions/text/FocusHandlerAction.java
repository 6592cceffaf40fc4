package com.ibm.java.diagnostics.healthcenter.gui.actions.text;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;

/**
 * An action which forwards its calls to registered delegate actions. This
 * allows this action to be focus sensitive while the actual actions it performs
 * do not need to be.
 */
public class FocusHandlerAction extends Action implements FocusListener, IPropertyChangeListener {

	private static final Logger TRACE = LogFactory.getTrace(FocusHandlerAction.class);
	
	protected Map<Object, IAction> actions = new HashMap<Object, IAction>();

	private Object focusObject;
	
	public FocusHandlerAction() {
		super();
		
		this.setEnabled(false);
	}

	/**
	 * Register an action with its corresponding composite.
	 * 
	 * @param action - The action to be hooked up to this action
	 * @param focusObject - The composite over which the action should be enabled
	 */
	public void hookAction(IAction action, Composite focusObject) {
		if (action != null) {
			// A second action hooked to the same composite replaces the first in the map, but both
			// keep this listener.
			this.actions.put(focusObject, action);
			
			action.addPropertyChangeListener(this);
			
			if (focusObject != null) {
				focusObject.addFocusListener(this);
			} else {
				TRACE.fine("Trying to hook an action with a null composite.");
			}
		}
	}
	
	/**
	 * Enables this action to match the delegate registered for the newly focused widget. A widget
	 * with no delegate leaves the enabled state unchanged.
	 */
	public void focusGained(FocusEvent e) {
		this.focusObject = e.getSource();
		
		IAction proxy = actions.get(focusObject);

		if (proxy != null) {
			setEnabled(proxy.isEnabled());
		}
	}

	/**
	 * With no focus there is no delegate, so the action stays disabled until a registered widget
	 * gains focus.
	 */
	public void focusLost(FocusEvent e) {
		focusObject = null;

		this.setEnabled(false);
	}

	/**
	 * When nothing has focus, focusObject is null, and run() does nothing unless a delegate was
	 * hooked with a null composite.
	 */
	public final void run() {
		IAction proxy = actions.get(focusObject);

		if (proxy != null) {
			proxy.run();
		}
	}

	/**
	 * We only respond to enable events
	 * 
	 * @param event
	 * @see IPropertyChangeListener
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// Each delegate is registered with this listener, so the source is always one of the
		// hooked actions.
		IAction source = (IAction) event.getSource();
		
		if ("enabled".equals(event.getProperty())) { //$NON-NLS-1$
			IAction proxy = actions.get(focusObject);
			
			// Enablement changes from delegates whose widget lacks focus are ignored, so they do
			// not toggle this action.
			if (proxy != null && proxy == source) {
				setEnabled(source.isEnabled());
			}
		}
	}

}
