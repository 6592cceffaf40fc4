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

	private static final int MAX_RETRIES = 6;

	protected final Parser parser;
	protected final Source source;
	protected int sliceSize;
	private boolean enabled = true;
	private int tries = 0;

	protected static final String TO_STRING_TEMPLATE = Messages.getString("SlicerImpl.to.string.template");

	protected int lastPosition = 0;

	protected static final String NULL_DATA_WARNING = Messages.getString("FileSlicerImpl.null.data.warning");

	protected final Marshaller marshaller;

	/**
	 * 
	 * @param source
	 * @param parser
	 * @param marshaller
	 * @throws JavaDiagnosticsException 
	 */
	public SlicerImpl(Source source, Parser parser, Marshaller marshaller) throws JavaDiagnosticsException
	{
		this.source = source;
		this.parser = parser;
		this.marshaller = marshaller;
		// Called from the constructor before any subclass field initialisers run, so an override
		// must not depend on its own instance fields.
		sliceSize = getDefaultSliceSize();
	}

	protected abstract int getDefaultSliceSize();

	@Override
	public Source getSource()
	{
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

	/**
	 * Retrieve the parser used to parse data obtained by this slicer
	 * @return Parser the parser to be used
	 */
	public final Parser getParser()
	{
		return parser;
	}

	@Override
	public String toString()
	{
		return MessageFormat.format(TO_STRING_TEMPLATE, this.getClass().getSimpleName(), parser.getClass().getSimpleName());
	}

	/**
	 * Invokes {@link #internalTriggerParse()}, capturing any potential exceptions which 
	 * could arise, and will only pass the call on if this slicer is enabled.
	 * 
	 * Any exceptions thrown by subclasses in {@link #internalTriggerParse()} will be 
	 * handled here, i.e. the problem will be reported, and this slicer will be disabled.
	 * 
	 * This method will also remove listeners from sources which support listeners, if 
	 * {@link #disable()} is invoked.
	 *
	 */
	@Override
	public ProgressIndicator triggerParse(final DataBuilder data, final OutputProperties properties)
	{
		ProgressIndicator indicator = null;
		int totalAmountParsed = 0;
		long totalByteAmountParsed = 0;
		boolean doTrigger = true;
		int loopCount = 0;
		if (doTrigger && enabled)
		{
			// Loops until this slicer is disabled, no source has more data, or REPARSE_COUNT
			// passes have run, so one call makes at most 10 parses.
			do {
				loopCount++;
				int amountParsed = 0;
				long byteAmountParsed = 0;
				try
				{
					indicator = internalTriggerParse(data, properties);
					if (indicator != null)
					{
						amountParsed = indicator.getProgress();
						byteAmountParsed = indicator.getProgressInBytes();
						// A progress of 0 means the slice produced nothing and may be retried with
						// a bigger slice; -1 and -2 never retry and disable at once.
						if (amountParsed == 0 || amountParsed == -1 || amountParsed == -2)
						{
							// tries is checked before it is incremented, so up to MAX_RETRIES + 1
							// (7) empty slices in a row grow the slice before the eighth disables
							// this slicer.
							if (tries <= MAX_RETRIES &&
								amountParsed != -1 &&
								amountParsed != -2) {
								tries++;
								// The parser's stated minimum wins when it is larger; otherwise
								// the slice is quadrupled, e.g. 4096, then 16384, then 65536.
								if (indicator.getMinimumSliceSize() > 0 && indicator.getMinimumSliceSize() > sliceSize) {
									this.setSliceSize(indicator.getMinimumSliceSize());
								} else {
									this.setSliceSize(sliceSize * 4);
								}
							}
							else {
								disable();
							}
						}
						else
						{
							// Only consecutive empty slices count towards the retry limit, and
							// tries persists across calls to triggerParse.
							tries = 0;
							totalAmountParsed += amountParsed;
							totalByteAmountParsed += byteAmountParsed;
						}
					}
				}
				catch (Throwable e)
				{
					TRACE.warning(MessageFormat.format(Messages.getString("SlicerImpl.caught.exception"),e,parser));
					// Only the flag is cleared here; disable() is not called, so the source
					// listener and buffer caches are left as they are.
					enabled = false;
					e.printStackTrace();
				}
			} while (doTrigger && enabled && this.isAnySourceAvailable() && loopCount < REPARSE_COUNT);
		}
		//if anything was parsed then add this slicer to the marshaller queue
		if(this.isAnySourceAvailable() && enabled && totalAmountParsed > 0 ) {
			marshaller.addToQueue(this);
		}
		
		// Totals cover every successful pass; both are 0 when the slicer was already disabled on
		// entry.
		return new ProgressIndicatorImpl(totalAmountParsed, totalByteAmountParsed, getSliceSize());
	}

	/**
	 * Disable the Slicer
	 */
	protected void disable()
	{
		TRACE.finer(MessageFormat.format("Disabling {0}", this));
		getSource().removeSourceListener(this);
		enabled = false;		
		//Clear the caches of the buffers
		clearBufferCaches();
	}


	/**
	 * Has Source been changed. I.e. File has grown? 
	 */
	@Override
	public abstract boolean isAnySourceAvailable();

	/**
	 * Clear the buffer caches associated
	 * with Source buffers
	 */
	protected abstract void clearBufferCaches();
	
	/**
	 * Parses the next slice of data from the Source.
	 * 
	 * @throws IOException
	 * @throws JavaDiagnosticsException thrown by the Source, or communicated from the Source to the Parser.
	 */
	protected abstract ProgressIndicator internalTriggerParse(final DataBuilder data, final OutputProperties properties)
			throws JavaDiagnosticsException, IOException;

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	protected void setLastPosition(int pos) {
		lastPosition = pos;
	}

	protected int getLastPosition() {
		return lastPosition;
	}
	
}
