/* Stand-in for the J9 DDR node.js support (not served by any registry): the text of heap strings. */
package com.ibm.j9ddr.v8;

import com.ibm.j9ddr.CorruptDataException;

public class Strings {
	protected Strings() {
	}

	/** Text built by the helpers, with a log of how it was found that verbose commands print. */
	public static class StringResult {
		private final StringBuilder data = new StringBuilder();
		private final StringBuilder log = new StringBuilder();
	
		public StringResult() {
		}
	
		public StringResult(String data) {
			this.data.append(data);
		}
	
		public StringResult append(StringResult other) {
			data.append(other.data);
			log.append(other.log);
			return this;
		}
	
		public StringResult append(Object text) {
			data.append(text);
			return this;
		}
	
		public StringResult appendData(Object text) {
			data.append(text);
			return this;
		}
	
		public StringResult appendDataln(Object text) {
			data.append(text).append('\n');
			return this;
		}
	
		public StringResult appendLog(Object text) {
			log.append(text).append('\n');
			return this;
		}
	
		public String getData() {
			return data.toString();
		}
	
		public String getLog() {
			return log.toString();
		}
	
		public String toString() {
			return data.toString();
		}
	}

	/** The characters of a string (sequential, cons, sliced or external). */
	public static StringResult toString(V8Pointer p) throws CorruptDataException {
		StringBuilder text = new StringBuilder();
		append(p, text, 0);
		return new StringResult(text.toString());
	}

	public static int length(V8Pointer p) throws CorruptDataException {
		return Smis.ToInt(Smis.READ_FIELD(p, Layout.kStringLengthOffset));
	}

	private static void append(V8Pointer p, StringBuilder text, int depth) throws CorruptDataException {
		if (!Objects.isString(p) || depth > 1000) {
			throw new CorruptDataException("Not a string at " + p.getHexAddress());
		}
		int type = Objects.getInstanceType(p);
		long rep = type & Layout.Object.kStringRepresentationMask;
		int length = length(p);
		boolean oneByte = (type & Layout.Object.kStringEncodingMask) != 0;
		if (rep == Layout.StringTags.kConsStringTag) {
			append(p.as(Kind.STRING, p.field(Layout.kStringDataOffset)), text, depth + 1);
			append(p.as(Kind.STRING, p.field(Layout.kSecondOffset)), text, depth + 1);
		} else if (rep == Layout.StringTags.kSlicedStringTag) {
			StringBuilder parent = new StringBuilder();
			append(p.as(Kind.STRING, p.field(Layout.kStringDataOffset)), parent, depth + 1);
			int offset = Smis.ToInt(Smis.READ_FIELD(p, Layout.kSecondOffset));
			text.append(parent, offset, Math.min(parent.length(), offset + length));
		} else {
			long data = rep == Layout.StringTags.kExternalStringTag ? p.field(Layout.kStringDataOffset)
					: p.getAddress() - Layout.kHeapObjectTag + Layout.kStringDataOffset;
			for (int i = 0; i < length; i++) {
				text.append((char) (oneByte ? Mem.u8(data + i) : Mem.u16(data + 2L * i)));
			}
		}
	}
}
