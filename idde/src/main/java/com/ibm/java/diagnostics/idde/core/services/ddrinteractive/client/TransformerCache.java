package com.ibm.java.diagnostics.idde.core.services.ddrinteractive.client;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.core.messages.MessageTypeServices;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.XMLProcessingException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

/**
 * Class used to load and cache the View xsl files.
 *
 */
public class TransformerCache {
	
	/** The logger. */
	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.EDITORS);
	
	/** The cache. */
	private static final HashMap<String, Transformer> cache = new HashMap<String, Transformer>();
	
	/** The factory. */
	private static final TransformerFactory factory = TransformerFactory.newInstance();

	/**
	 * Load and cache the Transformer instance from the stylesheet at path.
	 * 
	 * @param clazz the class for the resource loader
	 * @param path the name of the stylesheet
	 * @return the transformer
	 * @throws XMLProcessingException if the stylesheet cannot be loaded or there is an issue with the transformer construction.
	 */
	public static Transformer get(Class<?> clazz, String path) throws XMLProcessingException {
		// The cache is keyed by path alone, so the same path loaded through different classes
		// shares one transformer.
		if (cache.containsKey(path)) return cache.get(path);
		
		try {
			clazz.getResourceAsStream(path);
			String xslt = loadResource(clazz.getResourceAsStream(path));
			
			//create the source and the transformer and put them in the cache.
			StringReader reader = new StringReader(xslt);
			Source src = new StreamSource(reader);
			Transformer trans = factory.newTransformer(src);
			cache.put(path, trans);
			return trans;
		} catch (Exception e) {
			logger.log(Level.WARNING, MessageTypeServices.ERROR_XSL_GET.getMessage(),e);
			throw new XMLProcessingException(MessageTypeServices.ERROR_XSL_GET.getMessage(), e);
		}
	}
	
	/**
	 * Utility function to load a file into memory.
	 * 
	 * @param stream the input stream - can be null in which case an error message is returned instead.
	 * @return the complete file as a string.
	 * @throws IOException if there are file read errors.
	 */
	public static String loadResource(InputStream stream) throws IOException{
        // A missing resource is replaced by the not-found message text, which is not a stylesheet,
        // so transformer creation fails and get raises its load error.
        if (stream == null) {
        	//could not load the stylesheet - trigger an error
        	stream = new ByteArrayInputStream(MessageTypeServices.ERROR_XSL_NOTFOUND.getMessage().getBytes());
        }
        InputStreamReader reader = new InputStreamReader(stream);
        BufferedReader in = new BufferedReader(reader);
       
        //read in the xslt stylesheet
        StringBuilder contents = new StringBuilder();
        String line = null;
        try {
	        while((line = in.readLine()) != null) {
	                contents.append(line);
	                contents.append("\n");
	        }
	        in.close();
        } finally {
        	// The finally block closes the reader again if reading failed; a second close after
        	// success is harmless.
        	if (in != null) try {in.close();} catch (IOException e){};
        }
        return contents.toString();
	}

}
