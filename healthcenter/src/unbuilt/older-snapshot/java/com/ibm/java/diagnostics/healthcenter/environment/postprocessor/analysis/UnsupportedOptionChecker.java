package com.ibm.java.diagnostics.healthcenter.environment.postprocessor.analysis;

import com.ibm.java.diagnostics.common.datamodel.data.Status;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Warns about each "-X" option that matches neither the known list nor one of the prefix
 * exceptions, and also reports the value given to -Xoss.
 */
public class UnsupportedOptionChecker extends OptionChecker {

	public static final String XJ9    = "-Xj9";
	private static final String XJCL  = "-Xjcl";
	private static final String XOSS  = "-Xoss";
	private static final String XAGGRESSIVE = "-Xaggressive";
	private static final String XRUN = "-Xrun";
	
	private static final String[] options = {
			"-X",
	        "-Xargencoding",
			"-Xbootclasspath",
			"-Xbootclasspath/a",
			"-Xbootclasspath/p",
			"-Xcheck",
			"-Xcompressedrefs",
			"-Xdbg",
			"-Xdebug",
			"-Xdisablejavadump",
			"-Xdump",
			"-Xfuture",
			"-Xifa",
			"-Xiss",
			"-Xjarversion",
			"-Xjni",
			"-Xlinenumbers",
			"-Xlp",
			"-Xmso",
			"-Xnoagent",
			"-Xnolinenumbers",
			"-Xnosigcatch",
			"-Xnosigchain",
			"-Xoptionsfile",
			"-Xoss",
			"-Xaggressive",
			"-Xrdbginfo",
			"-Xrs",
			"-Xrun",        // Matched on substring at this point
			"-Xscmx",
			"-Xshareclasses",
			"-Xsigcatch",
			"-Xsigchain",
			"-Xss",
			"-Xssi",
			"-Xtrace",
			"-Xverify",
			"-XX:MaxDirectMemorySize",
			"-Xcodecache",
			"-Xcomp",
			"-Xint",
			"-Xjarversion",
			"-Xjit",
			"-Xquickstart",
			"-XsamplingExpirationTime",
			"-Xalwaysclassgc",
			"-Xclassgc",
			"-Xcompactexplicitgc",
			"-Xcompactgc",
			"-Xconcurrentbackground",
			"-Xconcurrentlevel",
			"-Xconmeter",
			"-Xdisableexcessivegc",
			"-Xdisableexplicitg",
			"-Xdisablestringconstantgc",
			"-Xenableexcessivegc",
			"-Xenablestringconstantgc",
			"-Xgc",
			"-Xgcpolicy",
			"-Xgcthreads",
			"-Xgcworkpackets",
			"-Xloa",
			"-Xloainitial",
			"-Xloamaximum",
			"-Xmaxe",
			"-Xmaxf",
			"-Xmaxt",
			"-Xmca",
			"-Xmco",
			"-Xmine",
			"-Xminf",
			"-Xmint",
			"-Xmn",
			"-Xmns",
			"-Xmnx",
			"-Xmo",
			"-Xmoi",
			"-Xmos",
			"-Xmox",
			"-Xmr",
			"-Xmrx",
			"-Xms",
			"-Xmx",
			"-Xnoclassgc",
			"-Xnocompactexplicitgc",
			"-Xnocompactgc",
			"-Xnoloa",
			"-Xnopartialcompactgc",
			"-Xpartialcompactgc",
			"-Xsoftmx",
			"-Xsoftrefthreshold",
			"-Xtgc",
			"-Xverbosegclog",
			"-Xoptionsfile",
			"-XselectiveDebug",
			"-Xhealthcenter",
			"-Xzero",
			"-Xthr",
			"-Xrealtime",
			"-Xnoquickstart",
			"-Xdisableexplicitgc",
			"-Xaot",
			"-Xnoaot",
			"-Xscdmx",
			"-XCEEHDLR",
			"-Xlockword",
			"-Xdiagnosticscollector",
			"-XXgc",
			"-Xnuma",
			"-Xconcurrentlevel0",
			"-XXgc:numaCommon",
			"-XX:+UseCompressedOops", 
			"-Xnocompressedrefs",
			"-XXnosuballoc32bitmem",
			"-Xscmaxaot",
			"-Xlimit",
			"-Xmt",
			// -Xrunjdwp and other -Xrun options are accepted by the -Xrun prefix check
	};
	
	// The things we are checking against
	private static final Set<String> legitimateOptions;
	
	static {
		legitimateOptions = new HashSet<String>();
	}
	
	public UnsupportedOptionChecker() {
		// Only necessary to populate this set once
		synchronized(options) {
			if (legitimateOptions.size() == 0) {
				for (String s : options) {
					legitimateOptions.add(s);
				}
			}
		}
	}
	
	@Override
	public Status checkOptions(Collection<String> commandLineOptions, StructuredStringDataBuilder recommendations) {
		Status status = Status.HEALTHY;

		for (String snippet : commandLineOptions) {

			boolean optionRecognised = false;
			if (snippet.startsWith("-X")) {
				/*
				 * Start with the fact that this looks like an option: precompute a core option for options that require certain types of equivalences.
				 * We assume that the option, if there, will be given as-is.
				 */
				String[] parts = snippet.split("[:=0-9]");
				String coreOption = parts[0];

				if (legitimateOptions.contains(snippet) || legitimateOptions.contains(coreOption)) {

					optionRecognised = true;

				} else if (snippet.startsWith(XRUN) || snippet.startsWith(XJCL) || XJ9.equals(snippet)) {
					// Accepted without further checking
					optionRecognised = true;
				} 

				if (!optionRecognised) {
					// Neither a known option nor a known core option: flag it
					final String message = MessageFormat.format(Messages.getString("NonStandardOptionChecker.non.supported.option"), snippet);
					recommendations.addWarning(message);
					status = Status.WARNING;
				}

				// This runs even for recognised options, since "-Xoss" is in the list. "-Xoss1m"
				// reports "1m".
				if (snippet.startsWith(XOSS)) {
					// -Xoss is deprecated; report the value it was given
					String nonSupportedOS = snippet.substring(XOSS.length());
					final String message = MessageFormat.format(Messages.getString("NonStandardOptionChecker.xoss.deprecated"), nonSupportedOS);
					recommendations.addWarning(message);
					status = Status.WARNING;
				}

			}
		}
		
		return status;
	}

}
