/*
 * Scans a collection of JVM command line options for settings that reset dump options, reduce
 * signal handling, turn off particular dump types, or pass noCoreMmap to -Xshareclasses. It turns
 * what it finds into a priority and a localised report. Both public methods first run the same
 * scan, which fills fields that later calls reuse. The sets drop duplicates and the flags only
 * ever turn on, so calling getReportPriority and then getReport on one instance reports the same
 * findings twice over without duplicating entries.
 */
package com.ibm.java.diagnostics.healthcenter.environment.postprocessor.analysis;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Checks problematic command line options
 *
 */
public class CommandLineDumpOptionChecker {

	/**
	 * Receives the fine-level line that lists every option scanned.
	 */
	private final Logger logger;
	private final Collection<String> commandLineOptions;
	/**
	 * Created lazily, so null means no option of that kind has been found; the report code checks
	 * for null before iterating.
	 */
	private Set<String> dumpTypesDisabledOptions;
	private Set<String> reducedSignalOptions;
	private boolean noCoreMmapIsPresent = false;
	private boolean dumpOptionsReset = false;

    private static final String OPTION_WHICH_RESETS_DUMP_OPTIONS = "-Xdump:none";
    private static final String[] OPTIONS_WHICH_REDUCE_SIGNALS = 
    		new String[] {"-Xrs", "-Xnosigcatch", "-Xnosigchain"};
    
	public CommandLineDumpOptionChecker(Logger logger, Collection<String> commands){
		this.logger = logger;
		this.commandLineOptions = commands;
	}

	/**
	 * @return the priority of this report - null for information only (nothing to report)
	 */
    public Level getReportPriority(){
    	Level level = null; 
    	populateProblematicOptions();

    	// Every problem found maps to WARNING, so the order of the branches does not change the
    	// result; with no problem the method returns null.
    	if (dumpOptionsReset) {
    		level = Level.WARNING;
    	} else if (reducedSignalOptions != null && reducedSignalOptions.size() > 0) {
    		level = Level.WARNING;
    	} else if (dumpTypesDisabledOptions != null && dumpTypesDisabledOptions.size() > 0) {
    		level = Level.WARNING;
    	} else if (noCoreMmapIsPresent) {
    		level = Level.WARNING;
    	} 
    	return level;
    }
    
    private void populateProblematicOptions() {
    	StringBuffer optionsSB = new StringBuffer();
    	for (String option : commandLineOptions) {
    		optionsSB.append(option + " ");
    	}
		logger.fine("checking command line options: " + optionsSB.toString());

		// Only an exact match counts here; variants such as -Xdump:java:none are caught in the
		// -Xdump loop below.
		if (commandLineOptions.contains(OPTION_WHICH_RESETS_DUMP_OPTIONS)) {
			dumpOptionsReset = true;
		}
		
		for (String option : OPTIONS_WHICH_REDUCE_SIGNALS) { 
			if (commandLineOptions.contains(option)) {
				if (reducedSignalOptions == null) {
					reducedSignalOptions = new HashSet<String>();
				}
				reducedSignalOptions.add(option);
			}
		}

		for (String option : commandLineOptions) {
			if (option.startsWith("-Xdump")) {
				// An -Xdump option containing "none" anywhere, other than the exact reset option,
				// is taken as turning a dump type off, e.g. -Xdump:system:none.
				if (option.contains("none") && !option.equals(OPTION_WHICH_RESETS_DUMP_OPTIONS)) { 
					initialiseDisabledDumpTypeOptions(); 
					dumpTypesDisabledOptions.add(option);
				} 
				// An option naming CEEDUMP is recorded unless it also names IEATDUMP; an option
				// matching both rules is stored once because the set drops the duplicate.
				if (option.contains("CEEDUMP") && !option.contains("IEATDUMP")) {
					initialiseDisabledDumpTypeOptions();
					dumpTypesDisabledOptions.add(option);
				}
			} else if ("-Xdisablejavadump".equals(option)) {
				initialiseDisabledDumpTypeOptions();
				dumpTypesDisabledOptions.add(option);
			}
		}
		
		for (String option : commandLineOptions) {
			if (option.startsWith("-Xshareclasses")) {
				if (option.contains("noCoreMmap")) {
					noCoreMmapIsPresent = true;
				}
			}
		}
    }

	private void initialiseDisabledDumpTypeOptions() {
		if (dumpTypesDisabledOptions == null) {
			dumpTypesDisabledOptions = new HashSet<String>();
		}
	}

    public String getReport(){
    	populateProblematicOptions();
    	StringBuffer report = new StringBuffer();
    	if (dumpOptionsReset) {
    		String template = Messages.getString("CommandLineDumpOptionChecker.dump.options.reset");
    		report.append(MessageFormat.format(template, OPTION_WHICH_RESETS_DUMP_OPTIONS));
    	}
    	if (reducedSignalOptions != null) {
    		for (String option : reducedSignalOptions) {
    			String template = Messages.getString("CommandLineDumpOptionChecker.dump.signals");
    			report.append(MessageFormat.format(template, option));
    		}
    	}
    	if (dumpTypesDisabledOptions != null) {
    		for (String option : dumpTypesDisabledOptions) {
    			String template = Messages.getString("CommandLineDumpOptionChecker.dump.types.turned.off"); 
    			report.append(MessageFormat.format(template, option));
    		}
    	}
    	if (noCoreMmapIsPresent) {
    		// os.name is read from the JVM running this code, so the noCoreMmap text is only added
    		// on AIX; elsewhere the flag still makes getReportPriority return WARNING but adds no
    		// report text.
    		String osName = System.getProperty("os.name");
    		if (osName.contains("AIX")){
    			report.append(Messages.getString("CommandLineDumpOptionChecker.noCoreMmap.warning"));
    		}
		}
    	
    	// An empty report, including the non-AIX noCoreMmap case, is replaced by the all-fine
    	// message.
    	if (report.length() == 0) {
    		report.append(Messages.getString("CommandLineDumpOptionChecker.all.fine"));
    	}
    	return report.toString();
    }
}
