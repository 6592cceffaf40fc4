/*
 * Flags JVM options that hinder diagnosis or performance: dropping line numbers or verification,
 * switching off the JIT, -Xj9, and changes to the boot class path. Status is threaded through each
 * option's handler, so PROBLEM from a no-JIT option is kept and later warnings never lower it.
 * Boot class path appends and prepends only add information without changing status.
 */
package com.ibm.java.diagnostics.healthcenter.environment.postprocessor.analysis;

import com.ibm.java.diagnostics.common.datamodel.data.Status;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;

import java.text.MessageFormat;
import java.util.Collection;

public class UnwiseOptionChecker extends OptionChecker {

    private static final String XNOJIT = "-Xnojit";
	private static final String XSAMPLING_EXPIRATION_TIME = "-XsamplingExpirationTime";
	private static final String XINT = "-Xint";
	private static final String XJIT_OFF = "-Xjit:off";
   
    private String pathSeparator;
    private static final String XBOOTCLASSPATH_PREPEND = "-Xbootclasspath/p:";
    private static final String XBOOTCLASSPATH = "-Xbootclasspath";
    private static final String XBOOTCLASSPATH_REPLACE = "-Xbootclasspath:";
    private static final String XNOLINENUMBERS = "-Xnolinenumbers";
    private static final String XVERIFY_NONE = "-Xverify:none";

    /**
     * The separator is used as replacement text by replaceFirst and as a regular expression by
     * split in handleBootClassPath.
     */
    public UnwiseOptionChecker(String pathSeparator) {
        this.pathSeparator = pathSeparator;
    }

    @Override
    public Status checkOptions(Collection<String> tokenizedOptions,
            StructuredStringDataBuilder data) {

        Status status = Status.HEALTHY; 
        for (String option : tokenizedOptions) {
            if (option.startsWith("-X")) {
                status = handleXOption(data, status, option);

            }
        }
        return status;
    }

	private Status handleXOption(StructuredStringDataBuilder data,
			Status status, String option) {
		// Only one branch applies per option, tested in this order; all but the boot class path
		// test need an exact match.
		if (XNOLINENUMBERS.equals(option)) {
		    data.addWarning(Messages.getString("UnwiseOptionChecker.xnolinenumbers"));  //$NON-NLS-1$
		    status = setWarningStatus(status);
		} else if (XVERIFY_NONE.equals(option)) {
		    data.addWarning(Messages.getString("UnwiseOptionChecker.xverifynone")); //$NON-NLS-1$
		    status = setWarningStatus(status);
		} else if (option.startsWith(XBOOTCLASSPATH)) { 
			status = handleBootClassPath(data, status, option);
		} else if (XJIT_OFF.equals(option) || XINT.equals(option) ||
		        XSAMPLING_EXPIRATION_TIME.equals(option) || XNOJIT.equals(option)) {
			String template = Messages.getString("UnwiseOptionChecker.no.jit");  //$NON-NLS-1$
		    data.addProblem(MessageFormat.format(template, option));
		    // PROBLEM is set directly and is the highest result this checker gives.
		    status = Status.PROBLEM;
		} else if (UnsupportedOptionChecker.XJ9.equals(option)) {
		    String warning = Messages.getString("UnwiseOptionChecker.xj9.is.pointless");  //$NON-NLS-1$
		    data.addWarning(warning);
		    status = setWarningStatus(status);
		}
		return status;
	}    

	private Status handleBootClassPath(StructuredStringDataBuilder data,
			Status status, String option) {
		// Only -Xbootclasspath: replaces the whole path; the /a: and /p: forms fall through to the
		// append or prepend message below.
		boolean isReplacing = option.startsWith(XBOOTCLASSPATH_REPLACE);
		// Part 0 is the option name, e.g. "-Xbootclasspath/a"; the colon ending it is treated as a
		// separator, so "-Xbootclasspath/a:x.jar" splits into "-Xbootclasspath/a" and "x.jar".
		String[] bits = option.replaceFirst(":", pathSeparator).split(pathSeparator);

		// E.g. with ':' as separator, -Xbootclasspath/p:a.jar:b.jar gives bits -Xbootclasspath/p,
		// a.jar and b.jar, and a path of "a.jar", the and-text, then "b.jar".
		StringBuffer path = formatColonSeparatedLibraries(bits);

		// ignore path fragments referring to IBM files (no need to worry!)
		if (path.length() == 0) {
		    
		} else {
			// Reached only when some entry survived the filter; if every entry names ibm, nothing
			// is reported and status is unchanged.
			if (isReplacing) {
			    String template = Messages.getString("UnwiseOptionChecker.bootclasspath.replaced");  //$NON-NLS-1$
			    String formattedMessage = MessageFormat.format(template, path);
		        data.addWarning(formattedMessage);
			    status = setWarningStatus(status);
			} else {
		        boolean isPrepending = option.startsWith(XBOOTCLASSPATH_PREPEND);
		        String verb; 
		        if (isPrepending) {
		            verb = Messages.getString("UnwiseOptionChecker.prepended"); //$NON-NLS-1$
		        } else {
		            verb = Messages.getString("UnwiseOptionChecker.appended"); //$NON-NLS-1$
		        }
		        String template;
				// bits.length counts the option name and every entry, including those dropped for
				// naming ibm, so two bits means one library.
				if (bits.length <= 2) {
		            template = Messages.getString("UnwiseOptionChecker.bootclasspath.modified.single.library");  //$NON-NLS-1$
		        } else {
		            template = Messages.getString("UnwiseOptionChecker.bootclasspath.modified.several.libraries");  //$NON-NLS-1$
		        }
		        data.addInformation(MessageFormat.format(template, path, verb));
		    }
		}
		return status;
	}

	/**
	 * Used to format a list of colon separated paths into a human readable format
	 * 
	 * @param bits an array of expected paths
	 * @return formatted path as specified in the message template file
	 */
	private StringBuffer formatColonSeparatedLibraries(String[] bits) {
		StringBuffer path = new StringBuffer();
		// Index 0 is the option name and is skipped, and entries containing "ibm" in any case are
		// dropped. The separator after a kept entry depends on its place in the whole array: with
		// four bits, entry 1 gets the comma text, entry 2 the and-text and entry 3 nothing.
		for (int i = 1; i < bits.length; i++) {
			if (bits[i].toLowerCase().indexOf("ibm") == -1) { //$NON-NLS-1$
			    path.append(bits[i]);
			    if (i < bits.length - 2) {
			        path.append(Messages.getString("UnwiseOptionChecker.comma"));  //$NON-NLS-1$
			    } else if (i < bits.length - 1) {
			        path.append(Messages.getString("UnwiseOptionChecker.and"));   //$NON-NLS-1$
			    }
			} 
		}
		return path;
	}

	private Status setWarningStatus(Status status) {
		// PROBLEM is kept; any other status becomes WARNING.
		if (status != Status.PROBLEM) {
		    status = Status.WARNING;
		}
		return status;
	}
}
