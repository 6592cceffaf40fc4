/*
 * Drives repeated parsing of a source in slices and queues the slicer for marshalling when a call
 * parsed anything. triggerParse loops over the subclass's internalTriggerParse, grows the slice
 * when a pass makes no progress, and disables the slicer on failure. Subclasses supply the default
 * slice size, source availability and buffer clearing. The enabled flag and the retry count
 * persist across calls, so once disabled, the slicer returns zero progress from every later call.
 */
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

	/**
	 * Caps the passes of the loop in one triggerParse call, so a source that stays available
	 * cannot keep the loop running without end.
	 */
	private static final int REPARSE_COUNT = 100;

	private static Logger TRACE = LogFactory.getTrace(SlicerImpl.class);

	/**
	 * tries can reach 7; the next zero-progress pass after that disables the slicer.
	 */
	private static final int MAX_RETRIES = 6;

	protected final Parser parser;

	protected final Source source;

	private boolean enabled = true;

	// Number of consecutive reparse attempts with a larger slice size.
	private int tries = 0;

	protected int sliceSize;

	protected static final String TO_STRING_TEMPLATE = Messages.getString("SlicerImpl.to.string.template");

	protected int lastPosition = 0;

	protected static final String NULL_DATA_WARNING = Messages.getString("FileSlicerImpl.null.data.warning");

	protected final Marshaller marshaller;

	/**
	 * getDefaultSliceSize runs during this constructor, before any subclass field initialisers
	 * have run.
	 */
	public SlicerImpl(Source source, Parser parser, Marshaller marshaller) throws JavaDiagnosticsException {
		super();
		this.source = source;
		this.parser = parser;
		this.marshaller = marshaller;
		this.sliceSize = getDefaultSliceSize();
	}

	protected abstract int getDefaultSliceSize();

	@Override
	public Source getSource() {
		return source;
	}

	@Override
	public int getSliceSize() {
		return sliceSize;
	}

	@Override
	public void setSliceSize(int size) {
		this.sliceSize = size;
	}

	@Override
	public String getSourceName() {
		return source.getName();
	}

	public final Parser getParser() {
		return parser;
	}

	@Override
	public String toString() {
		return MessageFormat.format(TO_STRING_TEMPLATE, getClass().getSimpleName(), parser.getClass().getSimpleName());
	}

	/**
	 * Example: with a slice size of 1000, repeated zero progress gives 4000, then 16000, and so
	 * on; after seven such passes tries is 7, and the eighth disables the slicer. A positive pass
	 * resets tries and adds its progress and bytes to the totals. A null indicator changes
	 * nothing, and the loop continues.
	 */
	@Override
	public ProgressIndicator triggerParse(DataBuilder dataBuilder, OutputProperties props) {
		ProgressIndicator indicator = null;
		int totalProgress = 0;
		long totalProgressBytes = 0;
		boolean reparse = true;
		int reparseCount = 0;
		while (reparse && enabled) {
			reparseCount++;
			int progressChunk = 0;
			long progressInBytes = 0;
			try {
				indicator = internalTriggerParse(dataBuilder, props);
				if (indicator != null) {
					progressChunk = indicator.getProgress();
					progressInBytes = indicator.getProgressInBytes();
					// 0 means nothing parsed; -1 and -2 are unrecoverable results
					if ((progressChunk == 0) || (progressChunk == -1) || (progressChunk == -2)) {
						if ((tries > MAX_RETRIES) || (progressChunk == -1) || (progressChunk == -2)) {
							disable();
						} else {
							tries++;
							// A minimum slice size from the parser is used only when it exceeds
							// the current size; otherwise the size quadruples.
							if ((indicator.getMinimumSliceSize() > 0) && (indicator.getMinimumSliceSize() > sliceSize)) {
								setSliceSize(indicator.getMinimumSliceSize());
							} else {
								setSliceSize(4 * sliceSize);
							}
						}
					} else {
						tries = 0;
						totalProgress += progressChunk;
						totalProgressBytes += progressInBytes;
					}
				}
			} catch (Throwable e) {
				// An exception clears enabled directly, without the listener removal and cache
				// clearing that disable performs.
				TRACE.warning(MessageFormat.format(Messages.getString("SlicerImpl.caught.exception"), e, parser));
				enabled = false;
				e.printStackTrace();
			}
			// The loop ends when the slicer is disabled, when isAnySourceAvailable is false, or
			// after REPARSE_COUNT passes.
			reparse = reparse && enabled && isAnySourceAvailable() && (reparseCount < REPARSE_COUNT);
		}

		// The indicator returned below reports totals for this call only, along with the slice
		// size the loop ended with.
		if (isAnySourceAvailable() && enabled && totalProgress > 0) {
			marshaller.addToQueue(this);
		}

		return new ProgressIndicatorImpl(totalProgress, totalProgressBytes, getSliceSize());
	}

	/**
	 * Detaches from the source, clears enabled so the loop in triggerParse ends, and asks the
	 * subclass to clear its buffer caches.
	 */
	protected void disable() {
		TRACE.fine(MessageFormat.format("Disabling {0}", this));
		getSource().removeSourceListener(this);
		enabled = false;
		clearBufferCaches();
	}

	abstract public boolean isAnySourceAvailable();

	protected abstract void clearBufferCaches();

	protected abstract com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator internalTriggerParse(
			com.ibm.java.diagnostics.common.datamodel.data.DataBuilder dataBuilder,
			com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties props)
			throws com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsException, IOException;

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	protected void setLastPosition(int pos) {
		this.lastPosition = pos;
	}

	protected int getLastPosition() {
		return lastPosition;
	}

}
