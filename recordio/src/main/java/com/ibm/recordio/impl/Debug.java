package com.ibm.recordio.impl;

import com.ibm.recordio.RecordIORuntimeException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;

/* ***************************************************************
** A trivial debug facility, configured through system properties.
**/
public class Debug
	implements Serializable,
	IConstants
{
	/* ***************************************************************
	** fields
	**/
	/**
	 * The so-called <em>common identifier</em>, used to identify source modules.
	 */
	static final String CID = "com.ibm.recordio.impl.Debug<$Revision: 1.27 $>";
        
	/**
	 * True if the user's environment requests file tracing.
	 */
	private static boolean c_IS_FILE_TRACER = false; // RIOJAFILE_TRACER property is set.

	/**
	 * Function-name-tracing, always false unless changed for an ad-hoc debugging session.
	 * <p><b>WARNING</b> This is <i>not</i> influenced by the <code>
	 * RIOJADEBUG</code> system property.
	 */
	static boolean FNTRACE = false;

	/**
	 * Compile-time switch for tracing support.
	 */
	static final boolean TRACING = true;

	/**
	 * True if user's environment requests all trace.
	 */
	static boolean TRACING_ENV = false;

	/**
	 * True if user's environment requests adding of the thread id to the trace.
	 */
	static boolean TRACING_THREAD_ID = false;

	/**
	 * True if user's environment requests adding of a timestamp to the trace.
	 */
	static boolean TRACING_TIME = false;

	/**
	 * Optional exclude filter for trace output.
	 */
	static String TRACE_EXCLUDE = null;

	/**
	 * Optional include filter for trace output.
	 */
	static String TRACE_INCLUDE = null;

	/**
	 * Extent of tracing; at level 10 <code>dumpBytes</code> also includes
	 * the data bytes. Set by the RIOJATRACE_LEVEL property.
	 */
	static int TRACE_LEVEL = 10;

	/**
	 * Set by the RIOJASCAFFOLD property; native libraries are then not loaded.
	 */
	static boolean SCAFFOLDING_ENV = false;

	/**
	 * Set by the RIOJAINJECT_ERRORS property.
	 */
	static boolean INJECTED_ERRORS = false;

	/**
	 * Debugging of this class itself.
	 */
	private static final boolean DEBUG_DEBUG = false;

	/**
	 * Set true to turn on assertions in this module.
	 */
	private static final boolean ASSERTING = true;

	/**
	 * Display thread IDs.
	 */
	private static final boolean PRINT_IDS = true;

	/**
	 * Filter package names from trace output.
	 */
	private static final boolean FILTER_NAMES = true;

	/**
	 * If true, revision tags are stripped from trace ids.
	 */
	private static boolean FILTER_REVISIONS = true;

	/**
	 * Start of the revision tag in a CID.
	 */
	private static final String REVISION_START = "<$Revision";

	/**
	 * End of the revision tag in a CID.
	 */
	private static final String REVISION_END = ">";

	/**
	 * Minimal indentation amount for trace.
	 */
	private static final int MIN_INDENT = 0;

	/**
	 * Maximum indentation amount for trace.
	 */
	private static final int MAX_INDENT = 20;

	/**
	 * Indentation amount for trace.
	 */
	private static final int INDENT_DELTA = 1;

	/**
	 * Package prefix stripped from trace output.
	 */
	private final static String FILTER = "com.ibm.recordio.";

	/**
	 * Current indentation level for trace.
	 */
	private static int _indentLevel = MIN_INDENT;

	/**
	 * Trace output; standard error, or standard output when RIOJAWIN32 is set.
	 */
	private static PrintWriter _out = new DebugPrintWriter(null, null, new PrintWriter(System.err));

	/**
	 * Trace tag; the first character of the RIOJAUNIQUE_ID property if set.
	 */
	private static String UNIQUE_ID = "X";

	/**
	 * Set by the RIOJAWIN32 system property; trace then goes to standard output.
	 */
	private static boolean WIN32 = false;

	/* ***************************************************************
	** Class initialization info
	**/
	static {
		classinit();
	}
	private static void classinit() {
		if (System.getProperty("RIOJASCAFFOLD") != null) {
			SCAFFOLDING_ENV = true;
		}
		String flag = null;
		if (System.getProperty("RIOJADEBUG") != null) {
			TRACING_ENV = true;
		}
		if (System.getProperty("RIOJADEBUGTHREADID") != null) {
			TRACING_THREAD_ID = true;
		}
		if (System.getProperty("RIOJADEBUGTIME") != null) {
			TRACING_TIME = true;
		}
		if (System.getProperty("RIOJAREVISION") != null) {
			FILTER_REVISIONS = false;
		}
		if ((flag = System.getProperty("RIOJAUNIQUE_ID")) != null) {
			UNIQUE_ID = flag.substring(0, 1);
		}
		if ((flag = System.getProperty("RIOJAWIN32")) != null) {
			WIN32 = true;
			_out = new DebugPrintWriter(null, null, new PrintWriter(System.out));
		}
		// The filters are only handed to the print writer; the fields are left unchanged.
		String excludeFilter = System.getProperty("RIOJAEXCLUDE_FILTER");
		String includeFilter = System.getProperty("RIOJAINCLUDE_FILTER");
		if (null != System.getProperty("RIOJAINJECT_ERRORS")) {
			INJECTED_ERRORS = true;
		}
		if (null != System.getProperty("RIOJAFILE_TRACER")) { // If property is set, add file tracing.
			c_IS_FILE_TRACER = true;
			System.err.println("c_IS_FILE_TRACER=" + c_IS_FILE_TRACER);
		}
		if (excludeFilter != null || includeFilter != null) {
			_out = new DebugPrintWriter(excludeFilter, includeFilter, _out);
		}
		flag = System.getProperty("RIOJATRACE_LEVEL");
		if (flag != null) {
			try {
				TRACE_LEVEL = Integer.parseInt(flag);
			}
			catch (Exception e) {
				ignore("Debug.classinit() TRACE_LEVEL_FLAG=" + flag + " ", e);
			}
		}
	}

	public static String getUniqueId() {
		if (UNIQUE_ID.equalsIgnoreCase("X")) {
		}
		return UNIQUE_ID;
	}

	/* ***************************************************************
	** methods
	**/
	public final static boolean isScaffold() {
		return SCAFFOLDING_ENV;
	}

	public final static boolean isTracing() {
		return TRACING_ENV;
	}

	/**
	 * Allows resetting scaffold behaviors for tests.
	 * @param scaffolding
	 * @post scaffold behaviors enabled/disabled
	 */
	final static void setScaffolding(boolean scaffolding) {
		SCAFFOLDING_ENV = scaffolding;
	}

	/**
	 * Allows resetting trace behaviors for tests.
	 * @param tracing
	 * @post trace behaviors enabled/disabled
	 */
	final static void setTracing(boolean tracing) {
		TRACING_ENV = tracing;
	}

	/**
	 * Trivial jrioAssert method.
	 */
	public final static void jrioAssert(String id, boolean b) {
		if (!b) {
			System.err.println("*** jrioAssertion failed in " + ((id != null) ? id : "unknown module"));
			Thread.dumpStack();
			throw new RuntimeException("jrioAssertion failed");
		}
	}

	/**
	 * Trivial jrioAssert method.
	 */
	public final static void jrioAssert(boolean b) {
		jrioAssert(null, b);
	}

	/**
	 * Trivial jrioAssert method.
	 * Assert <code>lng &ne; 0</code>
	 */
	public final static void jrioAssert(long lng) {
		jrioAssert(null, lng != 0L);
	}

	/**
	 * Trivial jrioAssert method.
	 * Assert <code>dbl &ne; 0</code>
	 */
	public final static void jrioAssert(double dbl) {
		jrioAssert(null, dbl != 0.D);
	}

	/**
	 * Trivial jrioAssert method.
	 * Assert <code>ref &ne; null</code>
	 */
	public final static void jrioAssert(Object ref) {
		jrioAssert(null, ref != null);
	}

	/**
	 * Increase trace indentation.
	 */
	final static void indent() {
		if (TRACING_ENV) {
			_indentLevel += INDENT_DELTA;
			if (_indentLevel > MAX_INDENT) {
				_indentLevel = MAX_INDENT;
			}
		}
	}

	/**
	 * Decrease trace indentation.
	 */
	final static void unindent() {
		if (TRACING_ENV) {
			_indentLevel -= INDENT_DELTA;
			if (_indentLevel < MIN_INDENT) {
				_indentLevel = MIN_INDENT;
			}
		}
	}

	/**
	 * Print indented message to the trace output.
	 */
	private final static void print(String id, String s, boolean newLine) {
		synchronized (System.out) {
			if (FNTRACE || TRACING_ENV) {
				// id may be null when called from print(String) or println(String).
				if (id != null && id.startsWith(FILTER)) {
					id = id.substring(FILTER.length());
				}
				if (s != null && s.startsWith(FILTER)) {
					s = s.substring(FILTER.length());
				}
				if (FILTER_REVISIONS && id != null) {
					int revStart = id.indexOf(REVISION_START);
					if (revStart >= 0) {
						id = id.substring(0, revStart) +
							id.substring(id.indexOf(REVISION_END) + 1);
					}
				}
				if (TRACING_THREAD_ID) {
					// Take the number after '-' in the thread label
					String threadID = Thread.currentThread().toString();
					int idIndex = threadID.indexOf('-') + 1;
					if (idIndex == 0) {
						threadID = " m "; // main thread
					}
					else {
						int junkIndex = threadID.indexOf(',', idIndex);
						threadID = threadID.substring(idIndex, junkIndex) + " ";
						if (junkIndex - idIndex == 1) {
							threadID = " " + threadID;
						}
					}
					_out.print(threadID);
				}
				for (int i = 0; i < _indentLevel; i += 1) {
					_out.print(" ");
				}
				if (TRACING_TIME) {
					_out.print("[" + System.currentTimeMillis() + "] ");
				}
				StringBuffer output = new StringBuffer(id != null ? (id + ":") : "").append(s);
				if (newLine) {
					_out.println(output.toString());
				}
				else {
					_out.print(output.toString());
				}
			}
		}
	}

	/**
	 * Print message to the trace output.
	 */
	public final static void print(String s) {
		if (! FNTRACE) {
		}
		Debug.print(null, s, false);
	}

	/**
	 * Print message to the trace output.
	 */
	public final static void print(String id, String s) {
		if (! FNTRACE) {
		}
		Debug.print(id, s, false);
	}

	/**
	 * Print message to the trace output, and terminate with newline.
	 */
	public final static void println(String s) {
		if (! FNTRACE) {
		}
		Debug.print(null, s, true);
	}

	/**
	 * Print message to the trace output, and terminate with newline.
	 */
	public final static void println(String id, String s) {
		Debug.print(id, s, true);
	}

	/**
	 * Print entry message to the trace output.
	 */
	public final static void entry(String id) {
		Debug.entry(id, "");
	}

	/**
	 * Print entry message to the trace output and increase indentation.
	 */
	public final static void entry(String id, String s) {
		Debug.print(id + "->", s, true);
		Debug.indent();
	}

	/**
	 * Print exit message to the trace output.
	 */
	public final static void exit(String id) {
		Debug.exit(id, "");
	}

	/**
	 * Decrease indentation and print exit message to the trace output.
	 */
	public final static void exit(String id, String s) {
		Debug.unindent();
		Debug.print(id + "<-", s, true);
	}

	/**
	 * Print exception-handling message to the trace output.
	 */
	public final static void throwing(String id) {
		Debug.throwing(id, "");
	}

	/**
	 * Print exception-handling message to the trace output.
	 */
	public final static void throwing(String id, String s) {
		Debug.print(id, "***(throwing exception)*** " + s, true);
	}

	/**
	 * Throws for an unimplemented method.
	 */
	public final static void notYet(String id) {
		throw new RuntimeException(id + " not yet implemented");
	}

	/**
	 * Loads a native library unless running in scaffold mode.
	 */
	public final static void loadLibrary(String lib) {
		if (!isScaffold()) {
			println("Debug.loadLibrary(String) loading=" + //$NON-NLS-1$
			   lib + ", isScaffold=false"); //$NON-NLS-1$
			System.err.flush();
			System.loadLibrary(lib);
			System.err.flush();
			println("Debug.loadLibrary(String) loaded=" + //$NON-NLS-1$
			   lib + ", isScaffold=false"); //$NON-NLS-1$
		}
		else
			println("Debug.loadLibrary(String) skip loading=" + //$NON-NLS-1$
			   lib + ", isScaffold=true"); //$NON-NLS-1$
	}

	/**
	 * Formats bytes as hex and text in chunks of four.
	 */
	public final static String dumpBytes(byte[] bytes) {
		int CHUNK_SIZE = 4; // bytes
		int NYBBLES_PER_BYTE = 2;
		StringBuffer          sb;
		sb = new StringBuffer("" + bytes);
		if (TRACE_LEVEL != 10) {
			return sb.toString();
		}
		if (bytes != null) {
			byte[] bytesAll   = bytes; // data bytes from parm
			int    bytesAllLen= bytesAll.length;
			byte[] bytesChunk = new byte[CHUNK_SIZE];
			char[] charsAll   = HexConversion.ByteArrayToCharArray(bytesAll); // hex chars
			int    charsAllLen = charsAll.length;

			char[] charsChunk= null;
			int    charsOffset, bytesOffset;
			sb.append("=");
			for (charsOffset = 0; charsOffset < charsAllLen; charsOffset += NYBBLES_PER_BYTE*bytesChunk.length) {
				bytesOffset = charsOffset/NYBBLES_PER_BYTE;
				if (CHUNK_SIZE < bytesAllLen - bytesOffset) {
					bytesChunk = new byte[CHUNK_SIZE];
				}
				else {
					bytesChunk = new byte[bytesAllLen - bytesOffset];
				}
				System.arraycopy(bytesAll, bytesOffset, bytesChunk, 0, bytesChunk.length);
				charsChunk = new char[NYBBLES_PER_BYTE*bytesChunk.length];
				System.arraycopy(charsAll, charsOffset, charsChunk, 0, charsChunk.length);
				String bytesChunkString = new String(bytesChunk).replace('\u0000', '.');
				String charsChunkString = new String(charsChunk);
				if (bytesOffset % 16 == 0) sb.append("\n ");
				sb.append(" +");
				if ( bytesOffset < 10 ) {
					sb.append("0");
				}
				sb.append( bytesOffset ).append(": x").append(charsChunkString).append(" \"").append(bytesChunkString).append("\" ");
			}
			if (charsAllLen > 60) {
				sb.append("\n");
			}
		}
		return sb.toString();
	}

        /**
         * Throws for a method that is no longer supported.
         */
        public final static void deprecated(String id) {
            throw new RuntimeException(id + " deprecated method invoked; no longer supported");
        }

	/**
	 * Reduce code space for tracing each exception handler.
	 * Traces the exception and throws a new RecordIORuntimeException.
	 */
	public static final void rethrowException(String id, Exception e) {
		RecordIORuntimeException riore = new RecordIORuntimeException();
		Debug.println(id, " caught e=" + e);
		e.printStackTrace(System.err);
		Debug.throwing(id, " rethrowing as riore=" + riore);
		throw riore;
	}

	/**
	 * Reduce code space for tracing each exception handler.
	 */
	public static final void rethrowIOException(String id, IOException ioe)
	throws IOException {
		Debug.throwing(id, " rethrowing ioe=" + ioe);
		Debug.throwing(id, " ioe.getClass().getName()=" + ioe.getClass().getName());
		throw ioe;
	}

	/**
	 * Reduce code space for tracing each exception handler.
	 */
	public static final void ignore(String id, Throwable ignored) {
		Debug.println(id, " caught throwable ignored=" + ignored);
	}

	/**
	 * Reduce code space for tracing each exception handler.
	 */
	public static final void expected(String id, Throwable expected) {
		Debug.println(id, " caught expected throwable=" + expected);
	}

	/**
	 * Reduce code space for tracing each exception handler.
	 */
	public static final void unexpected(String id, Throwable unexpected) {
		Debug.println(id, " caught UNEXPECTED throwable=" + unexpected);
	}

	/**
	 * Reduce code space for file tracing.
	 */
	public static final void fileTrace(int rrn, byte[] bytes) {
		if (c_IS_FILE_TRACER) {
			System.err.println("Debug.fileTrace" +
				"(rrn=" + rrn +
				", bytes=" + bytes +
				");" +
				" \n[" + Debug.dumpBytes(bytes) + "]");
		}
	}
}
