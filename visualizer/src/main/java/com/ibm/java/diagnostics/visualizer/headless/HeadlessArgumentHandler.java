/*
 * Interprets the command-line arguments for the headless run on top of AbstractArgumentHandler.
 * Each file argument becomes a zip or plain file source added to the shared Marshaller, and the
 * handler waits for the data set after each one. With no file arguments, the working directory is
 * passed to addDirectory. The output folder, image size and table-data flag are kept for
 * Application to read after initialise returns.
 */
package com.ibm.java.diagnostics.visualizer.headless;

import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerParsedDataCorruptedException;
import com.ibm.java.diagnostics.visualizer.gui.marshalling.Marshaller;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.impl.sources.implementations.FileSourceImpl;
import com.ibm.java.diagnostics.visualizer.impl.sources.implementations.ZipFileSourceImpl;
import com.ibm.java.diagnostics.visualizer.impl.util.Messages;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.logging.Logger;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * This class looks after interpretation of all the arguments for the command line version of the application
 *
 */
public class HeadlessArgumentHandler extends AbstractArgumentHandler {
    private static final Logger TRACE = LogFactory.getTrace(HeadlessArgumentHandler.class);

    private Marshaller marshaller;

    private String outputFolder;

    public HeadlessArgumentHandler(Object args, Marshaller marshaller) {
        super(args);
        this.marshaller = marshaller;

    }

    /**
     * Decides the source type by trying to open the file as a ZipFile: success gives a zip source,
     * and a ZipException gives a plain file source.
     */
    @Override
    protected void addFile(File file) throws GCAndMemoryVisualizerParsedDataCorruptedException {
        Object source = null;
        try {
            new ZipFile(file);
            source = new ZipFileSourceImpl(file);
        } catch (ZipException ze) {
            source = new FileSourceImpl(file);
        } catch (IOException ie) {
            ie.printStackTrace();
        }
        marshaller.addSource((Source)source);
        // Waits after each file, so every source is loaded before the next argument is handled.
        marshaller.waitForDatasetUpdates();
    }

    @Override
    protected void handleNoFileArguments() {
        // An empty path made absolute is the current working directory.
        File directory = new File("").getAbsoluteFile();
        TRACE.info(MessageFormat.format(Messages.getString("ArgumentHandler.33"), directory.getAbsolutePath()));
        addDirectory(directory);
    }

    @Override
    protected String getAdditionalHelp() {
        return Messages.getString("ArgumentHandler.30");
    }

    public String getOutputFolder() {
        return outputFolder;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.java.diagnostics.visualizer.headless.AbstractArgumentHandler#setOutputFolder(java.lang.String)
     */
    @Override
    public void setOutputFolder(String nextArg) {
        this.outputFolder = nextArg;
    }

    /**
     * Writes into the inherited outputProperties, so the saved image size applies to every
     * displayer that uses those properties.
     */
    @Override
    protected void setImageSize(int width, int height) {
        outputProperties.setSaveWidth(width);
        outputProperties.setSaveHeight(height);
    }

    /**
     * @return true if ok to continue
     */
    public boolean initialise() {
        // Convenience overload that takes its properties from the marshaller; Application calls
        // the overload that takes properties directly.
        OutputProperties props = marshaller.getOutputProps(null);
        return initialise(props);
    }

    public boolean isGenerateTableData() {
        return generateTableData;
    }

}
