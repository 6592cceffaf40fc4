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
import java.util.Collection;
import java.util.logging.Logger;

/**
 * Builds the environment recommendations: agent level, command line option checks, dumpability,
 * non-production VM builds and file ulimit headroom.
 */
public class AnalysingEnvironmentPostprocessor extends PostProcessorBase
		implements PostProcessor {

	/**
	 * Path separator used on non-Windows platforms.
	 */
	private static final String COLON = ":";

	/**
	 * Path separator used on Windows platforms.
	 */
	private static final String SEMICOLON = ";";

	/**
	 * Regular expression for dividing up version strings.
	 */
	private static final String VERSION_STRING_DELIMETER_REGEX = "\\.";

	private static final String GOOD_CONFIGURATION = Messages.getString("AnalysingEnvironmentPostprocessor.0");
	
	private static final Logger TRACE = LogFactory
	.getTrace(AnalysingEnvironmentPostprocessor.class);

	private final String className = getClass().getName();
	
	public static final String RECOMMENDATION_LABEL = Messages
	.getString("AnalysingEnvironmentPostprocessor.2");
	
	private final DumpabilityChecker dumpabilityChecker = new DumpabilityChecker();
	private final UnsupportedOptionChecker unsupportedOptionChecker = new UnsupportedOptionChecker();
	private final OptionChecker debugOptionChecker = new DebugOptionChecker();
	/**
	 * Created lazily from the first system property table seen, since it needs the monitored VM's
	 * path separator.
	 */
	private UnwiseOptionChecker unwiseOptionChecker = null;

	private String pathSeparator = ":";

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor#postprocess(com.ibm.java.diagnostics.common.datamodel.data.DataBuilder, com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties)
	 */
	@Override
	public void postprocess(DataBuilder data, OutputProperties properties) {
		TRACE.entering(className, "postprocess");
		DataBuilder topData = data.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);
		if (topData instanceof EnvironmentDataImpl) {
			addEnvironmentSummaryData((EnvironmentDataImpl)topData, data);
		}
		TRACE.exiting(className, "postprocess");
	}

	
	public void addEnvironmentSummaryData(EnvironmentDataImpl data, DataBuilder topData){
	    // Cleared first so repeated postprocessing does not stack recommendations.
	    data.clearValue();
		StructuredStringDataBuilder recommendations = new StructuredStringDataImpl(RECOMMENDATION_LABEL);
		
		// Runs even without system properties, but its results are only added when the property
		// table exists.
		checkForBacklevelAgentVersion(recommendations, data);
		
		DataBuilder tableDataBuilder = data.getData(EnvironmentLabels.SYSTEM_PROPERTIES);
		if (tableDataBuilder instanceof TableData) {
			TableData sysProps = (TableData)tableDataBuilder;
			Collection<String> options = data.getCommandLineOptions();
			if (options != null) {
				unsupportedOptionChecker.checkOptions(options, recommendations);
				debugOptionChecker.checkOptions(options, recommendations);
				getUnwiseOptionChecker(sysProps).checkOptions(options, recommendations);
				dumpabilityChecker.checkOptions(data, recommendations);
			}
			TableDataRow fullVersionRow = sysProps.get("java.fullversion");

			checkForNonProductionVersions(recommendations, fullVersionRow, data);
			
			//Check that Ulimit is above recommended value
			checkUlimitAgainstReceivedData(recommendations, topData, data, fullVersionRow);

			// Attached before the good-thing check and high-level message, which read the same
			// builder.
			data.addData(recommendations);
			if (hasNoRecommendation(recommendations)) {
				recommendations.addGoodThing(GOOD_CONFIGURATION);
			}
			setHighLevelMessage(data, recommendations);
		}
	}

	private void checkForNonProductionVersions(
			StructuredStringDataBuilder recommendations,
			TableDataRow fullVersionRow, DataBuilder data) {
		
		if(isNonProductionVersion(fullVersionRow, data)){
			recommendations.addWarning(Messages.getString("AnalysingEnvironmentPostprocessor.not.recommended.for.production"));
		}
	}


	private void checkForBacklevelAgentVersion(StructuredStringDataBuilder recommendations,
			EnvironmentDataImpl data) {
		// An empty agent version skips the check; the placeholder for a missing version does not.
		if (!"".equalsIgnoreCase(data.getAgentVersion())) {
			// Version of the latest published agent.
			String clientVer = "3.0.6.20160923";
			if (isAgentVersionLessThanLatestPublishedAgent(data.getAgentVersion(), clientVer)) {
				recommendations.addWarning(MessageFormat.format(
                        Messages.getString("AnalysingEnvironmentPostprocessor.old.agent"),
                        clientVer));
			}
		}
	}
	
	/**
	 * Checks whether a version of the agent is too old and in need of updating.
	 * The check is based around the fact that the version strings are of the form: major.minor.service.qualifier 
	 * 
	 * For example a version is 2.0.1.20080605.  If the supplied agent version string does not have four
	 * numeric groups, it is treated as older than the latest published agent.
	 * 
	 * @param agentVersionString The string containing the version of the agent used during data collection.
	 * @param latestPublishedAgentVersion The version of the latest published agent.
	 * @return true if the agent is older than the latest available, and false otherwise.
	 */
	private boolean isAgentVersionLessThanLatestPublishedAgent(String agentVersionString, String latestPublishedAgentVersion) {
		if ( null == agentVersionString ) return true;
		if ( null == latestPublishedAgentVersion) return false;
		
		// Split on literal dots, e.g. "3.0.6.20160923" gives [3, 0, 6, 20160923], compared group
		// by group from the left.
		String stAgent[] = agentVersionString.split(VERSION_STRING_DELIMETER_REGEX);
		// Fewer than 4 groups in the agent version: treat it as out of date
		if ( stAgent.length < 4 ) { return true; }

		String stClient[] = latestPublishedAgentVersion.split(VERSION_STRING_DELIMETER_REGEX);
		// A malformed reference version never flags the agent as old.
		if ( stClient.length < 4 ) { return false; }

		for (int i = 0; i < 4; i++ ) {
			
			int agentVersionNum = 0;			
			try {
				agentVersionNum = Integer.parseInt(stAgent[i]);
			} catch (NumberFormatException e) {
				return true;
			}
	
			int clientVersionNum = 0;
			try {
				clientVersionNum = Integer.parseInt(stClient[i]);
			} catch (NumberFormatException e) {
				return false;
			}
			
			if ( clientVersionNum > agentVersionNum) return true;
			if ( clientVersionNum < agentVersionNum) return false;
		}
		
		// Versions are the same
		return false;
	}



	/**
	 * Needs a two-column java.fullversion row; the root data must be a JVMDataImpl or the cast
	 * throws.
	 */
	private boolean isNonProductionVersion(TableDataRow fullVersionRow, DataBuilder data) {
		if(null != fullVersionRow && fullVersionRow.getRowData().length == 2){
			String fullver = (String)fullVersionRow.getRowData()[1];
			VMLevelChecker chk = new VMLevelChecker(fullver);
			JVMDataImpl root = (JVMDataImpl) data.findRootData();
			// VM builds older than these dates are not recommended for production
			if((chk.getJavaVersion() == 5 && chk.isVMOlderThan(20090430)) ||
			   (chk.getJavaVersion() == 6 && chk.isVMOlderThan(20090330)) ||
			   (chk.isVMSoftRealtime() && chk.isVMOlderThan(20090901)) ||
			   (chk.isVMRealtime() && chk.isVMOlderThan(20100331)) ||
			   (root.isSoftRealtimeVM() && chk.isVMOlderThan(20090901)) || 
			   (root.isRealtimeVM() && chk.isVMOlderThan(20100331))){
				return true;
			}
		}
		return false;
	}

	private void checkUlimitAgainstReceivedData(
			StructuredStringDataBuilder recommendations,
			DataBuilder data,
			EnvironmentDataImpl environmentData, TableDataRow fullVersionRow) {
		// Only recommend upping ulimit on non-production versions.
		if(isNonProductionVersion(fullVersionRow, data)){
			
			DataBuilder ulimitData = null;
			String ulimitString = null;
			
			ulimitData = environmentData.getData(EnvironmentLabels.ULIMIT_FILE_LABEL);
			if (ulimitData instanceof StringDataImpl) {
				
				StringDataImpl stringData = (StringDataImpl)ulimitData;
				ulimitString = stringData.getValue();
				
				//Warn when the received data comes within 10% of the file ulimit
				if (ulimitString != null && ulimitString.length() > 0){ 
					// "unlimited" can never be exceeded, so no warning.
					if (ulimitString.startsWith("unlimited")){
						return;
					}
				
					// Non-numeric values other than "unlimited" throw NumberFormatException.
					Long ulimit = new Long(ulimitString);

					//Retrieve the data to work out how much data has been received
					ConnectionData connectionData = null;
					DataBuilder dataBuilder = data.getTopLevelData(JVMLabels.CONNECTION);
					if (dataBuilder instanceof ConnectionData) {
						connectionData = (ConnectionData) dataBuilder;
						// Warns once remaining headroom drops below a tenth, e.g. ulimit 1000 and
						// 950 received leaves 50, under 100.
						if ((ulimit - connectionData.getAmountOfDataReceived()) < (ulimit / 10)){
								recommendations.addProblem(MessageFormat.format(Messages.getString("AnalysingEnvironmentPostprocessor.exceed.ulimit"), ulimitString));
						}
					}
				}
			}
		}
	}


	private UnwiseOptionChecker getUnwiseOptionChecker(TableData sysProps) {
		// Synchronized so concurrent calls build only one checker.
		synchronized (this) {
			if (unwiseOptionChecker == null) {
				if (sysProps != null) {
					TableDataRow pathSep = sysProps.get("path.separator");
					if (pathSep != null) {
						Object[] os = pathSep.getRowData();
						if (os.length == 2) {
							String newPathSep = ((String)os[1]).trim();
							// Only ";" or ":" is accepted; anything else is traced and the ":"
							// default kept.
							if (newPathSep.contentEquals(SEMICOLON) || newPathSep.contentEquals(COLON)) {
								pathSeparator = newPathSep;
							} else {
								TRACE.warning(MessageFormat.format(Messages.getString("AnalysingEnvironmentPostprocessor.3"), newPathSep));
							}
						}
					}
				}
				// Built even without a usable table, so the separator stays fixed by the first
				// call.
				unwiseOptionChecker = new UnwiseOptionChecker(pathSeparator);
			}
			return unwiseOptionChecker;
		}
	}
}
