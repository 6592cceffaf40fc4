/*
 * Buffers the streams a source delivers and hands the byte parser slices of bounded size taken
 * from them. notifySourceChanged queues each new stream, subject to the marshaller's queue limit
 * and flush flag, and registers this slicer with the marshaller. internalTriggerParse then asks
 * getByteSlice for a slice, passes it to the parser and moves pointer forward by the bytes the
 * parser reports as consumed. getByteSlice moves any unparsed tail of the previous slice to the
 * front of the next one and tops it up from the head stream. The array, pointer and queue are
 * touched only while holding byteArrayLock.
 */
package com.ibm.java.diagnostics.healthcenter.impl.slicer;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsException;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.parsers.ByteParser;
import com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;
import com.ibm.java.diagnostics.healthcenter.sources.Source;
import com.ibm.java.diagnostics.healthcenter.sources.ToggleableSource;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;
import java.util.logging.Logger;

public class ByteSlicerImpl extends SlicerImpl {

	private static Logger TRACE = LogFactory.getTrace(ByteSlicerImpl.class);

	/**
	 * The slice size is changed only from a parse that consumed more than 4096 bytes; smaller
	 * results leave it as it is.
	 */
	private static final int MINIMUM_SENSIBLE_SLICE = 4096; // 4k

	private static final int DEFAULT_SLICE_SIZE = 20480; // 20480 == 20k

	/**
	 * Holds the source only when it is a ToggleableSource, otherwise null; it is what gets passed
	 * to the parser on every parse.
	 */
	private final DynamicSource toggleableSource;

	private ByteParser byteParser = null;

	private Object byteArrayLock = new Object();

	/**
	 * Streams are read in arrival order, and only the head is read; it is removed once it reports
	 * no bytes available.
	 */
	private final Queue<InputStream> streamQueue;

	/**
	 * dataToParse is the current slice, and pointer is the index of its first byte that the parser
	 * has not yet consumed.
	 */
	private byte[] dataToParse;
	private int pointer = 0;

	public ByteSlicerImpl(Source source, ByteParser parser, Marshaller marshaller) throws JavaDiagnosticsException {
		super(source, parser, marshaller);

		byteParser = parser;

		if (source instanceof ToggleableSource) {
			toggleableSource = (DynamicSource)source;
		} else {
			toggleableSource = null;
		}

		streamQueue = new LinkedList<InputStream>();

	}

	protected int getDefaultSliceSize() {
		return DEFAULT_SLICE_SIZE;
	}

	@Override
	protected ProgressIndicator internalTriggerParse(DataBuilder data, OutputProperties properties) {

		ProgressIndicator progress = null;

		synchronized (byteArrayLock) {

			byte[] bytes = getByteSlice();
			if (bytes != null && bytes.length > 0) {

				progress = byteParser.parse(toggleableSource, bytes, data, properties);

				// Moving pointer forward lets the next getByteSlice carry the rest forward; for
				// example, a 20480-byte slice with 18000 bytes parsed leaves pointer at 18000, so
				// the next slice starts with the 2480 unparsed bytes.
				int bytesParsed = progress.getProgress();

				// -1 and -2 are special progress values that do not count parsed bytes
				if(bytesParsed != -1 && bytesParsed != -2) {
					final int datalen = dataToParse.length;
					pointer  += bytesParsed;
					Thread.yield();
				}

				if (bytesParsed > MINIMUM_SENSIBLE_SLICE) {
					setSliceSize(bytesParsed); // FIXME This closes the slicer down to the smallest possible size - needs a better algorithm!
				}
			}
		}

		return progress;
	}

	 /* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.impl.slicer.SlicerImpl#isUnseenSourceAvailable()
	 */
	@Override
	public boolean isUnseenSourceAvailable() {
		synchronized (byteArrayLock) {
			boolean dataInStreams = false;
			// Only the head stream is checked, so data waiting in streams queued behind it is not
			// counted here.
			InputStream stream = streamQueue.peek();
			try {
				if (stream != null && stream.available() > 0) {
					dataInStreams = true;
				}
			} catch (IOException e) {
				dataInStreams = false;
			}

			return dataInStreams;
		}
	}

	@Override
	public boolean isAnySourceAvailable() {
		synchronized (byteArrayLock) {
			// At least two bytes must lie past pointer; for example, with length 10 and pointer 9
			// this part is false.
			boolean dataInArray = dataToParse != null && dataToParse.length > pointer + 1;
			return  dataInArray || isUnseenSourceAvailable();
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.impl.slicer.CommonSourceImpl#notifySourceChanged(java.io.InputStream)
	 */
	@Override
	public void notifySourceChanged(InputStream newStream) {

		boolean newData = false;
		int maxSize=marshaller.getMaxQueueSize();

		if(isEnabled()) {
			synchronized (byteArrayLock) {
				int size=streamQueue.size();

				// Check if we should add the stream to the queue
				// condition is based on queue size and whether we are waiting for the queue to flush
				if (size < maxSize && !marshaller.flushQueue()){
					streamQueue.add(newStream);
					newData = true;
				} else {
					marshaller.setFlushQueue(true);
					newData = false;
				}

				if (size==0){
					marshaller.setFlushQueue(false);
				}

			}

			// The marshaller is asked to parse only when a stream was actually queued.
			if (newData){
				marshaller.addToQueue(this);
			}
		}

	}

	/**
	 * Get the next available byte[] slice to parse for this source. Can return
	 * null
	 *
	 * @return the next available byte[] to parse, null if no slice available
	 *         currently
	 */
	private byte[] getByteSlice() {
		synchronized (byteArrayLock) {

			byte[] newBytes = null;
			byte[] referenceBytes = null;
			int referenceSize=0;


			// referenceSize is the number of unparsed bytes left over from the previous slice, or
			// 0 when there is none.
			if(dataToParse != null && dataToParse.length > pointer) {
				referenceBytes= dataToParse;
				referenceSize = dataToParse.length - pointer;
			}

			InputStream stream = streamQueue.peek();

			if (stream != null) {
				try {
					long dataAvailable = source.dataAvailable();

					int availableInStream = stream.available(); // FIXME: Know to be limited to  2^31 or 2GB
					// For example, with sliceSize 20480, 2480 leftover bytes and 30000 bytes
					// available, this gives min(20480, 32480) = 20480, so up to 18000 new bytes
					// are read.
					int desiredSize = (int) Math.min(sliceSize, Math.max(availableInStream, dataAvailable)+referenceSize);

					// When there is no room beyond the leftover, nothing is read and the leftover
					// is only moved to the front of a new array.
					if(desiredSize > referenceSize) {

						newBytes = new byte[desiredSize];

						if(referenceSize ==0) {
							int read = stream.read(newBytes);
							// read can return fewer bytes than asked, or -1 at end of stream, so
							// the array is trimmed to the bytes actually read, down to length 0.
							newBytes = Arrays.copyOf(newBytes, Math.max(read, 0));
							pointer = 0;
						} else {
							// The leftover goes to index 0 of the new array, which is why pointer
							// is reset before the stream fills the rest.
							System.arraycopy(referenceBytes, pointer, newBytes, 0, referenceSize);
							pointer = 0;
							int read = stream.read(newBytes, referenceSize, newBytes.length - referenceSize);
							newBytes = Arrays.copyOf(newBytes, referenceSize + Math.max(read, 0));
						}

					} else {
						newBytes = new byte[referenceSize];
						if(dataToParse != null) {
							System.arraycopy(dataToParse, pointer, newBytes, 0, referenceSize);
						}

						dataToParse = newBytes;
						pointer = 0;
					}

					dataToParse = newBytes;
					// Once drained, the head stream is closed and dequeued so that the next call
					// reads from the stream behind it.
					if (stream.available()==0){
						stream.close();
						streamQueue.remove();
					}

				} catch (IOException ioe) {
					TRACE.warning(MessageFormat.format(Messages.getString("ByteSlicerImpl.array.append"), ioe)); //$NON-NLS-1$
				} catch (Exception e) {
					TRACE.warning(MessageFormat.format(Messages.getString("ByteSlicerImpl.exception.getting.slice"), e)); //$NON-NLS-1$
					e.printStackTrace();
				}

			} else {
				// With no queued stream the slice is just the leftover bytes; if none are left it
				// is empty and internalTriggerParse does not parse it.
				newBytes = new byte[referenceSize];
				if(dataToParse != null) {
					System.arraycopy(dataToParse, pointer, newBytes, 0, referenceSize);
				}
				dataToParse = newBytes;
				pointer = 0;
			}
		}

		return dataToParse;
	}

	@Override
	protected void clearBufferCaches() {

		synchronized (byteArrayLock) {
			// Unparsed bytes are dropped, and every queued stream is closed; a failed close is
			// logged and the loop moves on to the next stream.
			this.dataToParse = null;
			InputStream is = streamQueue.poll();

			while(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					TRACE.warning(e.toString());
				}
				is = streamQueue.poll();
			}

		}
	}

}
