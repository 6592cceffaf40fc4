package com.ibm.java.diagnostics.visualizer.parser.vgc.converters;

import com.ibm.java.diagnostics.visualizer.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.visualizer.impl.axes.AbstractUnitConverter;
import com.ibm.java.diagnostics.visualizer.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts a value in bytes to a percentage based on a variable heap size
 * 
 */
public class HeapPercentConverter extends AbstractUnitConverter {

	private static final int		MAX_SEQUENTIAL_TRIES	= 4;

	private final List				sequenceList, heapSizeList;
	private int						UNSET					= -1;
	private final UnitConverterDefinition		definition;
	private static final boolean normalisation = false; //turn on or off the idea that you can make nonlinear converters normalisable
	private double					lastAddedHeap			= (double) UNSET;
	private int						cachedSequenceUID		= 0;
	private int						cachedIndex				= 0;

	/**
	 * @param label
	 */
	public HeapPercentConverter(String label) {
		sequenceList = new ArrayList();
		heapSizeList = new ArrayList();
		this.definition = new UnitConverterDefinitionImpl(VGCAxes.BYTES, label,
				VGCAxes.PERCENT_SIGN, normalisation);
	}
    
 	/**
 	 * Add a new conversion point, specifying where in the graph the amount of heap in use changes.
 	 * @param sequence The point in the graph where the percentage changes
 	 * @param heapSize	The total size of the heap from that sequence onward unless changed.
 	 */
	public void addInflectionPoint(int sequence, double heapSize) {
		// A point is recorded only when the heap size changes, so repeated sizes add nothing and
		// sequenceList stays one entry per change.
		if (heapSize != lastAddedHeap) {
			sequenceList.add(new Integer(sequence));
			heapSizeList.add(new Double(heapSize));
			lastAddedHeap = heapSize;
		}
	}

	/**
	 * Converts based on the heap size at the current time 
	 */
	public double convert(double number) {
		// Always returns -1; this converter is not normalisable, so a plain number has no single
		// percentage.
		return UNSET; //normalisation not supported

	}
	
	private int getIndexOfSequenceUID(int sequenceUID) {

		int index = getIndexOfSequenceUIDBySequentialSearch(sequenceUID);

		// Sequential search gives up when the target is below the cached position; the binary
		// search then narrows the range and reseeds the cache.
		if (index == UNSET)
			/*
			 * Something not found yet -- try binary search
			 */
			index = getIndexOfSequenceUIDByBinarySearch(sequenceUID, 0, sequenceList.size());
		return index;
	}

	private int getIndexOfSequenceUIDBySequentialSearch(int sequenceUID) {

		/*
		 * Start from where we left off last time.
		 */
		if (cachedSequenceUID <= sequenceUID) {

			int seq = cachedSequenceUID;
			int oldSeq = 0;
			int tries = 0;
			int i = cachedIndex;
			// Steps forward from the cached index until it passes the target or reaches the last
			// entry; tries is counted but never limits the loop.
			while (seq <= sequenceUID && i < sequenceList.size() - 1) {
				i++;
				tries++;
				oldSeq = seq;
				seq = ((Integer) sequenceList.get(i)).intValue();
			}

			// Overshot, so the previous entry is the last inflection point at or before the
			// target.
			if (seq > sequenceUID) {
				/*
				 * Oops, we went too far
				 */
				cachedSequenceUID = oldSeq;
				cachedIndex = i - 1;
				return cachedIndex;
			}
			if (i >= sequenceList.size() - 1)	{
				cachedIndex = i - 1;
				cachedSequenceUID = oldSeq;
				return sequenceList.size() - 1;
			}
		}
		return UNSET;
	}

	private final int getIndexOfSequenceUIDByBinarySearch(int sequenceUID, int minIndex, int maxIndex) {

		int difference = maxIndex - minIndex;
		int indexToTry;
		// Halves the range until at most MAX_SEQUENTIAL_TRIES entries remain, then finishes with
		// the sequential walk from minIndex. For example, 0..20 narrows to 10..20, then 10..15.
		if (difference > MAX_SEQUENTIAL_TRIES) {
			indexToTry = minIndex + (difference / 2);
			int newMinIndex = minIndex;
			int newMaxIndex = maxIndex;
			if (sequenceUID > ((Integer) sequenceList.get(indexToTry)).intValue()) {
				newMinIndex = indexToTry;
			} else {
				newMaxIndex = indexToTry;
			}
			return getIndexOfSequenceUIDByBinarySearch(sequenceUID, newMinIndex, newMaxIndex);
		}
		cachedIndex = minIndex;
		// An empty list gives minIndex 0, which is not below size 0, so the result is UNSET.
		if (cachedIndex < sequenceList.size()) {
			cachedSequenceUID = ((Integer) sequenceList.get(cachedIndex)).intValue();
			return getIndexOfSequenceUIDBySequentialSearch(sequenceUID);
		} else {
			return UNSET;
		}
	}
	

	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.converters.UnitConverter#formatUnconverted(double)
	 */
	public String formatUnconverted(double number) {
		// base units should really be "###%"
		return String.valueOf((int)(number));
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.converters.UnitConverter#setOffset(double)
	 */
	public void setOffset(double value) {
		/*
		 * can't handle offsets
		 */
		return;
	}

	public UnitConverterDefinition getDefinition() {
		return definition;
	}

}
