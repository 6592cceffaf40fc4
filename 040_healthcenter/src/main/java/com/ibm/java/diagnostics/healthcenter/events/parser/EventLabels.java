package com.ibm.java.diagnostics.healthcenter.events.parser;

public class EventLabels {
	public static final String DATA_LABEL = Messages.getString("EventLabels.DATA_LABEL"); //$NON-NLS-1$
}
