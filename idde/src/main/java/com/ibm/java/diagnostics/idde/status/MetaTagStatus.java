package com.ibm.java.diagnostics.idde.status;

import com.ibm.java.diagnostics.idde.core.invlog.metatag.MetaTag;

import java.util.ArrayList;
import java.util.List;

/**
 * A status transfer object that contains a set + the 
 * object of meta tags associated with a refresh operation.
 * Client UX can ignore this if they don't care about 
 * displaying meta information and the event can instead
 * be used for pure tree root refresh completed information.
 * 
 * In the even of a failure the metatags on this object may be
 * present but should be ignored as they will not represent 
 * a legitimate tag
 *
 */
public class MetaTagStatus extends AsyncJobStatus {

	/**
	 * Tags are kept even when the status reports a failure, so readers should check the severity
	 * first.
	 */
	private final List<MetaTag> tags = new ArrayList<MetaTag>();
	

	public MetaTagStatus(int severity, String msg) {
		super(severity, msg);
	}
	
	public void addMetaTag( MetaTag tag ) {
		tags.add(tag);
	}
	
	/**
	 * Get the meta tags.
	 * @return the list of meta tags
	 */
	public <T extends MetaTag> List<? extends MetaTag> getTags() {
		return tags;
	}
}
