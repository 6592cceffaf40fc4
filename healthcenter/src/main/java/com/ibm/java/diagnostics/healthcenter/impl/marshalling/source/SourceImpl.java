package com.ibm.java.diagnostics.healthcenter.impl.marshalling.source;

import com.ibm.java.diagnostics.healthcenter.connection.ConnectionDataBuilder;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.StatusManager;
import com.ibm.java.diagnostics.healthcenter.sources.Source;
import com.ibm.java.diagnostics.healthcenter.sources.SourceListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Partial implementation of the <code>Source</code>
 * interface from which other sources can be implemented. 
 * 
 */
public abstract class SourceImpl implements Source {

	private final String name;
	protected final ConnectionDataBuilder connectionData;
	protected static final String NEWLINE = System.getProperty("line.separator");
	protected final Set<SourceListener> sourceListeners;
	/**
	 * Guards sourceListeners; subclasses must hold it whenever they iterate the set.
	 */
	protected final Object listenerListLock = new Object();
	
	
	
	/**
	 * Constructs an instance of this class with its simple name and a connection data builder.
	 * 
	 * @param name the name of the stream
	 * @param connectionData the optional connection data builder
	 */
	protected SourceImpl(String name, ConnectionDataBuilder connectionData) {
		this.name = name;
		sourceListeners = new HashSet<SourceListener>();
		this.connectionData = connectionData;
	}
	
	/**
	 * @see com.ibm.java.diagnostics.healthcenter.sources.Source#addSourceListener(com.ibm.java.diagnostics.healthcenter.sources.SourceListener)
	 */
	@Override
	public void addSourceListener(SourceListener listener) {
		synchronized(listenerListLock){
			// Existing data is sent before the listener joins the set, all under the same lock, so
			// it cannot also get a live chunk mixed in ahead of that data.
			tellNewSlicerAboutExistingData(listener);
			sourceListeners.add(listener);
		}
	}
	
	/**
	 * Sends any data that the source has already received to a newly
	 * added listener.
	 * 
	 * @param listener
	 */
	protected abstract void tellNewSlicerAboutExistingData(SourceListener listener);

	/**
	 * @see com.ibm.java.diagnostics.healthcenter.sources.Source#removeSourceListener(com.ibm.java.diagnostics.healthcenter.sources.SourceListener)
	 */
	@Override
	public void removeSourceListener(SourceListener listener) {
		synchronized (listenerListLock) {
			sourceListeners.remove(listener);
		}
	}

	/**
	 * @see com.ibm.java.diagnostics.healthcenter.sources.Source#getName()
	 */
	@Override
	public String getName() {
		return name;
	}
	
	/**
	 * Notifies the connection data builder, if set, of the amount of data received
	 * 
	 * @param size the size of the data received as a {@code long}
	 */
	protected void tellConnectionAboutDataReceived(long size) {
		if (connectionData != null) {
			connectionData.dataReceived(size);	
			// Updates the status bar from the builder's running total, not from this size alone.
			StatusManager.setAmountReceived(connectionData.formatAmountOfDataReceived());
		}
	}
	
	/**
	 * Notifies the connection data builder, if set, of the error that has
	 * occurred
	 * 
	 * @param t the error as a {@code Throwable}
	 */
	protected void tellConnectionAboutError(Throwable t) {
		if (connectionData != null) {
			connectionData.errorOccurred(t);
		}
	}

	/**
	 * @param guiMessage the user readable message to display in the GUI as a {@code String}
	 * @param logMessage the programmatic message to add to the log file as a {@code String}
	 * @param t the error that has occurred as a {@code Throwable}
	 */
	protected void tellConnectionAboutError(String guiMessage, String logMessage, Throwable t) {
		// The status bar is updated even without a connection builder.
		StatusManager.setSources(guiMessage);
		if (connectionData != null) {
			connectionData.errorOccurred(guiMessage, logMessage, t);
		}
	}


	/**
	 * Resets the sources and amount received in the system status bar and then calls {@link #internalShutdown()}.
	 * Subclasses should override {@link #internalShutdown()} instead.
	 * @see com.ibm.java.diagnostics.healthcenter.sources.Source#shutdown()
	 */
	@Override
	public final void shutdown() {
		// Status is cleared before subclass cleanup runs. Being final, this order cannot be
		// changed by an override.
		StatusManager.setSources(null);
		StatusManager.setAmountReceived(null);
		internalShutdown();
	}

	/**
	 * Clients should override this method so that appropriete shutdown methods are called,
	 * including deleting any backing files.
	 * 
	 */
	protected void internalShutdown() {
		//NO OP
	}

	/**
	 * @see com.ibm.java.diagnostics.healthcenter.sources.Source#swapBackingFiles()
	 */
	@Override
	public void swapBackingFiles() {}

	/**
	 * @see com.ibm.java.diagnostics.healthcenter.sources.Source#deleteBackingFile()
	 */
	@Override
	public void deleteBackingFile() {}

	/**
	 * @see com.ibm.java.diagnostics.healthcenter.sources.Source#dataAvailable()
	 */
	@Override
	public long dataAvailable() {
		// -1 means the amount is unknown.
		return -1L;
	}
	
}
