package com.ibm.java.diagnostics.visualizer.properties;

/**
 * A listener used to listen for changes to the zoom by displayers.
 * If a displayer is being zoomed (by the UI) then it can 
 * update its internal zoom state and notify other displayers of 
 * the change after the zoom event. It is assumed that the zoom
 * state is compatible with the units displayed by the displayers.
 *
 */
public interface ZoomListener {
	/**
	 * No arguments: listeners re-read the zoom limits from OutputProperties, which is why zoom
	 * state must be set before notifying.
	 */
	void zoomChanged();

}
