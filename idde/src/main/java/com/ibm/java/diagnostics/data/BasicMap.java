package com.ibm.java.diagnostics.data;

import java.util.ArrayList;

/**
 * A basic map implementation for now that allows lookups of IDs found in the
 * objects tree being associated to a list of addresses of found instances
 * 
 *
 */
public class BasicMap extends StringList {

	private static final long serialVersionUID = 8420068494189117049L;
	
	private int[] histogram = null;
	private int[] instanceListHeads = null;
	private int[] instanceListCurrent = null;
	private final ArrayList<long[]> instances = new ArrayList<long[]>();
	/**
	 * Values sit at even indices and the following odd index holds the index of the next entry in
	 * the same list.
	 */
	private long[] instanceBlock = new long[blockSize];
	/**
	 * Starts at 2 because a list head of 0 means the list is empty.
	 */
	private int currentFreeIndex = 2;

	public BasicMap(Tree tree) {
		super(tree);
		instances.add(instanceBlock);
	}

	public BasicMap(Tree tree,int blockSize) {
		super(tree,blockSize);
		instances.add(instanceBlock);
	}

	public int getNumberOfEntries(){
		// Counts the full blocks plus the part of the last block in use.
		return ((keys.size()-1)*blockSize)+index;
	}

	@Override
	public void seal() {
		int nodeCount = tree.getItemCount();
		histogram = new int[nodeCount];
		instanceListHeads = new int[nodeCount];
		instanceListCurrent = new int[nodeCount];
		super.seal();
	}

	/**
	 * The key has to be present in the tree; find returning -1 makes the array access throw.
	 */
	public void store(long key, long value) {
		if (!sealed)
			seal();
		int tindex = tree.find(key);
		histogram[tindex]++;
		int blockIndex, blockOffset;
		if (instanceListHeads[tindex] == 0) {// first
			instanceListHeads[tindex] = currentFreeIndex;
			instanceListCurrent[tindex] = currentFreeIndex;
		} else {// non-first,will link after current index
			int lastFree = instanceListCurrent[tindex];
			blockIndex = lastFree / blockSize;
			blockOffset = lastFree % blockSize;
			instances.get(blockIndex)[blockOffset + 1] = currentFreeIndex;// set pointer
			instanceListCurrent[tindex] = currentFreeIndex;

		}
		blockOffset = currentFreeIndex % blockSize;
		instanceBlock[blockOffset] = value;
		currentFreeIndex += 2;
		// if 2 spaces before blocksize
		if ((blockSize - blockOffset) == 2) {
			// then space requested should create new block
			instanceBlock = new long[blockSize];
			instances.add(instanceBlock);
		}
	}

	public int getObjectCount(int classID) {
		return histogram[classID];
	}

	public int[] getObjectIds(Tree objects, int classID) {
		int[] result = new int[histogram[classID]];
		int index = instanceListHeads[classID];
		int blockIndex, blockOffset;
		long address;
		for (int i = 0; i < result.length; i++) {
			blockIndex = index / blockSize;
			blockOffset = index % blockSize;
			address = instances.get(blockIndex)[blockOffset];// address of object
			// now get objects id
			result[i] = objects.find(address);
			// Moves to the next entry in this class's list through the link stored in the odd
			// slot.
			index = (int) instances.get(blockIndex)[blockOffset + 1];
		}
		return result;
	}

}
