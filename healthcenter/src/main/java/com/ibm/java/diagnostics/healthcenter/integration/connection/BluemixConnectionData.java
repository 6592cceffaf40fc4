/*
 * Holds the details needed to reach a Bluemix application; the values are fixed by the constructor
 * and only read back through getters, since there are no setters.
 */
package com.ibm.java.diagnostics.healthcenter.integration.connection;

public class BluemixConnectionData {
	private String applicationName;
	private String serverUrl;
	private String org;
	private String space;
	private String email;
	private String password;

	/**
	 * Arguments are stored as given, in this order, with no checks, so a null passes straight
	 * through to its getter.
	 */
	public BluemixConnectionData(String applicationName, String serverUrl, String org, String space, String email, String password) {

		this.applicationName = applicationName;
		this.serverUrl = serverUrl;
		this.org = org;
		this.space = space;
		this.email = email;
		this.password = password;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public String getOrg() {
		return org;
	}

	public String getSpace() {
		return space;
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}
}
