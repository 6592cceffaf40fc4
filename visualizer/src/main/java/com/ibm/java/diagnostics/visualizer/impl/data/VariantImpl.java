package com.ibm.java.diagnostics.visualizer.impl.data;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.Variant;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

/**
 * Default implementation of a Variant. All this does is to add an exclusive method to the AggregatedImpl class that enables
 * variant level data to be added and keeps the methods restricted to the ones available for the Variant (and indeed a Variant is
 * an 'Aggregated' anyway).
 */
public class VariantImpl extends AggregatedImpl implements Variant {

	/**
	 * Constructor 
	 * @param variantLabel - label for the variant (see VisualizationData)
	 */
	public VariantImpl(String variantLabel) {
		super(variantLabel);
	}

	/**
	 * Enables data to be added directly at the node level
	 * @param aggregateData
	 */
	public void addVariantLevelData(AggregateDataImpl aggregateData) {
		// Marked dirty before adding so any derived data is recomputed even if the add itself does
		// not mark it.
		dataIsDirty = true;
		super.addAggregateData(aggregateData);

	}

	/**
	 * A variant has no lower-down hierarchy data, so this method returns null. 
	 * @see com.ibm.java.diagnostics.visualizer.data.Aggregated#getLowerDownHierarchyData()
	 * @see com.ibm.java.diagnostics.visualizer.data.AggregatedData
	 * @see com.ibm.java.diagnostics.visualizer.data.TupleData 
	 */
	@Override
	public AggregateData[] getLowerDownHierarchyData() {
		// Callers must handle null rather than an empty array.
		return null;
	}

	protected VariantImpl getCroppedVariant (OutputProperties properties) {
		VariantImpl newVariant = new VariantImpl (getLabel());
		// The new variant holds only the cropped data; this variant is not modified.
		newVariant.addAggregateData (getCroppedData (properties));
		return newVariant;
	}
	
	
	/**
	 * Returns true if any tuple of this variant is cropped by the given properties.
	 */
	public boolean variantIsCropped (OutputProperties outputProperties) {
		TupleData[] tupleData = getTupleData();
		for (TupleData tuple : tupleData) {
			
			// There ends up being a lot of 'casting' in the implementation since
			// the user sees uses builders and interfaces, but internally the 
			// concrete implementation is cast to be able to access methods that
			// are not exposed to the user.
			
			TupleDataImpl tupleImpl = (TupleDataImpl) tuple;
			// Stops at the first cropped tuple, so an empty variant is never reported as cropped.
			if (tupleImpl.tupleIsCropped(outputProperties))
				return true;
		}
		return false;	
	}
}
