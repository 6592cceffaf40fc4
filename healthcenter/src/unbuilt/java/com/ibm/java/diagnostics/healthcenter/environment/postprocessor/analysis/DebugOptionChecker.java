package com.ibm.java.diagnostics.healthcenter.environment.postprocessor.analysis;

import com.ibm.java.diagnostics.common.datamodel.data.Status;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Warns about options from a fixed debug list. -Xtrace is allowed when it only writes to a file.
 */
public class DebugOptionChecker extends OptionChecker {

	// For parsing the command line itself
	private static final String COMMA = ",";
	private static final String OUTPUT_EQUALS = "output=";
	private static final String EQUAL_SIGN = "=";

	private static final String XTRACE = "-Xtrace";
	private static final String NODYNAMIC = "-Xtrace:buffers=nodynamic";

	// Options that are reported as debug options
	private static final String[] options = {
		"-Xcheck",
		"-Xdbg",
		"-Xdebug",
		"-Xrdbginfo",
		"-Xjarversion",
		"-Xrunjdwp",
		"-XselectiveDebug",
		"-agentlib:jdwp",
		"-Xtrace",
	};
	// The set itself
	private static final Set<String> debugOptions;
	static {
		debugOptions = new HashSet<String>();
	}
	
	
	public DebugOptionChecker() {
		// Only necessary to populate this set once
		if (debugOptions.size() == 0) {
			for (String s : options) {
				debugOptions.add(s);
			}
		}
	}
	
	@Override
	public Status checkOptions(Collection<String> options, StructuredStringDataBuilder recommendations) {
		Status status = Status.HEALTHY;
		for (String option : options) {
			if (option.startsWith("-X") || option.startsWith("-agentlib:")) {
				/*
				 * Start with the fact that this looks like an option: precompute a core option for options that require certain types of equivalences.
				 * We assume that the option, if there, will be given as-is.
				 */
				String[] parts = option.split("[:=0-9]");
				String coreOption = option.startsWith("-agentlib:") ? option.split("[=0-9]")[0] : parts[0];

				if (debugOptions.contains(coreOption)) {

					/*
					 * -Xtrace gets special treatment because of the ways it can (legitimately) be configured.
					 */
					if (option.startsWith(XTRACE)) {
						// matches needs the whole string to be equal, so only this exact option
						// skips the sub-option check.
						if (!option.matches(NODYNAMIC)) {
							/*
							 * Trace that only writes to a file is accepted; any other sub-option
							 * with a value is flagged.
							 */
							String[] subOptions = option.split(COMMA);
							for (String subOption : subOptions) {
								// A sub-option with "=" but no "output=" warns once for each such
								// sub-option. For example, "-Xtrace:maximum=all,output=f" warns
								// once, and "-Xtrace:none" does not warn.
								if (subOption.indexOf(EQUAL_SIGN) >= 0 && subOption.indexOf(OUTPUT_EQUALS) == -1) {
									final String message = MessageFormat.format(Messages.getString("DebugOptionChecker.debug.option"), option);
									recommendations.addWarning(message);
									status = Status.WARNING;
								}
							}
						}
					} else {
						final String message = MessageFormat.format(Messages.getString("DebugOptionChecker.debug.option"), option);
						recommendations.addWarning(message);
						status = Status.WARNING;
					}

				}
			}
		}
		return status;
	}

}
