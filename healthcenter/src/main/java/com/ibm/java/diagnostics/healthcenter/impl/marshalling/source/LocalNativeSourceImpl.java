/*
 * Polls one named topic of a local native connection on a daemon thread and passes each chunk of
 * bytes to the registered listeners, optionally also appending it to a backing file. The
 * constructor prepares the file storage, marshaller and storage preferences before starting the
 * thread, so the thread can use them from its first pass. internalShutdown sets a flag that the
 * thread checks between passes. request sends identifiers to the connection under this topic, and
 * spawnConfigurationSource builds the companion configuration source for the same topic.
 */
package com.ibm.java.diagnostics.healthcenter.impl.marshalling.source;

import com.ibm.java.diagnostics.healthcenter.connection.ConnectionDataBuilder;
import com.ibm.java.diagnostics.healthcenter.impl.datatruncation.DataStoragePreferenceHelper;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.LocalNativeConnectionDataImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.sources.RequestableSource;
import com.ibm.java.diagnostics.healthcenter.sources.Source;
import com.ibm.java.diagnostics.healthcenter.sources.SourceListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LocalNativeSourceImpl extends SourceImpl implements RequestableSource

{

	/**
	 * Cast from the ConnectionDataBuilder passed to the constructor, so that argument must be a
	 * LocalNativeConnectionDataImpl or construction fails with a ClassCastException.
	 */
	private LocalNativeConnectionDataImpl connection;
	private byte[] headerInformation = new byte[0] ;
	/**
	 * Set once the first chunk accepted by checkForHeader is written; chunks before it are not
	 * written to the backing file.
	 */
	private boolean sourceHeaderRead = false;
	private DataStoragePreferenceHelper preferences;
	private Marshaller marshaller;
	private DataFileStorage dataFileStorage;
	/**
	 * Written by internalShutdown and read by SourceUpdateJob between polling passes.
	 */
	private boolean shutdown = false;


	public LocalNativeSourceImpl(final String name, final ConnectionDataBuilder connectionData) {
		super(name, connectionData);
		SourceUpdateJob updateJob = new SourceUpdateJob(name);
		// Daemon, so this thread alone does not keep the JVM running.
		updateJob.setDaemon(true);
		connection = (LocalNativeConnectionDataImpl) connectionData;
			dataFileStorage = new DataFileStorage(name);
			dataFileStorage.setupFiles();

			marshaller = MarshallerImpl.getMarshaller();
			preferences = new DataStoragePreferenceHelper();
			updateJob.start();
	}

	@Override
	public void internalShutdown()

	{

			// The thread sees the flag only after its current sleep and one more drain, so
			// listeners may still be notified after this returns.
			dataFileStorage.internalShutdown();

			// Signal the thread to stop
			this.shutdown = true ;

		connection.destroyConnection();
	}

	public Source spawnConfigurationSource(LocalNativeConnectionDataImpl connection, String config)

	{
		/*
		 * Create the appropriate source to act as enablement/configuration provider depending on the local source topic
		 */
		String name = getName();
		// Topic names are matched ignoring case, and the new source appends "Configuration" to the
		// chosen name, so a "memory" topic yields "MemorySourceConfiguration".
		String tempName = null;

		if (name.equalsIgnoreCase("classhistogram")) //$NON-NLS-1$
		{
			tempName = "ClassHistogramSource"; //$NON-NLS-1$

		} else if (name.equalsIgnoreCase("cpu")) //$NON-NLS-1$
		{
			tempName = "CpuSource"; //$NON-NLS-1$

		} else if (name.equalsIgnoreCase("environment")) //$NON-NLS-1$
		{
			tempName = "EnvironmentSource"; //$NON-NLS-1$

		} else if (name.equalsIgnoreCase("locking")) //$NON-NLS-1$
		{
			tempName = "JLASource"; //$NON-NLS-1$

		} else if (name.equalsIgnoreCase("memory")) //$NON-NLS-1$
		{
			tempName = "MemorySource"; //$NON-NLS-1$

		} else if (name.equalsIgnoreCase("memorycounters")) //$NON-NLS-1$
		{
			tempName = "MemoryCountersSource"; //$NON-NLS-1$

		} else if (name.equalsIgnoreCase("methoddictionary")) //$NON-NLS-1$
		{
			tempName = "MethodDictionarySource"; //$NON-NLS-1$

		} else if (name.equalsIgnoreCase("threads")) //$NON-NLS-1$
		{
			tempName = "ThreadsSource"; //$NON-NLS-1$

		} else if (name.equalsIgnoreCase("trace")) //$NON-NLS-1$
		{
			tempName = "TRACESubscriberSource"; //$NON-NLS-1$

		}
		// Unknown topics keep their own name
		if (tempName == null)
		{
			tempName = name;
		}

		return new LocalNativeEnablementConfigurationSourceImpl(tempName, this.connectionData, this, connection, config);
	}

	@Override
	public void request(String... identifiers)

	{
		connection.sendMessage(this.getName(), "request", identifiers);

	}

	@Override
	protected void tellNewSlicerAboutExistingData(SourceListener listener)

	{
		// no-op
	}

	@Override
	public String toString()

	{
		return this.getName();

	}

	private class SourceUpdateJob extends Thread

	{

		private String topic;
		private static final int SECONDS_TO_MILLIS = 1000;

		SourceUpdateJob(final String topic)

		{
			this.topic = topic;
		}

		/**
		 * @return topic
		 */
		public String getTopic()

		{
			return topic;
		}

		@Override
		public String toString()

		{
			return getTopic();
		}

		@Override
		public void run()

		{
			boolean keepRunning = true;
			int timeToSleep;
			while (keepRunning)

			{
				timeToSleep = 2 * SECONDS_TO_MILLIS;

				byte[] dataFromSource = null;
				// Drains every chunk currently available, calling getTopicData until it returns
				// null, before the shutdown check and sleep.
				for (dataFromSource = connection.getTopicData(this.topic); (dataFromSource != null); dataFromSource = connection.getTopicData(this.topic))

				{
					// Notify each slicer that the source has changed
					synchronized (listenerListLock)
					{
						for (SourceListener slicer : sourceListeners)
						{
							if (dataFromSource != null)
							{
								slicer.notifySourceChanged(new ByteArrayInputStream(dataFromSource));
							}
						}

						// The file write happens under the same lock as the notifications, so
						// registration of listeners waits for it.
						if(preferences.useBackingFiles()){

							try
							{
								writeDataToFile(dataFromSource);
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
						}
					}

				}

				if (LocalNativeSourceImpl.this.shutdown)
				{
					keepRunning = false;
				}
				else
				{
					try
					{
						// Pause to allow the JVM to gather the next set of data
						Thread.sleep(timeToSleep);
					}
					catch (InterruptedException e)
					{
						// not much we can do about this.
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void deleteBackingFile()

	{
		dataFileStorage.deleteBackingFile();
	}

	@Override
	public void swapBackingFiles()

	{
		dataFileStorage.swapBackingFiles();;
	}

	private int writeDataToFile(byte[] dataFromLocalNativeSource) throws IOException

	{
		// Nothing is written until the source header has been seen

		int lengthWritten = 0;

		// Nothing is done for a null chunk or when the storage has no open output stream, and 0 is
		// returned.
		if(dataFromLocalNativeSource != null && dataFileStorage.getOutputStream() != null){
			synchronized(dataFileStorage.getLock()){

				// If this chunk would push the file past the preferred size, the marshaller is
				// asked to save first; for example, 900 bytes stored plus a 200-byte chunk against
				// a 1000-byte limit triggers save.
				if(dataFileStorage.getLength() + dataFromLocalNativeSource.length > preferences.getBackingFileSize()){
					marshaller.save();
				}

				if(!sourceHeaderRead){
					if(checkForHeader(dataFromLocalNativeSource)){
						sourceHeaderRead = true;
						dataFileStorage.getOutputStream().write(dataFromLocalNativeSource, 0, dataFromLocalNativeSource.length);
					}
				} else {
					dataFileStorage.getOutputStream().write(dataFromLocalNativeSource, 0, dataFromLocalNativeSource.length);
				}

				lengthWritten = dataFromLocalNativeSource.length;
				dataFileStorage.getOutputStream().flush();
			}
		}
		return lengthWritten;
	}

	private boolean checkForHeader(byte[] dataFromLocalNativeSource)

	{
		// Only the "trace" topic needs a header, so for any other topic every chunk is accepted
		// and the first one marks the header as read.
		if (!(this.getName().equals("trace")))
		{
			return true;
		}

		// For trace, the chunk must be at least four bytes long and start with "HCTH" in the
		// platform default encoding; shorter chunks are rejected.
		if ((dataFromLocalNativeSource != null) && (dataFromLocalNativeSource.length >= 4))
		{

			String header = new String(dataFromLocalNativeSource, 0, 4);
			if (!(header.equals("HCTH")))
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public InputStream getBackingStream()

	{
		return dataFileStorage.getBackingStream(headerInformation);
	}

}
