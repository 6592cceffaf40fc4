package com.ibm.java.diagnostics.data;


/**
 * B-tree whose bulk load leaves zero slots in internal nodes; afterwards it keeps two parallel
 * arrays mapping those empty slot positions to filled ones so indexes past the leaves can be
 * translated both ways.
 */
public class SequentialIndexTree extends BTree {

	private static final long serialVersionUID = -8219156271237093240L;
	
	private long[] partialNodeIndices;		//Partially empty nodes
	private long[] partialNodeSkip;		//To where they point
	
	public static void main(String[] args) throws Exception {
		
		long[] data = new long[77];
		int i=0;
		while (i<data.length){
			data[i]=i++;
		}
		
		long[] search = {74};
		
		SequentialIndexTree tree = new SequentialIndexTree(3, 4);
		tree.bulkLoad(data);
		
		for (int i1=0;i1<search.length;i1++){			
			System.out.print("Search for " + search[i1] + " = ");
			int id = tree.find(search[i1]);
			System.out.print(" - ID "+ id);
			if (id == -1){
				System.out.println(" - NOT FOUND ");
			}else{
				long value = tree.getValue(id);
				if (value == search[i1]){
					System.out.println(" - value " + value);
				}else{
					System.out.println(" - value " + value + " <ERROR>");
				}
			}
		}
	}
	
	public SequentialIndexTree(int order, int leafsize) {
		super(order, leafsize);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.data.BTree#getValue(int)
	 */
	@Override
	public long getValue(int index) {
		// Indexes below leafNodes.length address leaves directly; only higher ones may be
		// remapped.
		if (index >= leafNodes.length){
			int i = index - leafNodes.length;
			int found = -1;
			for (int z=0;z<partialNodeIndices.length;z++){
				if (partialNodeIndices[z] == i){
					found = z;
					break;
				}
			}
			if (found != -1){
				// A gapped internal position is redirected to the filled position stored at the
				// same offset in partialNodeSkip.
				index = leafNodes.length + (int) partialNodeSkip[found];
			}			
		}
		return super.getValue(index);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.data.BTree#find(long)
	 */
	@Override
	public int find(long searchFor) {
		int index = super.find(searchFor);
		if (index == -1) return index;
		
		// A zero result from the superclass is only accepted directly when the first leaf really
		// holds the value.
		if (index == 0 && searchFor == leafNodes[0]) return index;
		
		/*
		 * search the partialNodeSkip array to see if this index has been gapped
		 */		
		if (index < itemCount) return index;
				
		// Reverse of getValue: a filled position found in partialNodeSkip maps back to the gapped
		// position listed at the same offset.
		int base = index - leafNodes.length;
		for (int i=0;i<partialNodeSkip.length;i++){
			if (partialNodeSkip[i] == base){
				return leafNodes.length + (int) partialNodeIndices[i];
			}
		}
		return index;
	}
	
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.data.BTree#bulkLoad(long[])
	 */
	@Override
    public void bulkLoad( long[] values ) {
		super.bulkLoad(values);
		// Must run after super.bulkLoad, since it scans the internal nodes that bulk load has just
		// written.
		buildSequentialIndex();
	}
	
	//Builds the mappings from the sparsely written list
	private void buildSequentialIndex(){
		
		// Gap positions are buffered 1000 at a time and flushed into the sorters whenever the
		// buffer fills.
		int rangeSize = 1000;
		RadixSortLSD partialNodes = new RadixSortLSD(rangeSize);
		RadixSortLSD partialNodesSkip = new RadixSortLSD(rangeSize);
		
		long[] range = new long[rangeSize];		//Partial indexes
		long[] skip = new long[rangeSize];		//Skip mappings
		
		int partialIndex=0;
		int valCount = order-1;
	    for ( int i = 0; i < root; i += elementSize ) {
	      for ( int j = 0; j < valCount; j++ ) {
	        // A zero entry marks an unused slot; a position is numbered as node number times
	        // valCount plus slot, e.g. node 2 slot 1 with order 3 gives 2*2+1 = 5.
	        if ( internalNodes[i + j] == 0 ){	       		         	
	        	range[partialIndex]=valCount * (i/elementSize) + j;        			        			      	
	        	// Placeholder only; the real skip targets are filled in by the backward scan
	        	// below.
	        	skip[partialIndex]=-1;
        		partialIndex++;
        		if (partialIndex == rangeSize){
        			//Start a new block
        			partialNodes.buildLSDMap(range,rangeSize);
        			partialNodesSkip.buildLSDMap(skip, rangeSize);
	        		
        			partialIndex = 0;
        		}
	        }
	      }
	    }  
	    
	    //reconcile anything in the buffer
	    if (partialIndex != 0){
			partialNodes.buildLSDMap(range,partialIndex);
			partialNodesSkip.buildLSDMap(skip, partialIndex);	    			        			
	    }	  	    
	    partialNodeIndices = partialNodes.getUnsortedData();
	    partialNodeSkip = partialNodesSkip.getUnsortedData();
	    
	    //The skip is not yet filled...work out the size of the item count
	    if ( internalNodeCount() + leafNodes.length > itemCount){
	    	int skipIndex=0;
	    	int i = root;
	
	    	// Walks nodes downward from root, each from its last slot, pairing each gap, in order,
	    	// with the next non-zero slot found.
	    	while (skipIndex < partialNodeSkip.length){
	    		for ( int j = valCount - 1; j >= 0; j-- ) {
	    			if ( internalNodes[i + j] != 0 ){
	    				partialNodeSkip[skipIndex++] = valCount * (i/elementSize) + j;
	    				if (skipIndex==partialNodeSkip.length) break;
	    			}
	    		}
	    		i = i - elementSize;
	    	}
		    
	    }
	}			
}
