/*
 * Judges whether the monitored JVM is set up to produce dumps, from its core-file ulimit and then
 * its command line options. Each check that finds a problem adds a problem message to the builder
 * and lifts the status to WARNING. Null environment data returns HEALTHY with nothing added.
 */
package com.ibm.java.diagnostics.healthcenter.environment.postprocessor.analysis;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.Status;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.StringDataImpl;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.environment.UlimitCheck;
import com.ibm.java.diagnostics.healthcenter.environment.EnvironmentData;
import com.ibm.java.diagnostics.healthcenter.environment.labels.EnvironmentLabels;

import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DumpabilityChecker {
	
	private static final Logger TRACE = LogFactory.getTrace(DumpabilityChecker.class);
	private static final Status STATUS = Status.WARNING;
	
	public Status checkOptions(EnvironmentData environmentData, StructuredStringDataBuilder data) {
		Status status = Status.HEALTHY;
		
		if (environmentData != null){
			// check ulimit
			status = checkUlimit(environmentData, data, status);
			List<String> options = environmentData.getCommandLineOptions(); 
			if (options != null) {
				// The trace logger is passed so the option checker's fine-level listing of the
				// options goes to this class's trace.
				CommandLineDumpOptionChecker optionChecker = new CommandLineDumpOptionChecker(TRACE, options);
				Level level = optionChecker.getReportPriority();
				// getReportPriority returns null or WARNING; only values above INFO count, so null
				// adds no message.
				if (level != null && level.intValue() > Level.INFO.intValue()) {
					status = STATUS;
					data.addProblem(optionChecker.getReport());
				}
			}
		}
		return status;
	}
	
	private Status checkUlimit(Data environmentData, StructuredStringDataBuilder data, Status status){
		Data ulimitCoreData = environmentData.getData(EnvironmentLabels.ULIMIT_CORE_LABEL);
		// The instanceof test also skips absent data, since null is never an instance; an empty
		// value is skipped below as well.
		if (ulimitCoreData instanceof StringDataImpl){
			StringDataImpl ulimitCoreStringData = (StringDataImpl) ulimitCoreData;
			String ulimitCore = ulimitCoreStringData.getValue();
			if (ulimitCore != null && ulimitCore.length() > 0) {
				UlimitCheck ulimitChecker = new UlimitCheck(ulimitCore);
				Level level = ulimitChecker.getUlimitReportPriority();
				// When the limit is not judged above INFO, the status passed in is returned
				// unchanged.
				if (level != null && level.intValue() > Level.INFO.intValue()) {
					status = STATUS;	
					String comment = MessageFormat.format(Messages.getString("DumpabilityChecker.ulimit.set"), ulimitCore);
					data.addProblem(comment);
				}
			}
		}		
		
		return status;				
	}	
}
