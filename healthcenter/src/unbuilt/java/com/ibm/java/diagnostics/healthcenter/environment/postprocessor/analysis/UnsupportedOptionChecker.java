/*
 * Checks JVM command-line tokens that begin with -X against a fixed list of recognised options and
 * adds a warning to the data builder for each one that is not recognised. It also adds a
 * deprecation warning for -Xoss. The constructor fills a static set from the options array, and
 * checkOptions looks tokens up in that set. A warning from any token sets the returned status to
 * WARNING.
 */
package com.ibm.java.diagnostics.healthcenter.environment.postprocessor.analysis;

import com.ibm.java.diagnostics.common.datamodel.data.Status;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class UnsupportedOptionChecker extends OptionChecker{

    public static final String XJ9 = "-Xj9";
    private static final String XJCL = "-Xjcl";
    private static final String XOSS = "-Xoss";
    private static final String XAGGRESSIVE = "-Xaggressive";
    private static final String XRUN = "-Xrun";

    /**
     * Entries are matched either as whole tokens or as the text before the first ':', '=' or
     * digit. Repeated entries such as -Xoss collapse to one in the set.
     */
    private static final String options[] = {"-X", "-Xargencoding", "-Xbootclasspath", "-Xbootclasspath/a", "-Xbootclasspath/p", "-Xcheck", "-Xcompressedrefs", "-Xdbg", "-Xdebug", "-Xdisablejavadump", "-Xdump", "-Xfuture", "-Xifa", "-Xiss", "-Xjarversion", "-Xjni", "-Xlinenumbers", "-Xlp", "-Xmso", "-Xnoagent", "-Xnolinenumbers", "-Xnosigcatch", "-Xnosigchain", "-Xoptionsfile", "-Xoss", "-Xaggressive", "-Xrdbginfo", "-Xrs", "-Xrun" , "-Xscmx", "-Xshareclasses", "-Xsigcatch", "-Xsigchain", "-Xss", "-Xssi", "-Xtrace", "-Xverify", "-XX:MaxDirectMemorySize", "-Xcodecache", "-Xcomp", "-Xint", "-Xjarversion", "-Xjit", "-Xquickstart", "-XsamplingExpirationTime","-Xalwaysclassgc", "-Xclassgc", "-Xcompactexplicitgc", "-Xcompactgc", "-Xconcurrentbackground", "-Xconcurrentlevel", "-Xconmeter", "-Xdisableexcessivegc", "-Xdisableexplicitg", "-Xdisablestringconstantgc", "-Xenableexcessivegc", "-Xenablestringconstantgc", "-Xgc", "-Xgcpolicy", "-Xgcthreads", "-Xgcworkpackets", "-Xloa", "-Xloainitial", "-Xloamaximum", "-Xmaxe", "-Xmaxf", "-Xmaxt", "-Xmca", "-Xmco", "-Xmine", "-Xminf", "-Xmint", "-Xmn", "-Xmns", "-Xmnx", "-Xmo", "-Xmoi", "-Xmos", "-Xmox", "-Xmr", "-Xmrx", "-Xms", "-Xmx", "-Xnoclassgc", "-Xnocompactexplicitgc", "-Xnocompactgc", "-Xnoloa", "-Xnopartialcompactgc", "-Xpartialcompactgc", "-Xsoftmx", "-Xsoftrefthreshold", "-Xtgc", "-Xverbosegclog", "-Xoptionsfile", "-XselectiveDebug", "-Xhealthcenter",
            "-Xzero", "-Xthr", "-Xrealtime", "-Xnoquickstart", "-Xdisableexplicitgc",
            "-Xaot", // AOT - Ahead of Time compile
            "-Xnoaot", // AOT - Ahead of Time compile
            "-Xscdmx", // cache debug info - CDMX
            "-XCEEHDLR",// Language Environment option
            "-Xlockword", // lock word option
            "-Xdiagnosticscollector",
            "-XXgc",
            "-Xnuma",
            "-Xconcurrentlevel0",
            "-XXgc:numaCommon",
            "-XX:+UseCompressedOops",
            "-Xnocompressedrefs", 
            "-XXnosuballoc32bitmem","-Xscmaxaot", "-Xlimit", "-Xmt", "-XX:MaxPermSize", "-XX:ShareClassesEnableBCI", "-Xtune", "-XX:-EnableCPUMonitor", "-XX:+EnableCPUMonitor"
    };

    /**
     * Static, so every instance shares it. It stays empty until an instance has been constructed.
     */
    private static final Set<String> legitimateOptions = new HashSet<String>();

    public UnsupportedOptionChecker() {
        // The shared set is filled once, by the first instance created
        synchronized(options) {

            if(legitimateOptions.size() == 0)
                for(String option: options)
                    legitimateOptions.add(option);
        }
    }
    @Override
    public Status checkOptions(Collection<String> tokenizedOptions, StructuredStringDataBuilder data) {
        // Only ever moves from HEALTHY to WARNING, never back, so one flagged token is enough for
        // a WARNING result.
        Status status = Status.HEALTHY;

        for(String option : tokenizedOptions)
            if(option.startsWith("-X")) {
                // Trailing empty strings are dropped, so "-Xmx512m" gives ["-Xmx", "", "", "m"]
                // and "-Xmx512" gives ["-Xmx"]. parts[0] always exists for a token starting with
                // -X.
                String[] parts = option.split("[:=0-9]");       // Split at any of the following characters ':' '=' '0' '1' ... '9'
                // A token passes when either the full token or its leading part is listed;
                // "-Xmx512m" passes through "-Xmx".
                if(!(legitimateOptions.contains(option) || legitimateOptions.contains(parts[0]) )) {

                    if(parts[0].equals("-XX") || option.startsWith(XRUN)) {
                        // A warning needs a second part, and none of parts[0], parts[1] or (for
                        // -XX) "-XX:" plus the name may be listed. For example,
                        // "-XX:MaxPermSize=256m" builds "-XX:MaxPermSize", which is listed, so it
                        // passes. "-Xrunhprof" has only one part, so it passes.
                        if(parts.length>1 && (!parts[0].equals("-XX") ||
                                !legitimateOptions.contains(parts[0] +":" + parts[1]) ) &&
                                !legitimateOptions.contains(parts[0]) && !legitimateOptions.contains(parts[1])) {
                            String warning = MessageFormat.format(Messages.getString("NonStandardOptionChecker.non.supported.option") ,option);
                            data.addWarning(warning);
                            status = Status.WARNING;
                        }
                    } else if(!option.startsWith(XJCL) && !XJ9.equals(option)) {
                        String warning = MessageFormat.format(Messages.getString("NonStandardOptionChecker.non.supported.option") ,option);
                        data.addWarning(warning);
                        status = Status.WARNING;
                    }
                }
                // Runs even when the token passed the check above, which -Xoss tokens always do
                // because "-Xoss" is listed. For "-Xoss512k" the message receives "512k".
                if(option.startsWith(XOSS)) {
                    String size = option.substring(XOSS.length());

                    String warning = MessageFormat.format(Messages.getString("NonStandardOptionChecker.xoss.deprecated"), size);
                    data.addWarning(warning);
                    status = Status.WARNING;
                }
            }

        return status;
    }

}
