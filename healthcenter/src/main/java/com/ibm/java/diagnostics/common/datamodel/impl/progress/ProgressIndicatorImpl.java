package com.ibm.java.diagnostics.common.datamodel.impl.progress;

import com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator;

import java.text.MessageFormat;

/**
 * Parsing progress.<p/>
 */
public class ProgressIndicatorImpl implements ProgressIndicator {


    /**
     * This indicator should be used if the parser does not report progress.
     */
    public static final ProgressIndicator NOT_INTERESTED_PROGRESS = new ProgressIndicatorImpl(-1, -1, 0);

    /**
     * This indicator should be used by parsers to indicate that they have completed parsing.
     */
    public static final ProgressIndicator COMPLETE_PROGRESS = new ProgressIndicatorImpl(-2, -2L, 0);

    /**
     * The progress in slice units.
     */
    private final int progress;
    
    /**
     * The progress in bytes.
     */
    private final long progressInBytes;

    /**
     * The minimum suggested slice size.
     */
    private final int minSuggestedSliceSize;

    /**
     * Creates a ProgressIndicatorImpl.
     * 
     * @param progressInSliceUnits the progress in slice units
     * @param progressInBytes the progress in bytes
     * @param minSuggestedSliceSize the minimum suggested slice size
     */
    public ProgressIndicatorImpl(int progressInSliceUnits, long progressInBytes, int minSuggestedSliceSize) {
        this.progress = progressInSliceUnits;
        this.progressInBytes = progressInBytes;
        this.minSuggestedSliceSize = minSuggestedSliceSize;
    }
    
    public ProgressIndicatorImpl(int progressInBytes, int suggestedSliceSize) {
        // The int is reused as both slice units and bytes, so getProgress and getProgressInBytes
        // return the same value; e.g. 4096 gives progress 4096 and 4096 bytes.
        this(progressInBytes, progressInBytes, suggestedSliceSize);
    }

    public ProgressIndicatorImpl(int progressInBytes) {
        // All three values come from the one argument, so the minimum slice size equals the
        // progress; e.g. 100 yields progress 100, 100 bytes and slice size 100.
        this(progressInBytes, progressInBytes, progressInBytes);
    }

    /**
     * @see com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator#getProgress()
     */
    public int getProgress() {
        return progress;
    }
    
    /**
     * @see com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator#getProgressInBytes()
     */
    public long getProgressInBytes() {
        return progressInBytes;
    }

    /**
     * @see com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator#getMinimumSliceSize()
     */
    public int getMinimumSliceSize() {
        return minSuggestedSliceSize;
    }

    @Override
    public String toString() {
        // Only -1, the NOT_INTERESTED_PROGRESS marker, prints the not-interested text;
        // COMPLETE_PROGRESS with -2 is formatted like any other number.
        if (progress != -1) {
            return MessageFormat.format(TO_STRING_TEMPLATE, progress);
        } else {
            return PROGRESS_NOT_INTERESTED;
        }
    }

}
