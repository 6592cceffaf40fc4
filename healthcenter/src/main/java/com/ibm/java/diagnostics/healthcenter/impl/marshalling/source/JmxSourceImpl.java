/*
 * Polls one live source on a HealthCenterMBean proxy for chunks of bytes, passes each chunk to
 * every registered SourceListener and, when preferences allow, appends it to a backing file. The
 * constructor reads the source's metadata for its update frequency and chunk size, sets up the
 * file storage and, unless the frequency maps to a zero interval, starts a polling thread;
 * triggerImmediateRefresh runs a single fetch on a thread of its own. Both fetch paths go through
 * receiveJMXData, which turns proxy failures into a null result plus a connection error or a trace
 * entry. The header bytes of the first stored chunk are kept apart and handed back through
 * getBackingStream. modify sends provider changes to the proxy on separate threads, and
 * internalShutdown sets the shared flag that all these threads check.
 */
package com.ibm.java.diagnostics.healthcenter.impl.marshalling.source;

import com.ibm.java.diagnostics.common.datamodel.impl.data.RootDataImpl;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.ProviderModificationException;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterClientConnectedException;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterMBean;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionDataBuilder;
import com.ibm.java.diagnostics.healthcenter.impl.datatruncation.DataStoragePreferenceHelper;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;
import com.ibm.java.diagnostics.healthcenter.sources.RequestableSource;
import com.ibm.java.diagnostics.healthcenter.sources.Source;
import com.ibm.java.diagnostics.healthcenter.sources.SourceListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.UndeclaredThrowableException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JmxSourceImpl extends SourceImpl implements RequestableSource{

	private static final String NEW_SLICER_FILE_SUFFIX = "copy";
	private static final String NEW_SLICER_FILE_PREFIX = "jmx";
	private static final String COMMA = ",";
	private static final String SLEEPING = Messages.getString("JmxSourceAdapter.sleeping"); //$NON-NLS-1$
	private static final String RECEIVED_DATA = Messages.getString("JmxSourceAdapter.received.data"); //$NON-NLS-1$
	private static final String REQUESTING_DATA = Messages.getString("JmxSourceAdapter.requesting.data"); //$NON-NLS-1$
	private static final int SECONDS_TO_MILLIS = 1000;

	private static final Logger TRACE = LogFactory.getTrace(JmxSourceImpl.class); 

	/**
	 * Sentinel for an update interval that was never parsed; the poll loop also compares
	 * expectedBytes against it.
	 */
	private static final int INVALID = -1;

	private DataFileStorage dataFileStorage;

	/**
	 * Counts lost connections caused by an IOException; any successful fetch and internalShutdown
	 * set it back to 0.
	 */
	private int connectionRetriesSoFar = 0;

	private static final int MAX_RETRIES = 5;
	
	private static final int ERROR_SLEEP_TIME = 30000;

	private Map<String, String> sourceMetaData;

	private HealthCenterMBean proxy;

	/**
	 * Volatile because the polling, immediate-refresh and modify threads read it while other
	 * threads set it.
	 */
	private volatile boolean isShutdown = false;

	private int sourceIndex;

	private int sessionId;

	private long updateIntervalInMilliseconds;

	/**
	 * Once a fetched chunk is at least this long, the poll loop waits only 10 ms before the next
	 * fetch instead of the rest of the interval.
	 */
	private int expectedBytes;

	private byte[] headerInformation = new byte[0];

	/**
	 * Set after the first non-empty chunk is written, so the header is split off exactly once.
	 */
	private boolean sourceHeaderRead = false;

	private int sizeOfHeader = 0;
	private DataStoragePreferenceHelper preferences;

	private Marshaller marshaller;

	private String name;

	private Thread updateJob;

	public JmxSourceImpl(HealthCenterMBean proxy, int sourceIndex, int session) {
		// Takes the source details straight from the proxy, with no connection data and no
		// marshaller, so writeDataToFile never triggers a save.
		this(proxy, sourceIndex, session, null, proxy.getLiveSourceDetails(), null);
	}

	public JmxSourceImpl(HealthCenterMBean proxy, int sourceIndex, int session,
			ConnectionDataBuilder connectionData,
			List<Map<String, String>> liveSourceData, Marshaller marshaller) {
		// liveSourceData must hold an entry at sourceIndex, as both the name and the metadata come
		// from it.
		super(liveSourceData.get(sourceIndex).get("name"), connectionData); //$NON-NLS-1$
		// if connection is null you are ok	
		this.name = liveSourceData.get(sourceIndex).get("name");
		this.dataFileStorage = new DataFileStorage(name);
		this.dataFileStorage.setupFiles();
		this.marshaller = marshaller;
		this.sessionId = session;
		this.proxy = proxy;
		this.isShutdown = false;
		this.sourceIndex = sourceIndex;
		sourceMetaData = liveSourceData.get(sourceIndex);
		updateIntervalInMilliseconds = INVALID;

		try {
			// A frequency of "5" gives 5000 ms, while the string form of Integer.MAX_VALUE gives
			// 0, which means no polling thread; on a parse failure the interval stays -1, so the
			// poll loop never finds a later next-update time and fetches every 10 ms.
			if (getSourceMetaData().get("suggested_update_frequency") != null) {
				if (getSourceMetaData().get("suggested_update_frequency").equals(
						Integer.toString(Integer.MAX_VALUE))) {
					updateIntervalInMilliseconds = 0;
				} else {
					updateIntervalInMilliseconds = Integer.valueOf(getSourceMetaData().get(
							"suggested_update_frequency"))
							* SECONDS_TO_MILLIS;
				}
			} 
			if (getSourceMetaData().get("max_bytes_to_send") != null) {
				expectedBytes = Integer.valueOf(getSourceMetaData().get("max_bytes_to_send"));
			} else {
				expectedBytes = Integer.MAX_VALUE;
			}
		} catch (NumberFormatException e) {
			String message = Messages.getString("JmxSourceImpl.exception.parsing.meta.data"); //$NON-NLS-1$
			String formattedMessage = MessageFormat.format(message, getSourceMetaData());
			TRACE.log(Level.WARNING, formattedMessage, e);
		}

		preferences = new DataStoragePreferenceHelper();

		// Leaves updateJob null, which internalShutdown checks before interrupting.
		if (updateIntervalInMilliseconds == 0) {
			return;
		}

		
		updateJob = new JMXSourceUpdateJob(name);
		updateJob.start();
	}

	public void triggerImmediateRefresh() {
		// Each call starts a new thread that fetches once, notifies listeners and writes to the
		// backing file if enabled.
		JMXSourceImmediateUpdateJob immediateUpdateJob = new JMXSourceImmediateUpdateJob(name);
		immediateUpdateJob.start();		
	}

	public void internalShutdown() {
		isShutdown = true;
		// Wakes the update thread from its interval's sleep, so it sees the shutdown and ends
		if (updateJob != null) {
			updateJob.interrupt();
		}
		connectionRetriesSoFar = 0;
		dataFileStorage.internalShutdown();
	}
	
	public void deleteBackingFile() {
		dataFileStorage.deleteBackingFile();
	}

	public void swapBackingFiles() {
		dataFileStorage.swapBackingFiles();
	}

	/**
	 * Called only until a first non-empty chunk arrives; it re-reads metadata from the proxy so
	 * size_of_header is current. With a header size of 16 and a 100-byte chunk, bytes 0 to 15 go
	 * into headerInformation and the caller writes the other 84. If the key is absent, the
	 * previous sizeOfHeader (0 at first) is kept, and a chunk shorter than the header makes
	 * arraycopy throw, which the calling thread's catch logs.
	 */
	private boolean createHeaderData(byte[] dataFromJMXSource) {

		if (dataFromJMXSource != null && dataFromJMXSource.length >= 1) {
			refreshMetaData();
			String sizeOfHeaderString = getSourceMetaData().get("size_of_header");
			if (sizeOfHeaderString != null) {
				sizeOfHeader = Integer.parseInt(sizeOfHeaderString);
				// A header size of zero means there is no header; the whole chunk is written.
				if (sizeOfHeader==0) {
					headerInformation = new byte[0];
				} else {
					headerInformation = new byte[sizeOfHeader];
					System.arraycopy(dataFromJMXSource, 0, headerInformation, 0, sizeOfHeader);
				}
			} 

			if (getSourceMetaData().get("max_bytes_to_send") != null) {

				expectedBytes = Integer.valueOf(getSourceMetaData().get("max_bytes_to_send"));
			}
			return true;
		}
		return false;
	}

	public void refreshMetaData() {
		// Replaces the map reference, so the lock in receiveJMXData is taken on whichever map is
		// current when a fetch starts.
		sourceMetaData = proxy.getLiveSourceDetails().get(sourceIndex);

	}

	/**
	 * Returns null when shut down or on any failure; the poll loop counts each null toward its
	 * retry limit.
	 */
	private byte[] receiveJMXData() {

		if (isShutdown) {
			return null;
		}

		// Keeps the polling and immediate-refresh threads from calling getJMXData at the same
		// time.
		synchronized (sourceMetaData) {
			try {

				byte[] dataFromJMXSource = proxy.getJMXData(sourceIndex,sessionId);
				if (dataFromJMXSource != null) {
					tellConnectionAboutDataReceived(dataFromJMXSource.length);
				}
				connectionRetriesSoFar = 0;
				return dataFromJMXSource;
			} catch (HealthCenterClientConnectedException e) {
				// Another client holding the agent ends this source.
				handleHealthCenterConnectionException(e);
			} catch(NoSuchElementException nSEE){
				TRACE.log(Level.FINE, nSEE.toString(), nSEE);
			} catch(UndeclaredThrowableException te){
				// The proxy wraps checked exceptions; only an IOException cause counts as a lost
				// connection.
				Throwable cause = te.getUndeclaredThrowable();
				if(cause instanceof IOException){
					handleLostConnection(cause);
				} else {
					TRACE.log(Level.WARNING, cause.toString(), cause);
				}
			} catch (Throwable te) {
				TRACE.log(Level.WARNING, te.toString(), te);
			}
			return null;
		}
	}

	private void handleHealthCenterConnectionException(HealthCenterClientConnectedException e) {
		String disconnectedMessage = Messages.getString("JmxSourceAdapter.another.client.connected"); //$NON-NLS-1$
		// The same localized text serves as both the user message and the log message.
		tellConnectionAboutError(disconnectedMessage, disconnectedMessage, e);
		shutdown();
	}

	/**
	 * Callers already hold listenerListLock, so taking it again here is re-entrant.
	 */
	private int writeDataToFile(byte[] dataFromJMXSource) throws IOException {
		int lengthWritten = 0;

		synchronized (dataFileStorage.getLock()) {
			if (dataFromJMXSource != null && dataFileStorage
					.getOutputStream() != null) {
				synchronized (listenerListLock) {

					// If the stored length plus this chunk would pass the preferred backing file
					// size, the marshaller saves first; for example, 900 stored plus a 200-byte
					// chunk against a 1000-byte limit triggers a save.
					if (marshaller != null && dataFileStorage.getLength() + dataFromJMXSource.length > preferences
							.getBackingFileSize()) {
						marshaller.save();
					}

					if (!sourceHeaderRead) {
						if (createHeaderData(dataFromJMXSource)) {
							sourceHeaderRead = true;
							dataFileStorage.getOutputStream().write(dataFromJMXSource, sizeOfHeader,
									dataFromJMXSource.length - sizeOfHeader);
						} 
					} else {
						dataFileStorage.getOutputStream().write(dataFromJMXSource, 0, dataFromJMXSource.length);
					}
					
					// Reports the whole chunk length, header bytes included, even though the first
					// write skips them.
					lengthWritten = dataFromJMXSource.length;
					dataFileStorage.getOutputStream().flush();
				}
			}
		}
		return lengthWritten;
	}

	private void handleLostConnection(Throwable cause) {
		connectionRetriesSoFar++;
		// Only the first loss reaches the user: once connectionNotified is set, later losses
		// report nothing until that flag is cleared, and none are reported after the fifth
		// consecutive loss.
		if(connectionRetriesSoFar < MAX_RETRIES && !connectionData.hasConnectionBeenNotified()){
			String message = Messages.getString("JMXSourceAdapter.connection.refused"); //$NON-NLS-1$
			String logMessage = MessageFormat.format(Messages.getString("JmxSourceImpl.reported.exception.was"), cause.getLocalizedMessage()); //$NON-NLS-1$
			//Force updates so graphs don't 'fill in' on disconnection
			((RootDataImpl) marshaller.getData(null)).forceNotifyListeners();

			tellConnectionAboutError(message, logMessage, cause);
			connectionData.setConnectionNotified(true);
		} 
	}

	private Map<String, String> getSourceMetaData() {
		return sourceMetaData;
	}

	private void modify(final String verb, final String... IDs) {
		// Each request runs on its own thread named after the verb, so callers never block on the
		// remote call.
		Thread modifyJob = new Thread(verb) {
			
			@Override
			public void run() {
				try {
					if(isShutdown){
						return;
					}
					proxy.modify(sourceIndex,sessionId,verb, IDs);
					// Refreshes metadata because the modification can change what the source
					// reports.
					refreshMetaData();
				} catch (HealthCenterClientConnectedException e) {
					handleHealthCenterConnectionException(e);
				} catch (ProviderModificationException e) {
					// Joins the IDs for the warning, for example "a" and "b" become "a,b,".
					StringBuffer sb = new StringBuffer();
					for(String string : IDs){
						sb.append(string+=COMMA);
					}
					TRACE.warning(MessageFormat.format(Messages
							.getString("JMXSourceAdapter.modification.exception"), verb,sb.toString()));
					return;
				} catch(UndeclaredThrowableException te){
					Throwable cause = te.getUndeclaredThrowable();
					if(cause instanceof IOException){
						handleLostConnection(cause);
					} else {
						TRACE.log(Level.WARNING, cause.toString(), cause);
					}
				} catch (Throwable e) {
					TRACE.warning(MessageFormat.format(Messages
							.getString("JMXSourceAdapter.modification.exception"), e));
				}
			}
		};
		modifyJob.start();
	}

	@Override
	public void request(String... identifiers) {
		// Sends the identifiers to the provider with the "request" verb on a background thread.
		modify("request", identifiers);
	}

	/**
	 * Lets a listener that joins late receive everything stored so far as a single stream.
	 */
	@Override
	protected void tellNewSlicerAboutExistingData(SourceListener slicer) {
		
		try {
			ByteArrayOutputStream oS = new ByteArrayOutputStream();
			// Chunks are written under this lock, so the file cannot grow while it is being
			// copied.
			synchronized (listenerListLock) {

				// Load the contents of the backingFile into the new Slicer
				BufferedInputStream reader = new BufferedInputStream(
						getBackingStream());
				for (int read = reader.read(); read >= 0; read = reader.read()) {
					oS.write(read);
				}
				reader.close();
			}
			// Notifies outside the lock, using an in-memory copy rather than the file stream.
			slicer.notifySourceChanged(new ByteArrayInputStream(oS.toByteArray()));
		} catch (FileNotFoundException e) {
			TRACE.warning(e.toString());
		} catch (IOException e) {
			TRACE.warning(e.toString());
		}
	}

	/**
	 * One-shot fetch thread; unlike the poll loop it keeps no retry count and does not sleep.
	 */
	private class JMXSourceImmediateUpdateJob extends Thread {

		public JMXSourceImmediateUpdateJob(String name) {
			super(name==null?Messages.getString("JmxSourceImpl.immediate.thread.name"):name+": "+Messages.getString("JmxSourceImpl.immediate.thread.name")); //$NON-NLS-1$
		}
		
		public void run() {
			try {
				long updateStarted = System.currentTimeMillis();
				if(TRACE.isLoggable(Level.FINE)){
					TRACE.fine(MessageFormat.format(REQUESTING_DATA, this.getName(), updateStarted));
				}
				byte[] dataFromJMXSource = receiveJMXData();

				if (dataFromJMXSource != null) {
					int bytesRead = dataFromJMXSource.length;

					if(TRACE.isLoggable(Level.FINE)){
						TRACE.fine(MessageFormat.format(RECEIVED_DATA, this.getName(), bytesRead,
								expectedBytes));
					}
				} 

				synchronized (listenerListLock) {

					if(TRACE.isLoggable(Level.FINE)){
						TRACE.fine("There are " + sourceListeners.size() + " listeners"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					
					for (Iterator<SourceListener> iterator = sourceListeners.iterator(); iterator
							.hasNext();) {
						SourceListener slicer = iterator.next();

						if (dataFromJMXSource != null) {
							if(TRACE.isLoggable(Level.FINE)){
								TRACE.fine("Notifying " + slicer); //$NON-NLS-1$
							}
							// Each listener gets its own stream over the same array, so every
							// listener reads from the start.
							slicer.notifySourceChanged(new ByteArrayInputStream(
									dataFromJMXSource));
						}
					}

					if (preferences.useBackingFiles()) {
						// A null chunk is passed on here, and writeDataToFile then writes nothing.
						writeDataToFile(dataFromJMXSource);
					} 
				}

			} catch (Throwable t) {
				String exceptionMessage = Messages.getString("JmxSourceAdapter.exception.in.update.thread"); //$NON-NLS-1$
				TRACE.log(Level.WARNING, exceptionMessage, t);
			}
		}
	}


	/**
	 * Repeating fetch thread, started only when the update interval is not zero.
	 */
	private class JMXSourceUpdateJob extends Thread {

		/**
		 * Consecutive null fetches; each one waits 30 seconds, so five in a row stop the thread
		 * after about two minutes.
		 */
		private int retryCount =0;
		
		public JMXSourceUpdateJob(String name) {
			super(name==null?Messages.getString("JmxSourceImpl.thread.name"):"" + name+": "+Messages.getString("JmxSourceImpl.thread.name")); //$NON-NLS-1$
		}
		
		@Override
		public void run() {
			boolean keepRunning = true;

			while(keepRunning) {
				// Default wait when the chunk was full or the interval has already passed.
				long timeToSleep = 10;

				try {
					long updateStarted = System.currentTimeMillis();
					if(TRACE.isLoggable(Level.FINE)){
						TRACE.fine(MessageFormat.format(REQUESTING_DATA, this.getName(), updateStarted));
					}
					byte[] dataFromJMXSource = receiveJMXData();

					if (dataFromJMXSource==null) {
						retryCount++;
						timeToSleep=ERROR_SLEEP_TIME;
					} else {
						int bytesRead = dataFromJMXSource.length;
						if(TRACE.isLoggable(Level.FINE)){
							TRACE.fine(MessageFormat.format(RECEIVED_DATA, this.getName(), bytesRead, expectedBytes));
						}
						retryCount=0;
						// With a 5000 ms interval, a fetch that took 200 ms and a chunk shorter
						// than expectedBytes, the thread sleeps 4800 ms.
						if (bytesRead < expectedBytes || expectedBytes==INVALID) {
							long currentTime = System.currentTimeMillis();
							long timeForNextUpdate = updateStarted+updateIntervalInMilliseconds;

							if(currentTime<timeForNextUpdate) {
								timeToSleep =  timeForNextUpdate - currentTime;
							}
						}

						// Zero-length chunks are neither sent to listeners nor written.
						if(bytesRead>0) {
							synchronized (listenerListLock) {

								for (Iterator<SourceListener> iterator = sourceListeners.iterator(); iterator.hasNext();) {
									SourceListener slicer = iterator.next();

									if (dataFromJMXSource!=null) {
										slicer.notifySourceChanged(new ByteArrayInputStream(dataFromJMXSource));
									} 
								}

								if (preferences.useBackingFiles()) {
									writeDataToFile(dataFromJMXSource);
								} 
							}
						}
					}


				} catch (Throwable t) {
					String exceptionMessage = Messages.getString("JmxSourceAdapter.exception.in.update.thread"); //$NON-NLS-1$
					TRACE.log(Level.WARNING, exceptionMessage, t);
				}

				if(retryCount>=MAX_RETRIES) {
					TRACE.warning(MessageFormat.format(Messages.getString("JMXSourceAdapter.stopping.trying"), sourceMetaData.get("name"))); //$NON-NLS-1$
					keepRunning=false;
				} else {
					// If we close the health center tab / aren't using the source any longer, we will be shutdown
					if(!isShutdown) {
						try {
							if(TRACE.isLoggable(Level.FINE)) {
								TRACE.fine(MessageFormat.format(SLEEPING, this.getName(), timeToSleep));
							}
							
							// An interrupt from internalShutdown lands in the catch and restarts
							// the loop; that pass gets null from receiveJMXData, sees isShutdown
							// and stops.
							Thread.sleep(timeToSleep);
							keepRunning=true;
							continue;
						} catch (InterruptedException e) {
							// Shutdown interrupts the sleep; the loop then ends
							continue;
						}
					}
					keepRunning=false;
				}
			}
		}
	}

	public InputStream getBackingStream() {
		// headerInformation stays empty until the first non-empty chunk has been written.
		return dataFileStorage.getBackingStream(headerInformation);
	}

	public Source spawnConfigurationSource() {
		// The configuration source shares this source's proxy, index, session and current metadata
		// map.
		return new JmxEnablementConfigurationSourceImpl(proxy, sourceIndex, connectionData, sessionId, this, getSourceMetaData());
	}

	/**
	 * 0 means no polling thread was started, and -1 means the frequency was missing or could not
	 * be parsed.
	 */
	public long getUpdateIntervalTime() {
		return updateIntervalInMilliseconds;
	}



}
