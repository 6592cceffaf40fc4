package com.ibm.java.diagnostics.memory.analyzer.wesb.util;

import java.util.HashMap;

/**
 * List of constants
 *
 */
public class Constants {
	
	// Mediation Primitive Names
	/** BO Mapper mediation name */
	public static final String MEDIATION_BOMAPPER = "com.ibm.ws.sibx.mediation.primitives.bomapper.BOMapperMediation";
	/** Data handler mediation name */
	public static final String MEDIATION_DATAHANDLER = "com.ibm.ws.sibx.mediation.primitives.datahandler.DataHandlerMediation";
	/** Database lookup mediation name */
	public static final String MEDIATION_DBLOOKUP = "com.ibm.ws.sibx.mediation.primitives.dblookup.DatabaseLookupMediation";
	/** Endpoint lookup mediation name */
	public static final String MEDIATION_ENDPOINTLOOKUP = "com.ibm.ws.sibx.mediation.primitives.endpointlookup.EndpointLookupMediation";
	/** Event emitter mediation name */
	public static final String MEDIATION_EVENTEMITTER = "com.ibm.ws.sibx.mediation.primitives.event.EventEmitterMediation";
	/** Fail mediation name */ 
	public static final String MEDIATION_FAIL = "com.ibm.ws.sibx.mediation.primitives.fail.FailMediation";
	/** Fan-in mediation name */
	public static final String MEDIATION_FANIN = "com.ibm.ws.sibx.mediation.primitives.fan.FanInMediation";
	/** Fan-out mediation name */
	public static final String MEDIATION_FANOUT = "com.ibm.ws.sibx.mediation.primitives.fan.FanOutMediation";
	/** Flow order mediation name */
	public static final String MEDIATION_FLOWORDER = "com.ibm.ws.sibx.mediation.primitives.floworder.FlowOrderMediation";
	/** Gateway endpoint lookup mediation name */
	public static final String MEDIATION_GATEWAYENDPOINTLOOKUP = "com.ibm.ws.sibx.mediation.primitives.gatewayendpointlookup.GatewayEndpointLookupMediation";
	/** Header setter mediation name */
	public static final String MEDIATION_HEADERSETTER = "com.ibm.ws.sibx.mediation.primitives.headersetter.HeaderSetterMediation";
	/** SOAP setter mediation name */
	public static final String MEDIATION_SOAPHEADERSETTER = "com.ibm.ws.sibx.mediation.primitives.headersetter.SOAPHeaderSetterMediation";
	/** Basic Header setter mediation name */
	public static final String MEDIATION_BASICHEADERSETTER = "com.ibm.ws.sibx.mediation.primitives.headersetter.common.BasicHeaderSetterMediation";
	/** HTTP Header setter mediation name */
	public static final String MEDIATION_HTTPHEADERSETTER = "com.ibm.ws.sibx.mediation.primitives.headersetter.http.HTTPHeaderSetterMediation";
	/** JMS Header setter mediation name */
	public static final String MEDIATION_JMSHEADERSETTER = "com.ibm.ws.sibx.mediation.primitives.headersetter.jms.JMSHeaderSetterMediation";
	/** Message logger mediation name */
	public static final String MEDIATION_MESSAGELOGGER = "com.ibm.ws.sibx.mediation.primitives.logger.MessageLoggerMediation";
	/** Message Filter mediation name */
	public static final String MEDIATION_MESSAGEFILTER = "com.ibm.ws.sibx.mediation.primitives.messagefilter.MessageFilterMediation";
	/** Message Element setter mediation name */
	public static final String MEDIATION_MESSAGEELEMENTSETTER = "com.ibm.ws.sibx.mediation.primitives.messagesetter.MessageElementSetterMediation";
	/** Policy resolution mediation name */
	public static final String MEDIATION_POLICYRESOLUTION = "com.ibm.ws.sibx.mediation.primitives.policy.PolicyResolutionMediation";
	/** Service invocation mediation name */
	public static final String MEDIATION_SERVICEINVOKE = "com.ibm.ws.sibx.mediation.primitives.serviceinvoke.ServiceInvokeMediation";
	/** Set message type mediation name */
	public static final String MEDIATION_SETMESSAGETYPE = "com.ibm.ws.sibx.mediation.primitives.setmessagetype.SetMessageTypeMediation";
	/** SLA check mediation name */
	public static final String MEDIATION_SLACHECK = "com.ibm.ws.sibx.mediation.primitives.slacheck.SLACheckMediation";
	/** SLA endpoint lookup mediation name */
	public static final String MEDIATION_SLAENDPOINTLOOKUP = "com.ibm.ws.sibx.mediation.primitives.slaendpointlookup.SLAEndpointLookupMediation";
	/** Stop mediation name */
	public static final String MEDIATION_STOPMEDIATION = "com.ibm.ws.sibx.mediation.primitives.stop.StopMediation";
	/** Sub-flow mediation name */
	public static final String MEDIATION_SUBFLOWMEDIATION = "com.ibm.ws.sibx.mediation.primitives.subflow.SubFlowMediation";
	/** Trace mediation name */
	public static final String MEDIATION_TRACEMEDIATION = "com.ibm.ws.sibx.mediation.primitives.trace.TraceMediation";
	/** Type filter mediation */
	public static final String MEDIATION_TYPEFILTER = "com.ibm.ws.sibx.mediation.primitives.typefilter.TypeFilterMediation";
	/** UDDI Endpoint lookup mediation name */
	public static final String MEDIATION_UDDIENDPOINTLOOKUP = "com.ibm.ws.sibx.mediation.primitives.uddiendpointlookup.UDDIEndpointLookupMediation";
	/** Message validator mediation name */
	public static final String MEDIATION_MESSAGEVALIDATOR = "com.ibm.ws.sibx.mediation.primitives.validator.MessageValidatorMediation";
	/** Web service gateway helper mediation name */
	public static final String MEDIATION_WEBSERVICEGATEWAYHELPER = "com.ibm.ws.sibx.mediation.primitives.webservicegatewayhelper.WebServiceGatewayHelperMediation";
	/** XSLT mediation name */
	public static final String MEDIATION_XSLT = "com.ibm.ws.sibx.mediation.primitives.xslt.XSLTMediation";
	/**
	 * Fully qualified class names, matched as strings against class names found in the heap, so
	 * any change in package breaks the match.
	 */
	public static final String MEDIATION_JAVAMEDIATIONPRIMITIVE = "com.ibm.ws.sibx.scax.mediation.engine.JavaMediationPrimitive";
	public static final String SIBXMEDIATIONFLOWCOMPONENTIMPL = "com.ibm.ws.sibx.scax.mediation.component.SIBXMediationFlowComponentImpl";
	public static final String SIBXMEDIATIONFLOWCOMPONENTPOOL = "com.ibm.ws.sibx.scax.mediation.component.SIBXMediationFlowComponentPool";
	public static final String EJBMEDIATIONFLOWCOMPONENTIMPL = "com.ibm.ws.sibx.scax.mediation.component.ejb.EJBMediationFlowComponentImpl";

	// Mediation Flows
	public static final String SIBXMEDIATIONFLOW = "com.ibm.ws.sibx.scax.mediation.engine.SIBXMediationFlow";
	/**
	 * The flow names share the engine package with the primitive base class, so they are grouped
	 * apart from the primitives package above.
	 */
	public static final String REQUEST_FLOW = "com.ibm.ws.sibx.scax.mediation.engine.RequestFlow";
	public static final String RESPONSE_FLOW = "com.ibm.ws.sibx.scax.mediation.engine.ResponseFlow";
	public static final String ERROR_FLOW = "com.ibm.ws.sibx.scax.mediation.engine.ErrorFlow";
	public static final String EVENT_FLOW = "com.ibm.ws.sibx.scax.mediation.engine.EventFlow";
	public static final String FAULT_FLOW = "com.ibm.ws.sibx.scax.mediation.engine.FaultFlow";
	public static final String INPUT = "com.ibm.ws.sibx.scax.mediation.engine.Input";
	
	/**
	 * Registry class name, kept beside the flow classes because it lives in the same engine
	 * package.
	 */
	public static final String LIGHTWEIGHTFLOWREGISTRY = "com.ibm.ws.sibx.scax.mediation.engine.LightweightFlowRegistry";

	// Severities for recommendations
	public int DEFAULT = 1;
	/**
	 * These severities are instance fields, not static or final, so they need a Constants instance
	 * and can be changed at runtime.
	 */
	public int ALTERNATE = 2;
	public int HIGHLIGHT = 3;

	// System threadpools
	/** List of system threadpools */
	public final static HashMap<String, ThreadPool> threadpoolMap;

	// Retained tuning information for Classloaders.
	/** Retained information for SIB classloaders */
	public final static HashMap<String, Long> SIB_CLASSLOADERS_RETAINED;
	/** Retained information for Java classloaders */
	public final static HashMap<String, Long> JAVA_CLASSLOADERS_RETAINED;
	/** Retained information for BPM classloaders */
	public final static HashMap<String, Long> BPM_CLASSLOADERS_RETAINED;
	/** Retained information for WESB classloaders */
	public final static HashMap<String, Long> WESB_CLASSLOADERS_RETAINED;
	/** Retained information for WAS classloaders */
	public final static HashMap<String, Long> WAS_CLASSLOADERS_RETAINED;

	// Initialise the threadpool lists
	static {
		// Only the keys matter at load time: every pool maps to null, so a get() cannot tell a
		// listed pool with no data from an unlisted one; use containsKey.
		threadpoolMap = new HashMap<String, ThreadPool>();
		threadpoolMap.put("WebContainer", null);
		threadpoolMap.put("Default", null);
		threadpoolMap.put("MDBTP", null);
		threadpoolMap.put("ORB.thread.pool", null);
		threadpoolMap.put("WMQJCAResourceAdapter", null);
		threadpoolMap.put("SIBJMSRAThreadPool", null);
		threadpoolMap.put("SIBFAPThreadPool", null);
		threadpoolMap.put("SIBFAPInboundThreadPool", null);
		threadpoolMap.put("TCPChannel.DCS", null);

		// Initialise the retained classloader information.
		SIB_CLASSLOADERS_RETAINED = new HashMap<String, Long>();
		// Each map is keyed by a class loader name or prefix and starts at 0, so the sums can be
		// added later.
		JAVA_CLASSLOADERS_RETAINED = new HashMap<String, Long>();
		BPM_CLASSLOADERS_RETAINED = new HashMap<String, Long>();
		WESB_CLASSLOADERS_RETAINED = new HashMap<String, Long>();
		WAS_CLASSLOADERS_RETAINED = new HashMap<String, Long>();

		// SIB Classloaders
		SIB_CLASSLOADERS_RETAINED.put("com.ibm.ws.sib.server", 0l);

		// Java Classloaders
		JAVA_CLASSLOADERS_RETAINED.put("com.ibm.oti.vm.BootstrapClassLoader", 0l);

		// BPM Classloaders
		BPM_CLASSLOADERS_RETAINED.put("com.ibm.soacore.runtime", 0l);

		// WESB Classloaders
		WESB_CLASSLOADERS_RETAINED.put("com.ibm.SIBX.runtime", 0l);

		// WAS Classloaders
		WAS_CLASSLOADERS_RETAINED.put("com.ibm.ws.runtime", 0l);
		// WAS holds the most names because several runtime loaders count as one group.
		WAS_CLASSLOADERS_RETAINED.put("com.ibm.ws.bootstrap", 0l);
		WAS_CLASSLOADERS_RETAINED.put("com.ibm.ws.admin.core", 0l);
		// The $ is part of the binary name of a nested class and has to stay as written to match.
		WAS_CLASSLOADERS_RETAINED.put("org.eclipse.core.launcher.Main$StartupClassLoader", 0l);
		WAS_CLASSLOADERS_RETAINED.put("com.ibm.ws.portletcontainer.internal", 0l);
		WAS_CLASSLOADERS_RETAINED.put("com.ibm.ws.proxy", 0l);
		WAS_CLASSLOADERS_RETAINED.put("com.ibm.ws.wccmbase", 0l);
		WAS_CLASSLOADERS_RETAINED.put("com.ibm.ws.sib.wccm", 0l);
		WAS_CLASSLOADERS_RETAINED.put("com.ibm.ws.bootstrap.ExtClassLoader", 0l);
	}
}
