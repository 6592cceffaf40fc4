/*
 * Builds an HTML report of a data set inside one directory, together with copies of two
 * stylesheets. display works out a temporary directory from the data set label, empties and
 * recreates it, and stores the data set and output properties in fields. save later reuses those
 * stored values to write the same report into a directory the caller names, so it relies on
 * display having run first. writeToString writes index.html: a navigation div of internal links,
 * then a main div filled by one writer object per unstructured, structured and tuple ID. It
 * returns the index path, or null if anything fails.
 */
package com.ibm.java.diagnostics.visualizer.displayer.html;

import com.ibm.java.diagnostics.visualizer.coredisplayers.util.Messages;
import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.DataSet;
import com.ibm.java.diagnostics.visualizer.data.DomainData;
import com.ibm.java.diagnostics.visualizer.data.ids.ID;
import com.ibm.java.diagnostics.visualizer.display.DataDisplayerImpl;
import com.ibm.java.diagnostics.visualizer.displayer.plot.LinePlotPreferenceHelper;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData;
import com.ibm.java.diagnostics.visualizer.properties.IDsToDisplayProperties;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A data displayer that creates HTML reports, including images of the charts
 * of the data set.
 * <p/>
 * The HTML report will be placed in a temporary directory,
 * <code>gcmemoryvisualizerhtml{DataSet.getLabel()}</code> (with spaces
 * removed from the label) by default, unless the <code>save</code> method is
 * called, in which case the specified location will be used.
 */
public class HTMLReportDisplayer extends DataDisplayerImpl
{
   private static final String PARAGRAPH_COMPLETE = "<p/>";

   private static final String ANCHOR_CLOSE = "</a>";

   private static final String ANCHOR_INTERNAL_OPEN = "<a href=\"#";

   private static final String HTML_CLOSE = "</html>";

   private static final String BODY_CLOSE = "</body>";

   /**
    * Uses the host platform's line separator, so the line endings in the report depend on the
    * machine that writes it.
    */
   private static final String NEWLINE = System.getProperty("line.separator");
   private static final String MAIN_DIV_OPEN = NEWLINE + "<div class=\"main\">";
   private static final String DIV_CLOSE = "</div>";
   private static final String NAVIGATION_DIV_OPEN = NEWLINE + "<div class=\"navigation\">";

   private static final String BODY_OPEN = "<body>";

   private static final String HEAD_CLOSE = "</head>";

   private static final String CLOSE_ANGLE_BRACKET = "\">";
   /**
    * MessageFormat pattern where {0} is the stylesheet file name, relative to index.html, and {1}
    * is the media type.
    */
   private static final String STYLESHEET_LINK = NEWLINE + "<link rel=\"stylesheet\" type=\"text/css\" href=\"{0}\" media=\"{1}\"\\>"
            + NEWLINE;

   private static final String TITLE_OPEN = "<title>";
   /**
    * {0} is filled with the same charset that the OutputStreamWriter uses, so the declared
    * encoding matches the bytes written.
    */
   private static final String HEADER = "<html><head><META http-equiv=\"Content-Type\" content=\"text/html; charset={0}\">";

   private static final String TITLE_CLOSE = "</title>";

   private static final String INDEX_HTML = "index.html";

   /**
    * Joined with the data set label minus its spaces; for example, label "run 1" gives the
    * directory gcmemoryvisualizerhtmlrun1 under java.io.tmpdir.
    */
   private static final String TMP_DIRECTORY_PREFIX = "gcmemoryvisualizerhtml";

   private static final String JAVA_IO_TMPDIR = "java.io.tmpdir";

   private static final String EMPTY_STRING = "";

   private static final String SPACE = " ";

   private static final String STYLESHEET = "report.css";
   private static final String PRINT_STYLESHEET = "print.css";

   /** The single instance of the Logger for the class to use. */
   private static final Logger TRACE = LogFactory.getTrace(HTMLReportDisplayer.class);

   /**
    * Set by display and read again by save, so save writes whatever data set was last displayed.
    */
   private DataSet dataSet = null;

   /**
    * The target directory of the current write; display and save both reassign it, and tuple
    * writers receive it for their output files.
    */
   private File directory;

   private OutputProperties outputProperties = null;

   @Override
	public Object display(DataSet dataSet, OutputProperties outputProperties)
   {
      TRACE.entering(className, "display"); //$NON-NLS-1$

      if (dataSet == null)
         return null;
      // String.replace swaps every literal space, not just the first one.
      String prefix = TMP_DIRECTORY_PREFIX + dataSet.getLabel().replace(SPACE, EMPTY_STRING);
      directory = new File(System.getProperty(JAVA_IO_TMPDIR), prefix);
      // ensure that the report directory is empty
      File[] victims = directory.listFiles();
      boolean clearedDir = true;
      if (victims != null)
      {
         // Only the directory's direct children are deleted, and File.delete removes a
         // subdirectory only when that subdirectory is empty. listFiles returns null when the
         // directory does not exist yet.
         for (int i = 0; i < victims.length; i++)
            clearedDir |= victims[i].delete();
      }

      // delete the actual directory, and then create it again
      clearedDir |= directory.delete();
      // The directory is deleted and made again so the report starts from an empty directory.
      clearedDir |= directory.mkdir();

      if (!clearedDir)
      {
         TRACE.warning(MessageFormat.format(Messages.getString("HTMLReportDisplayer.delete.failed"), directory.getAbsolutePath())); //$NON-NLS-1$
      }

      //delete the temp html directory when the JVM exits, otherwise these will be left
      //around in the user's temp directory
      directory.deleteOnExit();

      // The values are stored so that a later save can rebuild the report somewhere else.
      if (dataSet != null)
      {
         this.dataSet = dataSet;
         this.outputProperties = outputProperties;
      }

      if (dataSet != null)
      {
         // The report is built from the data set cropped to the output properties; answer is the
         // path of index.html, or null on failure.
         Object answer = writeToString(dataSet.getCroppedDataSet(outputProperties), outputProperties);

         TRACE.exiting(className, "display"); //$NON-NLS-1$

         return answer;
      }
      else
         return null;
   }

   @Override
	public void save(String name) throws GCAndMemoryVisualizerException
   {
      TRACE.entering(className, "save"); //$NON-NLS-1$

      // A null name leaves the directory and the files untouched.
      if (name != null)
      {
         this.directory = new File(name);
         // An existing directory is reused without being cleared, so any files already in it stay
         // next to the new report.
         if (this.directory.exists() || this.directory.mkdir())
         {
            // writeToString reports failure only by returning null, so null is turned into an
            // exception here.
            if (writeToString(this.dataSet.getCroppedDataSet(this.outputProperties), this.outputProperties) == null)
               throw new GCAndMemoryVisualizerException(Messages.getString("HTMLReportDisplayer.caught.exception")); //$NON-NLS-1$
         }
      }

      TRACE.exiting(className, "save"); //$NON-NLS-1$
   }

   @Override
   public boolean isSaveAsDirectory()
   {
      // Tells callers that save expects a directory path, not a file name.
      return true;
   }

   /**
    * Returns the <code>absolute path</code> to the <code>index.html</code> of
    * the report, or <code>null</code> if the report could not be written.
    */
   private String writeToString(DataSet dataSet, OutputProperties outputProperties)
   {
      // The legend preference is read first so the finally block can restore the user's value
      // after the charts are drawn without legends.
      LinePlotPreferenceHelper prefs = new LinePlotPreferenceHelper();
      boolean drawDataLegend = prefs.getDrawDataLegend();
      prefs.setDrawDataLegend(false); // turn off legends in this HTML report

      try
      {
         // The stylesheets are copied before index.html is written, because index.html links to
         // them by relative name.
         copyStylesheetToDestinationDirectory();
         File file = new File(directory, INDEX_HTML);

         // Called with the output directory before any UnstructuredDataWriter is created.
         UnstructuredDataWriter.initFiles(directory);

         String charSet = "UTF-8";
         BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), charSet));

         writer.write(MessageFormat.format(HEADER, charSet));

         writer.write(TITLE_OPEN);

         writer.write(Messages.getString("HTMLReportDisplayer.results")); //$NON-NLS-1$
         writer.write(TITLE_CLOSE);

         // Two link elements are written, one for screen media and one for print media.
         writer.write(MessageFormat.format(STYLESHEET_LINK, new String[] { STYLESHEET, "screen" }));
         writer.write(MessageFormat.format(STYLESHEET_LINK, new String[] { PRINT_STYLESHEET, "print" }));

         writer.write(HEAD_CLOSE);
         writer.write(BODY_OPEN);

         // The links follow the same order as the main content: unstructured IDs, then structured
         // IDs, then tuple IDs.
         writer.write(NAVIGATION_DIV_OPEN);

         //add navigation links for the fields of the representative data
         AggregateData representativeData = dataSet.getRepresentativeData();

         //links to all unstructured data
         Iterator ids = outputProperties.getUnstructuredFieldsToDisplay().getAllIDsToDisplay();

         // addLinks uses up this iterator, so each section below asks for a new iterator before it
         // writes its data.
         addLinks(representativeData, writer, ids);

         //links to all structured data
         ids = outputProperties.getStructuredFieldsToDisplay().getAllIDsToDisplay();
         addLinks(representativeData, writer, ids);

         //links to all tuple data
         IDsToDisplayProperties tupleFieldsToDisplay = outputProperties.getTupleFieldsToDisplay();
         ids = tupleFieldsToDisplay.getAllIDsToDisplay();
         addLinks(representativeData, writer, ids);

         writer.write(DIV_CLOSE);
         writer.write(MAIN_DIV_OPEN);

         //write out all unstructured data
         ids = outputProperties.getUnstructuredFieldsToDisplay().getAllIDsToDisplay();
         // One UnstructuredDataWriter per ID writes straight into the shared index.html writer.
         while (ids.hasNext())
         {
            ID id = (ID) ids.next();
            DataWriter dataWriter = new UnstructuredDataWriter(dataSet, representativeData, writer, id);
            dataWriter.write();
         }

         writer.write(NEWLINE);
         writer.write(NEWLINE);

         //write out all structured data
         ids = outputProperties.getStructuredFieldsToDisplay().getAllIDsToDisplay();

         // Structured IDs are handled the same way, using StructuredDataWriter.
         while (ids.hasNext())
         {
            ID id = (ID) ids.next();
            DataWriter dataWriter = new StructuredDataWriter(dataSet, representativeData, writer, id);
            dataWriter.write();
         }

         ids = tupleFieldsToDisplay.getAllIDsToDisplay();

         // disable notifications while the tuple data is written;
         // they are re-enabled below
         tupleFieldsToDisplay.disableNotifications();

         // Tuple IDs choose their writer from the table type in the tuple metadata.
         while (ids.hasNext())
         {
            ID id = (ID) ids.next();

            // Missing or empty tuple data is skipped, which matches the filter addLinks uses for
            // its links.
            if (representativeData.getTupleData(id) == null || representativeData.getTupleData(id).isEmpty())
               continue;

            TupleMetaData metaData = representativeData.getTupleData(id).getTupleMetaData();

            // The type defaults to NONE when the metadata or its table type is null; NONE gives an
            // image without a table.
            TupleMetaData.TableType tupleTableType = TupleMetaData.TableType.NONE;
            if (metaData != null && metaData.getTableType() != null)
            {
               tupleTableType = metaData.getTableType();
            }

            DataWriter dataWriter = null;

            // Each tuple writer also gets the output properties and the directory, which the
            // non-tuple writers do not get.
            switch (tupleTableType)
            {
               case NONE :
                  dataWriter = new NoTableTupleDataWriter(dataSet, outputProperties, representativeData, writer, id, this.directory);
                  break;
               case ARITHMETIC :
                  dataWriter = new ArithmeticTableTupleDataWriter(dataSet, outputProperties, representativeData, writer, id, this.directory);
                  break;
               case FREQUENCY :
                  dataWriter = new FrequencyTableTupleDataWriter(dataSet, outputProperties, representativeData, writer, id, this.directory);
                  break;
               case COUNT :
                  dataWriter = new CountTableTupleDataWriter(dataSet, outputProperties, representativeData, writer, id, this.directory);
                  break;
            }

            // dataWriter stays null when the table type matches none of the four cases, and that
            // ID is then skipped.
            if (dataWriter != null)
               dataWriter.write();
         }
         // Notifications are turned back on once every tuple ID has been written.
         tupleFieldsToDisplay.enableNotifications();
         writer.write(NEWLINE);
         writer.write(NEWLINE);

         // Closes the main div that was opened after the navigation links.
         writer.write(DIV_CLOSE);
         writer.write(BODY_CLOSE);

         writer.write(HTML_CLOSE);

         // Closing the writer flushes the buffered HTML to index.html.
         writer.close();

         return file.getAbsolutePath();
      }
      catch (Throwable e)
      {
         // Any Throwable is logged at WARNING and turned into a null result, which save then
         // raises as an exception.
         TRACE.log(Level.WARNING, Messages.getString("HTMLReportDisplayer.caught.exception"), e);
         return null;
      }
      finally
      {
         // Puts the legend preference back whether the write succeeded or failed.
         prefs.setDrawDataLegend(drawDataLegend);
      }
   }

   /**
    * Writes an internal link for each non-empty data item of the given ids.
    */
   private void addLinks(AggregateData representativeData, BufferedWriter writer, Iterator ids) throws IOException
   {
      // For each ID that has data, writes a link whose fragment is the data label without spaces
      // and whose text is the display name; for example, label "Heap size" gives href="#Heapsize".
      while (ids.hasNext())
      {
         ID id = (ID) ids.next();

         DomainData data = representativeData.getData(id);

         // IDs with null or empty data get no link.
         if (data == null || data.isEmpty())
            continue;

         writer.write(NEWLINE);
         writer.write(ANCHOR_INTERNAL_OPEN);
         writer.write(stripSpaces(data.getLabel()));
         writer.write(CLOSE_ANGLE_BRACKET);
         writer.write(data.getDisplayName());
         writer.write(ANCHOR_CLOSE);
         writer.write(PARAGRAPH_COMPLETE);
      }
   }

   /**
    * Copies both stylesheets into the current directory; a stylesheet that is missing from the
    * classpath is skipped without error.
    */
   private void copyStylesheetToDestinationDirectory() throws IOException
   {
      writeOutResource(STYLESHEET);
      writeOutResource(PRINT_STYLESHEET);
   }

   private void writeOutResource(String name) throws IOException
   {
      // Loaded relative to this class's package on the classpath.
      InputStream stylesheet = getResource(name);

      //if it's null, then just don't copy the stylesheet
      if (stylesheet != null)
      {
         BufferedReader reader = null;
         FileWriter writer = null;
         try
         {
            // Both the reader and the FileWriter use the platform default charset, so the text
            // passes through unchanged only when that charset can decode the resource.
            reader = new BufferedReader(new InputStreamReader(stylesheet));
            File stylesheetCopy = new File(directory, name);
            writer = new FileWriter(stylesheetCopy);

            //1k buffer
            char[] buffer = new char[1024];
            // The copy reads up to 1024 chars at a time until read returns -1 at end of stream.
            int len = reader.read(buffer, 0, 1024);
            while (len > -1)
            {
               writer.write(buffer, 0, len);
               len = reader.read(buffer, 0, buffer.length);
            }

         }
         finally
         {
            // The writer is closed before the reader, in finally, so both are closed even when the
            // copy fails part way.
            if (writer != null)
               writer.close();

            if (reader != null)
               reader.close();
         }
      }
   }

   private String stripSpaces(String string)
   {
      // replaceAll treats SPACE as a regular expression; a single space matches only literal
      // spaces, so the result is the same as calling replace.
      return string.replaceAll(SPACE, EMPTY_STRING);
   }

   private InputStream getResource(String fileName)
   {
      InputStream resource = HTMLReportDisplayer.class.getResourceAsStream(fileName);
      return resource;
   }

   @Override
	public void dispose()
   {
   }

   @Override
	public void print() throws GCAndMemoryVisualizerException
   {
   }
}
