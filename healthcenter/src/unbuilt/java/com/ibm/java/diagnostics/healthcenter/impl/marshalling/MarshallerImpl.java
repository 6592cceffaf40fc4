/*
 * Keeps one shared marshaller that builds a single data model from the sources added to it. Each
 * added source gets one slicer per registered parser, and every piece of work (adding slicers,
 * parsing, post-processing) is queued as a job. A dedicated queue thread runs those jobs one at a
 * time and, every few jobs, runs a data truncation pass in place of the next job. The constructor
 * also starts the post-processor, truncation and seeding threads, all of which terminate stops
 * again. save zips each source's backing stream into a rolling set of temporary .hcd files, and
 * saveBackingHCD copies those files to a name the caller picks. destroyMarshaller can keep the
 * data model and hand it to a new instance that is created straight away.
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
import com.ibm.java.diagnostics.healthcenter.impl.slicer.SlicerImpl;
import com.ibm.java.diagnostics.healthcenter.marshaller.HealthCenterJob;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ClassHistogramEvent;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ClassesEvent;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.CpuEvent;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.FileEvent;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.GCEvent;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.LockingEvent;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.NativeMemoryEvent;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ProfilingEvent;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.SocketEvent;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ThreadEvent;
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

/**
 * This class handles the generation of the <code>Data</code> model
 * 
 */
public class MarshallerImpl implements Marshaller, OutputPropertiesListener {

	/**
	 * Method name reported by the entering and exiting trace calls in getData.
	 */
	private static final String GET_DATA_SET_METHOD = Messages
			.getString("MarshallerImpl.1"); //$NON-NLS-1$

	private static final String UNDERSCORE = "_"; //$NON-NLS-1$

	/**
	 * Prefix for the temporary archives that save() creates; createZipOfSources appends
	 * "_<hcdcount>_" to it.
	 */
	private String HEALTHCENTER_FILENAME = "healthcenter"; //$NON-NLS-1$

	/**
	 * Suffix of the temporary archives; saveBackingHCD also strips it from the target name the
	 * caller passes in.
	 */
	static final String HEALTHCENTER_FILE_EXTENSION = ".hcd";
	
	private final String className = this.getClass().getName();

	/**
	 * Current singleton, set by the constructor and cleared by destroyMarshaller; getMarshaller
	 * creates a new one when it is null.
	 */
	private static MarshallerImpl marshallerInstance = null;

	/**
	 * Jobs run since the last truncation. It is static, so the count carries over to the next
	 * instance after destroyMarshaller.
	 */
	private static int count = 0;

	/**
	 * runNextJob tests count > 5, so six jobs run between truncation passes, not five.
	 */
	private static int TRUNCATION_INTERVAL = 5;

	/**
	 * Set by terminate(true), so the next constructor reuses the same model object and the data
	 * listeners still attached to it.
	 */
	private static RootDataImpl previousData = null;

	private RootDataImpl data;

	private OutputPropertiesImpl outputProperties;

	private List<Slicer> slicers;

	/**
	 * FIFO of pending jobs drained by queueThread; the queue object is also the monitor used for
	 * wait and notify between producers and that thread.
	 */
	private Queue<HealthCenterJob> workQueue;

	private Thread queueThread;
	
	private static final Logger TRACE = LogFactory.getTrace(MarshallerImpl.class);
	
	/**
	 * Sequence number in each temporary archive name; it goes up after each successful save and is
	 * never reset.
	 */
	private int hcdcount = 1;
	/**
	 * Ring of at most getMaxHCD temporary archives, with hcdFileIndex as the next slot to fill.
	 */
	private File[] hcdFiles;
	private int hcdFileIndex = 0;
	/**
	 * queueLock guards offering to and testing the work queue; sourceLock guards the slicers list.
	 */
	private Object queueLock=new Object();
	private Object sourceLock=new Object();
	
	private PostProcessorThread postProcessorThread;
	private DataTruncationThread dataTruncationThread;
	private DataSeedingThread dataSeedingThread;
	
	private boolean eventOnlyMode = false;
	
	private GCEvent gcE;
	private FileEvent fileE;
	private SocketEvent socketE;
	private CpuEvent cpuE;
	private NativeMemoryEvent nmE;
	private ClassesEvent clsE;
	private ClassHistogramEvent clsHis;
	private ThreadEvent threadE;
	private LockingEvent lockingE;
	private ProfilingEvent profilingE;
	
	/*
	 * Is the marshaller running and accepting requests?
	 */
	private volatile boolean active = true;
	/**
	 * Object returned to callers of getOutputProperties in place of the real properties;
	 * getRealOutputProperties maps it back.
	 */
	private final OutputProperties outputPropertiesFacade;

	private DataStoragePreferenceHelper helper;

	@Override
	public GCEvent getGCEvent() {
		return gcE;
	}

	@Override
	public NativeMemoryEvent getNativeMemoryEvent() {
		return nmE;
	}

	@Override
	public ClassesEvent getClassesEvent() {
		return clsE;
	}

	@Override
	public ClassHistogramEvent getClassHistogramEvent() {
		return clsHis;
	}

	@Override
	public FileEvent getFileEvent() {
		return fileE;
	}

	@Override
	public SocketEvent getSocketEvent() {
		return socketE;
	}

	@Override
	public ProfilingEvent getProfilingEvent() {
		return profilingE;
	}

	@Override
	public ThreadEvent getThreadEvent() {
		return threadE;
	}

	@Override
	public LockingEvent getLockingEvent() {
		return lockingE;
	}
	
	private List<PostProcessor> incrementalPostProcessors = new ArrayList<PostProcessor>();
	private PostProcessor[] postProcessorChain = null;
	
	@Override
	public List<PostProcessor> getIncrementalPostProcessors() {
		return incrementalPostProcessors;
	}

	@Override
	public PostProcessor[] getPostProcessorChain() {
		return postProcessorChain;
	}
	
	@Override
	public void setIncrementalPostProcessors(List<PostProcessor> postProcessors) {
		this.incrementalPostProcessors = postProcessors;
	}
	
	@Override
	public void setPostProcessorChain(PostProcessor[] postProcessors) {
		this.postProcessorChain = postProcessors;
	}
	
	public MarshallerImpl() {
		
		gcE = new GCEvent();
		fileE = new FileEvent();
		socketE = new SocketEvent();
		cpuE = new CpuEvent();
		nmE = new NativeMemoryEvent();
		clsE = new ClassesEvent();
		clsHis = new ClassHistogramEvent();		
		threadE = new ThreadEvent();
		lockingE = new LockingEvent();
		profilingE = new ProfilingEvent();
		
		helper = new DataStoragePreferenceHelper();
		// The array length fixes how many archives are kept before createZipOfSources wraps around
		// and deletes the oldest.
		hcdFiles = new File[helper.getMaxHCD()];
		
		slicers = new ArrayList<Slicer>();

		//Reuse the data kept by a previous marshaller, otherwise build a new one
		if (previousData == null) {
			data = new JVMDataImpl(Messages.getString("MarshallerImpl.2")); //$NON-NLS-1$			
		} else {
			data = previousData;
		}

		// This marshaller listens to its own properties, so every change queues a
		// PostProcessingJob through outputPropertiesChanged.
		outputProperties = new OutputPropertiesImpl(data);
		outputProperties.addListener(this);
		marshallerInstance = this;			
		outputPropertiesFacade = new OutputPropertiesFacade();
		// The queue must exist before the queue thread starts polling it below.
		if (workQueue == null) { 
			workQueue = new ConcurrentLinkedQueue<HealthCenterJob>();
		}
		// The worker threads start before the queue thread, so triggerPostProcess and the
		// frequency setters can use them as soon as the constructor returns.
		postProcessorThread = new PostProcessorThread(this, data, outputProperties);
		postProcessorThread.start();

		dataTruncationThread = new DataTruncationThread(this);
		dataTruncationThread.start();
		
		dataSeedingThread = new DataSeedingThread(this, outputProperties);
		dataSeedingThread.start();
		
		final String threadName = Messages.getString("MarshallerImpl.4");
		queueThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The loop ends only after terminate clears active; the interrupt that follows
				// wakes a thread blocked in wait.
				while(active) {
					try { 
						// Emptiness is tested again under the workQueue monitor before waiting.
						// addJobToQueue needs that same monitor to notify, so a job offered after
						// the test still wakes the thread once wait releases the monitor.
						if(!workQueue.isEmpty()) {
							runNextJob();
						}
						synchronized (workQueue) {
							try {
								if (workQueue.isEmpty()) {
									workQueue.wait();
								}
							}catch(InterruptedException ignore) {}
						}
					} catch (Exception e) {
						// A failing job is logged and the loop goes on, so one bad job does not
						// stop the queue.
						TRACE.log(Level.WARNING, Messages.getString("MarshallerImpl.3") , e);
						e.printStackTrace();
					}
				}
			}
		}, threadName);
		queueThread.start();
		
		// Starts a first post-processing pass at once, which also covers data reused from a
		// previous marshaller.
		triggerPostProcess();
	}	
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller#save(java.lang.String)
	 */
	@Override
	public boolean save(String filename) throws IOException {
		// Zip and I/O errors inside createZipOfSources are logged and turned into a false result
		// rather than thrown.
		return createZipOfSources(filename);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller#save()
	 */
	@Override
	public boolean save() throws IOException {
		return save(this.HEALTHCENTER_FILENAME);
	}
	
	/**
	 * Gets the data set that is being marshalled for this particular session.
	 * 
	 * @param dataListener a listener to notify when the data set changes
	 * @return the session's data model
	 */
	@Override
	public Data getData(DataListener dataListener) {
		TRACE.entering(className, GET_DATA_SET_METHOD);
		// data is null only after terminate(false) has released it, and then null is returned.
		if (data != null) {
			data.addDataListener(dataListener);
		}
		
		TRACE.exiting(className, GET_DATA_SET_METHOD);
		return data;
	}
	
	/**
	 * Remove a data listener that is listening to the output of this session. 
	 * 
	 * @param listener
	 */
	@Override
	public void removeDataListener(DataListener listener) {
		if (data != null) {
			data.removeDataListener(listener);
		}
	}

	/**
	 * A facade to control output properties in this session.
	 * 
	 * @param listener a listener to attach to changes in the properties
	 * @return the controller
	 */
	@Override
	public OutputProperties getOutputProperties(OutputPropertiesListener listener) {
		// The listener is attached to the real properties, but the caller only ever gets the
		// facade.
		outputProperties.addListener(listener);
		return outputPropertiesFacade;
	}

	@Override
	public void removeOutputPropertiesListener(OutputPropertiesListener listener) {
		outputProperties.removeListener(listener);
	}

	@Override
	public void blockUntilParsingCompleted(int timeout) {
		// Spin until no enabled slicer has unseen source data left
		boolean blockingParsersAvailable=true;
		// Each pass takes a fresh copy through getSlicers, so slicers added meanwhile by queued
		// jobs are included. With no slicers it returns at once, and there is no sleep between
		// passes.
		while(blockingParsersAvailable==true) {
			blockingParsersAvailable = false;
			for (Slicer slicer : getSlicers()) {
				if (slicer != null) {
					boolean thisBlockingParserAvailable = slicer.isEnabled() && slicer.isUnseenSourceAvailable();
					blockingParsersAvailable=blockingParsersAvailable
							|| thisBlockingParserAvailable;
				}
			}
		} 
	}
	
	/**
	 * Add a source to the marshaller.
	 * 
	 * @param source the new source of data
	 */
	@Override
	public void  addSource(Source source) {
		// One slicer is made per parser instance. ByteParser is tested first, then FileParser, so
		// a parser implementing several of these interfaces gets the first matching slicer type.
		for(Parser parser: ParserRegistry.getInstance().instantiateParsers()) {
			SlicerImpl slicer = null;
			try {
				if(parser instanceof ByteParser) {
					ByteParser theParser = (ByteParser)parser;
					slicer = new ByteSlicerImpl(source, theParser, this);
				}
				else if(parser instanceof FileParser) {
					FileParser theParser = (FileParser)parser;
					slicer = new FileSlicerImpl(source, theParser, this);
				}
				else if(parser instanceof LineParser) {
					LineParser theParser = (LineParser)parser;
					slicer = new LineSlicerImpl(source, theParser, this);
				}
				else {
					// Parsers of other types, and slicers whose construction throws, leave slicer
					// null and are skipped.
					TRACE.warning(MessageFormat.format(Messages.getString("MarshallerImpl.9"), parser.toString())); //$NON-NLS-1$
				}
			} catch (JavaDiagnosticsException e) {
				TRACE.warning(Messages.getString("MarshallerImpl.10")); //$NON-NLS-1$
				e.printStackTrace();
			}

			if (slicer != null) {
				// Registration is deferred to the queue thread, so getSources and getSlicers only
				// see the new slicer after this job has run.
				addJobToQueue(new AddingSlicerToSourceJob(source, slicer));
			}
		}		
	}
	
	/**
	 * Job that registers a slicer with the marshaller and its source, then queues the slicer's
	 * first parse.
	 */
	private final class AddingSlicerToSourceJob implements HealthCenterJob {
		private Source source;
		private Slicer slicer;
	
		public AddingSlicerToSourceJob(Source source, Slicer slicer) {
			super();
			this.source = source;
			this.slicer = slicer;
		}
	
		@Override
		public long run() {
			synchronized (sourceLock) {
				slicers.add(slicer);
			}
			source.addSourceListener(slicer);					
			// The first parse job goes to the back of the queue, behind any jobs already waiting.
			addToQueue(slicer);
			return 0;
		}

		@Override
		public String getName() {
			return Messages.getString("MarshallerImpl.adding.sources"); //$NON-NLS-1$
		}
	}
	
	@Override
	public Set<Source> getSources() {
		// A set is used because several slicers share the same source, so each source appears
		// once.
		Set<Source> sources = new HashSet<Source>();
		synchronized (sourceLock) {
			for (Slicer slicer : slicers) {
				sources.add(slicer.getSource());
			}
		}
		return sources;
	}

	@Override
	public void addToQueue(Slicer slicer) {
		// Every call makes a new ParsingJob over the shared data model, feeding the post-processor
		// thread.
		HealthCenterJob parsingJob = new ParsingJob(slicer, data, outputProperties, postProcessorThread);
		addJobToQueue(parsingJob);
	}
	
	
	@Override
	public void addJobToQueue(HealthCenterJob job) {	
		synchronized (getQueueLock()){
			// ConcurrentLinkedQueue is unbounded, so offer returns true and the warning branch is
			// not reached in practice.
			if(!workQueue.offer(job)) {				
				//this should be unlimited!
				TRACE.warning(MessageFormat.format(Messages.getString("MarshallerImpl.13"), job)); //$NON-NLS-1$
			}
		}
		// Notify happens after the offer and under the monitor the queue thread waits on, so the
		// job is seen when the thread wakes.
		synchronized (workQueue) {
			workQueue.notify();
		}		
	}
	
	private void runNextJob() {
		if(active) {
			// On the seventh call after a reset (count is 6), the truncation runs instead of a job
			// and the next job stays queued. The call after that polls it with count back at 0.
			if (count > TRUNCATION_INTERVAL) {
				Data data = getData(null);
				if (data != null) {
					// The model is cast to DataBuilder, so the data object must implement it for
					// truncation to work.
					DataTruncationJob truncationJob = new DataTruncationJob((DataBuilder) data);
					count = 0;
					truncationJob.run();
				}
			}
			else {
				HealthCenterJob job = workQueue.poll();
				if(job != null) {
					job.run();
					count++;		
				}
			}
		}
	}
	
	/*
	 * Returns a copy of the current slicers.
	 */
	public List<Slicer> getSlicers() {
		// A copy lets callers iterate without holding sourceLock while other threads add or remove
		// slicers.
		List<Slicer> slicersCopy = new ArrayList<Slicer>();
		synchronized (sourceLock) {
			slicersCopy.addAll(slicers);
		}
		return slicersCopy;
	}

	@Override
	public void outputPropertiesChanged(OutputPropertiesChangedEvent changeEvent) {
		// The post-processing goes through the queue, so it runs on the queue thread in order with
		// parsing jobs and never in the thread that changed the property.
		addJobToQueue(new PostProcessingJob(data, outputProperties, this));	
	}	

	/**
	 * The output folder is ignored by this marshaller.
	 * 
	 * @param outputFolder the destination folder
	 */
	@Override
	public void setOutputFolder(String outputFolder) {
	}

	/**
	 * Remove a particular source.
	 * 
	 * @param source
	 */
	@Override
	public void removeSource(Source source) {
		
		// Matches by identity and collects first, then removes, so the list is not changed while
		// it is being iterated.
		List<Slicer> toRemove = new ArrayList<Slicer>();
		synchronized (sourceLock) {
			for(Slicer slicer : slicers) {
				if(slicer.getSource() == source) {
					toRemove.add(slicer);
				}
			}
		
			for(Slicer slicer : toRemove) {
				slicers.remove(slicer);
			}
		}
	}

	static public synchronized void destroyMarshaller() {
		// Defaults to keeping the data, which also creates the replacement marshaller at once.
		destroyMarshaller(true);
	}

	/*
	 * When keepData is set, the data is kept for a new marshaller, which is created straight away.
	 */
	static public synchronized void destroyMarshaller(boolean keepData) {
		// static synchronized, like getMarshaller, so creating and destroying the singleton cannot
		// interleave.
		if(marshallerInstance != null) {
			((MarshallerImpl)marshallerInstance).terminate(keepData);	
			marshallerInstance = null;
            
            // getMarshaller builds a new instance whose constructor picks up previousData. Its
            // post-processing is then triggered a second time.
            if(keepData){
            	((MarshallerImpl) getMarshaller()).triggerPostProcess();
            }
		}
	}
	
	private void terminate(boolean keepData) {					
		// Replacing the queue drops every job still pending.
		workQueue = new ConcurrentLinkedQueue<HealthCenterJob>();
		
		Set<Source> sources = getSources();
		for (Source source : sources) {
			// Each source is shut down before its slicers are dropped from the list.
			source.shutdown();
			removeSource(source);
		}
				
		if(queueThread != null) {
			// active is cleared before the interrupt so the woken loop sees it and exits.
			active = false;
			queueThread.interrupt();
            queueThread = null;
		}
		if(dataTruncationThread != null){
		    dataTruncationThread.terminate();
		    dataTruncationThread = null;
		}
		if(dataSeedingThread != null) {
			dataSeedingThread.terminate();
			dataSeedingThread = null;
		}
		if(postProcessorThread != null) {
		    postProcessorThread.terminate();
		    postProcessorThread = null;
		}
		
		if(data != null) {
		    // The model is emptied and listeners notified even when it is kept, so views show an
		    // empty model until new data arrives.
		    data.clear();
		    data.forceNotifyListeners();
		    ((JVMData)data).resetCacheValues();
		    if (keepData) {
		    	// Listeners stay attached, so they keep receiving updates from the next
		    	// marshaller.
		    	previousData = data;
		    } else {
		    	// Otherwise every listener is detached and both the model and the properties are
		    	// released; later getData calls then return null.
		    	data.removeAllDataListeners();
		    	outputProperties.removeListener(this);	
		    	outputProperties.removeAllListeners();
		    	data = null;
		    	outputProperties = null;
		    }
		}
		
		/* Delete the temporary hcd files */		
		for(int index=0; index < hcdFiles.length; index++){
			if(hcdFiles[index] != null && hcdFiles[index].exists()){
				hcdFiles[index].delete();
				hcdFiles[index] = null;				
			}			
		}
		hcdFiles = null;	
	}

	static public synchronized Marshaller getMarshaller() {
		// Lazily creates the singleton, which starts all of its threads in the constructor.
		if(marshallerInstance == null) {
			marshallerInstance = new MarshallerImpl();
		}
		return marshallerInstance;
	}
	
	@Override
	public Object getQueueLock() {
		return queueLock;
	}

	@Override
	public boolean isQueueEmpty() {
		// Tested under queueLock, the same lock addJobToQueue holds while offering.
		synchronized(getQueueLock()){
			return workQueue.isEmpty();	
		}
	}

	public void triggerPostProcess() {
		// Needs a live post-processor thread; terminate sets it to null, so this must not be
		// called on a terminated instance.
		postProcessorThread.triggerPostProcess();
	}

	@Override
	public void setPostprocessingFrequency(int interval) {
		postProcessorThread.overrideFrequency(interval);
	}

	@Override
	public void setCompressingFrequency(int interval) {
		dataTruncationThread.overrideFrequency(interval);
	}

	/**
	 * Package-private bridge that lets the facade reach the properties the marshaller really
	 * updates.
	 */
	OutputProperties getRealOutputProperties(OutputPropertiesFacade facade) {
		return outputProperties;
	}

	@Override
	public void clearCompressingFrequency() {
		dataTruncationThread.clearFrequencyOverride();
	}

	@Override
	public void clearPostprocessingFrequency() {
		postProcessorThread.clearFrequencyOverride();
	}
	
	private boolean createZipOfSources(String filename) throws IOException{
	    boolean itemsZipped = false;
	    
	    TRACE.fine("Creating zip of sources, filename is " + filename); //$NON-NLS-1$
	    Collection<Source> sources = getSources();
		try {
			// File.createTempFile adds random characters between prefix and suffix. With prefix
			// "healthcenter" and hcdcount 3 the result is "healthcenter_3_<random>.hcd" in the
			// temp directory.
			File hcd = File.createTempFile(filename + UNDERSCORE + hcdcount + UNDERSCORE, HEALTHCENTER_FILE_EXTENSION);	
			hcd.deleteOnExit();
			
			/* Add all of the source zipfiles to a temp file and then delete them */
			FileOutputStream fileOutputStream = new FileOutputStream(hcd);
			ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(
			fileOutputStream));
			
			for (Source source : sources) {

			    // The stream is fetched before swapBackingFiles is called, and the backing file is
			    // then deleted whether or not a stream was returned.
			    InputStream sourceStream = source.getBackingStream();
			    source.swapBackingFiles();
			    if(sourceStream != null) {

				String sourceName = source.getName();				
				TRACE.fine("Adding: " + sourceName + " to zipfile " + filename); //$NON-NLS-1$ //$NON-NLS-2$
				writeStreamToZipFile(zos, sourceName, sourceStream);
				itemsZipped = true;
			    }
			    source.deleteBackingFile();

			}
			
			if (itemsZipped) {
			    zos.close();
			}
			File tmpFile;
			// Example with a maximum of 3: saves fill slots 0, 1 and 2, the fourth save wraps to
			// slot 0 and deletes the file stored there first.
			if(hcdFileIndex == helper.getMaxHCD()){
				/* Rollover - keep no more than the configured maximum number of hcd files */
				hcdFileIndex = 0;					
			}
			tmpFile = hcdFiles[hcdFileIndex];
			if(tmpFile != null && tmpFile.exists()){				
				/* If we are going to rollover then delete older files */
				if(!tmpFile.delete()) {									
					TRACE.log(Level.SEVERE, MessageFormat.format((Messages.getString("createZipOfSources.delete.failed")), hcdFiles[hcdFileIndex])); //$NON-NLS-1$
				}
			}
			// The slot is updated only after the archive was written; on an exception neither the
			// slot nor hcdcount changes.
			hcdFiles[hcdFileIndex] = hcd;
			hcdFileIndex++;
			hcdcount++;
			
		} catch (ZipException e) {		
			TRACE.log(Level.SEVERE, MessageFormat.format((Messages.getString("createZipOfSources.error.writing.zipfile")), filename, e.getLocalizedMessage()), e); //$NON-NLS-1$
			return false;
		} catch (IOException eek) {
			TRACE.log(Level.SEVERE, MessageFormat.format((Messages.getString("createZipOfSources.error.writing.zipfile")), filename, eek.getLocalizedMessage()), eek); //$NON-NLS-1$
			return false;
		}
			
		return true;
	}
		
	
	/**
	 * Opens a new entry named after the source and copies the stream into it in 2048-byte chunks,
	 * then closes the input. The next putNextEntry or close of the zip ends the entry. It returns
	 * -1, the value read at end of stream.
	 */
	private int writeStreamToZipFile(ZipOutputStream zipos, String streamName,
			InputStream stream) throws IOException{
		int bufsize = 2048;
		int len = bufsize;
		byte[] buf = new byte[bufsize];
		InputStream in = new BufferedInputStream(stream, bufsize);

		zipos.putNextEntry(new ZipEntry(streamName));

		while((len=in.read(buf,0,bufsize))!=-1){
			zipos.write(buf,0,len);
		}
		in.close();
		return len;
	}

	@Override
	public void saveBackingHCD(String file) throws IOException{
		
		// Saves first so the newest data is in a fresh archive before copying.
		save();
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm"); //$NON-NLS-1$
		// The path must contain File.separator, otherwise lastIndexOf gives -1 and substring
		// throws. newFilename keeps the leading separator, so directoryPath + fileName rebuilds a
		// full path.
		String directoryPath = file.substring(0, file.lastIndexOf(File.separator));
		String newFilename = file.substring(file.lastIndexOf(File.separator));
		// Cuts the name at the first ".hcd", dropping the extension and anything after it.
		if (newFilename.contains(MarshallerImpl.HEALTHCENTER_FILE_EXTENSION)) {
			newFilename = newFilename.substring(0, newFilename.indexOf(MarshallerImpl.HEALTHCENTER_FILE_EXTENSION, 0));
		}
		
		for (File hcd : hcdFiles) {
		    if(hcd!=null) {
			String hcdName = hcd.getName();
			String fileName ="";
			// For "healthcenter_3_<random>.hcd" the second token is "3". With target
			// "/out/run.hcd" the copy becomes "/out/run_<yyyyMMddHHmm>_3.hcd".
			StringTokenizer st = new StringTokenizer(hcdName, UNDERSCORE); 
			if(st.countTokens()>=2) {		    
			    st.nextToken();
			    String number = st.nextToken();
			    fileName = newFilename + UNDERSCORE + sdf.format(date) + UNDERSCORE + number +".hcd";  //$NON-NLS-1$		
			}
			else {
			    // Names with fewer than two underscore tokens are copied under their temp name
			    // into the target directory.
			    fileName = hcdName;
			}
			FileInputStream sourceStream = new FileInputStream(hcd);
			BufferedInputStream bis = new BufferedInputStream(sourceStream);
			FileOutputStream outStream = new FileOutputStream(directoryPath + fileName);
			BufferedOutputStream bos = new BufferedOutputStream(outStream);
			int n=0;
		
			// Copies one byte at a time; the buffered streams keep this from becoming one system
			// call per byte.
			do {
				n = bis.read();
				if(n != -1){
					bos.write(n);
				}
			}while(n!=-1);
			
			bis.close();
			bos.close();
		
		    }
		}
	}

	@Override
	public boolean isEventOnlyMode() {
		return eventOnlyMode;
	}

	@Override
	public void setEventOnlyMode(boolean eventOnlyMode) {
		this.eventOnlyMode = eventOnlyMode;
	}

	@Override
	public CpuEvent getCpuEvent() {
		return cpuE;
	}

}
