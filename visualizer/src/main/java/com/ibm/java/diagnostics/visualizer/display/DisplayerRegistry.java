package com.ibm.java.diagnostics.visualizer.display;

import com.ibm.java.diagnostics.visualizer.impl.extensions.GCAndMemoryVisualizerExtensionRegistry;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.impl.util.Messages;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Singleton class for holding the registry of @ref DataDisplayer "DataDisplayers" that can be
 * used by the application.
 * 
 */
public class DisplayerRegistry
		extends GCAndMemoryVisualizerExtensionRegistry {

	/** The only instance of the registry. */
	private static DisplayerRegistry registry = null;

	/** Trace for info about the displayer registery. */
	private static final Logger TRACE = LogFactory.getTrace(DisplayerRegistry.class);

	/** Label of report. */
	private static final String REPORT_LABEL = Messages.getString("HeadlessArgumentHandler.Report");

	/** Label of plot. */
	private static final String LINE_PLOT_LABEL = Messages.getString("HeadlessArgumentHandler.Line.Plot");

	/** Label of table. */
	private static final String TABLE_DATA_LABEL = Messages.getString("HeadlessArgumentHandler.Table.Data");

	/**
	 * Gets the singleton instance of the registry.
	 * 
	 * @return the instance
	 */
	public static DisplayerRegistry getInstance() {
		// Created lazily on the first call.
		if (registry == null) {
			registry = new DisplayerRegistry();
		}

		return registry;
	}

	/**
	 * Gets the extension point ID.
	 * 
	 * @return the extension point ID
	 */
	protected String getExtensionPointID() {
		return "com.ibm.java.diagnostics.visualizer.displayer";
	}

	/**
	 * Instantiate the displayers.
	 * 
	 * @return the data displayer[]
	 */
	public DataDisplayer[] instantiateDisplayers() {
		String[] names = getNames();
		int arrayLength = names.length;
		DataDisplayer[] displayers = new DataDisplayer[arrayLength];
		int count = 0;

		// Each class must have an accessible no-argument constructor and implement DataDisplayer;
		// a class that does not implement it raises a ClassCastException that is not caught here.
		for (String name : names) {

			Class<?> clazz = null;

			try {
				clazz = Class.forName(name);

				displayers[count] = (DataDisplayer) (clazz.newInstance());
				// count advances only on success, so failed classes leave null slots at the end of
				// the array rather than gaps; callers must skip nulls.
				count++;
			} catch (ClassNotFoundException exception) {
				// Failures are printed only when WARNING is loggable; otherwise the class is
				// skipped silently.
				if (TRACE.isLoggable(Level.WARNING)) {
					exception.printStackTrace();
				}
			} catch (IllegalAccessException exception) {
				if (TRACE.isLoggable(Level.WARNING)) {
					exception.printStackTrace();
				}
			} catch (InstantiationException exception) {
				if (TRACE.isLoggable(Level.WARNING)) {
					exception.printStackTrace();
				}
			}
		}// for

		return displayers;
	}// instantiateDisplayers

	/**
	 * Returns an array of @ref DataDisplayer "displayers" registered in this registry.
	 * 
	 * @return array of @ref DataDisplayer "displayers" registered in this registry.
	 * 
	 */
	public String[] getNames() {
		// The order matters: getSaveNames returns a parallel array with one entry per index here.
		String[] names = new String[4];
		names[0] = "com.ibm.java.diagnostics.visualizer.displayer.tabbed.TabbedDataDisplayer"; //$NON-NLS-1$
		names[1] = "com.ibm.java.diagnostics.visualizer.displayer.plot.ZoomingPlotDataDisplayer";
		names[2] = "com.ibm.java.diagnostics.visualizer.displayer.structured.StructuredDataDisplayer"; //$NON-NLS-1$
		names[3] = "com.ibm.java.diagnostics.visualizer.displayer.html.HTMLReportDisplayer"; //$NON-NLS-1$

		return names;
	}

	/**
	 * Returns an array of the names used when saving, one per registered displayer.
	 * 
	 * @return array of save names.
	 * 
	 */
	public String[] getSaveNames() {
		String[] names = new String[4];
		names[0] = TABLE_DATA_LABEL;
		names[1] = LINE_PLOT_LABEL;
		// The structured displayer is listed by its class name rather than by a label.
		names[2] = "com.ibm.java.diagnostics.visualizer.displayer.structured.StructuredDataDisplayer"; //$NON-NLS-1$
		names[3] = REPORT_LABEL;

		return names;
	}// getSaveNames

}// DisplayerRegistry
