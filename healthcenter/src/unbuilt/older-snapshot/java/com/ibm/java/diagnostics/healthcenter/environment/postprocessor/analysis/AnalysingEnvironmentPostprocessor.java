/*
 * Builds a list of configuration recommendations for the monitored JVM and attaches it to the
 * environment node of the data model. postprocess finds that node and calls
 * addEnvironmentSummaryData, which clears its old value, warns on an old agent, and, when the
 * system properties form a table, runs the option checkers over the command-line options, checks
 * for non-production JVM levels and the open-file limit, then attaches the list. A
 * good-configuration note is added when nothing else was reported, and the node's summary message
 * is set from the list. The unwise-option checker is built lazily from the path.separator property
 * and kept for later runs.
 */
package com.ibm.java.diagnostics.healthcenter.environment.postprocessor.analysis;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TableData;
import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;
import com.ibm.java.diagnostics.common.datamodel.impl.data.StringDataImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.StructuredStringDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionData;
import com.ibm.java.diagnostics.healthcenter.environment.data.EnvironmentDataImpl;
import com.ibm.java.diagnostics.healthcenter.environment.labels.EnvironmentLabels;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.data.JVMDataImpl;
import com.ibm.java.diagnostics.healthcenter.postprocessor.PostProcessorBase;
import com.ibm.java.diagnostics.healthcenter.postprocessor.VMLevelChecker;

import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Logger;

public class AnalysingEnvironmentPostprocessor extends PostProcessorBase implements PostProcessor {
	private static final String COLON = ":";
	private static final String SEMICOLON = ";";
	private static final String VERSION_STRING_DELIMETER_REGEX = "\\.";
	private static final String GOOD_CONFIGURATION = Messages.getString("AnalysingEnvironmentPostprocessor.0"); //$NON-NLS-1$
	
	private static final Logger TRACE = LogFactory.getTrace(AnalysingEnvironmentPostprocessor.class);
	
	/**
	 * Taken from the runtime class, so trace entries name a subclass when one is used.
	 */
	private final String className = getClass().getName();
	
	public static final String RECOMMENDATION_LABEL= Messages.getString("AnalysingEnvironmentPostprocessor.2"); //$NON-NLS-1$

	private final DumpabilityChecker dumpabilityChecker = new DumpabilityChecker();
	private final UnsupportedOptionChecker unsupportedOptionChecker = new UnsupportedOptionChecker();

	private final OptionChecker debugOptionChecker = new DebugOptionChecker();
	/**
	 * Built on first use by getUnwiseOptionChecker, because it needs the path separator from the
	 * monitored JVM's system properties.
	 */
	private UnwiseOptionChecker unwiseOptionChecker = null;

	/**
	 * Stays a colon unless path.separator in the system properties is a semicolon or colon; read
	 * only when the unwise-option checker is first built.
	 */
	private String pathSeparator = COLON;
	
	@Override
	public void postprocess(DataBuilder dataBuilder, OutputProperties outputProperties) {
		TRACE.entering(className, "postprocess"); //$NON-NLS-1$
		
		DataBuilder dataByLabel = dataBuilder.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);
		 
		// Any other kind of node under the environment label is left untouched.
		if (dataByLabel instanceof EnvironmentDataImpl) {
			EnvironmentDataImpl environmentData = (EnvironmentDataImpl) dataByLabel;
			addEnvironmentSummaryData(environmentData, dataBuilder);
		}

		TRACE.exiting(className, "postprocess"); //$NON-NLS-1$
	}


	public void addEnvironmentSummaryData(EnvironmentDataImpl environmentData, DataBuilder dataBuilder) {
		// Make sure to start anew
		environmentData.clearValue();
		StructuredStringDataBuilder recommendations = new StructuredStringDataImpl(RECOMMENDATION_LABEL);
		
		checkForBacklevelAgentVersion(recommendations, environmentData.getAgentVersion());

		// Without a system-properties table no option or version checks run, and the
		// recommendations, including any agent warning from above, are not attached to the node.
		DataBuilder propertiesData = environmentData.getData(EnvironmentLabels.SYSTEM_PROPERTIES );
			
		if (propertiesData instanceof TableData) {

			TableData systemPropertiesTableData = (TableData) propertiesData;

			List<String> cmdLineOptions = environmentData.getCommandLineOptions();
			// All four checkers write into the same recommendations list; the Status each returns
			// is not used here.
			if (cmdLineOptions != null) {
				unsupportedOptionChecker.checkOptions(cmdLineOptions, recommendations);
				debugOptionChecker.checkOptions(cmdLineOptions, recommendations);
				getUnwiseOptionChecker(systemPropertiesTableData).checkOptions(cmdLineOptions, recommendations);
				dumpabilityChecker.checkOptions(environmentData, recommendations);
			}

			// Looked up once and shared by the version check and the file-limit check.
			TableDataRow versionRow = systemPropertiesTableData.get("java.fullversion"); //$NON-NLS-1$
			checkForNonProductionVersions(recommendations, versionRow, environmentData);
			checkUlimitAgainstReceivedData(recommendations, dataBuilder, environmentData, versionRow);
			environmentData.addData(recommendations);

			if (hasNoRecommendation(recommendations)) {
				recommendations.addGoodThing(GOOD_CONFIGURATION);
			}

			setHighLevelMessage(environmentData, recommendations);
		}
	}


	private void checkForNonProductionVersions(StructuredStringDataBuilder recommendations, TableDataRow versionRow, DataBuilder dataBuilder) {
		if (isNonProductionVersion(versionRow, dataBuilder)) {
			recommendations.addWarning(Messages.getString("AnalysingEnvironmentPostprocessor.not.recommended.for.production")); //$NON-NLS-1$
		}
	}


	private void checkForBacklevelAgentVersion(StructuredStringDataBuilder recommendations, String agentVersion) {
		// The minimum desired agent version
		String minimumAgentVersion = "2.2.1.20140327"; //$NON-NLS-1$
		// Example: agent 2.2.0.201400129 against this minimum first differs in the third part, 0
		// against 1, so the agent counts as older and a warning is added; a null agent version
		// also warns.
		if (isAgentVersionLessThanClient(agentVersion, minimumAgentVersion)) {
			recommendations.addWarning(MessageFormat.format(Messages.getString("AnalysingEnvironmentPostprocessor.old.agent"), minimumAgentVersion)); //$NON-NLS-1$
		}
	}


	/**
	 * Compare two version strings to determine whether the first is less than the second
	 */
	private boolean isAgentVersionLessThanClient(String agentVersion, String clientVersion) {
		if (agentVersion == null) {
			return true;
		}

		if (clientVersion == null) {
			return false;
		}

		/*
		 * Agent version string will be, for example, 2.2.0.201400129
		 * but NB! The 4th part may not be present.
		 * Also the versions might be non-numeric, potentially those reserved for development builds.
		 */
		String[] agentVersionParts = agentVersion.split(VERSION_STRING_DELIMETER_REGEX);
		// A version such as 2.2.1, with only three parts, is treated as older than the minimum and
		// so warns.
		if (agentVersionParts.length < 4) {
			return true;   // Defensively assume a problem
		}

		String[] clientVersionParts = clientVersion.split(VERSION_STRING_DELIMETER_REGEX);
		if (clientVersionParts.length < 4) {
			return false;   // Assume a development build
		}

		// Only the first four parts are compared, from left to right
		for (int i = 0 ; i < 4 ; i++) {
			int agentValue = 0;
			try {
				agentValue = Integer.parseInt(agentVersionParts[i]);
			} catch (NumberFormatException e) {
				return true;  // This must be a development build
			}
			int clientValue = 0;
			try {
				clientValue = Integer.parseInt(clientVersionParts[i]);
			} catch (NumberFormatException e) {
				return false;
			}

			if (clientValue > agentValue) {
				return true;
			} else if (clientValue < agentValue) {
				return false;
			}
		}

		// If they're the same then we're all good to go as-is...
		return false;
	}


	private boolean isNonProductionVersion(TableDataRow versionRow, DataBuilder dataBuilder) {
		// Needs a two-cell row whose second cell is the version string; the root of the builder
		// must be a JVMDataImpl for the cast below.
		if (versionRow != null && versionRow.getRowData().length == 2) {
			String value = (String) versionRow.getRowData()[1];
			VMLevelChecker vmLevelChecker = new VMLevelChecker(value);
			JVMDataImpl jvmData= (JVMDataImpl) dataBuilder.findRootData();
			// True when the JVM level is older than the cutoff for its Java version or its
			// realtime kind, the realtime kind taken from either the version string or the root
			// JVM data.
			if ( 
				(  (vmLevelChecker.getJavaVersion() == 5) && 
						(vmLevelChecker.isVMOlderThan(20090430))) ||
				(  (vmLevelChecker.getJavaVersion() == 6) && 
						(vmLevelChecker.isVMOlderThan(20090330))) ||
				(  (vmLevelChecker.isVMSoftRealtime()) && 
						(vmLevelChecker.isVMOlderThan(20090901))) ||
				(  (vmLevelChecker.isVMRealtime()) && 
						(vmLevelChecker.isVMOlderThan(20100331))) ||
				( (jvmData.isSoftRealtimeVM()) &&
						(vmLevelChecker.isVMOlderThan(20090901))) ||
				( (jvmData.isRealtimeVM()) &&
						(vmLevelChecker.isVMOlderThan(20100331))))
				 { 
				return true;
			}
		}
		return false;
	}


	private void checkUlimitAgainstReceivedData(StructuredStringDataBuilder recommendations, DataBuilder dataBuilder,
			EnvironmentDataImpl environmentData, TableDataRow versionRow) {
		// The file-limit check runs only for JVM levels that isNonProductionVersion flags.
		if (isNonProductionVersion(versionRow, dataBuilder)) {
			Long amoundOfData = null;
			DataBuilder data = environmentData.getData(EnvironmentLabels.ULIMIT_FILE_LABEL);
			if (data instanceof StringDataImpl) {
				String maxfile = ((StringDataImpl)data).getValue();
				// A missing or empty limit, or one starting with unlimited, skips the check; any
				// other value must parse as a Long.
				if (maxfile != null && maxfile.length() > 0) {
					if (maxfile.startsWith("unlimited")) { //$NON-NLS-1$
						return;
					}
					// A value that is not a number throws a NumberFormatException here
					Long maxfileValue = new Long(maxfile);
					DataBuilder dataBuilder2 = dataBuilder.getTopLevelData(JVMLabels.CONNECTION);
					if (dataBuilder2 instanceof ConnectionData) {
						ConnectionData connectionData = (ConnectionData) dataBuilder2;
						amoundOfData = new Long(connectionData.getAmountOfDataReceived());
						// Flags when the remaining headroom is under a tenth of the limit, by
						// integer division: with a limit of 1000 and 950 received, 50 is below
						// 100, so a problem is added.
						if (maxfileValue - amoundOfData < maxfileValue/10) {
							recommendations.addProblem(MessageFormat.format(Messages.getString("AnalysingEnvironmentPostprocessor.exceed.ulimit"), maxfile)); //$NON-NLS-1$
						}
					}
				}
			}
		}

	}

	
	private UnwiseOptionChecker getUnwiseOptionChecker(TableData systemPropertiesTableData) {

		// Locked on this instance so concurrent calls build at most one checker; once built, later
		// calls return it even when given a different properties table.
		synchronized(this) {
			if (unwiseOptionChecker == null) {

				if (systemPropertiesTableData != null) {
					TableDataRow separatorRow = systemPropertiesTableData.get("path.separator"); //$NON-NLS-1$

					if (separatorRow != null) {
						Object[] rowData = separatorRow.getRowData();
						if (rowData.length == 2) {
							// Trimmed so surrounding whitespace does not stop a match; any value
							// other than a semicolon or colon is logged and the default kept.
							String separator = ((String) rowData[1]).trim();
							if (separator.contentEquals(SEMICOLON) || separator.contentEquals(COLON)) {
								pathSeparator = separator;
							} else {
								TRACE.warning(MessageFormat.format(Messages.getString("AnalysingEnvironmentPostprocessor.3"), separator)); //$NON-NLS-1$
							}
						}
					}
				}
				unwiseOptionChecker = new UnwiseOptionChecker(pathSeparator);
			}

			return unwiseOptionChecker;			
		}
	}


}
