package com.ibm.java.diagnostics.healthcenter.environment.postprocessor.analysis;

import com.ibm.java.diagnostics.common.datamodel.data.Status;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Warns about -X options that are not in the known list, and about the deprecated -Xoss option.
 */
public class UnsupportedOptionChecker extends OptionChecker {

	public static final String XJ9 = "-Xj9"; //$NON-NLS-1$
	private static final String XJCL = "-Xjcl"; //$NON-NLS-1$
	private static final String XOSS = "-Xoss"; //$NON-NLS-1$
	private static final String XAGGRESSIVE = "-Xaggressive"; //$NON-NLS-1$
	private static final String XRUN = "-Xrun"; //$NON-NLS-1$

	private static final String[] options = { "-X", "-Xargencoding", "-Xbootclasspath", "-Xbootclasspath/a", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"-Xbootclasspath/p", "-Xcheck", "-Xcompressedrefs", "-Xdbg", "-Xdebug", "-Xdisablejavadump", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"-Xdump", "-Xfuture", "-Xifa",  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
			"-Xiss", "-Xjarversion", "-Xjni", "-Xlinenumbers", "-Xlp", "-Xmso", "-Xnoagent", "-Xnolinenumbers",  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
			"-Xnosigcatch", "-Xnosigchain", "-Xoptionsfile", "-Xoss", "-Xaggressive", "-Xrdbginfo", "-Xrs", "-Xrun", "-Xscmx", "-Xshareclasses", "-Xsigcatch", "-Xsigchain", "-Xss", "-Xssi", "-Xtrace", "-Xverify", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$ //$NON-NLS-16$ //$NON-NLS-17$ //$NON-NLS-18$
			"-XX:MaxDirectMemorySize", "-Xcodecache", "-Xcomp", "-Xint", "-Xjarversion", "-Xjit", "-Xquickstart", "-XsamplingExpirationTime", "-Xalwaysclassgc", "-Xclassgc", "-Xcompactexplicitgc", "-Xcompactgc", "-Xconcurrentbackground", "-Xconcurrentlevel", "-Xconmeter", "-Xdisableexcessivegc", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$ //$NON-NLS-16$
			"-Xdisableexplicitg", "-Xdisablestringconstantgc", "-Xenableexcessivegc", "-Xenablestringconstantgc", "-Xgc", "-Xgcpolicy", "-Xgcthreads", "-Xgcworkpackets", "-Xloa", "-Xloainitial", "-Xloamaximum", "-Xmaxe", "-Xmaxf", "-Xmaxt", "-Xmca", "-Xmco", "-Xmine", "-Xminf", "-Xmint",  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$ //$NON-NLS-16$ //$NON-NLS-17$ //$NON-NLS-18$ //$NON-NLS-19$ //$NON-NLS-20$
			"-Xmn", "-Xmns", "-Xmnx", "-Xmo", "-Xmoi", "-Xmos", "-Xmox", "-Xmr", "-Xmrx", "-Xms", "-Xmx", "-Xnoclassgc", "-Xnocompactexplicitgc", "-Xnocompactgc", "-Xnoloa", "-Xnopartialcompactgc", "-Xpartialcompactgc", "-Xsoftmx", "-Xsoftrefthreshold", "-Xtgc", "-Xverbosegclog",  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$ //$NON-NLS-16$ //$NON-NLS-17$ //$NON-NLS-18$ 
			"-Xoptionsfile",  //$NON-NLS-1$
			"-XselectiveDebug",  //$NON-NLS-1$
			"-Xhealthcenter",  //$NON-NLS-1$
			"-Xzero",  //$NON-NLS-1$
			"-Xthr",  //$NON-NLS-1$
			"-Xrealtime",  //$NON-NLS-1$
			"-Xnoquickstart",  //$NON-NLS-1$
			"-Xdisableexplicitgc",  //$NON-NLS-1$
			"-Xaot",  //$NON-NLS-1$
			"-Xnoaot",  //$NON-NLS-1$
			"-Xscdmx",  //$NON-NLS-1$
			"-XCEEHDLR",  //$NON-NLS-1$
			"-Xlockword",  //$NON-NLS-1$
			"-Xdiagnosticscollector", //$NON-NLS-1$
			"-XXgc", //$NON-NLS-1$
			"-Xnuma", //$NON-NLS-1$
			"-Xconcurrentlevel0", //$NON-NLS-1$
			"-XXgc:numaCommon", //$NON-NLS-1$
			"-XX:+UseCompressedOops", //$NON-NLS-1$
			"-Xnocompressedrefs", //$NON-NLS-1$
			"-XXnosuballoc32bitmem", //$NON-NLS-1$
			"-Xscmaxaot",  //$NON-NLS-1$
			"-Xlimit",  //$NON-NLS-1$
			"-Xmt",  //$NON-NLS-1$
			"-XX:MaxPermSize",  //$NON-NLS-1$
			"-XX:ShareClassesEnableBCI", //$NON-NLS-1$
			"-Xtune", //$NON-NLS-1$
			"-XX:-EnableCPUMonitor", //$NON-NLS-1$
			"-XX:+EnableCPUMonitor", //$NON-NLS-1$
			"-XX:+EnsureHashed", //$NON-NLS-1$
			"-XX:-EnsureHashed", //$NON-NLS-1$
			"-XX:+LegacyXlogOption", //$NON-NLS-1$
			"-XX:-LegacyXlogOption", //$NON-NLS-1$
			"-XX:+OriginalJDK8HeapSizeCompatibilityMode", //$NON-NLS-1$
			"-XX:-OriginalJDK8HeapSizeCompatibilityMode", //$NON-NLS-1$
			"-Xcodecachetotal" }; //$NON-NLS-1$

	/**
	 * This set is shared by all instances and filled on first construction from the options array.
	 */
	private static final Set<String> legitimateOptions = new HashSet<String>();

	public UnsupportedOptionChecker() {
		// The lock on the shared array stops two constructors from filling the set at the same
		// time. Once the set is non-empty, it is never filled again.
		synchronized (options) {
			if (legitimateOptions.size() == 0) {
				for (String option : options) {
					legitimateOptions.add(option);
				}
			}
		}
	}

	@Override
	public Status checkOptions(Collection<String> tokenizedOptions, StructuredStringDataBuilder data) {
		Status status = Status.HEALTHY;
		for (String option : tokenizedOptions) {
			if (option.startsWith("-X")) {  //$NON-NLS-1$
				// Splitting at ':', '=' or the first digit reduces an option to its base name. For
				// example, "-Xmx512m" gives "-Xmx" and "-Xdump:heap" gives "-Xdump".
				String[] parts = option.split("[:=0-9]"); //$NON-NLS-1$
				
				if (!(legitimateOptions.contains(option) || legitimateOptions.contains(parts[0]))) {
					// Options starting with "-XX" or "-Xrun" go to the else branch. Among the
					// rest, "-Xjcl..." and the exact option "-Xj9" are accepted without a warning.
					if (!(parts[0].equals("-XX") || option.startsWith(XRUN))) { //$NON-NLS-1$
						if (!((option.startsWith(XJCL)) || (XJ9.equals(option)))) {
							String warning = MessageFormat.format(Messages.getString("NonStandardOptionChecker.non.supported.option"), option); //$NON-NLS-1$
							data.addWarning(warning);
							status = Status.WARNING;
						}
					} else {
						// An -XX or -Xrun option with nothing after the base name is never warned
						// about. Otherwise it passes if "-XX:name" or either part is known. For
						// example, "-XX:MaxPermSize=256m" matches "-XX:MaxPermSize".
						if (parts.length > 1) {
							if (!((parts[0].equals("-XX") && (legitimateOptions.contains(parts[0] + ":" + parts[1])))) && //$NON-NLS-1$
									!(legitimateOptions.contains(parts[0]) || legitimateOptions.contains(parts[1]))) {
								String warning = MessageFormat.format(Messages.getString("NonStandardOptionChecker.non.supported.option"), option); //$NON-NLS-1$
								data.addWarning(warning);
								status = Status.WARNING;
							}
						}
					}
				}
				
				// -Xoss gets a deprecation warning even though it is in the known list. The text
				// after the prefix is shown as the size.
				if (option.startsWith(XOSS)) {
					String size = option.substring(XOSS.length());
					data.addWarning(MessageFormat.format(Messages.getString("NonStandardOptionChecker.xoss.deprecated"), size)); //$NON-NLS-1$
					status = Status.WARNING;
				}
			}
		}
		return status;
	}
}
