package com.ibm.java.diagnostics.healthcenter.impl.marshalling;

/**
 * Holds the connection status shown to the user: where the data comes from and how much has been
 * received.
 */
public class StatusManager {

	/**
	 * Static state shared by the whole process. Null means nothing has been reported since the
	 * last initialise. All access is synchronized on the class.
	 */
	private static String sources;

	private static String amountReceived;

	private StatusManager() {
	}

	/**
	 * Starts a fresh status, as when a status display opens.
	 */
	public static synchronized void initialise() {
		sources = null;
		amountReceived = null;
	}

	public static synchronized void setSources(String message) {
		sources = message;
	}

	public static synchronized String getSources() {
		return sources;
	}

	public static synchronized void setAmountReceived(String amount) {
		amountReceived = amount;
	}

	public static synchronized String getAmountReceived() {
		return amountReceived;
	}
}
