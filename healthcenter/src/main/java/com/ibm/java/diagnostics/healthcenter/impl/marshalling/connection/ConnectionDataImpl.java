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
 * Data provider representative object for the connection stage of parsing. Passes the data through
 * to the Marshaller and sends out appropriate status update information. If the connection needs
 * any processing after being connected, operations can be performed here.
 */
public abstract class ConnectionDataImpl extends StringDataImpl implements ConnectionDataBuilder {
    private static final String bytes_TEMPLATE = Messages.getString("ConnectionDataImpl.bytes"); //$NON-NLS-1$
    private static final String KB_TEMPLATE = Messages.getString("ConnectionDataImpl.kb"); //$NON-NLS-1$
    private static final String MB_TEMPLATE = Messages.getString("ConnectionDataImpl.mb"); //$NON-NLS-1$
    private static final int KB = 1024;
    private static final int MB = 1024 * KB;
    
    /**
     * Returned by getMaximumNotificationFrequency to cap how often listeners are told about this
     * connection.
     */
    private static final int MAXIMUM_CONNECTIONDATA_NOTIFICATION_FREQUENCY = 100;
    private static final Logger TRACE = LogFactory.getTrace(ConnectionDataImpl.class);
	protected boolean isConnectionAlive;
	protected boolean hasToldAboutConnection = false;
	private long totalDataReceived = 0;
	private final String connectionDescription;
	private Throwable exception;
	private long lastUpdated;
	private ArrayList<String> loggedErrors;
	
    protected ConnectionDataImpl(String connectionDescription) {
    	super(JVMLabels.CONNECTION);
    	this.connectionDescription = connectionDescription;
        lastUpdated = System.currentTimeMillis();
    }

	@Override
	public boolean isEmpty() {
		return false;
	}
	
	@Override
	public boolean isConnectionAlive(){
		return isConnectionAlive;
	}
	
	@Override
	public boolean hasConnectionBeenNotified(){
		return hasToldAboutConnection;
	}
	
	@Override
	public void setConnectionNotified(boolean b){
		hasToldAboutConnection = b;
	}

	@Override
	public void errorOccurred(String message, String localizedMessage, Throwable exception) {
		// Only log an error if it does not exist in list of logged errors
		if(loggedErrors == null) {
			loggedErrors = new ArrayList<String>();
		}
		// Errors are de-duplicated by localized text, so the same failure is traced only once, but
		// the list grows with every distinct message and is never cleared.
		if(!loggedErrors.contains(localizedMessage)) {
			// Remote exceptions are logged at FINE, everything else as a warning
			Level level = Level.WARNING;
			if (exception instanceof RemoteException) {
				level = Level.FINE;
			}
			TRACE.log(level,localizedMessage);
			loggedErrors.add(localizedMessage);
			
			// The unlocalized message is traced as well only when it adds something beyond the
			// localized one.
			if(message!= null && !message.equals(localizedMessage)) {
				TRACE.log(level,message);
			}
			
		}
		isConnectionAlive = false;
		this.exception = exception;
		// Notifications are held off while status and value are replaced, so listeners never see
		// the cleared, half-updated state; one notify follows once the new message is in place.
		disableNotifications();
		setStatus(Status.PROBLEM);
		clearValue();
		// The value shown is the unlocalized message, not the localized one.
		addValue(message);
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
	public void errorOccurred(Throwable exception) {
		String template = Messages.getString("ConnectionDataImpl.problem.occurred"); //$NON-NLS-1$
		String localizedMessage = MessageFormat.format(template, exception.toString());

		// currently both messages are the same
		errorOccurred(localizedMessage, localizedMessage, exception);
	}

	@Override
	public void dataReceived( long read) {
		// No check on read; a negative count would lower the running total.
		totalDataReceived = totalDataReceived + read;
		lastUpdated = System.currentTimeMillis();
		notifyListeners();
	}
	
	@Override
	public long getAmountOfDataReceived(){
		return totalDataReceived;
	}

	@Override
	public Date getLastUpdated() {
		return new Date(lastUpdated);
	}
	
	@Override
	public String formatAmountOfDataReceived() {
		String template; 
        String prettyBytes;
        double amountOfDataReceived = getAmountOfDataReceived();
        template = bytes_TEMPLATE;
        // Thresholds pick the unit: over 10 MB whole megabytes, over 2 MB one decimal, over 2 KB
        // whole kilobytes, else raw bytes. For example 3,145,728 bytes gives "3.0" in MB and 5,000
        // bytes gives "5" in KB.
        if(amountOfDataReceived > (10 *  MB)){
            prettyBytes = NumberFormatter.prettyString(amountOfDataReceived / MB, 0);
            template = MB_TEMPLATE;
        } else if (amountOfDataReceived > (2 *  MB)){
        	prettyBytes = NumberFormatter.prettyString(amountOfDataReceived / MB, 1);
        	template = MB_TEMPLATE;
        } else if (amountOfDataReceived > (2  *KB)) {
        	prettyBytes = NumberFormatter.prettyString(amountOfDataReceived / KB, 0);
        	template = KB_TEMPLATE;
        } else {
        	prettyBytes = String.valueOf((long)amountOfDataReceived);
        }
		return MessageFormat.format(template, prettyBytes);
	}

	@Override
	public String getDetails() {
		return connectionDescription;
	}
	
	/**
	 * Returns whether the connection is cancelled
	 * @return True if the current value mentions cancellation, otherwise false.
	 */
	@Override
	public boolean isCancelled() {
		// Matched on the English word in the current value, so a message that merely contains
		// "cancelled" also counts.
		if (getValue() != null && getValue().contains("cancelled")) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void clearValue() {
		super.clearValue();
		notifyListeners();
	}
	
	/**
	 * Instantiates its sources and adds them to the builder. This method must be overridden by a subclass to ensure
	 * the sources added are appropriate to the connection transport.
	 * 
	 * @param marshaller The marshaller to add sources to
	 * @return True if sources spawned successfully, otherwise false.
	 */
	public abstract boolean spawnSources(Marshaller marshaller);
	
	@Override
	public boolean connect(Marshaller marshaller) {
		boolean connected = false;
		if (marshaller != null){
			connected = spawnSources(marshaller);
			// The data is registered with the marshaller's data builder whether or not
			// spawnSources succeeded.
			this.isPostProcessedData = false;
			((DataBuilder) marshaller.getData(null)).addData(this);
		}
		return connected;
	}
	
	@Override
	protected int getMaximumNotificationFrequency(){
		return MAXIMUM_CONNECTIONDATA_NOTIFICATION_FREQUENCY;
	}

    @Override
    public void outputMessage(String name, String command, String... params) {
    }
	
}
