/*
 * Base SAX handler that parses an XML source into a SourceData object. parse creates the
 * SourceData for the source's variant and stores it in a field. It then passes this handler to a
 * FriendlyXMLParser, so subclass callbacks fill in that field while parsing runs. Parse errors
 * become corrupted-data exceptions that carry the line, column and source name. Any other failure
 * is wrapped in a GCAndMemoryVisualizerException.
 */
package com.ibm.java.diagnostics.visualizer.parser.xml;

import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerParsedDataCorruptedException;
import com.ibm.java.diagnostics.visualizer.factory.SourceDataFactory;
import com.ibm.java.diagnostics.visualizer.gc.defaultextensions.util.Messages;
import com.ibm.java.diagnostics.visualizer.parser.vgc.j9.FriendlyXMLParser;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.io.IOException;
import java.text.MessageFormat;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class GCAndMemoryVisualizerXMLParser extends DefaultHandler {
    protected static final String CONCATENATED_XML_MESSAGE = Messages.getString("GCAndMemoryVisualizerXMLParser.two.files.concatenated");

    protected static final String BADLY_FORMED_XML_MESSAGE = Messages.getString("GCAndMemoryVisualizerXMLParser.badly.formed.xml");

    /**
     * indexOf searches the SAX error message for this text literally, not as a regular expression,
     * and a match is read as two XML files joined together.
     */
    protected static final String XML_REGEX_IN_ERROR_MESSAGE = "[xX][mM][lL]";

    protected static final double MS_PER_SECOND = 1000.0;

    /**
     * Replaced by every call to parse and filled through the handler callbacks while the parser
     * runs.
     */
    protected SourceData sourceData = null;

    protected static final SourceDataFactory GCANDMEMORYVISUALIZER_SOURCE_DATA_FACTORY = SourceDataFactory.getFactory();
    

    public SourceData parse(Source source, OutputProperties properties) throws GCAndMemoryVisualizerException{
        
        String variantIdentifier = source.getVariantIdentifier();
        // Created before parsing starts, so the callbacks that run during parser.parse already
        // have a target to write into.
        sourceData = GCANDMEMORYVISUALIZER_SOURCE_DATA_FACTORY.createSourceData(variantIdentifier);
        

        try {
            FriendlyXMLParser parser = new FriendlyXMLParser();
            // This object is passed as the handler, so its callbacks, and those of subclasses,
            // receive the SAX events.
            parser.parse(source, this);
        
            return sourceData;
        } catch (SAXParseException e) {
            
            // A message containing the literal pattern gets the concatenation message, and any
            // other message is inserted into the badly-formed template. Both keep the parser's
            // line and column.
            if(e.getMessage().indexOf(XML_REGEX_IN_ERROR_MESSAGE)>-1){
                throw new GCAndMemoryVisualizerParsedDataCorruptedException(
                        CONCATENATED_XML_MESSAGE, e.getLineNumber(), e
                                .getColumnNumber(), source.getName());
            } else{
                throw new GCAndMemoryVisualizerParsedDataCorruptedException(MessageFormat.format(
                        BADLY_FORMED_XML_MESSAGE, e.getMessage()), e
                        .getLineNumber(), e.getColumnNumber(), source.getName());
            }
        } catch (SAXException se){
            // SAXParseException must be caught before this clause because it is a subclass of
            // SAXException, otherwise it would lose its position details.
            throw new GCAndMemoryVisualizerException(se);
        }catch (ParserConfigurationException pe){
            throw new GCAndMemoryVisualizerException(pe);
        }catch (IOException ioe){
            throw new GCAndMemoryVisualizerException(ioe);
        }catch (Exception e){
            // The catch-all comes last, so any unchecked exception from the handler callbacks is
            // still wrapped in the visualizer's exception type.
            throw new GCAndMemoryVisualizerException(e);
        }
    }
}
