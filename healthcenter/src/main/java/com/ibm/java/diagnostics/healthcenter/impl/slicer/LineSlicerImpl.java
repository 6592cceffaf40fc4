package com.ibm.java.diagnostics.healthcenter.impl.slicer;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsException;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.parsers.LineParser;
import com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;
import com.ibm.java.diagnostics.healthcenter.sources.LineSlicer;
import com.ibm.java.diagnostics.healthcenter.sources.Source;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.logging.Logger;

public class LineSlicerImpl extends SlicerImpl implements LineSlicer {

	private static final int DEFAULT_SLICE_SIZE = 200;
	private static Logger TRACE = LogFactory.getTrace(LineSlicerImpl.class);
	
	private static final int MINIMUM_SENSIBLE_SLICE = 100;
	private static final int MAXIMUM_SENSIBLE_SLICE = 5000;
	
	private LineParser lineParser = null;
	private Object dataLock = new Object();
	private static final String[] STRING_TEMPLATE_ARRAY = new String[0];
	private final Queue<BufferedReader> readerQueue;
	private String[] dataToParse;

	public LineSlicerImpl(Source source, LineParser parser, Marshaller marshaller) throws JavaDiagnosticsException {
		super(source, parser, marshaller);
		this.lineParser = parser;
		this.readerQueue = new LinkedList<BufferedReader>();  
	}

	@Override
	protected int getDefaultSliceSize() {
		return DEFAULT_SLICE_SIZE;
	}
	
	@Override
	protected ProgressIndicator internalTriggerParse(DataBuilder data, OutputProperties properties) 
	{
		
		ProgressIndicator progress = null; 
		try {
			synchronized(dataLock) {
	 			String[] lines = getLineSlice();
				// An empty or null slice returns a null progress, which the base loop treats as no
				// result rather than a failure.
				if (lines != null && lines.length > 0)
				{
					final DynamicSource dynamicSource;
					if (this.source instanceof DynamicSource) {
						dynamicSource = (DynamicSource)this.source;
					} else {
						dynamicSource = null;	
					}
					progress = lineParser.parse(dynamicSource, lines, data, properties);
					int linesParsed = progress.getProgress();

					// Only discard data when the parser reports a line count rather than
					// one of the status codes -1 or -2.
					if (linesParsed != -1 && linesParsed != -2) {
						removeParsedData(linesParsed);
						//yield this thread so another parser get a crack at this data
						Thread.yield();
					}
					
					// Adapt the slice size to the number of lines the parser consumed,
					// capped at a sensible maximum.
					if (linesParsed > MINIMUM_SENSIBLE_SLICE) {
						this.setSliceSize(Math.min(MAXIMUM_SENSIBLE_SLICE, linesParsed));
					}
				}
			}
		} catch (IOException e) {
			TRACE.fine(MessageFormat.format(Messages.getString("LineSlicerImpl.array.append"), e)); //$NON-NLS-1$
			disable();
		}
		return progress;
	}
			
	/*
	 * Remove the parsed data, retaining only any unused data
	 * @param linesParsed
	 */
	private void removeParsedData(int linesParsed) {
		if (linesParsed > 0) {
			synchronized(dataLock) {
				if (dataToParse != null) {
					// With 200 lines held and 150 parsed, the last 50 are copied to the front and
					// kept for the next slice.
					int remainingData = dataToParse.length - linesParsed;

					if (remainingData == 0)  {
						dataToParse = new String[0];
					} else if (remainingData > 0) {
						String[] newData = new String[remainingData];
						System.arraycopy(dataToParse, linesParsed, newData, 0, remainingData);
						dataToParse = newData;
					} else {
						String message = MessageFormat.format(Messages.getString("LineSlicerImpl.too.much.data.parsed"),linesParsed);
						TRACE.fine(message);
						dataToParse = new String[0];
					}
				}
			}
		}
	}
		
	@Override
	public boolean isUnseenSourceAvailable() {
		final boolean unseenAvailable;
		synchronized(dataLock) {
			boolean dataInStreams = false;
			BufferedReader stream = readerQueue.peek();
			
			try {
				// Only the head reader is checked, so later queued streams count as unseen only
				// once the head has been removed.
				dataInStreams = stream != null && stream.ready();
			} catch (IOException e) {
				dataInStreams = false;
			}
			unseenAvailable = dataInStreams; 
		}
		return unseenAvailable;
	}

	@Override
	public boolean isAnySourceAvailable() {
		final boolean anyAvailable;
		synchronized(dataLock) {
			boolean dataInArray = dataToParse != null && dataToParse.length > 0;
			// The lock is re-entrant, so calling the other locked check here is allowed.
			anyAvailable = dataInArray || isUnseenSourceAvailable(); 
		}
		return anyAvailable;
	}		
		
	@Override
	public void notifySourceChanged(InputStream stream) {
		int maxSize = marshaller.getMaxQueueSize();
		boolean newData = false;
		if (isEnabled()) {
			try {
				synchronized(dataLock) {
					int size = readerQueue.size();
					// A new stream is queued only while the queue is below the marshaller's limit
					// and no flush is pending; otherwise it is dropped and a flush is requested.
					if (size < maxSize && !marshaller.flushQueue()) {				
						// Wrap the input stream to limit the amount of data read from it.
						readerQueue.add(new BufferedReader(new LineLimitReader(new InputStreamReader(stream, "UTF8")))); //$NON-NLS-1$
						newData = true;
					} else {
						// Queue is full or being flushed: ask the marshaller to flush it.
						marshaller.setFlushQueue(true);
						newData = false;
					}
					// Clearing the flag when the queue had been empty ends a flush once this
					// slicer has drained, even if the flag was set just above.
					if (size == 0) {
						// The queue was empty, so clear the flush flag.
						marshaller.setFlushQueue(false);
					}
				}
			} catch (UnsupportedEncodingException e) {
				TRACE.warning(MessageFormat.format(Messages.getString("LineSlicerImpl.encoding.exception"), e)); //$NON-NLS-1$
				disable();
			}
			
			// If we are adding a new item to the queue, notify the marshalling thread that there is
			// work to do:
			if (newData) {
				marshaller.addToQueue(this);
			}						
		}
	}
	
	/*
	 * Get the unparsed lines from the stream(s).
	 */
	private String[] getLineSlice() throws IOException {
		
		synchronized(dataLock) {
			String[] startingLines = null;
			int startingCount = 0;
			// Use any lines we've already read (ie. top up the list)
			if (dataToParse != null && dataToParse.length > 0) {
				startingLines = dataToParse;
				startingCount = dataToParse.length;
			}
			
			// Only top up from the stream when the buffered lines fall short of the slice, so a
			// full leftover buffer is handed back as it is.
			if (startingCount < sliceSize) {

				BufferedReader reader = readerQueue.peek();
				if (reader != null) {
					List<String> streamLines = new ArrayList<String>();
					if (startingLines != null) {
						for(String line : startingLines) {
							streamLines.add(line);
						}
					}
					// The index counts buffered lines plus each read attempt, so the slice never
					// grows past sliceSize lines.
					int index = startingCount;
					boolean isLineRead = true;
					while (isLineRead && index < sliceSize) {
						String line = null;
						try {
							line = reader.readLine();
							if (line != null) {
								streamLines.add(line);
							} else {
								isLineRead = false;
							}
							// The failed read that hits end of stream still bumps the index, which
							// is harmless because the loop ends anyway.
							index++;
						} catch (IOException e) {
							TRACE.fine(MessageFormat.format(Messages.getString("LineSlicerImpl.read.line"), e)); //$NON-NLS-1$
							isLineRead = false;
						}
					}
					// Buffered lines are kept ahead of the new ones, so the array is always in
					// stream order for the parser.
					dataToParse = streamLines.toArray(STRING_TEMPLATE_ARRAY);
					
					// A reader with nothing ready is closed and dropped, and the next queued
					// stream is read on a later call; data that arrives after this check is lost
					// with it.
					if (!reader.ready()) {
						// Remove the current reader from the queue
						reader.close();
						readerQueue.remove();
					}
				}
			}
		}
		return dataToParse;
	}

	@Override
	protected void clearBufferCaches() {
		synchronized(dataLock) {
			// clear up the two stores for text
			dataToParse = null;
			BufferedReader reader = readerQueue.poll();
			while (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					TRACE.warning(e.toString());
				}
				reader = readerQueue.poll();
			}
		}
	}
}
