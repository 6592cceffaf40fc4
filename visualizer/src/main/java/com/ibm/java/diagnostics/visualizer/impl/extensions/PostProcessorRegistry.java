/*
 * Builds the fixed set of post-processors by reflection, in the same way as the parser registry.
 * getInstance lazily makes one registry, getNames supplies the class names, and
 * instantiatePostprocessors turns each name into a new instance.
 */
package com.ibm.java.diagnostics.visualizer.impl.extensions;

import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.postprocessing.PostProcessor;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PostProcessorRegistry extends GCAndMemoryVisualizerExtensionRegistry
{

	/**
	 * Returned by getExtensionPointID; unlike the parser id, it is a private literal here rather
	 * than a constant of the base class.
	 */
	private static final String EXTENSION_POINT = "com.ibm.java.diagnostics.visualizer.postprocessor";

	private static PostProcessorRegistry registry = null;

	private static final Logger TRACE = LogFactory.getTrace(PostProcessorRegistry.class);

	public static PostProcessorRegistry getInstance()
	{
		if (registry == null)
		{
			registry = new PostProcessorRegistry();
		}
		return registry;
	}

	public String[] getNames()
	{
		String[] names = new String[]
		{ 
			"com.ibm.java.diagnostics.visualizer.postprocessor.vgc.analysis.DerivedVGCDataPostProcessor",
			"com.ibm.java.diagnostics.visualizer.gc.solarissupport.postprocessor.DerivedOraclePostProcessor",
			"com.ibm.java.diagnostics.visualizer.postprocessor.vgc.analysis.RollingAveragesPostProcessor",
			"com.ibm.java.diagnostics.visualizer.postprocessor.vgc.analysis.UnitSelectingPostProcessor" 
		};
		return names;
	}

	protected String getExtensionPointID()
	{
		return EXTENSION_POINT;
	}

	public PostProcessor[] instantiatePostprocessors()
	{
		String[] names = getNames();

		PostProcessor[] postProcessors = new PostProcessor[names.length];

		// Only successful loads advance i, so with 4 names and one failure the result has 3
		// instances at indices 0 to 2 and null at index 3.
		int i = 0;
		for (String name : names)
		{
			Class<?> clazz = null;
			try
			{
				clazz = Class.forName(name);
				postProcessors[i] = (PostProcessor) clazz.newInstance();
				i++;
			}
			catch (ClassNotFoundException e)
			{
				// A failed name is skipped without going through the logger; its stack trace is
				// printed to standard error only when warnings are loggable.
				if (TRACE.isLoggable(Level.WARNING))
				{
					e.printStackTrace();
				}
			}
			catch (IllegalAccessException e)
			{
				if (TRACE.isLoggable(Level.WARNING))
				{
					e.printStackTrace();
				}
			}
			catch (InstantiationException e)
			{
				if (TRACE.isLoggable(Level.WARNING))
				{
					e.printStackTrace();
				}
			}
		}
		return postProcessors;
	}
}
