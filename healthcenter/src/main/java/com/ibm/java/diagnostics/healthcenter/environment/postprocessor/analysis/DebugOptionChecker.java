/*
 * Flags debug and tracing options in a tokenised JVM command line, adding a warning to the data
 * builder for each match and returning WARNING if any was added, otherwise HEALTHY. Option names
 * are compared against a static set shared by all instances, filled by the first constructor call.
 */
package com.ibm.java.diagnostics.healthcenter.environment.postprocessor.analysis;

import com.ibm.java.diagnostics.common.datamodel.data.Status;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class DebugOptionChecker extends OptionChecker {
    private static final String COMMA = ",";
    private static final String OUTPUT_EQUALS = "output=";
    private static final String EQUAL_SIGN = "=";
    private static final String XTRACE = "-Xtrace";
    private static final String NODYNAMIC = "-Xtrace:buffers=nodynamic";
    private static final String[] options = new String[] {
            "-Xdbg", "-Xdebug", "-Xrdbginfo", "-Xjarversion",
            "-Xrunjdwp","-XselectiveDebug","-agentlib:jdwp", "-Xtrace"
    };
    private static final Set<String> debugOptions = new HashSet<String>();
    
    public DebugOptionChecker() {
        // initialise set on first use
        if (debugOptions.size() == 0) {
            // The set is static, so later instances find it non-empty and skip refilling it.
            for (String option : options) {
                debugOptions.add(option);
            }
        }
    }

    @Override
    public Status checkOptions(Collection<String> tokenizedOptions, StructuredStringDataBuilder data) {
        Status status = Status.HEALTHY;

        for (String option : tokenizedOptions) {
            if (option.startsWith("-X") || option.startsWith("-agentlib:")) {
                // The base name is cut at the first ':', '=' or digit, e.g. "-Xtrace:maximal=all"
                // gives "-Xtrace"; a name holding a digit is cut there too. An -agentlib: option
                // keeps its library name, e.g. "-agentlib:jdwp=transport=dt_socket" gives
                // "-agentlib:jdwp".
                String[] parts = option.split(option.startsWith("-agentlib:") ? "[=0-9]" : "[:=0-9]");
                // Only the base name is compared, so -Xdebug and -Xdebug:anything both match.
                if (debugOptions.contains(parts[0])) {
                    if (option.startsWith(XTRACE)) {
                        // matches tests the whole string, and NODYNAMIC holds no regex special
                        // characters, so only the exact option -Xtrace:buffers=nodynamic is
                        // skipped.
                        if (!option.matches(NODYNAMIC)) {
                            // Each comma-separated piece holding '=' but not "output=" adds one
                            // warning, e.g. -Xtrace:maximal=all,output=t.trc gives one warning
                            // from its first piece, while a bare -Xtrace adds none.
                            String[] bits = option.split(COMMA);
                            for (String bit : bits) {
                                if (bit.indexOf(EQUAL_SIGN) >= 0 &&
                                        bit.indexOf(OUTPUT_EQUALS) == -1) {
                                    String warning = MessageFormat.format(
                                            Messages.getString("DebugOptionChecker.debug.option"),option);  //$NON-NLS-1$
                                    data.addWarning(warning);
                                    status = Status.WARNING;
                                }
                            }
                        }
                    } else {
                        String warning = MessageFormat.format(
                                Messages.getString("DebugOptionChecker.debug.option"),option);  //$NON-NLS-1$
                        data.addWarning(warning);
                        status = Status.WARNING;
                    }
                }
            }
        }
        return status;
    }

}
