package com.ibm.java.diagnostics.healthcenter.environment.postprocessor.analysis;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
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

public class AnalysingEnvironmentPostprocessor extends PostProcessorBase implements PostProcessor {
    private static final String COLON = ":";
    private static final String SEMICOLON = ";";
    private static final String VERSION_STRING_DELIMETER_REGEX = "\\.";
	private static final String GOOD_CONFIGURATION = Messages.getString("AnalysingEnvironmentPostprocessor.0"); //$NON-NLS-1$
	
	
	private static final Logger TRACE = LogFactory.getTrace(AnalysingEnvironmentPostprocessor.class);
	
	private final String className = this.getClass().getName();

	public static final String RECOMMENDATION_LABEL = Messages.getString("AnalysingEnvironmentPostprocessor.2"); //$NON-NLS-1$
	
	private final DumpabilityChecker dumpabilityChecker = new DumpabilityChecker();
	private final UnsupportedOptionChecker unsupportedOptionChecker = new UnsupportedOptionChecker();
	private final OptionChecker debugOptionChecker = new DebugOptionChecker();
	
	private UnwiseOptionChecker unwiseOptionChecker = null;
	
	// Default path separator to posix, and set it during post process
	// to either posix or windows as appropriate.
	private String pathSeparator = COLON;
	

	@Override
	public void postprocess(DataBuilder data, OutputProperties properties) {
		TRACE.entering(className, "postprocess"); //$NON-NLS-1$
		
		Data environmentData = data.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);
		
		if (environmentData instanceof EnvironmentDataImpl) {
			addEnvironmentSummaryData((EnvironmentDataImpl) environmentData, data);
		}
		TRACE.exiting(className, "postprocess"); //$NON-NLS-1$
	}

	/**
	 * Should be run after everything else in the data model is added to the DataBuilder
	 */
	public void addEnvironmentSummaryData(EnvironmentDataImpl data, DataBuilder topData) {
		
		
		// The value is cleared first so that running this again does not pile up old
		// recommendations.
		data.clearValue();
		
		StructuredStringDataBuilder recommendations = new StructuredStringDataImpl(RECOMMENDATION_LABEL);
		

		
		// The agent version check runs even when system properties are missing. The remaining
		// checks all need them.
		checkForBacklevelAgentVersion(recommendations, data);
		
		Data thing = data.getData(EnvironmentLabels.SYSTEM_PROPERTIES);
		if (thing instanceof TableData) {
			TableData sysProps = (TableData) thing;
			Collection<String> commandLine = data.getCommandLineOptions();
			
			// Without command-line options, all of the option checkers are skipped, including the
			// dumpability check.
			if (commandLine != null) {
				unsupportedOptionChecker.checkOptions(commandLine, recommendations);
				debugOptionChecker.checkOptions(commandLine, recommendations);
				getUnwiseOptionChecker(sysProps).checkOptions(commandLine, recommendations);
				dumpabilityChecker.checkOptions(data, recommendations);
			}
			
			TableDataRow fullVersionRow = sysProps.get("java.fullversion");  //$NON-NLS-1$
			checkForNonProductionVersions(recommendations, fullVersionRow,data);
			
			checkUlimitAgainstReceivedData(recommendations, topData, data, fullVersionRow);
			
			
			data.addData(recommendations);
			// The good-configuration entry is added only when no other recommendation was raised.
			// It goes in after the builder is attached to the data.
			if (hasNoRecommendation(recommendations)) {
				recommendations.addGoodThing(GOOD_CONFIGURATION);
			}
			
			setHighLevelMessage(data, recommendations);
		} 
		
	}

	private void checkForNonProductionVersions(
			StructuredStringDataBuilder recommendations,
			TableDataRow fullVersionRow, DataBuilder data) {
		if (isNonProductionVersion(fullVersionRow, data)) {
			recommendations.addWarning(Messages.getString("AnalysingEnvironmentPostprocessor.not.recommended.for.production")); //$NON-NLS-1$
		}
	}


	private void checkForBacklevelAgentVersion(
			StructuredStringDataBuilder recommendations, EnvironmentDataImpl data) {
		// An empty version string skips the check entirely. The unknown-version placeholder is not
		// empty, so it still gets compared.
		if(!"".equalsIgnoreCase(data.getAgentVersion())) { //$NON-NLS-1$
			String latestAgentVersion = "3.0.6.20160923"; //$NON-NLS-1$
			if(isAgentVersionLessThanLatestPublishedAgent(data.getAgentVersion(), latestAgentVersion)) {
				recommendations.addWarning(MessageFormat.format(Messages.getString("AnalysingEnvironmentPostprocessor.old.agent"), latestAgentVersion)); //$NON-NLS-1$
			}
		}
	}

	private boolean isAgentVersionLessThanLatestPublishedAgent(
			String agentVersionString, String latestPublishedAgentVersion) {
		
		// This method accepts version strings that look like this:"1.0.0.200757223"
		// The latest successfully deployed agent snapshot and when it was built is also passed in.
		// If the agent version passed in is lower than that the return value should be true
		if( agentVersionString == null){
			return true; //if the agent header returns null for the Agent-Version
		}
		
		if( latestPublishedAgentVersion == null) {
			return false; //if for some weird reason a null was passed in for the last released agent...
		}
	    String[] stAgent = agentVersionString.split(VERSION_STRING_DELIMETER_REGEX); 
	    // Fewer than four dot-separated parts, for example "1.0.0", counts as old.
	    if (stAgent.length < 4) {
	    	return true; //if only major, minor and this regex didn't work properly then assume agent version is old
	    }
	    
	    
	    String[] stClient = latestPublishedAgentVersion.split(VERSION_STRING_DELIMETER_REGEX);
	    if (stClient.length < 4) {
	    	return false; //if this regex didn't work properly then assume that agent version passed in is not old
	    }
	    
	    
	    int i;
		// Parts are compared one at a time as integers, from the left. For example, 3.0.5.20170101
		// is older than 3.0.6.20160923 because 5 < 6 is decided first. Equal versions are not
		// older.
		for (i = 0; i < 4; i++) {
			int agentNum;
			try {
		        agentNum = Integer.parseInt(stAgent[i]);
		    } catch (NumberFormatException e) {
		        return true; //any un-representable item (or Integer.MAX+1) is interpreted as an old agent
		    }
		    
		    int clientNum;
		    try {
		        clientNum = Integer.parseInt(stClient[i]);
		    } catch (NumberFormatException e) {
		        return false; //an unparseable latest version is treated as not newer than the agent
		    }
		    
		    if (clientNum > agentNum) {
		        return true;
		    }
		    if (clientNum < agentNum) {
		        return false;
		    }
		}
			  
		return false;
	}

	private boolean isNonProductionVersion(TableDataRow fullVersionRow,
			DataBuilder data) {
		boolean rc = false;
		if (fullVersionRow != null && fullVersionRow.getRowData().length == 2) {
			String fullVersion = (String) fullVersionRow.getRowData()[1];
			
			VMLevelChecker checker = new VMLevelChecker(fullVersion);
			
			// This cast assumes the root data is always a JVMDataImpl. Any other root type throws
			// ClassCastException.
			JVMDataImpl rootData = (JVMDataImpl)data.findRootData();
			
	            
	            // The criteria are yyyymmdd-style build levels. A VM counts as non-production if
	            // it is older than the threshold for its Java version or its realtime kind.
	            if ((checker.getJavaVersion() == 5 && checker.isVMOlderThan(VMLevelChecker.JAVA5_SR10VM)) ||
	            		(checker.getJavaVersion() == 6 && checker.isVMOlderThan(VMLevelChecker.JAVA6_SR5VM)) ||
	            		(checker.isVMSoftRealtime() && checker.isVMOlderThan(VMLevelChecker.SOFT_REALTIME_DATE)) ||
	            		(checker.isVMRealtime() && checker.isVMOlderThan(VMLevelChecker.REALTIME_DATE)) ||
	            		(rootData.isSoftRealtimeVM() && checker.isVMOlderThan(VMLevelChecker.SOFT_REALTIME_DATE)) ||
	            		(rootData.isRealtimeVM() && checker.isVMOlderThan(VMLevelChecker.REALTIME_DATE))) {
	            	rc =  true;
	            }
		}
		return rc;
	}
	
	/*
	 * The point of this method is to see if the ulimit data we have sent could exceed that value
	 * if the ulimit file is "unlimited" then we see no reason to raise this recommendation.
	 * 
	 * If this is not the case, then we raise a recommendation if the ulimit is nearly exceeded (the difference
	 * is less than 1/10th of the ulimit).
	 * 
	 */
	private void checkUlimitAgainstReceivedData(StructuredStringDataBuilder recommendations,
			DataBuilder data, EnvironmentDataImpl environmentData, TableDataRow fullVersionRow) {
		
		// The ulimit check runs only when the VM is a non-production version.
		if(isNonProductionVersion(fullVersionRow, data)) {
			String ulimitFile = null;
			Data ulimitFileData = environmentData.getData(EnvironmentLabels.ULIMIT_FILE_LABEL);
			if(ulimitFileData instanceof StringDataImpl) {
				StringDataImpl ulimitFileStringData = (StringDataImpl)ulimitFileData;
				ulimitFile = ulimitFileStringData.getValue();
				if(ulimitFile != null && ulimitFile.length() > 0) {
					if(!ulimitFile.startsWith("unlimited")) { //$NON-NLS-1$
						// This throws NumberFormatException if the file limit is neither
						// "unlimited" nor a plain number.
						Long uLimitInBytes = new Long(ulimitFile);
						

											
						Data cData = data.getTopLevelData(JVMLabels.CONNECTION);
						ConnectionData connectionData = null;
						if(cData instanceof ConnectionData){
							connectionData = (ConnectionData)cData;
							// The problem is raised when less than a tenth of the limit is left.
							// For example, with a limit of 1000 bytes and 950 received, 50 < 100,
							// so it is raised.
							if(uLimitInBytes - connectionData.getAmountOfDataReceived() < uLimitInBytes/10) {
								recommendations.addProblem(MessageFormat.format(Messages.getString("AnalysingEnvironmentPostprocessor.exceed.ulimit"),ulimitFile));
							}
						}
					}
				}
			}
		}
		
	}

	private UnwiseOptionChecker getUnwiseOptionChecker(TableData sysProps) {
		// The checker is built once, from the first system properties seen. Later calls reuse the
		// same path separator even if the properties differ.
		synchronized (this) {
			if (unwiseOptionChecker == null) {
				if (sysProps != null) {
					TableDataRow pathSep = sysProps.get("path.separator"); //$NON-NLS-1$
					if (pathSep != null) {
						Object[] pathSepRowObjects = pathSep.getRowData();
						if (pathSepRowObjects.length == 2) {
							String newPathSep = ((String)pathSepRowObjects[1]).trim();
							if (newPathSep.contentEquals(SEMICOLON) ||
									newPathSep.contentEquals(COLON)) {
								// Only ";" or ":" is accepted. Any other value is traced and the
								// previous separator is kept.
								pathSeparator = newPathSep;
							} else {
								TRACE.warning(MessageFormat.format(Messages.getString("AnalysingEnvironmentPostprocessor.3"), newPathSep)); //$NON-NLS-1$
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
