/*
 * Localized display strings for the I/O subsystem, each read once from this package's message
 * bundle when the class first loads; a key missing from the bundle gives the key between
 * exclamation marks, not an exception.
 */
package com.ibm.java.diagnostics.healthcenter.io;

import com.ibm.java.diagnostics.healthcenter.JVMLabels;

public class IOLabels {
	public static final String ABSOLUTE_OPEN_TIME_TIP = Messages.getString("IOLabels.ABSOLUTE_OPEN_TIME_TIP"); //$NON-NLS-1$
	/**
	 * The one label not read from this package's bundle: it reuses the JVM-wide I/O label, which
	 * MissingIODataPostProcessor also returns as its data label.
	 */
	public static final String DATA_LABEL = JVMLabels.IO;
	public static final String FILENAME = Messages.getString("IOLabels.FILENAME"); //$NON-NLS-1$
	public static final String FILENAME_TIP = Messages.getString("IOLabels.FILENAME_TIP"); //$NON-NLS-1$
	public static final String FILE_CLOSE = Messages.getString("IOLabels.FILE_CLOSE"); //$NON-NLS-1$
	public static final String FILE_OPEN = Messages.getString("IOLabels.FILE_OPEN"); //$NON-NLS-1$
	public static final String OPEN_TIME = Messages.getString("IOLabels.OPEN_TIME"); //$NON-NLS-1$
	public static final String RECOMMENDATION_LABEL = Messages.getString("IOLabels.RECOMMENDATION_LABEL"); //$NON-NLS-1$
	public static final String STILL_OPEN = Messages.getString("IOLabels.STILL_OPEN"); //$NON-NLS-1$
	public static final String CAPABILITY_SUBSYSTEM_LABEL = Messages.getString("IOLabels.CAPABILITY_SUBSYSTEM_LABEL"); //$NON-NLS-1$
	public static final String CAPABILITY_SUBSYSTEM_DESCRIPTION = Messages.getString("IOLabels.CAPABILITY_SUBSYSTEM_DESCRIPTION"); //$NON-NLS-1$
}
