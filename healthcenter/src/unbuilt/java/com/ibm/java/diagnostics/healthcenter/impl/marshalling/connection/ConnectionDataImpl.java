/*
 * Tracks one connection to a health center agent as a string data item: bytes received, time of
 * last data, whether the connection is live, and the last error. Subclasses implement
 * spawnSources. connect calls it with the marshaller, then adds this object to the marshaller's
 * data. errorOccurred marks the connection dead, stores the throwable, sets PROBLEM status and
 * replaces the value with the display message. Each distinct error message is logged only once.
 */
package com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.Status;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.NumberFormatter;
import com.ibm.java.diagnostics.common.datamodel.impl.data.StringDataImpl;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionDataBuilder;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Connection data implementation
 *  
 */
@SuppressWarnings("restriction")
public abstract class ConnectionDataImpl extends StringDataImpl implements ConnectionDataBuilder {

	private static final String bytes_TEMPLATE = Messages.getString("ConnectionDataImpl.bytes");
	private static final String KB_TEMPLATE = Messages.getString("ConnectionDataImpl.kb");
	private static final String MB_TEMPLATE = Messages.getString("ConnectionDataImpl.mb");
	private static final int KB = 1024;
	private static final int MB = KB * KB;
	private static final int MAXIMUM_CONNECTIONDATA_NOTIFICATION_FREQUENCY = 100;
	
	private long totalDataReceived = 0;

	private static final Logger TRACE = LogFactory.getTrace(ConnectionDataImpl.class);
	protected boolean isConnectionAlive;
	private final String connectionDescription;
	private Throwable exception;
	private long lastUpdated;
	/**
	 * Created on the first error and never cleared, so each distinct error message is logged at
	 * most once for the life of this object.
	 */
	private ArrayList<String> loggedErrors;
	/**
	 * Constructor for ConnectionDataImpl
	 * @param connectionDescription displayable name of connection type
	 */
	protected ConnectionDataImpl(String connectionDescription) {
		super(JVMLabels.CONNECTION);
		this.connectionDescription = connectionDescription;
		this.lastUpdated = System.currentTimeMillis();
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public boolean isConnectionAlive() {
		return isConnectionAlive;
	}

	@Override
	public void errorOccurred(String displayMessage, String errorMessage, Throwable e) {

		//Avoid overflowing the log with the same error if something goes wrong that repeats
		if (loggedErrors == null) {
			loggedErrors = new ArrayList<String>();
		}

		if (!loggedErrors.contains(errorMessage)) {
			Level loglevel = Level.WARNING;

			//Lower the severity if it's a common disconnection of RMI
			if (e instanceof RemoteException) {
				// RemoteException is logged at FINE instead of WARNING; every other throwable type
				// is logged at WARNING.
				loglevel = Level.FINE;
			}

			TRACE.log(loglevel, errorMessage);

			loggedErrors.add(errorMessage);

			//If there's a specialised message, log that too
			if (displayMessage != null) {
				if (!displayMessage.equals(errorMessage)) {
					TRACE.log(loglevel, displayMessage);
				}
			}
		}

		// Notifications are disabled while the status and value change. This stops clearValue's
		// own notifyListeners call from reaching listeners before the new message is added; one
		// notification follows once they are re-enabled.
		isConnectionAlive = false;

		this.exception = e;

		disableNotifications();

		setStatus(Status.PROBLEM);
		clearValue();
		addValue(displayMessage);
		enableNotifications();
		notifyListeners();
	}

	@Override
	public void destroyConnection() {

	}

	public Throwable getException() {
		return exception;
	}

	@Override
	public void errorOccurred(Throwable e) {
		final String errorMessageBase = Messages.getString("ConnectionDataImpl.problem.occurred");
		// The display and error messages are the same string here, so only one log line is written
		// for a new error.
		String errorMessage = MessageFormat.format(errorMessageBase, e.toString());
		errorOccurred(errorMessage, errorMessage, e);
	}

	@Override
	public void dataReceived(long d) {
		// Sums the sizes passed in and refreshes the last-update time; listeners are told on every
		// call.
		totalDataReceived += d;
		lastUpdated = System.currentTimeMillis();
		notifyListeners();
	}


	@Override
	public long getAmountOfDataReceived() {
		return totalDataReceived;
	}

	@Override 
	public Date getLastUpdated() {
		// Returns a new Date each time, so callers cannot change the stored timestamp.
		return new Date(lastUpdated);
	}


	@Override
	public String formatAmountOfDataReceived() {
		double amount = getAmountOfDataReceived();
		String template = bytes_TEMPLATE;
		String finalAmount;
		// The limits are strict. Exactly 2048 bytes prints "2048" with the bytes template. 3000
		// bytes gives 3000/1024 ≈ 2.93 with 0 decimals (KB). 5,242,880 bytes gives 5.0 MB with one
		// decimal. More than 10 MB is shown with no decimals.
		if (amount > (10 * MB)) { 
			finalAmount = NumberFormatter.prettyString(amount / MB, 0);
			template = MB_TEMPLATE;

		} else if (amount > (2 * MB)) { 
			finalAmount = NumberFormatter.prettyString(amount / MB, 1);
			template = MB_TEMPLATE;

		} else if (amount > (2 * KB)) { 
			finalAmount = NumberFormatter.prettyString(amount / KB, 0);
			template = KB_TEMPLATE;

		} else {
			finalAmount = String.valueOf((long)amount);
		}

		return MessageFormat.format(template, finalAmount);
	}


	@Override
	public String getDetails() {
		return connectionDescription;
	}

	@Override
	public boolean isCancelled(){
		// Cancellation is detected only from the value text, so it depends on a message containing
		// "cancelled", for example a display message passed to errorOccurred.
		return (getValue() != null && getValue().contains("cancelled"));
	}

	@Override
	public void clearValue() {
		super.clearValue();
		// Clearing the value always notifies listeners, including when called from errorOccurred.
		notifyListeners();
	}

	/**
	 * This needs to be overridden in concrete classes to fetch the sources from the relevant location.
	 * The connection data should be disabled whilst updates are performed, then enabled before notifying changes.
	 * @param marshaller
	 * @return whether any sources were spawned
	 */
	public abstract boolean spawnSources(Marshaller marshaller);

	@Override
	public boolean connect(Marshaller m) {
		boolean result = false;
		// With a null marshaller nothing is spawned or registered, and false is returned.
		// Otherwise sources are spawned before this object is added to the marshaller's data.
		if (m != null) {
			result = spawnSources(m);

			//hack to ensure the data is not identified as PostProcessed
			isPostProcessedData = false;
			((DataBuilder) m.getData(null)).addData(this);

		}
		return result;
	}

	@Override
	public void outputMessage(String errorCode, String details, String... stringInserts) {
	}

	@Override
	protected int getMaximumNotificationFrequency() {
		// The value 100 is returned in place of the superclass default.
		return MAXIMUM_CONNECTIONDATA_NOTIFICATION_FREQUENCY;
	}
}
