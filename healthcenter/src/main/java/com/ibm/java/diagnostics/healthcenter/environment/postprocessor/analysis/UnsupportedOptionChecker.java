/*
 * Compares each -X option of a tokenised command line with a static list of recognised names and
 * adds an informational message for any it does not recognise. An option is recognised if the
 * whole option or its base name, cut at the first ':', '=' or digit, is listed. -XX and -Xrun
 * options get a second chance through their second part. Any -Xoss option also gets a deprecation
 * warning. The status returned is the one set by the last option that set one, or HEALTHY if none
 * did.
 */
package com.ibm.java.diagnostics.healthcenter.environment.postprocessor.analysis;

import com.ibm.java.diagnostics.common.datamodel.data.Status;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class UnsupportedOptionChecker extends OptionChecker {

    /**
     * Public so UnwiseOptionChecker can match the same option.
     */
    public static final String XJ9 = "-Xj9";
    private static final String XJCL = "-Xjcl";

    private static final String XOSS = "-Xoss";
    private static final String XAGGRESSIVE = "-Xaggressive";
	private static final String XRUN = "-Xrun";

    /**
     * Entries containing ':' or a digit, such as -XX:MaxPermSize or -Xconcurrentlevel0, can only
     * match a whole option or the -XX rule, since a split base name never holds those characters;
     * repeated entries collapse in the set.
     */
    private static final String[] options = new String[] {
            "-X", "-Xargencoding", "-Xbootclasspath", "-Xbootclasspath/a", 
            "-Xbootclasspath/p", "-Xcheck", "-Xcompressedrefs", "-Xdbg", 
            "-Xdebug", "-Xdisablejavadump", "-Xdump", "-Xfuture", "-Xifa", 
            "-Xiss", "-Xjarversion", "-Xjni", "-Xlinenumbers", "-Xlp", 
            "-Xmso", "-Xnoagent", "-Xnolinenumbers", "-Xnosigcatch", 
            "-Xnosigchain", "-Xoptionsfile", "-Xoss", 
            "-Xaggressive", "-Xrdbginfo", "-Xrs", 
            "-Xrun", "-Xscmx", "-Xshareclasses", "-Xsigcatch", 
            "-Xsigchain", "-Xss", "-Xssi", "-Xtrace", "-Xverify",
            "-XX:MaxDirectMemorySize",
            
    		"-Xcodecache", "-Xcomp", "-Xint", "-Xjarversion", "-Xjit", 
    	    "-Xquickstart",

    	    "-XsamplingExpirationTime",

    		"-Xalwaysclassgc",	"-Xclassgc", "-Xcompactexplicitgc", "-Xcompactgc", 
    		"-Xconcurrentbackground", "-Xconcurrentlevel", "-Xconmeter",
    		"-Xdisableexcessivegc", "-Xdisableexplicitg", "-Xdisablestringconstantgc", 
    		"-Xenableexcessivegc", "-Xenablestringconstantgc",
    		"-Xgc", "-Xgcpolicy", "-Xgcthreads", "-Xgcworkpackets",
    		
    		"-Xloa", "-Xloainitial", "-Xloamaximum",
    		"-Xmaxe", "-Xmaxf", "-Xmaxt",
    		"-Xmca", "-Xmco", 
    		"-Xmine", "-Xminf", "-Xmint",
    		"-Xmn", "-Xmns", "-Xmnx",
    		"-Xmo", "-Xmoi", "-Xmos", "-Xmox",
    		"-Xmr", "-Xmrx",
    		"-Xms", "-Xmx",
    		"-Xnoclassgc", "-Xnocompactexplicitgc", "-Xnocompactgc", "-Xnoloa", 
    		"-Xnopartialcompactgc", "-Xpartialcompactgc",
    		"-Xsoftmx", "-Xsoftrefthreshold",
    		"-Xtgc",
    		"-Xverbosegclog", "-Xoptionsfile", 
            "-XselectiveDebug", "-Xhealthcenter", "-Xzero", "-Xthr", 

    		"-Xrealtime", "-Xnoquickstart",

    		"-Xdisableexplicitgc", "-Xaot", "-Xnoaot", "-Xscdmx",
			"-XCEEHDLR", "-Xlockword", "-Xdiagnosticscollector",
			
			"-XXgc",
			"-Xnuma", "-Xconcurrentlevel0",

	    	"-XXgc:numaCommon",
			"-XX:+UseCompressedOops",
			"-Xnocompressedrefs",
			"-XXnosuballoc32bitmem",
			
			"-Xscmaxaot",
			"-Xlimit",
			"-Xmt",

			"-XX:MaxPermSize",
			"-XX:ShareClassesEnableBCI",

			"-Xtune",
			
			"-XX:-EnableCPUMonitor",
			"-XX:+EnableCPUMonitor",
			"-XX:+EnsureHashed",
			"-XX:-EnsureHashed",
			"-XX:+LegacyXlogOption",
			"-XX:-LegacyXlogOption",
			"-XX:+OriginalJDK8HeapSizeCompatibilityMode",
			"-XX:-OriginalJDK8HeapSizeCompatibilityMode",
			"-XX:+HeapManagementMXBeanCompatibility",
			"-XX:-HeapManagementMXBeanCompatibility",
			
        	"-Xcodecachetotal"
	};

    private static final Set<String> legitimateOptions = new HashSet<String>();

    public UnsupportedOptionChecker() {
        // Locking on the shared array keeps two constructors from filling the static set at once;
        // the size check makes later instances skip refilling it.
        synchronized (options) {
            // initialise set on first use
            if (legitimateOptions.size() == 0) {
                for (String option : options) {
                    legitimateOptions.add(option);
                }
            }
        }
    }

    /**
     * For each option in the options parameter, check if it applies to this
     * platform or not. For those that do not recognise, add to data as warnings
     * so that the user is informed in the final report.
     */
    @Override
    public Status checkOptions(Collection<String> tokenizedOptions, StructuredStringDataBuilder data) {
        Status status = Status.HEALTHY;

        for (String option : tokenizedOptions) {
            if (option.startsWith("-X")) {
                // E.g. -Xmx512m gives the base name -Xmx, which is listed; -XX:MaxPermSize=256m
                // gives -XX, MaxPermSize and further pieces.
                String[] parts = option.split("[:=0-9]");
                if (legitimateOptions.contains(option) ||
                        legitimateOptions.contains(parts[0])) {
                    // recognised option, nothing to report
                } else if (parts[0].equals("-XX") || option.startsWith(XRUN)) {
                    // can be 2 parts
                    if (parts.length > 1) {
                        // A -XX option is accepted when -XX, ':' and its second part form a listed
                        // name, e.g. -XX:MaxPermSize; either kind is accepted when its second part
                        // is listed. -Xrunhprof:cpu=samples gives -Xrunhprof and cpu, neither
                        // listed, so it is reported, while an option with no second part, such as
                        // -Xrunfoo, gets no message.
                        if (!(parts[0].equals("-XX") && legitimateOptions.contains(parts[0] + ":" + parts[1])) &&
                        		!legitimateOptions.contains(parts[0]) &&
                        		!legitimateOptions.contains(parts[1])) {
                            String warning = MessageFormat.format(
                                Messages.getString("NonStandardOptionChecker.non.supported.option"),option);  //$NON-NLS-1$
                            data.addWarning(warning);
                            status = Status.INFORMATION;
                        }
                    }
                } else if (!option.startsWith(XJCL) && !XJ9.equals(option)) {
                    String warning = MessageFormat.format(
                            Messages.getString("NonStandardOptionChecker.non.supported.option"),option);  //$NON-NLS-1$
                    data.addWarning(warning);
                    status = Status.INFORMATION;
                }

                // This runs whatever the branches above decided; -Xoss is listed, so e.g. -Xoss1m
                // gives only the deprecation warning, with size "1m".
                if (option.startsWith(XOSS)) {
                    String size = option.substring(XOSS.length());

                    // be polite to them, but firm about 'oss.
                    data.addWarning(MessageFormat.format(
                            Messages.getString("NonStandardOptionChecker.xoss.deprecated"), size));  //$NON-NLS-1$
                    status = Status.WARNING;
                }           
                
            }
        }

        return status;
    }
}
