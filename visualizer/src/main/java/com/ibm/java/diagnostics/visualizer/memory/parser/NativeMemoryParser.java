/*
 * Shared state and helpers for native-memory parsers: the data factories, the current source data
 * and X axis, and the running timestamp. It also keeps the set of tuples that writeOutSourceData
 * copies into the source data once a subclass marks the data as good.
 */
package com.ibm.java.diagnostics.visualizer.memory.parser;

import com.ibm.java.diagnostics.visualizer.data.DataLevel;
import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.axes.XDataAxis;
import com.ibm.java.diagnostics.visualizer.factory.DataFactory;
import com.ibm.java.diagnostics.visualizer.factory.SourceDataFactory;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class NativeMemoryParser {
	
	//general
	protected static final String EMPTY_STRING = ""; //$NON-NLS-1$
	
	//DEFs
	public static final String CATEGORY = "Native memory";
	public static final DataFactory factory = DataFactory.getFactory(CATEGORY);
	
	//DEFs
	protected static final DataFactory hiddenFactory = DataFactory.getFactory(DataFactory.HIDDEN);
	protected static final String PARSE_METHOD = "parse"; //$NON-NLS-1$
	protected static final String PLATFORM = "platform"; //$NON-NLS-1$
	
	//progress through source
	protected boolean isGoodData = false;
	protected int currentGCNumber = UNSET; //no GC yet
    
    public static final SourceDataFactory SOURCE_DATA_FACTORY = SourceDataFactory.getFactory();
    
	protected String currentComment = EMPTY_STRING;
	
	//VAR
	protected SourceData sourceData = null;
	protected final String className = this.getClass().getName();
	protected XDataAxis xAxis;
	
	//const
	protected static final int UNSET = -1;

	/**
	 * Milliseconds; subclasses set a start time and advance it for each sample.
	 */
	protected double runningTimestamp = 0;

	/**
	 * Null until initialiseTuples runs, which must happen before any tuple is added.
	 */
	protected Set allTuples; //tuples to be added to the source data

	/**
	 * Adds the data from all tuples to the source data.
	 */
	protected void writeOutSourceData() {
		// Nothing is written unless a usable record was parsed.
		if (!isGoodData) {
			return;
		}

		final Iterator it = allTuples.iterator();
		while (it.hasNext()) {
			TupleData tuple = (TupleData) it.next();
			sourceData.addData(tuple, DataLevel.VARIANT);
		}
	}
	
	protected void initialiseTuples() {
		allTuples = new HashSet();		
	}
	
}
