package com.ibm.java.diagnostics.idde.security;

/**
 * A user name and password for a domain (a host, or host:port), kept in Eclipse secure storage by
 * CredentialsManager.
 */
public class Credentials {

	private String username;
	private String password;
	private String domain;

	/**
	 * Any of the three values may be null. The constructor and the setters store what they are
	 * given without checking it.
	 */
	public Credentials(String username, String password, String domain) {
		this.username = username;
		this.password = password;
		this.domain = domain;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
}
