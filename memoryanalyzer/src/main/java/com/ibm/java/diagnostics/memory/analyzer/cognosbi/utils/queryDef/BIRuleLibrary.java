/*
 * Builds a library of search rules for heap objects of BI server components and runs those rules
 * against a given object, keeping one library per snapshot case key. The rules read request text,
 * SQL, timestamps, socket details, queries and user names out of the object. The constructor fills
 * every rule list, and each get...Resolvers method narrows one list to the rules of the object's
 * components, followed by the rules that have no component. search then tries the narrowed rules
 * in three priority groups: component-specific rules first, generic rules next and "tomcat"/"was"
 * rules last, stopping at the first result that has text. The static entry points set search
 * direction, find flags and frame limits on the cached rule objects before searching, so these
 * settings persist across later calls. Every rule call's elapsed milliseconds are added to
 * perfTiming under the rule's class name.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef;

import com.ibm.dtfj.java.JavaThread;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.TimeObjectStructure;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.SearchOwnerObject;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

public class BIRuleLibrary {
	/**
	 * Maps each case key from COGNOSBIHelper.getCaseKey to one library, so rule objects and their
	 * flags are shared by every lookup on snapshots that yield the same key.
	 */
	private static HashMap<String, BIRuleLibrary> instances = new HashMap<String, BIRuleLibrary>();
	/**
	 * Rules whose result text getTimeInfo and getTimeInfoStrucutre parse with Long.parseLong as a
	 * time value.
	 */
	private List<BISearchRule> timeSearchRules = new ArrayList<BISearchRule>();
	/**
	 * Rules for getNanoTimeInfo; createNonoTimeRules adds a single xqebifw rule to this list.
	 */
	private List<BISearchRule> nonotimeSearchRules = new ArrayList<BISearchRule>();
	/**
	 * These lists are package-private; each is filled by its create...Rules method and read
	 * through the matching get...Resolvers method.
	 */
	List<BISearchRule> clientSocketSearchRules = new ArrayList<BISearchRule>();
	/**
	 * List order is priority: requestSearch stops at the first rule whose result has text, so an
	 * earlier rule wins within its group.
	 */
	List<BISearchRule> requestSearchRules = new ArrayList<BISearchRule>();
	/**
	 * Holds the same rule objects as requestSearchRules minus three rule types, so it can only be
	 * built after that list.
	 */
	List<BISearchRule> trackingSearchRules = new ArrayList<BISearchRule>();
	List<BISearchRule> serverSocketSearchRules = new ArrayList<BISearchRule>();
	List<BISearchRule> querySearchRules = new ArrayList<BISearchRule>();
	List<BISearchRule> userSearchRules = new ArrayList<BISearchRule>();
	/**
	 * Running total of elapsed milliseconds per rule class name, summed over every search on this
	 * library until clearPerfNumbers empties it.
	 */
	HashMap<String, Integer> perfTiming = new HashMap<String, Integer>();
	private ISnapshot snapshot = null;
	/**
	 * Rules of these components form the last group that search tries, after component-specific
	 * and generic rules, even when the object belongs to one of these components.
	 */
	private List<String> lowPriorityComps = Arrays.asList("tomcat", "was");

	/**
	 * Instances are obtained through getInstance, which caches them. createTrackingRules copies
	 * requestSearchRules, so it must stay after createRequestRules; with the order swapped, the
	 * tracking list would be built from an empty list.
	 */
	protected BIRuleLibrary(ISnapshot snapshot) {
		this.snapshot = snapshot;
		createTimeRules();
		createNonoTimeRules();
		createRequestRules();
		createClientSocketRules();
		createServerSocketRules();
		createTrackingRules();
		createQueryRules();
		createUserRules();
    }
	
	/**
	 * Copies the request rules and drops every BISearchVisSpec, BISearchBiBusRunSpec and
	 * BISearchTag, so tracking lookups never run those three rule types.
	 */
	private void createTrackingRules(){
		trackingSearchRules.addAll(this.requestSearchRules);
		// Removals are collected first and applied after the loop, because removing from a list
		// while iterating it with for-each throws ConcurrentModificationException.
		List<BISearchRule> removed = new ArrayList<BISearchRule>();
		for (BISearchRule rule : this.trackingSearchRules){
			if (rule instanceof BISearchVisSpec || rule instanceof BISearchBiBusRunSpec|| rule instanceof BISearchTag){
				removed.add(rule);
			}
		}
		for (BISearchRule rule : removed){
			this.trackingSearchRules.remove(rule);
		}
		
		
	}
	
	/**
	 * Each rule gets the snapshot, a component name (null makes the rule generic), the class names
	 * it matches, an optional list of field names and the target field or fields; some overloads
	 * take an extra int and boolean. Registration order is the order of trial inside each priority
	 * group.
	 */
	private void createRequestRules() {
		
		this.requestSearchRules
        .add(new BISearchDOM4J(
        		snapshot,
                "aaa",
                Arrays
                        .asList("com.ibm.cognos.camaaa.internal.common.soap.SoapEnvelopeRequestImpl"),
                Arrays.asList("soapEnvelope"), null));
        this.requestSearchRules
        .add(new BISearchDOM4J(
        		snapshot,
                "aaa",
                Arrays
                        .asList("com.ibm.cognos.camaaa.internal.common.soap.LegacySoapEnvelopeRequestImpl"),
                Arrays.asList("soapEnvelope"), null));
        this.requestSearchRules
        .add(new BISearchDOM4J(
        		snapshot,
                "aaa",
                Arrays
                        .asList("com.ibm.cognos.camaaa.internal.common.MessageContextImpl",
                        		"com.ibm.cognos.camaaa.internal.legacy.soap.LegacySoapEnvelopeRequestImpl"),
                Arrays.asList("soapEnvelope"), null));
        this.requestSearchRules
        .add(new BISearchDOM4J(
        		snapshot,
                "disp",
                Arrays
                        .asList("com.cognos.p2plb.clerver.TimeoutPostMethod"),
                Arrays.asList("requestBodyGenerator", "messageOutputter", "anEnvelope", "envelope"), null));
        this.requestSearchRules
        .add(new BISearchDOM4J(
        		snapshot,
                "disp",
                Arrays
                        .asList(
                        		"com.cognos.pogo.impl.MessageContextImpl",
                                "com.cognos.pogo.pdk.dom4j.Dom4jEnvelope"), null, null));
        this.requestSearchRules
        .add(new BISearchDOM4J(
        		snapshot,
                "jsmcommon",
                Arrays
                        .asList("org.dom4j.tree.DefaultDocument"), null, null));
        // BiBusRunSpec rules are tried for requests but are left out of the tracking list.
        this.requestSearchRules
        .add(new BISearchBiBusRunSpec(
        		snapshot,
        		"jsmcommon",
                Arrays
                        .asList("com.cognos.jsmcommon.tse.BiBusRunSpec"), null, null));
        this.requestSearchRules
        .add(new BISearchRefString(
        		snapshot,
                "jsmcommon",
                Arrays
                        .asList("oracle.jdbc.driver.T4CPreparedStatement",
                        		"oracle.jdbc.driver.OracleSql"),
                Arrays.asList("processedSql"), "value"));
        this.requestSearchRules
        .add(new BISearchRefString(
        		snapshot,
                "jsmcommon",
                Arrays
                        .asList("com.cognos.jsmcommon.jdbc.JDBCPreparedStatement"),
                Arrays.asList("m_sql"), "value"));
        this.requestSearchRules
        .add(new BISearchBiBusRunContext(
        		snapshot,
        		"jsmcommon",
                Arrays
                        .asList("com.cognos.monitor.tse.BiBusRunContext"), null, null));
        this.requestSearchRules
        .add(new BISearchRefString(
        		snapshot,
                "disp",
                Arrays
                        .asList("com.cognos.pogo.http.httpclient.RawPostMethod"),
                Arrays.asList("requestBodyGenerator", "val$envelope"),
                "buf"));
        this.requestSearchRules
        .add(new BISearchRefString(
        		snapshot,
				"crypto",
				Arrays
						.asList("org.apache.commons.httpclient.methods.PostMethod"),
				Arrays.asList("requestString"), "value", 2, false));
        // Several RequestManager rules follow. In a plain search the first one whose result has
        // text ends requestSearch, so fullSoapRequest_ is read before the servlet and stream
        // buffers below.
        this.requestSearchRules
				.add(new BISearchRefBytes(
						snapshot,
						"cm",
						Arrays.asList("com.cognos.cm.server.RequestManager"),
						null, "fullSoapRequest_"));
        this.requestSearchRules
        .add(new BISearchRefBytes(
        		snapshot,
				"cm",
				Arrays.asList("com.cognos.cm.server.RequestManager"),
                Arrays.asList("servletRequest_"), "payload"));
        this.requestSearchRules
        .add(new BISearchRefBytes(
        		snapshot,
				"cm",
				Arrays.asList("com.cognos.cm.server.RequestManager"),
                Arrays.asList("servletRequest_", "in"), "buf"));
        
        this.requestSearchRules
        .add(new BISearchRefBytes(
        		snapshot,
				"cm",
				Arrays.asList("com.cognos.cm.server.RequestManager"),
                Arrays.asList("baOutputStream_"), "buf"));
        
        this.requestSearchRules
        .add(new BISearchRefBytes(
        		snapshot,
				"cm",
				Arrays.asList("com.cognos.cm.server.RequestManager"),
                Arrays.asList("responseos_"), "buf"));
        
        this.requestSearchRules
        .add(new BISearchRefBytes(
        		snapshot,
				"cm",
				Arrays.asList("com.cognos.cm.server.RequestManager"),
                Arrays.asList("responseos_", "out", "out"), "buf"));
        
        this.requestSearchRules
        .add(new BISearchRefBytes(
        		snapshot,
				"cm",
				Arrays.asList("com.cognos.cm.connectors.SDSConnector.SDSAddPostMethod"),
                null, "signedRequest_"));
        
        this.requestSearchRules
        .add(new BISearchCognosJMX(
        		snapshot,
                "jmx",
                Arrays
                        .asList("com.cognos.pogo.monitoring.jmx.remote.CognosHessianServlet"), null, null));
        // A null component makes this rule generic: getApplicableResolvers appends it after the
        // component-specific rules, and search keeps it only for objects with at least one
        // component name.
        this.requestSearchRules
        .add(new BISearchDOM4J(
        		snapshot,
                null,
                Arrays
                        .asList("com.cognos.pogo.pdk.BIBusEnvelope"), null,
                "envelope", 6));
        
        this.requestSearchRules
        .add(new BISearchDOM4J(
        		snapshot,
                null,
                Arrays
                        .asList("com.cognos.pogo.pdk.dom4j.Dom4jEnvelope"), null,
                null));
        
        // RawPostMethod also has a disp rule above; this generic pair is offered to any object
        // with a component, after that object's component-specific rules.
        this.requestSearchRules
        .add(new BISearchDOM4J(
        		snapshot,
        		null, 
                Arrays
                        .asList("com.cognos.pogo.http.httpclient.RawPostMethod"), 
                Arrays.asList("requestBodyGenerator", "request", "soapEnvelope"),
                null, 4, false));
        this.requestSearchRules
        .add(new BISearchDOM4J(
        		snapshot,
        		null, 
                Arrays
                        .asList("com.cognos.pogo.http.httpclient.RawPostMethod"), 
                Arrays.asList("requestBodyGenerator", "bibusHeader"),
                null, 4, false));
        
        this.requestSearchRules
        .add(new BISearchRefString(
        		snapshot,
        		"moser", 
                Arrays
                        .asList("com.ibm.bi.platform.moser.core.importer.DatasetBuilder"), 
                Arrays.asList("storageFileName"),
                "value"));
        this.requestSearchRules
        .add(new BISearchRefString(
        		snapshot,
        		"moser", 
                Arrays
                        .asList("org.apache.commons.httpclient.methods.GetMethod"), 
                Arrays.asList("path"),
                "value"));
        
        this.requestSearchRules
        .add(new BISearchRefString(
        		snapshot,
        		"moser", 
                Arrays
                        .asList("org.apache.http.client.methods.HttpGet"), 
                Arrays.asList("uri", "path"),
                "value"));
        
        this.requestSearchRules
        .add(new BISearchRefString(
        		snapshot,
        		"qs", 
                Arrays
                        .asList("org.apache.commons.httpclient.methods.GetMethod"), 
                Arrays.asList("path"),
                "value"));
        
        this.requestSearchRules
        .add(new BISearchRefString(
        		snapshot,
        		"qs", 
                Arrays
                        .asList("org.apache.http.client.methods.HttpGet"), 
                Arrays.asList("uri", "path"),
                "value"));
        
        this.requestSearchRules
        .add(new BISearchRefString(
        		snapshot,
        		"qs", 
                Arrays
                        .asList("com.ibm.bi.qs.utils.Pair"), 
                Arrays.asList("first"),
                "value"));
        
        this.requestSearchRules
        .add(new BISearchRefString(
        		snapshot,
        		"titan", 
                Arrays
                        .asList("com.ibm.bi.platform.commons.web.BIRequestWrapper"), 
                Arrays.asList("request", "_request", "request", "body", "isc", "myRequest"),
                "byteCache"));
        
        this.requestSearchRules
        .add(new BISearchRefString(
        		snapshot,
        		"titan", 
                Arrays
                        .asList("com.ibm.bi.platform.commons.web.BIRequestWrapper"), 
                Arrays.asList("request", "_request", "request", "body", "isc", "myRequest"),
                "myURIString"));
        
        this.requestSearchRules
        .add(new BISearchRefString(
        		snapshot,
        		"microsoft", 
                Arrays
                        .asList("com.microsoft.sqlserver.jdbc.SQLServerStatement"), 
                Arrays.asList("currentCommand"),
                "sql"));
        
        // Tag rules take part in request lookups but createTrackingRules removes them from the
        // tracking list.
        this.requestSearchRules
        .add(new BISearchTag(snapshot, "logserver",
                Arrays
                        .asList("oracle.jdbc.driver.T4CPreparedStatement",
                        		"oracle.jdbc.driver.OracleSql"), null,
                "processedSql", "SQL"));
        this.requestSearchRules
        .add(new BISearchTag(snapshot, "logserver",
                Arrays
                        .asList("com.jnetdirect.jsql.JSQLPreparedStatement"), null, "sqlCommand", "SQL"));
        this.requestSearchRules
        .add(new BISearchTag(snapshot, "cm",
                Arrays
                        .asList("com.cognos.cm.dbstore.StatementProxy"), null, "statement_", "SQL"));
        
        this.requestSearchRules
				.add(new BISearchTag(snapshot, "cm", Arrays
						.asList("com.cognos.cm.dbstore.CMDbStoreSelectDef"),
						null, "selectStmt_", "SQL"));
        this.requestSearchRules
        .add(new BISearchDOM4J(
        		snapshot,
        		"cm", 
                Arrays
                        .asList("com.cognos.cm.dbstore.CMDbStoreCacheComplexObjects"), 
                Arrays.asList("requestBodyGenerator", "request", "soapEnvelope"),
                null, 4, false));
        
        // The three Vis spec rules are also removed from the tracking list.
        this.requestSearchRules
        .add(new
        		BISearchVisSpec(
        				snapshot,
        				"vis",
        				Arrays.asList("com.ibm.vis.ui.awt.VisComponent"),
        				Arrays.asList("setSpec"), null, 3, false));
        this.requestSearchRules
        .add(new
        		BISearchVisSpec(
        				snapshot,
        				"vis",
        				Arrays.asList("com.ibm.vis.ui.awt.VisControl"),
        				Arrays.asList("setSpec"), null, 3, false));
        this.requestSearchRules
        .add(new
        		BISearchVisSpec(
        				snapshot,
        				"vis",
        				Arrays.asList("com.ibm.vis.engine.internal.Vis"),
        				Arrays.asList("origSpec"), null, 3, false));
        
        this.requestSearchRules
        .add(new BISearchRefBytes(snapshot, "cgs",
        		Arrays.asList("java.io.BufferedInputStream"), null, "buf"));
        
        this.requestSearchRules
        .add(new BISearchSOAPEnvelope(
        		snapshot,
        		"axis",
        		Arrays.asList("org.apache.axis.message.SOAPEnvelope"), null, null));
        
        
        this.requestSearchRules
        .add(new BISearchRefBytes(
        		snapshot,
        		"axis",
                Arrays
                        .asList("org.apache.axis.SOAPPart"),
                null, "currentMessageAsBytes"));
        
        this.requestSearchRules
        .add(new BISearchRefString(
        		snapshot,
        		"spss",
                Arrays
                        .asList("com.spss.mapreduce.input.FileBlockInputSplit"),
                null, "parserInfo"));
        
        this.requestSearchRules
        .add(new BISearchDOM4J(
        		snapshot,
        		"xqe", 
                Arrays
                        .asList("com.cognos.xqe.query.engine.ExecutionEnvironment"), 
                Arrays.asList("mRequestEnv", "mRequestEnvelope"),
                null, 3, false));
        
        this.requestSearchRules
        .add(new BISearchRefString(
        		snapshot,
        		"xqe", 
                Arrays
                        .asList("com.ibm.bi.dss.rest.response.SubsetEntityBuilder"), 
                null,
                "queryString"));
        
        this.requestSearchRules
        .add(new BISearchDOM4J(
        		snapshot,
        		"xqe", 
                Arrays
                        .asList("com.cognos.xqe.query.engine.SessionContext"), 
                Arrays.asList("mHeader"),
                null, 3, false));
        
        this.requestSearchRules
        .add(new BISearchRefString(
        		snapshot,
        		"xqe", 
                Arrays
                        .asList("com.cognos.xqe.runtree.relational.XSql"), 
                Arrays.asList("currentCommand"),
                "sqlText"));
        
        this.requestSearchRules
        .add(new BISearchRefString(
        		snapshot,
        		"xqe",
                Arrays
                        .asList("com.cognos.xqe.ast.olap.MDXQuery"),
                null,
                "stringMdx"));
        
        this.requestSearchRules
        .add(new BISearchDOM4J(
        		snapshot,
        		null, 
                Arrays
                        .asList("com.cognos.xqe.query.engine.MultiRequestContext"), 
                null,
                "mRequestDocument",6));
        
        this.requestSearchRules
        .add(new BISearchRefString(
        		snapshot,
        		"rtc",
                Arrays
                        .asList("com.ibm.team.repository.service.internal.db.jdbcwrappers.stat.PreparedStatementStatWrapper"),
                Arrays.asList("querySQL"),
                "value"));
        
        this.requestSearchRules
        .add(new BISearchRefString(
        		snapshot,
        		"tm1",
                Arrays
                        .asList("com.ibm.cognos.tm1.websheet.WorkbookContainer"),
                Arrays.asList("m_Identity", "_fileName"),
                "value", 3, false));
        
        this.requestSearchRules
        .add(new BISearchRefString(
        		snapshot,
        		"tm1",
                Arrays
                        .asList("com.ibm.cognos.tm1.websheet.WorkbookContainer"),
                Arrays.asList("m_Identity", "_fileName"),
                "value", 3, false));
        
        this.requestSearchRules
        .add(new BISearchRefBytes(
        		snapshot,
        		"weblogic", 
                Arrays
                        .asList("weblogic.servlet.internal.ServletRequestImpl"), 
                Arrays.asList("inputStream", "in", "in", "buf"),
                "hb", false));
        
        this.requestSearchRules
        .add(new BISearchRefBytes(
        		snapshot,
        		"weblogic", 
                Arrays
                        .asList("weblogic.servlet.internal.ServletRequestImpl"), 
                Arrays.asList("inputStream", "in"),
                "markBuffer", false));
        
        // Rules with the "was" or "tomcat" component land in the low-priority group of search, so
        // they run only after the other groups produced no text.
        this.requestSearchRules
        .add(new BISearchSRTServletRequest(
        		snapshot,
        		"was", 
                Arrays
                        .asList("com.ibm.ws.webcontainer.srt.SRTServletRequest"), 
                null,
                null, false));
        
        this.requestSearchRules
        .add(new BISearchRefBytes(
        		snapshot,
        		"was", 
                Arrays
                        .asList("com.ibm.ws.http.dispatcher.internal.channel.HttpRequestImpl"), 
                Arrays.asList("message"),
                "myURIBytes"));
        
        // This overload receives a list of two target field names instead of a single name.
        this.requestSearchRules
        .add(new BISearchRefBytes(
        		snapshot,
        		"was", 
                Arrays
                        .asList("com.ibm.ws.http.channel.internal.HttpRequestMessageImpl"), 
                null,
                Arrays.asList("myURIString", "myQueryBytes")));
        
        
        this.requestSearchRules
        .add(new BISearchRefBytes(
        		snapshot,
        		"was", 
                Arrays
                        .asList("com.ibm.ws.http.dispatcher.internal.channel.HttpRequestImpl"), 
                Arrays.asList("message"),
                "byteCache"));
        
        this.requestSearchRules
        .add(new BISearchRefBytes(
        		snapshot,
        		"tomcat", 
                Arrays.asList("org.apache.coyote.http11.Http11Processor"), 
                Arrays.asList("inputBuffer"), "buf", false));
        
        this.requestSearchRules
        .add(new BISearchRefBytes(
        		snapshot,
        		"tomcat", 
                Arrays.asList("org.apache.coyote.Request"), 
                Arrays.asList("inputBuffer"), "buf", false));
    }

    /**
     * Each BISearchRefLong rule yields a long value as text. The same class can sit under several
     * components, as ServerConnection does under cm and disp, and only rules of the object's own
     * components are offered, because no time rule is generic.
     */
    private void createTimeRules() {
		this.timeSearchRules
        .add(new BISearchRefLong(
        		snapshot,
                "cm",
                Arrays.asList("com.cognos.cm.server.RequestManager"),
                null, "startTime_", true));
		this.timeSearchRules
        .add(new BISearchRefLong(
        		snapshot,
                "cm",
                Arrays.asList("com.cognos.pogo.http.ServerConnection"),
                null, "sendStartTime", true));
		
		this.timeSearchRules
        .add(new BISearchRefLong(
        		snapshot,
                "disp",
                Arrays.asList("com.cognos.pogo.http.ServerConnection"),
                null, "sendStartTime", true));
		
		// The was time rules, and the tomcat rule below, fall into the low-priority group of
		// search and are tried last.
		this.timeSearchRules
        .add(new BISearchRefLong(
        		snapshot,
                "was",
                Arrays.asList("com.ibm.ws.util.ThreadPool$Worker"),
                null, "startTime"));
		
		this.timeSearchRules
        .add(new BISearchRefLong(
        		snapshot,
                "was",
                Arrays.asList("com.ibm.bi.platform.commons.web.filters.loadbalancer.LoadBalancingRequestHandler",
                		"com.ibm.ws.webcontainer31.async.AsyncContext31Impl"),
                null, "startTime"));
		
		this.timeSearchRules
        .add(new BISearchRefLong(
        		snapshot,
                "was",
                Arrays.asList("com.ibm.ws.app.manager.internal.statemachine.StartAction"),
                Arrays.asList("_startTime"), "value"));
		
		this.timeSearchRules
        .add(new BISearchRefLong(
        		snapshot,
                "aaa",
                Arrays
                        .asList("com.ibm.cognos.camaaa.internal.LPS.LPServerConnection"),
                null, "lastUsed"));
		
		this.timeSearchRules
        .add(new BISearchRefLong(
        		snapshot,
                "disp",
                Arrays
                        .asList("com.cognos.pogo.impl.MessageContextImpl"),
                null, "arrival_time"));
		
		this.timeSearchRules
        .add(new BISearchRefLong(
        		snapshot,
                "monitor",
                Arrays
                        .asList("com.cognos.monitor.tse.BiBusRunContext"),
                Arrays.asList("task"), "timeStamp"));
		
		this.timeSearchRules
        .add(new BISearchRefLong(
        		snapshot,
                "jsmcommon",
                Arrays
                        .asList("com.cognos.monitor.tse.BiBusRunContext"),
                Arrays.asList("task"), "timeStamp"));
		
		this.timeSearchRules
        .add(new BISearchRefLong(
        		snapshot,
                "xqe",
                Arrays
                        .asList("com.cognos.xqe.runtree.XDataContext"),
                Arrays.asList("executionTime", "value"), "time"));
		
		
		this.timeSearchRules
        .add(new BISearchRefLong(
        		snapshot,
                "log4j",
                Arrays
                        .asList("org.apache.log4j.spi.LoggingEvent"),
                null, "timeStamp"));
		
		this.timeSearchRules
        .add(new BISearchRefLong(
        		snapshot,
                "jsmcommon",
                Arrays
                        .asList("com.cognos.jsmcommon.jms.provider.NCJMSObjectMessage"),
                null, "m_timestamp"));
		
		this.timeSearchRules
        .add(new BISearchRefLong(
        		snapshot,
                "noticecast",
                Arrays
                        .asList("java.sql.Date"),
                null, "fastTime"));
		
		this.timeSearchRules
        .add(new BISearchRefLong(
        		snapshot,
                "vis",
                Arrays
                        .asList("java.util.Date"),
                null, "fastTime"));
		
		this.timeSearchRules
        .add(new BISearchRefLong(
        		snapshot,
                "spss",
                Arrays
                        .asList("com.newrelic.agent.Transaction"),
                null, "startTime"));
		
		this.timeSearchRules
        .add(new BISearchRefLong(
        		snapshot,
                "jsmcommon",
                Arrays
                        .asList("com.cognos.jsmcommon.serverinst.SDSInstance"),
                null, "m_lastUpdate"));
		
		this.timeSearchRules
        .add(new BISearchRefLong(
        		snapshot,
                "jsmcommon",
                Arrays
                        .asList("com.cognos.jsmcommon.tse.TaskRecord"),
                null, "timeStamp"));
		
		this.timeSearchRules
        .add(new BISearchRefLong(
        		snapshot,
                "tomcat",
                Arrays
                        .asList("org.apache.coyote.Request"),
                null, "startTime"));
		
		this.timeSearchRules
        .add(new BISearchRefLong(
        		snapshot,
                "weblogic",
                Arrays
                        .asList("weblogic.work.ExecuteThread"),
                null, "timeStamp"));
		
		this.timeSearchRules
        .add(new BISearchRefLong(
        		snapshot,
        		"rtc", 
				Arrays
						.asList("com.ibm.team.repository.service.internal.db.jdbcwrappers.stat.PreparedStatementStatWrapper"),
				null, "executeStart"));
		
		this.timeSearchRules
        .add(new BISearchRefLong(
        		snapshot,
                "db2jcc",
                Arrays
                        .asList("com.ibm.db2.jcc.t4.b"),
                null, "commandStartTime"));
		
		this.timeSearchRules
        .add(new BISearchRefLong(
        		snapshot,
                "was",
                Arrays
                        .asList("NioTCPReadRequestContextImpl"),
                null, "timeoutTime"));
		
		this.timeSearchRules
        .add(new BISearchRefLong(
        		snapshot,
                "titan",
                Arrays
                        .asList("com.ibm.bi.platform.commons.web.filters.BIFilter"),
                null, "startTime_"));
		
		this.timeSearchRules
        .add(new BISearchRefLong(
        		snapshot,
                "disp",
                Arrays
                        .asList("com.cognos.pogo.reportservice.ReportServerRequest"),
                null, "startTime"));
		
		this.timeSearchRules
        .add(new BISearchRefLong(
        		snapshot,
                "disp",
                Arrays
                        .asList("com.cognos.pogo.reportservice.ReportServerConnection"),
                null, "sendStartTime"));
		
		this.timeSearchRules
        .add(new BISearchRefLong(
        		snapshot,
                "xqe",
                Arrays
                        .asList("com.cognos.xqe.rsapi.RSAPIDataset"),
                null, "startTime_"));
		
		this.timeSearchRules
        .add(new BISearchRefLong(
        		snapshot,
                "xqe",
                Arrays
                        .asList("com.cognos.xqe.runtree.olap.mdx.rolapprovider.ROLAPContext"),
                null, "mReportExecutionStartTime"));
		
		this.timeSearchRules
        .add(new BISearchRefLong(
        		snapshot,
                "xqe",
                Arrays
                        .asList("com.cognos.xqe.query.engine.MultiRequestContext"),
                null, "creationTimestamp"));
		
		
		this.timeSearchRules
        .add(new BISearchRefLong(
        		snapshot,
                "xqe",
                Arrays
                        .asList("org.apache.commons.lang.time.StopWatch"),
                null, "startTime"));
		
		this.timeSearchRules
        .add(new BISearchRefLong(
        		snapshot,
                "was",
                Arrays
                        .asList("ConversationImpl"),
                null, "activeTime"));
		
		this.timeSearchRules
        .add(new BISearchRefLong(
        		snapshot,
                "was",
                Arrays
                        .asList("com.ibm.ws.tcpchannel.internal.SocketRWChannelSelector"),
                null, "currentTime"));
		
		this.timeSearchRules
        .add(new BISearchRefLong(
        		snapshot,
        		"search", 
				Arrays
						.asList("org.apache.solr.core.SolrCore", "java.util.Date"),
				null, "fastTime"));
	}
    
    /**
     * Builds the only rule used for nano times. For an object outside the xqebifw component the
     * resolver list comes back empty, so getNanoTimeInfo records the class as unknown and returns
     * 0.
     */
    private void createNonoTimeRules() {
    	this.nonotimeSearchRules
        .add(new BISearchRefLong(
        		snapshot,
        		"xqebifw", 
				Arrays.asList("com.cognos.xqebifw.cubingservices.RequestWorker",
						"com.cognos.xqe.runtree.olap.mdx.rolapprovider.advisor.HighPrecisionStopWatch"), null, "mStartTime"));
	}
    
    

	/**
	 * Query rules for xqe; list order decides which of the two is tried first within the group.
	 */
	private void createQueryRules(){
    	this.querySearchRules.add(new BISearchQuery(
        		snapshot,
        		"xqe", 
				Arrays
						.asList("com.cognos.xqe.rsapi.RSAPIDataset"),
				null, "startTime_"));
    	
    	this.querySearchRules.add(new BISearchDOM4J(
        		snapshot,
        		"xqe", 
                Arrays
                        .asList("com.cognos.xqe.query.engine.MultiRequestContext"), 
                Arrays.asList("mRequestDocument"),
                null, 4, false));
                
    }
    
    /**
     * Both user rules are component-specific, so getUser returns null for an object that belongs
     * neither to tm1 nor to moser.
     */
    private void createUserRules(){
    	this.userSearchRules.add(new
    			BISearchRefString(
    			snapshot,
    			"tm1",
                Arrays
                        .asList("com.ibm.cognos.tm1.websheet.WorkbookContainer"),
                Arrays.asList("m_Identity", "m_oServer", "m_Server", "m_userName"),
                "value"));
    	
    	this.userSearchRules.add(new
    			BISearchRefString(
    			snapshot,
    			"moser",
                Arrays
                        .asList("com.ibm.bi.platform.moser.core.module.ModuleObjectManagerCM"),
                Arrays.asList("mUserName"),
                "value"));
    }
    
    /**
     * The first two client rules reuse BISearchServerSocket on the AsyncFuture channel, one
     * reading the channel pair and one going on to remoteAddress.
     */
    private void createClientSocketRules(){
        this.clientSocketSearchRules
        .add(new BISearchServerSocket(
        		snapshot,
                "was",
                Arrays.asList("com.ibm.io.async.AsyncFuture"),
                Arrays.asList("channel", "channel"), null));
        this.clientSocketSearchRules
        .add(new BISearchServerSocket(
        		snapshot,
                "was",
                Arrays.asList("com.ibm.io.async.AsyncFuture"),
                Arrays.asList("channel", "channel", "remoteAddress"), null));
        this.clientSocketSearchRules
        .add(new BISearchClientSocket(
        		snapshot,
        		"displb",
        		Arrays
                .asList("java.net.SocksSocketImpl"),
        		 null, null, 2));
        this.clientSocketSearchRules
        .add(new BISearchClientSocket(
        		snapshot,
        		"disp",
        		Arrays
                .asList("java.net.SocketOutputStream"),
        		 null, null, 2));
        
        this.clientSocketSearchRules
        .add(new BISearchClientSocket(
        		snapshot,
        		"disp",
        		Arrays
                .asList("java.net.DualStackPlainSocketImpl"),
        		 null, null, 2));
        
        this.clientSocketSearchRules
        .add(new BISearchClientSocket(
        		snapshot,
        		"disp",
        		Arrays
                .asList("java.net.SocksSocketImpl"),
        		 null, null, 2));
    }
    
    
    
    private void createServerSocketRules(){
    	this.serverSocketSearchRules
        .add(new BISearchServerSocket(
        		snapshot,
                "was",
                Arrays.asList("com.ibm.io.async.AsyncFuture"),
                Arrays.asList("channel", "channel"), null));
        
        // Mirrors the client-side AsyncFuture rule but reads localAddress instead of
        // remoteAddress.
        this.serverSocketSearchRules
        .add(new BISearchServerSocket(
        		snapshot,
                "was",
                Arrays.asList("com.ibm.io.async.AsyncFuture"),
                Arrays.asList("channel", "channel", "localAddress"), null));
        
        this.serverSocketSearchRules
        .add(new BISearchServerSocket(
        		snapshot,
        		"xqe",
        		Arrays.asList("com.cognos.xqe.cubingservices.RequestWorker"),
        		Arrays.asList("reqDispatcher", "commChannel", "socket", "impl", "serverSocket", "ssc"), null));
        
        this.serverSocketSearchRules
        .add(new BISearchServerSocket(
        		snapshot,
        		"xqe",
        		Arrays.asList("com.ibm.cubeservices.mdx.comms.ComWorker"),
        		Arrays.asList("session", "channel"), null));
        
        this.serverSocketSearchRules
        .add(new BISearchServerSocket(
        		snapshot,
        		"was",
        		Arrays.asList("com.ibm.ws.http.dispatcher.internal.channel.HttpDispatcherLink"),
        		Arrays.asList("vc", "connDesc"), null));
    }

    
	/**
	 * Builds a library only when the case key is not yet cached. A later snapshot with the same
	 * key gets the existing library, whose rules keep the snapshot they were built with.
	 */
	public static BIRuleLibrary getInstance(ISnapshot snapshot){
		String cKey = COGNOSBIHelper.getCaseKey(snapshot);
		BIRuleLibrary instance = null;
		if (instances.containsKey(cKey)){
			instance = instances.get(cKey);
		}else{
			instance = new BIRuleLibrary(snapshot);
			instances.put(cKey, instance);
		}
		return instance;
	}
	
	/**
	 * Returns the rules whose component is in compNames, in list order, followed by every rule
	 * with a null component; null or empty compNames yield only the generic rules. Example:
	 * compNames [disp] and rules [aaa A, disp B, null C, disp D] give [B, D, C].
	 */
	private List<BISearchRule> getApplicableResolvers(List<String> compNames, List<BISearchRule> resolvers){
		List<BISearchRule> ret = new ArrayList<BISearchRule>();
		for (BISearchRule resolver : resolvers){
			if (compNames != null && compNames.size() > 0 && resolver.getComponentName() != null){
				if (compNames.contains(resolver.getComponentName())){
					ret.add(resolver);
				}
			}
		}
		for (BISearchRule resolver : resolvers){
			if (resolver.getComponentName() == null){
				ret.add(resolver);
			}
		}
		return ret;
	}
	
	/**
	 * Each get...Resolvers method reads the object's component names from the snapshot and filters
	 * its own rule list through getApplicableResolvers.
	 */
	public List<BISearchRule> getTimeResolvers(IObject obj){
		List<String> compNames = COGNOSBIHelper.getComponentName(snapshot, obj);
		return getApplicableResolvers(compNames, timeSearchRules);
	}
	
	public List<BISearchRule> getNonoTimeResolvers(IObject obj){
		List<String> compNames = COGNOSBIHelper.getComponentName(snapshot, obj);
		return getApplicableResolvers(compNames, nonotimeSearchRules);
	}
	
	public List<BISearchRule> getTrackingResolvers(IObject obj){
		List<String> compNames = COGNOSBIHelper.getComponentName(snapshot, obj);
		return getApplicableResolvers(compNames, trackingSearchRules);
	}
	
	/**
	 * Empties the shared timing totals; later searches start counting from 0 again.
	 */
	public void clearPerfNumbers(){
		perfTiming.clear();
	}
	
	/**
	 * Returns the live map rather than a snapshot of it, so later searches keep adding to what the
	 * caller holds.
	 */
	public HashMap<String, Integer> getPerfNumbers(){
		return perfTiming;
	}
	
	/**
	 * Reports true as soon as any rule has its find flag set. An empty list gives false, which
	 * sends doSearch to requestSearch.
	 */
	private boolean isFind(List<BISearchRule> searchRules){
		for (BISearchRule resovler : searchRules){
			if (resovler.isFind()){
				return true;
			}
		}
		return false;
	}
	
	
	
	/**
	 * Runs with plain false, so any group containing a rule with the find flag set goes through
	 * rawRequestSearch.
	 */
	public SearchResultValuePair search(IObject obj, List<BISearchRule> searchRules) throws Exception{
		return search(obj, searchRules, false);
	}

	/**
	 * Sorts the rules into three groups and tries them in order: rules whose component is neither
	 * tomcat nor was, then generic rules, then tomcat and was rules.
	 */
	private SearchResultValuePair search(IObject obj, List<BISearchRule> searchRules, boolean plain) throws Exception{
		List<BISearchRule> componentSpecRules = new ArrayList<BISearchRule>();
		List<BISearchRule> noneComponentSpecRule = new ArrayList<BISearchRule>();
		List<BISearchRule> lowPriorityRule = new ArrayList<BISearchRule>();
		//prepotioning the search rules
		for (BISearchRule rule : searchRules){
			// The low-priority list contains no null, so a generic rule never lands in the last
			// group.
			if (this.lowPriorityComps.contains(rule.getComponentName())){
				lowPriorityRule.add(rule);
			}else{
				if (rule.getComponentName() != null){
					componentSpecRules.add(rule);
				}else{
					// A generic rule is kept only when the object maps to at least one component
					// name; otherwise the rule is left out of this search.
					List<String> compNames = COGNOSBIHelper.getComponentName(snapshot, obj);
					if (compNames.size() > 0){
						noneComponentSpecRule.add(rule);
					}
				}	
			}
		}
		List<List<BISearchRule>> allRules = Arrays.asList(componentSpecRules, noneComponentSpecRule, lowPriorityRule);
		SearchResultValuePair ret = null;
		// The first group whose result has text ends the loop. If no group produces text, the
		// result of the last group is returned, which may be null or a pair with null text. With
		// plain set, each group goes straight to requestSearch and find flags are ignored.
		for (List<BISearchRule> rule : allRules){
			ret = plain ? this.requestSearch(obj, rule) : this.doSearch(obj, rule);
			if (ret != null && ret.text != null){
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Takes the raw, frame-comparing path when any rule in the group has its find flag set, else
	 * the plain first-hit search.
	 */
	private SearchResultValuePair doSearch(IObject obj, List<BISearchRule> searchRules) throws Exception{
		if (this.isFind(searchRules)){
			return this.rawRequestSearch(obj, searchRules);
		}else{
			return this.requestSearch(obj, searchRules);
		}
	}
	
	/**
	 * If the object's class name matches, ignoring case, some rule's class name, only rules with
	 * that class name run; otherwise every rule runs. Example: rules for classes A, B, A and an
	 * object of class a run only the first and third rules. The search returns the first result
	 * with text, otherwise the last result, or null if no rule ran.
	 */
	public SearchResultValuePair requestSearch(IObject obj, List<BISearchRule> searchRules) throws Exception{
		SearchResultValuePair ret = null;
		boolean isKnownClass = this.isKnownClass(obj, searchRules);
		for (BISearchRule resolver : searchRules){
			if (isKnownClass){
				if (!(MATHelper.getClassName(obj).equalsIgnoreCase(resolver.getClassName()))){
					continue;
				}
			}
			// Every rule call is timed and added to perfTiming, including calls that find nothing.
			long startTime = System.currentTimeMillis();
			ret = resolver.search(obj);
			this.storePerfNumber(resolver, startTime);
			if (ret != null && ret.text != null){
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Runs only rules with the find flag set. Rules not marked isRequestRaw are set aside and
	 * searched with requestSearch only if no raw rule produced text. Among raw results, the frames
	 * value decides which result is kept.
	 */
	public SearchResultValuePair rawRequestSearch(IObject obj, List<BISearchRule> searchRules) throws Exception{
		SearchResultValuePair ret = null;
		boolean isKnownClass = this.isKnownClass(obj, searchRules);
		int previousFrame = -1;
		List<BISearchRule> rawRequestResolvers = new ArrayList<BISearchRule>();
		for (BISearchRule resolver : searchRules){
			if (!(resolver.isFind())){
				continue;
			}
			if (!(resolver.isRequestRaw())){
				rawRequestResolvers.add(resolver);
				continue;
			}
			if (isKnownClass){
				if (!(MATHelper.getClassName(obj).equalsIgnoreCase(resolver.getClassName()))){
					continue;
				}
			}
			long startTime = System.currentTimeMillis();
			// Each rule is given the best frames value found so far, and the first rule gets -1.
			// Example, with search from top off: the first hit has frames 7, the next rule runs
			// with 7 and returns 4, so 4 replaces 7 and the rule after that gets 4.
			resolver.setMaxFrames(previousFrame);
			SearchResultValuePair retIter = resolver.search(obj);
			this.storePerfNumber(resolver, startTime);
			if (retIter != null && retIter.text != null){
				// Keeps a result when it is the first hit or beats the best frames value in the
				// rule's own direction: larger when searching from top, smaller otherwise. Ties
				// keep the earlier result.
				if (previousFrame == -1 || (resolver.isSearchFromTop() && retIter.frames > previousFrame) ||
						(!resolver.isSearchFromTop() && retIter.frames < previousFrame)){
					previousFrame = retIter.frames;
					ret = retIter;
				}
			}
		}
		// The set-aside rules are searched only when no raw rule produced text; their known-class
		// filter is applied again inside requestSearch.
		if (ret == null && rawRequestResolvers.size() > 0){
			return this.requestSearch(obj, rawRequestResolvers);
		}else{
			return ret;
		}
	}

	/**
	 * Adds the milliseconds since startTime to the total kept under the rule's getClassName,
	 * starting from 0 for a new key. Example: a total of 12 and a 5 ms call give 17. Rules that
	 * share a class name share one total, and each difference is cast to int.
	 */
	private void storePerfNumber(BISearchRule resolver, long startTime) {
		long endTime = System.currentTimeMillis();
		Integer existingTime = perfTiming.get(resolver.getClassName());
		if (existingTime == null){
			existingTime = new Integer(0);
		}
		int elapsedTime = (int) (endTime - startTime);
		Integer newTime = existingTime + new Integer(elapsedTime);
		if (perfTiming.containsKey(resolver.getClassName())){
			perfTiming.remove(resolver.getClassName());
		}
		perfTiming.put(resolver.getClassName(), newTime);
	}
	
	
	/**
	 * Compares the object's class name with each rule's getClassName, ignoring case, and stops at
	 * the first match; an empty list gives false.
	 */
	private boolean isKnownClass(IObject obj, List<BISearchRule> searchRules){
		String className = MATHelper.getClassName(obj);
		boolean ret = false;
		for (BISearchRule resolver : searchRules){
			if (resolver.getClassName().equalsIgnoreCase(className)){
				ret = true;
				break;
			}
		}
		return ret;
	}

	public List<BISearchRule> getClientSocketResolvers(IObject obj) {
		List<String> compNames = COGNOSBIHelper.getComponentName(snapshot, obj);
		return getApplicableResolvers(compNames, clientSocketSearchRules);
	}

	public List<BISearchRule> getServerSocketResolvers(IObject obj) {
		List<String> compNames = COGNOSBIHelper.getComponentName(snapshot, obj);
		return getApplicableResolvers(compNames, serverSocketSearchRules);
	}
	
	public List<BISearchRule> getQueryResolvers(IObject obj){
		List<String> compNames = COGNOSBIHelper.getComponentName(snapshot, obj);
		return getApplicableResolvers(compNames, querySearchRules);
	}
	
	public List<BISearchRule> getUserResolvers(IObject obj){
		List<String> compNames = COGNOSBIHelper.getComponentName(snapshot, obj);
		return getApplicableResolvers(compNames, userSearchRules);
	}
	
	

	/**
	 * With regular false this runs getCurrentRequest, a raw search not from top; with regular true
	 * it runs the plain search over the request rules.
	 */
	public static SearchResultValuePair getRequest(ISnapshot snapshot,
			IObject obj, boolean regular) throws Exception {
		if (!regular){
			return getCurrentRequest(snapshot, obj);
		}else{
			return getRequest(snapshot, obj);
		}
		
	}
	
	public static SearchResultValuePair getRequest(ISnapshot snapshot,
			IObject obj) throws Exception {
		// setSearchFromTop changes the cached shared resolvers, so the setting stays in effect for
		// any later search through the same library; the frame limit a raw search left is lifted.
		List<BISearchRule> requestResolvers = BIRuleLibrary.getInstance(snapshot).getRequestResolver(obj);
		for (BISearchRule resolver : requestResolvers){
			resolver.setSearchFromTop(true);
			resolver.setMaxFrames(-1);
		}
		// The plain flag makes search use requestSearch for every group, so find flags left on the
		// rules by getOriginalRequest or getCurrentRequest are ignored here.
		return BIRuleLibrary.getInstance(snapshot).search(obj, requestResolvers, true);
	}
	
	/**
	 * Sets every applicable request rule to search from top and sets its find flag, so the search
	 * takes the raw path for any rule that then reports isFind and, among raw hits, keeps the one
	 * with the largest frames value. These flags stay on the cached rules after the call.
	 */
	public static SearchResultValuePair getOriginalRequest(ISnapshot snapshot,
			IObject obj) throws Exception {
		List<BISearchRule> requestResolvers = BIRuleLibrary.getInstance(snapshot).getRequestResolver(obj);
		for (BISearchRule resolver : requestResolvers){
			resolver.setSearchFromTop(true);
			resolver.setFind();
		}
		return BIRuleLibrary.getInstance(snapshot).search(obj, requestResolvers);
	}
	
	/**
	 * Works like getOriginalRequest but with search from top off, so among raw hits the one with
	 * the smallest frames value is kept.
	 */
	public static SearchResultValuePair getCurrentRequest(ISnapshot snapshot,
			IObject obj) throws Exception {
		List<BISearchRule> requestResolvers = BIRuleLibrary.getInstance(snapshot).getRequestResolver(obj);
		for (BISearchRule resolver : requestResolvers){
			resolver.setSearchFromTop(false);
			resolver.setFind();
		}
		return BIRuleLibrary.getInstance(snapshot).search(obj, requestResolvers);
	}
	
	/**
	 * Runs the regular search over the query rules; a null result, or a pair with null text, means
	 * no rule matched.
	 */
	public static SearchResultValuePair getQuery(ISnapshot snapshot,
			IObject obj) throws Exception {
		List<BISearchRule> queryResolvers = BIRuleLibrary.getInstance(snapshot).getQueryResolvers(obj);
		return BIRuleLibrary.getInstance(snapshot).search(obj, queryResolvers);
	}
	
	/**
	 * Both socket lookups follow the pattern of getQuery, each over its own rule list.
	 */
	public static SearchResultValuePair getClientSocketDescription(ISnapshot snapshot,
			IObject obj) throws Exception{
		List<BISearchRule> clientSocketResolvers = BIRuleLibrary.getInstance(snapshot).getClientSocketResolvers(obj);
		return BIRuleLibrary.getInstance(snapshot).search(obj, clientSocketResolvers);
	}
	
	public static SearchResultValuePair getServerSocketDescription(ISnapshot snapshot,
			IObject obj) throws Exception{
		List<BISearchRule> serverSocketResolvers = BIRuleLibrary.getInstance(snapshot).getServerSocketResolvers(obj);
		return BIRuleLibrary.getInstance(snapshot).search(obj, serverSocketResolvers);
	}

	/**
	 * Loads the object by id and runs the time rules from top; getCurrentTime does the same with
	 * search from top off.
	 */
	public static long getThreadStartTime(ISnapshot snapshot, int objectID,
			SearchOwnerObject search, List<String> unknownClasses, IProgressListener listner) throws SnapshotException {
		IObject obj = snapshot.getObject(objectID);
		return getTimeInfo(snapshot, unknownClasses,
				obj, true, listner);
	}
	
	public static long getThreadNanoStartTime(ISnapshot snapshot, int objectID,
			SearchOwnerObject search, List<String> unknownClasses, IProgressListener listner) throws SnapshotException {
		IObject obj = snapshot.getObject(objectID);
		return getNanoTimeInfo(snapshot, unknownClasses,
				obj, true, listner);
	}
	
	/**
	 * Runs the same lookup as getThreadStartTime but also returns the address of the matched
	 * result.
	 */
	public static TimeObjectStructure getThreadStartTimeStructure(ISnapshot snapshot, int objectID,
			SearchOwnerObject search, List<String> unknownClasses) throws SnapshotException {
		IObject obj = snapshot.getObject(objectID);
		return getTimeInfoStrucutre(snapshot, unknownClasses,
				obj, true);
	}

	public static long getCurrentTime(ISnapshot snapshot, int objectID,
			SearchOwnerObject search, List<String> unknownClasses, IProgressListener listener) throws SnapshotException {
		IObject obj = snapshot.getObject(objectID);
		return getTimeInfo(snapshot, unknownClasses,
				obj, false, listener);
	}

	/**
	 * Returns 0 when nothing matches and adds the object's class name to unknownClasses. Any
	 * exception, including a NumberFormatException from non-numeric text, is printed and also
	 * gives 0, but then the class is not recorded.
	 */
	private static long getTimeInfo(ISnapshot snapshot,
			List<String> unknownClasses, IObject obj, boolean fromTop, IProgressListener listener) {
		long currentRun = 0;
		List<BISearchRule> getTimeResolvers = BIRuleLibrary.getInstance(
				snapshot).getTimeResolvers(obj);
		// The direction is set on the cached rule objects, so it stays in effect for later
		// searches through the same library.
		for (BISearchRule resolver : getTimeResolvers) {
			resolver.setSearchFromTop(fromTop);
		}
		try {
			SearchResultValuePair timeObject = BIRuleLibrary
					.getInstance(snapshot).search(obj, getTimeResolvers);
			if (timeObject != null && timeObject.text != null) {
				// Example: result text "12345" gives 12345.
				currentRun = Long.parseLong(timeObject.text);
			} else {
				unknownClasses.add(MATHelper.getClassName(obj));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentRun;
	}
	
	/**
	 * Follows the same flow as getTimeInfo, over the nano-time rule list.
	 */
	private static long getNanoTimeInfo(ISnapshot snapshot,
			List<String> unknownClasses, IObject obj, boolean fromTop, IProgressListener listener) {
		long currentRun = 0;
		List<BISearchRule> getNanoTimeResolvers = BIRuleLibrary.getInstance(
				snapshot).getNonoTimeResolvers(obj);
		for (BISearchRule resolver : getNanoTimeResolvers) {
			resolver.setSearchFromTop(fromTop);
		}
		try {
			SearchResultValuePair timeObject = BIRuleLibrary
					.getInstance(snapshot).search(obj, getNanoTimeResolvers);
			if (timeObject != null && timeObject.text != null) {
				currentRun = Long.parseLong(timeObject.text);
			} else {
				unknownClasses.add(MATHelper.getClassName(obj));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentRun;
	}
	
	
	/**
	 * Concatenates every key:value pair with no separator, in HashMap iteration order, which is
	 * not defined. Example: {a=1, b=2} may give "a:1b:2" or "b:2a:1"; an empty map gives "".
	 */
	@SuppressWarnings("rawtypes")
	public static String lookingupTimeFromJVMThread(IObject threadObj, ISnapshot snapshot, IProgressListener listener) {
		String ret = "";
		HashMap<String, String> threadInfo = lookingupTimeArrayFromJVMThread(threadObj,
				snapshot, listener);
		Iterator it = threadInfo.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pair = (Map.Entry) it.next();
			ret = ret + pair.getKey() + ":" + pair.getValue();
		}
		return ret;
	}
	
	/**
	 * Reads the thread's image-thread properties, including any defaults that propertyNames
	 * enumerates, into a new map. Any exception is swallowed and the map is returned with whatever
	 * was copied before the failure, which may be nothing.
	 */
	public static HashMap<String, String> lookingupTimeArrayFromJVMThread(IObject threadObj, ISnapshot snapshot, IProgressListener listener){
		HashMap<String, String> ret = new HashMap<String, String>();
		try {
			JavaThread thread = COGNOSBIHelper.getIBMJavaThread(snapshot, listener, snapshot.getObject(threadObj.getObjectId()));
			Properties props = thread.getImageThread().getProperties();
		    Enumeration<?> e = props.propertyNames();
		    while (e.hasMoreElements()) {
		      String key = (String) e.nextElement();
		      ret.put(key, props.getProperty(key));
		    }
			return ret;
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * Works like getTimeInfo but pairs the value with the matched result's addr. The text is ""
	 * only when no result came back; a result with null text still passes on its addr, with the
	 * value 0.
	 */
	private static TimeObjectStructure getTimeInfoStrucutre(ISnapshot snapshot,
			List<String> unknownClasses, IObject obj, boolean fromTop) {
		long currentRun = 0;
		List<BISearchRule> getTimeResolvers = BIRuleLibrary.getInstance(
				snapshot).getTimeResolvers(obj);
		for (BISearchRule resolver : getTimeResolvers) {
			resolver.setSearchFromTop(fromTop);
		}
		SearchResultValuePair timeObject = null;
		try {
			timeObject = BIRuleLibrary
					.getInstance(snapshot).search(obj, getTimeResolvers);
			if (timeObject != null && timeObject.text != null) {
				currentRun = Long.parseLong(timeObject.text);
			} else {
				unknownClasses.add(MATHelper.getClassName(obj));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String text = "";
		if (timeObject != null){
			text = timeObject.addr;
		}
		TimeObjectStructure timeObjectStructure = 
				new TimeObjectStructure(currentRun, text);
		return timeObjectStructure;
	}
	
	/**
	 * Returns null when the object belongs to neither user component, because both user rules are
	 * component-specific.
	 */
	public static SearchResultValuePair getUser(ISnapshot snapshot,
			IObject object) throws Exception {
		List<BISearchRule> userResolvers = BIRuleLibrary.getInstance(snapshot).getUserResolvers(object);
		return BIRuleLibrary.getInstance(snapshot).search(object, userResolvers);
	}

	/**
	 * Returns a new list whose elements are the library's shared rule objects, so setters called
	 * on them change later searches.
	 */
	public List<BISearchRule> getRequestResolver(IObject obj) {
		List<String> compNames = COGNOSBIHelper.getComponentName(snapshot, obj);
		return getApplicableResolvers(compNames, requestSearchRules);
	}
	
	/**
	 * Tracking rules are the same objects as the request rules, so direction, find and frame
	 * settings left by the request lookups carry over into this search.
	 */
	public static SearchResultValuePair getTrackingInfo(ISnapshot snapshot,
			IObject object) throws Exception {
		List<BISearchRule> trackingResolvers = BIRuleLibrary.getInstance(snapshot).getTrackingResolvers(object);
		return BIRuleLibrary.getInstance(snapshot).search(object, trackingResolvers);
	}

}
