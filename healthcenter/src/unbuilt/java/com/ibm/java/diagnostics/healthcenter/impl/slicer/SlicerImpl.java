package com.ibm.java.diagnostics.healthcenter.impl.slicer;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsException;
import com.ibm.java.diagnostics.common.datamodel.impl.progress.ProgressIndicatorImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.parsers.Parser;
import com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;
import com.ibm.java.diagnostics.healthcenter.sources.Slicer;
import com.ibm.java.diagnostics.healthcenter.sources.Source;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.logging.Logger;

public abstract class SlicerImpl implements Slicer {

	private static final int REPARSE_COUNT = 10;
	private static Logger TRACE = LogFactory.getTrace(SlicerImpl.class);
	private final static int MAX_RETRIES = 6;
	protected final Parser parser;
	protected final Source source;
	protected int sliceSize;
	private boolean enabled = true; /* This acts as a one way switch, set to false to disable */
	private int tries = 0;
	protected final static String TO_STRING_TEMPLATE = Messages.getString("SlicerImpl.to.string.template"); //$NON-NLS-1$
	protected int lastPosition = 0;
	protected final static String NULL_DATA_WARNING = Messages.getString("FileSlicerImpl.null.data.warning"); //$NON-NLS-1$
	protected final Marshaller marshaller;

	public SlicerImpl(Source source, Parser parser, Marshaller marshaller) throws JavaDiagnosticsException {
		this.source = source;
		this.parser = parser;
		this.marshaller = marshaller;
		this.sliceSize = getDefaultSliceSize();
	}
	
	/*
	 * Each type of slicer has its own default size
	 */
	protected abstract int getDefaultSliceSize();
	
	@Override
	public Source getSource() {
		return source;
	}
	
	/*
	 * Get the current slice size
	 */
	public int getSliceSize() {
		return sliceSize;
	}
	
	/*
	 * Set the current slice size
	 */
	public void setSliceSize(int size) {
		sliceSize = size;
	}
		
	/*
	 * Get the name of the source
	 */
	public String getSourceName() {
		return source.getName();
	}

	/*
	 * The parser this slicer passes its data to
	 */
	public final Parser getParser() {
		return parser;
	}

	@Override
	public String toString() {
		return MessageFormat.format(TO_STRING_TEMPLATE, getClass().getSimpleName(), parser.getClass().getSimpleName());
	}

	@Override
	public ProgressIndicator triggerParse(DataBuilder data, OutputProperties properties) {
		ProgressIndicator indicator = null;
		int totalAmountParsed = 0;
		long totalByteAmountParsed = 0;
		boolean doTrigger = true;
		int loopCount = 0;
		// Each call runs at most 10 passes of internalTriggerParse and stops early once the slicer
		// is disabled or has no data left.
		if (doTrigger && enabled) {
			do {
				loopCount++;
				int amountParsed = 0;
				long byteAmountParsed = 0;
				try {
					indicator = internalTriggerParse(data, properties);
					if (indicator != null) {
						amountParsed = indicator.getProgress();
						byteAmountParsed = indicator.getProgressInBytes();
						// The codes -1 and -2 disable the slicer straight away; a count of 0
						// instead enlarges the slice and tries again.
						if (amountParsed == -1 || amountParsed == -2 || amountParsed == 0) {
							// The tries counter carries over between calls and resets only when a
							// pass parses something, so 7 passes in a row with nothing parsed
							// disable the slicer.
							if (tries <= MAX_RETRIES && amountParsed != -1 && amountParsed != -2) {
								// We have made very little progress so increase our slice size
								// up to a max of MAX_RETRIES times
								tries=tries+1;
								int minSize = indicator.getMinimumSliceSize();
								// The parser's own minimum is used when it is larger; otherwise
								// the slice grows fourfold, for example from 200 to 800, then
								// 3200.
								if (minSize > 0 && minSize > sliceSize) {
									setSliceSize(indicator.getMinimumSliceSize());
								} else {
									setSliceSize(4*sliceSize);
								}
							} else {
								disable();
							}
						} else {
							tries = 0;
							totalAmountParsed += amountParsed;
							totalByteAmountParsed += byteAmountParsed;
						}
					}
				} catch (Throwable e) {
					TRACE.warning(MessageFormat.format(Messages.getString("SlicerImpl.caught.exception"), e, parser)); //$NON-NLS-1$
					// Disable future attempts to parse
					enabled = false;
					e.printStackTrace();
				}
			} while (doTrigger && enabled && isAnySourceAvailable() && loopCount < REPARSE_COUNT);
		}
		// Reschedule the slicer for more work if required
		if (isAnySourceAvailable() && enabled && totalAmountParsed > 0) {
			marshaller.addToQueue(this);
		}
				
		// The returned totals add up only passes with a positive count, and the current slice size
		// is reported with them.
		return new ProgressIndicatorImpl(totalAmountParsed, totalByteAmountParsed, getSliceSize());
	}
	
	/*
	 * Disable the slicer
	 */
	protected void disable() {
		TRACE.finer(MessageFormat.format("Disabling {0}", this)); //$NON-NLS-1$
		
		// Remove ourselves as listener to source
		this.getSource().removeSourceListener(this);
		
		// Disable future attempts to parse
		this.enabled = false;
	
		// Clear up anything we have been buffering
		this.clearBufferCaches();
	}
	
	/*
	 * Implementation classes must indicate whether or not they have any new data
	 */
	public abstract boolean isAnySourceAvailable();
	
	/*
	 * Implementation classes must define how they store source information
	 */
	protected abstract void clearBufferCaches();
	
	/*
	 * Implementation classes define how the slicing works
	 * By role: 
	 *   Pull data out of source
	 *   Submit data to parser
	 *   Dispose of data if required
	 */
	protected abstract ProgressIndicator internalTriggerParse(DataBuilder data, OutputProperties properties) throws JavaDiagnosticsException, IOException;

	/*
	 * When the slicer is disabled (following a failure to parse) then it can no longer be used.
	 */
	@Override
	public boolean isEnabled() {
		return enabled;
	}
	
	/*
	 * Set the position at which we are scrolling through the source
	 * only applicable for a slicer that is scrolling
	 */
	protected void setLastPosition (int pos) {
		lastPosition = pos;
	}
	
	/*
	 * Get the position at which we are scrolling through the source
	 * only applicable for a slicer that is scrolling
	 */
	protected int getLastPosition() {
		return lastPosition;
	}

}
