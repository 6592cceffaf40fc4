package com.ibm.java.diagnostics.idde;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * The version of the running Eclipse platform (the version of bundle org.eclipse.ui).
 */
public class EclipseVersion {

	public static final int major;
	public static final int minor;

	static {
		// Without the org.eclipse.ui bundle, both major and minor stay 0.
		Version version = Version.emptyVersion;
		Bundle bundle = Platform.getBundle("org.eclipse.ui"); //$NON-NLS-1$
		if (bundle != null) {
			version = bundle.getVersion();
		}
		major = version.getMajor();
		minor = version.getMinor();
	}

	private EclipseVersion() {
	}
}
