package com.ibm.java.diagnostics.idde.views.pdnavigator;

import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * A job listener that handles only the events it overrides (usually done).
 */
public class JobChangeListener extends JobChangeAdapter {
}
