package com.ibm.java.diagnostics.healthcenter.agent.lateattach;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class provides a simple mechanism to write the product messages and exception traces
 * to the console (for the classes in the com.ibm.java.diagnostics.healthcenter.agent.lateattach package).
 */
public class Messages {
	
	private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.agent.lateattach.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	private static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key is shown as "!key!" rather than failing the message.
			return '!' + key + '!';
		}
	}

    public static void issueMessage(String key, Object... inserts ) {
	    String message = null;
	    // Without inserts the text is printed as is, so apostrophes and braces are not treated as
	    // MessageFormat syntax.
	    if(inserts.length == 0){
		    message = getString(key);
	    }else{
			message = MessageFormat.format(getString(key), inserts);
	    }		    
	    outputMessage(message);
	  }
	
	/**Use the current exception stacktrace to output useful information*/
	public static void printException(Exception e){
		StringWriter excWriter = new StringWriter();
		PrintWriter excPrinter = new PrintWriter(excWriter);
		e.printStackTrace(excPrinter);
		excPrinter.flush();
		outputMessage(excWriter.toString());
	}

	private static void outputMessage(String message) {
		System.out.println(message);
	  }	
}
