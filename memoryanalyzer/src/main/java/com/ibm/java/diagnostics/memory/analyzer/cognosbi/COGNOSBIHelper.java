/*
 * Static helpers for Eclipse Memory Analyzer queries on heap and core dumps of a BI server. They
 * find objects by class name and walk GC-root paths and inbound references to the threads that
 * hold an object. They read fields through MATHelper, parse SOAP request payloads with DOM and
 * XPath, and format results as HTML links and BITableResultData rows. Process, environment and
 * hardware data come from the DTFJ image behind the snapshot, reached partly by reflection. Static
 * maps cache per-snapshot work such as stacks, holder threads, component names and thread links,
 * under keys prefixed with something derived from the snapshot, and getDumpCreateTime must run
 * before coreDumpOrigin is read because it sets that field.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi;

import com.ibm.dtfj.image.CorruptDataException;
import com.ibm.dtfj.image.DataUnavailable;
import com.ibm.dtfj.image.Image;
import com.ibm.dtfj.image.ImageAddressSpace;
import com.ibm.dtfj.image.ImageFactory;
import com.ibm.dtfj.image.ImageModule;
import com.ibm.dtfj.image.ImageProcess;
import com.ibm.dtfj.image.ImageThread;
import com.ibm.dtfj.java.JavaRuntime;
import com.ibm.dtfj.java.JavaStackFrame;
import com.ibm.dtfj.java.JavaThread;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.ReturnResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.SearchOwnerObject;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef.BIRuleLibrary;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef.SearchResultValuePair;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.xml.ProcessorFourXML;
import com.ibm.java.diagnostics.memory.analyzer.util.EnhancedInstant;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.IPathsFromGCRootsComputer;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.Field;
import org.eclipse.mat.snapshot.model.IArray;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IInstance;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.IObjectArray;
import org.eclipse.mat.snapshot.model.IStackFrame;
import org.eclipse.mat.snapshot.model.IThreadStack;
import org.eclipse.mat.snapshot.model.NamedReference;
import org.eclipse.mat.util.IProgressListener;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class COGNOSBIHelper {
	/**
	 * Bucketing modes for produceHistgram. toString returns the label, so a constant prints as
	 * "Min seconds", "Seconds", "100" or "0". produceHistgram rejects DEFAULT with an exception.
	 */
	public static enum HistogramType {
		DEFAULT ("0"), TIME_SERIES_MS ("Min seconds"), TIME_SERIES_S ("Seconds"), TENS ("100");
		String label;
		private HistogramType(String label) {
			this.label = label;
		}
		public String toString() {
			return label;
		}
	};
	
	/**
	 * Value kinds that getAllRowData learns for each attribute spec. A spec starts as NULL, and
	 * the first probe that yields a value fixes its kind, so later objects read that kind directly
	 * without probing.
	 */
	public static enum Type {LONG, STRING, INT, BOOL, SHORT, BYTE, DOUBLE, CONTAINER, NULL, OBJECT
	};
	/**
	 * Sibling and nesting limits passed to ProcessorFourXML when a request envelope object is
	 * rendered as XML text.
	 */
	public static final int MAX_SIBLING = 2000;
	public static final int MAX_NESTED_XML_Elements = 100;	
	public static final int MAX_NESTED_OBJECTS = 3;
	public static final String unknown = "NA";
	
	public static final SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd hh:mm:ss.SSS" );
	public static final String COGSTARTUP = "com.ibm.bi.config.setup.CogstartupConfiguration"; 
	public static final String XERCESROOT = "org.apache.xerces.dom.DeferredDocumentImpl";	
	public static final String DISPATCHERLIST = "com.cognos.pogo.config.DispatcherList";
	/**
	 * Each pattern matches a whole SOAP envelope, from the first opening tag to the last closing
	 * tag. Without DOTALL the greedy .* can span the whole envelope only because cleanXML strips
	 * line breaks first. The SOAP-ENV prefix is tried before soapenv.
	 */
	private static List<Pattern> patterns = Arrays.asList(	Pattern.compile("(\\<SOAP-ENV\\:Envelope.*\\<\\/SOAP-ENV\\:Envelope\\>)"),
															Pattern.compile("(\\<soapenv\\:Envelope.*\\<\\/soapenv\\:Envelope\\>)"));
	private static String urlWebVersion = "";
	private static final String env = null;
	/**
	 * Maps a short component label to a package or class prefix. getKnownComponent returns the
	 * label whose prefix is the longest substring of a class name or frame text. Keys repeat, and
	 * the later put wins, so "vis" maps to com.ibm.ba.vis.
	 */
	public static final HashMap<String, String> componentName = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			put("cm", "com.cognos.cm");
			put("disp", "com.cognos.pogo");
			put("CMScheduleRep", "com.cognos.cm.connectors.SDSConnector"); // cm
			put("logserver", "com.cognos.logserver");
			put("monitor", "com.cognos.monitor");
			put("was", "com.ibm.ws");
			put("jsmcommon", "com.cognos.jsmcommon");
			put("monitor", "com.cognos.monitor");
			put("xqe", "com.cognos.xqe.");
			put("xqebifw", "com.cognos.xqebifw");
			put("aaa", "com.ibm.cognos.camaaa");
			put("jmx", "com.cognos.pogo.monitoring.jmx");
			put("displb", "com.cognos.p2plb");
			put("tomcat", "org.apache.coyote");
			put("crypto", "com.cognos.accman.jcam.crypto");
			put("timer", "java.util.Timer");
			put("moser", "moser");
			put("qs", "com.ibm.bi.qs.");
			put("search", "com.ibm.bi.search");
		
			put("log4j", "org.apache.log4j");
			put("noticecast", "noticecast");
			put("vis", "com.ibm.vis");
			put("vis", "com.ibm.ba.vis");
			put("cgs", "com.ibm.cgsBus");
			put("spss", "com.spss");
			put("axis", "org.apache.axis");
			put("tm1", "com.ibm.cognos.tm1");
			put("weblogic", "weblogic");
			put("rtc", "com.ibm.team");
			put("db2jcc", "com.ibm.db2.jcc");
			put("microsoft", "com.microsoft");
			put("titan", "com.ibm.bi.platform.commons");
		}
	};
	/**
	 * 1024 * 1024 * 20 = 20,971,520.
	 */
	public static final int XMLDisplaySize = 1024 * 1024 * 20; //20M
	public static final String excludedKey = "excluded";
	/**
	 * Static caches shared by every call. Keys carry a snapshot-derived prefix (case key, dump
	 * path hash or snapshot text) so that entries from different dumps stay apart within one JVM.
	 */
	private static HashMap<String, Integer>   	rootObjectIDs = new HashMap<String, Integer>();
	private static HashMap<String, IStackFrame[]>   	searchedCallStacks = new HashMap<String, IStackFrame[]>();
	private static HashMap<JavaThread, String> 		javaThreadComponentName = new HashMap<JavaThread, String>();
	private static HashMap<String, String> 			threadIDComponentName = new HashMap<String, String>();
	private static final HashMap<String, String>      threadNameLinkCache = new HashMap<String, String>();
	private static final HashMap<String, JavaThread>      threadCache = new HashMap<String, JavaThread>();
	private static HashMap<String, List<String>>                   				   componentNameCache = new HashMap<String, List<String>>();
	/**
	 * Passed by getAllThreadObjects to BIRuleLibrary.getThreadStartTime.
	 */
	private static IProgressListener listner;

    /**
     * Returns the text between the first opening tag named tag and the next "<". The slice runs
     * from the first start-tag match to the end of the first end tag, keeping what follows the
     * first ">" up to the first "<": for "<status code='1'>ok</status>" and tag "status" it
     * returns "ok". With no match ret stays "", substring(0, -1) throws, and the result becomes
     * tag + "unknown".
     */
    public static String getElement(String output, String tag) throws Exception{
    	String  ret = "";
    	String startTag = "<" + tag + ".*>{1}";
    	String endTag = "</" + tag + ">";
    	Pattern ps = Pattern.compile(startTag);
    	Pattern pe = Pattern.compile(endTag);
    	Matcher ms = ps.matcher(output);
    	Matcher me = pe.matcher(output);
    	try {
	    	if(ms.find() && me.find())
	    		ret = output.substring(ms.start(), me.end());
	    	ret = ret.substring(ret.indexOf(">") + 1);
	    
	    	ret = ret.substring(0, ret.indexOf("<"));
	    } catch (Exception e) {
	    	ret = tag + "unknown";
	    }
    	return ret;
    }
    
    /**
     * Tries sources in order until one gives something other than "NA". First come the CAMUsername
     * and REMOTE_USER variables via getElementVariable, then a username element, then a
     * CAMUsername element. Last, when both snapshot and object are given, BIRuleLibrary.getUser
     * reads the heap. A failure in that heap lookup keeps "NA".
     */
    public static String getUsername(Document xmloutput, ISnapshot snapshot, IObject object) throws XPathExpressionException {
    	String username = unknown;
    	String[] usernamePath = {"[name='CAMUsername']/value/text()", "[name='REMOTE_USER']/value/text()"};
    	for (int i =0; i < usernamePath.length; i++) {
    		username = getElementVariable(xmloutput, usernamePath[i]);
    		if (!unknown.equalsIgnoreCase(username))
    			break;
    	}

    	if (unknown.equalsIgnoreCase(username))
    		username = getTextContent(xmloutput, "username");
    	
    	if (unknown.equalsIgnoreCase(username))
    		username = getTextContent(xmloutput, "CAMUsername");
    	
    	if ( (unknown.equalsIgnoreCase(username)) && snapshot != null && object != null) {
    		try {
	    		SearchResultValuePair currentUser =  BIRuleLibrary.getUser(snapshot, object);
	    		if (currentUser.text != null) {
	    			username = currentUser.text;
	    		}
    		} catch (Exception e) {
    			
    		}
    	}
    	return username;
    }
    
    /**
     * Text of the first element with this tag name anywhere in the document. A null document or no
     * match gives "NA"; an element that exists but is empty gives "".
     */
    public static String getTextContent(Document xmloutput, String nodeName) {
    	String ret = unknown;
    	if (xmloutput == null) 
    		return unknown;
    	NodeList x = xmloutput.getElementsByTagName(nodeName);  
    	if (x != null && x.item(0) != null && x.item(0).getTextContent() != null) {
    		if (x.item(0) != null)
    			ret = (x.item(0)).getTextContent();
    	}
    	return ret;
    }
    
    /**
     * Descends one name at a time, each time taking the first matching element under the previous
     * one. ["conversationContext", "id"] reads the first id inside the first conversationContext.
     * A missing level yields "NA"; the list needs at least one name and the document must be
     * non-null.
     */
    public static String getNestedTextContent(Document xmloutput, List<String> nodeNames) {
    	Element x = (Element) xmloutput.getElementsByTagName(nodeNames.get(0)).item(0);  
    	for (int i =1; i < nodeNames.size(); i++) {
        	if (x != null)
        		x = (Element) x.getElementsByTagName(nodeNames.get(i)).item(0);  
    	}
	    String returnString = unknown;
	    if (x != null)
	    	returnString = x.getTextContent();
    	return returnString;
    }

    /**
     * Appends path to each container XPath in turn, for example
     * "//item[name='CAMUsername']/value/text()", and returns the first non-empty result. The order
     * of pathes decides which container wins when several hold the same variable, and "NA" means
     * none did. A fresh XPath factory is created on every call.
     */
    public static String getElementVariable(Document xmloutput, String path) throws XPathExpressionException {
    	String[] pathes = {"//item","//environmentVars", "//dispatcherTransportVar", "//dispatcherTransportVars", "//formFieldVars", "//cookieVars" };
		XPathFactory factory = XPathFactory.newInstance();
        XPath xpath = factory.newXPath();
    	for (int i = 0; i < pathes.length; i++) {
    		XPathExpression expr = xpath.compile(pathes[i] + path);
        	String result = (String) expr.evaluate(xmloutput, XPathConstants.STRING);
        	if (result != null && !"".equalsIgnoreCase(result)) {
            	return result;
        	}
    	}
		return unknown;
    }
    
	/**
	 * Adds an "address" row, then one key/value row per tracking field. The field rows follow
	 * HashMap order, not the order the fields are put in getTrackingInfo. A NullPointerException
	 * is printed rather than thrown and ends the rows early.
	 */
	public static void getTrackingInfoFromString(List<BITableResultData> list, String addr, String xmlObject) throws Exception {
		try {
			HashMap<String, String> trackingObjects = getTrackingInfo(xmlObject);
	    	addRow(Arrays.asList("address", addr), list);    	
	    	for (String key : trackingObjects.keySet()) {
	    		addRow(Arrays.asList(key, trackingObjects.get(key)), list);
	    	} 
		}  catch (NullPointerException e) {
        	System.out.println("null pointer");
        } 
	}
	
	/**
	 * Parses the payload once and reads every tracking field from that DOM. Each lookup falls back
	 * to "NA", so a missing element gives "NA" rather than an absent key. The remote address entry
	 * joins REMOTE_ADDR and ORIGINAL_REMOTE_ADDR with " - ". A NullPointerException is printed and
	 * the map built so far is returned.
	 */
	public static HashMap<String, String> getTrackingInfo(String xmlObject) throws Exception {
    	HashMap<String, String> ret = new HashMap<String, String>();
    	try {
	    	Document xmloutput = getDOM(xmlObject);
	    	
	    	String   operation = resolveOperation(xmloutput);
	    	String remoteAddr = COGNOSBIHelper.getElementVariable(xmloutput, "[name='REMOTE_ADDR']/value/text()");
	    	String original_remoteAddr = COGNOSBIHelper.getElementVariable(xmloutput, "[name='ORIGINAL_REMOTE_ADDR']/value/text()");
	    	
	    	ret.put("conversationContext", COGNOSBIHelper.getTextContent(xmloutput, "conversationContext"));
	    	ret.put("sessionContext", COGNOSBIHelper.getTextContent(xmloutput, "sessionContext"));
	    	ret.put("requestContext", COGNOSBIHelper.getTextContent(xmloutput, "requestContext"));
	    	ret.put("nodeID", COGNOSBIHelper.getTextContent(xmloutput, "nodeID"));
	    	ret.put("hopCount", COGNOSBIHelper.getTextContent(xmloutput, "hopCount"));
	    	ret.put("status", COGNOSBIHelper.getTextContent(xmloutput, "status"));
	    	ret.put("processID", COGNOSBIHelper.getTextContent(xmloutput, "processID"));
	    	
	    	ret.put("username", COGNOSBIHelper.getUsername(xmloutput, null, null));
	    	ret.put("remote addresses", remoteAddr + " - " + original_remoteAddr);
	    	ret.put("browser type", COGNOSBIHelper.getElementVariable(xmloutput, "[name='HTTP_USER_AGENT']/value/text()"));
	    	ret.put("operation", operation);

    	}  catch (NullPointerException e) {
        	System.out.println("null pointer");
        } 

		return ret;
	}
	/**
	 * Builds one 12-column row per payload: session, request, node, hop count, status, process id,
	 * user, "remote [original remote]", user agent, operation, thread name and address. The
	 * operation is also pushed onto summary so that generateActivitiesSummary can count operations
	 * across requests.
	 */
	public static void getAllTrackingInfoFromString(List<BITableResultData> list, List<String> summary, String addr, String xmlObject, String threadName) throws Exception {
    	try {
	    	Document xmloutput = getDOM(xmlObject);
	    	
	    	String   operation = resolveOperation(xmloutput);
	    	summary.add(operation);
	    	String remoteAddr = COGNOSBIHelper.getElementVariable(xmloutput, "[name='REMOTE_ADDR']/value/text()");
	    	String original_remoteAddr = COGNOSBIHelper.getElementVariable(xmloutput, "[name='ORIGINAL_REMOTE_ADDR']/value/text()");
	    	
	    	String username = COGNOSBIHelper.getUsername(xmloutput, null, null);
	    	addRow(Arrays.asList(
	    			getTextContent(xmloutput, "sessionContext"),
	    			getTextContent(xmloutput, "requestContext"),
	    			getTextContent(xmloutput, "nodeID"),
	    			getTextContent(xmloutput, "hopCount"),
	    			getTextContent(xmloutput, "status"),
	    			getTextContent(xmloutput, "processID"),
	    			username, 
	    			remoteAddr + " [" + original_remoteAddr + "]",
	    			COGNOSBIHelper.getElementVariable(xmloutput, "[name='HTTP_USER_AGENT']/value/text()"),
	    			operation, 
	    			threadName, addr), list);
    	}   catch (NullPointerException e) {
        	System.out.println("null pointer");
        } 
	}
	
	/**
	 * Same as the three-argument form with duplicate removal on.
	 */
	public static void indentationRemoval(List<BITableResultData> ret, int sortColumn) {
		indentationRemoval(ret, sortColumn, true);
	}
	/**
	 * Sorts ret by the text in sortColumn, drops rows whose columns all repeat an earlier row, and
	 * blanks column 0 on rows that repeat the value above them. With removeDup false only the sort
	 * happens. The sort is plain String order, so "10" comes before "9".
	 */
	public static void indentationRemoval(List<BITableResultData> ret, final int sortColumn, boolean removeDup) {
		List<String> duplicates = new ArrayList<String>();
		Collections.sort(ret, new Comparator<BITableResultData>() {
        	public int compare(BITableResultData l, BITableResultData r) {
        		return l.getValue(sortColumn).compareTo(r.getValue(sortColumn));
        	}
        });
		if (removeDup) {
			List<BITableResultData> newOutput = new ArrayList<BITableResultData>();
    		for (BITableResultData data : ret) {
    			// The key joins every column as "-v0-v1...", so rows count as duplicates only when
    			// all columns match. The linear contains makes this quadratic in the number of
    			// rows.
    			String temp = "";
    			for (int i =0; i < data.size(); i++) {
    				temp += "-" + data.getValue(i);
    			}
    			if (!duplicates.contains(temp)) {
    				duplicates.add(temp);
    				newOutput.add(data);
    			}
    		}

    		// Runs over the sorted list including duplicates, and changes the same row objects
    		// that newOutput holds, so the blanking shows in the result. A run A, A, A, B becomes
    		// A, "", "", B. After a row is blanked, prevValue carries the original value into the
    		// next comparison. Comparison ignores case.
    		String prevValue = null;
    		for (int i =1; i < ret.size(); i++) {
    			BITableResultData dti = ret.get(i-1);
    			BITableResultData dtj = ret.get(i);
    			if (dti.getValue(0).equalsIgnoreCase(dtj.getValue(0))) {
    				prevValue = dtj.getValue(0);
    				dtj.setValue(0, "");
    			} else if (prevValue != null && prevValue.equalsIgnoreCase(dtj.getValue(0))) {
    				prevValue = dtj.getValue(0);
    				dtj.setValue(0, "");
    			}
    			
    		}
    		// Replaces the contents in place so callers that hold the list see the deduplicated
    		// rows.
    		ret.clear();
    		ret.addAll(newOutput);
		}
	}
	/**
	 * Socket implementation classes; searchRegularSocket tries them in this order.
	 */
	public static List<String> getSocketClassNames() throws Exception {
    	return Arrays.asList( "java.net.SocksSocketImpl", 
    						   "java.net.TwoStacksPlainDatagramSocketImpl",
			    			   "java.net.TwoStacksPlainSocketImpl",
			    			   "java.net.DualStackPlainDatagramSocketImpl",
			    			   "java.net.PlainDatagramSocketImpl",
			    			   "java.net.DualStackPlainSocketImpl");
    }

    /**
     * Merges the ids getObjectIDs returns for each socket class into one array. Those ids include
     * the class objects themselves, so callers filter with isClassObject.
     */
    public static int[] getSocketObjects(ISnapshot snapshot) throws Exception {
    	List<Integer> ret = new ArrayList<Integer>();
    	List<String> classnames = COGNOSBIHelper.getSocketClassNames();
    	for (String classname : classnames) {
	    	int[] ids = getObjectIDs(classname, snapshot);
	    	if (ids != null) {
	    		for (int i = 0; i < ids.length; i++) {
	    			ret.add(ids[i]);
	    		}
	    	}
    	}
    	int[] ids = new int[ret.size()];
    	int i = 0;
    	for (Integer id : ret) {
    		ids[i] = id;
    		i++;
    	}
    	return ids;
    }
    /**
     * Writes input to tempDOMCognos.xml, prefixed with java.io.tmpdir unless that property is
     * empty or "/". The name is appended to the property with no separator added, so the property
     * has to end in one for the file to land inside that directory.
     */
    public static void dump(String input) throws IOException {
    	String tempFilename = "tempDOMCognos.xml";
    	if (System.getProperty("java.io.tmpdir") != null && !"".equalsIgnoreCase(System.getProperty("java.io.tmpdir")) && !"/".equalsIgnoreCase(System.getProperty("java.io.tmpdir"))) {
    		tempFilename = System.getProperty("java.io.tmpdir")+ tempFilename;
    	} 
		PrintWriter writer = new PrintWriter(tempFilename, "UTF-8");
		writer.println(input);
		writer.close();
    }
    
    /**
     * Returns the SOAP envelope inside text that starts with "POST", taken from the first pattern
     * that matches. Any other text, or a POST capture without an envelope, gives null.
     */
    public static String extractXML(String outxml) {
    	String xml = null;
    	if (outxml.startsWith("POST")) {
			for (Pattern p : patterns) {
				Matcher m = p.matcher(outxml);
				if (m.find()) {
					xml = m.group(0);
					break;
				}
			}
    	} 
    	return xml;
    }
     
    /**
     * Synchronized, so only one parse runs at a time across threads. Parses the cleaned text as
     * UTF-8 bytes into a namespace-unaware DOM, so prefixed tags such as soapenv:Body keep their
     * full names. Parser configuration and SAX errors are printed and give null, while IOException
     * propagates.
     */
    public synchronized static Document getDOM(String input) throws IOException {
    	Document doc = null;
    	try {
    		input = cleanXML(input);
    		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
    		dbFactory.setNamespaceAware(false);
    		// External entities and DTDs are never resolved
    		dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        	// Leading whitespace is trimmed because a parser rejects text before an XML
        	// declaration.
        	InputStream fXmlFile = new ByteArrayInputStream(input.trim().getBytes("UTF-8"));
        	doc = dBuilder.parse(fXmlFile);
    		doc.getDocumentElement().normalize();
    		doc.getDocumentElement().getNodeName();
	    } catch (ParserConfigurationException e1) {
    		e1.printStackTrace();
    	} catch (SAXException e) {
    		e.printStackTrace();
    	}
		return doc;
    }

	/**
	 * Removes CR and LF, then wraps text that has no "<?" in an <x> root so fragments with several
	 * top-level elements still parse. Wrapped text starts with "<x>" and never with "POST", so
	 * envelope extraction can only apply to a POST capture that already contains "<?".
	 */
	private static String cleanXML(String input) {
    	input = input.replaceAll("\n", "");
    	input = input.replaceAll("\r", "");
    	
    	if (input.indexOf("<?") <0) {
    		input = "<x>" + input + "</x>";
    	}
    	String cleanXML = extractXML(input);
    	if (cleanXML != null)
    		return cleanXML;
		return input;
	}
	
	/**
	 * Case-insensitive membership test over attrs; a null entry throws.
	 */
	public static boolean isKnownObject(String name, String[] attrs) {
		for (int i =0; i < attrs.length; i++) {
			if (attrs[i].equalsIgnoreCase(name))
				return true;
		}
		return false;
	}
	
	/**
	 * Collects component labels for an object from three sources: its class name, a label cached
	 * for its holder thread, and every frame of that thread's stack that matches a known prefix.
	 * Each matching frame overwrites the per-thread cache, so the last match is what is kept. Null
	 * or class objects give null. The list is cached per snapshot and object even when a lookup
	 * throws partway, and an empty list means nothing matched.
	 */
	public static List<String> getComponentName(ISnapshot snapshot, IObject obj) {
		if (obj == null)
			return null;
		List<String> ret = new ArrayList<String>();
		if (MATHelper.isClassObject(obj))
			return null;
		
		String key = snapshot.toString() + "-" + obj.toString();
		if (componentNameCache.containsKey(key)) {
			return componentNameCache.get(key);
		}
		
		try {
			//Try 1 look at the class names
			String compName = getKnownComponent(MATHelper.getClassName(obj));
			if (compName != null && !ret.contains(compName)) {
				ret.add(compName);
			}
			
			//Try 2 look at the Java Thread the object associates with
			int threadId = COGNOSBIHelper.getShortestThreadID(snapshot, obj);
			if (threadIDComponentName.containsKey(snapshot.toString() + String.valueOf(threadId))) {
				compName = threadIDComponentName.get(snapshot.toString() + String.valueOf(threadId));
				if (compName != null && !ret.contains(compName)) {
					ret.add(compName);
				}
			} 
			IStackFrame[] frames = COGNOSBIHelper.getThreadStack(snapshot, threadId, false);
			if (frames != null) {
	    		for (IStackFrame frame : frames) {
	    			compName = getKnownComponent(frame.getText());
	    			if (compName != null) {
	    				threadIDComponentName.put(snapshot.toString() + String.valueOf(threadId), compName);
	    				if (!ret.contains(compName)) {
	    					ret.add(compName);
	    				}
	    			}
	    		}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		componentNameCache.put(key, ret);
		return ret;
	}
	/**
	 * Picks the label whose prefix is the longest substring of sframe. For
	 * "com.cognos.pogo.monitoring.jmx.Agent.run", disp (com.cognos.pogo, 15 characters) and jmx
	 * (com.cognos.pogo.monitoring.jmx, 30 characters) both match, so jmx wins. On equal lengths
	 * the entry HashMap iteration meets first is kept; no match gives null.
	 */
	public static String getKnownComponent(String sframe) {
		int largest = 0;
		String ret = null;
		for(Entry<String, String> entry : componentName.entrySet()) {
		    if (sframe.contains(entry.getValue())) {
		    	String matchKey = entry.getKey();
		    	if (entry.getValue().length() > largest) {
		    		ret = matchKey;
		    		largest = entry.getValue().length();
		    	}
		    }
		}
		return ret;
	}
	
	/**
	 * A thread object yields its own id. Any other object yields the element at index 1 of every
	 * path the GC-root computer produces, skipping paths of length one. Class objects are rejected
	 * with an exception.
	 */
	public static int[] getThreadIDs(ISnapshot snapshot, IObject obj) throws Exception {
		int[] threadIds = null;
		if (MATHelper.isClassObject(obj))
			throw new Exception ("Please select an object, search on a class is not supported");

		if (!COGNOSBIHelper.isThreadClass(snapshot, obj)) {
			int[] path = null;
			IPathsFromGCRootsComputer computer =  snapshot.getPathsFromGCRoots(obj.getObjectId(), null);
			List<Integer>  rootPathIDs = new ArrayList<Integer>();
			while ( (path = computer.getNextShortestPath()) != null) {
				if (path.length > 1) {
					rootPathIDs.add(path[1]);
				}
			} 
			threadIds = new int[rootPathIDs.size()];
			for (int i =0;  i < threadIds.length; i++) {
				threadIds[i] = rootPathIDs.get(i);
			}
			return threadIds;
		}
		threadIds = new int[ 1];
		threadIds[0] = obj.getObjectId();
		return threadIds;
	}
		

    /**
     * Finds the one thread that holds obj, checking in turn the cache, obj itself when it is a
     * thread, and the threads on the first shortest GC-root path. Exactly one thread on that path
     * is required. Zero or several throw, and so does a missing path, whose NullPointerException
     * leaves the list empty. Only successful results are cached, and the key uses the display name
     * rather than the object id.
     */
    public static int getShortestThreadID(ISnapshot snapshot, IObject obj) throws Exception {
    	List<Integer> ret = new ArrayList<Integer>();
    	Integer threadRoot = getRootObjectID(snapshot, obj.getDisplayName());
    	if (threadRoot != null) {
    		return threadRoot;
    	}
    	
		if (MATHelper.isClassObject(obj))
			throw new Exception ("Please select an object, search on a class is not supported");
		
		if (COGNOSBIHelper.isThreadClass(snapshot, obj)) {
			ret.add(obj.getObjectId());
		} else {
			try {
				IPathsFromGCRootsComputer computer =  snapshot.getPathsFromGCRoots(obj.getObjectId(), null);
				int[] path = computer.getNextShortestPath();
				for (int i = 0; i < path.length; i++) {
					IObject gcRootObj = snapshot.getObject(path[i]);
					if (isThreadClass(snapshot, gcRootObj)) {
						ret.add(gcRootObj.getObjectId());
					}
				}
			} catch (NullPointerException e) {
				//Do nothing
			}
		}
		if (ret.size() == 1) {
    		addRootObjectIDs(snapshot, obj.getDisplayName(), ret.get(0));
			return ret.get(0);
		} 	
		throw new Exception("static or singleton object, can't walk on the call stack");
    }

	/**
	 * Key is the snapshot's case key followed by the display name, the same form getRootObjectID
	 * reads.
	 */
	private static void addRootObjectIDs(ISnapshot snapshot, String displayName, Integer rootID) {
		String key = getCaseKey(snapshot) + displayName;
		rootObjectIDs.put(key, rootID);
	}


	private static Integer getRootObjectID(ISnapshot snapshot, String displayName) {
		String key = getCaseKey(snapshot) + displayName;
		if (rootObjectIDs.containsKey(key)) {
			return rootObjectIDs.get(key);
		}
		return null;
	}
    /**
     * True when the first class registered under the object's class name, or any superclass of it,
     * is java.lang.Thread, compared ignoring case. Any lookup failure, including an empty class
     * collection, gives false.
     */
    public static boolean isThreadClass(ISnapshot snapshot, IObject refo) throws SnapshotException {
		try {
			String cname = MATHelper.getClassName(refo);
			if ("java.lang.Thread".equalsIgnoreCase(cname))
				return true;

			Collection<IClass> cc = snapshot.getClassesByName (cname, true);
			if (cc != null) {
				IClass s;
					
				Object[] cls = cc.toArray();
				s = (IClass)cls[0];
				while (s != null) {
					if ("java.lang.Thread".equalsIgnoreCase(s.getName())) {
						return true;
					}
					s = s.getSuperClass();
				}
				return false;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
		
	}

    public static void addRow(List<String> row, List<BITableResultData> list) {
    	BITableResultData biTableResultData = new BITableResultData(row);
    	list.add(biTableResultData);
    }

	/**
	 * True when the dispatcher version starts with "10.2"; the "NA" returned when the version
	 * class is missing gives false.
	 */
	public static boolean isC102(ISnapshot snapshot) throws SnapshotException, IOException {
		String   versionStr = getDispatcherVersion(snapshot);
		
		if ( versionStr.startsWith("10.2")) {
			return true;
		}
		return false;
	}
	/**
	 * Reads the static versionStr of the first class found under com.cognos.pogo.util.Version. The
	 * result is "NA" when the class or field is missing or the read fails.
	 */
	public static String getDispatcherVersion(ISnapshot snapshot) throws SnapshotException {
 		String ret = unknown;

        Collection<IClass> context = null;
        String className = "com.cognos.pogo.util.Version";
        context = snapshot.getClassesByName(className,  true);
		if (context == null)
			return ret;

		Object[] objs = context.toArray();
		IClass versionClass = (IClass)objs[0];
		List<Field> refs = versionClass.getStaticFields();
		for (Field ref : refs) {
			if ("versionStr".equalsIgnoreCase(ref.getName())) {
				try {
					ret = MATHelper.resolveValueString(versionClass, "versionStr");
				} catch (Exception e) {
					
				}
				break;
			}
		}
		return ret;

	}


	/**
	 * Replaces the contents of outputFile with outxml. Closing the buffered writer also closes fw,
	 * and the outer finally then closes fw a second time.
	 */
	public static void dumpToFile(String outxml, File outputFile) throws IOException {
		FileWriter fw = null;
        try {
            fw = new FileWriter(outputFile, false);
            BufferedWriter bw = null;
            try {
                bw = new BufferedWriter(fw);
            	bw.append(outxml);
                bw.flush();
            }
            finally {
                if (bw != null) {
                    bw.close();    
                }
            }
        }
        finally {
            if (fw != null) {
                fw.close();    
            }
        }
	}

	/**
	 * Scans every GroupHashMap for members keyed coreThreads and maxThreads, keeping the last
	 * match of each, and returns two rows of link and value. If a key is never found its object
	 * stays null, building the link throws, the message is printed, and the rows not yet added are
	 * missing.
	 */
	public static List<BITableResultData> getWLPInformation(ISnapshot snapshot, IProgressListener listener) throws Exception {
		List<BITableResultData> ret = new ArrayList<BITableResultData>();
		
		int[] ids = getObjectIDs("com.ibm.ws.config.xml.internal.ConfigElement$GroupHashMap", snapshot);
		if (ids != null) {
			try {
				String coreThreadValue = unknown;
				IObject coreThreadObj = null;
				String maxThreadValue = unknown;
				IObject maxThreadObj = null;
				for (int id : ids) {
					IObject obj = snapshot.getObject(id);
					IObject[] members = getArrayObjectList(obj);
					if (members == null || members.length == 0)
						continue;
					for (IObject mem : members) {
						String coreThread = MATHelper.resolveValueString(mem, "key");
						if ("coreThreads".equalsIgnoreCase(coreThread)) {
							coreThreadValue = MATHelper.resolveValueString(mem, "value");
							coreThreadObj = mem;
						} else if ("maxThreads".equalsIgnoreCase(coreThread)) {
							maxThreadValue = MATHelper.resolveValueString(mem, "value");
							maxThreadObj = mem;
						}
					}
				}
				COGNOSBIHelper.addRow(Arrays.asList(getObjectHtmlLink("coreThread", coreThreadObj), coreThreadValue), ret);
				COGNOSBIHelper.addRow(Arrays.asList(getObjectHtmlLink("maxThreadObj", maxThreadObj), maxThreadValue), ret);
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
		return ret;
	}
	
	/**
	 * Lists the cached VM arguments of the first VM object as rows of hex-address link and value,
	 * then stops after that object. Any failure returns the rows gathered so far.
	 */
	public static List<BITableResultData> getJVMInformation(ISnapshot snapshot, IProgressListener listener) throws Exception {
		List<BITableResultData> ret = new ArrayList<BITableResultData>();
		int[] ids = getObjectIDs("com.ibm.oti.vm.VM", snapshot);
		if (ids != null) {
			try {
				for (int id : ids) {
					IObject obj = snapshot.getObject(id);
					IObject result = (IObject )obj.resolveValue("cachedVMArgs");
					Map<String, IObject> refs = MATHelper.resolveOutboundReferences(result);
					for (String key : refs.keySet()) {
						IObject ddd = refs.get(key);

						String value = MATHelper.resolveValueString( ddd, "value");
						COGNOSBIHelper.addRow(Arrays.asList( getObjectHtmlLink(COGNOSBIHelper.toHexShort(ddd.getObjectAddress()), ddd), value), ret);
					}
					break;
				}
				
				
			} catch (Exception  e) {
			}
      }
	  return ret;
	}
	/**
	 * One row per environment variable of the process in the DTFJ image. The list is empty when no
	 * process image is available.
	 */
	public static List<BITableResultData> getEnvironmentInformation(ISnapshot snapshot, IProgressListener listener) {
		List<BITableResultData> ret = new ArrayList<BITableResultData>();
		ImageProcess process =  getProcessImage(snapshot, listener);
		if (process == null) {
			return ret;
		}
		try{
			Properties envss = process.getEnvironment();
			for (String key : envss.stringPropertyNames()) {
				COGNOSBIHelper.addRow(Arrays.asList( key, (String)envss.get(key)), ret);
			}
		} catch (DataUnavailable e) {
			e.printStackTrace();
		} catch (CorruptDataException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Reaches the current process by reflection because MATHelper returns the runtime as a plain
	 * Object. Every reflective or snapshot failure is printed and yields null, so callers treat
	 * null as meaning no process data.
	 */
	public static ImageProcess getProcessImage(ISnapshot snapshot, IProgressListener listener) {
		ImageProcess process = null;
		try {
	      Object javaRuntime = MATHelper.getDTFJJavaRuntime(snapshot, listener);
		  Object javaVM = javaRuntime == null ? null : javaRuntime.getClass().getMethod("getJavaVM").invoke(javaRuntime);
		  if (javaVM != null) {
				ImageAddressSpace adrSpace = (ImageAddressSpace)javaVM.getClass().getMethod("getAddressSpace").invoke(javaVM);
				if (adrSpace != null) {
					process = adrSpace.getCurrentProcess();
				}
		  }
		} catch (SnapshotException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		return process;
	}

	/**
	 * Builds the process summary rows. The dump time is fetched first because getDumpCreateTime
	 * sets coreDumpOrigin, which the same row prints. The Java version comes from snapshot info
	 * when present, otherwise from the DTFJ runtime. Without a process image only the first four
	 * rows, plus the version from snapshot info if present, come back.
	 */
	public static List<BITableResultData> getProcessInformation(ISnapshot snapshot, IProgressListener listener) throws SnapshotException {
		List<BITableResultData> ret = new ArrayList<BITableResultData>();
		long baselineTimeStamp = getDumpCreateTime(snapshot);
		addRow(Arrays.asList("Core dump file creation time", getTimeStringWithLocalTimeZone(baselineTimeStamp, snapshot) + " [" + coreDumpOrigin + "]" ), ret);
		addRow(Arrays.asList("Used Heap Size",String.valueOf(snapshot.getSnapshotInfo().getUsedHeapSize()) ), ret);
		addRow(Arrays.asList("Core File Size",String.valueOf(MATHelper.getCoreFileSize(snapshot)) ), ret);
		addRow(Arrays.asList("Process Up Since",resolveSystemUpTime(snapshot) ), ret);
		boolean javaInfoFound = false;
		if (snapshot.getSnapshotInfo() != null) {
			if (snapshot.getSnapshotInfo().getJvmInfo() != null && snapshot.getSnapshotInfo().getJvmInfo().getBytes() != null) {
				String jvmInfo =  new String(snapshot.getSnapshotInfo().getJvmInfo().getBytes());
				addRow(Arrays.asList("Java Version", jvmInfo ), ret);
				javaInfoFound = true;
			}
		}
		ImageProcess process =  getProcessImage(snapshot, listener);
		if (process == null) {
			return ret;
		}
		try{

			ImageModule executable = process.getExecutable();
			if (executable != null) {
				addRow(Arrays.asList("Executable",executable.getName() ), ret);
			}
			if ((process.getID()) != null) {
				addRow(Arrays.asList("Process ID", process.getID() ), ret);
			}
			JavaRuntime runtime = getJavaRuntime(process);
			// The native id of the current thread is matched to a Java thread so the row can link
			// to that thread's stack.
			if (process.getCurrentThread() != null) {
				String nativeThread = process.getCurrentThread().getID();
			addRow(Arrays.asList("Current Native Thread ID", nativeThread ), ret);
				JavaThread javaThread = getJavaThread(nativeThread, runtime);
				if (javaThread != null) {
		    		addRow(Arrays.asList("Java Thread", getThreadStackLink(javaThread, snapshot)), ret);
				}
			}
			
			addRow(Arrays.asList("Signal Number", String.valueOf(process.getSignalNumber()) ), ret);
			addRow(Arrays.asList("Signal Name", process.getSignalName()), ret);
			// The command line is read in its own try so that a failure there does not drop the
			// Java version row that follows.
			try {
				if (process.getCommandLine() != null) {
					addRow(Arrays.asList("Command Line ", process.getCommandLine()), ret);
				}
				} catch (Exception e) {
			}
			if (javaInfoFound == false && runtime != null) {
				addRow(Arrays.asList("Java Version", runtime.getFullVersion()), ret);
			}
		} catch (CorruptDataException e) {
			e.printStackTrace();
		} catch (DataUnavailable e) {
			e.printStackTrace();
		}

		return ret;
	}
	/**
	 * Opens the dump file again through the J9 DTFJ image factory, loaded by name, to read host
	 * and machine data. Installed memory is shown in MB, so 8589934592 bytes / 1024 / 1024 gives
	 * 8192 MB. Host address rows follow. Any listed failure is printed and the rows gathered so
	 * far are returned.
	 */
	public static List<BITableResultData> getHardwareInfo(ISnapshot snapshot, IProgressListener listener) {
		List<BITableResultData> ret = new ArrayList<BITableResultData>();

		try {
			File f = new File(snapshot.getSnapshotInfo().getPath());
			Class factoryClass = Class.forName("com.ibm.dtfj.image.j9.ImageFactory");
			ImageFactory factory = (ImageFactory)factoryClass.newInstance();
			Image image = factory.getImage(f);
			addRow(Arrays.asList("Hostname",image.getHostName() ), ret);
			addRow(Arrays.asList("Installed Memory",String.valueOf(image.getInstalledMemory()/1024/1024) + " MB" ), ret);
			addRow(Arrays.asList("Process Count",String.valueOf(image.getProcessorCount()) ), ret);
			addRow(Arrays.asList("System Type",image.getSystemType() ), ret);
			addRow(Arrays.asList("Processor Type",image.getProcessorType() ), ret);
			HashMap<String, String>  hostnameAddresses = createIPAddressInformation(listener, snapshot);
			Iterator it = hostnameAddresses.entrySet().iterator();
		    while (it.hasNext()) {
		        Map.Entry pairs = (Map.Entry)it.next();
		        addRow(Arrays.asList((String)pairs.getKey(), (String)pairs.getValue()), ret);
		    }

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DataUnavailable e) {
			e.printStackTrace();
		} catch (CorruptDataException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Maps host name to dotted address for each InetAddressHolder instance, or for Inet4Address
	 * instances when the holder lookup returns null. Class objects and zero addresses are skipped,
	 * and a repeated host name keeps its last address. resolveLocalAddress then adds the local
	 * entries, and any failure returns what was gathered.
	 */
	private static HashMap<String, String> createIPAddressInformation(IProgressListener listener, ISnapshot snapshot) {
		HashMap<String, String>  hostnameAddresses = new HashMap<String, String>();
		try {
	      int[] ids = getObjectIDs("java.net.InetAddress$InetAddressHolder", snapshot);
	      if (ids == null) {
	    	  ids = getObjectIDs("java.net.Inet4Address", snapshot);
	      }
		  if (ids != null) {
			  for (int i =0; i < ids.length; i++) {
				  IObject obj = snapshot.getObject(ids[i]);
				  if (!MATHelper.isClassObject(obj)) {
					  String hostname = unknown;
					  try {
				    	  hostname = MATHelper.resolveValueString(obj, "hostName");
					  } catch (Exception e) {
						  
					  }
					  int address = MATHelper.resolveValueInt(obj, "address");
					  if (address != 0) {
						  if (hostname != null) {
							  hostnameAddresses.put(hostname, toIpAddress(address));
						  }
					  }
				  }
			  }
		  }
		  resolveLocalAddress(ids, hostnameAddresses, snapshot);
		} catch (Exception e) {
    	
		}
		return hostnameAddresses;
	}
	/**
	 * Adds "localhost" with the local address of the first ConnectionDescriptorImpl instance, but
	 * only when host ids were found as well. Also adds "localDispatcherURI" from getDispatchURL,
	 * which gives "NA" when no name is set.
	 */
	private static void resolveLocalAddress(int[] ids, HashMap<String, String> hostnameAddresses, ISnapshot snapshot)
			throws Exception, SnapshotException {
		String localDispatcherName;
		int[] connectors = getObjectIDs("com.ibm.ws.channel.framework.impl.ConnectionDescriptorImpl", snapshot);
		  if (connectors != null && ids != null) {
			  for (int i =0; i < connectors.length; i++) {
				  IObject obj = snapshot.getObject(connectors[i]);
				  if (!MATHelper.isClassObject(obj)) {
					int localAddress = MATHelper.resolveValueRefInt(obj, Arrays.asList("addrLocal","holder"), "address");
					hostnameAddresses.put("localhost", toIpAddress(localAddress));
					break;
				  }
			  }
		  }

	      localDispatcherName = getDispatchURL(snapshot);
	      if (localDispatcherName != null) {
	    	  hostnameAddresses.put( "localDispatcherURI", localDispatcherName);
	      }
	}
	/**
	 * Linear search of the runtime's threads for the one whose image thread id equals
	 * nativeThreadID, ignoring case. No match or any error gives null.
	 */
	private static JavaThread getJavaThread(String nativeThreadID, JavaRuntime runtime) {
		JavaThread ret = null;
		try {
			if (runtime != null) {
				Iterator jthrd = runtime.getThreads();
				while (jthrd.hasNext()) {
					Object j = jthrd.next();
					if (j instanceof JavaThread) {
						JavaThread jtd = (JavaThread)j;
						ImageThread imageTD = jtd.getImageThread();
						String thisThreadID = imageTD.getID();
						if (nativeThreadID.equalsIgnoreCase(thisThreadID)) {
							ret = jtd;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			//Couldn't find the java thread ID 
		}
		return ret;
	}
	/**
	 * Only the process's first runtime is considered; the result is null when that runtime is not
	 * a Java runtime.
	 */
	private static JavaRuntime getJavaRuntime(ImageProcess process) {
		JavaRuntime rt = null;
		Iterator g = process.getRuntimes();
		if (g.hasNext()) {
			Object runtime = g.next();
			if (runtime instanceof JavaRuntime) {
					rt = (JavaRuntime)runtime;
			}
		}
		return rt;
	}
	
	/**
	 * The start time falls back through the CM servlet's start string, the pogo servlet's start
	 * time, and MATHelper's approximate startup time, ending at "NA".
	 */
	private static String resolveSystemUpTime(ISnapshot snapshot) {
		String ret = getClassAttributeStr(snapshot, "com.cognos.cm.server.CMServlet", "TimeStartedString_");
		if (ret == null) {
			ret = getClassAttributeLong(snapshot, "com.cognos.pogo.transport.PogoServlet", Arrays.asList("starttime"), "fastTime");	
		}
		if (ret == null) {
			try {
				Calendar starttime = MATHelper.getSnapshotApproximateStartupTime(snapshot);
				if (starttime != null) {
					ret = starttime.toString();
				}
			} catch (SnapshotException e) {
				e.printStackTrace();
			}
		}
		if (ret == null) {
			ret = unknown;
		}
		return ret;
	}

	/**
	 * Returns the first non-null value of attr across instances of className. The id list may
	 * include the class object, whose failed read is printed and skipped.
	 */
	private static String getClassAttributeStr(ISnapshot snapshot, String className, String attr) {
		int[] allObjectIDs;
		String ret = null;
		try {
			allObjectIDs = COGNOSBIHelper.getObjectIDs(className, snapshot);
			if (allObjectIDs != null && allObjectIDs.length > 0) {
				for (int i =0; i < allObjectIDs.length && ret == null; i++) {
					try {
						IObject object = snapshot.getObject(allObjectIDs[i]);
						ret = MATHelper.resolveValueString(object, attr);
					} catch (SnapshotException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return ret;
	}
	/**
	 * Returns the first non-zero long found by following classNames and then attr on each
	 * instance, formatted with the snapshot's date format. Zero values are skipped, and null means
	 * none was found.
	 */
	private static String getClassAttributeLong(ISnapshot snapshot, String className, List<String> classNames, String attr) {
		int[] allObjectIDs;
		String ret = null;
		try {
			allObjectIDs = COGNOSBIHelper.getObjectIDs(className, snapshot);
			if (allObjectIDs != null && allObjectIDs.length > 0) {
				for (int i =0; i < allObjectIDs.length && ret == null; i++) {
					try {
						IObject object = snapshot.getObject(allObjectIDs[i]);
						if (object != null) {
							long retl = MATHelper.resolveValueRefLong(object, classNames, attr);
							if (retl != 0) {
								ret = COGNOSBIHelper.getTimeStringWithLocalTimeZone( retl, snapshot);
							}
						}
					} catch (SnapshotException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();  
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return ret;
	}
	
	//Results are cached per Java thread
	private static String getCognosComponentName(JavaThread javaThread, ISnapshot snapshot) {
		String compName = "";
		String	state = "";
		if (javaThreadComponentName.containsKey(javaThread)) {
			return javaThreadComponentName.get(javaThread);
		}
		try {
			boolean firstFrame = true;
	        Iterator frames = javaThread.getStackFrames();
	        while (frames.hasNext()) {
	        	Object frame  = frames.next() ;
	    	    if (frame != null) {
	    	    	String tmp = "";
	    	    	if ( frame instanceof JavaStackFrame) {
	    	    		JavaStackFrame frm = (JavaStackFrame)frame;
	    	    		
	    	    		if (firstFrame) {
	    	    			state = " - " + frm.toString();
	    	    			firstFrame = false;
	    	    		}
	    	    		tmp = COGNOSBIHelper.getKnownComponent(frm.getLocation().toString());
	    	    	} else {
	        		tmp = COGNOSBIHelper.getKnownComponent(frame.toString());
	    	    	}
	    		if (tmp != null) {
	    			compName = tmp;
	    			break;
	    		}
	    	    }
	        } 
		} catch (NullPointerException e1) {
			System.out.println(e1.getMessage());
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
        if (compName != null) {
        	javaThreadComponentName.put(javaThread, compName + state);
        }
		return compName + state;
	}
	
	//Results are cached per Java thread
		private static String getCognosComponentName0(JavaThread javaThread) {
			String compName = "";
			String	state = "";
			if (javaThreadComponentName.containsKey(javaThread)) {
				return javaThreadComponentName.get(javaThread);
			}
			try {
				boolean firstFrame = true;
		        Iterator frames = javaThread.getStackFrames();
		        while (frames.hasNext()) {
		        	Object frame  = frames.next() ;
		    	    if (frame != null) {
		    	    	String tmp = "";
		    	    	if ( frame instanceof JavaStackFrame) {
		    	    		JavaStackFrame frm = (JavaStackFrame)frame;
		    	    		
		    	    		// firstFrame is cleared only on a wait frame, so a later frame that
		    	    		// ends in ".wait()" can still set the state.
		    	    		if (firstFrame && frm.toString().endsWith(".wait()")) {
		    	    			state = " - wait";
		    	    			firstFrame = false;
		    	    		}
		    	    		tmp = COGNOSBIHelper.getKnownComponent(frm.getLocation().toString());
		    	    	} else {
		        		tmp = COGNOSBIHelper.getKnownComponent(frame.toString());
		    	    	}
		    		if (tmp != null) {
		    			compName = tmp;
		    			break;
		    		}
		    	    }
		        } 
			} catch (NullPointerException e1) {
				System.out.println(e1.getMessage());
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
	        if (compName != null) {
	        	javaThreadComponentName.put(javaThread, compName);
	        }
			return compName + state;
		}
	/**
	 * Link to the thread overview query for a DTFJ thread, showing the bracketed component in red,
	 * then the thread name and its decoded state.
	 */
	public static String getThreadStackLink(JavaThread thread, ISnapshot snapshot) throws CorruptDataException {
		String component = getCognosComponentName( thread, snapshot);
		if (!"".equalsIgnoreCase(component))
			component = "<FONT COLOR=\"#FF0000\">[" + component + "]</FONT>";

		return getURL("mat://query/thread_overview+" + MATHelper.toHex(thread.getObject().getID().getAddress())+ "\">" + component + thread.getName() + " (" + getThreadStateString(thread.getState()) + ")");
	}
	
	
    /**
     * Link that runs the related_threads query on address, limited to runnable threads.
     */
    public static String getRelatedRunningThreadAddress(String address, String link) throws CorruptDataException {
    	return "<a href=\"mat://query/related_threads -object " + address + " -runnableonly"+"\">"+ link +"</a>";
    }
    

	public static String getThreadStackLink(IObject obj,  ISnapshot snapshot,
			IProgressListener listener) throws Exception {
		return getThreadStackLink(obj, snapshot, listener, null, false);
	}

	public static String getThreadStackLink(IObject obj,  ISnapshot snapshot,
			IProgressListener listener, String excludedAPI, boolean longName) throws Exception {
		return getThreadStackLink(obj, null, snapshot, listener, excludedAPI, longName);
	}
	
	/**
	 * Link for the thread that holds obj. A thread object is used directly; otherwise
	 * getShortestThreadID finds it, and "NA " plus the object text comes back when that fails. A
	 * link cached under the thread's name wins. label "thread" or "state" shows only that part,
	 * and longName adds the technical name in blue. The component follows in brackets, either
	 * whole or as its last dotted part after " - ".
	 */
	public static String getThreadStackLink(IObject obj, String label,  ISnapshot snapshot,
			IProgressListener listener, String excludedAPI, boolean longName) throws Exception {
		int threadId = obj.getObjectId();
		if (!isThreadClass(snapshot, obj)) {
			try {
				threadId = getShortestThreadID(snapshot, obj);
			} catch (Exception e) {
				return "NA " + obj.toString();
			}
		}
		IObject threadObj =  snapshot.getObject(threadId);
		
		String threadName = MATHelper.resolveValueRefString(threadObj, Arrays.asList("name"), "value");
		// No thread ids are passed, so this only reads the cache that
		// searchAllThreadsForThreadLink fills.
		String cachedLink = getThreadLink(listener, threadName, null, snapshot);
		if (cachedLink != null && !"".equalsIgnoreCase(cachedLink)) {
			return cachedLink;
		}
		JavaThread thread = getIBMJavaThread( snapshot, listener, snapshot.getObject(threadId));  
		// Without a matching DTFJ thread, falls back to a plain overview link on obj's own address
		// and display name.
		if (thread == null) {
			return getURL("mat://query/thread_overview+" + MATHelper.toHex(obj.getObjectAddress())+ "\">" + obj.getDisplayName());
		}
	    String threadState = getThreadStateString(thread.getState());
		String component = getCognosComponentName(thread, snapshot);
		String lockedMessage = "";
		String text = "";
		if ("thread".equalsIgnoreCase(label)) {
			text = "<FONT COLOR=\"#FF0000\"> " + thread.getName() + "</FONT>";
		} else if ("state".equalsIgnoreCase(label)) {
			text = "<FONT COLOR=\"#FF0000\"> " + threadState +  lockedMessage + "</FONT>";
		} else if (longName) {
			text = "<FONT COLOR=\"0000FF\">" + thread.getName() + " " + threadObj.getTechnicalName() +  " (" + threadState + ") " + lockedMessage + "</FONT>";
		} else {
			text = "<FONT COLOR=\"#FF0000\"> " + thread.getName() + " (" + threadState + ") " + lockedMessage + "</FONT>";
		}
		// The else below belongs to the inner if, so an empty component adds nothing. For "disp -
		// a.b.Handler" the part after the last "." is kept, giving " [Handler]". A component with
		// no " - " past index 1 is shown whole.
		if (!"".equalsIgnoreCase(component))
		if (component.indexOf(" - ") > 1) {
			String shownAPI = component.substring(component.indexOf(" - "));
			if ((shownAPI.lastIndexOf(".") + 1) > 0) {
				shownAPI = shownAPI.substring(shownAPI.lastIndexOf(".") + 1);
			}
		text = text + " [" + shownAPI + "]";
		} else {
			text = text + " [" + component + "]";
		}
		// An excluded component repeats the text and appends the "excluded" marker, which callers
		// can look for.
		if (isExcludedAPI(excludedAPI, component)) {
			text = text + text + excludedKey;
		}
		return getURL("mat://query/thread_overview+" + MATHelper.toHex(thread.getObject().getID().getAddress())+ "\"> " + text);
	}
	
	/**
	 * True when any non-empty comma-separated entry of excludedAPI is a substring of topFrame, so
	 * "a,,b" checks only "a" and "b". A null list excludes nothing.
	 */
	private static boolean isExcludedAPI(String excludedAPI, String topFrame) {
		if(excludedAPI == null) {
			return false;
		}
		String[] sAPI = excludedAPI.split(",");
		for (String s : sAPI) {
			if (!s.isEmpty() && topFrame.contains(s)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Turns DTFJ thread state bits into colon-separated words in a fixed order and drops the
	 * trailing colon. Only text longer than ten characters is kept. 0x5 gives "alive:runnable:"
	 * (15 characters), returned as "alive:runnable", while 0x1 alone gives "alive:" and so
	 * "(Unknown state)".
	 */
	public static String getThreadStateString(int state) {
		StringBuffer ret = new StringBuffer();
		if ( (1 & state) != 0)
			ret.append("alive:");
		if ( (0x400 & state) != 0)
			ret.append("block on monitor enter:");
		if ( (0x400000 & state) != 0)
			ret.append("in native:");
		if ( (0x100 & state) != 0)
			ret.append("object wait:");
		if ( (0x200000 & state) != 0)
			ret.append("interrupted:");
		if ( (0x200 & state) != 0)
			ret.append("parked:");
		if ( (0x4 & state) != 0)
			ret.append("runnable:");
		if ( (0x40 & state) != 0)
			ret.append("sleeping:");
		if ( (0x100000 & state) != 0)
			ret.append("suspended:");
		if ( (0x2 & state) != 0)
			ret.append("terminated:");
		if ( (0x80 & state) != 0)
			ret.append("waiting:");
		if ( (0x10 & state) != 0)
			ret.append("waiting Indefinitely:");
		if ( (0x20 & state) != 0)
			ret.append("waiting with timeout:");
		if (ret.length() > 10) 
			return ret.toString().substring(0, ret.length() - 1);
		return "(Unknown state)";
	}

   /**
    * Takes the request bytes from fullSoapRequest_. Only when that is null does it try
    * servletRequest_.payload, then baOutputStream_.buf, then responseos_.buf. The bytes are
    * decoded with the platform charset and trimmed. When "xml version" appears after index 0, the
    * first 39 characters are dropped whatever the declaration's length, and the rest is trimmed
    * again.
    */
   public static String  getRequestManagerFullSoapRequest(IObject object) throws SnapshotException {
    	byte[] request = MATHelper.resolveValueBytes( object, "fullSoapRequest_");
    	if (request == null) {
	    	IObject servletRequest = MATHelper.resolveIObject(object, "servletRequest_");
	    	if (servletRequest != null) {
	    		request = MATHelper.resolveValueBytes(servletRequest, "payload");
	    	}
    	if (request == null) {
	    	IObject baOutputStream = MATHelper.resolveIObject(object, "baOutputStream_");
	    	if (baOutputStream != null) {
	    		request = MATHelper.resolveValueBytes(baOutputStream, "buf");
	    	}
    	}
    	// A buffer whose first byte is zero counts as empty, so the response stream buffer is
    	// tried instead.
    	if (request == null || request[0] == 0) {
	    	IObject responseos = MATHelper.resolveIObject(object, "responseos_");
	    	if (responseos != null) {
	    		request = MATHelper.resolveValueBytes(responseos, "buf");
	    	}
    	}
    	if (request == null)
    		return null;
    	}
    	String soapRequest = new String(request);
    	soapRequest = soapRequest.trim();
    	if (soapRequest != null) {
	    	int prefix = soapRequest.indexOf("xml version");
	    	if (prefix> 0) {
	    		soapRequest = soapRequest.substring(39);
	    		soapRequest = soapRequest.trim();
	    	}
    	}
    	return soapRequest;
    }
	
	/**
	 * Scans every Java runtime of the current process, reached by reflection, for the DTFJ
	 * JavaThread whose object address equals obj's. Hits are cached under the dump path hash plus
	 * obj's text. Misses are not cached and scan again on each call, and any reflective or DTFJ
	 * error yields null.
	 */
	public static JavaThread getIBMJavaThread(ISnapshot snapshot,
			IProgressListener listener, IObject obj) throws SnapshotException {
		String idInstance = getInstanceID(snapshot) + "-";
		String uniqueKey = idInstance + obj.toString();
		if (threadCache.containsKey(uniqueKey)) {
			return threadCache.get(uniqueKey);
		}
		JavaThread ret = null;
      Object javaRuntime = MATHelper.getDTFJJavaRuntime(snapshot, listener);
      if (javaRuntime != null) {
         try {
				Object javaVM = javaRuntime.getClass().getMethod("getJavaVM").invoke(javaRuntime);
				if (javaVM != null) {
					Object addressSpace = javaVM.getClass().getMethod("getAddressSpace").invoke(javaVM);
					if (addressSpace != null) {
						Object cp = addressSpace.getClass().getMethod("getCurrentProcess").invoke(addressSpace);
						if (cp instanceof ImageProcess) {
							ImageProcess process = (ImageProcess)cp;
							process.getThreads();
							Iterator g =process.getRuntimes();
							while (g.hasNext()) {
								Object z = g.next();
								if (z instanceof JavaRuntime) {
									JavaRuntime e = (JavaRuntime)z;
    								Iterator jthrd = e.getThreads();
    								while (jthrd.hasNext()) {
    									Object j = jthrd.next();
    									if (j instanceof JavaThread) {
    										JavaThread jtd = (JavaThread)j;
    										// The two models are matched by heap address, because
    										// the MAT object and the DTFJ thread are separate
    										// representations of the same thread.
    										if (obj.getObjectAddress() == jtd.getObject().getID().getAddress() ) {
    											ret = jtd;
    											break;
    										}
    									}
    								}
								}
							}
						}
					} 
				}
			} catch (Exception e1) {
				//Ignored, the thread is not a IBM JVM Thread
			}
      }
      if (ret != null) {
      	threadCache.put(uniqueKey, ret);
      }
		return ret;
	}


   /**
    * Adds a titled table section only when there is at least one row.
    */
   public static void addToQuerySpec(ISnapshot snapshot, String subtitle, SectionSpec results, String[] services, List<BITableResultData> ret) throws SnapshotException {
	   if (ret.size() >= 1) {
	    	QuerySpec result = new QuerySpec(subtitle, new BITableResult(ret, snapshot, services));
	    	results.add(result);
	    }
   }
	/**
	 * Evaluates each XPath in order and joins every non-blank text node found, across all paths,
	 * with "|". Hits "/content" and "ok" give "/content|ok", and no hits give "NA". A failing
	 * expression is printed and skipped.
	 */
	public static String resolveOperationPath(Document doc) {
		String ret = "";
		String operatonPath[] = {"//ping/options/delay/text()", "//objectPath/value/text()", "//objectPath/text()", "//searchPath/value/text()", "//searchPath/text()", "//search/value/text()", "//search/text()", "//tracking/conversationContext/status/text()", "//Fault/detail/exception/message/messageString/text()", "//action/text()"};
		XPathFactory factory = XPathFactory.newInstance();
        XPath xpath = factory.newXPath();
        for (int i = 0; i < operatonPath.length; i++) {
          XPathExpression expr;
		try {
			expr = xpath.compile(operatonPath[i]);
	        NodeList list = (NodeList)expr.evaluate(doc, XPathConstants.NODESET);
	        for (int j = 0; j < list.getLength(); j++) {
	        	String result = list.item(j).getNodeValue();
	        	if (result != null && !"".equalsIgnoreCase(result) && !isWhiteSpaceString(result)) {
	            	ret += "|" + result; 
	            }
	        }
			
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
        }
		if (ret.length() > 1)
			return ret.substring(1);
		return COGNOSBIHelper.unknown;
	}
	/**
	 * Also true for an empty string.
	 */
	private static boolean isWhiteSpaceString(String result) {
		boolean ret = true;
		for (int i = 0; i < result.length(); i++) {
			if (!Character.isWhitespace(result.charAt(i))) {
				ret = false;
				break;
			}
		}
		return ret;
	}

	/**
	 * Serializes the first SOAP-ENV:Body element, or the first soapenv:Body when there is none.
	 * When an XML declaration appears after index 0, the first 38 characters are dropped and the
	 * rest is trimmed.
	 */
	public static String simplifyTooltip(Document doc ) throws TransformerFactoryConfigurationError, TransformerException, UnsupportedEncodingException {
    	String tooltip = "";
		NodeList body = doc.getElementsByTagName("SOAP-ENV:Body");
	    if (body.getLength() == 0)
	    	body = doc.getElementsByTagName("soapenv:Body");
	    StringWriter sw = new StringWriter();
	    Transformer serial = TransformerFactory.newInstance().newTransformer();
	    serial.transform(new DOMSource(body.item(0)), new StreamResult(sw));
	    tooltip = sw.toString();
	    int prefix = tooltip.indexOf("xml version");
	    if (prefix > 0) {
		    tooltip = tooltip.substring(38);
		    tooltip = tooltip.trim();
	    } 
    	return tooltip;
	}

	/**
	 * Uses the name of the first element child of Body, trying Body, soapenv:Body and
	 * SOAP-ENV:Body in that order, and falls back to resolveOperationPath. Each UI variable not
	 * already contained in the text is then appended. From "runSpecification", a ui.action of
	 * "run" is skipped as a substring, while "PDF" gives "runSpecification, PDF". A null document
	 * gives "NA".
	 */
	public static String resolveOperation(Document doc) throws XPathExpressionException {
		if (doc == null)
			return unknown;
		NodeList body = doc.getElementsByTagName("Body");
		String operation = unknown;
		
	    if (body.getLength() ==0)
	    	body = doc.getElementsByTagName("soapenv:Body");
	    if (body.getLength() ==0)
	    	body = doc.getElementsByTagName("SOAP-ENV:Body");
	
	    if (body.getLength() >0) {
		    Node node = body.item(0);   
		    NodeList children = node.getChildNodes();
		    for (int k = 0; k < children.getLength(); k++) {
		    	Node node2 = children.item(k);
		        if (node2.getNodeType() == Node.ELEMENT_NODE) {
		        	operation = node2.getNodeName();
		        	break;
		        }
		    }
	    } 
	    
	    if (unknown.equalsIgnoreCase(operation))
	    	operation = resolveOperationPath(doc);
	    
	    String[] additionOPerationPath = {"[name='ui.action']/value/text()", "[name='ui.object']/value/text()",
	    		"[name='ui.name']/value/text()", "[name='b_action']/value/text()", "[name='run.outputFormat']/value/text()", "[name='ui.primaryAction']/value/text()", "[name='m']/value/text()",
	    		"[name='originalSOAPAction']/value/text()"};
	    for (int i=0; i < additionOPerationPath.length; i++) {    
			String ui_operation = getElementVariable(doc, additionOPerationPath[i]);
		    if (!unknown.equalsIgnoreCase(ui_operation) && operation.indexOf(ui_operation) < 0) {
		    	if (unknown.equalsIgnoreCase(operation)) {
		    		operation= ui_operation;
		    	} else {
		    		operation+= ", " + ui_operation;
		    	}
		    }
	    }
		
		return operation;
	    		
	    
	}
	public static String htmlEncoding(String str) {

		// & is escaped first so the entities added afterwards are not escaped a second time;
		// single quotes are left as they are.
		str = str.replaceAll("&", "&amp;");
		str = str.replaceAll("<", "&lt;");
		str = str.replaceAll(">", "&gt;");
		str = str.replaceAll("\"", "&quot;");

		return str;
	}

	/**
	 * Link that runs the named query on obj's hex address.
	 */
	public static String getCognosHtmlLink(String description, String queryname, IObject obj) {
		return getURL("mat://query/"+queryname+" -object " + MATHelper.toHex(obj.getObjectAddress()) + "\">" + description);
	}

	public static String getObjectHtmlLink(String description, IObject obj) {
		return getURL("mat://object/"+ MATHelper.toHex(obj.getObjectAddress())+ "\">" + description);
	}
	public static String geCognosSoapHtmlLink(String description, String queryname, IObject obj) {
		return getCognosSoapHtmlLink(description, queryname, obj, true);
	}

	/**
	 * showXML adds the -show_XML_Tree argument to the query.
	 */
	public static String getCognosSoapHtmlLink(String description, String queryname, IObject obj, boolean showXML) {
		if (showXML) 
				return getURL("mat://query/"+queryname+" -object " + MATHelper.toHex(obj.getObjectAddress()) + " -show_XML_Tree" + "\">" + description);
			return getURL("mat://query/"+queryname+" -object " + MATHelper.toHex(obj.getObjectAddress()) + "\">" + description);
	}

	/**
	 * Produces <a href=" + prefix + query + </a>. The query must carry the closing quote, ">" and
	 * the link text itself, as every caller here does with "\">" + label.
	 */
	public static String getURL(String query) {
		return "<a href=\"" + urlWebVersion + query + "</a>";
	}


	/**
	 * For each java.lang.Thread instance that maps to at least one component, records its start
	 * time from BIRuleLibrary. Threads mapping to none add their class name to
	 * unknownThreadClasses. A null component list throws and is printed like any other failure,
	 * and knownThreads is not consulted.
	 */
	public static void getAllThreadObjects(ISnapshot snapshot, HashSet<String> knownThreads, List<String> unknownThreadClasses, HashMap<IObject, BigInteger> ret) throws Exception {
		SearchOwnerObject search = new SearchOwnerObject(snapshot);
		int[] objectIDs = COGNOSBIHelper.getObjectIDs("java.lang.Thread", snapshot);
		for (int i = 0; objectIDs != null && i < objectIDs.length; i++) {

			IObject object = snapshot.getObject(objectIDs[i]);
			if (!MATHelper.isClassObject(object)) {
				try {
					List<String> compNames = getComponentName(snapshot, object);
					if (compNames.size() == 0) {
						unknownThreadClasses.add(MATHelper.getClassName(object));
						continue;
					} else { 
						long currentRun = BIRuleLibrary.getThreadStartTime(snapshot, objectIDs[i], search, unknownThreadClasses, listner);
						ret.put(object, BigInteger.valueOf(currentRun));
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}catch (Throwable tr) {
					System.out.println(tr.getMessage());
				}
					
			}
		}
	}
	
	/**
	 * Same selection as getLongestRunThreads, based on nanosecond start times.
	 */
	public static long getLongestNanoRunThreads(ISnapshot snapshot, int top, HashSet<String> knownThreads, List<String> unknownThreadClasses, HashMap<IObject, BigInteger> ret, IProgressListener listener) throws Exception {
		int[] objectIDs = COGNOSBIHelper.getObjectIDs("java.lang.Thread", snapshot);
		SearchOwnerObject search = new SearchOwnerObject(snapshot);
		HashMap<Integer, BigInteger> allRuns = new HashMap<Integer, BigInteger>();
		List<BigInteger> vals = new ArrayList<BigInteger>();
		long youngest = 0l;
		for (int i = 0; i < objectIDs.length; i++) {
			try {
					long nanoCurrentRun = BIRuleLibrary.getThreadNanoStartTime(snapshot, objectIDs[i], search, unknownThreadClasses, listener);
					if (nanoCurrentRun != 0) {
						vals.add(BigInteger.valueOf(nanoCurrentRun));
						allRuns.put(objectIDs[i], BigInteger.valueOf(nanoCurrentRun));
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
		}
		long[] values = new long[vals.size()];
		for (int i =0; i < vals.size(); i++) {
			values[i] = vals.get(i).longValue();
		}
		if (values.length == 0)
			return 0;
		Arrays.sort(values);
		long cutoff = values[values.length - 1];
		youngest = cutoff;
		if (values.length > top && top > 0) {
			cutoff = values[top - 1];
		} 
		for (Integer id : allRuns.keySet()) {
			BigInteger val = allRuns.get(id);
			if (val.longValue() <= cutoff) {
				String threadName = MATHelper.resolveValueString(snapshot.getObject(id), "name");
				if (knownThreads != null && knownThreads.contains(threadName)) {
					continue;
				}
				ret.put( snapshot.getObject(id), val);
			}
		}
		return youngest;
	}
	/**
	 * Collects non-zero thread start times, sorts them in ascending order, and keeps threads that
	 * started at or before the top-th earliest, skipping names in knownThreads. For starts 100,
	 * 200, 300, 400 with top 2 the cutoff is 200, so those two threads are kept (more on ties),
	 * and 400, the latest start, is returned. A top of 0, or one not below the count, keeps every
	 * thread; no start times return 0.
	 */
	public static long getLongestRunThreads(ISnapshot snapshot, int top, HashSet<String> knownThreads, List<String> unknownThreadClasses, HashMap<IObject, BigInteger> ret, IProgressListener listener) throws Exception {
		int[] objectIDs = COGNOSBIHelper.getObjectIDs("java.lang.Thread", snapshot);
		SearchOwnerObject search = new SearchOwnerObject(snapshot);
		HashMap<Integer, BigInteger> allRuns = new HashMap<Integer, BigInteger>();
		List<BigInteger> vals = new ArrayList<BigInteger>();
		long youngest = 0l;
		for (int i = 0; i < objectIDs.length && objectIDs != null; i++) {
			try {
					long currentRun = BIRuleLibrary.getThreadStartTime(snapshot, objectIDs[i], search, unknownThreadClasses, listener);
					if (currentRun != 0) {
						vals.add(BigInteger.valueOf(currentRun));
						allRuns.put(objectIDs[i], BigInteger.valueOf(currentRun));
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
		}
		long[] values = new long[vals.size()];
		for (int i =0; i < vals.size(); i++) {
			values[i] = vals.get(i).longValue();
		}
		if (values.length == 0)
			return 0;
		Arrays.sort(values);
		long cutoff = values[values.length - 1];
		youngest = cutoff;
		if (values.length > top && top > 0) {
			cutoff = values[top - 1];
		}
		for (Integer id : allRuns.keySet()) {
			BigInteger val = allRuns.get(id);
			if (val.longValue() <= cutoff) {
				String threadName = MATHelper.resolveValueString(snapshot.getObject(id), "name");
				if (knownThreads != null && knownThreads.contains(threadName)) {
					continue;
				}
				ret.put( snapshot.getObject(id), val);
			}
		}
		return youngest;
	}

	/**
	 * Builds one table of report server processes from both connection classes, sorted by the
	 * process id column as text. With no rows, a text section reports that neither class had
	 * instances.
	 */
	public static void createAllRunningReportServices(ISnapshot snapshot,  SectionSpec results) throws Exception {
		List<BITableResultData> list = new ArrayList<BITableResultData>(); 
		HashMap<String, String>  processInfo =  getReportServiceInformation(snapshot);
		String reportServerConnection = "com.cognos.pogo.reportservice.ReportServerConnection";
		getReportServerConnection(snapshot, list, processInfo, reportServerConnection);

		String reportServerConnectionPool = "com.cognos.pogo.reportservice.ReportServerConnectionPool";
		getReportServerConnectionPool(snapshot, list, processInfo, reportServerConnectionPool);
		
		if (list.size() > 0) {
			String[] title = {"processName", "processID","nonAffine", "released", "affinity" ,"sendStartTime", "useCount", "lastUsed","RequestID","ConversationID", "Operation","Address"};
			indentationRemoval(list, 1);
			results.add(new QuerySpec("Report Server Process Information in the host", new BITableResult(list, snapshot, false, title)));
		} else {
			results.add(new QuerySpec("Detail", new TextResult("No instance of either"+ reportServerConnection + " or "+ reportServerConnectionPool)));
		}
	}

	/**
	 * Pool rows use the 12-column layout of connection rows, but the fields read only from
	 * connections are fixed: released false, send start "null", use count and last used 0, request
	 * id "NA". The process name comes from getReportServiceInformation by process id, else from
	 * the owner process, else "NA".
	 */
	private static void getReportServerConnectionPool(ISnapshot snapshot, List<BITableResultData> list, HashMap<String, String> processInfo, String workerClass) throws Exception {
		int[] objectIds = COGNOSBIHelper.getObjectIDs(workerClass, snapshot);
		if (objectIds != null) {
			for (int id : objectIds) {
				IObject workder = snapshot.getObject(id);
					
				if(!MATHelper.isClassObject(workder)) {
					String objectLink = MATHelper.getObjectHtmlLink(workder.getObjectAddress(), MATHelper.toHex(workder.getObjectAddress()));
					String processName = null;
			  		String requestID = unknown;
		    		IObject request = null;
		    		String affine = unknown;
		    		int processID = 0;
		    		
			    	try {
			    			processID = MATHelper.resolveValueInt(workder, "processID");
			    			processName = processInfo.get(String.valueOf(processID));
			    	} catch (Exception e) {
			    		e.printStackTrace();
			    	}
			    	if (processName == null) {
			    		try {
			    			IObject reportServerProcess = MATHelper.resolveIObjectRef(workder, Arrays.asList("ownerProcess", "aReportServerProcess"));
			    			processName = MATHelper.getClassName(reportServerProcess) + " - " + MATHelper.resolveValueString(reportServerProcess, "processName");
			    		} catch (Exception e) {
			    			if (processName == null) {
			    				processName = unknown;
			    			}
			    		}
			    		if (processName==null) {
			    			processName = unknown;
			    		}
			    	}
			    	IObject ownerRequest = MATHelper.resolveIObjectRef(workder, Arrays.asList("ownerRequest"));
	    			String converstationID = unknown;
	    			String operation = unknown;
			    	if (ownerRequest != null) {
				    	affine = MATHelper.resolveValueRefString(workder, Arrays.asList("ownerRequest","affinity"), "affinityLabel");
				    	request = MATHelper.resolveIObjectRef(workder, Arrays.asList("ownerRequest","requestEnvelope"));
				    	if (request != null) {
				    		try {
				    			// Operation and conversation id come from parsing the envelope
				    			// text that ProcessorFourXML renders; parse errors leave both at
				    			// "NA".
				    			ProcessorFourXML xmlProcessor = new ProcessorFourXML(request, MAX_NESTED_XML_Elements, MAX_SIBLING);
				    			Document requestDoc = getDOM(xmlProcessor.getString());
				    			operation = COGNOSBIHelper.resolveOperation(requestDoc);
				    			converstationID = COGNOSBIHelper.getNestedTextContent(requestDoc, Arrays.asList("conversationContext", "id"));
				    		} catch (Exception e) {
				    		}
				    	}
			    	}
			    	boolean nonAffine = MATHelper.resolveValueRefBool(workder, Arrays.asList("processFacade", "nonAffinePool"), "affineOnly");
			    	boolean released =  false;
			    	Long sendStartTime = null;
			    	int useCountv = 0;
			    	long lastUsedv = 0;
			    	addRow(Arrays.asList(processName, String.valueOf(processID), String.valueOf(nonAffine), String.valueOf(released), 
					    				 affine, String.valueOf(sendStartTime), String.valueOf(useCountv), String.valueOf(lastUsedv), 
					    				 requestID, converstationID,
					    				 operation, objectLink), list);
				}
			}
		}
	}

	/**
	 * Same row layout as the pool, but request id, affinity, released, send start time, use count
	 * and last used are read from the connection. The request id stays null when the connection
	 * has no owner request.
	 */
	private static void getReportServerConnection(ISnapshot snapshot, List<BITableResultData> list, HashMap<String, String> processInfo, String workerClass) throws Exception, SnapshotException {
		int[] objectIds = COGNOSBIHelper.getObjectIDs(workerClass, snapshot);
		if (objectIds != null) {
			for (int id : objectIds) {
				IObject workder = snapshot.getObject(id);
					
					if(!MATHelper.isClassObject(workder)) {
						String objectLink = MATHelper.getObjectHtmlLink(workder.getObjectAddress(), MATHelper.toHex(workder.getObjectAddress()));
					String processName = null;
			  		String requestID = null;
		    		IObject request = null;
		    		String affine = unknown;
		    		int processID = 0;
			    	try {
			    			processID = MATHelper.resolveValueInt(workder, "processID");
			    			processName = processInfo.get(String.valueOf(processID));
			    	} catch (Exception e) {
			    		e.printStackTrace();
			    	}
			    	if (processName == null) {
			    		try {
			    			IObject reportServerProcess = MATHelper.resolveIObjectRef(workder, Arrays.asList("ownerProcess", "aReportServerProcess"));
			    			processName = MATHelper.getClassName(reportServerProcess) + " - " + MATHelper.resolveValueString(reportServerProcess, "processName");
			    		} catch (Exception e) {
			    			if (processName == null) {
			    				processName = unknown;
			    			}
			    		}
			    		if (processName==null) {
			    			processName = unknown;
			    		}
			    	}
			    	IObject ownerRequest = MATHelper.resolveIObjectRef(workder, Arrays.asList("ownerRequest"));
	    			String operation = unknown;
	    			String converstationID = unknown;
			    	if (ownerRequest != null) {
			    		try {
			    			requestID = MATHelper.resolveValueRefString(workder, Arrays.asList("ownerRequest"), "requestID");
					    	affine = MATHelper.resolveValueRefString(workder, Arrays.asList("ownerRequest","affinity"), "affinityLabel");
					    	request = MATHelper.resolveIObjectRef(workder, Arrays.asList("ownerRequest","requestEnvelope"));
			    		} catch (Exception e) {
			    			System.out.println("Oracle JRE");
			    		}
				    	if (request != null) {
				    		try {
				    			ProcessorFourXML xmlProcessor = new ProcessorFourXML(request, MAX_NESTED_XML_Elements, MAX_SIBLING);
				    			Document requestDoc = getDOM(xmlProcessor.getString());
				    			operation = COGNOSBIHelper.resolveOperation(requestDoc);
				    			converstationID = COGNOSBIHelper.getNestedTextContent(requestDoc, Arrays.asList("conversationContext", "id"));
				    		} catch (Exception e) {
				    		}
				    	}
			    	}
			    	boolean nonAffine = MATHelper.resolveValueBool(workder, "nonAffine");
			    	boolean released =  MATHelper.resolveValueBool(workder, "released");
			    	Long sendStartTime = MATHelper.resolveValueLong(workder, "sendStartTime");
			    	int useCountv = 0;
			    	// useCount, like lastUsed below, may be an object holding a "value" field or a
			    	// plain field, so the object form is tried first.
			    	IObject useCount = MATHelper.resolveIObject(workder, "useCount");
			    	if (useCount != null) {
			    		useCountv = MATHelper.resolveValueInt(useCount, "value"); 
			    	} else {
				    	useCountv = MATHelper.resolveValueInt(workder, "useCount");
			    	}
			    	long lastUsedv = 0;
			    	IObject lastUsed = MATHelper.resolveIObject(workder, "lastUsed");
			    	if (lastUsed != null) {
				    	lastUsedv = MATHelper.resolveValueLong(lastUsed, "value");
			    	} else {
				    	lastUsedv  = MATHelper.resolveValueLong(workder, "lastUsed");
			    	}
			    	addRow(Arrays.asList(processName, String.valueOf(processID), String.valueOf(nonAffine), String.valueOf(released), 
					    				 affine, String.valueOf(sendStartTime), String.valueOf(useCountv), String.valueOf(lastUsedv), 
					    				 requestID, converstationID,
					    				 operation, objectLink), list);
				}
			}
		}
	}

	/**
	 * Maps process id text to "name[pid:port]" for every ReportServerProcess and ProcessFacade
	 * instance. A later class overwrites an earlier entry with the same id, and instances whose
	 * reads throw NullPointerException are skipped.
	 */
	private static HashMap<String, String> getReportServiceInformation(
			ISnapshot snapshot) throws Exception {
		HashMap<String, String> ret = new HashMap<String, String>();
		List<String> classNames = Arrays.asList(
			"com.cognos.pogo.reportservice.ReportServerProcess",
			"com.cognos.pogo.reportservice.ProcessFacade");
    	for (String className : classNames) {
			int[] objectIds = COGNOSBIHelper.getObjectIDs(className, snapshot);
			if (objectIds == null)
				return ret;
			for (int id : objectIds) {
				IObject workder = snapshot.getObject(id);
				
				if(!MATHelper.isClassObject(workder)) {
					String processName = MATHelper.resolveValueString(workder, "processName");
					try {
						int processId = MATHelper.resolveValueInt(workder, "processID");
						int reportServerPort = MATHelper.resolveValueInt(workder, "reportServerPort");
						String processDescription = processName + "[" + String.valueOf(processId) + ":" + String.valueOf(reportServerPort) +"]";
						ret.put(String.valueOf(processId), processDescription);
					} catch (NullPointerException e) {
						
					}
						
				}
			}
    	}
    	return ret;
	}

	/**
	 * Returns the id of the only instance of className, or 0 when the class is absent. It throws
	 * when more than one class or more than one instance is found.
	 */
	public static int getSingltonObjectID(String className, ISnapshot snapshot) throws Exception {
		int objectId = 0;
        Collection<IClass> context = null;
        context = snapshot.getClassesByName(className,  true);
		if (context == null)
			return 0;

		Object[] objs = context.toArray();
		if (objs.length  > 1)
			throw new Exception("Unexpected multiple instance of " + className);
		
		IClass connectionPoolClass = (IClass)objs[0];
		int[] objectIds = connectionPoolClass.getObjectIds();
		if (objectIds.length  > 1)
			throw new Exception("Unexpected multiple instance of " + className);
		objectId = objectIds[0];
		return objectId;
	}
	/**
	 * Exact class-name lookup.
	 */
	public static int[] getObjectIDs(String className, ISnapshot snapshot) throws Exception {
      return getObjectIDs(className, snapshot, false);
	}
/**
 * Unions the instance ids and the class object's own id for every class matching the name, or the
 * case-insensitive regex when pattern is true, subclasses included. The HashSet removes duplicates
 * and leaves the order unspecified. An id of 0 is skipped, which leaves the last array slot at its
 * default 0. No class gives an empty array.
 */
public static int[] getObjectIDs(String className, ISnapshot snapshot, boolean pattern) throws Exception {
	Collection<IClass> context = null;
	if (pattern) {
		Pattern patt = Pattern.compile(className, Pattern.CASE_INSENSITIVE);
		context = snapshot.getClassesByName(patt, true);
	} else {
		context = snapshot.getClassesByName(className,  true);
	}
	if (context == null)
        return new int[0];
		HashSet<Integer> ret = new HashSet<Integer>();

		Object[] objs = context.toArray();
		for (int i =0; objs != null && i < objs.length; i++) {
			IClass connectionPoolClass = (IClass)objs[i];
			if (connectionPoolClass == null)
				continue;
			int[] objectIds = connectionPoolClass.getObjectIds();
			for (int j=0;  objectIds != null && j < objectIds.length; j++) {
				ret.add(objectIds[j]);
			}
			ret.add(connectionPoolClass.getObjectId());
		}
		int[] ids = new int[ret.size()];
		int i = 0;
		for (Integer id : ret) {
			if (id == 0)
				continue;
			ids[i] = id;
			i++;
		}
		if (ids == null)
			ids = new int[0];
		    return ids;

	}

	/**
	 * Formats a millisecond time with the snapshot's date format, or returns "" when the format
	 * cannot be obtained.
	 */
	public static String getTimeStringWithLocalTimeZone(long timeValue, ISnapshot snapshot) {
		String startTime = "";
		try {
			DateFormat format = MATHelper.getSnapshotDateFormat(snapshot);
			startTime = format.format(timeValue);
		} catch (SnapshotException e) {
			e.printStackTrace();
		}
		return startTime;
	}

			
	/**
	 * Maps each thread's name to dump time minus start time, using 0 for a missing or non-positive
	 * start. The difference is cast to int, so values above Integer.MAX_VALUE wrap. Threads
	 * sharing a name keep the last value, and threads without a DTFJ JavaThread are left out.
	 */
	public static HashMap<String, Integer> collectElapsedTimeOfAllThreads(HashMap<IObject, BigInteger> longRuntrheads, long baselineTimeStamp, IProgressListener listener, ISnapshot snapshot) throws Exception {
		HashMap<String,Integer> ret = new HashMap<String, Integer>();
		for (IObject object : longRuntrheads.keySet()) {
			BigInteger startTime_ = longRuntrheads.get(object);
			if (startTime_ == null) {
				startTime_ = BigInteger.ZERO;
			}
			long elapsedTime = 0l;
			if (startTime_.longValue() > 0l) {
				elapsedTime =baselineTimeStamp - startTime_.longValue();
			}
			int threadId = getShortestThreadID(snapshot, object);
			JavaThread thread = getIBMJavaThread( snapshot, listener, snapshot.getObject(threadId));  
			if (thread != null) {
				ret.put(thread.getName(), new Integer((int)elapsedTime));
			}
		}
		return ret;
	}

	/**
	 * Counts occurrences, so ["a", "b", "a"] gives {a=2, b=1}. A null list gives an empty map.
	 */
	public static HashMap<String, Integer> createSummaryHashMapFromList(List<String> list) {
		HashMap<String, Integer> summary = new HashMap<String, Integer>();
		if (list == null)
			return summary;
		
		for (String operation : list) {
		    if (summary.containsKey(operation)) {
		    	Integer count = summary.get(operation);
		    	count++;
		    	summary.put(operation, count);
		    } else {
		    	summary.put(operation, new Integer(1));
		    }
		}
		return summary;
	}
	
	/**
	 * One row per distinct operation with its count, sorted by operation name.
	 */
	public static void generateActivitiesSummary(SectionSpec results, List<String> operationSummary,
			ISnapshot snapshot) throws SnapshotException {
		String[] operationSummaryTitle = {"Operation", "Count"};
		HashMap<String, Integer> summary = createSummaryHashMapFromList(operationSummary);
		List<BITableResultData> list1 = new ArrayList<BITableResultData>(); 
		for(Entry<String, Integer> entry : summary.entrySet()) {
			addRow(Arrays.asList(entry.getKey(), entry.getValue().toString()), list1);
		}
		if (list1.size() > 0) {
			COGNOSBIHelper.indentationRemoval(list1, 0);
			results.add(new QuerySpec("Activity Summary", new BITableResult(list1, snapshot, true, operationSummaryTitle)));
		}
	}

	/**
	 * Shows the five largest heap usages by thread link, in descending order. Selection and lookup
	 * compare Long references, not values. This matches because the sorted lists hold the same
	 * Long objects as the maps, so equal sizes of different threads stay distinct. Threads that
	 * share a link collapse into one entry.
	 */
	public static void topMemoryUsageSummary(SectionSpec results, HashMap<IObject, Long> heapUsage,
			ISnapshot snapshot, IProgressListener listener) throws Exception {
		String[] memoryUsageTitle = {"Thread ID", "Size [Bytes]"};
		List<Long> mapValues = new ArrayList<Long>(heapUsage.values());
		
		// The comparator sorts the values in descending order.
		Comparator<Long> cmp = new Comparator<Long>() {
			@Override
		    public int compare(Long e1, Long e2) {
		    	return e2.compareTo(e1);
		    }};
		Collections.sort(mapValues, cmp);
		HashMap<String, Long> top5Memory = new HashMap<String, Long>();
		for(Entry<IObject, Long> entry : heapUsage.entrySet()) {
		    if (top5(mapValues, entry.getValue())) {
		    	String threadStackLink = getThreadStackLink(entry.getKey(), snapshot, listener);
		    	top5Memory.put(threadStackLink, entry.getValue());
		    }
		}
		List<Long> vs = new ArrayList<Long>(top5Memory.values());
		
		Collections.sort(vs, cmp);
		List<BITableResultData> list1 = new ArrayList<BITableResultData>(); 
		for (Long i : vs) {
			for (Entry<String, Long> ent : top5Memory.entrySet()) {
				if (i == ent.getValue()) {
						addRow(Arrays.asList(ent.getKey(), ent.getValue().toString()), list1);
				}
			}
		}
		if (list1.size() > 0) {
			results.add(new QuerySpec("Top Five Memory Usage Threads", new BITableResult(list1, snapshot, true, memoryUsageTitle)));
		}
	}

	/**
	 * True when value is the same object as one of the first five entries of the descending list.
	 */
	private static boolean top5(List<Long> mapValues, Long value) {
		for (int i =0; i < mapValues.size(); i++) {
			if (value == mapValues.get(i) && i < 5) {
				return true;
			}
		}
		return false;
	}

	public static IStackFrame[] getThreadStack(ISnapshot snapshot, int threadId) throws SnapshotException {
		return getThreadStack(snapshot, threadId, false);  
	}
	/**
	 * Frames are cached per snapshot and thread in reversed order. searchFromTop true returns that
	 * cached array itself, so those callers share it; false reverses again into a new array in the
	 * snapshot's own order. A thread without a stack gives null.
	 */
	public static IStackFrame[] getThreadStack(ISnapshot snapshot, int threadId, boolean searchFromTop) throws SnapshotException {
		String key = getCaseKey(snapshot);
		key +=  String.valueOf(threadId);
		IStackFrame[] frames = searchedCallStacks.get(key);
		if (frames == null) {
			IThreadStack stack = snapshot.getThreadStack(threadId);
			if (stack != null) {
				frames = stack.getStackFrames();
				if (frames != null) {
					frames =  getReverseFrames(frames);
					searchedCallStacks.put(key, frames);
				}
			}
		}
		if (!searchFromTop && frames != null) {
			frames =  getReverseFrames(frames);
		}
		return frames;
	}


	/**
	 * Key prefix derived from the snapshot: the dump path plus "-", else the used heap size plus
	 * "-", else "". Two snapshots without a path and with equal heap sizes share keys.
	 */
	public static String getCaseKey(ISnapshot snapshot) {
		String key = "";
		if (snapshot.getSnapshotInfo().getPath() != null) {
			key = snapshot.getSnapshotInfo().getPath() + "-";	
		} else if (snapshot.getSnapshotInfo().getUsedHeapSize() > 0) {
			key = snapshot.getSnapshotInfo().getUsedHeapSize() + "-";
		}
		return key;
	}


	private static IStackFrame[] getReverseFrames(IStackFrame[] frames) {
		List<IStackFrame> frms = new ArrayList<IStackFrame>(Arrays.asList(frames));
		Collections.reverse(frms);
		return frms.toArray(new IStackFrame[frms.size()]);
	}


	/**
	 * Variant that caches each direction under its own key; for searchFromTop true the reversed
	 * copy is what goes into the cache.
	 */
	public static IStackFrame[] getThreadStackBACKUP(ISnapshot snapshot,
			int threadId, boolean searchFromTop) throws SnapshotException {
		String key = getCaseKey(snapshot);
		key +=  String.valueOf(threadId);
		key += "-" +  String.valueOf(searchFromTop); 
		IStackFrame[] frames = null;
		if (searchedCallStacks.containsKey(key)) {
			frames = searchedCallStacks.get(key);
		} else {
			IThreadStack stack = snapshot.getThreadStack(threadId);
			if (stack != null) {
				frames = stack.getStackFrames();
				if (frames != null && searchFromTop) {
					List<IStackFrame> frms = new ArrayList<IStackFrame>(Arrays.asList(frames));
					Collections.reverse(frms);
					searchedCallStacks.put(key, frms.toArray(new IStackFrame[frms.size()]));
				} else {
					searchedCallStacks.put(key, frames);
				}
			}
		}
		return frames;
	}
	public static String toIpAddress( int addr) {
	    if (addr == 0)
	    	return "0.0.0.0";
	    return new StringBuilder().append((addr>>24) &0xff).append(".").append((addr>>16) &0xff).append(".").append((addr>>8) &0xff).append(".").append(addr & 0xff).toString();
	}
	/**
	 * Walks shortest GC-root paths and takes the first GC root on each path, continuing while that
	 * root's display name equals "Unknown". Returns the last root examined, or null when no path
	 * had one.
	 */
	public static IObject getThreadObject(int objectID, ISnapshot snapshot) throws SnapshotException {
		int[] path;
		IPathsFromGCRootsComputer computer = snapshot.getPathsFromGCRoots(objectID , null);
		IObject ob = null;
		String threadName = "Unknown";
		while ( ((path = computer.getNextShortestPath()) != null) && "Unknown".equalsIgnoreCase(threadName)) {
	        for (int x =0; x < path.length; x++) {
	        	if (snapshot.isGCRoot(path[x])) {
	        		ob = snapshot.getObject(path[x]);
	        		if (ob != null)
	            		threadName = ob.getDisplayName();
	        		break;
	        	}
	        }
		}
		return ob;
	}
	/**
	 * Returns the first non-empty dispatcherName of any DispatcherList instance. Otherwise it
	 * returns the last value read, or "NA" when no instance was read. "".endsWith(x) is true only
	 * for an empty x, so the test means non-empty.
	 */
	public static String getDispatchURL(ISnapshot snapshot) throws Exception {
		String localDispatcherName = unknown;
				
		int[] dispList = COGNOSBIHelper.getObjectIDs(DISPATCHERLIST, snapshot);
		if (dispList != null) {
			for (int id : dispList) {
				IObject obj = snapshot.getObject(id);
				if (!MATHelper.isClassObject(obj)) {
					localDispatcherName = MATHelper.resolveValueString(obj, "dispatcherName");
					if (localDispatcherName != null && !"".endsWith(localDispatcherName)) {
						return localDispatcherName;
					}
				}
			}
		}
		return localDispatcherName;
	}

	/**
	 * Same collection as getThreadIDs for a non-thread object, without the class or thread checks.
	 */
	static int[] getChildNodes(ISnapshot snapshot, int id) throws SnapshotException {
	    //Collects the second node of every path from the GC roots to the object.
		List<Integer>  rootPathIDs = new ArrayList<Integer>();
	    IPathsFromGCRootsComputer computer = snapshot.getPathsFromGCRoots(id, null);
	    int[] path = null;
		while ( (path = computer.getNextShortestPath()) != null) {
			if (path.length > 1) {
				rootPathIDs.add(path[1]);
			}
		}
		int[] objectArray = new int[ rootPathIDs.size()];
		for (int i =0; i < objectArray.length; i++) {
			objectArray[i] = rootPathIDs.get(i);
		}
		return objectArray;
	}
	/**
	 * Rows for a start time, the dump time, and the dump time minus the start.
	 */
	public static List<BITableResultData> displayTime(long startTime, ISnapshot snapshot) throws SnapshotException {
		List<BITableResultData> list = new ArrayList<BITableResultData>();
		addRow(Arrays.asList("Start Time", getTimeStringWithLocalTimeZone(startTime, snapshot)), list);
		long baselineTimeStamp = getDumpCreateTime(snapshot);
		addRow(Arrays.asList("Dump Time",getTimeStringWithLocalTimeZone(baselineTimeStamp, snapshot)), list);
		long elapsedTime = baselineTimeStamp - startTime;
		addRow(Arrays.asList("Elapsed Time",String.valueOf(elapsedTime))
,list);
		return list;
	}
	
	/**
	 * Set by getDumpCreateTime to name the source of the dump time; getProcessInformation prints
	 * it.
	 */
	public static String coreDumpOrigin = "";
	/**
	 * Prefers the creation date from snapshot metadata, then MATHelper's core file timestamp, both
	 * in milliseconds. Returns 0 when neither exists, and coreDumpOrigin then keeps its previous
	 * value.
	 */
	public static long getDumpCreateTime(ISnapshot snapshot) throws SnapshotException {
		long baselineTimeStamp = 0l;
    	if (snapshot.getSnapshotInfo().getCreationDate() != null) {
    		baselineTimeStamp = snapshot.getSnapshotInfo().getCreationDate().getTime();
    		coreDumpOrigin = "based on core metadata";
    	}  
		
    	if (baselineTimeStamp == 0) {
    		EnhancedInstant creationTime = MATHelper.getSnapshotCreationDate(snapshot);
    		if (creationTime != null) {
    			baselineTimeStamp = creationTime.getTimeInMillis();
    			coreDumpOrigin = "based on core file timestamp";
    		}
    	}
    	return baselineTimeStamp;
		
	}
	/**
	 * A null classNames reads attr on object itself; otherwise the reference chain is followed
	 * first. A missing link or any exception gives 0, so 0 also means not found.
	 */
	public static int resolveValueRefInt(IObject object, List<String> classNames, String attr) throws SnapshotException {
		try {
			if (classNames == null) {
				return MATHelper.resolveValueInt( object, attr);
			}
			IObject ref = MATHelper.resolveIObjectRef(object, classNames);
			if (ref == null)
				return 0;
			return MATHelper.resolveValueInt( ref, attr);
		} catch (Exception e) {
			return 0;
		}
	}
	/**
	 * Widens a Short field to Integer; anything else, including a null object, gives 0.
	 */
	public static Integer resolveValueShort(IObject object, String valueName) throws SnapshotException  {
		if (object != null) {
			Object o = object.resolveValue(valueName);
			if ( o != null && o instanceof Short) {
				return ((Short)o).intValue();
			}
		}
		return 0;
	}

    /**
     * Hex without padding, so 255 gives "0xff"; a negative value keeps its minus sign after the
     * prefix.
     */
    public static String toHexShort( long l ) {
        String str = Long.toString(l, 16);
        return  "0x"+ str;
    }
    /**
     * Walks a linked list starting at the header, reading element, or at voidLink, reading data,
     * taking one next step per count in the size field. The result gets one entry per step.
     */
    public static List<IObject> resolveLinkedList(IObject object) throws SnapshotException{
		List<IObject> result = new LinkedList<IObject>();
    	String elementName = "element";
		IObject first = MATHelper.resolveIObject(object, "header");
		if (first == null) {
			first = MATHelper.resolveIObject(object, "voidLink");
			elementName = "data";
		}
		if (first != null) {
			IObject ref = first;
			int size = MATHelper.resolveValueInt(object, "size");
			for (int i =0; i < size; i++) {
				ref = MATHelper.resolveIObject(ref, "next");
				result.add(MATHelper.resolveIObject(ref, elementName)); 
			}
		}
		return result;
    }
	/**
	 * Returns next when it differs from previous. When both are the same node, it returns that
	 * node only if it carries data. A node missing either link gives null.
	 */
	public static IObject getNext(IObject linkedListElement) throws SnapshotException {
		IObject nextRef = MATHelper.resolveIObject(linkedListElement, "next");
		IObject previousRef = MATHelper.resolveIObject(linkedListElement, "previous");
		if (nextRef ==null || previousRef ==null || nextRef ==previousRef){
			if (nextRef !=null && previousRef !=null && nextRef ==previousRef){
				if (MATHelper.resolveIObject(nextRef, "data") != null)
					return nextRef;
			}
		    return null;
		}		
	    return nextRef;
	}

	/**
	 * Returns "" whatever the passport id.
	 */
	public static String getSessionID(String passportID) {
		return "";
	}
	/**
	 * Tries the socket itself, then holder, socket.sc.localAddress and localAddress.holder. On
	 * each it reads localport, localPort and port in that order, and the first non-zero value
	 * wins; 0 means nothing resolved.
	 */
	public static int resolveLocalPort(IObject socketObj) throws SnapshotException {
		int localport = 0;
		
		List<List<String>> localPortsDef = new ArrayList<List<String>>();
		localPortsDef.add(null);
		localPortsDef.add(Arrays.asList("holder"));
		localPortsDef.add(Arrays.asList("socket", "sc", "localAddress"));
		localPortsDef.add(Arrays.asList("localAddress", "holder"));
		for (List<String> localPortDef : localPortsDef) {
			localport = COGNOSBIHelper.resolveValueRefInt(socketObj, localPortDef, "localport");
			if (localport != 0) {
				break;
			}
			localport = COGNOSBIHelper.resolveValueRefInt(socketObj, localPortDef, "localPort");
			if (localport != 0) {
				break;
			}
			localport = COGNOSBIHelper.resolveValueRefInt(socketObj, localPortDef, "port");
			if (localport != 0) {
				break;
			}
		}
		return localport;
	}
	/**
	 * Same search for the remote port, reading only the port field, with socket.sc.remoteAddress
	 * tried ahead of holder.
	 */
	public static int resolveRemotePort(IObject socketObj) throws SnapshotException {
		
		List<List<String>> remotePortsDef = new ArrayList<List<String>>();
		remotePortsDef.add(null);
		remotePortsDef.add(Arrays.asList("socket", "sc", "remoteAddress"));
		remotePortsDef.add(Arrays.asList("holder"));
		remotePortsDef.add(Arrays.asList("remoteAddress", "holder"));
		int remotelPort = 0;
		for (List<String> remotePortDef : remotePortsDef) {
			remotelPort = COGNOSBIHelper.resolveValueRefInt(socketObj, remotePortDef, "port");
			if (remotelPort != 0) {
				break;
			}
		}
		return remotelPort; 
	}
	/**
	 * Value of the first non-empty host name string along the listed reference chains; null when
	 * none resolves.
	 */
	public static String resolveHostName(IObject resultObject) throws SnapshotException {
		List<List<String>> hostnames = new ArrayList<List<String>>();
		hostnames.add(Arrays.asList("address", "hostName"));
		hostnames.add(Arrays.asList("address", "holder", "hostName"));
		hostnames.add(Arrays.asList("holder", "addr", "hostName"));
		hostnames.add(Arrays.asList("localAddress", "holder", "addr"));
		String hostname = null;
		for (List<String> host : hostnames) {
			hostname = MATHelper.resolveValueRefString(resultObject, host, "value");
			if (hostname != null && !"".equalsIgnoreCase(hostname)) {
				break;
			}
		}
		return hostname;
	}
	/**
	 * Adds remote address chains, including the holder of the nested addr, to the host name
	 * search.
	 */
	public static String resolveRemoteHostName(IObject resultObject) throws SnapshotException {
		List<List<String>> hostnames = new ArrayList<List<String>>();
		hostnames.add(Arrays.asList("address", "hostName"));
		hostnames.add(Arrays.asList("address", "holder", "hostName"));
		hostnames.add(Arrays.asList("holder", "addr", "hostName"));
		hostnames.add(Arrays.asList("remoteAddress", "holder", "addr"));
		hostnames.add(Arrays.asList("remoteAddress", "holder", "addr", "holder", "hostName"));
		String hostname = null;
		for (List<String> host : hostnames) {
			hostname = MATHelper.resolveValueRefString(resultObject, host, "value");
			if (hostname != null && !"".equalsIgnoreCase(hostname)) {
				break;
			}
		}
		return hostname;
	}

	/**
	 * Dotted local address from the first chain that gives a non-zero int, otherwise "localhost".
	 */
	public static String resolveAddress(IObject resultObject) throws SnapshotException {
		String address = "";
		List<List<String>> addresses = new ArrayList<List<String>>();
		addresses.add(Arrays.asList("socket", "sc", "localAddress", "addr"));
		addresses.add(Arrays.asList("localAddress", "holder", "addr"));
		int addressInt = 0;
		for (List<String> adr : addresses) {
			addressInt = COGNOSBIHelper.resolveValueRefInt(resultObject, adr, "address");
			if (addressInt != 0) {
				address = COGNOSBIHelper.toIpAddress(addressInt);
				break;
			}
		}
		if (addressInt ==0) {
			address = "localhost";
		}
		return address;
	}
	/**
	 * Prefers a remote host name. Only when none is found does it try the int address along the
	 * listed chains; when nothing resolves the host-name result, null or empty, is returned.
	 */
	public static String resolveRemoteAddress(IObject socketObj) throws SnapshotException {
		String address = resolveRemoteHostName(socketObj);
		if (address == null || "".equalsIgnoreCase(address)) {
			List<List<String>> addresses = new ArrayList<List<String>>();
			addresses.add(Arrays.asList("address"));
			addresses.add(Arrays.asList("address", "holder"));
			addresses.add(Arrays.asList("socket", "sc", "remoteAddress", "addr")); //Socket only
			addresses.add(Arrays.asList("remoteAddress", "holder", "addr"));
			addresses.add(Arrays.asList("remoteAddress", "holder", "addr", "holder"));
			
			int addressInt = 0;
			for (List<String> addr : addresses) {
				addressInt = MATHelper.resolveValueRefInt(socketObj, addr, "address");
				if (addressInt != 0) {
					address = COGNOSBIHelper.toIpAddress(addressInt);
					break;
				}
			}
		}
		return address;
	}
	/**
	 * Raw int remote address from the object or its holder; 0 when neither resolves.
	 */
	public static int resolveRemoteAddress2(IObject resultObject) throws SnapshotException {
		int address = 0;
		List<List<String>> addresses = new ArrayList<List<String>>();
		addresses.add(Arrays.asList("address"));
		addresses.add(Arrays.asList("address", "holder"));
		for (List<String> adr : addresses) {
			address = COGNOSBIHelper.resolveValueRefInt(resultObject, adr, "address");
			if (address != 0) {
				break;
			}
		}
		return address;
	}

	/**
	 * Returns the cached link for this dump and thread name. Otherwise, and only when threadIDs
	 * are supplied, searches them and fills the cache along the way. Gives "" for an empty name or
	 * no match.
	 */
	public static String getThreadLink(IProgressListener listener, String threadName, int[] threadIDs, ISnapshot snapshot) {
		String ret = "";
		if (threadName == null || "".equalsIgnoreCase(threadName))
			return ret;
		String idInstance = getInstanceID(snapshot) + "-";
		String uniqueKey = idInstance + threadName;
		if (threadNameLinkCache.containsKey(uniqueKey)) {
			ret =  threadNameLinkCache.get(uniqueKey);
			return ret;
		}
		if (threadIDs != null) {
			ret = searchAllThreadsForThreadLink( listener, threadName, threadIDs, snapshot, idInstance);
		}
		return ret;
	}

	/**
	 * Builds each thread's link in turn and caches it under a name cut from the link text:
	 * everything after FF0000"> (nine characters) up to the space before the first "(". For
	 * ...#FF0000"> main (alive:runnable) </FONT> the key is "main". Stops at the first link that
	 * contains threadName as a substring; failures are printed and skipped.
	 */
	private static String searchAllThreadsForThreadLink(IProgressListener listener, String threadName, int[] threadIDs, ISnapshot snapshot, String idInstance) {
		String ret = "";
			for (int id : threadIDs) {
				try {
					IObject threadObj =  snapshot.getObject(id);
					String aThreadName = getThreadStackLink(threadObj, snapshot, listener);
					String key = aThreadName.substring(aThreadName.indexOf("FF0000\"> ") + 9, aThreadName.indexOf("(") - 1);
					threadNameLinkCache.put(idInstance + key, aThreadName);
					if (aThreadName.indexOf(threadName) >=0) {
						ret = aThreadName;
						break;
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		return ret;
	}

	/**
	 * Hash code of the dump path as text; two paths with equal hash codes share cache entries.
	 */
	public static String getInstanceID(ISnapshot snapshot) {
		String dumpFile = snapshot.getSnapshotInfo().getPath();
		return String.valueOf(dumpFile.hashCode());
	}

	/**
	 * Value of a boxed Long instance, else 0.
	 */
	public static Long getLongValue(IObject obj) {
		Long ret = new Long(0l);
		if (obj instanceof IInstance) {
			IInstance inst = (IInstance)obj;
			String instClassName = MATHelper.getClassName(inst);
			if ("java.lang.Long".equals(instClassName)) {
				try {
					Object val = inst.resolveValue("value");
					if (val != null)
						ret = (Long)val;
				} catch (SnapshotException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
	/**
	 * Value of a boxed Boolean instance, else false.
	 */
	public static Boolean getBooleanValue(IObject obj) {
		Boolean ret = new Boolean(false);
		if (obj instanceof IInstance) {
			IInstance inst = (IInstance)obj;
			String instClassName = MATHelper.getClassName(inst);
			if ("java.lang.Boolean".equals(instClassName)) {
				try {
					Object val = inst.resolveValue("value");
					if (val != null)
						ret = (Boolean)val;
				} catch (SnapshotException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
	/**
	 * Maps each string key to a two-entry map: "Object" holds the value and "Next" the next entry
	 * in the bucket chain, null for a lone HashMap$Entry. Only entries the table array references
	 * directly are read, and chained entries are left to the caller through "Next". Later equal
	 * keys overwrite earlier ones; a null map throws IllegalArgumentException.
	 */
	public static Map<String, HashMap<String, IObject>> resolveMapWithStringKeys(IObject object) throws SnapshotException {
		if (object == null)
	         throw new IllegalArgumentException("Map is null");

		Map<String, HashMap<String, IObject>> result = new HashMap<String, HashMap<String, IObject>>();
		if ("java.util.HashMap$Entry".equalsIgnoreCase(MATHelper.getClassName(object))) {
			String key = MATHelper.resolveValueString(object, "key");
			IObject obj = MATHelper.resolveIObject(object, "value");
			HashMap<String, IObject> valobj = new HashMap<String, IObject>();
			valobj.put("Object", obj);
			valobj.put("Next", null);
			result.put(key, valobj);
		} else {
			IObject mapArray = MATHelper.resolveMapArray(object);
			if (mapArray != null) {
				for (NamedReference ref : mapArray.getOutboundReferences())
			      {
			        IObject element = ref.getObject();
			        IObject key = (IObject)element.resolveValue("key");
			        if (key != null) {
			        	String keyVal = MATHelper.getStringObjectValue(key);
			        	if (keyVal != null) {
				        	IObject val= (IObject)element.resolveValue("value");
				        	IObject next = MATHelper.resolveIObject(element, "next");
				        	HashMap<String, IObject> valobj = new HashMap<String, IObject>();
				        	valobj.put("Object", val);
				        	valobj.put("Next", next);
				            result.put(keyVal, valobj);
			        	}
				      }
			      }
	
				return result;
			}
		}
		return result;
	}
	
	/**
	 * Finds the backing array in array, elementData or table, or uses object itself when none is
	 * set and it is an array. Each non-class element goes to the index parsed from its reference
	 * name, so "[3]" fills slot 3. Slots with no reference stay null, and null means no array was
	 * found.
	 */
	public static IObject[] resolveArrayList(IObject object) throws SnapshotException {
		IObject[] result = null;
		Object arrayObj = object.resolveValue("array");
		if (arrayObj == null)
			arrayObj = object.resolveValue("elementData");
		if (arrayObj == null)
			arrayObj = object.resolveValue("table");
		if (!(arrayObj instanceof IArray) && !(object instanceof IArray))
			return result;
		
		IArray array = (IArray)arrayObj;
		if (array == null)
			array = (IArray) object;
		List<NamedReference> outbounds = array.getOutboundReferences();
		result = new IObject[array.getLength()];
		for (NamedReference ref : outbounds)
		{
			try {
				if (MATHelper.isClassObject(ref.getObject()))
					continue;
				String refName = ref.getName();
				// Only reference names of the form [n] are placed; other outbound references are
				// ignored.
				if ( refName != null && refName.charAt(0) == '[') {
					int index = Integer.parseInt(refName.substring(1, refName.length()-1));
					result[index] = ref.getObject();
				}
			} catch (Exception e) {
			
			}
		}
		return result;
	}
	/**
	 * Value of a boxed Integer instance, else 0.
	 */
	public static int getIntegerValue(IObject value) {
		Integer ret = new Integer(0);
		if (value instanceof IInstance) {
			IInstance inst = (IInstance)value;
			String instClassName = MATHelper.getClassName(inst);
			if ("java.lang.Integer".equals(instClassName)) {
				try {
					Object val = inst.resolveValue("value");
					if (val != null)
						ret = (Integer)val;
				} catch (SnapshotException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
	
	/**
	 * Looks for the first SocketChannelImpl that owns obj and reads its ports. The result map has
	 * the same six keys whether or not a socket was found.
	 */
	public static HashMap<String, Object> searchChannelSocket(SearchOwnerObject search, IObject obj) throws Exception {
    	String thisClassName = "sun.nio.ch.SocketChannelImpl";
    	IObject resultObject = search.getFirstOwnerObject(obj, Arrays.asList(   thisClassName ));
    	boolean isClientSocket = search.isWaitOnClientSocket();
	    int port = 0;
	    int localport = 0;
		if (resultObject != null) {
			localport = COGNOSBIHelper.resolveLocalPort(resultObject);
			port = COGNOSBIHelper.resolveRemotePort(resultObject);
		}
	    HashMap<String, Object> ret = getResult(thisClassName, resultObject, isClientSocket, port, localport);
		return ret;

	}

	/**
	 * Packs a socket search result under fixed keys. It counts as not found, with a null object
	 * and zero ports, when there is no object, the remote port is 0, or the local port is exactly
	 * 9.
	 */
	static HashMap<String, Object> getResult(String thisClassName, IObject resultObject,
			boolean isClientSocket, int port, int localport) {
		HashMap<String, Object> ret = new HashMap<String, Object>();
		if (resultObject == null|| port == 0 || localport == 9 ) {
			ret.put("thisClassName", thisClassName);
			ret.put("isClientSocket", isClientSocket);
			ret.put("resultObject", null);
			ret.put("port", 0);
			ret.put("localport", 0);
			ret.put("found", false);	    	
		} else {
			ret.put("thisClassName", thisClassName);
			ret.put("isClientSocket", isClientSocket);
			ret.put("resultObject", resultObject);
			ret.put("port", port);
			ret.put("localport", localport);
			ret.put("found", true);	    	
		}
		return ret;
	}
	
	/**
	 * Tries each socket implementation class in order and stops at the first owner with both ports
	 * non-zero; otherwise the result reflects the last class tried. isClientSocket is read from
	 * search right after each lookup.
	 */
	public static HashMap<String, Object> searchRegularSocket(SearchOwnerObject search, IObject obj) throws Exception {
   	    List<String> classNames = COGNOSBIHelper.getSocketClassNames();
    	String thisClassName = classNames.get(1);
    	IObject resultObject = null;
	    int port = 0;
	    int localport = 0;
	    boolean isClientSocket = false;
	    for (String className : classNames) {
	    	thisClassName = className;
	    	List<String> searchClassNames = new ArrayList<String>();
	    	if (className.contains("/"))
	    		className = className.replaceAll("/", ".");
	    	searchClassNames.add(className);
	    	resultObject = search.getFirstOwnerObject(obj, searchClassNames);
	    	isClientSocket = search.isWaitOnClientSocket();
	    	if (resultObject == null)
	    		continue;

	    	port = COGNOSBIHelper.resolveRemotePort(resultObject);
	    	localport = COGNOSBIHelper.resolveLocalPort(resultObject);
	    	if (localport != 0 && port != 0 ) {
	    		break;
	    	}
	    }
	    HashMap<String, Object> ret = getResult(thisClassName, resultObject, isClientSocket, port, localport);
		return ret;

	}
	
	/**
	 * Searches the referrers of obj, recording threads under obj itself.
	 */
	public static int getRelatedThread(IObject obj, HashMap<Integer, List<Integer>> relatedThreadIDs, int level, IProgressListener listener, int maxNestedObjects, ISnapshot snapshot) throws Exception {
		return getRelatedThread( obj, obj, relatedThreadIDs, level, listener, maxNestedObjects, snapshot);
	}

	/**
	 * Always returns 1; the results land in relatedThreadIDs.
	 */
	public static int getRelatedThread(IObject obj, IObject threadObj, HashMap<Integer, List<Integer>> relatedThreadIDs, int level, IProgressListener listener, int maxNestedObjects, ISnapshot snapshot) throws Exception {
		List<IObject> processObjs = new ArrayList<IObject>();
		processObjs.add(obj);
		getShortestThreads(relatedThreadIDs, level, listener, processObjs, maxNestedObjects, threadObj, snapshot);
		return 1;
	}

	public static boolean getShortestThreads(HashMap<Integer, List<Integer>> relatedThreadIDs, int level, IProgressListener listener, List<IObject> processObjs, int maxNestedObjects, ISnapshot snapshot) throws Exception {
		return getShortestThreads(relatedThreadIDs, level, listener, processObjs, maxNestedObjects, null, snapshot);
	}
	/**
	 * Breadth-first over inbound referrers, one level per call. Any thread referrer other than
	 * currentThread is recorded under currentThread's id, and non-thread referrers are queued for
	 * the next level. Threads already present as keys are skipped and not expanded. The search
	 * goes deeper while nothing was found or the incremented level is below the limit. A call
	 * entered above the limit returns true even when nothing was found. Recording needs a non-null
	 * currentThread.
	 */
	public static boolean getShortestThreads(HashMap<Integer, List<Integer>> relatedThreadIDs, int level, IProgressListener listener, List<IObject> processObjs, int maxNestedObjects, IObject currentThread, ISnapshot snapshot) throws Exception {
		if (level > maxNestedObjects)
			return true;
		level++;
		boolean found = false;
		List<IObject> furtherSearchObjectList = new ArrayList<IObject>();
	    
		for (IObject o : processObjs) {	
			int[] ids = snapshot.getInboundRefererIds(o.getObjectId());
	      for (int i = 0; i < ids.length; i++) {
	        IObject ob = snapshot.getObject(ids[i]);
	        if (!MATHelper.isClassObject(ob)) {
		        if (isThreadClass(snapshot, ob)) {
		           int objectId = ob.getObjectId();
		           if (relatedThreadIDs.containsKey(objectId)) {
		        	   continue;
		           }
		           if (currentThread != null && currentThread != ob) {
		        	   if (!relatedThreadIDs.containsKey(currentThread.getObjectId())) {
		        		   List<Integer> ii = new ArrayList<Integer>();
		        		   ii.add(objectId);
		        		   relatedThreadIDs.put(currentThread.getObjectId(), ii);
		        	   } else {
		        		   List<Integer> relObjs = relatedThreadIDs.get(currentThread.getObjectId());
		        		   if (!relObjs.contains(objectId)) {
			        		   relObjs.add(objectId);
		        		   }
		        	   }
		        	   found = true;
		           }
		        } else {
		        	furtherSearchObjectList.add(ob);
		        }
	        } 
	      }
		}
		if (!found || level < maxNestedObjects) {
			found = getShortestThreads(relatedThreadIDs, level, listener, furtherSearchObjectList, maxNestedObjects, currentThread, snapshot);
		}
		return found;
	}

	/**
	 * Frames of the thread holding obj, in the direction getThreadStack gives for searchFromTop.
	 * Returns null with a printed message when no single holding thread is found.
	 */
	public static IStackFrame[] getFrames(IObject obj, ISnapshot snapshot,
			boolean searchFromTop) {
		IStackFrame[] frames = null;
		try {
			int threadId = COGNOSBIHelper.getShortestThreadID(snapshot, obj);
			frames = COGNOSBIHelper.getThreadStack(snapshot, threadId, searchFromTop);
		} catch (Exception e) {
			System.out.println(e.getMessage() + "Name: " + obj.getDisplayName() + "Address:" + MATHelper.toHex(obj));
		}
		return frames;
	}

	/**
	 * Every element except the last, each followed by "->", so [a, b, c] gives "a->b->"; one or
	 * zero elements give "".
	 */
	public static String getStackString(Stack<String> nestedObjects) {
		StringBuilder ret = new StringBuilder();
		for (int i = 0; i < nestedObjects.size() -1; i++) {
			ret.append(nestedObjects.get(i)).append("->");
		}
		return ret.toString();
	}

	/**
	 * One row per non-class object: its address (plain hex for a file, otherwise a link), its
	 * object id, one column per non-empty spec, and its retained heap size. A spec such as
	 * "owner.name.value" splits into the path owner, name and the field value. Each spec's kind is
	 * learned from the first object that yields a value and reused for later objects. With a
	 * positive maximumOutput of 10, indexes 0 to 10 can produce rows.
	 */
	public static List<List<String>> getAllRowData(int[] ids, String[] attrsList, int maximumOutput, boolean file, ISnapshot snapshot, boolean encoding, int maxStringLength) throws Exception {
		HashMap<String, ReturnResult> cachedAttrs = new HashMap<String, ReturnResult>();
	    List<List<String>> allrows= new ArrayList<List<String>>(); 
	    for (int i =0; i < ids.length; i++) {
	    	List<String> row = new ArrayList<String>();
	    	boolean first = true;
	        IObject obj = snapshot.getObject(ids[i]);
	        if (MATHelper.isClassObject(obj)) {
	        	continue;
	        }
	        for (String attrs : attrsList) {
	        	if ("".equalsIgnoreCase(attrs))
	        		continue;
	          	if (first) {
	          		first = false;
	              if (file) {
	            	  row.add(MATHelper.toHex(obj.getObjectAddress()));
	              } else {
	          	      row.add(MATHelper.getObjectHtmlLink(obj.getObjectAddress(), MATHelper.toHex(obj.getObjectAddress())));
	              }
	    	      row.add(String.valueOf(obj.getObjectId()));
	      	    }
	          	String value = null;
	    	    ReturnResult nestedAttrs = getNestedAttrs(attrs, cachedAttrs);
	
	    	    // A known kind reads its value directly; any failure leaves the cell empty.
	    	    if (nestedAttrs.getType() != Type.NULL) {
	            if (Type.LONG == nestedAttrs.getType()) {
	              try {
	                long v = MATHelper.resolveValueRefLong( obj, nestedAttrs.getAttrs(), nestedAttrs.getAttr());
	                value = String.valueOf(v); 
	            	} catch (Exception e) {
	            	}
	              
	            } else if (Type.STRING == nestedAttrs.getType()) {
	            	try {
	            		value = MATHelper.resolveValueRefString( obj, nestedAttrs.getAttrs(), nestedAttrs.getAttr());
	            	} catch (Exception e) {
	            	}
	            } else if (Type.INT == nestedAttrs.getType()) {
	            	try {
	            		int v = MATHelper.resolveValueRefInt( obj, nestedAttrs.getAttrs(), nestedAttrs.getAttr());
	                	value = String.valueOf(v);
	            	} catch (Exception e) {
	            	}
	            } else if (Type.BOOL == nestedAttrs.getType()) {
	            	try {
	            		boolean v = MATHelper.resolveValueRefBool( obj, nestedAttrs.getAttrs(), nestedAttrs.getAttr());
	            		value = String.valueOf(v);
	            	} catch (Exception e) {
	            	}
	            } else if (Type.BYTE == nestedAttrs.getType()) {
	            	try  {
	            		byte[] v = MATHelper.resolveValueRefBytes( obj, nestedAttrs.getAttrs(), nestedAttrs.getAttr());
	            		value = new String(v);
	            	} catch (Exception e) {
	            	}
	            } else if (Type.SHORT == nestedAttrs.getType()) {
	            	try {
	            		int v = MATHelper.resolveValueRefShort( obj, nestedAttrs.getAttrs(), nestedAttrs.getAttr()).shortValue();
	            		value = String.valueOf(v);
	            	} catch (Exception e) {
	            	}
	            } else if (Type.DOUBLE == nestedAttrs.getType()) {
	            	try {
	            		double v = MATHelper.resolveValueRefDouble( obj, nestedAttrs.getAttrs(), nestedAttrs.getAttr());
	                value = String.valueOf(v);
	            	} catch (Exception e) {
	            	}
	            	
	            } else if (Type.OBJECT == nestedAttrs.getType()) {
	            	try {
	            		IObject v = MATHelper.resolveIObject(obj, nestedAttrs.getAttr());
	            		if (v == null) {
	            			v = MATHelper.resolveIObjectRef(obj, nestedAttrs.getAttrs());
	            			v = MATHelper.resolveIObject(v, nestedAttrs.getAttr());
	            		}
	            		value = getObjectHtmlLink(v.toString(), v);
	            	} catch (Exception e) {
	            	}
	            } else if (Type.CONTAINER == nestedAttrs.getType()) {
	            	// A container cell lists attr=size, then attr for each member. When that gives
	            	// nothing, each member with a non-zero id adds its id, owner, objectId,
	            	// tenant, timestamp, type and search path, every part ending in a comma.
	            	try {
	            		IObject objectContainer = MATHelper.resolveIObjectRef(obj, nestedAttrs.getAttrs());
	            		String concatenatedString = "";
	            		try {
	            			int containerSize = MATHelper.resolveValueInt(objectContainer, nestedAttrs.getAttr());
	            			concatenatedString += nestedAttrs.getAttr() + "=" + containerSize + ",";
	            		} catch (Exception e) {
	            			
	            		}
	            		IObject[] members = COGNOSBIHelper.getArrayObjectList(objectContainer);
	            		try {
	            			for (IObject member : members) {
	            				int intValue  = MATHelper.resolveValueRefInt(member, null, nestedAttrs.getAttr());
	            				concatenatedString += String.valueOf(intValue) + ",";
	            			}
	            		} catch (Exception e) {
	            			
	            		}
	            		
	            		if ("".equalsIgnoreCase(concatenatedString)) {
	            			for (IObject member : members) {
	            				int id = MATHelper.resolveValueInt(member, "id");
	            				if (id != 0) {
	            					concatenatedString += String.valueOf(id) + ",";
	    		            		int owner = MATHelper.resolveValueRefInt(member, Arrays.asList("cacheEntry_"), "owner");
	    		            		concatenatedString += "ower=" + String.valueOf(owner) + ",";
	    		            		int objectId = MATHelper.resolveValueRefInt(member, Arrays.asList("cacheEntry_"), "objectId");
	    		            		concatenatedString += "objectId=" + String.valueOf(objectId) + ",";
	    		            		int tenant = MATHelper.resolveValueRefInt(member, Arrays.asList("cacheEntry_"), "tenant");
	    		            		concatenatedString += "tenant=" + String.valueOf(tenant) + ",";
	    		            		Long timeStamp = MATHelper.resolveValueRefLong(member, Arrays.asList("cacheEntry_", "mlStrings", "head"), "timestampValue");
	    		            		concatenatedString += "tempStamp=" + String.valueOf(timeStamp) + ",";
	    		            		short type = MATHelper.resolveValueRefShort(member, Arrays.asList("cacheEntry_"), "type");
	    		            		concatenatedString += "type=" + String.valueOf(type) + ",";
		            				String searchPath = COGNOSBIHelper.getSearchPath(MATHelper.resolveIObjectRef(member, Arrays.asList("cacheEntry_","storeId2", "entry_")), snapshot);	            		
	    		            		concatenatedString += "searchPath=" + searchPath + ",";
		            			}
	            			}
	            		}
	            		value = concatenatedString;
	            	} catch (Exception e) {
	            	}
	            }
	    	      if (value != null) {
	    	    	  if (encoding) {
	    		  			if (value.contains("\\u")) {
	    		  			}
	    	    	  }
	    		    	
	    	    	  addTruncatedValue(maxStringLength, row, value);
	    	      } else {
	    	    	  row.add("");
	    	      }
	    	    } else {
	    		    	   
	            	// Probe order is long, string, int, boolean, bytes, short, double, object,
	            	// container, and the first probe that succeeds fixes the kind. A zero long,
	            	// int, short or double does not fix it. The boolean probe fixes the kind
	            	// whenever its read does not throw, so the probes after it run only when that
	            	// read fails.
	            	try {
		                long v = MATHelper.resolveValueRefLong( obj, nestedAttrs.getAttrs(), nestedAttrs.getAttr());
		                value = String.valueOf(v); 
		              if (v != 0l) {
		            	  nestedAttrs.setType(Type.LONG);
		              }
		          	} catch (Exception e) {
		          	}
	
	    	    	if (nestedAttrs.getType() == Type.NULL) {
		                try {
		            		value = MATHelper.resolveValueRefString( obj, nestedAttrs.getAttrs(), nestedAttrs.getAttr());
			            	if (value != null && !value.isEmpty()) {
			            		nestedAttrs.setType(Type.STRING);
			            	}
		                } catch (Exception e) {
		               }
	    	    	}
	
	    	    	if (nestedAttrs.getType() == Type.NULL) {
		            	try {
		            		int v = MATHelper.resolveValueRefInt( obj, nestedAttrs.getAttrs(), nestedAttrs.getAttr());
			            	if (v != 0) {
			            		value = String.valueOf(v);
			              		nestedAttrs.setType(Type.INT);
			            	}
		            	} catch (Exception e) {
		            	}
	    	    	}
	    	    	
	    	    	if (nestedAttrs.getType() == Type.NULL) {
		            	try {
		            		boolean v = MATHelper.resolveValueRefBool( obj, nestedAttrs.getAttrs(), nestedAttrs.getAttr());
		            		value = String.valueOf(v);
		            		if (value != null) {
			            		nestedAttrs.setType(Type.BOOL);
		            		}
			
		            	} catch (Exception e) {
		            	}
	    	    	}
	    	    	
	    	    	if (nestedAttrs.getType() == Type.NULL) {
		            	try  {
		            		byte[] v = MATHelper.resolveValueRefBytes( obj, nestedAttrs.getAttrs(), nestedAttrs.getAttr());
		            		if (v != null) {
		            			value = new String(v).trim();
			            		if (value != null) {
			            			nestedAttrs.setType(Type.BYTE);
			            		}
		            		}
		            	} catch (Exception e) {
		            	}
	    	    	}
	    	    	
	    	    	if (nestedAttrs.getType() == Type.NULL) {
		            	try {
		            		int v = MATHelper.resolveValueRefShort( obj, nestedAttrs.getAttrs(), nestedAttrs.getAttr()).shortValue();
		            		if (v != 0) {
		            			value = String.valueOf(v);
			            		if (value != null) {
			            			nestedAttrs.setType(Type.SHORT);
			            		}
		            		}
		            	} catch (Exception e) {
		            	}
	    	    	}
	    	    	
	    	    	if (nestedAttrs.getType() == Type.NULL) {
		            	try {
		            		double v = MATHelper.resolveValueRefDouble( obj, nestedAttrs.getAttrs(), nestedAttrs.getAttr());
		            		if (v != 0) {
		            			value = String.valueOf(v);
			            		if (value != null) {
			            			nestedAttrs.setType(Type.DOUBLE);
			            		}
		            		}
		            	
		            	} catch (Exception e) {
		            	}
	    	    	}
	    	    	
	    	    	if (nestedAttrs.getType() == Type.NULL) {
		            	try {
		            		IObject v = MATHelper.resolveIObject(obj, nestedAttrs.getAttr());
		            		if (v == null) {
		            			v = MATHelper.resolveIObjectRef(obj, nestedAttrs.getAttrs());
		            			v = MATHelper.resolveIObject(v, nestedAttrs.getAttr());
		            		}
		                    if (v != null) {
		                        value = getObjectHtmlLink(v.toString(), v);
		            			if (value != null) {
			            			nestedAttrs.setType(Type.OBJECT);
		            			}
		                    }
		            	} catch (Exception e) {
		            	}

	    	    	}
	    	    	if (nestedAttrs.getType() == Type.NULL && nestedAttrs.getAttrs().size() > 0) {
		            	try {
		            		IObject objectContainer = MATHelper.resolveIObjectRef(obj, nestedAttrs.getAttrs());
		            		String concatenatedString = "";
		            		try {
		            			int containerSize = MATHelper.resolveValueInt(objectContainer, nestedAttrs.getAttr());
		            			concatenatedString += nestedAttrs.getAttr() + "=" + containerSize + ",";
		            		} catch (Exception e) {
		            			
		            		}
		            		// Primitive arrays are not walked as containers, so their cell holds
		            		// only the size part, if any.
		            		if (objectContainer == null || !COGNOSBIHelper.isPrimitiveDataType(objectContainer)) {
			            		IObject[] members = COGNOSBIHelper.getArrayObjectList(objectContainer);
			            		try {
			            			for (IObject member : members) {
			            				int intValue  = MATHelper.resolveValueRefInt(member, null, nestedAttrs.getAttr());
			            				concatenatedString += String.valueOf(intValue) + ",";
			            			}
			            		} catch (Exception e) {
			            			
			            		}
			            		if ("".equalsIgnoreCase(concatenatedString)) {
			            			for (IObject member : members) {
			            				int id = MATHelper.resolveValueInt(member, "id");
			            				if (id != 0) {
			            					concatenatedString += String.valueOf(id) + ",";
	    		    		            		int owner = MATHelper.resolveValueRefInt(member, Arrays.asList("cacheEntry_"), "owner");
	    		    		            		concatenatedString += "ower=" + String.valueOf(owner) + ",";
	    		    		            		int objectId = MATHelper.resolveValueRefInt(member, Arrays.asList("cacheEntry_"), "objectId");
	    		    		            		concatenatedString += "objectId=" + String.valueOf(objectId) + ",";
	    		    		            		int tenant = MATHelper.resolveValueRefInt(member, Arrays.asList("cacheEntry_"), "tenant");
	    		    		            		concatenatedString += "tenant=" + String.valueOf(tenant) + ",";
	    		    		            		Long timeStamp = MATHelper.resolveValueRefLong(member, Arrays.asList("cacheEntry_", "mlStrings", "head"), "timestampValue");
	    		    		            		concatenatedString += "tempStamp=" + String.valueOf(timeStamp) + ",";
	    		    		            		short type = MATHelper.resolveValueRefShort(member, Arrays.asList("cacheEntry_"), "type");
	    		    		            		concatenatedString += "type=" + String.valueOf(type) + ",";
				            				String searchPath = COGNOSBIHelper.getSearchPath(MATHelper.resolveIObjectRef(member, Arrays.asList("cacheEntry_","storeId2", "entry_")), snapshot);	            		
	    		    		            		concatenatedString += "searchPath=" + searchPath + ",";
				            				
				            			}
			            			}
			            		}
		            		}
		            		// concatenatedString cannot be null here, so a spec that reaches this
		            		// point becomes CONTAINER even when its cell is empty.
		            		if (concatenatedString != null) {
			            		value = String.valueOf(concatenatedString);
		            			nestedAttrs.setType(Type.CONTAINER);
		            		}
		            	} catch (Exception e) {
		            	}
	    	    	}
	    	    	if (value != null) {
	        	  // With encoding on, angle brackets are escaped only in values that contain a
	        	  // literal backslash-u sequence.
	        	  if (encoding) {
	    		  			if (value.contains("\\u")) {
	    		  				value = value.replace("<","&lt;");
	    		  				value = value.replace(">","&gt;");
	    		  			}
	        	  }
	    		    	
	        	  addTruncatedValue(maxStringLength, row, value);
	          } else {
	      	    	  row.add("");
	          }
	    	    }
	        }
	        // The limit check comes after the cells but before the heap size and the add, so the
	        // row being built when it breaks is dropped.
	        if (maximumOutput> 0 && i> maximumOutput)
	         {
	        	break;
	         }
        	long heapSize = snapshot. getRetainedHeapSize(obj.getObjectId());
        	row.add(String.valueOf(heapSize));

	        allrows.add(row);
	    } 
	      return allrows;
	}
	/**
	 * Returns the string value. When that is empty, formats timestampValue with the pattern
	 * yyyy-MM-dd'T'HH:mm:ss.SSS'Z' and appends "." plus uniqueValue when it is not negative. A
	 * null object gives "".
	 */
	private static String resolveName(IObject obj) throws SnapshotException {
		String  ret = "";
		if (obj != null) {
			ret = MATHelper.resolveValueString(obj, "value"); 
			if (ret == null || "".equalsIgnoreCase(ret)) {
				Long timeStamp = MATHelper.resolveValueLong(obj, "timestampValue");
				int uniqueID = MATHelper.resolveValueInt(obj, "uniqueValue");

				DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
					format.setLenient(false);
					ret = format.format(new Date(timeStamp));
					if (uniqueID >= 0) {
						ret += "." + String.valueOf(uniqueID);	
					}
			}
		}
		return ret;
	}
	
	/**
	 * Type id to class name, filled from the heap when getSearchPath finds it empty.
	 */
	static HashMap<Integer, String> classIDCache = new HashMap<Integer, String>();
	private static String getSearchPath(IObject entry, ISnapshot snapshot) throws Exception {
		
		Integer objectId = MATHelper.resolveValueInt(entry, "objectId");
		if (objectId == null || objectId == 0)
			return "";
		Integer type = resolveValueShort(entry, "type");
		// When the heap holds no CMDbObjectClass instances the map stays empty, so it is rebuilt
		// on every call.
		if (classIDCache.size() == 0) {
			classIDCache = initClassIDNameCache(snapshot);
		}
		String typeName = classIDCache.get(type);
		String name = resolveName(MATHelper.resolveIObjectRef(entry, Arrays.asList( "mlStrings", "entry")));
		
		IObject head = MATHelper.resolveIObjectRef(entry, Arrays.asList( "mlStrings", "head"));
		IObject maxEntry = MATHelper.resolveIObjectRef(entry, Arrays.asList( "mlStrings", "maxEntry"));
		boolean headMaxEntrySame = false;
		if (head != null && maxEntry != null) {
			if (head.toString().equalsIgnoreCase(maxEntry.toString())) {
				headMaxEntrySame = true;
			}
		}
		if (headMaxEntrySame || name == null || "".equalsIgnoreCase(name)) {
			name = resolveName(MATHelper.resolveIObjectRef(entry, Arrays.asList( "mlStrings", "head")));
		}
		name = typeName + "[@name=\"" + name + "\"]";
		IObject parentEntry = MATHelper.resolveValueIObject(entry, "parent");
		String parentName = "";
		if (parentEntry != null) {
			parentName = getSearchPath(MATHelper.resolveValueIObject(entry, "parent"), snapshot);
		}
		return parentName + "/" + name;
	}

	/**
	 * Returns null for any input.
	 */
	private static String getStoreID(Long s1, Long s2) {
		return null;
	}

	


	/**
	 * Cuts value to maxStringLength characters when that limit is positive and exceeded; a limit
	 * of 0 or less keeps it whole.
	 */
	private static void addTruncatedValue(int maxStringLength, List<String> row,
			String value) {
		if (maxStringLength > 0 && value.length() > maxStringLength) {
            row.add(value.substring(0, maxStringLength));
        } else {
            row.add(value);
        }
	}
	/**
	 * Splits a dotted spec into its reference path and last field, trimming path parts but not the
	 * field. The result is cached per spec string so a learned kind persists across objects. "a.b"
	 * gives path [a] and field b; "a" gives an empty path.
	 */
	@SuppressWarnings("null")
	public static ReturnResult getNestedAttrs(String attrs, HashMap<String, ReturnResult> cachedAttrs) {
		if (!cachedAttrs.containsKey(attrs)) {
			String[] splitedAttr = attrs.split("\\.");
			String lastAttr = splitedAttr[splitedAttr.length - 1];
			List<String> nestedAttrs = new ArrayList<String>();
			for (int l = 0; l < splitedAttr.length - 1; l++) {
				nestedAttrs.add(splitedAttr[l].trim());
			}
			ReturnResult cachedValue = new ReturnResult(nestedAttrs, lastAttr);
			cachedAttrs.put(attrs, cachedValue);
		}
		return cachedAttrs.get(attrs);
	}
	/**
	 * Maps each CMDbObjectClass instance's id_ to its name_; instances whose reads fail are
	 * skipped.
	 */
	public static HashMap<Integer, String> initClassIDNameCache(ISnapshot snapshot) throws Exception {
		HashMap<Integer, String> ret = new HashMap<Integer, String>();
		if (ret.size() > 0) {
			return ret;
		}
		String className = "com.cognos.cm.dbstore.CMDbObjectClass";
		int[] allCacheIDs = COGNOSBIHelper.getObjectIDs(className, snapshot);
		if (allCacheIDs != null) {
		    for (int i =0; i < allCacheIDs.length; i++) {
	    	  try {
	    		  IObject oc = snapshot.getObject(allCacheIDs[i]);
	    	      if (MATHelper.isClassObject(oc)) {
	    	    	  continue;
	    	      }
		    	  int id = MATHelper.resolveValueInt(oc, "id_");
		    	  String name = MATHelper.resolveValueString(oc, "name_");
		    	  ret.put(new Integer(id), name);
	    	  
	    	  } catch (Exception e) {
	    		  
	    	  }
	      }
	      return ret;
		}
		return ret;
	}

	/**
	 * Same rows as displayTime, followed by the address the time object holds.
	 */
	public static List<BITableResultData> displayTimeObject(TimeObjectStructure startTime, ISnapshot snapshot) throws SnapshotException {
		List<BITableResultData> list = new ArrayList<BITableResultData>();
		addRow(Arrays.asList("Start Time",getTimeStringWithLocalTimeZone(startTime.starttime, snapshot)), list);
		long baselineTimeStamp = getDumpCreateTime(snapshot);
		addRow(Arrays.asList("Dump Time", getTimeStringWithLocalTimeZone(baselineTimeStamp, snapshot)), list);
		long elapsedTime = baselineTimeStamp - startTime.starttime;
		addRow(Arrays.asList("Elapsed Time", String.valueOf(elapsedTime)), list);
		addRow(Arrays.asList("Address", startTime.address), list);
		return list;
	}

	static HashMap<String,String> classNameCache = new HashMap<String, String>();
		
	/**
	 * Class name taken from the display name up to '@' and trimmed, so "java.lang.Thread @ 0x1a2b"
	 * gives "java.lang.Thread"; a display name without '@' throws. Results are cached per snapshot
	 * and object text.
	 */
	public static String getClassName(IObject referer, ISnapshot snapshot) {
		String key = snapshot.toString() + "-" + referer.toString();
		if (classNameCache.containsKey(key)) {
			return classNameCache.get(key);
		}
        String clazz = referer.getDisplayName();
        clazz = clazz.substring(0, clazz.indexOf('@')).trim();
        classNameCache.put(key, clazz);
		return clazz;
	}

	/**
	 * Writes one line per row, with each cell preceded by a comma, so [a, bb] becomes ",a,bb".
	 * Cells of limit characters or more are cut to limit, and IO errors are printed.
	 */
	public static void output(List<BITableResultData> list, File outputFile, int limit) {
		try {
			FileWriter fw = new FileWriter(outputFile.getAbsoluteFile());
			BufferedWriter bw = new BufferedWriter(fw);
	   	 
			for (BITableResultData data : list) {
				for (int i =0; i < data.size(); i++) {
					String column = data.getValue(i);
					bw.write(",");
					if (column.length() < limit) {
						bw.write(column);
					} else {
						bw.write(column.substring(0, limit));
					}
				}
				bw.write("\n");
			}
			bw.close();
		 } catch (IOException e) {
			 e.printStackTrace();
			 return;
		 }
	}

    /**
     * Case-insensitive substring test over every cell.
     */
    public static boolean contain(List<String> row, String matchString) {
		for (String cell : row) {
			if ( cell.toLowerCase().contains(matchString.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Lowercases each cell and removes CR and LF before a whole-cell match, so p must match the
	 * entire lowercased cell. "abc" matches the pattern "a.c" but "xabc" does not.
	 */
	public static boolean contain(List<String> row, Pattern p) {
		for (String cell : row) {
			String lowerCase = cell.toLowerCase();
			lowerCase = lowerCase.replaceAll("\r", "");
			lowerCase = lowerCase.replaceAll("\n", "");
			Matcher m = p.matcher(lowerCase);
			if (m.matches()) {
				return true;
			}
		}
		return false;
	
	}

	/**
	 * With allInstance, lists every array of obj's element type, found by the class name up to "["
	 * plus "[]", as one escaped text row each. Otherwise returns one row of link, id, an empty
	 * column and the text. Only < and > are escaped.
	 */
	public static List<BITableResultData> handlePrimitiveArray(IObject obj,
			ISnapshot snapshot, boolean allInstance, int len) throws Exception {
		List<BITableResultData> list = new ArrayList<BITableResultData>();
		
		if (allInstance) {
			String className = MATHelper.getClassName(obj);
			int[] ids = getObjectIDs(className.substring(0,className.indexOf("[")) + "[]", snapshot);
			for (int i = 0;  i < ids.length; i++) {
				IObject object = snapshot.getObject(ids[i]);
			    if (!MATHelper.isClassObject(object)) {
			    	String s3 = resolvePrimitiveObject(object, len);
			    	COGNOSBIHelper.addRow(Arrays.asList( s3.replace(">", "&gt;").replace("<", "&lt;")), list);
			    }
			}
			return list;
		}
		String s3 = resolvePrimitiveObject(obj, len);
		COGNOSBIHelper.addRow(Arrays.asList(getObjectHtmlLink(COGNOSBIHelper.toHexShort(obj.getObjectAddress()), obj ), String.valueOf(obj.getObjectId()), "", s3.replace(">", "&gt;").replace("<", "&lt;")), list);
		return list;
	}

	/**
	 * True for byte, char, int, double, short and long arrays, judged by the class name.
	 */
	public static boolean isPrimitiveDataType(IObject object) {
		if (MATHelper.getClassName(object).contains("byte[") || MATHelper.getClassName(object).contains("char[") ||
				MATHelper.getClassName(object).contains("int[") || MATHelper.getClassName(object).contains("double[") ||
				MATHelper.getClassName(object).contains("short[") ||MATHelper.getClassName(object).contains("long[") ) {
			return true;
		}
		return false;
	}

	/**
	 * Byte and char arrays become text; int, long, double and short arrays become values each
	 * followed by ", ", so [1, 2] gives "1, 2, ". Only the byte case honours len. The checks test
	 * the class name with contains in this order, so the first type word that matches decides.
	 */
	private static String resolvePrimitiveObject(IObject obj, int len) {
		String s3 = "";
		if (MATHelper.getClassName(obj).contains("byte")) {
	    	byte[] ss = MATHelper.getBytesFromObject(obj, len);
	    	s3 = new String(ss);
	    } else if (MATHelper.getClassName(obj).contains("int")) { 
	    	int[] ss = MATHelper.getIntsFromObject(obj);
	    	for (int i=0; i< ss.length; i++)
	    		s3 += String.valueOf(ss[i]) + ", ";
	    	return s3;
	    } else if (MATHelper.getClassName(obj).contains("char")) { 
	    	char[] ss = MATHelper.getCharsFromObject(obj);
	    	s3 = new String(ss);
	    } else if (MATHelper.getClassName(obj).contains("long")) {
	    	long[] ss = MATHelper.getLongsFromObject(obj);
	    	for (int i=0; i< ss.length; i++)
	    		s3 += String.valueOf(ss[i])+ ", ";
	    	return s3;
	    } else if (MATHelper.getClassName(obj).contains("double")) { 
	    	double[] ss = MATHelper.getDoublesFromObject(obj);
	    	for (int i=0; i< ss.length; i++)
	    		s3 += String.valueOf(ss[i])+ ", ";
	    	return s3;
	    } else if (MATHelper.getClassName(obj).contains("short")) { 
	    	short[] ss = MATHelper.getShortsFromObject(obj);
	    	for (int i=0; i< ss.length; i++)
	    		s3 += String.valueOf(ss[i])+ ", ";
	    	return s3;
	    } else {
	    	char[] ss = MATHelper.getCharsFromObject(obj);
	    	s3 = new String(ss);
	    }
		return s3;
	}
	/**
	 * Tries a list-like backing array first, then an object array's non-class outbound references
	 * plus their next chains. Next come the map's backing array (handled recursively), tree nodes,
	 * linked queue nodes, linked list nodes, and concurrent hash map values, which are used only
	 * when there is more than one. When every step fails, a non-null obj comes back as a
	 * one-element array holding itself.
	 */
	public static IObject[] getArrayObjectList(IObject obj) throws SnapshotException {
		IObject[] members = MATHelper.resolveArrayList(obj);
		if (members == null && obj instanceof IObjectArray) 
		{
			Map<String, IObject> mapEntries = MATHelper.resolveOutboundReferences(obj);
			Set<Entry<String,IObject>> keys = mapEntries.entrySet();
			List<IObject> objs = new ArrayList<IObject>();
			
			for (Entry<String, IObject> k : keys) {
				if (MATHelper.isClassObject(k.getValue())) {
					continue;
				}
				objs.add(k.getValue());
				checkNext(objs, k.getValue());
			}
			members = new IObject[objs.size()];
			members= objs.toArray(members);
		}
		if (members == null) {
			IObject obj2 = MATHelper.resolveMapArray(obj);
			if (obj2 != null) {
				return getArrayObjectList(obj2);
			}
		}
		if (members == null) {
    		List<IObject> objects = new ArrayList<IObject>();
    		COGNOSBIHelper.getValuesFromTreeMap(obj, objects);
    		if (objects.size() > 0 ) {
    			members = new IObject[objects.size()];
    			members= objects.toArray(members);
    		}
		}
		if (members == null) {
    		List<IObject> objects = new ArrayList<IObject>();
    		COGNOSBIHelper.ResolveLinkedQueue(obj, objects);
    		if (objects.size() > 0 ) {
    			members = new IObject[objects.size()];
    			members= objects.toArray(members);
    		}
		}
		if (members == null) {
			List<IObject> objects = new ArrayList<IObject>();
			COGNOSBIHelper.resolveLinkedList(obj, objects);
    		if (objects.size() > 0 ) {
    			members = new IObject[objects.size()];
    			members= objects.toArray(members);
    		}
		}
		if (members == null) {
			List<IObject> objects = new ArrayList<IObject>();
			COGNOSBIHelper.resolveCurrentHashMap(obj, objects);
    		if (objects.size() > 1 ) {
    			members = new IObject[objects.size()];
    			members= objects.toArray(members);
    		}
		}

		if (members == null && obj != null) {
			members = new IObject[1];
			members[0] = obj;
		}
		
		return members;
	}
	
	/**
	 * Appends every value MATHelper reads from a concurrent hash map.
	 */
	public static void resolveCurrentHashMap(IObject obj, List<IObject> objs) throws SnapshotException {
		List<IObject> objects = MATHelper.resolveConcurrentHashMap(obj); 
		objs.addAll(objects);
	}
	
	/**
	 * Follows first, then next links from node to node, adding each node's item. Stops when next
	 * is null or has the same display name as the current node, which also ends a self-link.
	 */
	private static void resolveLinkedList(IObject obj, List<IObject> objs) throws SnapshotException {
		IObject next = MATHelper.resolveIObject(obj, "first");
		if (next == null) {
			 next = MATHelper.resolveIObject(obj, "next");
			 IObject item = MATHelper.resolveIObject(obj, "item");
			 if (next == null || next.getDisplayName().equalsIgnoreCase(obj.getDisplayName())) {
				 return;
			 }
			objs.add(item);
		}
		
		if (next != null) {
			resolveLinkedList(next, objs);
		}
	}

	/**
	 * Same walk as resolveLinkedList, starting from head.
	 */
	private static void ResolveLinkedQueue(IObject obj, List<IObject> objs) throws SnapshotException {
		IObject next = MATHelper.resolveIObject(obj, "head");
		if (next == null) {
			 next = MATHelper.resolveIObject(obj, "next");
			 IObject item = MATHelper.resolveIObject(obj, "item");
			 if (next == null || next.getDisplayName().equalsIgnoreCase(obj.getDisplayName())) {
				 return;
			 }
			objs.add(item);
		}
		
		if (next != null) {
			ResolveLinkedQueue(next, objs);
		}
	}



	/**
	 * Collects tree nodes in pre-order: the root field's node if there is one, then left subtree
	 * nodes before right. The nodes themselves are added, not their values.
	 */
	private static void getValuesFromTreeMap(IObject obj, List<IObject> objects) throws SnapshotException {
		IObject rootObj = MATHelper.resolveIObject(obj, "root");  
		if (rootObj != null) {
			objects.add(rootObj);
			resolveLeftRight(objects, rootObj);
		} else {
			resolveLeftRight(objects, obj);
		}
	}

	/**
	 * Recursion goes through getValuesFromTreeMap, which first looks for a root field on each
	 * child before following its left and right links.
	 */
	private static void resolveLeftRight(List<IObject> objects, IObject rootObj)
			throws SnapshotException {
		IObject left = MATHelper.resolveIObject(rootObj, "left");
		if (left!= null) {
			objects.add(left);
			getValuesFromTreeMap(left, objects);
		}
		IObject right = MATHelper.resolveIObject(rootObj, "right");
		if (right!= null) {
			objects.add(right);
			getValuesFromTreeMap(right, objects);
		} 
	}

	/**
	 * Adds each node reached through next links, stopping at a null link or at a node whose next
	 * has the same text as itself.
	 */
	private static void checkNext(List<IObject> objs, IObject obj) throws SnapshotException {
			IObject next = MATHelper.resolveIObject(obj, "next");
			if (next !=null) {
				objs.add(next);
				IObject next2 = MATHelper.resolveIObject(next, "next");
				if (next2 !=null) {
					if (next2.toString().equalsIgnoreCase(next.toString())) {
						return;
					}
					checkNext(objs, next);
				}
			}
	}

	/**
	 * Reads the last column of each row as a long, stopping at the first value that does not
	 * parse, and replaces list with rows of bucket index and count. Returns the final bucket
	 * width. The width starts at the type's first factor and grows while there are more than 500
	 * buckets; for TIME_SERIES_MS it goes 1000, 60000, 3600000, 86400000, then grows tenfold.
	 * Narrowing runs only when no growth happened.
	 */
	public static int produceHistgram(List<BITableResultData> list, HistogramType histgramBucketType) throws Exception {
		List<Long> values = new ArrayList<Long>();
		long smallest = Long.MAX_VALUE; 
		long largest = Long.MIN_VALUE; 
		for (BITableResultData row : list) {
			String field = row.getValue(row.size() - 1);
			try {
				Long s = Long.valueOf(field);
				values.add(s);
				if (s > largest)
					largest = s;
				if (s < smallest)
					smallest = s;
			} catch (Exception e) {
			    break;	
			} 
		}
		Collections.sort(values);
		List<Integer> histgramBuckets = null;
		if (histgramBucketType == HistogramType.TENS) {
			 histgramBuckets = Arrays.asList(100);
		} else if (histgramBucketType == HistogramType.TIME_SERIES_MS) {
			 histgramBuckets = Arrays.asList(1000, 60, 60, 24);//milliseconds, seconds, minutes, hour
		} else if (histgramBucketType == HistogramType.TIME_SERIES_S) {
			 histgramBuckets = Arrays.asList( 60, 60, 24);//seconds, minutes, hour
		} else {
			throw new Exception("Uknown format");
		}
		int currentHistogramSize = histgramBuckets.get(0);
		HashMap<Long, Long> aggregation =   aggregateBucketGeneration(currentHistogramSize, values, smallest);
        int iter = 1;
        boolean processed = false;
        // Each change of width recomputes every bucket from the full value list.
        while( aggregation.size() > 500) {
        	currentHistogramSize = getBiggerBucket(currentHistogramSize, histgramBuckets, histgramBucketType, iter);
			aggregation =  aggregateBucketGeneration(currentHistogramSize, values, smallest);
        	processed = true;
        	iter++;
        }
        // Narrowing divides the width by ten, and stops before the width would drop to 0, which
        // would make the modulo in aggregateBucketGeneration divide by zero.
        while (!processed && aggregation.size() < 100  && values.size() > 2000 && currentHistogramSize >= 10) {
			currentHistogramSize = currentHistogramSize / 10;
			aggregation =  aggregateBucketGeneration(currentHistogramSize, values, smallest);
        	
        }
        list.clear();
        Set<Long> keys = aggregation.keySet();
		for (Long key : keys) {
			List<String> rows = new ArrayList<String>();
			rows.add(String.valueOf(key));
			rows.add(String.valueOf(aggregation.get(key)));
		    COGNOSBIHelper.addRow(rows, list);
		}
		return currentHistogramSize;
	}

	/**
	 * Uses the factor at position iter when the list has one, otherwise multiplies by ten.
	 */
	private static int getBiggerBucket(int currentHistogramSize,
			List<Integer> histgramBuckets, HistogramType histgramBucketType, int iter) {
		int histgramBucketsize = currentHistogramSize * 10;
		if (histgramBuckets.size() > iter) {
			histgramBucketsize = currentHistogramSize * histgramBuckets.get(iter);
		}
		return histgramBucketsize;
	}

	/**
	 * Counts values per bucket of width bucket, measured from smallest. With bucket 100 and
	 * smallest 1000, the value 1250 gives s = 250 and key (250 - 50) / 100 = 2. Keys are bucket
	 * indexes, not values.
	 */
	static HashMap<Long, Long> aggregateBucketGeneration(int bucket, 
			List<Long> values, long smallest) {
		HashMap<Long, Long> aggregation = new HashMap<Long, Long>();
		for (Long v : values) {
			long s = v - smallest;
			long bucketKey = (s - (s % bucket)) / bucket;
			
			if (aggregation.containsKey(bucketKey)) {
				Long sum = aggregation.get(bucketKey) + 1;
				aggregation.put(bucketKey, sum);
			} else {
				aggregation.put(bucketKey, 1L);
			}
		}
		return aggregation;
	}

	/**
	 * Walks the mlStrings chain from head for the entry whose localeCode equals 6029405 and
	 * returns that entry's value. Without such an entry it returns head's value.
	 */
	public static String resolveMultipleLocaleName(IObject child) throws SnapshotException {
		IObject nameObj = MATHelper.resolveIObjectRef(child, Arrays.asList("mlStrings", "head"));
		int local = MATHelper.resolveValueInt(nameObj, "localeCode");
		while (local != 6029405 && nameObj != null) {
			nameObj = MATHelper.resolveIObject(nameObj, "next");
			if (nameObj != null)
				local = MATHelper.resolveValueInt(nameObj, "localeCode");
		}
		String name = MATHelper.resolveValueRefString(child, Arrays.asList("mlStrings", "head"), "value");
		if (local == 6029405) {
			name = MATHelper.resolveValueString(nameObj, "value");
		}
		return name;
	}
}
