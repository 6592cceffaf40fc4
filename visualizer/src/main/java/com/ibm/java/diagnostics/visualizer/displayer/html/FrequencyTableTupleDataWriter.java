/*
 * Builds, for one tuple data ID, an HTML table of how often each formatted y value occurs in each
 * variant. The constructor counts each non-empty variant tuple once and stores a sorted
 * value-to-count map per tuple. It also merges every seen value into valueNames, which fixes the
 * column set and order for both headings and rows. writeData writes the heading, then the table
 * only when the show-tuple-stats preference is on, with one striped row per variant, and always
 * finishes with createImage. Value columns hold the counts, with 0 where a variant never showed
 * that value.
 */
package com.ibm.java.diagnostics.visualizer.displayer.html;

import com.ibm.java.diagnostics.visualizer.coredisplayers.util.Messages;
import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.DataSet;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.Variant;
import com.ibm.java.diagnostics.visualizer.data.ids.ID;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Displays the frequency of each value in a tuple data.
 * 
 *
 */

public class FrequencyTableTupleDataWriter extends TupleDataWriter {

	private static final String TOTAL_INSTANCES = Messages
			.getString("FrequencyTableTupleDataWriter.total.instances");


	// out of memory gc
	static final String OOM_GARBAGE_COLLECT = "OOM GC"; //$NON-NLS-1$
	// out of memory gc
	static final String OOM_GARBAGE_COLLECT_LABEL = Messages
			.getString("FrequencyTableTupleDataWriter.oom.synch.gc"); //$NON-NLS-1$
	// forced synchronous gc
	static final String FORCED_SYNCHGC_LABEL = Messages
			.getString("FrequencyTableTupleDataWriter.forced.synch.gc"); //$NON-NLS-1$

	/**
	 * Counts per tuple, filled once in the constructor and read by addRow; null or empty tuples
	 * get no entry.
	 */
	private Map<TupleData, Map<String, Integer>> tupleStats = new HashMap<TupleData, Map<String, Integer>>();

	/**
	 * The TreeSet keeps value names in string order, so 10 sorts before 9. Headings and cells
	 * iterate it in the same order, which keeps them aligned.
	 */
	private Set<String> valueNames = new TreeSet<String>();

	/**
	 * Y units used as the corner heading; stays null when every variant's tuple is null or empty.
	 */
	private String units = null;

	/**
	 * Constructor.
	 * 
	 * @param ds
	 * @param props
	 * @param agd
	 * @param output
	 * @param id
	 * @param reportDirectory
	 */
	protected FrequencyTableTupleDataWriter(DataSet ds, OutputProperties props,
			AggregateData agd, BufferedWriter output, ID id,
			File reportDirectory) {
		super(ds, props, agd, output, id, reportDirectory);

		/* gather the stats */
		for (Variant v : ds.getVariants()) {
			TupleData data = v.getTupleData(id);
			if (data != null && !data.isEmpty()) {
				// Each pass overwrites units, so with several variants the last non-empty one
				// wins.
				units = outputProperties.getYUnits(data);
				Map<String, Integer> stats = getValueTable(data);
				valueNames.addAll(stats.keySet());
				tupleStats.put(data, stats);
			}
		}

	}

	/**
	 * Count how often each formatted value occurs in the tuple data.
	 * 
	 * @param data
	 * @return map from formatted value to number of occurrences
	 */
	private Map<String, Integer> getValueTable(TupleData data) {

		DataPoint[] points = data.getDataPoints();

		Map<String, Integer> table = new TreeMap<String, Integer>();

		/* count values in a sorted map */
		String yUnits = outputProperties.getYUnits(data);

		for (DataPoint dp : points) {
			String value = dp.formatY(yUnits);
			// Values are counted after formatting, so points that format to the same text share a
			// bucket; for example, y values formatting to 5, 5 and 7 give {5=2, 7=1}.
			if (table.get(value) == null) {
				table.put(value, 1);
			} else {
				table.put(value, table.get(value) + 1);
			}
		}

		return table;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.java.diagnostics.visualizer.displayer.html.DataWriter#
	 * writeData()
	 */
	@Override
	public void writeData() throws IOException {
		boolean showTupleStats = 
				preferencesHelper.getShowTupleStats();

		// Set before any row helper runs, so openRow and closeRow emit their tags.
		usingTable = true;

		addDataHeading();

		if (showTupleStats) { /* show the stats */
			openTable();

			if (usingTable) {
				writeColumnHeadings();
			}

			Variant[] variants = dataSet.getVariants();
			for (int i = 0; i < variants.length; i++) {
				openRow();

				if (i == 0) {
					// Written only in the first row, with a rowspan equal to the variant count, so
					// one header cell runs down the whole left column beneath the units heading.
					addTableHeader(TOTAL_INSTANCES, dataSet.getVariants().length);
				}

				Variant variant = variants[i];

				if (dataSet.getVariants().length > 1) {
					addTableHeader(variant.getLabel(), 1);
				}

				TupleData data = variant.getTupleData(id);

				addRow(data);
				closeRow();
				// Alternates striping per variant row; writeColumnHeadings reset the flag so the
				// first row is not odd.
				oddRow = !oddRow;
			}
			closeTable();
		}
		// The image is created even when the stats table is skipped.
		createImage(dataSet, outputProperties, id);
	}

	@Override
	protected void writeColumnHeadings() throws IOException {
		buffer.write(NEWLINE);
		openRow();
		// This corner cell sits above the rowspanned total-instances cell in the data rows.
		addTableHeader(units, 1);

		if (dataSet.getVariants().length > 1) {
			addTableHeader(VARIANT, 1);
		}

		for (String val : valueNames) {
			// The raw value synchgc (exact case) and OOM GC (any case) are shown with localized
			// labels; every other value is used as its own heading.
			if (val.equals("synchgc")) { //$NON-NLS-1$
			//	 get the nls'ed forced synch gc label
				addTableHeader(FORCED_SYNCHGC_LABEL, 1);
			} else if (val.equalsIgnoreCase(OOM_GARBAGE_COLLECT)) {
				addTableHeader(OOM_GARBAGE_COLLECT_LABEL, 1);
			} else {
				addTableHeader(val, 1);
			}
		}
		closeRow();
		oddRow = false;
	}

	@Override
	protected void addRow(TupleData data) throws IOException {

		if (data != null) {

			buffer.write(NEWLINE);

			// Looked up by the same TupleData object the constructor stored; empty tuples were
			// never stored, hence the null check below.
			Map<String, Integer> valuesToNames = tupleStats.get(data);

			for (String val : valueNames) {
				// empty tuples have no stats
				Integer count = valuesToNames != null ? valuesToNames.get(val) : null;
				String value;
				// substitute 0 for missing counts
				if (count != null) {
					value = count.toString();
				} else {
					value = Integer.toString(0);
				}
				addTableCell(value);
			}

			buffer.write(NEWLINE);
		} else {
			buffer.write(NEWLINE);
			// A missing tuple gets one blank cell per value column, so the row keeps the table's
			// width.
			for (String val : valueNames) {
				addTableCell(NBSP);
			}
			buffer.write(NEWLINE);
		}

	}
}
