/*
 * Partition token whose data is its content type string, also carrying whether the partition
 * appears in the outline (off by default) and an icon path defaulting to the same icon
 * PartitionScanner sets for commands.
 */
package com.ibm.java.diagnostics.idde.editors.invlog.scanner;

import org.eclipse.jface.text.rules.Token;

public class PartitionToken extends Token {
	private boolean outlineEntry;
	private String imageID = "icons/ui_repository/applic_dgm16.gif";
	private String contentType;

	public PartitionToken(String contentType) {
		super(contentType);
		this.contentType = contentType;
	}

	public boolean isOutlineEntry() {
		return outlineEntry;
	}

	public void setOutlineEntry(boolean outlineEntry) {
		this.outlineEntry = outlineEntry;
	}

	public String getImageID() {
		return imageID;
	}

	public void setImageID(String imageID) {
		this.imageID = imageID;
	}

	public String getContentType() {
		return contentType;
	}

}
