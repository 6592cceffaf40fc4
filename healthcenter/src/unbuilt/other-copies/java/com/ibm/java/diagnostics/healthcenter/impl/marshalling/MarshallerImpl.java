/*
 * Keeps one shared marshaller that turns attached data sources into a live data model and runs all
 * related work on a single worker thread. Adding a source creates one slicer per registered
 * parser, picked by parser kind, and attaches it through a queued job. Parsing, slicer-attach and
 * post-processing jobs go through the same queue, and every few jobs the worker runs a truncation
 * pass instead. The constructor starts the post-processing, truncation, seeding and queue threads;
 * destroyMarshaller stops them, shuts the sources down and can keep the data model in a static for
 * the next instance. Saving zips every source's backing stream into a temporary .hcd file held in
 * a fixed-size ring, which saveBackingHCD copies out under a chosen name.
 */
package com.ibm.java.diagnostics.healthcenter.impl.marshalling;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataListener;
import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsException;
import com.ibm.java.diagnostics.common.datamodel.impl.data.RootDataImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.properties.OutputPropertiesImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputPropertiesChangedEvent;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputPropertiesListener;
import com.ibm.java.diagnostics.common.extensions.parsers.ByteParser;
import com.ibm.java.diagnostics.common.extensions.parsers.FileParser;
import com.ibm.java.diagnostics.common.extensions.parsers.LineParser;
import com.ibm.java.diagnostics.common.extensions.parsers.Parser;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMData;
import com.ibm.java.diagnostics.healthcenter.impl.datatruncation.DataSeedingThread;
import com.ibm.java.diagnostics.healthcenter.impl.datatruncation.DataStoragePreferenceHelper;
import com.ibm.java.diagnostics.healthcenter.impl.datatruncation.DataTruncationJob;
import com.ibm.java.diagnostics.healthcenter.impl.datatruncation.DataTruncationThread;
import com.ibm.java.diagnostics.healthcenter.impl.extensions.ParserRegistry;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.data.JVMDataImpl;
import com.ibm.java.diagnostics.healthcenter.impl.slicer.ByteSlicerImpl;
import com.ibm.java.diagnostics.healthcenter.impl.slicer.FileSlicerImpl;
import com.ibm.java.diagnostics.healthcenter.impl.slicer.LineSlicerImpl;
import com.ibm.java.diagnostics.healthcenter.marshaller.HealthCenterJob;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ClassHistogramEventHandler;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ClassesEventHandler;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.CpuEventHandler;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.FileEventHandler;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.GCEventHandler;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.LockingEventHandler;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.NativeMemoryEventHandler;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ObjectAllocationEventHandler;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ProfilingEventHandler;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.SocketEventHandler;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ThreadEventHandler;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.TprofEventHandler;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;
import com.ibm.java.diagnostics.healthcenter.sources.Slicer;
import com.ibm.java.diagnostics.healthcenter.sources.Source;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

public class MarshallerImpl implements Marshaller, OutputPropertiesListener {

		/**
		 * Method name passed to the trace entering and exiting calls in getData.
		 */
		private static final String GET_DATA_SET_METHOD =  Messages.getString("MarshallerImpl.1"); //$NON-NLS-1$
		private static final String UNDERSCORE ="_"; //$NON-NLS-1$
		/**
		 * Default base name for the temporary zip file when save is called without a name.
		 */
		private String HEALTHCENTER_FILENAME = "healthcenter"; //$NON-NLS-1$
		final static String HEALTHCENTER_FILE_EXTENSION = ".hcd";

		private final String className = this.getClass().getName();
		/**
		 * Shared instance: set by the constructor and getMarshaller, cleared by destroyMarshaller.
		 */
		private static MarshallerImpl marshallerInstance = null;
		/**
		 * Jobs run since the last truncation pass; static, so it carries over when the marshaller
		 * is recreated.
		 */
		private static int count = 0;
		/**
		 * Once count exceeds this value, the worker runs a truncation pass in place of the next
		 * job.
		 */
		private static int TRUNCATION_INTERVAL = 5;
		private boolean flushqueue = false;

		/**
		 * Data model kept by destroyMarshaller(true); the next constructor reuses it instead of
		 * building a new one.
		 */
		private static RootDataImpl previousData = null;
		private RootDataImpl data;
		private OutputPropertiesImpl outputProperties;
		private List<Slicer> slicers;
		private Queue<HealthCenterJob> workQueue;
		private Thread queueThread;
		private static final Logger TRACE = LogFactory.getTrace(MarshallerImpl.class);

		/**
		 * Numbers each saved zip; it goes between underscores in the temp file prefix, and
		 * saveBackingHCD reads it back as the second token.
		 */
		private int hcdcount = 1;
		/**
		 * Ring of saved zip files sized by helper.getMaxHCD(); hcdFileIndex is the next slot to
		 * fill.
		 */
		private File[] hcdFiles;
		private int hcdFileIndex = 0;
		// don't use 'this' when locking on the queue.
		private Object queueLock = new Object();
		/**
		 * Guards every read and change of the slicers list.
		 */
		private Object sourceLock = new Object();
		private PostProcessorThread postProcessorThread;
		private DataTruncationThread dataTruncationThread;
		private DataSeedingThread dataSeedingThread;
		private boolean eventOnlyMode = false;

		//EventHandlers

		/** The GC event handler */
		private GCEventHandler gcE;
		/** The Object Allocation event handler */
		private ObjectAllocationEventHandler oaE;
		/** The File I/O event handler */
		private FileEventHandler fileE;
		/** The Socket I/O event handler */
		private SocketEventHandler socketE;
		/** The CPU event handler */
		private CpuEventHandler cpuE;

		/** The Tprofiler event handler */
		private TprofEventHandler tprofE;
		/** The Native Memory event handler */
		private NativeMemoryEventHandler nmE;
		/** The classes event handler */
		private ClassesEventHandler clsE;
		private ClassHistogramEventHandler clsHis;

		/** The Thread Data event handler*/
		private ThreadEventHandler threadE;
		/**The Locking Data event handler*/
		private LockingEventHandler lockingE;
		/**The Methods profiling event handler*/
		private ProfilingEventHandler profilingE;

		/**
		 * Volatile so the queue thread sees terminate set it to false without further locking.
		 */
		private volatile boolean active = true;
		/**
		 * Handed to callers of getOutputProperties in place of the real properties object.
		 */
		private final OutputProperties outputPropertiesFacade;

		private DataStoragePreferenceHelper helper;

		//post processors
		private List<PostProcessor> incrementalPostProcessors = new ArrayList<PostProcessor>();
		/**
		 * Stays null until setPostProcessorChain is called.
		 */
		private PostProcessor[] postProcessorChain = null;

		public GCEventHandler getGCEventHandler(){
			return gcE;
		}

		public NativeMemoryEventHandler getNativeMemoryEventHandler(){
			return nmE;
		}

		public ClassesEventHandler getClassesEventHandler(){
			return clsE;
		}

		public ClassHistogramEventHandler getClassHistogramEventHandler(){
			return clsHis;
		}

		public FileEventHandler getFileEventHandler(){
			return fileE;
		}

		public SocketEventHandler getSocketEventHandler(){
			return socketE;
		}

		public ProfilingEventHandler getProfilingEventHandler(){
			return profilingE;
		}

		public ThreadEventHandler getThreadEventHandler(){
			return threadE;
		}

		public LockingEventHandler getLockingEventHandler(){
			return lockingE;
		}

		@Override
		public List<PostProcessor> getIncrementalPostProcessors(){
			return incrementalPostProcessors;
		}

		@Override
		public PostProcessor[] getPostProcessorChain(){
			return postProcessorChain;
		}

		@Override
		public void setIncrementalPostProcessors(List<PostProcessor> pp){
			incrementalPostProcessors = pp;
		}

		@Override
		public void setPostProcessorChain(PostProcessor[] pp){
			postProcessorChain = pp;
		}

		/**
		 * Order matters: data must exist before outputProperties wraps it, and both must exist
		 * before the helper threads start, because the threads are given them.
		 */
		public MarshallerImpl() {
			clsE = new ClassesEventHandler();
			clsHis = new ClassHistogramEventHandler();
			// Initialise part of the data model
			gcE = new GCEventHandler();
			oaE = new ObjectAllocationEventHandler();
			fileE = new FileEventHandler();
			socketE = new SocketEventHandler();
			cpuE = new CpuEventHandler();
			nmE = new NativeMemoryEventHandler();
			threadE = new ThreadEventHandler();
			lockingE = new LockingEventHandler();
			profilingE = new ProfilingEventHandler();
			helper = new DataStoragePreferenceHelper();
			hcdFiles = new File[helper.getMaxHCD()];
			slicers = new ArrayList<Slicer>();
			// After a preserving destroy, the new marshaller continues with the earlier data model
			// and the listeners still attached to it.
			if (previousData == null){
				data = new JVMDataImpl(Messages.getString("MarshallerImpl.2")); //$NON-NLS-1$
			} else {
				data = previousData;
			}
			outputProperties = new OutputPropertiesImpl(data);
			// Registers itself so every property change queues a post-processing job.
			outputProperties.addListener(this);

			// Replaces the shared instance even when the constructor is called directly instead of
			// through getMarshaller.
			marshallerInstance = this;

			outputPropertiesFacade = new OutputPropertiesFacade();
			// Initialise the work queue if it hasn't already been.
			if (workQueue == null) {
				workQueue = new ConcurrentLinkedQueue<HealthCenterJob>();
			}

			// Start the PostProcessorThread
			postProcessorThread = new PostProcessorThread(this, data, outputProperties);
			postProcessorThread.start();

			// Start the DataTruncationThread
			dataTruncationThread = new DataTruncationThread(this);
			dataTruncationThread.start();

			// Initialise and start the dataSeedingThread
			dataSeedingThread = new DataSeedingThread(this, outputProperties);
			dataSeedingThread.start();

			// Run queued jobs one at a time on a separate thread.
			String marshallerWorkQueueName = Messages.getString("MarshallerImpl.4"); //$NON-NLS-1$
			final MarshallerImpl mi = this;
			// Worker loop: runs one job if any is queued, then waits on the workQueue monitor
			// while the queue is empty; addJobToQueue notifies on that monitor, and terminate's
			// interrupt ends the wait so the loop can see active is false.
			queueThread = new Thread(new Runnable() {
				public void run() {
					while (mi.active) {
						try {
							if (!mi.workQueue.isEmpty()) {
								mi.runNextJob();
							}
								// The emptiness check and the wait share the monitor that
								// addJobToQueue must take to notify, so a job offered just after
								// the check still wakes the thread once it waits.
								synchronized(mi.workQueue) {
									try {
										if (mi.workQueue.isEmpty()) {
											mi.workQueue.wait();
										}
									} catch (InterruptedException e) {
										// Interrupted on termination
									}
								}
						} catch (Exception e) {
							// A failing job is logged and printed, and the loop goes on, so the
							// worker keeps running later jobs.
							TRACE.log(Level.WARNING,Messages.getString("MarshallerImpl.3"), e); //$NON-NLS-1$
							// Print to std err as well
							e.printStackTrace();
						}
					}
				}
			}, marshallerWorkQueueName);
			queueThread.start();

			// Runs one post-processing pass at start-up without waiting for a property change.
			triggerPostProcess();
		}

		/**
		 * Returns false when writing the zip fails; the error is logged, not thrown.
		 */
		public boolean save(String filename) throws IOException {
 			return createZipOfSources(filename);
		}

		public boolean save() throws IOException {
			return save(HEALTHCENTER_FILENAME);
		}

		/**
		 * Returns the shared data model with the listener attached; the result is null after a
		 * non-preserving destroy.
		 */
		public Data getData(DataListener listener) {
			TRACE.entering(className, GET_DATA_SET_METHOD);
			if (data != null){
				data.addDataListener(listener);
			}
			TRACE.exiting(className, GET_DATA_SET_METHOD);
			return data;
		}

		public void removeDataListener(DataListener listener) {
			if (data != null){
				data.removeDataListener(listener);
			}
		}

		/**
		 * The listener goes onto the real properties object, but the caller only gets the facade.
		 */
		public com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties getOutputProperties(OutputPropertiesListener listener) {
			outputProperties.addListener(listener);
			return outputPropertiesFacade;
		}

		public void removeOutputPropertiesListener(OutputPropertiesListener list) {
			outputProperties.removeListener(list);
		}

		/**
		 * Repeatedly takes a snapshot of the slicers and loops until none is both enabled and
		 * reporting unseen source data; null entries are skipped.
		 */
		public void blockUntilParsingCompleted(int timeout) {
			boolean busy = true;

			while (busy) {
				busy = false;

				List<Slicer> slicers = getSlicers();
				for (Slicer slicer : slicers) {
					if (slicer == null) {
						continue;
					}
					boolean slicerInUse = slicer.isEnabled() && slicer.isUnseenSourceAvailable();
					busy = busy || slicerInUse;
				}
			}
		}

		/**
		 * Builds a slicer for each parser instance. Because ByteParser is tested first, then
		 * FileParser, then LineParser, a parser of several kinds gets the first matching slicer.
		 * Attaching happens through a queued job, so it runs on the worker thread in order with
		 * parsing jobs.
		 */
		public void addSource(Source source) {
			Parser[] parsers = ParserRegistry.getInstance().instantiateParsers();
			int length = parsers.length;
			// Create slicer.
			for (int i = 0; i < length; i++) {
				Parser parser = parsers[i];
				ByteParser byteParser;
				LineParser lineParser;
				FileParser fileParser;

				//check which slicer to create
				Slicer slicer = null;
				// A slicer that fails to construct is logged and skipped; the remaining parsers
				// still get slicers.
				try {
					if (parser instanceof ByteParser) {
						byteParser = (ByteParser)parser;
						slicer = new ByteSlicerImpl(source, byteParser, this);
					} else if (parser instanceof FileParser) {
						fileParser = (FileParser)parser;
						slicer = new FileSlicerImpl(source, fileParser, this);
					} else if (parser instanceof LineParser) {
						lineParser = (LineParser)parser;
						slicer = new LineSlicerImpl(source, lineParser, this);
					} else {
						TRACE.warning(MessageFormat.format(
								Messages.getString("MarshallerImpl.9"), //$NON-NLS-1$
								parser.toString()));
					}
				} catch (JavaDiagnosticsException e) {
					TRACE.warning(Messages.getString("MarshallerImpl.10")); //$NON-NLS-1$
					e.printStackTrace();
				}

				if (slicer != null) {
					addJobToQueue(new AddingSlicerToSourceJob(source, slicer));
				}
			}
		}

		/**
		 * Queued job that attaches one slicer: it adds the slicer to the list under sourceLock,
		 * then registers it as a listener on its source, and always returns 0.
		 */
		private final class AddingSlicerToSourceJob implements HealthCenterJob {

			private Source source;
			private Slicer slicer;

			public AddingSlicerToSourceJob(Source source, Slicer slicer) {
				this.source = source;
				this.slicer = slicer;
			}

			public long run() {
				 synchronized(sourceLock){
				   slicers.add(slicer);
               }
				// Registered after the list add, so the slicer already shows in getSlicers and
				// getSources when the source first calls it.
				source.addSourceListener(slicer);
				return 0;
			}

			public String getName() {
				return Messages.getString("MarshallerImpl.adding.sources"); //$NON-NLS-1$
			}
		}


		/**
		 * Derived from the slicers, so a source with several slicers appears once, and a source
		 * whose slicers are not yet attached does not appear.
		 */
		public Set<Source> getSources() {
			Set<Source> actualSources = new HashSet<Source>();
			synchronized (sourceLock){
				for(Slicer s:slicers){
					actualSources.add(s.getSource());
	            }
				return actualSources;
		    }
		}

		/**
		 * Wraps the slicer in a parsing job that shares the data model, the real properties and
		 * the post-processor thread.
		 */
		public void addToQueue(Slicer slicer){
			MarshallerJob job = new ParsingJob(slicer, data, outputProperties, postProcessorThread);
			addJobToQueue(job);
		}

		/**
		 * The offer happens under queueLock, the same lock isQueueEmpty takes; the notify then
		 * happens under the workQueue monitor that the worker waits on.
		 */
		public void addJobToQueue(HealthCenterJob MarshallerHealthCenterJob) {
			synchronized (getQueueLock()) {
				boolean success = workQueue.offer(MarshallerHealthCenterJob);
				if (!success) {
					TRACE.warning(MessageFormat.format(Messages.getString("MarshallerImpl.13"), MarshallerHealthCenterJob)); //$NON-NLS-1$
				}
			}
			synchronized(workQueue) {
				workQueue.notify();
			}
		}

		/**
		 * Each call either runs one truncation pass or one queued job, never both. With an
		 * interval of 5, count reaches 6 after six jobs, so the seventh call truncates and resets
		 * count to 0, and the waiting job runs on the next call.
		 */
		private void runNextJob() {

			if (active){
				if (count > TRUNCATION_INTERVAL) {
					DataTruncationJob dij = null;
					Data data = getData(null);
					if (data != null){
						dij = new DataTruncationJob((DataBuilder)data);
						count = 0;
						dij.run();
					}

				} else {
					HealthCenterJob returnedHealthCenterJob = workQueue.poll();
					if (returnedHealthCenterJob != null) {
						returnedHealthCenterJob.run();
						count++;
					}
				}
			}
		}

		/**
		 * Returns a copy made under sourceLock, so callers can iterate without holding the lock
		 * while jobs add slicers.
		 */
		public List<Slicer> getSlicers() {
			List<Slicer>  sourceList = new ArrayList<Slicer>();
			synchronized(sourceLock) {
				sourceList.addAll(slicers);
			}
			return sourceList;
		}

		/**
		 * Every property change, of any kind, queues a full post-processing job.
		 */
		public void outputPropertiesChanged(OutputPropertiesChangedEvent event) {
			PostProcessingJob ppj = new PostProcessingJob(data, outputProperties, this);
			addJobToQueue(ppj);
		}

		public void setOutputFolder(String name) {
			// TODO Implement this method.
		}

		/**
		 * Matches sources by identity; the matches are collected first and removed afterwards so
		 * the list is not changed while it is iterated.
		 */
		public void removeSource(Source source) {
			List<Slicer> toRemove = new ArrayList<Slicer>();
			synchronized(sourceLock) {
				for (Slicer s : slicers) {
					if (s.getSource() == source) {
						toRemove.add(s);
					}
				}

				for (Slicer ss : toRemove) {
					slicers.remove(ss);
				}
			}
		}

		/**
		 * Default destroy keeps the data model for the next marshaller.
		 */
		public static synchronized void destroyMarshaller() {
			destroyMarshaller(true);
		}

		/**
		 * With previousDataMode true, getMarshaller at once builds a replacement that reuses the
		 * kept data and triggers post-processing. Static synchronized, so it shares the class lock
		 * with getMarshaller.
		 */
		public static synchronized void destroyMarshaller(boolean previousDataMode) {
			if (marshallerInstance != null) {
				marshallerInstance.terminate(previousDataMode);
				marshallerInstance = null;
				if (previousDataMode){
					((MarshallerImpl)getMarshaller()).triggerPostProcess();
				}
			}
		}

		/**
		 * Replacing the queue first drops pending jobs; sources are shut down before the worker
		 * and helper threads stop, and the event handlers and data model are released last.
		 */
		private void terminate(boolean previousDataMode) {
			// Stop job runners & destroy
			workQueue = new ConcurrentLinkedQueue<HealthCenterJob>(); //Clear the queue.
			// getSources returns a fresh set, so removeSource inside this loop does not disturb
			// the iteration.
			for (Source source: getSources()) {
				source.shutdown();
			 	removeSource(source);
			}

			if (queueThread != null){
				active = false;
				queueThread.interrupt();
				queueThread = null;
			}
			if (dataTruncationThread != null){
				dataTruncationThread.terminate();
				dataTruncationThread = null;
			}

			if (dataSeedingThread != null){
				dataSeedingThread.terminate();
				dataSeedingThread = null;
			}

			if (postProcessorThread != null) {
				postProcessorThread.terminate();
				postProcessorThread = null;
			}

			// Kill event handlers
			if (oaE != null){
				oaE.terminate();
				oaE = null;
			}

			if (clsE != null) {
				clsE.terminate();
				clsE = null;
			}

			if (clsHis != null){
				clsHis.terminate();
				clsHis = null;
			}

			if (gcE != null) {
				gcE.terminate();
				gcE = null;
			}

			if (fileE != null) {
				fileE.terminate();
				fileE = null;
			}

			if (socketE != null){
				socketE.terminate();
				socketE = null;
			}

			if (cpuE != null){
				cpuE.terminate();
				cpuE = null;
			}
			if(nmE !=null) {
				nmE=null;
			}

			if(threadE !=null){
				threadE.terminate();
				threadE=null;
			}

			if (lockingE != null){
				lockingE.terminate();
				lockingE = null;
			}

			if (profilingE !=null){
				profilingE.terminate();
				profilingE = null;
			}

			// Clear the data and notify listeners; either keep it for the next
			// marshaller or drop all listeners and the data itself
			if (data != null){
				// Empties the model and notifies listeners so views show the cleared state; the
				// JVMData cast holds because data is always a JVMDataImpl or a kept earlier model.
				data.clear();
				data.forceNotifyListeners();
				((JVMData)data).resetCacheValues();
				if (previousDataMode){
					// The kept model keeps its listeners, which the next marshaller inherits.
					previousData = data;
				} else {
					data.removeAllDataListeners();
					outputProperties.removeListener(this);
					outputProperties.removeAllListeners();
					data = null;
					outputProperties = null;
				}
			}

			for (int i = hcdFiles.length; i < hcdFiles.length; i++){
				if (hcdFiles[i].exists()){
					hcdFiles[i].delete();
					hcdFiles[i] = null;
				}
			}
			hcdFiles = null;
		}

		/**
		 * Creates the instance lazily; the class lock makes concurrent first calls share one
		 * instance.
		 */
		synchronized public static Marshaller getMarshaller() {
			if (marshallerInstance == null){
				marshallerInstance = new MarshallerImpl();
			}
			return marshallerInstance;
		}

		public Object getQueueLock() {
			return queueLock;
		}

		/**
		 * Takes queueLock, matching the offer in addJobToQueue.
		 */
		public boolean isQueueEmpty() {
			synchronized (getQueueLock()) {
				return workQueue.isEmpty();
			}
		}

		public void triggerPostProcess(){
			postProcessorThread.triggerPostProcess();
		}

		public void setPostprocessingFrequency(int milliseconds){
			postProcessorThread.overrideFrequency(milliseconds);
		}

		public void setCompressingFrequency(int milliseconds){
			dataTruncationThread.overrideFrequency(milliseconds);
		}

		/**
		 * Returns the current real properties object whatever argument is passed.
		 */
		OutputProperties getRealOutputProperties(OutputPropertiesFacade outputPropertiesFacade2) {
			return outputProperties;
		}

		public void clearCompressingFrequency() {
			dataTruncationThread.clearFrequencyOverride();
		}

		public void clearPostprocessingFrequency() {
			postProcessorThread.clearFrequencyOverride();

		}


		/**
		 * Writes each source's backing stream as one zip entry named after the source, into a temp
		 * file whose prefix is the base name, an underscore, hcdcount and an underscore, such as
		 * healthcenter_3_. The file is then stored in the ring slot, and the file it replaces is
		 * deleted. Returns false on any IOException and true otherwise, even when no entry was
		 * written.
		 */
		private boolean createZipOfSources(String zipFileName) throws IOException{

			boolean entriesAddedtoZip = false;

			TRACE.fine("Creating zip of sources, filename is "+zipFileName); //$NON-NLS-1$

			Collection <Source> sources = getSources();


			File temp;
			try {
				// File.createTempFile adds a generated part between this prefix and the .hcd
				// suffix, so repeated saves never collide.
				temp = File.createTempFile(zipFileName + UNDERSCORE + hcdcount + UNDERSCORE, MarshallerImpl.HEALTHCENTER_FILE_EXTENSION);
				// Temp zips are removed when the JVM exits unless they have already been copied or
				// deleted.
				temp.deleteOnExit();
				FileOutputStream dest = new FileOutputStream(temp);
				// buffer FileOutputStream data
				ZipOutputStream zipFile = new  ZipOutputStream(new  BufferedOutputStream(dest));


				for (Source source:sources){
					InputStream backingStream = source.getBackingStream();
					// The stream is taken before the swap, and the backing file is deleted only
					// after the entry has been written.
					source.swapBackingFiles();
					if (backingStream != null){
						String name = source.getName();
						TRACE.fine("Adding: "+name +" to zipfile "+zipFileName);
						writeStreamToZipFile(zipFile, name, backingStream);
						entriesAddedtoZip = true;
					}
					source.deleteBackingFile();

				}
				if (entriesAddedtoZip){
					zipFile.close();
				}
				// Wraps the slot index. With a maximum of 3, saves fill slots 0, 1 and 2; the
				// fourth save resets the index to 0 and replaces the oldest file.
				if (hcdFileIndex == helper.getMaxHCD()){
					hcdFileIndex = 0;
				}

				if (hcdFiles[hcdFileIndex] != null && hcdFiles[hcdFileIndex].exists()){
					if (hcdFiles[hcdFileIndex].delete() == false){
						TRACE.log(Level.SEVERE, MessageFormat.format(Messages.getString("createZipOfSources.delete.failed"), hcdFiles[hcdFileIndex]));//$NON-NLS-1$
					}
				}
				hcdFiles[hcdFileIndex] = temp;
				hcdFileIndex++;
				hcdcount++;
			} catch (ZipException ze) {
				TRACE.log(Level.SEVERE, MessageFormat.format(Messages.getString("createZipOfSources.error.writing.zipfile"), zipFileName ,ze.getLocalizedMessage() ),ze); //$NON-NLS-1$
				return false;
			} catch (IOException he) {
				TRACE.log(Level.SEVERE, MessageFormat.format(Messages.getString("createZipOfSources.error.writing.zipfile"), zipFileName ,he.getLocalizedMessage() ),he); //$NON-NLS-1$
				return false;
			}
		  return true;
		}

		/**
		 * Copies the stream into one new entry in 2048-byte chunks and closes only the input
		 * stream; returns the last read result, which is -1 after a normal end.
		 */
		private int writeStreamToZipFile(ZipOutputStream zipFile, String name, InputStream backingStream) throws IOException {
			int count;
			int BUFFER = 2048;

			byte[] buffer = new byte[BUFFER];

			InputStream stream = new BufferedInputStream(backingStream, BUFFER);
			ZipEntry entry = new ZipEntry(name);
			zipFile.putNextEntry(entry);

			while ((count = stream.read(buffer, 0, BUFFER)) != -1) {
				zipFile.write(buffer, 0, count);
			}
			stream.close();
			return count;

		}
		/**
		 * Saves first so the ring holds the latest data, then copies each ring file into the
		 * directory part of fullFileName; fullFileName must contain File.separator or the
		 * substring calls throw.
		 */
		public void saveBackingHCD(String fullFileName) throws IOException {
			save();

			Date date = new Date();
			SimpleDateFormat sDF = new SimpleDateFormat("yyyyMMddHHmm"); //$NON-NLS-1$
			String directoryName = fullFileName.substring(0,fullFileName.lastIndexOf(File.separator));
			// Keeps the leading separator: for /out/run.hcd this gives /run, which is cut at the
			// first .hcd to /run, so directoryName /out plus the new name forms a path inside
			// /out.
			String fileNameToUse = fullFileName.substring(fullFileName.lastIndexOf(File.separator));
			if (fileNameToUse.contains(HEALTHCENTER_FILE_EXTENSION)){
				fileNameToUse = fileNameToUse.substring(0, fileNameToUse.indexOf(HEALTHCENTER_FILE_EXTENSION,0));
			}

			for (File hcdFile : hcdFiles){
				if (hcdFile != null){
					String fileName = hcdFile.getName();
					// For healthcenter_3_NNN.hcd the tokens are healthcenter, 3 and NNN.hcd, so
					// the copy becomes /run_ followed by the yyyyMMddHHmm timestamp, _3 and .hcd;
					// a name with fewer than two tokens keeps its temp name.
					StringTokenizer st = new StringTokenizer(fileName, UNDERSCORE);
					if (st.countTokens() >= 2) {
						st.nextToken();
						String fileIndex = st.nextToken();
						fileName = fileNameToUse + UNDERSCORE + sDF.format(date) + UNDERSCORE+fileIndex+HEALTHCENTER_FILE_EXTENSION;
					}

					BufferedInputStream bIF = new BufferedInputStream(new FileInputStream(hcdFile));
					BufferedOutputStream bOS = new BufferedOutputStream(new FileOutputStream(directoryName + fileName));
					int bytesRead;
					// Copies one byte at a time; both streams are buffered, so each read and write
					// mostly touches memory.
					do {
						bytesRead = bIF.read();
						if (bytesRead != -1){
							bOS.write(bytesRead);
						}

					} while (bytesRead != -1);
					bIF.close();
					bOS.close();
				}
			}
		}

		public boolean isEventOnlyMode() {
			return eventOnlyMode;
		}

		public void setEventOnlyMode(boolean eventOnlyMode) {
			this.eventOnlyMode = eventOnlyMode;
		}

		public CpuEventHandler getCpuEventHandler() {
			return cpuE;
		}

		public ObjectAllocationEventHandler getObjectAllocationEventHandler() {
			return oaE;
		}

		/**
		 * @return the tprofE
		 */
		public TprofEventHandler getTprofEventHandler() {
			return tprofE;
		}

		/**
		 * Only stored here and read back by flushQueue.
		 */
		public void setFlushQueue(boolean value) {
			flushqueue = value;

		}

		public boolean flushQueue() {
			return flushqueue;
		}

		/**
		 * Fixed at 250 regardless of the queue's current contents.
		 */
		public int getMaxQueueSize() {
			return (5 * 50);
		}



}
