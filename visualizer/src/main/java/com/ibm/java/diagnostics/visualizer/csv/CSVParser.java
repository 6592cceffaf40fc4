/*
 * Reads a comma-separated source whose first record holds column labels and second holds units,
 * and turns each later record into chart data: one column (the first, or the second when the first
 * is labelled UID with no unit) gives x values and every later column becomes a tuple series.
 * parse drives the work: parseCSV splits one logical record at a time, the add*Converters helpers
 * give each axis extra display units, and each row's fields go through parseField, which resolves
 * columns given as a percentage of another column. Rows shorter than the header build named
 * key/value sections instead of points. After the last row, time converters are attached where
 * dates were parsed and each y axis gets a PercentConvert relative to the series with the largest
 * value.
 */
package com.ibm.java.diagnostics.visualizer.csv;

import com.ibm.java.diagnostics.visualizer.data.DataLevel;
import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.data.StructuredDataBuilder;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.TupleDataBuilder;
import com.ibm.java.diagnostics.visualizer.data.UnstructuredData;
import com.ibm.java.diagnostics.visualizer.data.UnstructuredDataBuilder;
import com.ibm.java.diagnostics.visualizer.data.axes.AxisPair;
import com.ibm.java.diagnostics.visualizer.data.axes.DataAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.UnitConverter;
import com.ibm.java.diagnostics.visualizer.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.visualizer.data.axes.XAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.XDataAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.YAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.YDataAxis;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerParsedDataCorruptedException;
import com.ibm.java.diagnostics.visualizer.factory.DataFactory;
import com.ibm.java.diagnostics.visualizer.factory.SourceDataFactory;
import com.ibm.java.diagnostics.visualizer.impl.axes.NonLinearConverter;
import com.ibm.java.diagnostics.visualizer.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.MinutesUnitConverter;
import com.ibm.java.diagnostics.visualizer.parsers.Parser;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * isParseableSource decides whether a source looks like CSV and parse builds its SourceData; the
 * nested converters are attached to axes so values can be shown in other units.
 */
public class CSVParser implements Parser {
	private static final String CATEGORY = "CSV"; //$NON-NLS-1$

	/**
	 * Shows values that are milliseconds since the epoch, as produced when parse or parseUnitField
	 * read a date, as date text in the given SimpleDateFormat pattern; convert is the identity, so
	 * the stored value never changes.
	 */
	static class DateConvert implements UnitConverter {
		String format;
		DateFormat df;
		String from;
		public DateConvert(String from, String format) {
			this.format = format;
			this.from = from;
			// The SimpleDateFormat constructor throws IllegalArgumentException on a bad pattern;
			// addTimeConverters only passes unit text that already built a SimpleDateFormat in
			// parse, or fixed patterns.
			this.df = new SimpleDateFormat(format);
			
		}
		
		public double convert(double number) {
			return number;
		}

		public String format(double number) {
			// The cast to long drops any fraction of a millisecond.
			return this.df.format(new Date((long)this.convert(number)));
		}

		public String formatUnconverted(double number) {
			return this.df.format(new Date((long)number));
		}

		/**
		 * A new definition is built on each call; its MyUnitConverterDefinition type lets parse
		 * get this converter back from a definition an axis returns.
		 */
		public MyUnitConverterDefinition getDefinition() {
			final UnitConverter conv=this;
			return new MyUnitConverterDefinition() {
				public String getBaseUnitName() {
					return from;
				}

				public String getLabel() {
					return null;
				}

				public String getUnitName() {
					return DateConvert.this.format;
				}

				public boolean supportsNormalisation() {
					return false;
				}

				public UnitConverter getUnitConverter() {
					return conv;
				}};
		}

		public boolean isNormalisation() {
			return false;
		}

		/**
		 * Text that does not match the pattern yields 0, the epoch, rather than an error.
		 */
		public double parseUnconverted(String number) {
			try {
				return this.df.parse(number).getTime();
			} catch (ParseException e) {
				return 0;
			}
		}

		public void setNormalisation(boolean doNormalisation) {
			
		}

		public void setOffset(double offset) {
			
		}

		public String formatUnconverted(double number, int fractionDigits) {
			return formatUnconverted(number);
		}

		public String formatWithUnits(double number) {
			return format(number);
		}

		public String formatUnconvertedWithUnits(double number) {
			return formatUnconverted(number);
		}
		
	}
	/**
	 * Linear converter computing number*mult+add, e.g. mult 1.8 and add 32 turn 100 into 212; the
	 * byte, SI, time and temperature helpers all build on it.
	 */
	static class MultiplyConvert implements UnitConverter {
		double mult;
		double add;
		String from,to;
		public MultiplyConvert(String from, String to, double mult, double add) {
			this.mult =mult;
			this.add=add;
			this.from = from;
			this.to = to;
		}
		
		public double convert(double number) {
			return number*mult+add;
		}

		public String format(double number) {
			return this.formatUnconverted(this.convert(number));
		}

		public String formatUnconverted(double number) {
			// Uses Java's default double text, so 0.5 shows as 0.5 and 1e7 as 1.0E7.
			return number+""; //$NON-NLS-1$
		}

		public MyUnitConverterDefinition getDefinition() {
			final UnitConverter conv=this;
			return new MyUnitConverterDefinition() {
				public String getBaseUnitName() {
					return from;
				}

				public String getLabel() {
					return null;
				}

				public String getUnitName() {
					return to;
				}

				public boolean supportsNormalisation() {
					return false;
				}

				public UnitConverter getUnitConverter() {
					return conv;
				}};
		}

		public boolean isNormalisation() {
			return false;
		}

		/**
		 * Text that is not a number yields 0.
		 */
		public double parseUnconverted(String number) {
			try {
				return Double.parseDouble(number);
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		public void setNormalisation(boolean doNormalisation) {
			
		}

		public void setOffset(double offset) {
			
		}

		public String formatUnconverted(double number, int fractionDigits) {
			return this.formatUnconverted(number);
		}

		public String formatWithUnits(double number) {
			// Joins the converted value and the target unit with a space, e.g. 2048 with mult
			// 1/1024 and target KB gives 2.0 KB.
			return MessageFormat.format("{0} {1}", format(number), this.getDefinition().getUnitName());
		}

		public String formatUnconvertedWithUnits(double number) {
			return MessageFormat.format("{0} {1}", formatUnconverted(number), this.getDefinition().getUnitName());
		}
	}
	/**
	 * Adds access to the converter behind a definition. DateConvert, MultiplyConvert and
	 * PercentConvert return this type; the minutes converter in addTimeConverters does not, so for
	 * it parse passes no converter into PercentConvert.
	 */
	static interface MyUnitConverterDefinition extends UnitConverterDefinition {
		UnitConverter getUnitConverter();
	}
	/**
	 * Works per data point rather than per number: a point is shown as a fraction of the point
	 * with the same sequence UID in the tuple comp.
	 */
	static class PercentConvert implements UnitConverter, NonLinearConverter {
		String from,to;
		DecimalFormat df;
		TupleData comp;
		UnitConverter conv;
		public PercentConvert(String from, String baseUnit, String to, TupleData comp, UnitConverter conv) {
			
			this.from = from;
			this.to = to;
			this.comp = comp;
			this.conv = conv;
			// The % pattern multiplies by 100 when formatting and divides by 100 when parsing, so
			// 0.256 shows as 25.6% (at most one decimal digit) and 25% parses to 0.25.
			this.df = new DecimalFormat("#0.#%"); //$NON-NLS-1$
		}
		
		public double convert(double number) {
			return 0;
		}

		public String format(double number) {
			return null;
		}
		/**
		 * Example: a point with raw y 50 against a comp point of 200 gives 0.25, shown as 25%.
		 * When conv is set, the comp value is first moved into the unit chosen for the axis.
		 */
		public double convert(DataPoint dataPoint) {
			DataPoint compPoint = comp.getDataPoint(dataPoint.getSequenceUID());
			// No matching point in comp gives NaN rather than an exception.
			if (compPoint == null) {
				return Double.NaN;
			}
			double compVal = compPoint.getRawY();
			double compVal2 = conv!=null?conv.convert(compVal):compVal;
			return dataPoint.getRawY()/compVal2;
		}
		public String format(DataPoint dataPoint) {
			return this.formatUnconverted(this.convert(dataPoint));
		}

		public String formatUnconverted(double number) {
			return this.df.format(number);
		}

		public MyUnitConverterDefinition getDefinition() {
			final UnitConverter conv=this;
			return new MyUnitConverterDefinition() {
				public String getBaseUnitName() {
					return from;
				}

				public String getLabel() {
					return null;
				}

				public String getUnitName() {
					return to;
				}

				public boolean supportsNormalisation() {
					return false;
				}

				public UnitConverter getUnitConverter() {
					return conv;
				}};
		}

		public boolean isNormalisation() {
			return false;
		}

		public double parseUnconverted(String number) {
			try {
				return this.df.parse(number).doubleValue();
			} catch (ParseException e) {
				return 0;
			}
		}

		public void setNormalisation(boolean doNormalisation) {
			
		}

		public void setOffset(double offset) {
			
		}

		public String formatUnconverted(double number, int fractionDigits) {
			return this.formatUnconverted(number);
		}

		public String formatWithUnits(double number) {
			return MessageFormat.format("{0} {1}", format(number), this.getDefinition().getUnitName());
		}

		public String formatUnconvertedWithUnits(double number) {
			return MessageFormat.format("{0} {1}", formatUnconverted(number), this.getDefinition().getUnitName());
		}

		public String formatWithUnits(DataPoint dataPoint) {
			return MessageFormat.format("{0} {1}", this.format(dataPoint), this.getDefinition().getUnitName());
		}
	}
	/**
	 * Every axis, tuple and section this parser creates comes from the factory for the CSV
	 * category.
	 */
	private final static DataFactory FACTORY=DataFactory.getFactory(CATEGORY);

	/**
	 * Prefix marking a temperature difference; for such units addTemperatureConverters drops the
	 * offsets and keeps only the factor.
	 */
	private static final String DELTA = "\u0394";

	/**
	 * Both tests must pass: the name contains .csv in any case and at any position, so run.CSV.txt
	 * also qualifies, and a comma appears near the start of the content.
	 */
	public boolean isParseableSource(Source source)
			throws GCAndMemoryVisualizerException {
		if (!source.getName().toLowerCase().contains(".csv")) { //$NON-NLS-1$
			return false;
		}  
		if (!source.containsWithinReasonableDistanceOfStart(",")) { //$NON-NLS-1$
			return false;
		}
		return true;
	}
	/**
	 * Two rows of prefixes, spelled out in row 0 and as symbols in row 1; index k in either row
	 * pairs with SIMULTIPLIERS[k]. The empty prefix comes last, so prefixed matches are tried
	 * first, and it stands for the bare unit with factor 1.
	 */
	private final static String[][] SIPREFIXES ={{"pico","nano","micro","milli","kilo","mega","giga","tera",""},
												{"p","n","\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00b5","m","k","M","G","T",""}};
	/**
	 * Parses the code as hexadecimal and returns the one-char string with that value; the char
	 * cast keeps only the low 16 bits.
	 */
	private static String getUnicodeString(String code) {
		return ((char)Integer.parseInt(code,16))+"";
	}
	/**
	 * Scale factor for each prefix index, e.g. index 3 is 1e-3 and the last, the empty prefix, is
	 * 1.
	 */
	private final static double[] SIMULTIPLIERS={1e-12,1e-9,1e-6,1e-3,1e3,1e6,1e9,1e12,1};
	/**
	 * Unit names for each row of SIPREFIXES: spelled-out units are matched only after spelled-out
	 * prefixes and symbols only after symbols.
	 */
	private final static String[][] SIUNITS={{"gram","metre","second","sec","ampere","amp","kelvin","mole","candela","newton","watt","joule","pascal","hertz","celcius","degree celcius","lumen","lux","volt","siemens","henry","farad","ohm","tesla","weber","coulomb","becquerel","gray","sievert","katal","litre"},
											{"g","m","s","A","K","mol","cd","N","W","J","Pa","Hz","\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00b0C","lm","lx","V","S","H","F",getUnicodeString("03A9"),"T","Wb","C","Bq","Gy","Sv","kat","l"}};

	/**
	 * True when yunits starts with a prefix followed by a unit from the same row; characters after
	 * the unit are not checked. Example: ms matches milli then s, while a bare m fails the milli
	 * try because nothing follows it and then matches with the empty prefix.
	 */
	boolean siunits(String yunits) {
		for(int table=0;table<SIPREFIXES.length;table++){
			for(int prefixIndex=0;prefixIndex<SIPREFIXES[table].length;prefixIndex++){
				String siprefix=SIPREFIXES[table][prefixIndex];
				if(!yunits.startsWith(siprefix)){
					continue;
				}
				for(int unitIndex=0;unitIndex<SIUNITS[table].length;unitIndex++){
					String siunit=SIUNITS[table][unitIndex];
					if(!yunits.startsWith(siunit,siprefix.length())){
						continue;
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A field is quoted only when it holds a comma, newline or double quote, and each inner quote
	 * is doubled, so a"b becomes "a""b".
	 */
	public String escapeField (String field) {
		if ( field.indexOf(",") >= 0 ||  //$NON-NLS-1$
				field.indexOf("\n") >= 0 ||  //$NON-NLS-1$
				field.indexOf("\"") >= 0 ){  //$NON-NLS-1$
			return "\""+field.replaceAll("\"", "\"\"")+"\"";  //$NON-NLS-1$//$NON-NLS-2$
		} else {
			return field;
		}
	}

	/**
	 * Reads one logical record with a state machine: START at a field's first char, PLAIN inside
	 * an unquoted field, DQUOTE inside a quoted one and DQUOTE2 just after a quote within it.
	 * Example: a,"b,""c""",d gives a, then b,"c", then d. Returns null only at end of input; an
	 * empty line gives one empty field.
	 */
	public String[] parseCSV (BufferedReader r) throws IOException {
		final int START = -1;
		final int PLAIN = 0;
		final int DQUOTE = 1;
		final int DQUOTE2 = 2;
		int state = START;
		ArrayList<String> al = new ArrayList<String>();
		// prev collects the current field; a new buffer is started after each comma.
		StringBuffer prev = new StringBuffer();
		String s = r.readLine();
		if (s == null) {
			return null;
		}
		for (int i = 0; s!=null && i < s.length(); i++) {
			switch (state) {
			case START:
				char c = s.charAt(i);
				// Only a quote as a field's first char opens a quoted field; a quote later in a
				// plain field is kept as text.
				if (c == '\"') {
					state = DQUOTE;
				} else {
					state = PLAIN;
					// A comma at a field's start ends an empty field, so ,, yields three empty
					// strings.
					if (c == ',') {
						al.add(prev.toString());
						prev = new StringBuffer();
						state = START;
						break;
					}
					prev.append(c);				}
				break;
			case PLAIN:
				c = s.charAt(i);
				if (c == ',') {
					al.add(prev.toString());
					prev = new StringBuffer();
					state = START;
					break;
				}
				prev.append(c);
				break;
			case DQUOTE:
				c = s.charAt(i);
				if (c == '\"') {
					state = DQUOTE2;
				} else {
					prev.append(c);
					// a quoted field continues on the next line
					if (i+1 == s.length()) {
						prev.append('\n');
						// Reading on here lets one record span several physical lines, which is
						// why parse's counter counts records rather than lines. If input ends
						// inside the quotes, s becomes null, the loop stops and the text so far
						// becomes the last field.
						s = r.readLine();
						// Set to -1 so the loop's i++ restarts at the new line's first char.
						i = -1;
					}
				}
				break;
			case DQUOTE2:
				c = s.charAt(i);
				if (c == '\"') {
					prev.append(c);
					state = DQUOTE;
				} else {
					// After a closing quote, a comma ends the field; any other char is kept and
					// the rest is read as plain text, so "ab"c gives abc.
					if (c == ',') {
						al.add(prev.toString());
						prev = new StringBuffer();
						state = START;
					} else {
						prev.append(c);
						state = PLAIN;
					}
				}
				break;
			}
		}
		// The last field has no trailing comma, so it is added here; every non-null result
		// therefore has at least one element.
		al.add(prev.toString());
		return al.toArray(new String[al.size()]);
	}

	public SourceData parse (Source source, OutputProperties properties)
	throws GCAndMemoryVisualizerException {

		// Counts records read, including both header records; it is reported as the position when
		// an IOException is wrapped.
		int line = 0;

		String variantIdentifier = source.getVariantIdentifier();
		SourceData sourceData = SourceDataFactory.getFactory().createSourceData(variantIdentifier);

		BufferedReader br = source.getSafeBufferedStreamReader();
		UnstructuredDataBuilder builder = FACTORY.createUnstructuredData("unstruct", "unstruct");
		StructuredDataBuilder sd = null;
		try {
			// Record one holds the labels and record two the units; their positions line up with
			// the fields of every data record.
			String[] labs = parseCSV(br);
			line++;
			String[] units = parseCSV(br);
			line++;
			// Labels are padded to the unit count, e.g. 2 labels and 4 units add Label 2 and Label
			// 3; labels beyond the unit count are ignored because later loops stop at
			// units.length.
			if (labs.length < units.length) {
				String[] labs2 = new String[units.length];
				for (int i = 0;  i< labs.length; i++) {
					labs2[i] = labs[i];
				}
				for (int i = labs.length; i < units.length; i++) {
					labs2[i] = "Label " +i; //$NON-NLS-1$
				}
				labs = labs2;
			}

			// percentOfColumn[i] is the column that column i is a percentage of; 0 means none, and
			// bases are searched from xcol+1 on, so a real base is never 0.
			int[] percentOfColumn = new int[units.length];
			int xcol = 0;
			// A first column labelled UID with an empty unit is skipped and column 1 becomes x;
			// otherwise column 0 is x.
			if (labs[0].equals("UID") && units[0].equals("")) { //$NON-NLS-1$ //$NON-NLS-2$
				xcol = 1;
			}
			// df[i] parses dates when column i's unit text is a valid SimpleDateFormat pattern; it
			// is tried only after a value fails to parse as a number, and usedDF[i] turns true
			// once a value in that column parses as a date.
			DateFormat[] df = new DateFormat[units.length];
			boolean[] usedDF = new boolean[units.length];

			String xunits=units[xcol];
			// Runs once, for the x column only; y columns get their date parsers in the axis loop
			// below.
			for (int i = xcol; i < xcol + 1; i++) {
				try {
					df[i] = new SimpleDateFormat(units[i]);
				} catch (java.lang.IllegalArgumentException bogusFormat) {/*ignore*/}
			}
			XAxis xaxis = FACTORY.createXAxis(labs[xcol], labs[xcol], xunits);
			
			XDataAxis xAxis = xaxis.createDataAxis(source, true, properties);
			// The x axis gets the same temperature, byte and SI prefix converters as the y axes.
			addTemperatureConverters(xunits,xAxis);
			addByteConverters(xunits,xAxis);
			// When the byte converters have registered a bytes definition, as they do for KB, MB
			// and GB, SI prefix converters are skipped, so a leading M is not also read as mega.
			if(xAxis.getConverterDefinition("bytes")==null){
				addSIConverters(xunits,xAxis);
			}
			// A unit of the form %Label makes column i a percentage of the column with that label;
			// if several labels match, the last one wins, and an unmatched label leaves 0.
			for (int i = xcol+1; i < units.length;i++) {
				String yunits=units[i];
				if (yunits.startsWith("%")) { //$NON-NLS-1$
					String percentOf = yunits.substring(1);
					for (int j = xcol+1; j < labs.length;j++) {
						if (percentOf.equals(labs[j])) {
							percentOfColumn[i] = j;
						}
					}
				}
			}
			// Each percentage column takes the unit of the column at the end of its chain, e.g.
			// labels Heap and Used with units MB and %Heap give Used the unit MB. The chain is
			// followed at most units.length steps, so a cycle ends with that unit left as written.
			for(int i=xcol+1;i<units.length;i++){
				int fc=i;
				for(int j=0;j<units.length;j++){
					if(percentOfColumn[fc]==0){
						units[i]=units[fc];
						break;
					}
					fc=percentOfColumn[fc];
				}
			}
			AxisPair[] pairs = new AxisPair[units.length];
			for(int i=xcol+1;i<units.length;i++){
				String yunits = units[i];
				try {
					df[i] = new SimpleDateFormat(yunits);
				} catch (java.lang.IllegalArgumentException bogusFormat) {/*ignore*/}
				boolean found = false;
				// Columns with identical unit text share one AxisPair, so a percentage column
				// lands on the same y axis as its base.
				for(int j=xcol+1;j<i;j++){
					if(units[j].equals(yunits)){
						pairs[i]=pairs[j];
						found=true;
						break;
					}
				}
				if(!found){
					String label = i < labs.length ? labs[i] : "";
					YAxis yaxis = FACTORY.createYAxis(label,label,yunits);
					YDataAxis yAxis = yaxis.createDataAxis(properties);

					addTemperatureConverters(yunits,yAxis);
					addByteConverters(yunits, yAxis);
					if(yAxis.getConverterDefinition("bytes")==null){
						addSIConverters(yunits, yAxis);
					}

					AxisPair axisPair = FACTORY.createAxisPair(xAxis, yAxis);
					pairs[i] = axisPair;
				}
			}
			// biggest[i] holds the largest value seen in column i; it starts at 0, so a column of
			// negative values stays at 0.
			double[] biggest = new double[units.length];

			TupleData[] tupleData = new TupleData[units.length];
			// One tuple per y column, each on its column's axis pair; column 0 gets none when it
			// is the UID column.
			for (int i = xcol +1; i < pairs.length; i++) {
				
				String label = i < labs.length ? labs[i] : "";
			
				TupleDataBuilder tuple = FACTORY.createTupleData(label,label,pairs[i]);

				tuple.setTupleMetaData(new TupleMetaData(TupleMetaData.TableType.NONE,null));

				tupleData[i] = tuple;
			}
			String[] vals;
			// id counts every record after the headers, section rows included, and becomes x when
			// the x field is neither a number nor a date; the fifth such record gets x 5.
			int id = 0;

			while ((vals = this.parseCSV(br)) != null) {
				line++;

				id++;
				// Rows with fewer fields than columns are not points: a single field starts a new
				// section named by it after storing the previous one, two fields add a key/value
				// pair to the current section or are dropped if none has started, and any other
				// short row is skipped.
				if (vals.length < pairs.length) {
					if (vals.length == 1) {
						if (sd != null) {
							sourceData.addData(sd,DataLevel.VARIANT);
						}
						sd =  FACTORY.createStructuredData(vals[0],vals[0]);
						continue;
					}
					if (vals.length == 2 && sd != null) {
						sd.getContents().put(vals[0],vals[1]);
						continue;
					}
					continue;
				}
				// x is tried as a number, then as a date in the x pattern (epoch milliseconds),
				// and falls back to id.
				double v1;
				try {
					v1 = Double.parseDouble(vals[xcol]);
				} catch (NumberFormatException nfe) {
					if (df[xcol] != null) {
						try {
							v1 = df[xcol].parse(vals[xcol]).getTime();
							usedDF[xcol] = true;
						} catch (ParseException e) {
							v1 = id;
						}
					} else {
						v1 = id;
					}
				}
				// The row's x is set on the axis before any of its fields are added, and
				// addDataPoint is given no x of its own.
				xAxis.setX(v1);
				biggest[xcol] = Math.max(biggest[xcol],v1);
				// Fresh for every row, so percentage lookups in parseField see only this row's
				// values.
				boolean[] parsed=new boolean[units.length]; 
				boolean[] parsing=new boolean[units.length];
				// Fields beyond the unit count are ignored.
				for(int i=xcol+1;i<vals.length && i<units.length;i++){
					parseField(vals, i, tupleData, percentOfColumn, df, usedDF, biggest, parsing, parsed);
				}
			}
			// Tuples join the result, and time converters are added, only after the last row,
			// since usedDF is complete only then.
			for (int i = xcol + 1; i < tupleData.length; i++) {
				sourceData.addData(tupleData[i], DataLevel.VARIANT);
			}
			if (df[xcol] != null && usedDF[xcol]) {
				this.addTimeConverters(xAxis,xunits);
			}
			for(int i=xcol+1;i<tupleData.length;i++){
				if (df[i] != null && usedDF[i]) {
					YDataAxis yAxis = tupleData[i].getYAxis();
					String yunits = units[i];
					this.addTimeConverters(yAxis,yunits);
				}
			}
			// For each y tuple j, takes the unit chosen for its axis in properties and, among
			// tuples whose axis is already in that unit or can convert to it, picks the one whose
			// largest value in that unit is biggest. Axis j then gets a PercentConvert labelled %
			// plus that tuple's label. A tuple wins only with a converted maximum above 0; if none
			// does, j gets no percentage converter.
			for (int j = xcol + 1; j < tupleData.length; j++) {
				YDataAxis yAxis2 = tupleData[j].getYAxis();
				String yunits = properties.getUnits(yAxis2.getAxis());
				YDataAxis bigYAxis = null;
				double bigY = 0;
				int bigI=0;
				for (int i = xcol + 1; i < tupleData.length; i++) {
					YDataAxis yAxis = tupleData[i].getYAxis();
					String oldUnits = properties.getUnits(yAxis.getAxis());
					if (yunits.equals(oldUnits)) {
						// The largest raw value is wrapped in a data point so the axis converter
						// can bring it into yunits for comparison.
						double big = yAxis.convert(tupleData[i].getAxisPair().createDataPoint(1, 0, biggest[i],""),yunits);
						if (big > bigY) {
							bigYAxis = yAxis;
							bigY = big;
							bigI=i;
						}
					} else {
						if(yAxis.getConverterDefinition(yunits)==null){
							continue;
						}else{
							double big = yAxis.convert(tupleData[i].getAxisPair().createDataPoint(1, 0, biggest[i],""),yunits);
							if (big > bigY) {
								bigYAxis = yAxis;
								bigY = big;
								bigI=i;
							}
						}
					}
				}
				if (bigYAxis == null) {
					continue;
				}
				String baseUnit=(bigYAxis.getAxis()).getBaseUnitName();
				TupleData hp=tupleData[bigI];
				// The definition for the chosen unit supplies the converter that brings compared
				// values into that unit; a definition of another type leaves conv null, so raw
				// values are compared.
				UnitConverterDefinition ucd=bigYAxis.getConverterDefinition(yunits);
				UnitConverter conv=null;
				if(ucd instanceof MyUnitConverterDefinition){
					conv=((MyUnitConverterDefinition)ucd).getUnitConverter();
				}
				yAxis2.addUnitConverter(new PercentConvert(units[j],baseUnit,"%"+labs[bigI],hp,conv));
			}
		} catch (IOException e) {
			// Read failures are rethrown with the record count reached and the source name,
			// keeping the original exception as the cause.
			GCAndMemoryVisualizerParsedDataCorruptedException e1 = new GCAndMemoryVisualizerParsedDataCorruptedException(e.getLocalizedMessage(),line,0,source.getName());
			e1.initCause(e);
			throw e1;
		}
		// The last section has no later single-field row to store it, so it is added here.
		if (sd != null) {
			 sourceData.addData(sd, DataLevel.VARIANT );
		}
		builder.setComment("My Comment");
		sourceData.addData(builder, DataLevel.VARIANT);

		return sourceData;
	}

	/**
	 * This parses column i of a row. If the column is a percentage of another column, that column
	 * is parsed first, recursively, and its value becomes the base. A column already parsed in
	 * this row returns its last stored y, or NaN if its value did not parse. A column re-entered
	 * while still parsing, which is a percentage cycle, acts as a base of 1. It returns NaN for
	 * columns beyond the tuple array and for values that do not parse.
	 */
	private double parseField(String vals[], int i, TupleData[] tupleData,
			int[] percentOfColumn, DateFormat[] df, boolean[] usedDF,
			double[] biggest, boolean[] parsingField, boolean[] parsedField) {
		double ret;
		if (i >= tupleData.length) {
			return Double.NaN;
		}
		if (parsedField[i]) {
			return parsingField[i] ? tupleData[i].getLastDataPoint().getRawY() : Double.NaN;
		}
		// a cycle of percentage columns
		if (parsingField[i]) {
			return 1;
		}
		// Marked before recursing, so a percentage chain that loops back here reaches the cycle
		// check above.
		parsingField[i] = true;

		int otherColumn = percentOfColumn[i];
		if (otherColumn == 0) {
			ret = this.parseUnitField(vals[i],i,tupleData,df,usedDF,biggest);
		} else {
			// The base column is parsed first even if it comes later in the row, and its value
			// scales this field.
			double otherVal = this.parseField(vals, otherColumn, tupleData, percentOfColumn, df, usedDF, biggest, parsingField, parsedField);
			ret = this.parsePercentField(vals[i],i,tupleData,biggest,otherVal);
		}
		parsedField[i] = true;
		// once parsed, parsingField records whether this row's value parsed
		parsingField[i] = !Double.isNaN(ret);
		return ret;   
	}
	/**
	 * Reads val as a percentage of the base value, e.g. 50% with a base of 200 stores 100. Text
	 * that is not a percentage adds no point and becomes the tuple's comment.
	 */
	private double parsePercentField(String val,int i,TupleData[] tupleData,double[] biggest,double otherVal){
		DecimalFormat pc = new DecimalFormat("#0.#%");//$NON-NLS-1$
		try {
			double v2 = pc.parse(val).doubleValue()*otherVal;
			tupleData[i].addDataPoint(v2,"");
			biggest[i] = Math.max(biggest[i],v2);
			return v2;
		} catch (ParseException e1) {
			tupleData[i].setComment(val);
			return Double.NaN;
		}

	}
	/**
	 * A number is stored as is; failing that, text matching the column's date pattern is stored as
	 * epoch milliseconds and marks the column as holding dates; otherwise no point is added and
	 * the text becomes the tuple's comment.
	 */
	private double parseUnitField(String val,int i,TupleData[] tupleData,DateFormat[] df,boolean[] usedDF,double[] biggest){
		try {
			double v2 = Double.parseDouble(val);
			tupleData[i].addDataPoint(v2, "");
			biggest[i] = Math.max(biggest[i],v2);
			return v2;
		} catch (NumberFormatException nfe) {
			if (df[i] != null) {
				try {
					double v2 = df[i].parse(val).getTime();
					usedDF[i] = true;
					tupleData[i].addDataPoint(v2, "");
					biggest[i] = Math.max(biggest[i],v2);
					return v2;
				} catch (ParseException e1) {
					tupleData[i].setComment(val);
					return Double.NaN;
				}
			} else {
				tupleData[i].setComment(val);
				return Double.NaN;
			}
		}
	}

	/**
	 * Called only for axes whose values were read as dates, so values are epoch milliseconds. Adds
	 * displays in the column's own pattern, the default locale's date-time pattern and a fixed
	 * millisecond pattern, plus durations in milliseconds (factor 1), seconds (0.001), minutes and
	 * hours.
	 */
	private void addTimeConverters(DataAxis xoryAxis,String units) throws GCAndMemoryVisualizerException {
		xoryAxis.addUnitConverter(new DateConvert(units,units));
		xoryAxis.addUnitConverter(new DateConvert(units,((SimpleDateFormat)SimpleDateFormat.getDateTimeInstance()).toPattern()));
		xoryAxis.addUnitConverter(new DateConvert(units,"yyyy-MM-dd HH:mm:ss.SSS")); 
		xoryAxis.addUnitConverter(new MultiplyConvert(units,"milliseconds",1,0)); //$NON-NLS-1$
		xoryAxis.addUnitConverter(new MultiplyConvert(units,"seconds",0.001,0)); //$NON-NLS-1$
		// Minutes reuse MinutesUnitConverter with its definition replaced so that its base unit is
		// this axis's unit.
		xoryAxis.addUnitConverter(new MinutesUnitConverter() {
			public UnitConverterDefinition getDefinition() {
				return new UnitConverterDefinitionImpl(units, label, VGCAxes.MINUTES, true);
			}});
		// 2.7777777777777776e-07 is 1/3,600,000, so 7,200,000 shows as 2 hours.
		xoryAxis.addUnitConverter(new MultiplyConvert(units,"hours",2.7777777777777776e-07,0));//$NON-NLS-1$
	}
	/**
	 * Adds converters only when the unit text exactly equals one of the temperature labels, two
	 * targets each. Absolute scales use a factor and an offset: 1.8x+32 turns 100 into 212,
	 * x+273.15 turns 0 into 273.15 K, and x/1.8+255.372 turns 32 into 273.15 K; from K, x-273.15
	 * and 1.8x-459.67 turn 273.15 into 0 and 32.
	 */
	private void addTemperatureConverters(String yunits,DataAxis xoryAxis) throws GCAndMemoryVisualizerException {
		if (yunits.equals("\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00b0C")) { //$NON-NLS-1$
			xoryAxis.addUnitConverter(new MultiplyConvert(yunits,"\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00b0F",1.8,32));
		}
				if (yunits.equals("\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00b0C")) {//$NON-NLS-1$
					xoryAxis.addUnitConverter(new MultiplyConvert(yunits,"K",1,273.15));
				}
				if (yunits.equals("\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00b0F")) {//$NON-NLS-1$
					xoryAxis.addUnitConverter(new MultiplyConvert(yunits,"\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00b0C",1.0/1.8,-32/1.8));
				}
				if (yunits.equals("\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00b0F")) {//$NON-NLS-1$
					xoryAxis.addUnitConverter(new MultiplyConvert(yunits,"K",1/1.8,255.3722222222222));
				}
				if (yunits.equals("K")) {
					xoryAxis.addUnitConverter(new MultiplyConvert(yunits,"\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00b0C",1,-273.15));
				}
				if (yunits.equals("K")) {
					xoryAxis.addUnitConverter(new MultiplyConvert(yunits,"\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00b0F",1.8,-459.66999999999996));//$NON-NLS-1$
				}
				
				// Labels with the DELTA prefix are differences, so offsets are dropped and only
				// the factor applies: a difference of 10 becomes 18 with factor 1.8.
				if (yunits.equals(this.DELTA+"\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00b0C")) { //$NON-NLS-1$
					xoryAxis.addUnitConverter(new MultiplyConvert(yunits,this.DELTA+"\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00b0F",1.8,0));
				}
				if (yunits.equals(this.DELTA+"\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00b0C")) {//$NON-NLS-1$
					xoryAxis.addUnitConverter(new MultiplyConvert(yunits,this.DELTA+"K",1,0));
				}
				if (yunits.equals(this.DELTA+"\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00b0F")) {//$NON-NLS-1$
					xoryAxis.addUnitConverter(new MultiplyConvert(yunits,this.DELTA+"\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00b0C",1.0/1.8,0));
				}
				if (yunits.equals(this.DELTA+"\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00b0F")) {//$NON-NLS-1$
					xoryAxis.addUnitConverter(new MultiplyConvert(yunits,this.DELTA+"K",1/1.8,0));
				}
				if (yunits.equals(this.DELTA+"K")) {
					xoryAxis.addUnitConverter(new MultiplyConvert(yunits,this.DELTA+"\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00b0C",1,0));
				}
				if (yunits.equals(this.DELTA+"K")) {
					xoryAxis.addUnitConverter(new MultiplyConvert(yunits,this.DELTA+"\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00b0F",1.8,0));//$NON-NLS-1$
				}
	}
	/**
	 * Adds converters from a unit starting with bytes, KB, MB or GB to the other three, using
	 * powers of 1024, e.g. 3 MB gives 3072 KB and 2048 bytes gives 2 KB.
	 */
	private void addByteConverters(String units,DataAxis xoryAxis)throws GCAndMemoryVisualizerException{
		if (units.startsWith("bytes")) { //$NON-NLS-1$
			xoryAxis.addUnitConverter(new MultiplyConvert(units,"KB",1.0/1024.0,0)); //$NON-NLS-1$
		}
		if (units.startsWith("bytes")) { //$NON-NLS-1$
			xoryAxis.addUnitConverter(new MultiplyConvert(units,"MB",1.0/(1024.0*1024.0),0)); //$NON-NLS-1$
		}
		if (units.startsWith("bytes")) { //$NON-NLS-1$
			xoryAxis.addUnitConverter(new MultiplyConvert(units,"GB",1.0/((long)1024*(long)1024*(long)1024),0)); //$NON-NLS-1$
		}
		if (units.startsWith("KB")) { //$NON-NLS-1$
			xoryAxis.addUnitConverter(new MultiplyConvert(units,"bytes",1024,0)); //$NON-NLS-1$
		}
		if (units.startsWith("KB")) { //$NON-NLS-1$
			xoryAxis.addUnitConverter(new MultiplyConvert(units,"MB",1.0/1024.0,0)); //$NON-NLS-1$
		}
		if (units.startsWith("KB")) { //$NON-NLS-1$
			xoryAxis.addUnitConverter(new MultiplyConvert(units,"GB",1.0/(1024.0*1024.0),0)); //$NON-NLS-1$
		}
		if (units.startsWith("MB")) { //$NON-NLS-1$
			xoryAxis.addUnitConverter(new MultiplyConvert(units,"bytes",1024*1024,0)); //$NON-NLS-1$
		}
		if (units.startsWith("MB")) { //$NON-NLS-1$
			xoryAxis.addUnitConverter(new MultiplyConvert(units,"KB",1024,0)); //$NON-NLS-1$
		}
		if (units.startsWith("MB")) { //$NON-NLS-1$
			xoryAxis.addUnitConverter(new MultiplyConvert(units,"GB",1.0/1024.0,0)); //$NON-NLS-1$
		}
		if (units.startsWith("GB")) { //$NON-NLS-1$
			xoryAxis.addUnitConverter(new MultiplyConvert(units,"bytes",((long)1024*(long)1024*(long)1024),0)); //$NON-NLS-1$
		}
		if (units.startsWith("GB")) { //$NON-NLS-1$
			xoryAxis.addUnitConverter(new MultiplyConvert(units,"KB",1024*1024,0)); //$NON-NLS-1$
		}
		if (units.startsWith("GB")) { //$NON-NLS-1$
			xoryAxis.addUnitConverter(new MultiplyConvert(units,"MB",1024,0)); //$NON-NLS-1$
		}
	}
	/**
	 * Takes the first prefix-plus-unit match, tables in order and prefixes in order with the empty
	 * prefix last, then adds a converter to every prefix of the same table with the rest of the
	 * text kept, itself included with factor 1. Only that first match is used.
	 */
	private void addSIConverters(String units,DataAxis xoryAxis)throws GCAndMemoryVisualizerException{
		for(int table=0;table<SIPREFIXES.length;table++){
			for(int prefixIndex=0;prefixIndex<SIPREFIXES[table].length;prefixIndex++){
				String siprefix=SIPREFIXES[table][prefixIndex];
				if(!units.startsWith(siprefix)){
					continue;
				}
				for(int unitIndex=0;unitIndex<SIUNITS[table].length;unitIndex++){
					String siunit=SIUNITS[table][unitIndex];
					if(!units.startsWith(siunit,siprefix.length())){
						continue;
					}
					// The text just after the unit is compared with five fixed suffixes giving
					// exponents 2, 3, -1, -2 and -3; anything else, including nothing, means 1.
					int exp=0;
					if(units.startsWith("\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00b2",siprefix.length()+siunit.length())){
						exp=2;
					}else if(units.startsWith("\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00b3",siprefix.length()+siunit.length())){
						exp=3;
					}else if(units.startsWith("\u207b\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00b9",siprefix.length()+siunit.length())){
						exp=-1;
					}else if(units.startsWith("\u207b\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00b2",siprefix.length()+siunit.length())){
						exp=-2;
					}else if(units.startsWith("\u207b\u00c3\u0192\u00c6\u2019\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00a1\u00c3\u0192\u00e2\u20ac\u0161\u00c3\u201a\u00c2\u00b3",siprefix.length()+siunit.length())){
						exp=-3;
					}else{
						exp=1;
					}
					for(int targetIndex=0;targetIndex<SIPREFIXES[table].length;targetIndex++){
						String yunits=SIPREFIXES[table][targetIndex]+units.substring(siprefix.length());

						// The factor is the source multiplier over the target multiplier, raised
						// to the exponent: ms to ns is 1e-3/1e-9 = 1e6, so 5 ms shows as 5e6 ns,
						// and with exponent 2 a milli-to-bare factor of 1e-3 becomes 1e-6.
						double mul = (SIMULTIPLIERS[prefixIndex]/SIMULTIPLIERS[targetIndex]);
						mul=Math.pow(mul,exp);
						xoryAxis.addUnitConverter(new MultiplyConvert(units,yunits,mul,0));
					}
					return;
				}
			}
		}
	}
}
