/*
 * Splits a big-endian byte stream into chunks, each a 4-byte eye catcher and an 8-byte length
 * followed by that many payload bytes, and handles each by type. The first metadata chunk builds
 * the inherited trace context and metadata and starts every handler; trace buffer chunks are added
 * to that context and the handlers notified; dropped-buffer chunks add to the missing-byte count.
 * If buffers arrive before any metadata on a JMX connection, it asks the agent to restart the
 * trace subscriber source and counts parse calls until metadata turns up, giving up past the
 * limit. An incomplete trailing chunk is left unconsumed, and the returned progress is the
 * position reached.
 */
package com.ibm.java.diagnostics.healthcenter.jvmtrace.impl;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.progress.ProgressIndicatorImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.parsers.ByteParser;
import com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterMBean;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionDataBuilder;
import com.ibm.java.diagnostics.healthcenter.impl.jmx.JMXAgentConnection;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.JMXConnectionDataImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.data.JVMDataImpl;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceAxisUtil;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePointHandler;
import com.ibm.java.diagnostics.healthcenter.postprocessor.VMLevelChecker;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;
import com.ibm.jvm.trace.format.api.TraceContext;
import com.ibm.jvm.trace.format.api.TraceThread;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * JVMTITraceParser - class for parse trace data and sending it to TracePointHandlers
 */
public class JVMTITraceParser extends TraceParser implements ByteParser {

	/**
	 * Chunk kinds, each known by a four-character ASCII eye catcher at the start of the chunk.
	 */
	private enum ChunkType {
		TRACE_BUFFER("HCTB"),
		TRACE_METADATA("HCTH"),
		DROPPED_BUFFERS("HCDB"),
		;
		
		/**
		 * Cached once because values() builds a new array on every call, and the lookup runs for
		 * every chunk.
		 */
		static final ChunkType[] ALL_VALID_CHUNK_TYPES = values();
		
		private final byte[] eyeCatcher;
		
		private ChunkType(String eyeCatcherString) {
			assert eyeCatcherString.length() == EYE_CATCHER_LENGTH;
			
			char[] eyeCatcherChars = eyeCatcherString.toCharArray();
			eyeCatcher = new byte[EYE_CATCHER_LENGTH];
			
			for(int i=0; i<eyeCatcher.length; i++) {
				// The cast keeps the low 8 bits of each char, so for these ASCII letters each byte
				// equals the character code, e.g. 'H' becomes 0x48.
				eyeCatcher[i] = (byte) eyeCatcherChars[i];
			}
		}
		
		public byte[] getEyeCatcher() {
			return eyeCatcher;
		}
	}
	
	private final static Logger TRACE = LogFactory.getTrace(JVMTITraceParser.class);
	private final String CLASSNAME =JVMTITraceParser.class.getName();
	

	private static final String INITIAL_DROPPED_TRACE_BUFFERS_TEMPLATE = Messages.getString("JVMTITraceParser.initial.dropped.trace.buffers");
	private static final String DROPPED_TRACE_BUFFERS_TEMPLATE = Messages.getString("JVMTITraceParser.dropped.trace.buffers");

	private static final int EYE_CATCHER_LENGTH = 4;
	private static final int SIZE_FIELD_LEN= 8;
	/**
	 * Twelve bytes: the eye catcher plus a big-endian long holding the payload size.
	 */
	private static final int HEADER_LENGTH = EYE_CATCHER_LENGTH+SIZE_FIELD_LEN;

	/**
	 * The first report of dropped buffers is logged as a warning; every later one is logged only
	 * at fine level.
	 */
	private boolean hasWarnedAboutMissingTrace  = false;
	/**
	 * Running total across calls of the bytes consumed, taken from the buffer position at the end
	 * of each parse.
	 */
	private int totalBytesReceived;
	private int totalBuffersDropped;
	private int sessionID = 0;
	/**
	 * Counted once per parse call, not per chunk, while a header retry is pending; the call is
	 * rejected once it passes MAX_HEADER_RETRY_COUNT.
	 */
	private int traceHeaderRetryCount = 0;
	private int MAX_HEADER_RETRY_COUNT = 200;
	private boolean retryingTraceHeader = false;

	@Override
	public ProgressIndicator parse(DynamicSource src, byte[] bytes, DataBuilder dataBuilder, OutputProperties props) {
		
		TRACE.entering(CLASSNAME, "parse");
		
		assert bytes != null;
		
		// Fewer than 12 bytes cannot hold even one chunk header, so nothing is consumed.
		if (bytes.length < HEADER_LENGTH){
			TRACE.exiting(CLASSNAME, "parse");
			return new ProgressIndicatorImpl(0, 0L, HEADER_LENGTH);
		} else {
			ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);

			/*
			 * Note that all data in the stream is always in BIG ENDIAN order.
			 */
			byteBuffer.order(ByteOrder.BIG_ENDIAN);

			// Collects every trace thread touched in this call, and the whole set is passed to the
			// handlers after each buffer.
			Set<TraceThread> traceThreads = new HashSet<TraceThread>();
			
			if (retryingTraceHeader) {
				traceHeaderRetryCount++;
			}

			while(byteBuffer.remaining() >= HEADER_LENGTH) {
				// Marks the chunk start so an incomplete chunk can be rewound with reset() and
				// left for a later call.
				byteBuffer.mark();

				/*
				 * Get the first four bytes, which is the "eye catcher" - these determine the chunk type.
				 */
				byte[] potentialEyeCatcher = new byte[EYE_CATCHER_LENGTH];
				byteBuffer.get(potentialEyeCatcher);

				/*
				 * Now we have the eye catcher, we can figure out what type of chunk is in the byte buffer.  
				 * Check if its valid, otherwise we give up on this data.
				 */
				ChunkType chunkType = null;

				for(ChunkType type : ChunkType.ALL_VALID_CHUNK_TYPES) {
					if (Arrays.equals(potentialEyeCatcher, type.getEyeCatcher())) {
						chunkType = type;
						break;
					}
				}

				// Checked after the eye catcher is read but before the chunk is handled, so with a
				// pending retry and a count of 201, any chunk ends the call as not interested.
				if(retryingTraceHeader && (traceHeaderRetryCount > MAX_HEADER_RETRY_COUNT) ) {
					//maximum number of retries has passed
					TRACE.warning(Thread.currentThread() + Messages.getString("JVMTITraceParser.no.trace.header"));
					TRACE.exiting(CLASSNAME, "parse");
					return ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
				}
				

				if(TRACE.isLoggable(Level.FINER)) {
					TRACE.finer(new StringBuilder().append("Chunk type: ").append(chunkType).toString());
				}

				if (chunkType == ChunkType.TRACE_BUFFER) {
					long size = byteBuffer.getLong();

					assert size <= Integer.MAX_VALUE && size >= Integer.MIN_VALUE;

					// The payload must be fully present; otherwise the chunk is rewound, including
					// its header.
					if(byteBuffer.remaining() >= size) {
						assert  size < Integer.MAX_VALUE;

						int length = (int)size;
						byte[] traceBuffer = new byte[length];

						byteBuffer.get(traceBuffer, 0, length);

						// While a restart is pending, buffers are consumed but dropped, because
						// they cannot be decoded without metadata.
						if(!retryingTraceHeader) {
							if(metaData != null) {
								try {
									TraceThread tt = traceContext.addData(traceBuffer);
									traceThreads.add(tt);
									notifyTracePointHandlers(src, traceThreads, dataBuilder, props);
									// Counted only after the context has accepted the buffer and
									// the handlers have been notified.
									unreportedParsedTraceBytes += length;
								} catch (IllegalArgumentException e) {
									TRACE.logp(Level.WARNING, CLASSNAME, "parse", Messages.getString("JVMTITraceParser.invalid.trace.buffer"), e);
									TRACE.exiting(CLASSNAME, "parse");
									// The bad buffer has already been read, so breaking out still
									// reports it as consumed and skips it.
									break;
								} catch (Exception e) {
									TRACE.logp(Level.WARNING, CLASSNAME, "parse", Messages.getString("JVMTITraceParser.invalid.trace.header"), e);
									TRACE.exiting(CLASSNAME, "parse");
									// Any other failure abandons the stream rather than only the
									// current buffer.
									return ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;	
								}			
							} else {
								Data jvmData = null;
								jvmData = dataBuilder.findRootData();
								ConnectionDataBuilder jvmConnectionInfo = (ConnectionDataBuilder) jvmData.getData(JVMLabels.CONNECTION);

								if (!(jvmConnectionInfo instanceof JMXConnectionDataImpl)) {
									// Without a JMX connection the header cannot be requested
									// again, so only a message is output.
									jvmConnectionInfo.outputMessage("trace", "header");
								}else {
									JMXConnectionDataImpl connection = (JMXConnectionDataImpl) jvmConnectionInfo;
									JMXAgentConnection connections = connection.getAgentConnection();
									HealthCenterMBean hcbean = connections.getProxy();

									// A different agent session starts the retry count again.
									if(connections.getSessionId() != sessionID) {
										traceHeaderRetryCount = 0;
									}

									// no trace header yet, so restart the trace subscriber source to have it resent
									List<Map<String, String>> details = hcbean.getLiveSourceDetails();

									for(int i = 0; i < details.size(); i++){
										Map<String, String> map = details.get(i);
										if(map.containsValue("TRACESubscriberSource")) {
											// restart source
											try {
												TRACE.fine(Thread.currentThread() + Messages.getString("JVMTITraceParser.no.trace.header"));
												// The list index of the matching source is what
												// identifies the provider to restart.
												hcbean.restartProvider(i, connections.getSessionId());
												// From here on, buffers are discarded and each parse
												// call counts toward the retry limit.
												retryingTraceHeader = true;
											} catch (Exception e) {
												TRACE.exiting(CLASSNAME, "parse");
												return ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
											}
											break;
										}
									}
								}
							}
						}

					} else {
						byteBuffer.reset();
						break;
					}
				} else if(chunkType == ChunkType.TRACE_METADATA) {
					long size = byteBuffer.getLong();
					assert size <= Integer.MAX_VALUE && size >= Integer.MIN_VALUE;

					if(byteBuffer.remaining() >= size) {
						assert  size < Integer.MAX_VALUE;

						byte[] header = new byte[(int)size];

						byteBuffer.get(header, 0, (int)size);
						
						// Only the first metadata chunk is used; later ones are consumed and
						// ignored.
						if(traceContext == null) {
							/*
							 * Set up metadata if we don't have it yet
							 */
							try {
								// When format messages are suppressed, the longer overload is
								// used, with every extra argument null.
								if(suppressTraceFormatMessages) {
									traceContext = TraceContext.getContext(header, header.length, TraceParser.class.getResourceAsStream("/deps/J9TraceFormat.dat"),null,null,null, null);
								} else {
									traceContext = TraceContext.getContext(header, header.length, TraceParser.class.getResourceAsStream("/deps/J9TraceFormat.dat"));
								}
								// Extra format data is layered on from classpath resources before
								// any buffer is decoded.
								traceContext.setTraceType(1);
								traceContext.addMessageData(TraceParser.class.getResourceAsStream("/deps/TraceFormat.dat"));
								traceContext.addMessageData(TraceParser.class.getResourceAsStream("/deps/OMRTraceFormat.dat"));
								VMLevelChecker versionChecker = new VMLevelChecker(traceContext.getVmVersionString());	
								
								JVMDataImpl rootData = (JVMDataImpl)dataBuilder.findRootData();
								
								// Realtime format data is added if either the VM version string or
								// the root data marks the VM as realtime or soft realtime.
								if (versionChecker.isVMRealtime() || rootData.isRealtimeVM() || rootData.isSoftRealtimeVM()) {
									traceContext.addMessageData(TraceParser.class.getResourceAsStream("/deps/J9TraceFormatRT.dat"));
								}


							} catch (IOException e) {
								TRACE.logp(Level.WARNING, CLASSNAME, "parse", Messages.getString("JVMTITraceParser.invalid.trace.buffer"), e);
								TRACE.exiting(CLASSNAME, "parse");
								return ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;	
							}

							TRACE.fine(Thread.currentThread() + Messages.getString("JVMTITraceParser.trace.header.added"));
							// Metadata now exists, so the pending retry ends and later buffers are
							// decoded.
							retryingTraceHeader = false;
							metaData = new TraceMetaDataImpl(traceContext);
							// Cleared before the handlers start, so no axis conversion from an
							// earlier trace remains.
							TraceAxisUtil.clearConverter();
							for (TracePointHandler tph: handlers){
								tph.handleTraceStart(src, metaData, dataBuilder, props);
							}
						}

					} else {
						// The incomplete chunk is rewound so its header is reparsed when more
						// bytes arrive.
						byteBuffer.reset();
						break;
					}
				} else if (chunkType == ChunkType.DROPPED_BUFFERS) {
					long size = byteBuffer.getLong();
					// The payload is a single 4-byte count; the assert only runs with assertions
					// enabled.
					assert size == 4;

					if (byteBuffer.remaining() < size) {
						byteBuffer.reset();
						break;
					}

					int buffersDropped = byteBuffer.getInt();
					if (buffersDropped > 0) {
						// ignore dropped buffers before any trace records have been received
						if (traceContext != null && traceContext.getTotalRecords() == 0) {
							TRACE.fine(MessageFormat.format(INITIAL_DROPPED_TRACE_BUFFERS_TEMPLATE, buffersDropped));
							continue;
						}
						if (!hasWarnedAboutMissingTrace) {
							TRACE.warning(MessageFormat.format(DROPPED_TRACE_BUFFERS_TEMPLATE, buffersDropped));
							hasWarnedAboutMissingTrace = true;
						} else {
							TRACE.fine(MessageFormat.format(DROPPED_TRACE_BUFFERS_TEMPLATE, buffersDropped));
						}

						totalBuffersDropped += buffersDropped;
						if (traceContext != null) {
							// Missing bytes are estimated as drops times record size, e.g. 3
							// dropped buffers with 1024-byte records add 3072.
							int delta = buffersDropped * traceContext.getRecordSize();	
							unreportedMissingTraceBytes += delta;
							traceContext.discardedData();
						}
					}
				} else {
					// An unknown eye catcher means the stream is not trace data, so the whole call
					// is abandoned.
					TRACE.fine(new StringBuilder().append("No trace chunk type found. Bytes checked: ").append(getBytes(potentialEyeCatcher)).toString());
					TRACE.exiting(CLASSNAME, "parse");
					return ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;	
				}
			}

			// Position counts only complete chunks, e.g. 30 bytes holding a 20-byte chunk (12
			// header + 8 payload) then 10 bytes stops at 20.
			totalBytesReceived += byteBuffer.position();
			TRACE.exiting(CLASSNAME, "parse");
			return new ProgressIndicatorImpl(byteBuffer.position(), byteBuffer.position(), byteBuffer.position());
		}
	}

	/**
	 * Diagnosing parsing issues -- dump out a byte array
	 * 
	 * @param bytes
	 *            The byte array to be formatted as hex values, each followed by its character form.
	 * @return the formatted bytes
	 */
	private String getBytes(byte[] bytes) {
		String result = "";

		for (int i = 0; i < bytes.length; i++) {
			if (result.length() > 0) {
				result += " ";
			}
			// toHexString sign-extends negative bytes, so 0x80 prints as 0xffffff80.
			result += "0x" + Integer.toHexString(bytes[i]);

			try {
				// Decodes with the platform default charset.
				result += " (" + new String(new byte[] { bytes[i] }) + ")";
			} catch (Throwable t) {
			}
		}

		return result;
	}
}
