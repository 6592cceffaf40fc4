package com.ibm.java.diagnostics.visualizer.gui.marshalling;

import com.ibm.java.diagnostics.visualizer.data.DataSet;
import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.UnstructuredData;
import com.ibm.java.diagnostics.visualizer.data.UnstructuredDataBuilder;
import com.ibm.java.diagnostics.visualizer.data.Variant;
import com.ibm.java.diagnostics.visualizer.data.axes.XDataAxis;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerParsedDataCorruptedException;
import com.ibm.java.diagnostics.visualizer.factory.DataFactory;
import com.ibm.java.diagnostics.visualizer.impl.data.DataSetImpl;
import com.ibm.java.diagnostics.visualizer.impl.extensions.ParserRegistry;
import com.ibm.java.diagnostics.visualizer.impl.extensions.RecommendationsRegistry;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.impl.marshalling.DataSetListener;
import com.ibm.java.diagnostics.visualizer.impl.properties.ExtensionEnablementPropertiesImpl;
import com.ibm.java.diagnostics.visualizer.impl.properties.OutputPropertiesImpl;
import com.ibm.java.diagnostics.visualizer.impl.sources.implementations.FileSourceImpl;
import com.ibm.java.diagnostics.visualizer.impl.util.Messages;
import com.ibm.java.diagnostics.visualizer.parsers.Parser;
import com.ibm.java.diagnostics.visualizer.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.properties.OutputPropertiesListener;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.rmi.server.UID;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class MarshallerImpl implements Marshaller {

	private static final String GET_DATA_SET_METHOD = "getDataSet";  //$NON-NLS-1$

	private static final String POSTPROCESSOR_EXTENSION_ID = "com.ibm.java.diagnostics.visualizer.postprocessor"; //$NON-NLS-1$

	private static final String TUNING_RECOMMENDATION = "tuning.recommendation"; //$NON-NLS-1$

	private static final String PRIORITY = "priority"; //$NON-NLS-1$

	private static final String CLASS = "class"; //$NON-NLS-1$

	private static final String className = MarshallerImpl.class.getName();

	private DataSetImpl dataSet;

	private final OutputPropertiesImpl outputProperties;

	private List<Source> sources;

	private PostProcessor[] postProcessorChain;

	/**
	 * Parsers and their names are static, so they are created once and shared by all instances.
	 * Both arrays are indexed alike and also index the columns of parserInterests.
	 */
	private static Parser[] parsers;

	private static String[] parserNames;

	/**
	 * One row per source, in list order, and one column per parser. An entry is true when that
	 * parser accepted the source, or when it has not yet been asked.
	 */
	private boolean[][] parserInterests;

	private static final Logger TRACE = LogFactory.getTrace(MarshallerImpl.class);

	public static final String PLUGIN_ID = "com.ibm.java.diagnostics.visualizer"; //$NON-NLS-1$

	/**
	 * This UID identifies this instance as the source of a Dataset.  It enables listeners to detect changes to the source
	 * and thus reset themselves.
	 */
	private UID uid = new UID();

	/**
	 * The job responsible for processing sources. Used when we need to wait for processing of changes to finish:
	 */
	private SourceProcessingJob latestJob;

	public MarshallerImpl() {
		sources = new ArrayList<Source>();
		dataSet = new DataSetImpl(uid);
		// The data set must exist before the output properties, which are built on it.
		outputProperties = new OutputPropertiesImpl(dataSet);
	}

	/**
	 * @return Whether reparsing of sources is needed. Reparsing will be necessary when the underlying sources have been updated
	 */
	private boolean isReparsingNeeded() {
		// Returns false for an empty list, so no reparse is scheduled.
		for(Source source : sources) {
			if(source.hasChangedSinceLastGet()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Parse the current sources comprising this dataset. This is necessary when any of the underlying sources have changed
	 *
	 * @param monitor The progress monitor to use for visualising progress.
	 * @throws GCAndMemoryVisualizerException If an unrecoverable error occurred in processing the source data
	 */
	private void parseExistingSources(IProgressMonitor monitor) throws GCAndMemoryVisualizerException {
		if(TRACE.isLoggable(Level.FINER)) {
			TRACE.entering(className, "parseExistingSources"); //$NON-NLS-1$
		}
		try{
			monitor.beginTask(Messages.getString("MarshallerImpl.reparsing.sources"), parsers.length * sources.size()); //$NON-NLS-1$
			// Parsed data is cleared first so that reparsing replaces, rather than duplicates, the
			// data from every source. A cancel after this point leaves the remaining sources
			// unparsed.
			dataSet.clear();
			if (parserInterests == null) {
				initialiseParserInterests();
			}

			// We keep a track of source index manually, as it indexes the parser interests.
			// Iterate over a copy, as parseSource may remove sources which yielded no data.
			int sourceIndex = 0;
			// The source index follows the order of the list at the time the loop starts, because
			// parseSource can remove sources from the live list.
			for (Source source : new ArrayList<Source>(sources)) {
				if(monitor.isCanceled()) {
					return;
				}
				boolean[] interests = parserInterests[sourceIndex];
				parseSource(source,interests,monitor);
				sourceIndex++;
			}
		} finally {
			monitor.done();
		}
		if(TRACE.isLoggable(Level.FINER)) {
			TRACE.exiting(className, "parseExistingSources"); //$NON-NLS-1$
		}
	}

	/**
	 * Parse a new dataset. Ensures that only the data from the new source is postprocessed, to avoid postprocessing old data
	 * @param source The new source to parse
	 * @param monitor The progress monitor to use to indicate progress
	 * @throws GCAndMemoryVisualizerException If an unrecoverable error occurred in processing the source data
	 */
	private void parseNewSource(Source source, IProgressMonitor monitor) throws GCAndMemoryVisualizerException {
		if(TRACE.isLoggable(Level.FINER)) {
			TRACE.entering(className, "parseNewSource"); //$NON-NLS-1$
		}
		try {
			monitor.beginTask(Messages.getString("MarshallerImpl.parsing.new.sources"), parsers.length);   //$NON-NLS-1$
			// Only the postprocessed layer is cleared, so parsed data from earlier sources is kept
			// and just the new data goes through postprocessing.
			dataSet.clearPostprocessedLayer();
			// The source is added before the interests are rebuilt so that its row exists at index
			// size - 1.
			sources.add(source);
			initialiseParserInterests();
			parseSource(source,parserInterests[sources.size()-1],monitor);
		} finally {
			monitor.done();
		}
		if(TRACE.isLoggable(Level.FINER)) {
			TRACE.exiting(className, "parseNewSource");
		}
	}

	/**
	 * Helper method which parses a source
	 * @param source the source to be parsed
	 * @param parserInterests Which parsers are interested in this source
	 * @param monitor The monitor for reporting progress
	 * @throws GCAndMemoryVisualizerException If an unrecoverable error occurred in processing the source data
	 */
	private void parseSource(Source source, boolean[] parserInterests, IProgressMonitor monitor) throws GCAndMemoryVisualizerException {
		// The source is reset before any parser reads it, because several parsers may read the
		// same source in turn.
		source.resetPositions();

		if(TRACE.isLoggable(Level.FINER)) {
			TRACE.finer("Preparing to parse source: " + source.getName()); //$NON-NLS-1$
		}

		monitor.setTaskName(MessageFormat.format(Messages.getString("MarshallerImpl.parsing.source"), source.getName())); //$NON-NLS-1$

		boolean parsedData = false; // have we parsed this data?

		// parse the data with each parser in parsers
		for (int i = 0; i < parsers.length; i++) {
			Parser parser = parsers[i];
			String parserName = parser.getClass().getName();
			SourceData parsedSourceData;

			if(monitor.isCanceled()) {
				return;
			}

			monitor.subTask(MessageFormat.format(Messages.getString("MarshallerImpl.parsing.with.parser"), parserNames[i])); //$NON-NLS-1$

			if(ExtensionEnablementPropertiesImpl.getParserEnablementProperties().isExtensionEnabled(parserName)) {
				parsedSourceData = null;
				// The row is written in place, so the result is remembered for the next reparse. A
				// disabled parser keeps its earlier entry.
				parserInterests[i] = isParseableSource(source, parser);

				// if this is a file that the current parser understands...
				if (parserInterests[i]) {
					if(TRACE.isLoggable(Level.FINER)) {
						TRACE.finer("Giving parser " + parsers[i] + " a chance at source " + source.getName()); //$NON-NLS-1$  //$NON-NLS-2$
					}
					parsedSourceData = parser.parse(source, outputProperties);

					// Check the progress monitor & abort processing, if necessary
					if(monitor.isCanceled()) {
						return;
					}

					if (parsedSourceData != null && !parsedSourceData.isEmpty()) {

						if(source instanceof FileSourceImpl) {
							FileSourceImpl fileSource = (FileSourceImpl)source;
							String fullPath = fileSource.getFile().getAbsolutePath();
							// File sources tag their variant-level data with the absolute file
							// path.
							parsedSourceData.getVariantLevelData().setComment(fullPath);
						}
						dataSet.addSourceData(parsedSourceData);
						parsedData = true;
					}
				}
			}
			// One tick per parser, whether or not it was enabled or interested, so that the
			// parsers.length ticks reserved by the caller are always used.
			monitor.worked(1);
		}

		if(!parsedData) { // If we've not parsed this one, don't add to source list
			// A source that no enabled parser turned into data is removed from the list, so only
			// sources that yielded data remain.
			sources.remove(source);
		}
	}

	/**
	 * Initialise parser interests
	 */
	private void initialiseParserInterests() {
		// Rows for sources that already have one are kept, so parsers that declined a source stay
		// skipped on reparse. New rows start all true so every parser is asked. Example: 2 old
		// rows and 3 sources give a third row of all true values.
		boolean[][] oldParserInterests = parserInterests;
		parserInterests = new boolean[sources.size()][parsers.length];
		for(int i=0;i<parserInterests.length;i++) {
			if ((oldParserInterests == null) || oldParserInterests.length <= i) {
				boolean[] parserInterest = parserInterests[i];
				for(int j=0;j<parserInterest.length;j++) {
					parserInterest[j] = true;
				}
			} else {
				parserInterests[i] = oldParserInterests[i];
			}
		}
	}

	/**
	 * Wrapper to the <code>isParseableSource</code> method on a <code>Parser</code> object that catches and logs any
	 * <code>Throwable</code> objects thrown, other than <code>GCAndMemoryVisualizerParsedDataCorruptedException</code>.
	 *
	 * @param source
	 *            the file to check for parseability
	 * @param gcParser
	 *            the parser that will be interrogated and allowed to return its opinion on whether the file is parseable
	 *            by it or not
	 * @return <code>true</code> if the file can be parsed, otherwise <code>false</code>
	 * @throws GCAndMemoryVisualizerParsedDataCorruptedException If an unrecoverable error occurred in processing the source data
	 */
	private boolean isParseableSource(Source source, Parser gcParser) throws GCAndMemoryVisualizerParsedDataCorruptedException {
		boolean isParseableSource = false;

		if (gcParser != null) {
			try {
				// Corrupted-data exceptions propagate to abort processing. Any other Throwable
				// from a parser is logged and counts as "not parseable", so one faulty parser
				// cannot stop the others.
				isParseableSource = gcParser.isParseableSource(source);
			} catch (GCAndMemoryVisualizerParsedDataCorruptedException pe) {
				throw pe;
			} catch (Throwable e) {
				if (TRACE.isLoggable(Level.FINE)) {
					e.printStackTrace();
				}
				TRACE.warning("Parser " + gcParser + " reported an error determining whether a file was parseable: " + e); //$NON-NLS-1$  //$NON-NLS-2$
			}
		}

		return isParseableSource;
	}

	/**
	 * Initiate post processing, after all the sources are added.
	 *
	 * @return the DataSet that has been postprocessed
	 */
	private DataSetImpl postProcessData() {
		if(TRACE.isLoggable(Level.FINER)) {
			TRACE.entering(className, "postProcessData"); //$NON-NLS-1$
		}

		if(postProcessorChain == null) {
			initialisePostProcessingChain(); // Grab all processors
		}

		for(int i=0;i<postProcessorChain.length;i++) {
			// skip empty slots left by postprocessors which could not be instantiated
			if(postProcessorChain[i] != null) {
				String postProcessorClassName = postProcessorChain[i].getClass().getName();
				if(ExtensionEnablementPropertiesImpl.getPostprocessorEnablementProperties().isExtensionEnabled(postProcessorClassName)) {
	      			try {
	      				// Each postprocessor runs in isolation; a failure is logged and the rest
	      				// of the chain still runs over the same data set.
	      				postProcessorChain[i].postprocess(dataSet, outputProperties);
	      			} catch(Throwable e) {
						// Report the failure and carry on with the remaining postprocessors
	      				TRACE.warning("Postprocessor " + postProcessorChain[i] + " reported error " + e); //$NON-NLS-1$ //$NON-NLS-2$
	      				e.printStackTrace();
					}
				}
			}
		}

		if(TRACE.isLoggable(Level.FINER)) {
			TRACE.exiting(className, "postProcessData"); //$NON-NLS-1$
		}

		return dataSet;
	}

	/**
	 * Run all of the Recommendation modules over the given value tree.
	 * Typically called after the output properties or the root data tree
	 * are modified, or the recommendation modules are modified.
	 * Note that this will tend to append messages to the root data
	 * tree, so make sure to broadcast that it has been updated afterward!
	 *
	 * @param dataSet the DataSet being processed.
	 * @param outputProperties the user's output properties
	 */
	public static void runRecommendationModules(DataSetImpl dataSet, OutputProperties outputProperties) {
		if(TRACE.isLoggable(Level.FINER)) {
			TRACE.entering(className, "runRecommendationModules"); //$NON-NLS-1$
		}

		RecommendationsRegistry recommendationsRegistry = RecommendationsRegistry.getInstance();

		// instantiate each of the possible recommendations...
		Recommendation[] recommendations = recommendationsRegistry.instantiateRecommendations();
		// With no recommendations available, nothing is added, including the cropping warning.
		if (recommendations == null) {
			return;
		}

		boolean axisZoomed = false;
		if(dataSet.dataIsCropped(outputProperties)) {
			axisZoomed = true;
		}

		Variant[] variants = dataSet.getVariants();

		for(int i = 0; i<variants.length; i++) {
			for (int j = 0; j < recommendations.length; j++) {
				recommendations[j].recommend(variants[i]);
			}

			// Next we check to see if they've zoomed in, if this is the case we need to add a warning
			// We need remember that this warning is cumulative, and may require retrieving an earlier
			// warning to append to.
			if (axisZoomed) {
				String maxXStr = null;
				String warning;
				String minXStr = null;
				// The tuning recommendation is reused if present, so the cropping warning is
				// appended to earlier warnings; otherwise it is created and added to the variant.
				UnstructuredData tuningRecommendation = variants[i].getUnstructuredData(TUNING_RECOMMENDATION);
				if (tuningRecommendation == null) {
					DataFactory dataFactory = DataFactory.getFactory("VGC"); //$NON-NLS-1$
					tuningRecommendation = dataFactory.createUnstructuredData(TUNING_RECOMMENDATION, Messages
							.getString("MarshallerImpl.tuning.recommendation")); //$NON-NLS-1$
					variants[i].add(tuningRecommendation);
				}

				TupleData[] tupleDatas = variants[i].getTupleData();
				if(tupleDatas == null || tupleDatas.length == 0) {
					// if there is no temporal data then no need to add any warnings as below
					continue;
				}

				for(int j=0;j<tupleDatas.length;j++) {
					// Obtain the X axis for this tuple data
					XDataAxis xAxis = tupleDatas[j].getXAxis();

					String axisUnit = xAxis.getAxis().getBaseUnitName();
					String displayUnit = outputProperties.getUnits(xAxis.getAxis());

					// If a minimum has been set for this axis..
					if(outputProperties.getMinimumX(axisUnit) != null) {
						double minimumXValue = outputProperties.getMinimumX(axisUnit).doubleValue();
						minXStr = xAxis.formatUnconvertedWithUnits(minimumXValue, displayUnit);
					}

					if(outputProperties.getMaximumX(axisUnit) != null) {
						double maximumXValue = outputProperties.getMaximumX(axisUnit).doubleValue();
						maxXStr = xAxis.formatUnconvertedWithUnits(maximumXValue, displayUnit);
					}

					// once either value is known, break out of processing
					if ((minXStr != null) || (maxXStr != null)) {
						break;
					}
				}

				// Cropping with no bound found for any axis still gets the generic cropping
				// warning.
				if((minXStr == null) && (maxXStr == null)) {
					warning = Messages.getString("MarshallerImpl.cropping.enabled.warning"); //$NON-NLS-1$
					((UnstructuredDataBuilder)tuningRecommendation).addWarning(warning);

				} else if((minXStr != null) && (maxXStr == null)) {
					warning = MessageFormat.format(Messages.getString("MarshallerImpl.cropping.enabled.min.warning"), minXStr); //$NON-NLS-1$
					((UnstructuredDataBuilder)tuningRecommendation).addWarning(warning);

				} else if((minXStr == null) && (maxXStr != null)) {
					warning = MessageFormat.format(Messages.getString("MarshallerImpl.cropping.enabled.max.warning"), maxXStr); //$NON-NLS-1$
					((UnstructuredDataBuilder)tuningRecommendation).addWarning(warning);

				} else if ((minXStr != null) && (maxXStr != null)) {
					warning = MessageFormat.format(Messages.getString("MarshallerImpl.cropping.enabled.min.and.max.warning"), minXStr, maxXStr); //$NON-NLS-1$
					((UnstructuredDataBuilder)tuningRecommendation).addWarning(warning);
				}
			}
		}

		if(TRACE.isLoggable(Level.FINER)) {
			TRACE.exiting(className, "runRecommendationModules"); //$NON-NLS-1$
		}
	}

	/**
	 * Instantiate all of the parsers. This ensures that we get an immediate
	 * error if any parser cannot be instantiated.
	 */
	private void initialiseParsers() {
		ParserRegistry parserRegistry = ParserRegistry.getInstance();
		parsers = parserRegistry.instantiateParsers();
		parserNames = parserRegistry.getNames();
	}

	/**
	 * Instantiate all of the postprocessors, and place them in the postprocessor chain
	 * in order by priority.
	 */
	private void initialisePostProcessingChain() {
		int currentPos = 0;

		IExtensionRegistry reg =  Platform.getExtensionRegistry();
		IExtensionPoint point = reg.getExtensionPoint(POSTPROCESSOR_EXTENSION_ID);

		if(TRACE.isLoggable(Level.FINEST)) {
			IExtensionPoint[] extensionPoints= reg.getExtensionPoints();
			for(int i=0;i<extensionPoints.length;i++) {
				String simpleIdentifier = extensionPoints[i].getSimpleIdentifier();
				TRACE.finest("Extension point simpleIdentifier: "+ simpleIdentifier); //$NON-NLS-1$
				String uniqueIdentifier = extensionPoints[i].getUniqueIdentifier();
				TRACE.finest("Extension point uniqueIdentifier: " + uniqueIdentifier); //$NON-NLS-1$
				String extensionPointLabel = extensionPoints[i].getLabel();
				TRACE.finest("Extension point label: " + extensionPointLabel); //$NON-NLS-1$
			}
		}

        if (point != null) {
			IExtension[] extensions = point.getExtensions();
            // The chain is sized by the number of extensions. Slots not filled, such as those for
            // classes that failed to load, stay null and are skipped in postProcessData.
            this.postProcessorChain = new PostProcessor[extensions.length];

			// postprocessors must be processed in priority order. The default priority is 'medium'
			currentPos = getPostProcessorsOfGivenPriority(extensions, "first", currentPos); //$NON-NLS-1$				
			currentPos = getPostProcessorsOfGivenPriority(extensions, "high", currentPos); //$NON-NLS-1$				
			currentPos = getPostProcessorsOfGivenPriority(extensions, "medium", currentPos); //$NON-NLS-1$	
			currentPos = getPostProcessorsOfGivenPriority(extensions, "low", currentPos); //$NON-NLS-1$
			currentPos = getPostProcessorsOfGivenPriority(extensions, "last", currentPos); //$NON-NLS-1$	
        }
        else {
			postProcessorChain = new PostProcessor[0];
        }
	}

	private int getPostProcessorsOfGivenPriority(IExtension[] extensions, String priority, int currentPos) {
		for (int i = 0; i < extensions.length; i++) {
			IExtension extension = extensions[i];
			TRACE.finer("Inspecting extension: " + extension); //$NON-NLS-1$
			IConfigurationElement[] elements = extension.getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				IConfigurationElement element = elements[j];
				TRACE.finer("Inspecting element: " + element.toString()); //$NON-NLS-1$
				if (TRACE.isLoggable(Level.FINEST)) {
					String[] attributeNames = element.getAttributeNames();
					for (int k = 0; k < attributeNames.length; k++) {
						TRACE.finest("Attribute name: " + attributeNames[k]); //$NON-NLS-1$
					}
				}

				String postprocessingPriority = element.getAttribute(PRIORITY);

				// An element without a priority attribute is treated as medium.
				if (postprocessingPriority == null && priority.equals("medium")) { //$NON-NLS-1$
					postprocessingPriority = "medium"; //$NON-NLS-1$
				}

				if (priority.equals(postprocessingPriority)) {
					String postProcessingClassName = element.getAttribute(CLASS);
					try {
						Object executableExtension = element.createExecutableExtension(CLASS);
						postProcessorChain[currentPos] = (PostProcessor) executableExtension;
						currentPos++;
						TRACE.finer("Postprocessor is " + postProcessingClassName); //$NON-NLS-1$
					} catch (Throwable e) {
						TRACE.warning(Messages.getString("Marshaller.postprocessor.instantiation.warning") + postProcessingClassName); //$NON-NLS-1$
					}
				}
			}
		}
		return currentPos;
	}

	public DataSet getDataSet(DataSetListener listener) {
		if(TRACE.isLoggable(Level.FINER)) {
			TRACE.entering(className, GET_DATA_SET_METHOD);
		}

		if(listener != null) {
		     dataSet.addDataSetListener(listener);
		}

		if(TRACE.isLoggable(Level.FINER)) {
			TRACE.exiting(className, GET_DATA_SET_METHOD);
		}

		return dataSet;
	}

	public OutputProperties getOutputProps(OutputPropertiesListener listener) {
		outputProperties.addListener(listener);
		return outputProperties;
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.gui.marshalling.Marshaller#addSource(com.ibm.java.diagnostics.visualizer.sources.Source)
	 */
	public void addSource(Source source) throws GCAndMemoryVisualizerParsedDataCorruptedException {
		 processSourcesAsynchronously(Messages.getString("MarshallerImpl.add.source.job.title"), source, false); //$NON-NLS-1$
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.gui.marshalling.Marshaller#removeSource(com.ibm.java.diagnostics.visualizer.sources.Source)
	 */
	public void removeSource(Source source) {
		 processSourcesAsynchronously(Messages.getString("MarshallerImpl.remove.source.job.title"), source, true);	 //$NON-NLS-1$
	}

	/**
	 * Synchronized so that jobs for successive add and remove calls never interleave their changes
	 * to sources, parserInterests and the data set. A null monitor is swapped for a
	 * NullProgressMonitor so later steps need no null checks.
	 */
	private synchronized void processSources(Source source, boolean remove, IProgressMonitor monitor) throws GCAndMemoryVisualizerException {
		 // Okay, so perhaps this is a little nasty but it makes the rest of the code more readable.
		    if(monitor == null) {
		    	monitor = new NullProgressMonitor();
		    }

			// Initialise the parsers if we've not done so before
			if(parsers == null) {
				initialiseParsers();
			}

			boolean reparseSources = isReparsingNeeded();
			boolean runPostProcessors = false;
			// Example: 2 sources and 3 parsers give 6 reparse ticks; with a changed source and an
			// added source the total is 1 + 6 + 3 + 1 = 11, where the base tick pays for the
			// recommendations step.
			int reparseSourceTicks = (sources.size()) * parsers.length; // reparse all existing sources

			int ticks = 1; // base tick amount for this loop - used to keep the monitor responsive

			if(reparseSources) { // have files that have changed since last parsing them
				ticks = ticks + reparseSourceTicks;
				runPostProcessors = true;
			}

			if(source != null) { // process directly passed in source
				if(remove) {
                  ticks++;
                }
				else {
					ticks = ticks + parsers.length; // new source
					runPostProcessors = true;
				}
			}

			if(runPostProcessors) {
				ticks++; // add a tick to avoid quiet postprocessing periods
			}

			try {
				// Notifications stay off while the data set is rebuilt; the finally block always
				// re-enables them through notifyListeners, even after cancellation or an
				// exception.
				outputProperties.disableNotifications();
				monitor.beginTask(Messages.getString("MarshallerImpl.parsing.sources"), ticks); //$NON-NLS-1$

				// i) remove any sources as required
				if(remove) {
					if(source != null) {
						dataSet.removeVariant(source.getVariantIdentifier());
						sources.remove(source);
						monitor.worked(1);
					}
				}

				if(monitor.isCanceled()) {
					return; // don't waste any more time.
				}

				// ii) reparse the underlying sources if necessary
                if(reparseSources) {
                	dataSet.switchToParsing();
                	parseExistingSources(new SubProgressMonitor(monitor, reparseSourceTicks));
                }

                if(monitor.isCanceled()) {
					return; // don't waste any more time.
				}
                // iii) parse the new source as required
				if(!remove && source != null) {
					dataSet.switchToParsing();
					parseNewSource(source, new SubProgressMonitor(monitor, parsers.length));
				}

				if(monitor.isCanceled()) {
					return; // don't waste any more time.
				}

				// iv) Allow any postprocessing against all sources
				if(runPostProcessors) {
					monitor.setTaskName(Messages.getString("MarshallerImpl.running.postprocessors")); //$NON-NLS-1$
					postProcessData();
					monitor.worked(1);
				}

				if(monitor.isCanceled()) {
					return; // don't waste any more time.
				}

				// v) Postprocessing sorted. Run the recommendations chain
				monitor.setTaskName(Messages.getString("MarshallerImpl.running.recommendations")); //$NON-NLS-1$
				// The postprocessed layer is cleared and made current before the recommendations
				// run, so recommendation output lands in that layer and earlier output is not
				// kept.
				dataSet.clearPostprocessedLayer();
				dataSet.switchToPostprocessing();
				MarshallerImpl.runRecommendationModules(dataSet, outputProperties);
				monitor.worked(1);
			} finally {
				// Listeners are UI code, so they run on the display thread: directly when already
				// on it, otherwise through a blocking syncExec so that the job ends only after
				// listeners have seen the update.
				if(Display.getCurrent() != null) { // UI thread - process now!
					notifyListeners();
				} else { // Non-UI thread - run on the UI thread
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							notifyListeners();
						}
					});
				}
				monitor.done();
			}
	}

	/**
	 * Update the various listeners once processing has completed.
	 */
	private void notifyListeners() {
		dataSet.notifyListeners();
		outputProperties.notifyListeners();
		outputProperties.enableNotifications();
	}

    class SourceProcessingJob extends Job {

        private Source source;

        private boolean removeSource;

        SourceProcessingJob(String jobTitle, Source source, boolean remove) {
            super(jobTitle);
            this.source = source;
            this.removeSource = remove;
        }

        /**
         * Every exception is turned into a Status so that the job result, also read by
         * waitForDatasetUpdates, reports why processing stopped. Cancellation is reported as
         * CANCEL rather than as an error.
         */
        protected IStatus run(IProgressMonitor monitor) {
            try {
            	MarshallerImpl.this.processSources(this.source, this.removeSource, monitor);
            } catch(GCAndMemoryVisualizerParsedDataCorruptedException e) {
            	if(this.removeSource) {
            		TRACE.log(Level.WARNING,MessageFormat.format(Messages.getString("MarshallerImpl.exception.removing.source"), this.source.getName())); //$NON-NLS-1$
            	} else { // adding a source
            		TRACE.log(Level.WARNING,MessageFormat.format(Messages.getString("MarshallerImpl.exception.adding.source"), this.source.getName())); //$NON-NLS-1$
            	}
            	return new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e);
            }catch(OperationCanceledException oce) {
            	return Status.CANCEL_STATUS; // cancelling is expected and is not a serious error.
            } catch(Exception e) {
            	// Some exception occurred while asynchronously processing the source
            	// Returning it as a status ensures that the reason the async task has
            	// stopped processing is reported
                 return new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e);
			}
            if(monitor.isCanceled()) {
            	return Status.CANCEL_STATUS;
            }
            return Status.OK_STATUS;
        }
      }

	private void processSourcesAsynchronously(String taskName,final Source source, final boolean remove) {
		// Without a running workbench there is no job framework, so processing runs on the calling
		// thread. Errors are only logged, and latestJob is cleared so that waitForDatasetUpdates
		// does not block.
		if(!PlatformUI.isWorkbenchRunning()) { // no workbench - process synchronously
			try {
				processSources(source, remove, null);
			}catch(GCAndMemoryVisualizerException e) {
            	if(remove) {
            		TRACE.log(Level.WARNING,MessageFormat.format(Messages.getString("MarshallerImpl.exception.removing.source"), source.getName())); //$NON-NLS-1$
            	} else { // adding a source
            		TRACE.log(Level.WARNING,MessageFormat.format(Messages.getString("MarshallerImpl.exception.adding.source"), source.getName())); //$NON-NLS-1$
            	}
            }finally {
            	latestJob = null;
			}
		} else {
	        SourceProcessingJob parsingJob = new SourceProcessingJob(taskName, source, remove);
	        // A user job shows its progress to the user, who can cancel it through the monitor
	        // checked during processing.
	        parsingJob.setUser(true);

            parsingJob.addJobChangeListener(new JobChangeAdapter() {

          	 public void done(IJobChangeEvent event) {
          	  super.done(event);
                }
        	});
	        parsingJob.schedule();

	        // Save this as our latest job, which we will use if required to allow other threads to wait for our
	        // processing to finish
	        latestJob = parsingJob;
		}
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.gui.marshalling.Marshaller#waitForDatasetUpdates()
	 */
	public IStatus waitForDatasetUpdates() {
		if(latestJob != null) {
			// Block until the latest job has finished and return its result.
			try {
				// Copied to a local because latestJob can be replaced by another add or remove
				// while this thread waits.
				Job jobToWaitFor = latestJob;
				jobToWaitFor.join();
				return jobToWaitFor.getResult();
			} catch (InterruptedException e) {
				// interrupted while waiting - fall through and report OK
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Retrieve the list of sources in use by the marshaller
	 * @see com.ibm.java.diagnostics.visualizer.gui.marshalling.Marshaller#getSources()
	 */
	public List<Source> getSources() {
		// This is the live list, which processing jobs change on their own threads.
		return sources;
	}
}
