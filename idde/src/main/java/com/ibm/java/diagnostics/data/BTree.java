package com.ibm.java.diagnostics.data;

/**
 * A basic B-Tree implementation in which values are stored (for now) as longs
 * and are expected to be sorted and unique
 *
 */
public class BTree implements Tree {
	private static final long serialVersionUID = 9133264905364325466L;

	/**
	 * Every (leafsize+1)th input value goes into internalNodes as a key; all other values stay in
	 * leafNodes.
	 */
	protected long[] leafNodes;
	protected long[] internalNodes;
	protected final int order;// the number of nodes in the tree is tied to this
	protected final int leafsize;// leaf size tied similarly to #nodes// and hence to tree size
	protected final int elementSize;
	protected int maxLevelIndex = 0;
	protected int currentLevel = 0;
	protected final int levelOffset;
	protected int free = 0;
	protected int root = 0;
	protected final int valCount;
	protected int itemCount = 0;

	public static void main(String[] args) throws Exception {
		int count = 790;
		long[] data = new long[count];
		for (int i = 0; i < data.length;data[i]=i++);// assign data values
		long[] search = { 789 };// see for which value we will be searching for
		BTree tree = new BTree(3, 4);// order 3 
		tree.bulkLoad(data);// pass data in
		// every stored item should have a non-zero value
		for (int i = 0; i < tree.getItemCount(); i++) {
			long value=tree.getValue(i);
			if(value == 0) {
				System.out.println("Error");
			}
		}
		for (int i = 0; i < search.length; ++i) {
			System.out.print("Search for "+search[i]+" = ");
			int id = tree.find(search[i]);
			System.out.print(" - ID " + id);
			if (id == -1) {
				System.out.println(" - NOT FOUND ");
			} else {
				long value=tree.getValue(id);
				if(value == search[i]) {
					System.out.println(" - value "+value);
				} else {
					System.out.println(" - value "+value + " <ERROR>");

				}
			}
		}
	}

	public BTree(int order, int leafsize) {
		this.order = order;
		this.leafsize = leafsize;
		// Each internal node holds order keys, then order child pointers, then its level number in
		// the last slot.
		elementSize = order * 2 + 1;// e.g. 7 for order 3
		levelOffset = elementSize - 1;// 6
		valCount = order - 1;// 2
	}

	protected int leafNodeCount() {
		return leafNodes.length;
	}

	protected int internalNodeCount() {
		// Each internal node block contributes order - 1 item IDs, so IDs beyond the leaves map to
		// keys in node order.
		return (root / elementSize + 1) * (order - 1);
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.data.Tree#getItemCount()
	 */
	@Override
	public int getItemCount() {
		return itemCount;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.data.Tree#bulkLoad(long[])
	 */
	@Override
	public void bulkLoad(long[] values) {
		// The values must already be sorted and unique; leaves have to be created before the
		// levels above can be built.
		itemCount = values.length;
		createLeafNodes(values);
		balanceInternalNodes();
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.data.Tree#find(long)
	 */
	@Override
	public int find(long searchFor) {
		// IDs below leafNodes.length are leaves; anything higher points to a key in an internal
		// node.
		if (leafNodes.length == 0)
			return -1;

		int current = root;
		long level = internalNodes[current + levelOffset];
		long value = 0;
		int j = 0;

		// In case the search value is for the last item then shortcut any searching,
		// Since we use an array (static), we know how the leaf nodes will be	arranged
		int lastLeafIndex = ((leafNodes.length - 1) / leafsize) * leafsize;
		// Values at or above the first entry of the last leaf are checked directly, skipping the
		// walk down from the root.
		if (searchFor >= leafNodes[lastLeafIndex]) {
			for (int i = 0; i < leafsize && (lastLeafIndex + i) < leafNodes.length; i++) {
				if (leafNodes[lastLeafIndex + i] == searchFor)
					return lastLeafIndex + i;
			}
		}

		levels:
		while (level != 0) {
			j = 0;
			value = internalNodes[current];
			// stop when there are no more pointers
			while (j < order - 2 && value != 0) {
				// check if a value of a pointer is equal
				if (value == searchFor)
					return leafNodes.length + (((order - 1) * (current / elementSize)) + j);
				else if (value > searchFor) {
					current = (int) internalNodes[current + j + order];
					--level;
					continue levels;
				}
				j++;
				value = internalNodes[current + j];
			}
			if (value == searchFor)
				return leafNodes.length + (((order - 1) * (current / elementSize)) + j);
			--level;
			if (value == 0) {
				current = (int) internalNodes[current + j + order];
			} else {
				value = internalNodes[current + (order - 2)];
				if (value > searchFor)
					current = (int) internalNodes[current + (2 * order) - 2];
				else
					current = (int) internalNodes[current + (2 * order) - 1];
			}
		}
		// Now we look inside the leaf nodes
		for (int i = 0; i < leafsize && (current + i) < leafNodes.length; ++i) {
			if (leafNodes[current + i] == searchFor)
				return current + i;
		}
		return -1;
	}


	private void balanceInternalNodes() {
		// continues across levels, as each new level is stored after the one below
		int currentSlotIndex = 0;
		int maxSlotIndex = 0;
		currentLevel = 0;
		// Builds levels upward, promoting every order-th key, until a level holds at most order -
		// 1 keys.
		while (maxLevelIndex > order - 1){
			currentLevel++;//this drops to the level below
			int nextLevelCount = 0;
			int partialCount = maxLevelIndex % order;
			maxSlotIndex = (maxLevelIndex - partialCount) / order;// integer divide
			int j = 0;
			int slot = 0;
			while(currentSlotIndex < internalNodes.length && slot < maxSlotIndex){
				root = free; // in the next layer
				nextLevelCount++;// increment the number of keys at the new level
				internalNodes[j + root] = internalNodes[currentSlotIndex + (order - 1)];// transfer key from below to here
				internalNodes[j + root + order] = currentSlotIndex;// set the pointer index
				internalNodes[root + levelOffset] = currentLevel + 1;// set the level
				// The promoted key is set to zero below, as zero marks the end of a node's keys.
				internalNodes[currentSlotIndex + (order - 1)] = 0;// erase level below
				// transfer the key to the next level up
				j++;
				if (j == order) {
					j = 0; 
					free += elementSize;
				}
				currentSlotIndex += elementSize;
				slot++;
			}
			// to set the last node's key, we only use what we need
			if (partialCount != 0){
				nextLevelCount++;
				root = free; // in the next layer
				internalNodes[j + root] = internalNodes[currentSlotIndex + (partialCount - 1)];// transfer key from below to here
				internalNodes[j + root + order] = currentSlotIndex;// set the pointer index
				internalNodes[root + levelOffset] = currentLevel + 1;// set the level
				internalNodes[currentSlotIndex + (partialCount - 1)] = 0;// erase level below
				j++;
				if (j == order) {
					free += elementSize;
				}
				currentSlotIndex += elementSize;
			}
			if (internalNodes[free] != 0){
				free += elementSize;
			}
			maxLevelIndex = nextLevelCount;
		}
		// Only set the last node if we have created at least one level
		if(currentLevel!=0){
			// Sets the root's final child pointer to the node just before the root.
			internalNodes[root + order + maxLevelIndex] = root - elementSize;// set last pointer index
		}
	}

	private void validateTree(int startIndex, int level, int count) {
		int max=startIndex+(count*elementSize);
		System.out.println("Validating level "+level+" starting at "+startIndex+" for "+count+" nodes");
		for(int i=startIndex;i<max;i+=elementSize){		
			int index=(i+(elementSize-1));
			if(internalNodes[index]!=level){
				System.out.println("Tree level error : level "+level+" @ index "+i);
			}
			index=i+(order-1);
			if(internalNodes[index]!=0){
				System.out.println("Tree node error : level "+level+" @ index "+i);
			}
			for(int j=0;j<order;j++){
				index=i+order+j;
				if(internalNodes[index]>internalNodes.length){
					System.out.println("Bad node pointer : level "+level+" @ index "+i);
				}
			}
		}
	}

	/**
	 * With leafsize 4 the step is 5, so 10 values give 8 leaf values and 2 internal keys.
	 */
	private void createLeafNodes(long[] values) {
		//count the exact number of keys
		int step=leafsize+1;
		int size=0;
		if(values.length%step==0){
			size=values.length-(values.length/step);
			
		}
		else{
			size=values.length-((values.length-(values.length%step))/step);
		}
		int j = 0;
		int k = 0;
		int count = 0;
		// The division uses integers, so it is truncated before ceil is applied.
		int internalNodeCount=new Double(Math.ceil(values.length / order)).intValue();
		//Size accounts for the root, the maximum levels above, and the max nodes at the bottom-most level
		internalNodes = new long[(internalNodeCount + 1) * (elementSize)]; 
		leafNodes = new long[size];
		int base = 0;
		for (int i = 0; i < values.length; i++) {
			if ((i + 1) % step == 0) {
				internalNodes[base + k] = values[i];//set the value
				internalNodes[base + k + order] = j - leafsize;//set the pointer to be the last value in the leaf list for now
				k++;
				if (k % order == 0) {
					internalNodes[(count * elementSize) + levelOffset] = 1;
					k = 0;
					count++;
					base = count * elementSize;
				}
				maxLevelIndex++;
			} else
				leafNodes[j++] = values[i];// set the leaf values
		}
		int finalIndex=count * elementSize;
		if (internalNodes[finalIndex] != 0){
			internalNodes[finalIndex + levelOffset] = 1;
			free = (count + 1) * elementSize;
		}
		else {
			free = finalIndex;
		}
	}

	public long[] getLeafNodes() {
		return leafNodes;
	}

	public long[] getInternalNodes() {
		return internalNodes;
	}

	public int getInternalElementSize() {
		return elementSize;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.data.Tree#getValue(int)
	 */
	@Override
	public long getValue(int id) {
		long value=0;
		// Leaf IDs come first; for example, with order 3 and valCount 2, internal index 3 is block
		// 7, offset 1.
		if(id<leafNodes.length){
			value=leafNodes[id];
		} else {
			int index=id-leafNodes.length;
			int block=(index/valCount)*elementSize;
			int offset=index%valCount;
			value=internalNodes[block+offset];
		}
		return value;
	}
	

}
