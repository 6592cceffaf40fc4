package com.ibm.java.diagnostics.core;

import com.ibm.java.diagnostics.core.messages.MessageTypeGeneral;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Utility class to provide produce and extract various XML structures
 *
 */
public class PluginUtilsXML {
	
	private static final HashMap<String,String> encodings;	
	
	private enum DecodeState{
		/**
		 * Starting state, no ampersand encountered
		 */
		SCANNING,
		/**
		 * Ampersand character has been found
		 */
		AMP_FOUND,
		DECODING;		
	}
	
	static {
		// The insertion order is needed: "&" must be replaced first, otherwise the '&' in "&lt;"
		// would itself be encoded again as "&amp;lt;".
		encodings = new LinkedHashMap<String,String>();
		encodings.put("&", "&amp;");
		encodings.put("<", "&lt;");
		encodings.put(">", "&gt;");
		encodings.put("\"","&quot;");		
	}
	
	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.GLOBAL);
	
	private static final XPath xpath;
	
	//Create a long-lived xpath object
	static {
		XPathFactory factory = XPathFactory.newInstance();
		xpath = factory.newXPath();
	}
	
	
	/**
	 * Create an attribute based on the name and value pair
	 * @param name name of the attribute
	 * @param value value of the attribute
	 * @return encoded attribute
	 */
	public static String createAttr( String name, String value ){
		StringBuilder builder = new StringBuilder();
		builder.append(" ");
		builder.append(name);
		builder.append("=\"");								
		if( value != null && value.length() > 0 ){
			builder.append(encode(value));
		}
		builder.append("\"");
		
		return builder.toString();		
	}
	
	/**
	 * Encode characters as necessary for XML
	 * @param data input data
	 * @return encoded form of input data
	 */
	public static String encode(String data){
		String result = data;
		
		// Apostrophes are not in the table, so the result is only suitable inside double-quoted
		// attributes.
		for(String key:encodings.keySet() ){
			result = result.replace(key, encodings.get(key));		
		}
		
		return result;
	}
	
	/**
	 * Encodes characters not allowed in XML as character references, then applies the standard XML encodings
	 * @param original the data to be encoded
	 * @return encoded string
	 */
	public static String encodeData(String original){
		String result = original;
		StringBuilder escaped = new StringBuilder();
		
		for(int i = 0; i < result.length(); i++){
			char c = result.charAt(i);
			// Java chars never exceed 0xFFFF, so the last range never matches. Surrogate halves
			// fall outside all the ranges and are written as separate references.
			if(		c == 0x9 || c == 0xA || c == 0xD || 
					(c>=0x20 && c<=0xD7FF) ||
					(c>=0xE000 && c<=0xFFFD) ||
					(c>=0x10000 && c<=0x10FFFF)		
			){
				escaped.append(c);	
			}else{
				escaped.append(String.format("&#%d;", (int)c));
			}
		}
		
		result = escaped.toString();
		
		// This runs after the numeric escaping, so the '&' of every reference made above becomes
		// "&amp;#...;". decode reverses both steps in the opposite order.
		for(String key:encodings.keySet() ){
			result = result.replace(key, encodings.get(key));		
		}
		
		return result;
	}
	
	
	/**
	 * Takes an xml encoded string and decodes it
	 * @param xml to be decoded
	 * @return decoded xml
	 */
	public static String decode(String xml){
		String result = xml;
		DecodeState state = DecodeState.SCANNING;
		
		StringBuilder decoded = new StringBuilder();
		StringBuilder code = new StringBuilder();
		
		// Numeric references are resolved first and the named entities are undone last. As a
		// result, "&amp;#38;" comes back as "&#38;" rather than "&".
		for(int i = 0; i < result.length(); i++){
			char c = result.charAt(i);
			
			switch(state){			
			case SCANNING:		
				if(c == '&'){
					state = DecodeState.AMP_FOUND;
				}else{
					
					decoded.append(c);
				}
				break;
			case AMP_FOUND:
				if(c == '#'){
					state = DecodeState.DECODING;
					code = new StringBuilder();
				}else{
					
					decoded.append("&");
					decoded.append(c);
					
					state = DecodeState.SCANNING;										
				}
				break;
			case DECODING:
				if(c == ';'){
					int pt = Integer.parseInt(code.toString());
					decoded.append((char)pt);
					state = DecodeState.SCANNING;
				}else if(Character.isDigit(c)){
					code.append(c);
				}else{
					decoded.append("&");
					decoded.append("#");
					decoded.append(c);
					state = DecodeState.SCANNING;
				}				
			}			
		}
		
		String decString = decoded.toString();
		
		for(String key:encodings.keySet() ){
			// "&amp;" is restored last, so "&amp;lt;" decodes to "&lt;".
			if(!key.equals("&")){
				decString = decString.replace(encodings.get(key), key);
			}
		}
		decString = decString.replace(encodings.get("&"), "&");
			
		return decString;				
	}
	
	public static String getValue( NamedNodeMap attrs, String name, String defvalue ){
		Node attr = attrs.getNamedItem(name);
		
		// A missing attribute returns defvalue, which may be null.
		if(attr == null){
			if( defvalue == null ) {
				return null; //If no value specified then null should be expected return
			}else {
				return defvalue;//Return the default value specified
			}
		}
		
		return attr.getNodeValue();
	}
	
	/**
	 * Evaluate the xpath expression against the item specified.
	 * @param expression
	 * @param item
	 * @param returnType return type (NODE, NUMBER, STRING)
	 * @return
	 * @throws XMLProcessingException
	 */
	public static Object xpath(String expression, Object item, QName returnType) throws XMLProcessingException {
		try {
			// One XPath instance is shared by all callers, and XPath objects are not thread-safe,
			// so concurrent calls need outside synchronisation.
			return xpath.evaluate(expression, item, returnType);		
		}catch( Exception e ) {
			// Every failure, including a bad expression, is reported as XMLProcessingException.
			throw new XMLProcessingException(e);
		}
	}
	
	
	/**
	 * GEts the Annotations as XML data
	 * @param instance
	 * @return XML string for the annotations
	 */
	public static String getAnnotationsAsXML(Object instance) {
		StringBuilder xml = new StringBuilder();
		
		// Only runtime-retained annotations are visible here. Values are written without XML
		// encoding, so quotes in a value break the output.
		Annotation[] annots = instance.getClass().getAnnotations();
		
		xml.append("<annotations>\n");				
		
		for(Annotation annotation:annots) {
		
			Class<? extends Annotation> aclass = annotation.annotationType();
			
			xml.append("<annotation class=\"" + aclass.getName() + "\" ");
			
			for( Method method:aclass.getMethods() ) {
				
				//Call the method against the annotation to get the values out
				
				if(method.getReturnType().isAssignableFrom(String.class) 
						&& method.getParameterTypes().length==0
						&& !method.getName().equals("toString")) {					
					
					//String values
					xml.append(" " + method.getName() + "=\"");
				
					try {
						Object result = method.invoke(annotation);
						xml.append(result.toString());						
					}catch(Exception e) {						
						xml.append(MessageTypeGeneral.ERROR.getMessage() + MessageTypeGeneral.ERROR_SEE_LOG.getMessage());
						PluginUtilsXML.logger.log(Level.WARNING, MessageTypeGeneral.ERROR_XML_ANNOTATION.getMessage(), e);
					}					
					
					xml.append("\"");					
				}
				
				// Only boolean, int and long members are emitted; arrays, enums and other
				// primitive types are skipped.
				if(isReturnTypePrimitive(method) && method.getParameterTypes().length == 0) {
					
					xml.append(" " + method.getName() + "=\"");
					
					try {
						
						Object result = method.invoke(annotation);
						xml.append(result.toString());						
					}catch(Exception e) {						
						xml.append(MessageTypeGeneral.ERROR.getMessage() + MessageTypeGeneral.ERROR_SEE_LOG.getMessage());
						logger.log(Level.WARNING, MessageTypeGeneral.ERROR_XML_ANNOTATION.getMessage(), e);
					}
					
					xml.append("\"");										
				}				
			}
			xml.append(" />\n");
		}
		
		xml.append("</annotations>\n");
		
		
		
		return xml.toString();
	}
	
	/**
	  * Determine if the return type for the method is a primitive 
	  *@param method to be checked
	  *@return true if the return type is a primitive
	  */
	  public static boolean isReturnTypePrimitive(Method method ) {
		  
		  Class<?> returnType = method.getReturnType();
		  
		  if(returnType.equals(boolean.class)) {
			  return true;
		  }else if(returnType.equals(int.class)) {
			  return true;
		  }else if( returnType.equals(long.class) ){
			  return true;
		  }
		  
		  return false;
	  }
	
	
}
