/*
 * Writes one structured data ID as an HTML table: one row per column name, sorted, with the name
 * first and then one cell per variant. A header row of variant labels appears only when there are
 * two or more variants. A Double value is written through NumberFormatter, a Map becomes nested
 * tables, any other value is written with toString, and a missing value becomes "N/A". Nested maps
 * are written recursively, with plain entries first and map entries after them.
 */
package com.ibm.java.diagnostics.visualizer.displayer.html;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.DataSet;
import com.ibm.java.diagnostics.visualizer.data.StructuredData;
import com.ibm.java.diagnostics.visualizer.data.Variant;
import com.ibm.java.diagnostics.visualizer.data.ids.ID;
import com.ibm.java.diagnostics.visualizer.impl.axes.NumberFormatter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

public class StructuredDataWriter extends DataWriter
{

   public StructuredDataWriter(DataSet dataSet, AggregateData representativeData, BufferedWriter buffer, ID id)
   {
      super(dataSet, id, representativeData, buffer);
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.ibm.java.diagnostics.visualizer.displayer.html.DataWriter#writeData()
    */
   @Override
	public void writeData() throws IOException
   {
      usingTable = true;

      addDataHeading();

      openTable();

      // The row keys come from the representative data, sorted by the TreeSet with duplicates
      // dropped; a key that appears only in a variant gets no row.
      TreeSet<String> data = new TreeSet<String>(this.representativeData.getStructuredData(this.id).getColumnNames());
      Iterator<String> labels = data.iterator();
      writeColumnHeadings(this.representativeData.getLabel());
      while (labels.hasNext())
      {
         String key = labels.next();
         openRow();

         // Flipped once per key, so oddRow alternates from one row to the next.
         oddRow = !oddRow;

         this.buffer.write(NEWLINE);
         // The first cell of each row is the key; the variant cells follow in the same order as
         // the header.
         addTableCell(key);
         Variant[] variants = this.dataSet.getVariants();
         for (int i = 0; i < variants.length; i++)
         {
            StructuredData structuredData = variants[i].getStructuredData(this.id);

            // A variant with no structured data for this ID still gets a cell, filled with "N/A",
            // so the columns stay aligned.
            addRow(key, structuredData);
         }
         closeRow();
      }
      closeTable();
   }

   protected void writeColumnHeadings(String label) throws IOException
   {
      this.buffer.write(NEWLINE);
      // With a single variant no header row is written, so the table starts straight at the data
      // rows.
      if (this.dataSet.getVariants().length > 1)
      {
         openRow();
         addTableHeader(VARIANT, 1);
         Variant[] variants = this.dataSet.getVariants();
         for (int i = 0; i < variants.length; i++)
         {
            Variant variant = variants[i];

            addHorizontalTableHeader(variant.getLabel(), 1);
         }
         closeRow();
      }
   }

   protected void addRow(String key, StructuredData data) throws IOException
   {
      if (data != null)
      {
         // The key is looked up in this variant's contents; a key the variant lacks gives a null
         // value and an "N/A" cell.
         Object value = data.getContents().get(key);

         if (value != null)
         {
            if (value instanceof Double)
            {
               // A Double is shown in NumberFormatter's pretty form, not with Double.toString.
               addTableCell(NumberFormatter.prettyString((Double) value));
            }
            else if (value instanceof Map)
            {
               Map map = (Map) value;

               writeNestedMaps(map);
            }
            else
            {
               // In theory, this should handle the actual strings that we get.
               addTableCell(value.toString());
            }
         }
         else
         {
            addTableCell("N/A");
         }
      }
      else
      {
         addTableCell("N/A");
      }
   }

   /**
    * Writes two tables: the first holds a header and a cell for each non-map entry, and the second
    * holds a header for each map entry followed by that map written the same way, recursively.
    */
   private void writeNestedMaps(Map map) throws IOException
   {
      // first the plain entries, then the nested maps
      openTable();
      Iterator<Map.Entry<Object, Object>> entries = map.entrySet().iterator();
      while (entries.hasNext())
      {
         Map.Entry<Object, Object> entry = entries.next();
         Object name = entry.getKey();
         Object value = entry.getValue();

         // Map values are left for the second pass.
         if (value instanceof Map)
            continue;

         addTableHeader(name.toString(), 1);
         addTableCell(value.toString());
      }
      closeTable();

      openTable();
      entries = map.entrySet().iterator();
      while (entries.hasNext())
      {
         Map.Entry<Object, Object> entry = entries.next();
         Object name = entry.getKey();
         Object value = entry.getValue();

         if (value instanceof Map)
         {
            // The header spans two columns per entry of the nested map, one for its header and one
            // for its cell; for example, a map of 3 entries gives a span of 6.
            addHorizontalTableHeader(name.toString(), ((Map) value).size() * 2);
            Map newMap = (Map) value;

            writeNestedMaps(newMap);
         }
         else
         {
            continue;
         }
      }
      closeTable();
   }

}
