package com.ibm.java.diagnostics.visualizer.gc.realtimeV2.parser;

/**
 * Base parser for the GC event elements, such as HeartBeatParser
 */
public abstract class GCEventParser extends Parser {
	/**
	 * The timestamp on the current element, in microseconds
	 */
	protected long timeMicros;
	/**
	 * The interval since the last element of this type
	 */
	protected long intervalMicros;
	/**
	 * The current id
	 */
	protected long id;
	/**
	 * The comment that will be displayed along with every point generated while parsing this element
	 */
	protected String initialComment;
	
	/**
	 * Base state for a GC event element: its time, the interval since the previous one, an id and
	 * the comment attached to every point it produces.
	 */
	GCEventParser(CommonData commonData) {
		super(commonData);
	}

	/**
	 * Returning false hands control back to the caller. The closing "gc" tag always does, whatever
	 * the superclass would say.
	 */
	@Override
	boolean endElement(String uri, String localName, String name, String comment) {
		// the closing "gc" element always ends this parser
		if(!name.equals("gc") && super.endElement(uri, localName, name, comment)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Must be called before each element is parsed, since the fields keep the previous element's
	 * values. id is not reset here.
	 */
	void init(long micros, String initialComment, long intervalMicros) {
		this.timeMicros = micros;
		this.initialComment = initialComment;
		this.intervalMicros = intervalMicros;
	}
}
