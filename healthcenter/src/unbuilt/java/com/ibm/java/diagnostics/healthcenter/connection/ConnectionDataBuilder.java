/*
 * Adds the writing side to ConnectionData: connect starts reading through a Marshaller and reports
 * success as a boolean, while dataReceived, both errorOccurred forms and outputMessage record the
 * amount received, failures and messages.
 */
package com.ibm.java.diagnostics.healthcenter.connection;

import com.ibm.java.diagnostics.common.datamodel.data.StringDataBuilder;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;

public interface ConnectionDataBuilder extends ConnectionData, StringDataBuilder {

	void dataReceived(long newAmountReceived);

	void errorOccurred(Throwable exception);
	
	void errorOccurred(String title, String details, Throwable exception);

	boolean connect(Marshaller c);

	void outputMessage(String title, String details, String ... params);

}
