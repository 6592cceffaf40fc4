package com.ibm.java.diagnostics.visualizer.impl.extensions;

import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base for registries that list fully qualified class names and create instances of them by
 * reflection.
 */
public abstract class GCAndMemoryVisualizerExtensionRegistry
{

	
	/**
	 * Returns the extension point id to be queried
	 * @return the extension point id to be queried
	 */
	protected abstract String getExtensionPointID();
	
	/**
	 * Attribute names for extension entries: the implementing class, a display name, and whether
	 * the entry starts enabled.
	 */
	public static final String CLASS = "class";
	public static final String NAME = "name";
	public static final String ENABLED_BY_DEFAULT = "enabledByDefault";
	
	public static final String PARSER_ID = "com.ibm.java.diagnostics.visualizer.parser";
	public static final String DISPLAYER_ID = "com.ibm.java.diagnostics.visualizer.displayer";
	
	private static final Logger TRACE = LogFactory.getTrace(GCAndMemoryVisualizerExtensionRegistry.class);

	/**
	 * Gets the names associated to managed extensions
	 */
	public abstract String[] getNames();

	/**
	 * Instantiates the class corresponding to the given name
	 * 
	 * @param name -
	 *            the name whose associated class will be instantiated
	 * @return the instance of the class corresponding to the given name
	 */
	public Object instantiateClass(String name)
	{
		// Needs a public no-argument constructor. Lookup or construction failures are swallowed
		// and return null. Other exceptions from the constructor still propagate.
		Class<?> clazz = null;
		Object obj = null;
		try
		{
			clazz = Class.forName(name);
			obj = clazz.newInstance();
		}
		catch (ClassNotFoundException e)
		{
			// The trace is printed to standard error only when WARNING is loggable. Otherwise the
			// failure is silent.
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
		return obj;
	}

}
