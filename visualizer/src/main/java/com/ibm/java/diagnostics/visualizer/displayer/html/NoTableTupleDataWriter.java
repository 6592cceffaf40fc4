/*
 * Tuple writer for the NONE table type: it writes the data heading and then a chart image for the
 * ID, and no table. The column-heading and row hooks inherited from TupleDataWriter are overridden
 * to do nothing, so no table markup is produced for this kind of tuple data.
 */
package com.ibm.java.diagnostics.visualizer.displayer.html;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.DataSet;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.ids.ID;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

public class NoTableTupleDataWriter extends TupleDataWriter
{

   /**
    * Passes the output properties and directory up to TupleDataWriter, which createImage then
    * uses.
    */
   protected NoTableTupleDataWriter(DataSet dataSet, OutputProperties outputProperties, AggregateData representativeData, BufferedWriter buffer,
            ID id, File directory)
   {
      super(dataSet, outputProperties, representativeData, buffer, id, directory);
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.ibm.java.diagnostics.visualizer.displayer.html.DataWriter#writeData()
    */
   @Override
	public void writeData() throws IOException
   {
      // Only the heading and the image are written; no table is opened.
      addDataHeading();
      // Draws the chart for this ID from the full data set using the output properties.
      createImage(dataSet, outputProperties, id);
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.ibm.java.diagnostics.visualizer.displayer.html.TupleDataWriter#writeColumnHeadings()
    */
   @Override
	protected void writeColumnHeadings() throws IOException
   {
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.ibm.java.diagnostics.visualizer.displayer.html.TupleDataWriter#addRow(com.ibm.java.diagnostics.visualizer.data.TupleData)
    */
   @Override
	protected void addRow(TupleData data) throws IOException
   {
   }

}
