/* Stand-in for the J9 DDR API (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.libraries;

/** The list of native libraries collected into a core file; an unreadable entry stays null. */
public class Footer {
	private final int version;
	private final FooterLibraryEntry[] entries;
	private final String[] errorMessages;

	public Footer(int version, FooterLibraryEntry[] entries, String[] errorMessages) {
		this.version = version;
		this.entries = entries;
		this.errorMessages = errorMessages;
	}

	public int getVersion() {
		return version;
	}

	public FooterLibraryEntry[] getEntries() {
		return entries;
	}

	public String[] getErrorMessages() {
		return errorMessages;
	}
}
