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
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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

/**
 * This class is the concrete implementation to convert our JMX sources into the format that Health Center requires
 */
public class JmxSourceImpl extends SourceImpl implements RequestableSource {
    
	private static final String NEW_SLICER_FILE_SUFFIX = "copy"; //$NON-NLS-1$
	private static final String NEW_SLICER_FILE_PREFIX = "jmx"; //$NON-NLS-1$
	private final static String COMMA = ","; //$NON-NLS-1$
	private static final String SLEEPING = Messages.getString("JmxSourceAdapter.sleeping"); //$NON-NLS-1$
	private static final String RECEIVED_DATA = Messages.getString("JmxSourceAdapter.received.data"); //$NON-NLS-1$
	private static final String REQUESTING_DATA = Messages.getString("JmxSourceAdapter.requesting.data"); //$NON-NLS-1$
	private static final int SECONDS_TO_MILLIS = 1000;
	private static final Logger TRACE = LogFactory.getTrace(JmxSourceImpl.class);
	private static final int INVALID = -1;

	private DataFileStorage dataFileStorage;
	private static boolean hasToldAboutConnection = false;
	private int connectionRetriesSoFar = 0;
	private final static int MAX_RETRIES = 5;
	private final static int ERROR_SLEEP_TIME = 30000; // 30s
	private Map<String, String> sourceMetaData;
	private HealthCenterMBean proxy;
	private volatile boolean isShutdown = false;
	private int sourceIndex;
	private int sessionId;
	private long updateIntervalInMilliseconds;
	private int expectedBytes; // the amount of data we're expecting back from the JVM
	private byte[] headerInformation = new byte[0];
	private boolean sourceHeaderRead = false;
	private int sizeOfHeader = 0;

	private DataStoragePreferenceHelper preferences;

	private Marshaller marshaller;

  /**
   * The Constructor
   * @param proxy the HealthCenter mbean
   * @param sourceIndex the index of the source in the list of sources
   * @param sessionId the session id used to obtain data from this source
   */
  public JmxSourceImpl(HealthCenterMBean proxy, int sourceIndex, int sessionId) {
    this(proxy, sourceIndex, sessionId, null, proxy.getLiveSourceDetails(), null);
  }

	/**
	 * The Constructor
	 * @param proxy the HealthCenter mbean
	 * @param sourceIndex the index of the source in the list of sources
	 * @param sessionId the session id used to obtain data from this source
	 * @param connectionDataBuilder the connection data builder
	 * @param sourceList the meta data of all live sources
	 * @param marshaller the marshaller
	 */
	public JmxSourceImpl(HealthCenterMBean proxy, int sourceIndex, int sessionId, ConnectionDataBuilder connectionDataBuilder,
	                     List<Map<String, String>> sourceList, Marshaller marshaller) {
    super(( sourceList.get(sourceIndex).get("name")), connectionDataBuilder);

		dataFileStorage = new DataFileStorage(sourceList.get(sourceIndex).get("name"));

		dataFileStorage.setupFiles();

		this.marshaller = marshaller;

		this.sessionId = sessionId;
		this.proxy = proxy;
		this.isShutdown = false;
		this.sourceIndex = sourceIndex;
		this.sourceMetaData = sourceList.get(sourceIndex);

		this.updateIntervalInMilliseconds = INVALID;
		
		try {
		  // Parse the meta data
		  if (this.getSourceMetaData().get("suggested_update_frequency") != null) {
		    // A metadata value equal to Integer.MAX_VALUE marks a static source, stored as
		    // interval 0, which stops the update thread from being started below.
		    if ( this.getSourceMetaData().get("suggested_update_frequency").equals( Integer.toString( Integer.MAX_VALUE)))
		      updateIntervalInMilliseconds = 0;
		    else 
		      updateIntervalInMilliseconds = Integer.valueOf(this.getSourceMetaData().get( "suggested_update_frequency")) * SECONDS_TO_MILLIS;
		  } // else = default "not specified"
		  
		  if (this.getSourceMetaData().get("max_bytes_to_send") != null) {
		    this.expectedBytes = Integer.valueOf(this.getSourceMetaData().get( "max_bytes_to_send"));
		  } else {
		    // With no limit given, a reply can never reach expectedBytes, so the update loop
		    // always waits out the interval between polls.
		    this.expectedBytes = Integer.MAX_VALUE; // set EB to the max value if none specified
		  }
		} catch (NumberFormatException e) {
			final String message = MessageFormat.format(Messages.getString("JmxSourceImpl.exception.parsing.meta.data"), getSourceMetaData()); //$NON-NLS-1$
			if (TRACE.isLoggable(Level.WARNING)) {
				TRACE.log(Level.WARNING, message, e);
			}
		}

		this.preferences = new DataStoragePreferenceHelper();
		// Interval 0 means static data, so no polling thread is started. INVALID (-1) still starts
		// one and polls with only the short default sleep.
		if (this.updateIntervalInMilliseconds == 0) {
		  // static data so no need to use threads
		} else {
		  JMXSourceUpdateJob j = new JMXSourceUpdateJob();
      j.start();
		}
	}

	public void triggerImmediateRefresh() {
		JMXSourceImmediateUpdateJob j = new JMXSourceImmediateUpdateJob();
		j.start();
	}

	@Override
	public void internalShutdown() {
		isShutdown = true;
		connectionRetriesSoFar = 0;
		
		dataFileStorage.internalShutdown();
	}


  @Override
  public void deleteBackingFile() {
    dataFileStorage.deleteBackingFile();
    
  }


  @Override
  public void swapBackingFiles() {
    dataFileStorage.swapBackingFiles();
    
  }
	
  /**
	 * @param data
	 * @return true if header info was created
	 */
	private boolean createHeaderData(byte[] data) {
		boolean success = false;
		if(null != data) {
			// An empty reply does not count as a header, so the header is looked for again in the
			// next non-empty reply.
			if(data.length >= 1) {
				// The header size is read from freshly fetched metadata, since the constructor's
				// copy may be older than this reply.
				refreshMetaData();
				
				String sizeOfHeaderString = getSourceMetaData().get("size_of_header");
				if(sizeOfHeaderString != null) {
				  sizeOfHeader = Integer.parseInt(sizeOfHeaderString);
	          // A declared size of 0 means the reply carries no header, so the whole reply is
	          // stored as data.
	          if(sizeOfHeader == 0) {
	            headerInformation = new byte[0];
	          } else {
	            headerInformation = new byte[sizeOfHeader];
	            // This expects the first reply to hold at least sizeOfHeader bytes; a shorter
	            // reply throws from arraycopy.
	            System.arraycopy(data, 0, headerInformation, 0, sizeOfHeader);
	          }	
				}
				// The byte limit is read again from the refreshed metadata so the polling loop
				// compares against the current value.
				if(this.getSourceMetaData().get("max_bytes_to_send") != null) {
	        this.expectedBytes = Integer.valueOf(this.getSourceMetaData().get( "max_bytes_to_send"));
	      }
				success = true;
			}
		} else {
		  // do nothing
		}
		return success;
	}

	public void refreshMetaData() {
		this.sourceMetaData = proxy.getLiveSourceDetails().get(this.sourceIndex);
	}

		/**
		 * get data from the trace source JMX
		 * @return jmx data, or null if none could be obtained
		 */
	private byte[] receiveJMXData()  {

		// After shutdown no call goes to the MBean, and callers see the same null as a failed
		// fetch.
		if (isShutdown) return null;
    
    // Calls on the same metadata map are serialised. refreshMetaData swaps the map, so a later
    // call may lock a different object.
    synchronized (sourceMetaData) {
      try {
        byte[] bytesFromSource = proxy.getJMXData(sourceIndex, sessionId);
        if (bytesFromSource != null)
          tellConnectionAboutDataReceived(bytesFromSource.length);
        // A successful call, even one returning null, resets the lost-connection count used by
        // handleLostConnection.
        connectionRetriesSoFar = 0;
        return bytesFromSource;
      } catch (HealthCenterClientConnectedException hEx) {
        // Another client taking the session is final: the source reports the error and shuts down
        // rather than retrying.
        handleHealthCenterConnectionException(hEx);
        
      } catch (NoSuchElementException nsEx) {
        if (TRACE.isLoggable(Level.FINE))
          TRACE.log(Level.FINE, nsEx.toString(), nsEx);
      } catch (UndeclaredThrowableException uEx) {
        // Remote I/O failures come wrapped by the MBean proxy. Only an IOException cause counts as
        // a lost connection.
        Throwable thrown = uEx.getUndeclaredThrowable();
        if (thrown instanceof IOException) { 
          handleLostConnection(thrown); // keep trying to connect
        } else  {
          if (TRACE.isLoggable(Level.WARNING))
            TRACE.log(Level.WARNING, thrown.toString(), thrown);
        }
      } catch (Throwable e) {
        if (TRACE.isLoggable(Level.WARNING))
          TRACE.log(Level.WARNING, e.toString(), e);
      }
      // Every failure path ends here, and the update loop counts the null as one retry.
      return null;
    }
	}

	private void handleHealthCenterConnectionException(HealthCenterClientConnectedException hEx) {
		// Another client connected, so shut down
		String iePrefix = Messages.getString("JmxSourceAdapter.another.client.connected"); //$NON-NLS-1$
		tellConnectionAboutError(iePrefix, iePrefix, hEx);
		shutdown();
	}
	
	private int writeDataToFile(byte[] data) throws IOException {
		int bytesWritten = 0;
		// The storage lock is taken before the listener lock; tellNewSlicerAboutExistingData takes
		// only the listener lock.
		synchronized (dataFileStorage.getLock()) {
			if (data != null && dataFileStorage.getOutputStream() != null) {
				synchronized (this.listenerListLock) {

					// If this write would push the backing file past the preferred size, the
					// marshaller saves first.
					if (marshaller != null && dataFileStorage.getLength() + data.length > this.preferences.getBackingFileSize()) {
						marshaller.save();
					}

					// The first reply of a session begins with the source header. Its bytes are
					// kept apart so getBackingStream can put them before the stored data, and only
					// the rest goes into the file.
					if (!sourceHeaderRead){
						// Since we have connected to a new source, store the header
						if(createHeaderData(data)){
							sourceHeaderRead = true;
							// If createHeaderData failed, this whole reply is neither written nor
							// kept.
							dataFileStorage.getOutputStream().write(data, sizeOfHeader, data.length - sizeOfHeader);
						} else {
							// continue
						}
					} else {
						// header information already written to the new file, so just write data
						dataFileStorage.getOutputStream().write(data, 0, data.length);
					}

					// This reports the full reply length, header included, even when fewer bytes
					// reached the file.
					bytesWritten = data.length;

					dataFileStorage.getOutputStream().flush();
				}
			}
		}
		return bytesWritten;
	}

	

	/**
	 * The counter only controls reporting; retrying is left to the update loop.
	 */
	private void handleLostConnection(Throwable e) {
		this.connectionRetriesSoFar++;

		// report the dead connection once, so the client can update the UI elements
		if (this.connectionRetriesSoFar < MAX_RETRIES && !hasToldAboutConnection) {
			hasToldAboutConnection = true;
			String connectionErrorPrefix = Messages.getString("JMXSourceAdapter.connection.refused"); //$NON-NLS-1$
			String reportedException = MessageFormat.format(Messages.getString("JmxSourceImpl.reported.exception.was"), e.getLocalizedMessage()); //$NON-NLS-1$
      ((RootDataImpl)marshaller.getData(null)).forceNotifyListeners(); // reset the data
			tellConnectionAboutError(connectionErrorPrefix, reportedException, e);

		}

	}

	private Map <String, String> getSourceMetaData() {
		return sourceMetaData;
	}

	

	/**
	 * Issue a command to the LiveSource that will change some metadata, that can then be queried later 
	 * @param command
	 * @param parameters
	 */
	private void modify(final String command, final String... parameters) {
		// Runs on its own thread named after the command, so callers never block on the remote
		// call.
		new Thread(command) {
			public void run() {
				try {

					if (isShutdown) return;
					
          proxy.modify(sourceIndex, sessionId, command, parameters);
					// Metadata is fetched again because the command may have changed it.
					refreshMetaData();
					
				} catch (HealthCenterClientConnectedException hEx) {
          handleHealthCenterConnectionException(hEx);
          
		    } catch (ProviderModificationException pmEx) {
		      StringBuffer paramString = new StringBuffer();
		      for(String param:parameters) {
		        paramString.append(param + COMMA);
		      }
		      String errorMessage = MessageFormat.format(Messages.getString("JMXSourceAdapter.modification.exception"), command, paramString.toString()); //$NON-NLS-1$
		      if (TRACE.isLoggable(Level.WARNING)) {
		        TRACE.warning(errorMessage);
		      }
		    } catch (UndeclaredThrowableException uEx) {
		      Throwable thrown = uEx.getUndeclaredThrowable();
		      if (thrown instanceof IOException) { 
            handleLostConnection(thrown); // keep trying to connect
          } else  {
            if (TRACE.isLoggable(Level.WARNING))
              TRACE.log(Level.WARNING, thrown.toString(), thrown);
          }
		    } catch (Throwable pEx) {
					if (TRACE.isLoggable(Level.WARNING)) {
						String errorMessage = MessageFormat.format(Messages.getString("JMXSourceAdapter.modification.exception"), pEx); //$NON-NLS-1$
						TRACE.warning(errorMessage);
					}
				}
			}

		}.start();
	}
	
	@Override
	public void request(String... parameters) {
	  modify("request", parameters);
	}
	
	@Override
	protected void tellNewSlicerAboutExistingData(SourceListener listener) {
		try {
			File tempFile;

			tempFile = File.createTempFile(NEW_SLICER_FILE_PREFIX, NEW_SLICER_FILE_SUFFIX);

			tempFile.deleteOnExit();
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile));

			// Holding the listener lock keeps writeDataToFile, which needs the same lock, from
			// appending while the file is copied.
			synchronized (this.listenerListLock) {
				BufferedInputStream bis = new BufferedInputStream(getBackingStream());
				int theByte = bis.read();
				while (theByte >= 0) {
					bos.write(theByte);
					theByte = bis.read();
				}
				bos.close();
				bis.close();
			}

			// The new listener gets a snapshot copy in a temp file, so later writes to the backing
			// file do not affect what it reads.
			listener.notifySourceChanged(new FileInputStream(tempFile));

		} catch (FileNotFoundException e) {
			if (TRACE.isLoggable(Level.WARNING)) {
				TRACE.warning(e.toString());
			}
		} catch (IOException e) {
			if (TRACE.isLoggable(Level.WARNING)) {
				TRACE.warning(e.toString());
			}
		}

	}

	/**
	 * Returns a stream that is dedicated to the current sampling session.
	 * 
	 * @return the buffered stream
	 */
	public InputStream getBackingStream() {
		return dataFileStorage.getBackingStream(headerInformation);
	}

	public Source spawnConfigurationSource() {
		// The configuration source gets the metadata map as it is now; a later refresh replaces
		// this source's map, not the one passed here.
		return new JmxEnablementConfigurationSourceImpl(this.proxy, sourceIndex, this.connectionData, sessionId, this, getSourceMetaData());
	}

  /**
   * @return the suggested update interval
   */
  public long getUpdateIntervalTime() {
    return updateIntervalInMilliseconds;
  }

	/**
	 * A container for the thread which handles retrieving data from the backend
	 */
	private class JMXSourceUpdateJob extends Thread {

		private int retryCount = 0;

		/**
		 * The Constructor
		 */
		public JMXSourceUpdateJob() {
			super(Messages.getString("JmxSourceImpl.thread.name")); //$NON-NLS-1$
		}

		@Override
		public void run() {
			boolean run = true;
			while (run) {
				// Default pause of 10 ms, used when a full reply shows more data may be waiting.
				long sleepTime = 10; // sleep for 10ms
				try {
					long now = System.currentTimeMillis();

					if (TRACE.isLoggable(Level.FINE)) {
						String message = MessageFormat.format(REQUESTING_DATA, getName(), now);
						TRACE.fine(message);
					}

					byte[] response = receiveJMXData();
					if (response == null) {
						// Only consecutive null replies count. A failure thrown later in the loop
						// does not touch retryCount.
						this.retryCount++;
						sleepTime = ERROR_SLEEP_TIME;
					} else {
						int received = response.length;

						if (TRACE.isLoggable(Level.FINE)) {
							String message = MessageFormat.format(RECEIVED_DATA, getName(), received, expectedBytes);
							TRACE.fine(message);
						}

						this.retryCount = 0;

						// should we sleep?
						if ((received < expectedBytes) || (expectedBytes == INVALID)) {
							long then = System.currentTimeMillis();
							long update = now + updateIntervalInMilliseconds;
							if (then < update) {
								// sleep for (update - then)
								sleepTime = update - then;
							}
						}

						// Empty replies are neither passed to listeners nor written to the file.
						if (received > 0) {
							synchronized (listenerListLock) {
								Iterator<SourceListener> it = sourceListeners.iterator();
								while (it.hasNext()) {
									SourceListener l = it.next();
									if (response != null) {
										l.notifySourceChanged(new ByteArrayInputStream(response));
									}
								}

								// Listeners are notified before the data is stored, all under the
								// listener lock, so a slicer that joins meanwhile gets it from
								// exactly one of these paths.
								writeDataToFile(response);
							}
						}
					}
				} catch (Throwable e) {
					String message = Messages.getString("JmxSourceAdapter.exception.in.update.thread"); //$NON-NLS-1$
					if (TRACE.isLoggable(Level.WARNING)) {
						TRACE.log(Level.WARNING, message, e);
					}
				}

				// handle shutdown
				if (this.retryCount >= MAX_RETRIES) {
					String retry = MessageFormat.format(Messages.getString("JMXSourceAdapter.stopping.trying"), sourceMetaData.get("name")); //$NON-NLS-1$
					TRACE.warning(retry);
					run = false;
				} else {
					// isShutdown is checked only between polls, so the thread stops after at most
					// one more sleep.
					if (!isShutdown) {
						try {
							if (TRACE.isLoggable(Level.FINE)) {
								String message = MessageFormat.format(SLEEPING, getName(), sleepTime);
								TRACE.fine(message);
							}
							Thread.sleep(sleepTime);
						} catch (InterruptedException e) {
							// An interrupt only cuts the sleep short; the loop goes on until
							// isShutdown or the retry limit.
							e.printStackTrace();
						}
					} else {
						run = false;
					}
				}
			}
		}
	}

	/**
	 * A container for the thread which handles retrieving data from the backend on demand
	 */
	private class JMXSourceImmediateUpdateJob extends Thread {

		/**
		 * The Constructor
		 */
		public JMXSourceImmediateUpdateJob() {
			super(Messages.getString("JmxSourceImpl.immediate.thread.name")); //$NON-NLS-1$
		}

		@Override
		public void run() {
			try {
				long now = System.currentTimeMillis();

				if (TRACE.isLoggable(Level.FINE)) {
					String message = MessageFormat.format(REQUESTING_DATA, getName(), now);
					TRACE.fine(message);
				}

				byte[] response = receiveJMXData();
				if (response != null) {
					int received = response.length;

					if (TRACE.isLoggable(Level.FINE)) {
						String message = MessageFormat.format(RECEIVED_DATA, getName(), received, expectedBytes);
						TRACE.fine(message);
					}
				}

				// Unlike the polling loop, this passes empty replies on too; a null reply reaches
				// writeDataToFile, which ignores it.
				synchronized (listenerListLock) {
					Iterator<SourceListener> it = sourceListeners.iterator();
					while (it.hasNext()) {
						SourceListener l = it.next();
						if (response != null) {
							l.notifySourceChanged(new ByteArrayInputStream(response));
						}
					}
					writeDataToFile(response);
				}
			} catch (Throwable e) {
				String message = Messages.getString("JmxSourceAdapter.exception.in.update.thread"); //$NON-NLS-1$
				if (TRACE.isLoggable(Level.WARNING)) {
					TRACE.log(Level.WARNING, message, e);
				}
			}
		}
	}
}
