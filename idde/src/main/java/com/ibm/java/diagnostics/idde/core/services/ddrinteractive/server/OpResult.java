package com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server;

import com.ibm.j9ddr.exceptions.JVMNotDDREnabledException;
import com.ibm.j9ddr.exceptions.JVMNotFoundException;
import com.ibm.j9ddr.exceptions.MissingDDRStructuresException;
import com.ibm.j9ddr.exceptions.UnknownArchitectureException;
import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.core.PluginUtilsXML;
import com.ibm.java.diagnostics.healthcenter.coredisplayers.builder.Format;
import com.ibm.java.diagnostics.idde.core.messages.MessageTypeServices;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.XMLProcessingException;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.client.TransformerCache;
import com.ibm.java.diagnostics.healthcenter.coredisplayers.builder.OutputBuilder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * @class
 * The result of a processor operation
 */
public class OpResult
{
	public enum ResultType { OK, OK_WITHDATA, WARNING, ERROR, ERROR_UNRECOGNISED_CMD, ERROR_MISSING_ARG, ERROR_INVALID_ARG,
							 ERROR_UNRECOGNISED_FILE, ERROR_JVM_NOT_DDR_ENABLED, ERROR_JVM_NOT_FOUND, ERROR_MISSING_DDR_STRUCTURES, 
							 ERROR_UNKNOWN_ARCHITECTURE,
							 OK_RESTORING_CONNECTION, OK_NODATA };

	
	public static OpResult OK = new OpResult("", ResultType.OK);
	public static OpResult OK_NODATA = new OpResult("", ResultType.OK_NODATA);
	public static OpResult ERROR = new OpResult("", ResultType.ERROR);

	protected Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.SERVICES);
	private ResultType result;
	private Document dom = null;

	private XPath xpath = null;
	private boolean cacheable = false;	
	
	private OutputBuilder builder = null;
	private OutputBuilder content = null;
	private String data = null;

	public OpResult(String data, ResultType result) {
		this(data, result, Format.XML);
	}

	public OpResult(String data, ResultType result, Format format) {
		init(data, null, result, format);
	}

	/**
	 * When wrapContent is false the string is kept raw and never put into a builder, so toXML and
	 * toString return it unchanged. The true branch reads the content field, which is still null
	 * here.
	 */
	private OpResult(String data, ResultType result, boolean wrapContent) {
		if (!wrapContent) {
			this.data = data;
			this.result = result;
		} else {
			// This line throws NullPointerException, because content has not been assigned yet in
			// this constructor.
			init(data, null, result, content.getFormat());
		}
	}

	/**
	 * Exactly one of data or content is used, and data takes precedence. When data is null,
	 * content must be non-null or merge and isLegacy will throw.
	 */
	private void init(String data, OutputBuilder content, ResultType result, Format format) {
		this.builder = new OutputBuilder(format);
		builder.startContainer("result");
		builder.addAttribute("type", result.name());	
		this.result = result;
		
		// This test needs result to be set first, which is why the field is assigned above it. OK
		// types get a data wrapper and all other types get the nested error wrapper.
		if (isOK()) {
			builder.startContainer("data");
			
			if (data != null) {
				this.data = data;
				builder.addData(data);
			} else {
				// legacy output wraps data in a <text> tag
				if (content.isLegacy()) {
					builder.startContainer("text");
				}
				
				// data must be of output format type
				this.content = content;
				builder.merge(content);
				
				// legacy output wraps data in a <text> tag
				if (content.isLegacy()) {
					builder.endContainer("text");
				}
			}
			
			builder.endContainer("data");
		} else {
			// error messages are wrapped in the following data structure
/*			
			<result type = "ERROR/ERROR_UNRECOGNISED_CMD/ANYTHING OTHER THAN OK">
			<error type = "ERROR/ERROR_UNRECOGNISED_CMD/ANYTHING OTHER THAN OK">
				<message>
				<exception  message="Unrecognised command: interactiv">
					<message>Unrecognised command: interactiv</message>
				</exception>
				</message>
			</error> 
			</result >
*/
				
			builder.startContainer("error");
			builder.addAttribute("type", result.name());
			
			builder.startContainer("message");
			builder.startContainer("exception");
			builder.startContainer("message");
			if (data != null) {
				this.data = data;	
				builder.addData(data);
			} else {		
				this.content = content;	
				builder.merge(content);
			}
			
			builder.endContainer("message");
			builder.endContainer("exception");
			builder.endContainer("message");
			builder.endContainer("error");
		}
	
		builder.endContainer("result");
	}

	public OpResult(OutputBuilder content, ResultType result) {
		init(null, content, result, content.getFormat());
	}

	/**
	 * The message argument is ignored, and the output holds only what addException writes for e.
	 */
	public OpResult(String message, Exception e) {
		this(message, e, Format.XML);
	}

	public OpResult(String message, Exception e, Format format) {
		builder = new OutputBuilder(format);
		builder.addException(e);
		setErrorCode(e);
	}

	/**
	 * The checks run in order and the last match wins. A subclass of several of these types would
	 * end up with the latest type that matches.
	 */
	private void setErrorCode(Exception e) {
		ResultType errcode = ResultType.ERROR;
		
		if (e instanceof JVMNotDDREnabledException) {
			errcode = ResultType.ERROR_JVM_NOT_DDR_ENABLED;
		}
		
		if (e instanceof JVMNotFoundException) {
			errcode = ResultType.ERROR_JVM_NOT_FOUND;
		}
		
		if (e instanceof MissingDDRStructuresException) {
			errcode = ResultType.ERROR_MISSING_DDR_STRUCTURES;
		}
		
		if (e instanceof UnknownArchitectureException) {
			errcode = ResultType.ERROR_UNKNOWN_ARCHITECTURE;
		}
		
		result = errcode;
	}

	private String getStackTrace(Exception e, Format format) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(bos);
		e.printStackTrace(out);
		String trace =  bos.toString();
		return format.equals(Format.XML) ? PluginUtilsXML.encode(trace) : trace;
	}

	/**
	 * Get the data element of the xml dom regardless of format
	 */
	public String getData() {

		// A raw string set by the constructors is returned as-is and no parsing happens. Only
		// content-backed results go through XPath.
		if (data != null) return data;

		String message = null;

		try {
			// This takes the text of the first data element and decodes it with PluginUtilsXML. If
			// the data element is missing the content is returned as written in its format (so a
			// cached copy can be parsed again), and a parse failure is logged and returns null.
			Node node = (Node) xpath("//data[1]", XPathConstants.NODE);
			if (node != null) message = PluginUtilsXML.decode(node.getTextContent());
			else if (content != null) message = content.toString();
		} catch (XMLProcessingException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);			
		}
		
		return message;
	}

	public ResultType getResult() {

		return result;
	}

	public void setResult(ResultType result) {
		this.result = result;
	}

	/**
	 * This uses the same fallback as toString, so both return the builder output when there is a
	 * builder and the raw data otherwise.
	 */
	public String toXML() {

		if (builder != null) 
			return builder.toString();
		else return data;
	}

	public Object xpath(String expression, QName returnType) throws XMLProcessingException
	{
		checkXMLStatus();

		try {
			return xpath.evaluate(expression, dom, returnType);
		} catch (Exception e) {
			throw new XMLProcessingException(e);
		}

	}

	public Object xpath(String expression, Object item, QName returnType) throws XMLProcessingException
	{
		checkXMLStatus();

		try {
			return xpath.evaluate(expression, item, returnType);
		} catch (Exception e) {
			throw new XMLProcessingException(e);
		}
	}

	/**
	 * The DOM and XPath objects are built lazily on first use and then reused. Later changes to
	 * data are not reflected in the parsed dom.
	 */
	private void checkXMLStatus() throws XMLProcessingException {

		try {
			if (dom == null) createXMLComponents();
			if (xpath == null) createXPathComponents();
		} catch (Exception e) {
			throw new XMLProcessingException(e);
		}
	}

	private void createXMLComponents() throws Exception {

		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs
		docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		docFactory.setExpandEntityReferences(false);
		DocumentBuilder builder = docFactory.newDocumentBuilder();
		// This parses data when it is set and otherwise content.toXML(). It does not use builder,
		// so the parsed text lacks the result and data wrappers that init adds; a result made from
		// an exception has neither data nor content, so its builder is parsed.
		StringReader reader = data == null ? new StringReader((content != null ? content : this.builder).toXML()) : new StringReader(data);
		InputSource in = new InputSource(reader);
		dom = builder.parse(in);
	}

	private void createXPathComponents() throws Exception {

		XPathFactory factory = XPathFactory.newInstance();
		xpath = factory.newXPath();
	}

	public String transform(Class<?> locator, String path, HashMap<String,String> params, String xpath) throws XMLProcessingException {

		try {
			checkXMLStatus();
			// The transformer is shared through TransformerCache, so parameters set here can
			// remain on it for later calls.
			Transformer trans = TransformerCache.get(locator, path);

			if (params != null) {
				for (String key : params.keySet()) {
					trans.setParameter(key, params.get(key));
				}
			}

			Source src = null;

			// With a null xpath the whole DOM is transformed, otherwise only the first matching
			// node. If nothing matches, the node is null and the failure is wrapped.
			if (xpath == null) {
				src = new DOMSource(dom);
			} else {
				Node node = (Node) xpath(xpath, XPathConstants.NODE);
				src = new DOMSource(node);
			}

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			Result result = new StreamResult(bos);
			trans.transform(src, result);
			return bos.toString();
		} catch (Exception e) {
			throw new XMLProcessingException(MessageTypeServices.ERROR_XSL_TRANSFORM.getMessage(), e);
		}
	}

	public String transform(String path, HashMap<String,String> params, String xpath) throws XMLProcessingException {

		// The stylesheet path is resolved relative to the runtime class of this object.
		return transform(this.getClass(), path, params, xpath);
	}

	public String toJSON() {

		if (builder == null) return null;
		return builder.toJSON();
	}

	public boolean isOK() {

		if (result == ResultType.OK || 
		    result == ResultType.OK_WITHDATA || 
		    result == ResultType.OK_NODATA) {
			return true;
		}
		return false;
	}

	public boolean isError() 
	{
		return !isOK();
	}

	public String toString() {

		if (builder != null) 
			return builder.toString();
		else return data;
	}
	
	public boolean isCacheable() {
		return this.cacheable;
	}
	
	public void setCacheable(boolean cacheable) {
		this.cacheable = cacheable;
	}

	
	/**
	 * Static factory for turning a valid XML string into an OpResult instance
	 * @param xmlString The string of XML to be parsed
	 * @return An OpResult instance
	 */
	public static OpResult fromXml(String xmlString) {
		// The type is OK only as a placeholder, because it is replaced below. Parsing happens
		// lazily when xpath is called.
		OpResult xmlResult = new OpResult(xmlString, ResultType.OK, false);
		// Any missing, unparseable or unrecognised type attribute leaves the result as ERROR.
		ResultType xmlResultType = ResultType.ERROR;
		try {
			Node node = (Node)xmlResult.xpath("/result/@type", XPathConstants.NODE);
			if(node != null) {
				String type = node.getNodeValue();
				if(type != null) {
					try {
						xmlResultType = OpResult.ResultType.valueOf(type);
					} catch (IllegalArgumentException e) {}
				}
			}
		} catch (XMLProcessingException e) {
			e.printStackTrace();
		}
		xmlResult.setResult(xmlResultType);
		
		return xmlResult;
	}
	
	/**
	 * The error message is preferred, and data is returned only when no exception message exists.
	 */
	public String getMessageOrData() {
		String message = getMessage();
		if(message == null) {
			message = getData();
		}
		return message;
	}
	
	public String getMessage() {
//		<result type = "ERROR/ERROR_UNRECOGNISED_CMD/ANYTHING OTHER THAN OK">
//		<error type = "ERROR/ERROR_UNRECOGNISED_CMD/ANYTHING OTHER THAN OK">
//			<message>
//			<exception  message="Unrecognised command: foo">
//				<message>Unrecognised command: foo</message>
//			</exception>
//			</message>
//		</error> 
//		</result >
		
		String message = null;

		try {
			// This selects the message element under the first exception element found, following
			// the error structure that init builds.
			Node node = (Node) xpath("//exception[1]/message", XPathConstants.NODE);
			if (node != null) message = node.getTextContent();
		} catch (XMLProcessingException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);			
		}
		return message;
	}
	
	public Format getFormat() {
		if(builder != null) {
			return builder.getFormat();
		}
		// Results built from a raw string have no builder, so XML is assumed.
		return Format.XML;
	}
	
	public OutputBuilder getBuilder() {
		return builder;
	}


}
