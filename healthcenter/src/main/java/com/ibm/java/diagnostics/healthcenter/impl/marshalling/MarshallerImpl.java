/*
 * Turns data sources into parsed JVM data through a single ordered work queue, as a process-wide
 * singleton. addSource builds one slicer per registered parser and queues its registration;
 * parsing, post-processing and slicer registration jobs all run one at a time on a daemon queue
 * thread, which every few jobs runs a data truncation instead. The constructor also starts
 * post-processing, truncation and seeding daemon threads that share the root data and output
 * properties. save zips each source's backing stream into a temporary .hcd file kept in a
 * fixed-size ring. destroyMarshaller tears everything down and can hand the root data to the next
 * instance.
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
	 * Passed as the method name to the trace entering and exiting calls in getData.
	 */
	private static final String GET_DATA_SET_METHOD = Messages
			.getString("MarshallerImpl.1"); //$NON-NLS-1$
	private static final String UNDERSCORE = "_"; //$NON-NLS-1$
	/**
	 * Prefix of the temporary zip file that save() writes when no name is given.
	 */
	private String HEALTHCENTER_FILENAME = "healthcenter"; //$NON-NLS-1$
	final static String HEALTHCENTER_FILE_EXTENSION = ".hcd"; //$NON-NLS-1$ 
	private final String className = getClass().getName();
	/**
	 * The singleton, set by the constructor and by getMarshaller and cleared by destroyMarshaller.
	 */
	private static MarshallerImpl marshallerInstance = null;
	/**
	 * Static count of jobs run since the last truncation, so it carries over from one marshaller
	 * instance to the next; runNextJob increments and resets it.
	 */
	private static int count = 0;
	/**
	 * Once more than this many jobs have been run, the next turn of the queue
	 * thread truncates the data instead of running a job.
	 */
	private static int TRUNCATION_INTERVAL = 5;

	/**
	 * Only stored and returned by setFlushQueue and flushQueue.
	 */
	private boolean flushqueue = false;

	/*
	 * Root data kept from a marshaller that was destroyed with keepData set,
	 * reused by the next marshaller.
	 */
	private static RootDataImpl previousData = null;

	private RootDataImpl data;
	private OutputPropertiesImpl outputProperties;

	private List<Slicer> slicers;

	/**
	 * Also serves as the monitor for the queue thread's wait and for the notify in addJobToQueue.
	 */
	private Queue<HealthCenterJob> workQueue;

	private Thread queueThread;
	private static final Logger TRACE = LogFactory
			.getTrace(MarshallerImpl.class);
	/**
	 * Goes into each temporary .hcd file name and grows by one after each successful save; it is
	 * never reset.
	 */
	private int hcdcount = 1;
	/**
	 * Ring of the most recent temporary .hcd files, sized by the storage preference, with
	 * hcdFileIndex pointing at the slot to fill next.
	 */
	private File[] hcdFiles;
	private int hcdFileIndex = 0;
	/**
	 * queueLock guards offers to the queue and the emptiness check, while sourceLock guards every
	 * read and change of slicers.
	 */
	private Object queueLock = new Object();
	private Object sourceLock = new Object();
	private PostProcessorThread postProcessorThread;
	private DataTruncationThread dataTruncationThread;
	private DataSeedingThread dataSeedingThread;
	
	private boolean eventOnlyMode = false;

	/**
	 * Event Handlers
	 */
	private GCEventHandler gcE;
	private ObjectAllocationEventHandler oaE;
	private FileEventHandler fileE;
	private SocketEventHandler socketE;
	private CpuEventHandler cpuE;
	private TprofEventHandler tprofE;
	private NativeMemoryEventHandler nmE;
	private ClassesEventHandler clsE;
	private ClassHistogramEventHandler clsHis;
	private ThreadEventHandler threadE;
	private LockingEventHandler lockingE;
	private ProfilingEventHandler profilingE;

	/**
	 * The handlers are created in the constructor and set to null by terminate, so these getters
	 * return null once the marshaller is destroyed.
	 */
	public GCEventHandler getGCEventHandler() {
		return gcE;
	}
	public NativeMemoryEventHandler getNativeMemoryEventHandler() {
		return nmE;
	}
	public ClassesEventHandler getClassesEventHandler() {
		return clsE;
	}
	public ClassHistogramEventHandler getClassHistogramEventHandler() {
		return clsHis;
	}
	public FileEventHandler getFileEventHandler() {
		return fileE;
	}
	public SocketEventHandler getSocketEventHandler() {
		return socketE;
	}
	public ProfilingEventHandler getProfilingEventHandler() {
		return profilingE;
	}
	public ThreadEventHandler getThreadEventHandler() {
		return threadE;
	}
	public LockingEventHandler getLockingEventHandler() {
		return lockingE;
	}

	/**
	 * Volatile because the queue thread reads it in its loop while terminate clears it from
	 * another thread.
	 */
	private volatile boolean active = true;

	
	
	/**
	 * Callers of getOutputProperties get this facade, not the real properties; the facade reaches
	 * the real object through getRealOutputProperties.
	 */
	private final OutputProperties outputPropertiesFacade;

	private DataStoragePreferenceHelper helper;

	private List<PostProcessor> incrementalPostProcessors = new ArrayList<PostProcessor>();
	/**
	 * Null until setPostProcessorChain is called.
	 */
	private PostProcessor[] postProcessorChain = null;

	
	public List<PostProcessor> getIncrementalPostProcessors() {
		return incrementalPostProcessors;
	}

	@Override
	public PostProcessor[] getPostProcessorChain() {
		return postProcessorChain;
	}
	
	public void setIncrementalPostProcessors(List<PostProcessor> iPP) {
		this.incrementalPostProcessors = iPP;
	}

	@Override
	public void setPostProcessorChain(PostProcessor[] pPC) {
		this.postProcessorChain = pPC;
	}

	/**
	 * Order matters: data and outputProperties must exist before the helper threads are built
	 * around them, and postProcessorThread must be running before triggerPostProcess and before
	 * addToQueue hands it to parsing jobs.
	 */
	public MarshallerImpl() {
		clsE = new ClassesEventHandler();
		clsHis = new ClassHistogramEventHandler();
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
		// Root data kept by destroyMarshaller(true) is reused, so listeners still attached to it
		// keep receiving updates from the new instance.
		if (previousData == null) {
			data = new JVMDataImpl(Messages.getString("MarshallerImpl.2")); //$NON-NLS-1$
		} else {
			data = previousData;
		}
		
		outputProperties = new OutputPropertiesImpl(data);
		// Registering itself turns every output property change into a queued post-processing job.
		outputProperties.addListener(this);

		marshallerInstance = this;

		outputPropertiesFacade = new OutputPropertiesFacade();

		if (workQueue == null) {
			workQueue = new ConcurrentLinkedQueue<HealthCenterJob>();
		}

		postProcessorThread = new PostProcessorThread(this, data,
				outputProperties);
		postProcessorThread.setDaemon(true);
		postProcessorThread.start();

		dataTruncationThread = new DataTruncationThread(this);
		dataTruncationThread.setDaemon(true);
		dataTruncationThread.start();

		dataSeedingThread = new DataSeedingThread(this, outputProperties);
		dataSeedingThread.setDaemon(true);
		dataSeedingThread.start();

		String marshallerWorkQueueName = Messages
				.getString("MarshallerImpl.4"); //$NON-NLS-1$
		// The emptiness check and wait happen under the workQueue monitor, and addJobToQueue
		// notifies under the same monitor after offering, so a job offered between the check and
		// the wait still wakes the thread. An exception from a job is logged and the loop carries
		// on. An interrupt from terminate, combined with active being false, ends the loop.
		queueThread = new Thread(new Runnable() {
			public void run() {
				while (active) {
					try {
						if (!workQueue.isEmpty()) {
							runNextJob();
						}
						synchronized (workQueue) {
							try {
								if (workQueue.isEmpty()) {
									workQueue.wait();
								}
							} catch (InterruptedException e) {
								// Catch and continue
							}
						}
					} catch (Exception e) {
						TRACE.log(
								Level.WARNING,
								Messages.getString("MarshallerImpl.3"), e); //$NON-NLS-1$
						e.printStackTrace();
					}
				}
			}
		}, marshallerWorkQueueName);
		queueThread.setDaemon(true);
		queueThread.start();

		// Run the first post processing job
		triggerPostProcess();
	}

	/**
	 * zipName is the prefix of the temporary file; an I/O failure inside createZipOfSources is
	 * logged and reported as false rather than thrown.
	 */
	public boolean save(String zipName) throws IOException {

		return createZipOfSources(zipName);

	}

	public boolean save() throws IOException {

		return save(HEALTHCENTER_FILENAME);

	}

	/**
	 * The listener is added to the shared root data, and that same object is returned; if data is
	 * null, null is returned and nothing is registered.
	 */
	public Data getData(DataListener listener) {
		TRACE.entering(this.className, GET_DATA_SET_METHOD);
		if (this.data != null) {
			this.data.addDataListener(listener);
		}
		TRACE.exiting(this.className, GET_DATA_SET_METHOD);
		return data;
	}

	public void removeDataListener(DataListener listener) {
		if (this.data != null) {
			this.data.removeDataListener(listener);
		}

	}

	/**
	 * The listener goes on the real properties, but the caller gets the facade.
	 */
	public OutputProperties getOutputProperties(OutputPropertiesListener listener) {
		outputProperties.addListener(listener);
		return outputPropertiesFacade;
	}

	public void removeOutputPropertiesListener(
			OutputPropertiesListener listener) {

		outputProperties.removeListener(listener);

	}

	/**
	 * Spins without sleeping until no enabled slicer has unseen source left, returning at once
	 * when there are no slicers. It takes a fresh snapshot on each pass, so slicers registered
	 * meanwhile by the queue thread are counted.
	 */
	public void blockUntilParsingCompleted(int kbToClear) {
		boolean busy = true;
		while (busy) {
			busy = false;

			List<Slicer> slicers = getSlicers();
			for (Slicer slicer: slicers) {
				if (slicer==null) {
					continue;
				}
				boolean slicerInUse = slicer.isEnabled()
						&& slicer.isUnseenSourceAvailable();
				busy = busy || slicerInUse;
			}

		}
	}

	/**
	 * Each parser from the registry gets its own slicer, chosen by the first matching kind in the
	 * order byte, file, line. A parser of another kind is only logged, and so is one whose slicer
	 * construction throws; that parser is then skipped. The slicer does not show in getSlicers or
	 * getSources until the queue thread runs its registration job.
	 */
	public void addSource(Source source) {
		HealthCenterJob MarshallerHealthCenterJob = null;

		Parser[] parsers = ParserRegistry.getInstance()
				.instantiateParsers();
		for (Parser parser : parsers) {
			Slicer slicer = null;
			try {
				if (parser instanceof ByteParser) {
					ByteParser byteParser = (ByteParser) parser;
					slicer = new ByteSlicerImpl(source, byteParser, this);
				} else if (parser instanceof FileParser) {
					FileParser fileParser = (FileParser) parser;
					slicer = new FileSlicerImpl(source, fileParser, this);
				} else if (parser instanceof LineParser) {
					LineParser lineParser = (LineParser) parser;
					slicer = new LineSlicerImpl(source, lineParser, this);
				} else {
					TRACE.warning(MessageFormat.format(Messages
							.getString("MarshallerImpl.9"), parser.toString())); //$NON-NLS-1$
				}
			} catch (JavaDiagnosticsException e) {
				TRACE.warning(Messages.getString("MarshallerImpl.10")); //$NON-NLS-1$
				e.printStackTrace();
			}
			if (slicer != null) {
				// Hook the slicer up through the work queue so it runs in order
				// with the other jobs
				MarshallerHealthCenterJob = new AddingSlicerToSourceJob(source,
						slicer);
				addJobToQueue(MarshallerHealthCenterJob);
			}
		}
	}

	/**
	 * Several slicers share one source, so the set holds each source once.
	 */
	public Set<Source> getSources() {
		Set<Source> actualSources = new HashSet<Source>();
		synchronized (sourceLock) {
			for (Slicer slicer : slicers) {
				actualSources.add(slicer.getSource());
			}
			return actualSources;
		}
	}

	/**
	 * Builds a parsing job bound to the shared data, output properties and post-processing thread
	 * and queues it behind earlier jobs.
	 */
	public void addToQueue(Slicer slicer) {
		MarshallerJob job = new ParsingJob(slicer, data, outputProperties,
				postProcessorThread);
		addJobToQueue(job);
	}

	private final class AddingSlicerToSourceJob implements
			HealthCenterJob {
		private Source source;
		private Slicer slicer;

		public AddingSlicerToSourceJob(Source source, Slicer slicer) {
			this.source = source;
			this.slicer = slicer;
		}

		/**
		 * The slicer is listed before it is attached as a source listener, so getSlicers already
		 * includes it when events start to arrive.
		 */
		public long run() {
			synchronized (sourceLock) {
				slicers.add(slicer);
			}
			source.addSourceListener(slicer);
			return 0;
		}

		public String getName() {
			return Messages.getString("MarshallerImpl.adding.sources"); //$NON-NLS-1$
		}
	}

	/**
	 * The offer is made under queueLock, the same lock isQueueEmpty takes; the notify then needs
	 * the workQueue monitor, which the queue thread releases only while it waits.
	 */
	public void addJobToQueue(HealthCenterJob MarshallerHealthCenterJob) {
		synchronized (getQueueLock()) {
			boolean success = workQueue.offer(MarshallerHealthCenterJob);
			if (!success) {
				TRACE.warning(MessageFormat.format(Messages
						.getString("MarshallerImpl.13"), //$NON-NLS-1$
						MarshallerHealthCenterJob));
			}
		}
		synchronized (workQueue) {
			workQueue.notify();
		}
	}

	/**
	 * Example: with TRUNCATION_INTERVAL at 5, six jobs run and bring count to 6; the next call
	 * sees 6 > 5 and runs a truncation instead of a job, then resets count to 0. No job is polled
	 * on that turn, so the queue stays non-empty and the thread loops straight back to it.
	 */
	private void runNextJob() {
		if (this.active) {
			if (count > TRUNCATION_INTERVAL) {
				DataTruncationJob dij = null;
				Data data = getData(null);
				if (data != null) {
					dij = new DataTruncationJob((DataBuilder) data);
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
	 * Returns a copy, so callers can iterate while the queue thread adds slicers under sourceLock.
	 */
	public List<Slicer> getSlicers() {
		List<Slicer> sourceList = new ArrayList<Slicer>();
		synchronized (sourceLock) {
			sourceList.addAll(slicers);
		}
		return sourceList;
	}

	/**
	 * Post-processing is queued rather than run here, so it runs in order with the parsing jobs
	 * already waiting.
	 */
	public void outputPropertiesChanged(OutputPropertiesChangedEvent event) {
		PostProcessingJob ppj = new PostProcessingJob(data, outputProperties,
				this);
		addJobToQueue(ppj);
	}

	public void setOutputFolder(String name) {
		// Intentionally does nothing
	}

	/**
	 * Slicers are matched by identity and collected first, then removed, so the list is not
	 * changed while it is being iterated. Only this marshaller's list changes; the source itself
	 * is left alone.
	 */
	public void removeSource(Source source) {
		List<Slicer> toRemove = new ArrayList<Slicer>();
		synchronized (sourceLock) {
			for (Slicer slicer : slicers) {
				if (slicer.getSource() == source) {
					toRemove.add(slicer);
				}
			}
			for (Slicer sourceSlicer : toRemove) {
				slicers.remove(sourceSlicer);
			}
		}
	}

	/**
	 * Keeps the data by default.
	 */
	public static synchronized void destroyMarshaller() {
		destroyMarshaller(true);
	}

	/**
	 * Synchronized on the class like getMarshaller, so no other caller can get or create an
	 * instance between the teardown and the recreation.
	 */
	public static synchronized void destroyMarshaller(boolean keepData) {
		if (marshallerInstance != null) {
			marshallerInstance.terminate(keepData);
			marshallerInstance = null;

			// A new marshaller picks up the kept data; post-process it
			if (keepData) {
				((MarshallerImpl) MarshallerImpl.getMarshaller())
						.triggerPostProcess();
			}
		}
	}

	/**
	 * Replacing the queue first drops any pending jobs, since the queue thread's next poll sees
	 * the new empty queue. getSources returns a copy, so removeSource can change slicers inside
	 * the loop.
	 */
	private void terminate(boolean keepData) {
		workQueue = new ConcurrentLinkedQueue<HealthCenterJob>();

		for (Source source : getSources()) {
			source.shutdown();
			removeSource(source);
		}

		if (queueThread != null) {
			active = false;
			queueThread.interrupt();
			queueThread = null;
		}

		if (dataTruncationThread != null) {
			dataTruncationThread.terminate();
			dataTruncationThread = null;
		}

		if (dataSeedingThread != null) {
			dataSeedingThread.terminate();
			dataSeedingThread = null;
		}

		if (postProcessorThread != null) {
			postProcessorThread.terminate();
			postProcessorThread = null;
		}

		if (this.oaE!=null) {
			this.oaE.terminate();
			this.oaE = null;
		}
		
		if (this.clsE!=null) {
			this.clsE.terminate();
			this.clsE = null;
		}
		
		if (this.clsHis!=null) {
			this.clsHis.terminate();
			this.clsHis = null;
		}
		
		if (this.gcE!=null) {
			this.gcE.terminate();
			this.gcE = null;
		}
		
		if (this.fileE!=null) {
			this.fileE.terminate();
			this.fileE = null;
		}
		
		if (this.socketE!=null) {			
			this.socketE.terminate();
			this.socketE = null;
		}
		
		if (this.cpuE!=null) {
			this.cpuE.terminate();
			this.cpuE = null;
		}
		
		if (this.nmE!=null) {
			this.nmE = null;
		}
		
		if (this.threadE!=null) {
			this.threadE.terminate();
			this.threadE = null;
		}
		
		if (this.lockingE!=null) {
			this.lockingE.terminate();
			this.lockingE = null;
		}
		
		if (this.profilingE!=null) {
			this.profilingE.terminate();
			this.profilingE = null;
		}
		
		// clear the data, keeping it for the next marshaller if asked to
		if (data != null) {
			data.clear();
			data.forceNotifyListeners();
			((JVMData)this.data).resetCacheValues();
			
			
			// When kept, the object goes to previousData with its listeners still attached;
			// otherwise every listener is detached and both references are dropped.
			if (keepData) {
				previousData = data;
			} else {
				data.removeAllDataListeners();
				outputProperties.removeListener(this);
				outputProperties.removeAllListeners();
				data = null;
				outputProperties = null;
			}
		}

		// Delete the temporary .hcd files written by save
		for (int i = 0; i < hcdFiles.length; i++) {
			if (hcdFiles[i] != null && hcdFiles[i].exists()) {
				hcdFiles[i].delete();
				hcdFiles[i] = null;
			}
		}

		// After this, hcdFiles is null, so this instance cannot save again.
		hcdFiles = null;

	}

	/**
	 * Lazily creates the singleton; synchronized on the class with destroyMarshaller.
	 */
	public static synchronized Marshaller getMarshaller() {
		if (marshallerInstance == null) {
			marshallerInstance = new MarshallerImpl();
		}

		return marshallerInstance;
	}

	public Object getQueueLock() {
		return queueLock;
	}

	public boolean isQueueEmpty() {
		synchronized (getQueueLock()) {
			return workQueue.isEmpty();
		}
	}

	/**
	 * A fixed figure reported to callers; the queue itself is an unbounded ConcurrentLinkedQueue.
	 */
	public int getMaxQueueSize() {
		return 250;
	}

	/**
	 * The frequency methods below dereference threads that terminate sets to null, so they are
	 * valid only before the marshaller is destroyed.
	 */
	public void triggerPostProcess() {
		this.postProcessorThread.triggerPostProcess();
	}

	public void setPostprocessingFrequency(int milliseconds) {
		this.postProcessorThread.overrideFrequency(milliseconds);
	}
	
	public void setCompressingFrequency(int milliseconds) {
		this.dataTruncationThread.overrideFrequency(milliseconds);
	}

	// Returns the real output properties behind the facade
	OutputProperties getRealOutputProperties(OutputPropertiesFacade output) {
		// The argument is ignored; the method is package-private so the facade can reach the real
		// properties.
		return outputProperties;
	}

	public void clearCompressingFrequency() {
		this.dataTruncationThread.clearFrequencyOverride();

	}

	public void clearPostprocessingFrequency() {
		this.postProcessorThread.clearFrequencyOverride();

	}

	/**
	 * For zipName "healthcenter" and hcdcount 3, the temporary file is named "healthcenter_3_"
	 * followed by a generated part and ".hcd". Each source's backing files are swapped after its
	 * current stream is taken, so new data goes to a fresh file while the old stream is zipped and
	 * then deleted.
	 */
	private boolean createZipOfSources(String zipName) throws IOException {
		boolean entriesAddedtoZip = false;
		if (TRACE.isLoggable(Level.FINE)) {
			TRACE.fine(new StringBuilder(
					"Creating zip of sources, filename is ") //$NON-NLS-1$
					.append(zipName).toString());

		}
		Collection<Source> sources = getSources();
		try {
			File temp = File.createTempFile(zipName + UNDERSCORE + hcdcount
					+ UNDERSCORE, HEALTHCENTER_FILE_EXTENSION);
			temp.deleteOnExit();

			FileOutputStream dest = new FileOutputStream(temp);
			ZipOutputStream zipFile = new ZipOutputStream(
					new BufferedOutputStream(dest));
			try {
			// loop through all the datasources and add them to the zip
			for (Source source : sources) {
				InputStream backingStream = source.getBackingStream();
				source.swapBackingFiles();
				if (backingStream != null) {
					String name = source.getName();
					if (TRACE.isLoggable(Level.FINE)) {
						TRACE.fine("Adding: " + name + " to zipfile " + zipName); //$NON-NLS-1$ //$NON-NLS-2$
					}
					writeStreamToZipFile(zipFile, name, backingStream);
					entriesAddedtoZip = true;
				}
				source.deleteBackingFile();
			}

			// if we actually added some entries then close it
			if (entriesAddedtoZip) {
				zipFile.close();
			}
			} finally {
				dest.close();
			}

			// Ring slots wrap around: with a maximum of 3, saves fill slots 0, 1 and 2, and the
			// fourth save goes back to slot 0, deleting the first file before storing the new one.
			if (hcdFileIndex == helper.getMaxHCD()) {
				hcdFileIndex = 0;
			}
			/*
			 * Cleanup the file if it already exists
			 */
			if (hcdFiles[hcdFileIndex] != null
					&& hcdFiles[hcdFileIndex].exists()) {
				boolean result = hcdFiles[hcdFileIndex].delete();
				if (result == false) {
					TRACE.log(Level.SEVERE, MessageFormat.format(Messages
							.getString("createZipOfSources.delete.failed"), //$NON-NLS-1$
							hcdFiles[hcdFileIndex]));
				}
			}
			hcdFiles[hcdFileIndex] = temp;
			/*
			 * Increment the index of the array so that it will store the next
			 * *.hcd file
			 */
			hcdFileIndex++;
			hcdcount++;
			return true;
		} catch (ZipException ze) {
			TRACE.log(Level.SEVERE, MessageFormat.format(Messages
					.getString("createZipOfSources.error.writing.zipfile"), //$NON-NLS-1$
					zipName, ze.getLocalizedMessage()), ze);
		} catch (IOException he) {
			TRACE.log(Level.SEVERE, MessageFormat.format(Messages
					.getString("createZipOfSources.error.writing.zipfile"), //$NON-NLS-1$
					zipName, he.getLocalizedMessage()), he);
		}
		return false;
	}

	/**
	 * Write an input stream to a zip file.
	 * 
	 * @param zipFile
	 * @param name
	 * @param backingStream
	 * @throws IOException
	 */
	private int writeStreamToZipFile(ZipOutputStream zipFile, String name,
			InputStream backingStream) throws IOException {
		int BUFFER = 2048;
		byte data[] = new byte[BUFFER];
		int bytesReadCount;

		InputStream stream = new BufferedInputStream(backingStream, BUFFER);
		ZipEntry entry = new ZipEntry(name);
		zipFile.putNextEntry(entry);

		while ((bytesReadCount = stream.read(data, 0, BUFFER)) != -1) {
			zipFile.write(data, 0, bytesReadCount);
		}
		stream.close();
		return bytesReadCount;
	}

	/**
	 * Saves the current data, then copies each kept *.hcd file into the
	 * directory of the given file, naming the copies after it with a
	 * timestamp and the file index.
	 * 
	 * @param fullFileName
	 *            the complete path of the hcd file to be saved
	 */
	public void saveBackingHCD(String fullFileName) throws IOException {
		save();
		Date date = new Date();
		SimpleDateFormat sDF = new SimpleDateFormat("yyyyMMddHHmm"); //$NON-NLS-1$
		String directoryName = fullFileName.substring(0, fullFileName
				.lastIndexOf(File.separator));
		String fileNameToUse = fullFileName.substring(fullFileName
				.lastIndexOf(File.separator));
		if (fileNameToUse.contains(HEALTHCENTER_FILE_EXTENSION)) {
			fileNameToUse = fileNameToUse.substring(0, fileNameToUse.indexOf(
					HEALTHCENTER_FILE_EXTENSION, 0));
		}
		for (File hcdFile : hcdFiles) {
			if (hcdFile != null) {
				String fileName = hcdFile.getName();
				StringTokenizer st = new StringTokenizer(fileName, UNDERSCORE);
				// the second token of the temporary file name is its index
				if (st.countTokens() >= 2) {
					st.nextToken();
					String fileIndex = st.nextToken();
					fileName = fileNameToUse + UNDERSCORE + sDF.format(date)
							+ UNDERSCORE + fileIndex
							+ HEALTHCENTER_FILE_EXTENSION;
				}
				BufferedInputStream bIF = new BufferedInputStream(
						new FileInputStream(hcdFile));
				BufferedOutputStream bOS = new BufferedOutputStream(
						new FileOutputStream(directoryName + fileName));
				int i;
				// Copies one byte at a time through the buffered streams until read returns -1.
				do {
					i = bIF.read();
					if (i != -1)
						bOS.write(i);
				} while (i != -1);
				/*
				 * closing the streams
				 */
				bIF.close();
				bOS.close();
			}
		}

	}

	/**
	 * Only stored and returned here.
	 */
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
	public TprofEventHandler getTprofEventHandler() {
		return tprofE;
	}
	@Override
	public void setFlushQueue(boolean value) {
		this.flushqueue = value;
	}
	
	@Override
	public boolean flushQueue() {
		return this.flushqueue;
	}
}
