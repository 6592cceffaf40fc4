/* Stand-in for the JVM's trace formatter API: only the members the project calls. */
package com.ibm.jvm.trace.format.api;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads trace data in this stand-in's plain form (big-endian, java.io.DataOutput encoding).
 * <p>
 * Header: six ints (eye catcher, header length, two reserved, buffer size, endian signature
 * 0x12345678), then long start ticks, long start time in milliseconds since the epoch, long ticks
 * per millisecond and the VM version (UTF).
 * <p>
 * Buffer (buffer size bytes): long thread id, int buffer sequence number, thread name (UTF), int
 * number of trace points, then per trace point: component (UTF), int id, long ticks, int number of
 * parameters and each parameter as a tag byte ('I' int, 'J' long, 'D' double, 'S' UTF) and its
 * value. Bytes after the last trace point are padding.
 * <p>
 * Message data: lines "component id template"; lines starting with '#' are comments.
 */
public class TraceContext {

	private static final int HEADER_INTS = 6;

	private BigInteger startPlatform = BigInteger.ZERO;
	private BigInteger startSystem = BigInteger.ZERO;
	private BigInteger highPrecisionResolution = BigInteger.ONE;
	private String vmVersion = ""; //$NON-NLS-1$
	private int recordSize;
	private int traceType = 0;
	private long totalRecords = 0;
	private final Map<Long, TraceThread> threads = new HashMap<Long, TraceThread>();
	private final Map<String, String> templates = new HashMap<String, String>();

	private TraceContext() {
	}

	public static TraceContext getContext(byte[] header, int length, InputStream messageData) throws IOException {
		return getContext(header, length, messageData, null, null, null, null);
	}

	/**
	 * The four streams are ignored in this stub, unlike the trace formatter, which reports through
	 * them.
	 */
	public static TraceContext getContext(byte[] header, int length, InputStream messageData, PrintStream message,
			PrintStream error, PrintStream warning, PrintStream debug) throws IOException {
		TraceContext context = new TraceContext();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(header, 0, length));
		try {
			in.readInt();
			in.readInt();
			in.readInt();
			in.readInt();
			context.recordSize = in.readInt();
			in.readInt();
			context.startPlatform = BigInteger.valueOf(in.readLong());
			context.startSystem = BigInteger.valueOf(in.readLong());
			context.highPrecisionResolution = BigInteger.valueOf(Math.max(1, in.readLong()));
			context.vmVersion = in.readUTF();
		} catch (IOException e) {
			throw new IllegalArgumentException("not a trace header after " + HEADER_INTS + " ints", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		context.addMessageData(messageData);
		return context;
	}

	public void addMessageData(InputStream messageData) throws IOException {
		if (messageData == null) {
			return;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(messageData, StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) { //$NON-NLS-1$
					continue;
				}
				String[] parts = line.split("\\s+", 3); //$NON-NLS-1$
				if (parts.length == 3) {
					templates.put(parts[0] + '.' + parts[1], parts[2]);
				}
			}
		} finally {
			reader.close();
		}
	}

	String getTemplate(String component, int id) {
		return templates.get(component + '.' + id);
	}

	/**
	 * Reads one buffer.
	 * @return the thread whose trace points the buffer held
	 * @throws IllegalArgumentException when the buffer is not in this form
	 */
	public TraceThread addData(byte[] buffer) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(buffer));
		try {
			long threadID = in.readLong();
			int sequence = in.readInt();
			String threadName = in.readUTF();
			TraceThread thread = threads.get(threadID);
			if (thread == null) {
				thread = new TraceThread(threadID, threadName);
				threads.put(threadID, thread);
			}
			int count = in.readInt();
			List<TracePoint> points = new ArrayList<TracePoint>(count);
			for (int i = 0; i < count; i++) {
				String component = in.readUTF();
				int id = in.readInt();
				long ticks = in.readLong();
				Object[] parameters = new Object[in.readInt()];
				for (int p = 0; p < parameters.length; p++) {
					byte tag = in.readByte();
					switch (tag) {
					case 'I':
						parameters[p] = Integer.valueOf(in.readInt());
						break;
					case 'J':
						parameters[p] = Long.valueOf(in.readLong());
						break;
					case 'D':
						parameters[p] = Double.valueOf(in.readDouble());
						break;
					case 'S':
						parameters[p] = in.readUTF();
						break;
					default:
						throw new IllegalArgumentException("unknown parameter tag " + tag); //$NON-NLS-1$
					}
				}
				points.add(new TracePoint(this, thread, component, id, ticks, parameters));
			}
			thread.addBuffer(sequence, buffer.length, points);
			totalRecords++;
			return thread;
		} catch (IOException e) {
			throw new IllegalArgumentException("trace buffer ends early", e); //$NON-NLS-1$
		}
	}

	long toMillis(long ticks) {
		return (ticks - startPlatform.longValue()) / highPrecisionResolution.longValue() + startSystem.longValue();
	}

	public String getVmVersionString() {
		return vmVersion;
	}

	public void setTraceType(int traceType) {
		this.traceType = traceType;
	}

	public int getTraceType() {
		return traceType;
	}

	public long getTotalRecords() {
		return totalRecords;
	}

	public int getRecordSize() {
		return recordSize;
	}

	/**
	 * Forgets the buffers read so far, after the agent dropped some: the next buffer of each
	 * thread starts a new sequence.
	 */
	public void discardedData() {
		threads.clear();
	}

	public BigInteger getStartPlatform() {
		return startPlatform;
	}

	public BigInteger getStartSystem() {
		return startSystem;
	}

	public BigInteger getHighPrecisionResolution() {
		return highPrecisionResolution;
	}
}
