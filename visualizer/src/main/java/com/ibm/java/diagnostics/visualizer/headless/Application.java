/*
 * Runs the visualizer without a GUI. It hands the command-line arguments to
 * HeadlessArgumentHandler, which loads log sources into a MarshallerImpl, and then renders every
 * registered displayer's output into an output folder with an HTML page linking the results. With
 * the DEFAULT_TEMPLATES template it loops over TemplateList.DEFAULT_TEMPLATES, switching the
 * handler's template and saving each one into its own subfolder. It then writes a top-level index
 * that links every subfolder that exists. Any other template saves a single set of results
 * straight into the output folder. The data set, output properties and lazily built displayer
 * arrays are fields that start fills before save reads them.
 */
package com.ibm.java.diagnostics.visualizer.headless;

import com.ibm.java.diagnostics.visualizer.data.DataSet;
import com.ibm.java.diagnostics.visualizer.display.DataDisplayer;
import com.ibm.java.diagnostics.visualizer.display.DisplayerRegistry;
import com.ibm.java.diagnostics.visualizer.displayer.plot.LinePlotPreferenceHelper;
import com.ibm.java.diagnostics.visualizer.displayer.tabbed.TabbedDataDisplayer;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.gui.marshalling.Marshaller;
import com.ibm.java.diagnostics.visualizer.gui.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.impl.templates.TemplateList;
import com.ibm.java.diagnostics.visualizer.impl.util.Messages;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * This class controls the headless application's execution and writes the reports.
 * 
 */
public class Application implements IApplication {

    private static final Logger TRACE = LogFactory.getTrace(Application.class);
    private static final String REPORTS_HTML_FILE_NAME = "GCMVReports";
    private static final String REPORTS_HTML_FILE_TYPE = ".html";
    private static final String NEWLINE = System.getProperty("line.separator");
    private static final String REPORT_LABEL = Messages.getString("HeadlessArgumentHandler.Report");
    private static final String LINE_PLOT_LABEL = Messages.getString("HeadlessArgumentHandler.Line.Plot");
    private static final String TABLE_DATA_LABEL = Messages.getString("HeadlessArgumentHandler.Table.Data");
    private static final String REPORTS_TITLE = Messages.getString("HeadlessArgumentHandler.Templates");
    private static final String RESULTS_TITLE = Messages.getString("HeadlessArgumentHandler.results");

    /**
     * Name of the page written into each results folder; the top-level index links to it as
     * templateName/ plus this name.
     */
    private static final String RESULTS_HTML_FILE_NAME = RESULTS_TITLE + REPORTS_HTML_FILE_TYPE;

    private HeadlessArgumentHandler handler;
    /**
     * After start has normalised it, this is either empty, meaning the working directory, or ends
     * with the file separator so names can be appended directly.
     */
    private String outputFolder = null;
    private Marshaller marshaller;
    private OutputProperties outputProperties;

    private DataSet dataSet;

    /**
     * Built lazily by initialiseDisplayers together with displayerNames; save pairs displayers[i]
     * with displayerNames[i], so both arrays must keep the same order.
     */
    private DataDisplayer[] displayers;
    private String[] displayerNames;

    public Object start(IApplicationContext context) throws Exception {
        // Stays false if anything throws before the handler is consulted, so such failures still
        // return EXIT_OK.
        boolean setReturnCode = false;

        Display display = PlatformUI.createDisplay();
        int code = IApplication.EXIT_OK;
        try {
            String[] args = (String[])context.getArguments().get("application.args");

            this.marshaller = new MarshallerImpl();
            handler = new HeadlessArgumentHandler(args, marshaller);
            // The same OutputProperties object is passed to initialise and later to every
            // displayer in save, so settings parsed from the arguments reach the rendering.
            outputProperties = marshaller.getOutputProps(null);
            boolean goodArguments = handler.initialise(outputProperties);
            setReturnCode = handler.setReturnCodeOnError();
            if (goodArguments) {
                // Fetched only after initialise, which adds each file source and waits for the
                // data set to update.
                dataSet = marshaller.getDataSet(null);
                outputFolder = handler.getOutputFolder();
                // For example, "out" becomes "out" plus the separator, and no folder argument
                // resolves paths against the working directory.
                if (outputFolder == null) {
                    outputFolder = "";
                } else {
                    outputFolder += File.separator;
                }

                File outDir = new File(outputFolder);
                // The result of mkdirs is ignored here; save tries again to create each results
                // folder it is given.
                outDir.mkdirs();

                LinePlotPreferenceHelper lpp = new LinePlotPreferenceHelper();
                String imageSuffix = lpp.getImageFormatExtension();
                String template = handler.getTemplate();
                if ("DEFAULT_TEMPLATES".equals(template)) {
                    FileWriter reportsFileWriter = null;
                    try {
                        String reportsFileName = outputFolder + REPORTS_HTML_FILE_NAME;
                        int suffix = 0;
                        File reportsHtml = new File(reportsFileName + REPORTS_HTML_FILE_TYPE);
                        // Picks the first free name: GCMVReports.html, then GCMVReports_1.html,
                        // GCMVReports_2.html and so on, so an existing index is not overwritten.
                        while (reportsHtml.exists()) {
                            reportsHtml = new File(reportsFileName + "_" + ++suffix + REPORTS_HTML_FILE_TYPE);
                        }

                        reportsHtml.createNewFile();
                        reportsFileWriter = new FileWriter(reportsHtml);
                        reportsFileWriter.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">" + NEWLINE);
                        reportsFileWriter.write("<html>" + NEWLINE);
                        reportsFileWriter.write("<head>" + NEWLINE);
                        reportsFileWriter.write("<title>" + REPORTS_TITLE + "</title>" + NEWLINE);
                        reportsFileWriter.write("<META http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">" + NEWLINE);
                        reportsFileWriter.write("</head>" + NEWLINE);
                        reportsFileWriter.write("<body><h1>" + REPORTS_TITLE + "</h1>" + NEWLINE);

                        // Each entry holds the template name, which is also the subfolder and link
                        // path, followed by the message keys for its heading and its description.
                        for (String[] default_template : TemplateList.DEFAULT_TEMPLATES) {
                            String templateName = default_template[0];

                            handler.setTemplate(templateName);

                            // Read again for each template so the line plot link uses the
                            // extension in effect after setTemplate.
                            imageSuffix = lpp.getImageFormatExtension();

                            String newOutputFolder = outputFolder + templateName + File.separator;

                            // A GCAndMemoryVisualizerException from here leaves the whole loop,
                            // and start reports exit code 2 if return codes were requested.
                            saveReports(newOutputFolder, templateName, imageSuffix);

                            File templateDir = new File(newOutputFolder);

                            // A template whose folder was never created gets no entry in the
                            // index.
                            if (templateDir.exists()) {
                                reportsFileWriter.write("<h2><a href=\"" + templateName + "/" + RESULTS_HTML_FILE_NAME + "\">"
                                        + Messages.getString(default_template[1]) + "</a></h2>" + NEWLINE);
                                reportsFileWriter.write("<p>" + Messages.getString(default_template[2]) + "</p>" + NEWLINE);
                                reportsFileWriter.write("<a href=\"" + templateName + "/" + REPORT_LABEL + "/index.html\">"
                                        + REPORT_LABEL + "</a>" + NEWLINE);
                                reportsFileWriter.write("<a href=\"" + templateName + "/" + LINE_PLOT_LABEL + imageSuffix + "\">"
                                        + LINE_PLOT_LABEL + "</a>" + NEWLINE);

                                File tableDataFile = new File(newOutputFolder + TABLE_DATA_LABEL + ".txt");

                                if (tableDataFile.exists()) {
                                    reportsFileWriter.write("<a href=\"" + templateName + "/" + TABLE_DATA_LABEL + ".txt\">" + TABLE_DATA_LABEL
                                            + "</a><br><br>" + NEWLINE);
                                }
                            }
                        }
                        reportsFileWriter.write("</body>" + NEWLINE);
                        reportsFileWriter.write("</html>");
                    } catch (IOException ioe) {
                        TRACE.severe(ioe.toString());
                    } finally {
                        try {
                            if (reportsFileWriter != null) {
                                reportsFileWriter.close();
                            }
                        } catch (IOException ioe) {
                            //nothing we can do 
                        }
                    }
                } else {
                    // Any non-default template writes one results page, titled with the results
                    // label, straight into the output folder.
                    saveReports(outputFolder, RESULTS_TITLE, imageSuffix);
                }
            } else {
                if (setReturnCode) {
                    code = 1;
                }
            }
        } catch (GCAndMemoryVisualizerException e) {
            TRACE.severe(e.toString());
            if (setReturnCode) {
                code = 2;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            TRACE.severe(e.toString());
            if (setReturnCode) {
                code = 4;
            }
        } finally {
            // Disposed on every path, including after exceptions.
            display.dispose();
        }
        return code;
    }

    /*
     * save reports for resultsTitle
     */
    private void saveReports(String resultsFolder, String resultsTitle, String imageSuffix) throws GCAndMemoryVisualizerException {
        // Runs first so the displayer files exist before the table data check below decides
        // whether to link them.
        save(resultsFolder);
        FileWriter reportsFileWriter = null;
        try {
            // Unlike the top-level index, this page has a fixed name: createNewFile does nothing
            // if it exists, and FileWriter then truncates it.
            String reportsFileName = resultsFolder + RESULTS_HTML_FILE_NAME;
            File reportsHtml = new File(reportsFileName);
            reportsHtml.createNewFile();
            reportsFileWriter = new FileWriter(reportsHtml);
            reportsFileWriter.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">" + NEWLINE);
            reportsFileWriter.write("<html>" + NEWLINE);
            reportsFileWriter.write("<head>" + NEWLINE);
            reportsFileWriter.write("<title>" + resultsTitle + "</title>" + NEWLINE);
            reportsFileWriter.write("<META http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">" + NEWLINE);
            //Style sheet references for screen and print
            reportsFileWriter.write("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + REPORT_LABEL + "/report.css\" media=\"screen\"/>"
                    + NEWLINE);
            reportsFileWriter.write("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + REPORT_LABEL + "/print.css\" media=\"print\"/>"
                    + NEWLINE);
            reportsFileWriter.write("</head>" + NEWLINE);
            reportsFileWriter.write("<body><h1>" + resultsTitle + "</h1>" + NEWLINE);
            //navigation links go in a div section
            reportsFileWriter.write("<div class=\"navigation\">" + NEWLINE);
            reportsFileWriter.write("    <a href=\"" + REPORT_LABEL + "/index.html\">" + REPORT_LABEL + "</a><p></p>" + NEWLINE);
            reportsFileWriter.write("    <a href=\"" + LINE_PLOT_LABEL + imageSuffix + "\">" + LINE_PLOT_LABEL + "</a><p></p>" + NEWLINE); //extra line space
            File tableDataFile = new File(resultsFolder + TABLE_DATA_LABEL + ".txt");
            // The table data link appears only when a tabbed displayer actually saved this file,
            // which needs table data generation to be enabled.
            if (tableDataFile.exists()) {
                reportsFileWriter.write("    <a href=\"" + TABLE_DATA_LABEL + ".txt\">" + TABLE_DATA_LABEL + "</a><br><br>" + NEWLINE);
            }
            reportsFileWriter.write("</body>" + NEWLINE);
            reportsFileWriter.write("</html>");

        } catch (IOException e) {
            // Nothing we can do here  
        } finally {
            try {
                if (reportsFileWriter != null) {
                    reportsFileWriter.close();
                }
            } catch (IOException ioe) {
                TRACE.severe(ioe.toString());
            }
        }
    }

    public void stop() {
    }

    /**
     * The first call creates the displayers; later calls return the same array.
     */
    public DataDisplayer[] getDisplayers() {
        if (displayers == null) {
            initialiseDisplayers();
        }
        return displayers;
    }

    /**
     * Gets new displayer instances and their save names from the registry singleton, replacing any
     * earlier arrays.
     */
    private void initialiseDisplayers() {
        DisplayerRegistry registry = DisplayerRegistry.getInstance();
        displayers = registry.instantiateDisplayers();
        displayerNames = registry.getSaveNames();
    }

    /**
     * Waits for pending data set updates, checks that some data was parsed, then has each
     * displayer render the data set and save it into resultsFolder.
     */
    public void save(String resultsFolder) throws GCAndMemoryVisualizerException {

        IStatus status = marshaller.waitForDatasetUpdates();
        if (dataSet.getVariants().length == 0) {
            // Space-separated source names for the message; for example, sources a.log and b.log
            // give "a.log b.log".
            StringBuilder sourceNames = new StringBuilder();
            String seperator = "";
            List<Source> sources = marshaller.getSources();
            for (int i = 0; i < sources.size(); i++) {
                sourceNames.append(seperator + sources.get(i).getName());
                seperator = " ";
            }
            // An empty data set is fatal only when the update wait reported a problem; otherwise a
            // warning is logged and the empty data is still rendered.
            if (!status.isOK()) {
                throw new GCAndMemoryVisualizerException(MessageFormat.format(Messages.getString("MarshallerImpl.1"), sourceNames.toString()));
            } else {
                TRACE.warning(MessageFormat.format(Messages.getString("MarshallerImpl.1"), sourceNames.toString()));
            }
        }
        if (resultsFolder != null) {
            File folder = new File(resultsFolder);
            // If the folder can neither be found nor created, files are saved by bare name
            // relative to the working directory.
            if (!folder.exists() && !folder.mkdirs()) {
                resultsFolder = null;
            }
        }
        if (displayers == null) {
            initialiseDisplayers();
        }
        for (int i = 0; i < displayers.length; i++) {
            DataDisplayer dataDisplayer = displayers[i];
            //Tabbed displayers are only saved when table data generation is enabled
            if (handler.isGenerateTableData() || !(dataDisplayer instanceof TabbedDataDisplayer)) {
                @SuppressWarnings("unchecked")
                Class<? extends DataDisplayer> displayerClass = (Class<? extends DataDisplayer>)dataDisplayer.getClass();
                displayerClass.getName();
                String extension = dataDisplayer.getDefaultFileSaveExtension();
                // A null extension is treated as empty, so the file name is just the displayer's
                // save name.
                if (extension == null) {
                    extension = "";
                }
                String shortName;
                if (resultsFolder != null) {
                    shortName = resultsFolder + File.separator + displayerNames[i] + extension;
                } else {
                    shortName = displayerNames[i] + extension;
                }

                // Failures are caught per displayer, so one bad displayer does not stop the rest
                // from saving; the stack is printed only when FINE tracing is on.
                try {
                    dataDisplayer.display(dataSet, outputProperties);
                    dataDisplayer.save(shortName);
                } catch (Throwable e) {
                    // Tracing the stack shows which of the displayers threw the exception
                    if (TRACE.isLoggable(Level.FINE)) {
                        e.printStackTrace();
                    }
                    TRACE.warning(MessageFormat.format("Displayer {0} reported error {1}.", displayers[i], e));
                }
            }
        }
    }

}
