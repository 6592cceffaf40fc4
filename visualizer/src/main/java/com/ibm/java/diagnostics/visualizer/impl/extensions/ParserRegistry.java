/*
 * Loads the built-in log parsers by reflection from a fixed list of class names and returns them
 * as one array. getInstance creates the single registry on first use. instantiateParsers reads
 * getNames and builds a fresh instance of each class with its no-argument constructor, leaving out
 * any class that cannot be loaded or built.
 */
package com.ibm.java.diagnostics.visualizer.impl.extensions;

import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.parsers.Parser;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ParserRegistry extends GCAndMemoryVisualizerExtensionRegistry
{

	private static ParserRegistry registry = null;
	
	protected String getExtensionPointID()
	{
		return PARSER_ID;
	}

	private static final Logger TRACE = LogFactory.getTrace(ParserRegistry.class);

	/**
	 * Created on the first call and returned unchanged afterwards, so every caller shares one
	 * registry.
	 */
	public static ParserRegistry getInstance()
	{
		if (registry == null)
		{
			registry = new ParserRegistry();
		}
		return registry;
	}

	public String[] getNames()
	{
		// Array order becomes the order of parsers in instantiateParsers's result; a new array is
		// built on every call.
		String[] names = new String[]
		{ 
			"com.ibm.java.diagnostics.visualizer.parser.vgc.j9.J950VGCParser",
			"com.ibm.java.diagnostics.visualizer.parser.vgc.j926.J926VGCParser",
			"com.ibm.java.diagnostics.visualizer.parser.tgc.TGCParserImpl",
			"com.ibm.java.diagnostics.visualizer.gc.hp.parser.HPVGCParser",
			"com.ibm.java.diagnostics.visualizer.gc.i5classic.parser.I5ClassicParser",
			"com.ibm.java.diagnostics.visualizer.gc.i5V5r4.parser.I5V5r4Parser",
			"com.ibm.java.diagnostics.visualizer.gc.i5V6r1.parser.I5V6r1Parser",
			"com.ibm.java.diagnostics.visualizer.gc.solarissupport.parser.OracleG1VGCParser",
			"com.ibm.java.diagnostics.visualizer.gc.realtime.parser.RealTimeParser",
			"com.ibm.java.diagnostics.visualizer.gc.realtime.parser.RealTimeParserV2",
			"com.ibm.java.diagnostics.visualizer.parser.vgc.sovereign.SovereignVGCParser",
			"com.ibm.java.diagnostics.visualizer.gc.solarissupport.parser.SunVGCParser",
			"com.ibm.java.diagnostics.visualizer.parser.javadump.JavaDumpParser",
			"com.ibm.java.diagnostics.visualizer.memory.parser.SVMonParser",
			"com.ibm.java.diagnostics.visualizer.memory.parser.PsNativeParser",
			"com.ibm.java.diagnostics.visualizer.memory.parser.PerfMonParser",
			"com.ibm.java.diagnostics.visualizer.gc.v8support.parser.V8Parser",
			"com.ibm.java.diagnostics.visualizer.csv.CSVParser",
			"com.ibm.java.diagnostics.visualizer.trace.TraceParserImpl"
		};
		return names;
	}

	public Parser[] instantiateParsers()
	{
		String[] names = getNames();

		Parser[] parsers = new Parser[names.length];

		// i counts only successes, so loaded parsers stay packed at the front: if 2 of the 19
		// names fail, indices 0 to 16 hold parsers in list order and indices 17 and 18 stay null.
		int i = 0;
		for (String name : names)
		{
			Class<?> clazz = null;

			try
			{
				clazz = Class.forName(name);
				parsers[i] = (Parser) clazz.newInstance();
				i++;
			}
			catch (ClassNotFoundException e)
			{
				// The stack trace goes to standard error, and only when the trace logger is
				// enabled for warnings; otherwise the failure passes silently.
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
		return parsers;
	}
}
