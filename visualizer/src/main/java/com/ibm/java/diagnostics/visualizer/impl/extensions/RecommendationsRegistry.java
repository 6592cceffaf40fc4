/*
 * Creates the recommendation objects by reflection from a fixed list of fully qualified class
 * names. getInstance lazily makes one shared registry. instantiateRecommendations reads getNames,
 * calls each class's no-argument constructor, and returns the instances in list order, leaving out
 * any names that fail to load or build.
 */
package com.ibm.java.diagnostics.visualizer.impl.extensions;

import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RecommendationsRegistry extends GCAndMemoryVisualizerExtensionRegistry
{

	private static RecommendationsRegistry registry = null;

	/**
	 * Returns a literal written inline rather than a named constant, so a search for the other
	 * extension point constants will not find it.
	 */
	protected String getExtensionPointID()
	{
		return "com.ibm.java.diagnostics.visualizer.recommender.recommender";
	}

	private static final Logger TRACE = LogFactory
			.getTrace(RecommendationsRegistry.class);

	/**
	 * Lazily created on the first call; every later call returns that same object.
	 */
	public static RecommendationsRegistry getInstance()
	{
		if (registry == null)
		{
			registry = new RecommendationsRegistry();
		}
		return registry;
	}

	/**
	 * Full package names keep apart classes that share a simple name, such as the
	 * LookForJavaHeapExhaustion, LookForLargeAllocations and CalculateCollectionCounts classes in
	 * separate packages. Each name's position here becomes its position in
	 * instantiateRecommendations's result, and a new array is returned on every call.
	 */
	public String[] getNames()
	{
		return new String[]
		{ 
			"com.ibm.java.diagnostics.visualizer.recommender.CalculateRateOfGarbageCollection",
			"com.ibm.java.diagnostics.visualizer.recommender.CalculateGCMode",
			"com.ibm.java.diagnostics.visualizer.recommender.pause.CalculateMeanOverhead",
			"com.ibm.java.diagnostics.visualizer.recommender.CalculateGlobalProperties",
			"com.ibm.java.diagnostics.visualizer.recommender.sovereign.LookForPinnedClasses",
			"com.ibm.java.diagnostics.visualizer.recommender.ConsiderFinalizers",
			"com.ibm.java.diagnostics.visualizer.recommender.memory.LookForLargeAllocations",
			"com.ibm.java.diagnostics.visualizer.recommender.LookForExcessiveSystemGCs",
			"com.ibm.java.diagnostics.visualizer.recommender.pause.LookForLongPauses",
			"com.ibm.java.diagnostics.visualizer.recommender.sovereign.LookForActionCodes",
			"com.ibm.java.diagnostics.visualizer.recommender.sovereign.AddActionCodeSummary",
			"com.ibm.java.diagnostics.visualizer.recommender.nativeMemory.LookForLeaks",
			"com.ibm.java.diagnostics.visualizer.recommender.memory.LookForExcessiveGC",
			"com.ibm.java.diagnostics.visualizer.recommender.JavaDumpInfo",
			"com.ibm.java.diagnostics.visualizer.recommender.sovereign.LookForJavaHeapExhaustion",
			"com.ibm.java.diagnostics.visualizer.recommender.nativeMemory.LookForNativeMemoryExhaustion",
			"com.ibm.java.diagnostics.visualizer.recommender.memory.FindLargestAllocation",
			"com.ibm.java.diagnostics.visualizer.recommender.memory.LookForMemoryLeak",
			"com.ibm.java.diagnostics.visualizer.recommender.balanced.LookForJavaHeapExhaustion",
			"com.ibm.java.diagnostics.visualizer.recommender.balanced.CalculateGMPCycleCounts",
			"com.ibm.java.diagnostics.visualizer.recommender.balanced.NumaObservation",
			"com.ibm.java.diagnostics.visualizer.recommender.balanced.LookForJNIWarning",
			"com.ibm.java.diagnostics.visualizer.recommender.balanced.NumaNonLocalPercentWarning",
			"com.ibm.java.diagnostics.visualizer.recommender.balanced.ArrayletleafObservation",
			"com.ibm.java.diagnostics.visualizer.recommender.balanced.LookForWarningsInPartials",
			"com.ibm.java.diagnostics.visualizer.recommender.balanced.CheckGMPDutyTime",
			"com.ibm.java.diagnostics.visualizer.recommender.switchToBalanced.LookForLargeAllocations",
			"com.ibm.java.diagnostics.visualizer.recommender.realtime.CalculateCollectionCounts",
			"com.ibm.java.diagnostics.visualizer.recommender.oracle.CalculateFullPauseProperties",
			"com.ibm.java.diagnostics.visualizer.recommender.oracle.CalculatePartialPauseProperties",
			"com.ibm.java.diagnostics.visualizer.recommender.oracle.CalculateYoungPauseProperties",
			"com.ibm.java.diagnostics.visualizer.recommender.pause.CalculateGlobalPauseProperties",
			"com.ibm.java.diagnostics.visualizer.recommender.memory.CalculateGlobalMemoryProperties",
			"com.ibm.java.diagnostics.visualizer.recommender.LookForExcessiveCompaction",
			"com.ibm.java.diagnostics.visualizer.recommender.memory.CalculateNurseryMemoryProperties",
			"com.ibm.java.diagnostics.visualizer.recommender.CalculateCollectionCounts",
			"com.ibm.java.diagnostics.visualizer.recommender.balanced.LookForLongGlobalsAfterAF",
			"com.ibm.java.diagnostics.visualizer.recommender.memory.LookForJavaHeapExhaustion",
			"com.ibm.java.diagnostics.visualizer.recommender.switchToBalanced.LookForLongGlobals",
			"com.ibm.java.diagnostics.visualizer.recommender.pause.CalculateNurseryPauseProperties",
			"com.ibm.java.diagnostics.visualizer.recommender.switchToBalanced.LookForLongPauses",
			"com.ibm.java.diagnostics.visualizer.recommender.CalculateOpinionOnTenuring",
			"com.ibm.java.diagnostics.visualizer.recommender.pause.CalculatePartialPauseProperties",
			"com.ibm.java.diagnostics.visualizer.recommender.occupancy.NurseryOccupancyRecommendation",
			"com.ibm.java.diagnostics.visualizer.recommender.switchToBalanced.LookforExcessiveClassUnloading",
			"com.ibm.java.diagnostics.visualizer.recommender.CheckForOptavgpause",
			"com.ibm.java.diagnostics.visualizer.recommender.occupancy.TenuredOccupancyRecommendation",
			"com.ibm.java.diagnostics.visualizer.recommender.pause.CalculateGMPPauseProperties",
			"com.ibm.java.diagnostics.visualizer.recommender.switchToBalanced.LookForGCPercolated",
			"com.ibm.java.diagnostics.visualizer.recommender.ConsiderFragmentation",
			"com.ibm.java.diagnostics.visualizer.recommender.realtime.CalculateQuantumPauseProperties",
			"com.ibm.java.diagnostics.visualizer.recommender.occupancy.OccupancyRecommendation",
			"com.ibm.java.diagnostics.visualizer.recommender.AppendCommandLine",
			"com.ibm.java.diagnostics.visualizer.recommender.node.CalculateGlobalPausePropertiesNode" 
		};
	}

	public Recommendation[] instantiateRecommendations()
	{
		String[] names = getNames();

		// Sized to all 54 names up front, whether or not each one loads.
		Recommendation[] recs = new Recommendation[names.length];

		// Advanced only after a successful cast and store, so the instances are packed with no
		// gaps: with 54 names and 3 failures, indices 0 to 50 hold recommendations in list order
		// and indices 51 to 53 stay null. Callers that walk the whole array meet those trailing
		// nulls.
		int i = 0;
		for (String name : names)
		{
			Class<?> clazz = null;

			try
			{
				// Class.forName here uses the class loader of this registry class, so each listed
				// class must be visible to that loader.
				clazz = Class.forName(name);
				recs[i] = (Recommendation) clazz.newInstance();
				i++;
			}
			catch (ClassNotFoundException e)
			{
				// Each failure is swallowed so that one bad name does not stop the rest; the stack
				// trace reaches standard error only if the trace logger accepts warnings.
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
		return recs;
	}
}
