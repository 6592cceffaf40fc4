package com.ibm.java.diagnostics.healthcenter.jit;

import java.util.HashSet;
import java.util.Set;

/**
 * This class is a singleton that notifies registered listeners when the scale
 * used by the JIT methods graphs changes.
 */
public class JITMethodsScaleController {
	
	/**
	 * Guarded by synchronizing on the set itself, so add, remove and notify never overlap.
	 */
	private final Set<JITMethodsScaleListener> listeners = new HashSet<JITMethodsScaleListener>();
	
	/**
	 * The singleton instance.
	 */
	private static JITMethodsScaleController scaleController = null;
	
	/**
	 * Returns the singleton.
	 * @return The instance to return
	 */
	public static synchronized JITMethodsScaleController getScaleController() {
		// create scale controller if none exists
		if (scaleController == null) {
			scaleController = new JITMethodsScaleController();
		}

		return scaleController;
	}

	/**
	 * Private constructor to ensure singleton instance.
	 */
	private JITMethodsScaleController() {
	}


	public void addListener(JITMethodsScaleListener listener) {
		synchronized(this.listeners) {
			this.listeners.add(listener);
		}
	}
	
	public void removeListener(JITMethodsScaleListener listener) {
		synchronized(this.listeners) {
			this.listeners.remove(listener);
		}
	}
	

	/**
	 * Listeners are called while the lock is held, so a listener that adds or removes a listener
	 * on another thread waits until notification finishes.
	 */
	public void setScale(double newScale) {
		synchronized(this.listeners) {
			/* visit each listener and update the scale */
			for(JITMethodsScaleListener listener : this.listeners) {
				listener.scaleChanged(newScale);
			}
		}
	}
	
}
