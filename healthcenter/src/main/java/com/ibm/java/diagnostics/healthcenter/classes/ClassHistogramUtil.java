/*
 * Checks the monitoring agent's version and asks class-histogram sources for fresh data.
 * agentLevelGood must run before triggerDataCollection, because it is the only code that sets the
 * static newAgent flag. That flag chooses between a request on a RequestableSource and an
 * immediate JMX refresh. Once set, the flag stays true for the life of the class.
 */
package com.ibm.java.diagnostics.healthcenter.classes;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.StringData;
import com.ibm.java.diagnostics.healthcenter.environment.labels.EnvironmentLabels;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.data.JVMDataImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.source.JmxSourceImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.sources.RequestableSource;
import com.ibm.java.diagnostics.healthcenter.sources.Source;

import java.util.Collection;

public class ClassHistogramUtil {
	private static final int goodAgentDate = 20120910;
	private static final int newAgentMajorVersion = 3;
	private static boolean newAgent = false;
	
	public static void triggerDataCollection(Marshaller marshaller) {
		Collection<Source> sources = marshaller.getSources();
		for (Source source : sources) {
			String name = source.getName().toLowerCase();
			/* Trigger refresh of JMX identified source */
			if (name.startsWith("classhistogram")&& !name.endsWith("configuration")){
				if (newAgent) {
					if (source instanceof RequestableSource) {
						((RequestableSource)source).request(new String[] {"classhistogram"});
					}
				} else {
					((JmxSourceImpl) source).triggerImmediateRefresh();
				}
			}
		}
	}

	public static boolean agentLevelGood(Data data) {
        // check the agent jar version
		Data environmentData = ((JVMDataImpl) data).getEnvironmentData();
		if (environmentData!=null){
			StringData str = (StringData) environmentData.getData(EnvironmentLabels.AGENT_JAR_VERSION);
			if (str!=null){
				String Version = str.getValue();
				// parse the version
				String major = Version.substring(0,1);
				if (Integer.parseInt(major)>=newAgentMajorVersion) {
					newAgent = true;
				}
				String date = Version.substring(Version.lastIndexOf(".")+1);
				int dateInt = 0;
				try {
					dateInt = Integer.parseInt(date);
				} catch (NumberFormatException e) {
					// A non-numeric last segment reports the agent as not good, though newAgent
					// may already have been set above.
					return false;
				}
				if (dateInt>=goodAgentDate)
					return true;
		    }
	    }
		return false;
	}
}
