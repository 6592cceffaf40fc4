/*
 * Adds mutators to the connection view for the code feeding it: received-data counts, errors,
 * connecting through a Marshaller, a notified flag and message output.
 */
package com.ibm.java.diagnostics.healthcenter.connection;

import com.ibm.java.diagnostics.common.datamodel.data.StringDataBuilder;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;

public interface ConnectionDataBuilder extends ConnectionData, StringDataBuilder {

	public void dataReceived(long newPackages);

	public void errorOccurred(Throwable th);

	public void errorOccurred(String componentClasses, String string, Throwable e);

	public boolean connect(Marshaller marshaller);
	
	public boolean hasConnectionBeenNotified();

	public void setConnectionNotified(boolean notified);

	public void destroyConnection();

	public void outputMessage(String name, String command, String... params);
}
