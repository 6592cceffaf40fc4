package com.ibm.java.diagnostics.data;

import com.ibm.java.diagnostics.core.messages.MessageTypeData;

import java.util.ArrayList;

/**
 * Least significant digit radix sort.
 * 
 *
 * Data is added as a returned parsing from methods. Uses a radix of 16
 * 
 */
public class RadixSortLSD implements Sort {

	/**
	 * Added arrays are assumed to hold RANGE_SIZE values each, apart from the last one.
	 */
	private final ArrayList<long[]> data = new ArrayList<long[]>();// used to help add items
	private final int[] bucket = new int[16];// holds the count of the number of elements (in nibble elements)
	private int[][] buckets;// the beginning of each bin
	private long max = 0;// the maximum value
	private int bucketCount = 0;// the number of nibbles in the data
	private long[] elements;// used to unsort and then sort data
	private long elementCount = 0;// size used to create the array
	private int dataCount = 0; // the number of long in the data set, for all the nibbles
	/**
	 * It must match the length of each array passed to buildLSDMap, or the offsets go wrong.
	 */
	private final int RANGE_SIZE;// number of longs in each added block
	private long[] results = null;//sorted results

	public RadixSortLSD(int rangeSize) {
		RANGE_SIZE = rangeSize;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.data.Sort#getDataCount()
	 */
	@Override
	public int getDataCount() {
		return dataCount;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.data.Sort#execute()
	 */
	@Override
	public void execute() {
		if (dataCount > 0) {
			initialiseBuckets();
			sortElements();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.data.Sort#getSortedData()
	 */
	@Override
	public long[] getSortedData() {
		// Built once; the last pass's region at the end of elements holds the fully sorted data.
		if(results==null){
			results= new long[dataCount];
			if(dataCount>0)
				System.arraycopy(elements, elements.length-dataCount, results, 0, dataCount);
		}
		return results;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.data.Sort#getUnsortedData()
	 */
	@Override
	public long[] getUnsortedData(){
		long[] unsorted=new long[dataCount];
		if(dataCount==0)
			return unsorted;
		int offset=0;
		int i=0;
		// Every block before the last is copied whole; the last one only up to dataCount.
		int max=data.size()-1;
		int index=0;
		while(i<max){
			offset=data.get(i).length;
			System.arraycopy(data.get(i), 0, unsorted, index, offset);
			index+=offset;
			i++;
		}
		// copy remainder
		if(index!=dataCount){
			System.arraycopy(data.get(i), 0, unsorted, index,dataCount-index);
		}
		return unsorted;
	}

	private void sortElements() {
		long value = 0;
		int sourceBucket = 0;
		int index = 0;
		int i = 0;
		int max = 0;
		int offset = 0;
		int shift=0;
		// Each pass looks at one 4-bit digit, starting with the lowest.
		long mask=0x0F;// alwasy nibble, hex F=1111
		int id=0;
		int offsetForBlock=0;
		int base=0;

		//first bin handled in similar way
		//LSD
		for(int j=0;j<data.size();j++){
			long[] d=data.get(j);
			offset=j*RANGE_SIZE;
			max=Math.min(dataCount-offset,RANGE_SIZE);
			for(int k=0;k<max;k++){
				//  using the hex values 0x0F we shift to right mask off
				value=d[k];
				id=(int)((value&mask)>>>shift);
				offset=buckets[sourceBucket][id]++;
				index=0;// start check
				// Each bucket's offset advances to its next unwritten slot, so zero input values
				// are kept in their own bucket's slots.
				while(this.elements[offset+index]!=0){
					index++;// get next
				}
				this.elements[offset+index]=value;
			}
		}
		// now copy up - buckets
		for(int j=1;j<buckets.length;j++){
			shift+=4;//add four bits on to the shift value
			mask=0x0FL<<shift;
			// Each pass reads from the region the previous pass wrote and writes into its own
			// region of dataCount slots.
			base=(j-1)*dataCount;
			offsetForBlock=j*dataCount;
			for(i=0;i<dataCount;i++){
				value=elements[i+base];
				//  using the hex values 0x0F we shift to right mask off
				id=(int)((value&mask)>>>shift);
				index=buckets[j][id]++;
				sourceBucket=0;
				while(this.elements[index+offsetForBlock+sourceBucket]!=0){
					sourceBucket++;// get next
				}
				this.elements[index+offsetForBlock+sourceBucket]=value;
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.data.Sort#buildLSDMap(long[], int)
	 */
	@Override
	public void buildLSDMap(long[] data, int count) {
		if (count == 0) {
			return;
		}

		for (int i = 0; i < count; i++) {
			if (data[i] > max) {
				max = data[i];
			}
			// first pass bins
			bucket[(int) (data[i] & 0x0FL)] += 1;// first bin count only LSD/
		}
		// The array is stored as it is, not copied, so later changes by the caller affect the
		// sort.
		this.data.add(data);
		dataCount += count;// this holds the number of actual input data
	}


	private void initialiseBuckets() {
		// Digit count comes from the maximum value; for example, max 255 gives 2. A max that is an
		// exact power of 16, such as 256, gives 3.
		bucketCount = Math.max(1, (64 - Long.numberOfLeadingZeros(max) + 3) / 4);// number of nibbles

		elementCount = ((long) bucketCount * dataCount);// the number of long most significant sort
		// elements needs one region of dataCount slots per digit and must fit in an int-sized
		// array.
		if (elementCount > Integer.MAX_VALUE) {
			throw new IllegalArgumentException(MessageTypeData.ERROR_SORT_TOTAL.getMessage());
		}
		// this holds the data in memory
		elements = new long[(int) elementCount];// init
		this.convertValuesToOffsets(bucket);
		// bins are for storage support
		buckets = new int[bucketCount][16];
		// Get all the offsets per bucket per bin
		System.arraycopy(bucket, 0, buckets[0], 0, bucket.length);
		// shift
		for (int i = 1; i < buckets.length; i++) {
			// shift for the new bin data
			int shift = i * 4;
			long mask = (0x0FL << shift);//get the nibble mask
			int offset = 0;
			int j = 0;
			int max = 0;
			for (int k = 0; k < data.size(); k++) {
				long[] d = data.get(k);
				j = (k * RANGE_SIZE);
				max = Math.min(dataCount - j, RANGE_SIZE);
				offset = 0;
				while (offset < max) {
					// get the correct index and increment
					int index = (int) (((d[offset]) & mask) >>> shift);
					buckets[i][index] += 1;// increment count
					offset++;
				}
			}
			convertValuesToOffsets(buckets[i]);

		}

	}

	/**
	 * Changes counts in place into start offsets; for example, counts {2,0,3} become {0,0,2}.
	 */
	private void convertValuesToOffsets(int[] bucket) {
		int value = -1;
		int index = 0;
		for (int j = 0; j < bucket.length; j++) {
			// get count of items in each bucket for the bin
			if (bucket[j] > 0) {
				value = bucket[j];
				bucket[j] = index;// use this as the offsets into the block
				index += value;
			}
		}
	}

}
