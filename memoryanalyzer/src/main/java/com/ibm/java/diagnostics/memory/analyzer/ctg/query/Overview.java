/*
 * Rebuilds a gateway's runtime picture from a heap snapshot inside Eclipse Memory Analyzer.
 * execute reads static fields of a version class and a start timestamp, builds the configuration
 * as INI-style text through getIniFile, and collects environment variables. It returns all three
 * as sections of one report. Each value is pulled from objects found by exact class name: string
 * contents come through getClassSpecificName and primitive fields through toString. getIniFile
 * appends sections in a fixed order, two small converters turn true/false text into the on/off or
 * Y/N spelling each section uses, and PropertyValue rows carry name/value pairs into both tables.
 */
package com.ibm.java.diagnostics.memory.analyzer.ctg.query;

import com.ibm.java.diagnostics.memory.analyzer.util.TableResult;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.Field;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.ObjectReference;
import org.eclipse.mat.util.IProgressListener;

/**
 * The three annotations give the query its menu title, its menu folder and its help text in the
 * analyzer.
 */
@Name("Overview")
@Category("IBM Extensions/CICS Transaction Gateway")
@Help("Gateway Daemon Overview")
public class Overview implements IQuery {
			
	/**
	 * Filled in by the analyzer's argument injection before execute is called; every method here
	 * reads from it and none reassigns it.
	 */
	@Argument
	public ISnapshot snapshot;
			
	/**
	 * Builds one SectionSpec with three child queries in fixed order: the overview table, the
	 * configuration text and the environment table. When the version class cannot be found, the
	 * section is dropped and a single text message is returned instead.
	 */
	public IResult execute(IProgressListener listener) throws Exception {
		// Set up the main section
		SectionSpec result = new SectionSpec("CICS TG Overview");

		// Check that the dump is a TG dump
		Collection<IClass> osVersions = snapshot.getClassesByName("com.ibm.ctg.util.OSVersion", false);
		// getClassesByName reports an absent class as null, which is the case tested here; the
		// later array[0] expects the collection to hold at least one match.
		if (osVersions == null) {
			TextResult error = new TextResult("CICS TG Information not found in the dump");
			return error;
		}
						
		// This query displays the information in the OSVersion static fields
		// and gets the TG startup time from the resource manager
		Object[] array = osVersions.toArray();
		// With includeSubClasses false, several same-named classes from different class loaders
		// may match; only the first one is read.
		IClass osVersion = (IClass) array[0];
		// Create a list to hold the overview values
		List<PropertyValue> overviewValues = new ArrayList<PropertyValue>();

		// Rows are added in the class's static-field order rather than a fixed Version/Build/OS
		// order, and a missing field simply produces no row.
		List<Field> fields = osVersion.getStaticFields();
		for (Field field : fields) {
			// SYSTEM_VERSION and BUILD_LEVEL are cast straight to ObjectReference, so each must
			// point at an object; getClassSpecificName then yields its text, for example the
			// characters of a String.
			if (field.getName().equals("SYSTEM_VERSION")) {
				// The instance for this field is a string object
				ObjectReference ref = (ObjectReference) field.getValue();
				// Add the details of this instance to the list of instances
				overviewValues.add(new PropertyValue("Version", snapshot.getObject(ref.getObjectId()).getClassSpecificName()));
			}
			else if (field.getName().equals("BUILD_LEVEL")) {
				ObjectReference ref = (ObjectReference) field.getValue();
				// Add the details of this instance to the list of instances
				overviewValues.add(new PropertyValue("Build Level", snapshot.getObject(ref.getObjectId()).getClassSpecificName()));
			}
			else if (field.getName().equals("OPERATING_SYSTEM")) {
				// OPERATING_SYSTEM refers to an object whose own name field holds the text, so one
				// more resolveValue hop is needed than for the two fields above.
				ObjectReference ref = (ObjectReference) field.getValue();
				IObject obj = snapshot.getObject(ref.getObjectId());
				// Add the details of this instance to the list of instances
				overviewValues.add(new PropertyValue("Operating System", ((IObject) obj.resolveValue("name")).getClassSpecificName()));
			}
		}
		
		// The start-time row is optional: without this class no Start Time row is added, and the
		// rest of the overview still renders.
		Collection<IClass> resourceMgrs = snapshot.getClassesByName("com.ibm.ctg.server.CTGResourceMgr", false);
		if (resourceMgrs != null) {
			IClass resourceMgr = (IClass) resourceMgrs.toArray()[0];
			// Only the first instance of the first matching class is read.
			IObject obj = snapshot.getObject(resourceMgr.getObjectIds()[0]);
			// resolveValue returns a boxed primitive here; going through toString and parseLong
			// accepts any integral wrapper, so a stored 1000 becomes 1000 milliseconds after the
			// epoch.
			long startTime = Long.parseLong(obj.resolveValue("gwyStartTime").toString());
			Date date = new Date(startTime);
			// getDateTimeInstance formats with the default locale and time zone of the JVM running
			// the analyzer, not those of the dumped process.
			DateFormat df = SimpleDateFormat.getDateTimeInstance();
			overviewValues.add(new PropertyValue("Start Time", df.format(date)));
		}
		// Create a list to hold all the environment variables
		List<PropertyValue> environmentVars = new ArrayList<PropertyValue>();
		// A null map means no environment was found and leaves the environment table empty.
		Map<String, String> env = MATHelper.getEnvironmentVariables(snapshot);
		if (env != null) {
			for (Object name : env.keySet()) {
				// Null keys are skipped, while a null value still yields a row, shown as the
				// literal text <null>.
				if (name != null) {
					Object value = env.get(name);
					String envVal = "<null>";
					if (value != null) {
						envVal = value.toString();
					}
					environmentVars.add(new PropertyValue(name.toString(), envVal));
				}
			}
		}
		// Add the query specs to the section
		result.add(new QuerySpec("Overview", new TableResult(
				overviewValues, new String[] { "name", "value" })));

		// getIniFile may throw SnapshotException, which propagates out of execute and fails the
		// whole report rather than only this section.
		result.add(new QuerySpec("Configuration File", new TextResult(getIniFile())));

		// The column names name and value match PropertyValue's two fields and getters, which
		// supply each row's cells.
		result.add(new QuerySpec("Environment", new TableResult(
				environmentVars, new String[] { "name", "value" })));
		return result;
	}
	
	/**
	 * Builds the configuration text from the first Configuration instance and then from every
	 * instance of several per-entry classes (IPIC servers, servers, logical servers, drivers, DSS
	 * policies, DSS groups), appending to one buffer in that fixed order. Returns an empty string
	 * when no Configuration class exists, which also skips every per-entry section. Fields read
	 * without a null test must reference an object; optional ones are written only when present.
	 */
	private String getIniFile() throws SnapshotException {
		StringBuffer iniFile = new StringBuffer();
		Collection<IClass> configs = snapshot.getClassesByName("com.ibm.ctg.server.configuration.Configuration", false);
		if (configs == null) {
			return "";
		}
		// Only the first instance of the first matching class supplies the PRODUCT, GATEWAY and
		// CLIENT sections.
		IObject config = snapshot.getObject(((IClass) configs.toArray()[0]).getObjectIds()[0]);
		IObject productSection = (IObject) config.resolveValue("productSection");
		// Each top-level section is written only when its reference is non-null, and each ends
		// with ENDSECTION followed by a blank line.
		if (productSection != null) {
			iniFile.append("SECTION PRODUCT\n");
			iniFile.append("   APPLID=");
			iniFile.append(((IObject) productSection.resolveValue("applid")).getClassSpecificName());
			iniFile.append("\n   APPLIDQUALIFIER=");
			iniFile.append(((IObject) productSection.resolveValue("applidQualifier")).getClassSpecificName());
			iniFile.append("\n   DEFAULTSERVER=");
			iniFile.append(((IObject) productSection.resolveValue("defaultServer")).getClassSpecificName());
			iniFile.append("\nENDSECTION\n\n");
		}
		IObject gatewaySection = (IObject) config.resolveValue("gatewaySection");
		if (gatewaySection != null) {
			iniFile.append("SECTION GATEWAY\n");
			iniFile.append("   CLOSETIMEOUT=");
			// Numeric fields arrive as boxed primitives and are printed with toString;
			// string-valued fields go through getClassSpecificName instead.
			iniFile.append((gatewaySection.resolveValue("closeTimeout")).toString());
			iniFile.append("\n   ECIGENERICREPLIES=");
			// Boolean flags are spelled on/off in this section, while the CLIENT, IPICSERVER and
			// SERVER sections use Y/N through makeClientSectionBoolean.
			iniFile.append(makeIniBoolean((gatewaySection.resolveValue("eciGenericReplies")).toString()));
			iniFile.append("\n   UOWVALIDATION=");
			iniFile.append(makeIniBoolean((gatewaySection.resolveValue("uowValidation")).toString()));
			iniFile.append("\n   MSGQUALVALIDATION=");
			iniFile.append(makeIniBoolean((gatewaySection.resolveValue("msgQualValidation")).toString()));
			iniFile.append("\n   CONNECTIONLOGGING=");
			iniFile.append(makeIniBoolean((gatewaySection.resolveValue("connectionLogging")).toString()));
			iniFile.append("\n   INITCONNECT=");
			iniFile.append((gatewaySection.resolveValue("initConnect")).toString());
			iniFile.append("\n   INITWORKER=");
			iniFile.append((gatewaySection.resolveValue("initWorker")).toString());
			iniFile.append("\n   MAXCONNECT=");
			iniFile.append((gatewaySection.resolveValue("maxConnect")).toString());
			iniFile.append("\n   MAXWORKER=");
			iniFile.append((gatewaySection.resolveValue("maxWorker")).toString());
			iniFile.append("\n   NOINPUT=");
			iniFile.append(makeIniBoolean((gatewaySection.resolveValue("noInput")).toString()));
			iniFile.append("\n   NONAMES=");
			iniFile.append(makeIniBoolean((gatewaySection.resolveValue("noNames")).toString()));
			iniFile.append("\n   NOTIME=");
			iniFile.append(makeIniBoolean((gatewaySection.resolveValue("noTime")).toString()));
			iniFile.append("\n   TRACE=");
			iniFile.append(makeIniBoolean((gatewaySection.resolveValue("trace")).toString()));
			iniFile.append("\n   WORKERTIMEOUT=");
			iniFile.append((gatewaySection.resolveValue("workerTimeout")).toString());
			iniFile.append("\n   ADMINPORT=");
			iniFile.append((gatewaySection.resolveValue("adminPort")).toString());
			iniFile.append("\n   STATINT=");
			iniFile.append(((IObject) gatewaySection.resolveValue("statInt")).getClassSpecificName());
			iniFile.append("\n   STATEOD=");
			iniFile.append(((IObject) gatewaySection.resolveValue("statEod")).getClassSpecificName());
			// From here on, optional keys are written only when their object exists, so an unset
			// exit or policy leaves no line at all.
			if (gatewaySection.resolveValue("requestExits") != null) {
				iniFile.append("\n   REQUESTEXITS=");
				iniFile.append(((IObject) gatewaySection.resolveValue("requestExits")).getClassSpecificName());
			}
			if (gatewaySection.resolveValue("cicsRequestExit") != null) {
				iniFile.append("\n   CICSREQUESTEXIT=");
				iniFile.append(((IObject) gatewaySection.resolveValue("cicsRequestExit")).getClassSpecificName());
			}
			if (gatewaySection.resolveValue("dssPolicy") != null) {
				iniFile.append("\n   DSSPOLICY=");
				iniFile.append(((IObject) gatewaySection.resolveValue("dssPolicy")).getClassSpecificName());
			}
			if (gatewaySection.resolveValue("tcpHandler") != null) {
				// Protocol entries are set off by a blank line; the handler's presence decides
				// whether both lines appear, and the parameters object is then read directly.
				iniFile.append("\n\n   protocol@tcp.handler=");
				iniFile.append(((IObject) gatewaySection.resolveValue("tcpHandler")).getClassSpecificName());
				iniFile.append("\n   protocol@tcp.parameters=");
				iniFile.append(((IObject) gatewaySection.resolveValue("tcpParameters")).getClassSpecificName());
			}
			if (gatewaySection.resolveValue("sslHandler") != null) {
				iniFile.append("\n\n   protocol@ssl.handler=");
				iniFile.append(((IObject) gatewaySection.resolveValue("sslHandler")).getClassSpecificName());
				iniFile.append("\n   protocol@ssl.parameters=");
				iniFile.append(((IObject) gatewaySection.resolveValue("sslParameters")).getClassSpecificName());
			}
			if (gatewaySection.resolveValue("statsAPIHandler") != null) {
				iniFile.append("\n\n   protocol@statsapi.handler=");
				iniFile.append(((IObject) gatewaySection.resolveValue("statsAPIHandler")).getClassSpecificName());
				iniFile.append("\n   protocol@statsapi.parameters=");
				iniFile.append(((IObject) gatewaySection.resolveValue("statsAPIParameters")).getClassSpecificName());
			}
			// Log destinations are always written; only the parms lines are optional.
			iniFile.append("\n\n   log@info.dest=");
			iniFile.append(((IObject) gatewaySection.resolveValue("infoLogDest")).getClassSpecificName());
			if (gatewaySection.resolveValue("infoLogParm") != null) {
				iniFile.append("\n   log@info.parms=");
				iniFile.append(((IObject) gatewaySection.resolveValue("infoLogParm")).getClassSpecificName());
			}
			iniFile.append("\n\n   log@error.dest=");
			iniFile.append(((IObject) gatewaySection.resolveValue("errorLogDest")).getClassSpecificName());
			if (gatewaySection.resolveValue("errorLogParm") != null) {
				iniFile.append("\n   log@error.parms=");
				iniFile.append(((IObject) gatewaySection.resolveValue("errorLogParm")).getClassSpecificName());
			}
			iniFile.append("\nENDSECTION\n\n");
		}
   		IObject clientSection = (IObject) config.resolveValue("clientSection");
   		if (clientSection != null) {
   			iniFile.append("SECTION CLIENT = ");
   			iniFile.append(((IObject) clientSection.resolveValue("name")).getClassSpecificName());
   			iniFile.append("\n   TERMINSTLOGGING=");
   			// Uses the Y/N spelling, so a true termInstLogging prints TERMINSTLOGGING=Y.
   			iniFile.append(makeClientSectionBoolean((clientSection.resolveValue("termInstLogging")).toString()));
   			iniFile.append("\n   LOGFILE=");
   			iniFile.append(((IObject) clientSection.resolveValue("logFile")).getClassSpecificName());
   			iniFile.append("\n   LOGFILEINFO=");
   			iniFile.append(((IObject) clientSection.resolveValue("logFileInfo")).getClassSpecificName());
   			iniFile.append("\n   MAXBUFFERSIZE=");
   			iniFile.append((clientSection.resolveValue("maxBufferSize")).toString());
   			iniFile.append("\n   MAXREQUESTS=");
   			iniFile.append((clientSection.resolveValue("maxRequests")).toString());
   			iniFile.append("\n   MAXSERVERS=");
   			iniFile.append((clientSection.resolveValue("maxServers")).toString());
   			iniFile.append("\n   MAXWRAPSIZE=");
   			iniFile.append((clientSection.resolveValue("maxWrapSize")).toString());
   			iniFile.append("\n   SRVRETRYINTERVAL=");
   			iniFile.append((clientSection.resolveValue("srvRetryInterval")).toString());
   			iniFile.append("\n   TERMINALEXIT=");
   			iniFile.append(((IObject) clientSection.resolveValue("terminalExit")).getClassSpecificName());
   			iniFile.append("\n   TRACEFILE=");
   			iniFile.append(((IObject) clientSection.resolveValue("traceFile")).getClassSpecificName());
   			iniFile.append("\nENDSECTION\n\n");
   		}
   		Collection<IClass> ipicServers = snapshot.getClassesByName("com.ibm.ctg.server.configuration.IPICServer", false);
   		// Starts as an empty array so that a null lookup simply runs the loops zero times; the
   		// same pattern is used for servers, drivers, policies and groups below.
   		Object[] ipicServerClasses = new Object[0];
   		if (ipicServers != null) {
   			ipicServerClasses = ipicServers.toArray();
   		}
   		// Each same-named class is visited along with every one of its instances, giving one
   		// section per object.
   		for (int i = 0; i < ipicServerClasses.length; i++) {
   			IClass ipicServerClass = (IClass) ipicServerClasses[i];
   			int[] ipicServerObjs = ipicServerClass.getObjectIds();
   			for (int j = 0; j < ipicServerObjs.length; j++) {
   				IObject ipicServer = snapshot.getObject(ipicServerObjs[j]);
   				//SECTION IPICSERVER B
   				//   DESCRIPTION=B
   				//   SRVIDLETIMEOUT=0
   				//   PORT=7841
   				//   CONNECTTIMEOUT=0
   				//   TCPKEEPALIVE=Y
   				//   SENDSESSIONS=1
   				//ENDSECTION
   				IObject ipicServerName = (IObject) ipicServer.resolveValue("name");
   				// break leaves the instance loop for this class only, so a nameless IPIC server
   				// object also skips the remaining instances of the same class; the next class is
   				// still processed.
   				if (ipicServerName == null) {
   					break;
   				}
   				iniFile.append("SECTION IPICSERVER = ");
   				iniFile.append(ipicServerName.getClassSpecificName());
   				if (ipicServer.resolveValue("description") != null) {
   					iniFile.append("\n   DESCRIPTION=");
   					iniFile.append(((IObject) ipicServer.resolveValue("description")).getClassSpecificName());
   				}
   				iniFile.append("\n   SRVIDLETIMEOUT=");
   				// The Object cast makes StringBuffer use String.valueOf, so a null value prints as
   				// null instead of failing; PORT below is printed the same way.
   				iniFile.append((Object) ipicServer.resolveValue("serverIdleTimeout"));
   				iniFile.append("\n   HOSTNAME=");
   				iniFile.append(((IObject) ipicServer.resolveValue("hostName")).getClassSpecificName());
   				iniFile.append("\n   PORT=");
   				iniFile.append((Object) ipicServer.resolveValue("port"));
   				iniFile.append("\n   CONNECTTIMEOUT=");
   				iniFile.append((ipicServer.resolveValue("connectTimeout")).toString());
   				iniFile.append("\n   TCPKEEPALIVE=");
   				iniFile.append(makeClientSectionBoolean((ipicServer.resolveValue("tcpKeepAlive")).toString()));
   				iniFile.append("\n   SENDSESSIONS=");
   				iniFile.append((ipicServer.resolveValue("sendSessions")).toString());

				// CICSAPPLID, CICSAPPLIDQUALIFIER and SRVRETRYINTERVAL lines appear only when
				// their values are set.
				if (ipicServer.resolveValue("cicsApplid") != null) {
					iniFile.append("\n   CICSAPPLID=");
					iniFile.append(((IObject) ipicServer.resolveValue("cicsApplid")).getClassSpecificName());
				}
				if (ipicServer.resolveValue("cicsApplidQualifier") != null) {
					iniFile.append("\n   CICSAPPLIDQUALIFIER=");
					iniFile.append(((IObject) ipicServer.resolveValue("cicsApplidQualifier")).getClassSpecificName());
				}
				if (ipicServer.resolveValue("srvRetryInterval") != null) {
					iniFile.append("\n   SRVRETRYINTERVAL=");
					iniFile.append((ipicServer.resolveValue("srvRetryInterval")).toString());
				}
   				iniFile.append("\nENDSECTION\n\n");
   			}
   		}
   		Collection<IClass> servers = snapshot.getClassesByName("com.ibm.ctg.server.configuration.Server", false);
   		Object[] serverClasses = new Object[0];
   		if (servers != null) {
   			serverClasses = servers.toArray();
   		}

   		for (int i = 0; i < serverClasses.length; i++) {
   			IClass serverClass = (IClass) serverClasses[i];
   			int[] serverObjs = serverClass.getObjectIds();
   			for (int j = 0; j < serverObjs.length; j++) {
				IObject server = snapshot.getObject(serverObjs[j]);
				//SECTION SERVER = 01
				//   INITIALTRANSID=CTG0
				//   MODELTERM=TT0*
				//   PROTOCOL=TCPIP
				//   UPPERCASESECURITY=Y
				//   CONNECTTIMEOUT=0
				//   NETNAME=CTG0
				//   PORT=7611
				//   SRVIDLETIMEOUT=0
				//   TCPKEEPALIVE=N
				//ENDSECTION
				iniFile.append("SECTION SERVER = ");
				// Unlike the IPIC server loop, a server's name is read without a null test, so
				// every instance must have one.
				iniFile.append(((IObject) server.resolveValue("name")).getClassSpecificName());
				if (server.resolveValue("description") != null) {
					iniFile.append("\n   DESCRIPTION=");
					iniFile.append(((IObject) server.resolveValue("description")).getClassSpecificName());
				}
				if (server.resolveValue("initialTransid") != null) {
					iniFile.append("\n   INITIALTRANSID=");
					iniFile.append(((IObject) server.resolveValue("initialTransid")).getClassSpecificName());
				}
				if (server.resolveValue("modelTerm") != null) {
					iniFile.append("\n   MODELTERM=");
					iniFile.append(((IObject) server.resolveValue("modelTerm")).getClassSpecificName());
				}
				// The protocol text selects which transport-specific keys follow: TCPIP and SNA
				// each get their own block, and any other value gets only the common keys before
				// ENDSECTION.
				String protocol = ((IObject) server.resolveValue("protocol")).getClassSpecificName();
				iniFile.append("\n   PROTOCOL=");
				iniFile.append(protocol);
				if (server.resolveValue("region") != null) {
					iniFile.append("\n   REGION=");
					iniFile.append(((IObject) server.resolveValue("region")).getClassSpecificName());
				}
				iniFile.append("\n   UPPERCASESECURITY=");
				iniFile.append(makeClientSectionBoolean((server.resolveValue("upperCaseSecurity")).toString()));
				// The comparison is case-sensitive, so a protocol stored as tcpip falls into
				// neither branch and gets only the common keys.
				if (protocol.equals("TCPIP")) {
					iniFile.append("\n   CONNECTTIMEOUT=");
					iniFile.append((server.resolveValue("connectTimeout")).toString());
					iniFile.append("\n   NETNAME=");
					// When no netname object is referenced, the description is written in its
					// place; when both are absent the value is left empty.
					if (server.resolveValue("netname") == null && server.resolveValue("description") != null) {
						iniFile.append(((IObject) server.resolveValue("description")).getClassSpecificName());
					}
					else if (server.resolveValue("netname") != null) {
						iniFile.append(((IObject) server.resolveValue("netname")).getClassSpecificName());
					}
					iniFile.append("\n   PORT=");
					iniFile.append((server.resolveValue("port")).toString());
					iniFile.append("\n   SRVIDLETIMEOUT=");
					iniFile.append((server.resolveValue("srvIdleTimeout")).toString());
					iniFile.append("\n   TCPKEEPALIVE=");
					iniFile.append(makeClientSectionBoolean((server.resolveValue("tcpKeepAlive")).toString()));
				}
				else if (protocol.equals("SNA")) {
					iniFile.append("\n   LOCALLUALIAS=");
					iniFile.append(((IObject) server.resolveValue("localLUAlias")).getClassSpecificName());
					iniFile.append("\n   LOCALLUNAME=");
					iniFile.append(((IObject) server.resolveValue("localLUName")).getClassSpecificName());
					iniFile.append("\n   MODENAME=");
					iniFile.append(((IObject) server.resolveValue("modeName")).getClassSpecificName());
					iniFile.append("\n   NETNAME=");
					// Same netname-or-description fallback as the TCPIP branch.
					if (server.resolveValue("netname") == null && server.resolveValue("description") != null) {
						iniFile.append(((IObject) server.resolveValue("description")).getClassSpecificName());
					}
					else if (server.resolveValue("netname") != null) {
						iniFile.append(((IObject) server.resolveValue("netname")).getClassSpecificName());
					}
					iniFile.append("\n   PARTNERLUALIAS=");
					iniFile.append(((IObject) server.resolveValue("partnerLUAlias")).getClassSpecificName());
					iniFile.append("\n   SRVIDLETIMEOUT=");
					iniFile.append((server.resolveValue("srvIdleTimeout")).toString());
				}
				iniFile.append("\nENDSECTION\n\n");
  			}
   		}
   		// Walked with an iterator rather than toArray, with the same effect as the other per-entry
   		// loops; a null lookup skips the whole block.
   		Collection<IClass> logicalServers = snapshot.getClassesByName("com.ibm.ctg.server.configuration.LogicalServer", false);
   		if (logicalServers != null) {
   			Iterator<IClass> iter = logicalServers.iterator();
   			while (iter.hasNext()) {
   				IClass serverClass = iter.next();
   				int[] serverObjs = serverClass.getObjectIds();
   				for (int j = 0; j < serverObjs.length; j++) {
   					IObject logicalServer = snapshot.getObject(serverObjs[j]);
   					//SECTION LOGICALSERVER=<logical name>
   					//   DESCRIPTION=
   					//   SERVER=<server name>
   					//ENDSECTION
   					iniFile.append("SECTION LOGICALSERVER=");
   					iniFile.append(((IObject) logicalServer.resolveValue("logicalName")).getClassSpecificName());
   					// DESCRIPTION= is always written and left blank when no description exists,
   					// whereas SERVER sections omit the line entirely.
   					iniFile.append("\n   DESCRIPTION=");
   					if (logicalServer.resolveValue("description") != null) {
   						iniFile.append(((IObject) logicalServer.resolveValue("description")).getClassSpecificName());
   					}
   					iniFile.append("\n   SERVER=");
   					iniFile.append(((IObject) logicalServer.resolveValue("server")).getClassSpecificName());
   					iniFile.append("\nENDSECTION\n\n");
   				}
   			}
   		}
   		Collection<IClass> drivers = snapshot.getClassesByName("com.ibm.ctg.server.configuration.Driver", false);
   		Object[] driverClasses = new Object[0];
   		if (drivers != null) {
   			driverClasses = drivers.toArray();
   		}

   		for (int i = 0; i < driverClasses.length; i++) {
   			IClass driverClass = (IClass) driverClasses[i];
   			int[] driverObjects = driverClass.getObjectIds();
   			for (int j = 0; j < driverObjects.length; j++) {
   				IObject driver = snapshot.getObject(driverObjects[j]);
   				iniFile.append("SECTION DRIVER = ");
   				iniFile.append(((IObject) driver.resolveValue("name")).getClassSpecificName());
   				iniFile.append("\n   DRIVERNAME=");
   				// A driver section holds only its name and its driver name.
   				iniFile.append(((IObject) driver.resolveValue("driverName")).getClassSpecificName());
   				iniFile.append("\nENDSECTION\n\n");
   			}
   		}
   		Collection<IClass> policies = snapshot.getClassesByName("com.ibm.ctg.server.configuration.DSSPolicy", false);
   		Object[] policyClasses = new Object[0];
   		if (policies != null) {
   			policyClasses = policies.toArray();
   		}

   		for (int i = 0; i < policyClasses.length; i++) {
   			IClass policyClass = (IClass) policyClasses[i];
   			int[] policyObjects = policyClass.getObjectIds();
   			for (int j = 0; j < policyObjects.length; j++) {
   				IObject policy = snapshot.getObject(policyObjects[j]);
   				iniFile.append("SECTION DSSPOLICY = ");
   				iniFile.append(((IObject) policy.resolveValue("name")).getClassSpecificName());
   				iniFile.append("\n   SUBSECTION MAPPINGS");
   				// Two hops reach the mapping container, which MATHelper.resolveMap turns into key
   				// and value objects; both mappings and its inner field must exist.
   				IObject mappings = (IObject) policy.resolveValue("mappings");
   				IObject mappings2 = (IObject) mappings.resolveValue("logicalServerToDSSGroupMappings");
   				Map<IObject, IObject> mappingsMap = MATHelper.resolveMap(mappings2);
   				// Writes one indented key=value line per entry inside the MAPPINGS subsection, in
   				// the returned map's iteration order; an empty map yields only the SUBSECTION and
   				// ENDSUBSECTION lines.
   				Iterator<IObject> mappingsIter = mappingsMap.keySet().iterator();
   				while (mappingsIter.hasNext()) {
   					IObject key = mappingsIter.next();
   					iniFile.append("\n      ");
   					iniFile.append(key.getClassSpecificName());
   					iniFile.append("=");
   					iniFile.append(mappingsMap.get(key).getClassSpecificName());
   				}
   				iniFile.append("\n   ENDSUBSECTION");
   				iniFile.append("\nENDSECTION\n\n");
   			}
   		}

   		Collection<IClass> groups = snapshot.getClassesByName("com.ibm.ctg.server.configuration.DSSGroup", false);
   		Object[] groupClasses = new Object[0];
   		if (groups != null) {
   			groupClasses = groups.toArray();
   		}

   		for (int i = 0; i < groupClasses.length; i++) {
   			IClass groupClass = (IClass) groupClasses[i];
   			int[] groupObjects = groupClass.getObjectIds();
   			for (int j = 0; j < groupObjects.length; j++) {
   				IObject group = snapshot.getObject(groupObjects[j]);
   				iniFile.append("SECTION DSSGROUP = ");
   				iniFile.append(((IObject) group.resolveValue("name")).getClassSpecificName());
   				iniFile.append("\n   SERVERS=");
   				// SERVERS is copied from one stored comma-separated string, not rebuilt from a
   				// list of servers.
   				iniFile.append(((IObject) group.resolveValue("commaSeparatedServers")).getClassSpecificName());
   				iniFile.append("\n   ALGORITHM=");
   				iniFile.append(((IObject) group.resolveValue("algorithm")).getClassSpecificName());
   				iniFile.append("\nENDSECTION\n\n");
   			}
   		}
		// Sections appear in the fixed order above, whatever order the objects were created in the
		// running process.
		return iniFile.toString();
	}
	
	/**
	 * The test ignores case, so "true" or "TRUE" gives on, and anything else, including "false" or
	 * unrelated text, gives off.
	 */
	private String makeIniBoolean(String codeVal) {
		if (codeVal.equalsIgnoreCase("true")) {
			return "on";
		}
		return "off";
	}

	/**
	 * Same test as makeIniBoolean but with Y/N output, so "True" gives Y and "false" gives N.
	 */
	private String makeClientSectionBoolean(String codeVal) {
		if (codeVal.equalsIgnoreCase("true")) {
			return "Y";
		}
		return "N";
	}

	/**
	 * One table row of two strings. As a non-static inner class, each instance also keeps a
	 * reference to the enclosing Overview query.
	 */
	public class PropertyValue {
		public String name;
		public String value;

		public PropertyValue(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return this.name;
		}

		public String getValue() {
			return this.value;
		}
	}


}
